/*
 * Shows the students on the employee's bus for the trip home and uploads which of them have been
 * dropped off. onCreate reads the employee record from the launching intent, fills the header and
 * requests the list from the server using the employee's stored credentials. The reply is a JSON
 * array: its first element carries a STATUS and MESSAGE, and the elements after it are student
 * rows, which are loaded into a RecyclerView through StudentsAdapter in 'D' mode. The upload
 * button sends the selected student IDs, then marks those students as deboarded in the list on
 * screen. Leaving the screen always goes back to SelectOptions with the employee record.
 */
package com.syvitec.schooldesk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.imageview.ShapeableImageView;

import java.util.ArrayList;

import org.json.JSONArray;

public class busAttendanceToHome extends AppCompatActivity {
    Context context;
    private employee empInfo;
    StudentsAdapter dataAdapter = null;
    Bundle sendBundle;
    Utility utility;
    TextView tvListCaption;
    ProgressDialog mProgressDialog;
    private static final String TAG = "busAttendanceToHome";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bus_attendance_to_home);

        utility = new Utility();
        context = this;
        // The employee record is read under the key "EMPINFO" and wrapped again in sendBundle, so
        // goback can hand it on to SelectOptions.
        empInfo = getIntent().getParcelableExtra("EMPINFO");
        sendBundle = new Bundle();
        sendBundle.putParcelable("EMPINFO", empInfo);
        tvListCaption = findViewById(R.id.bs_list_caption);
        TextView tvSchool = findViewById(R.id.school_name);
        tvSchool.setTypeface(Typeface.DEFAULT_BOLD);
        tvSchool.setText(empInfo.getSchool_name());
        TextView tvDate = findViewById(R.id.ba_date);
        tvDate.setText("Today is : ".concat(Utility.getDateUK()).concat(" "));
        TextView tvTitle = findViewById(R.id.ba_page_title);
        tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
        tvTitle.setText("Bus Attendance - Home");
        TextView tvEmp = findViewById(R.id.ba_emp_name);
        tvEmp.setText("Name: ".concat(empInfo.getEmp_name()));
        TextView tvBusNo = findViewById(R.id.bus_no);
        tvBusNo.setText(empInfo.getBus_no());
        setListeners();
        getBoardedStudents(empInfo.getUser_name(), empInfo.getPassword());
    }

    /**
     * Shows a progress dialog, builds the GBBS_1 request URL from the client id and the
     * credentials, and runs it as a POST through TaskRunner. The callback parses the reply and
     * either displays the rows or shows the server's message. The catch covers building and
     * launching the request and reports the exception text in a dialog.
     */
    public void getBoardedStudents(final String uname, final String pwd) {
        SpannableString ss1 = new SpannableString("Fetching list..Please wait...");
        mProgressDialog = Utility.getProgressDialog(ss1, context);
        mProgressDialog.show();

        try {
            String URL = "";
            TaskRunner taskRunner = new TaskRunner();
            URL = context.getString(R.string.getAppData);
            // Uri.encode escapes characters such as '&', '=' or spaces in the credentials so they
            // cannot split the query string.
            URL += "?flag=GBBS_1&id=" + empInfo.getClient_id() + "&q1=" + Uri.encode(uname) + "&q2=" + Uri.encode(pwd);

            LongRunningTask longTask = new LongRunningTask("POST", URL, context);
            taskRunner.executeAsync(longTask, result -> {
                String output = (String) result;
                JSONArray StudentsListObj = new JSONArray(output);
                mProgressDialog.dismiss();
                // A first element with STATUS "ARRAY", compared case-insensitively, means student
                // rows follow; any other status has its MESSAGE shown instead.
                if (StudentsListObj.getJSONObject(0).getString("STATUS").equalsIgnoreCase("ARRAY")) {
                    displayBoardedBusStudents(StudentsListObj);
                } else {
                    CustomDialog cdd = new CustomDialog((Activity) context, null, StudentsListObj.getJSONObject(0).getString("MESSAGE"), false, false, false, context);
                    cdd.show();
                }

            });

        } catch (Exception e) {
            mProgressDialog.dismiss();
            CustomDialog cdd = new CustomDialog((Activity) context, null, e.toString(), false, false, true, context);
            cdd.show();
        }
    }

    private void displayBoardedBusStudents(JSONArray StudentsListObj) {

        SpannableString ss1 = new SpannableString("Displaying students list. Please wait...");
        mProgressDialog = Utility.getProgressDialog(ss1, context);
        mProgressDialog.show();

        try {
            ArrayList<Students> StudentsList = new ArrayList<Students>();
            RecyclerView rc_list = ((Activity) context).findViewById(R.id.bus_list);
            // The loop starts at 1 to skip the status element, so the caption count below covers
            // only the student rows.
            for (int i = 1; i < StudentsListObj.length(); i++) {
                String cls_id = StudentsListObj.getJSONObject(i).getString("CLASS_ID");
                String cls_sec = StudentsListObj.getJSONObject(i).getString("CLASS_SEC");
                String cls_sec_2 = cls_id.concat(" - ").concat(cls_sec);
                Students student = new Students(rc_list);
                student.setStud_id(StudentsListObj.getJSONObject(i).getInt("STUD_ID"));
                // The display text combines class, section, name and stop. CLASS_ID "5", CLASS_SEC
                // "A", STOP_NO "3" and STOP_NAME "Gate" give "[5 - A] - " plus the name, then a
                // line break and "3-Gate".
                student.setStudName("[".concat(cls_id).concat(" - ").concat(cls_sec).concat("] - ").concat(StudentsListObj.getJSONObject(i).getString("STUD_NAME")).concat("\n").concat(StudentsListObj.getJSONObject(i).getString("STOP_NO")).concat("-").concat(StudentsListObj.getJSONObject(i).getString("STOP_NAME")));
                student.setStudImg(StudentsListObj.getJSONObject(i).getString("BASE64"));
                student.setClass_sec(cls_sec_2);
                student.setDeboarded(StudentsListObj.getJSONObject(i).getBoolean("DEBOARDED"));
                student.setSelected(false);
                StudentsList.add(student);
            }
            // The 'D' mode character also goes to updateAttendanceFunction when uploading, so the
            // list and the upload use the same mode.
            dataAdapter = new StudentsAdapter(context, StudentsList, 'D');
            rc_list.setAdapter(dataAdapter);
            rc_list.setLayoutManager(new LinearLayoutManager(context));
            tvListCaption.setText("List of Bus Boarders: ".concat(Integer.toString(StudentsList.size())));
            mProgressDialog.dismiss();

        } catch (Exception e) {
            mProgressDialog.dismiss();
            CustomDialog cdd = new CustomDialog((Activity) context, null, e.toString(), false, false, true, context);
            cdd.show();
        }
        mProgressDialog.dismiss();

    }

    /**
     * Joins the IDs of the selected students into a comma-separated string and sends it with the
     * bus number, client, employee and today's SQL-format date. An empty string means nobody was
     * selected, and only a dialog is shown. With no adapter, which is the case before the list has
     * loaded, a "no student" dialog is shown instead.
     */
    public void upLoadBusAttendance(int emp_id, String bus_id, int client_id) {
        if (dataAdapter != null) {
            ArrayList<Students> studentsList = dataAdapter.getStudentsList();
            String stud_ids = "";
            for (int i = 0; i < studentsList.size(); i++) {
                Students student = studentsList.get(i);
                if (student.isSelected()) {
                    stud_ids = stud_ids.concat(Integer.toString(student.getStud_id())).concat(",");
                }
            }
            if (stud_ids.isEmpty()) {
                CustomDialog cdd = new CustomDialog((Activity) context, null, "No student selected", false, false, false, context);
                cdd.show();
            } else {
                SpannableString ss1 = new SpannableString("Uploading attendance. Please wait...");
                mProgressDialog = Utility.getProgressDialog(ss1, context);
                mProgressDialog.show();

                // Every ID is followed by a comma, so the last character is dropped: IDs 4 and 9
                // build "4,9," and send "4,9".
                String upload_stud_ids = stud_ids.substring(0, stud_ids.length() - 1);
                String AttDate = utility.getDateSQL();

                utility.updateAttendanceFunction(bus_id, upload_stud_ids, client_id, AttDate, context, 'D', emp_id);

                mProgressDialog.dismiss();
                // The selected rows are marked deboarded in the same list, and a new adapter is
                // attached so the RecyclerView redraws them with the change.
                for (int i = 0; i < studentsList.size(); i++) {
                    Students student = studentsList.get(i);
                    if (student.isSelected()) {
                        studentsList.get(i).setDeboarded(true);
                    }
                }
                dataAdapter = new StudentsAdapter(context, studentsList, 'D');
                RecyclerView rc_list = ((Activity) context).findViewById(R.id.bus_list);
                rc_list.setAdapter(dataAdapter);
                rc_list.setLayoutManager(new LinearLayoutManager(context));
            }
        } else {
            CustomDialog cdd = new CustomDialog((Activity) context, null, "No student in the list.", false, false, false, context);
            cdd.show();
        }
    }

    private void setListeners() {
        ShapeableImageView btnUploadBusAttendance = findViewById(R.id.btnUploadBusAttendance);
        ShapeableImageView btnBackBusAttendance = findViewById(R.id.btnBackBusAttendance);

        // The upload runs only when utility.isInternetActive reports a connection, and the
        // employee's bus number is passed as the bus id.
        btnUploadBusAttendance.setOnClickListener(view -> {
            if (utility.isInternetActive(context)) {
                upLoadBusAttendance(empInfo.getEmp_id(), empInfo.getBus_no(), empInfo.getClient_id());
            } else {
                CustomDialog cdd = new CustomDialog((Activity) context, null, "Activate internet and retry!", false, false, false, context);
                cdd.show();
            }
        });

        btnBackBusAttendance.setOnClickListener(view -> goback());

        new ButtonTouchListener(context, btnUploadBusAttendance);
        new ButtonTouchListener(context, btnBackBusAttendance);


    }

    @Override
    protected void onStart() {
        super.onStart();
        // When MainActivity.is_running is false, this screen closes itself as soon as it becomes
        // visible.
        if (!MainActivity.is_running) {
            finish();
        }
    }

    @Override
    protected void onStop() {
        Log.i(TAG, "Activity stopped");
        super.onStop();
    }

    @Override
    protected void onPause() {
        Log.i(TAG, "Activity stopped");
        super.onPause();
    }

    /**
     * Back is routed through goback, so SelectOptions is started again with the employee record
     * instead of simply popping this activity.
     */
    @Override
    public void onBackPressed() {
        goback();
    }

    private void goback() {
        Intent i = new Intent(context, SelectOptions.class);
        i.putExtras(sendBundle);
        startActivity(i);
        finish();
    }

    /**
     * The URL is taken from the tapped view's tag and opened with an ACTION_VIEW intent in the
     * BROWSABLE category, so a browser-capable app handles it.
     */
    public void openBrowser(View view) {
        String url = (String) view.getTag();

        Intent browserintent = new Intent();
        browserintent.setAction(Intent.ACTION_VIEW);
        browserintent.addCategory(Intent.CATEGORY_BROWSABLE);
        browserintent.setData(Uri.parse(url));
        startActivity(browserintent);
    }

}
