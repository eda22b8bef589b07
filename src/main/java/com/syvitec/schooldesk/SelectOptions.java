/*
 * Shows the signed-in employee's dashboard and routes to the other screens. onCreate builds
 * sendBundle once from the incoming EMPINFO and fills the header. It wires the buttons through
 * setOpener and starts MsgNotificationService with the same bundle when Utility reports it isn't
 * running. Logout and the back key both lead to the same confirmation dialog, and onStart finishes
 * the screen when MainActivity.is_running is false.
 */
package com.syvitec.schooldesk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.imageview.ShapeableImageView;

/**
 * The dashboard that MainActivity opens after sign-in. Each button opens a screen with EMPINFO,
 * and every screen comes back here with it.
 */
public class SelectOptions extends AppCompatActivity {
    private static final String TAG = SelectOptions.class.getSimpleName();
    Context context;
    /**
     * This bundle is built once in onCreate and shared by every opener and by the service start,
     * so all of them carry the same EMPINFO.
     */
    Bundle sendBundle;
    private employee empInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_options);
        context = this;
        empInfo = getIntent().getParcelableExtra("EMPINFO");
        sendBundle = new Bundle();
        sendBundle.putParcelable("EMPINFO", empInfo);
        TextView tv_schoolName = findViewById(R.id.so_sch_name);
        tv_schoolName.setTypeface(Typeface.DEFAULT_BOLD);
        tv_schoolName.setText(empInfo.getSchool_name());
        TextView tvPageTitle = findViewById(R.id.so_page_title);
        tvPageTitle.setText("Dashboard");
        TextView tvEmpName = findViewById(R.id.so_emp_name);
        tvEmpName.setText("Name: ".concat(empInfo.getEmp_name()));
        TextView tvToday = findViewById(R.id.so_date);
        tvToday.setText("Today is : ".concat(Utility.getDateUK()).concat(" "));
        setListeners();
        // app_exited is cleared before starting, because a flag left set by an earlier logout
        // would make the new service stop on its first round.
        if (!new Utility().isMyServiceRunning(MsgNotificationService.class, context)) {
            MsgNotificationService.app_exited = false;
            Intent service = new Intent(context, MsgNotificationService.class);
            service.putExtras(sendBundle);
            startService(service);
        }
    }

    private void setListeners() {
        setOpener(R.id.so_btn_class_attendance, classAttendance.class);
        setOpener(R.id.so_btn_bus_school, busAttendanceToSchool.class);
        setOpener(R.id.so_btn_bus_home, busAttendanceToHome.class);
        setOpener(R.id.so_btn_messages, Messages.class);
        setOpener(R.id.so_btn_upload_assignments, uploadAssignments.class);
        setOpener(R.id.so_btn_change_pwd, ChangePwd.class);
        ShapeableImageView btnLogout = findViewById(R.id.so_btn_logout);
        btnLogout.setOnClickListener(v -> logout());
        new ButtonTouchListener(context, btnLogout);
    }

    private void setOpener(int buttonId, Class<?> screen) {
        ShapeableImageView button = findViewById(buttonId);
        button.setOnClickListener(v -> {
            Intent i = new Intent(context, screen);
            i.putExtras(sendBundle);
            startActivity(i);
            // The dashboard closes itself after each open, so a screen has to start a new
            // SelectOptions to come back, as DashboardTest does.
            finish();
        });
        new ButtonTouchListener(context, button);
    }

    private void logout() {
        // DashboardTest expects Yes to finish the dashboard, set app_exited, clear
        // MainActivity.is_running and start MainActivity with FLAG_ACTIVITY_CLEAR_TOP. It expects
        // No to leave the dashboard open.
        new CustomDialog(this, MainActivity.class, "Do you want to logout?", true, true, false, context).show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!MainActivity.is_running) finish(); // MainActivity died. Do die here because this is new start after sleep
    }

    @Override
    protected void onStop() {
        Log.i(TAG, "Activity stopped");
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it asks the same logout question as the logout button.
        logout();
    }
}
