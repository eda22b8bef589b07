/*
 * Runs the class-attendance screen for the employee's own class, which comes from ct_class_key and
 * ct_class_sec. onCreate reads the employee parcel, fills the header and wires the buttons. It
 * then hands the class_list RecyclerView to utility.getAndPopulateStudentsList with mode 'A'. The
 * adapter built there is kept inside the utility object and read back through
 * getClassstudentsadapter when uploading. So the same utility instance links loading and upload.
 * Upload sends the ticked student ids as a comma-separated string with mode 'C'.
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
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.imageview.ShapeableImageView;

import java.util.ArrayList;

public class classAttendance extends AppCompatActivity {
    private static final String TAG = classAttendance.class.getSimpleName();
    Context context;
    ProgressDialog mProgressDialog;
    Bundle sendBundle;
    /**
     * Holds the students adapter created during loading, so upload must use this same instance.
     */
    Utility utility;
    private employee empInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.attendance_class);
        utility = new Utility();
        context = this;
        Intent intent = getIntent();
        empInfo  = intent.getParcelableExtra("EMPINFO");
        sendBundle  = new Bundle();
        sendBundle.putParcelable("EMPINFO", empInfo);
        TextView tv_schoolName = findViewById(R.id.school_name);
        tv_schoolName.setTypeface(Typeface.DEFAULT_BOLD);
        tv_schoolName.setText(empInfo.getSchool_name());
        TextView tvToday=findViewById(R.id.ca_date);
        String dtStr="Today is : ".concat(Utility.getDateUK()).concat(" ");
        tvToday.setText(dtStr);
        TextView tvPageTitle = findViewById(R.id.ca_page_title);
        tvPageTitle.setTypeface(Typeface.DEFAULT_BOLD);
        tvPageTitle.setText("Class Attendance");
        TextView tvEmpName = findViewById(R.id.ca_emp_name);
        dtStr="Name: ".concat(empInfo.getEmp_name());
        tvEmpName.setText(dtStr);
        TextView tvClassSec = findViewById(R.id.ca_class_id);
        tvClassSec.setText(empInfo.getCt_class_sec());
        setListeners ();
        RecyclerView studentsRecyclerView = findViewById(R.id.class_list);
        // Loading and adapter creation are left to utility; until that adapter exists, upload
        // reports an empty list.
        utility.getAndPopulateStudentsList(empInfo.getClient_id(), empInfo.getCt_class_key(), studentsRecyclerView, context, 'A');
    }

    /**
     * Collects ticked student ids into a comma-separated string. It sends them with the class key
     * as text, the client id, today's date and mode 'C'. For example, class key 7 with ticked ids
     * 3 and 9 sends "7" and "3,9". The progress dialog is created up front but shown only while
     * the list is scanned.
     */
    private void upLoadClassAttendance(int emp_id, int class_key, int client_id ) {
        mProgressDialog = Utility.getProgressDialog(new SpannableString("Uploading class attendance. Please wait..."), context);
        if ( utility.getClassstudentsadapter() != null) {
            mProgressDialog.show();
            ArrayList<Students> studentsList= utility.getClassstudentsadapter().getStudentsList();
            String selStudentsCSV="";
            for (int i = 0; i < studentsList.size(); i++) {
                Students student = studentsList.get(i);
                if (student.isSelected())
                {
                    selStudentsCSV = selStudentsCSV.concat(Integer.toString(student.getStud_id())).concat(",");
                }
            }
            mProgressDialog.dismiss();
            // Empty only when no student is ticked, because each ticked one adds digits and a
            // comma.
            if (selStudentsCSV.isEmpty()) {
                new CustomDialog( (Activity) context, null, "No student selected.", false, false, false, context).show();
            }
            else {
                // Removes the trailing comma left by the loop.
                selStudentsCSV = selStudentsCSV.substring(0, selStudentsCSV.length() - 1);
                String dt = utility.getDateSQL();
                utility.updateAttendanceFunction(Integer.toString(class_key), selStudentsCSV, client_id, dt,   context, 'C', emp_id);
            }
        } else new CustomDialog( (Activity) context, null, "No student in the list", false, false, false, context).show();
    }

    /**
     * Upload is guarded by the internet check and reads the class key from empInfo at click time;
     * both buttons also get a ButtonTouchListener.
     */
    private void setListeners (){
        ShapeableImageView btnBack =  findViewById(R.id.btnBackClassAttendance);
        ShapeableImageView btnUploadAttendance = findViewById(R.id.btnUploadClassAttendance);
        btnUploadAttendance.setOnClickListener(v -> {
            if (utility.isInternetActive(context)) {
                upLoadClassAttendance(empInfo.getEmp_id(), empInfo.getCt_class_key(), empInfo.getClient_id());
            } else new CustomDialog( (Activity) context, null, "Activate internet and retry!", false, false, false, context).show();
        });
        btnBack.setOnClickListener(v -> {
            goback();
        });
        new ButtonTouchListener(context, btnUploadAttendance);
        new ButtonTouchListener(context, btnBack);
    }

    /* ---------------------------------------  Activity-state listeners BLOCK  -------------------------------- */

    @Override
    protected void onStart() {
        super.onStart();
        if (MainActivity.is_running==false) this.finish();  // MainActivity died. Do die here because this is new start after sleep
    }

    @Override
    protected void onStop() {
        Log.i(TAG, "Activity stopped");
        super.onStop();
    }

    @Override
    protected void onPause() {
        Log.i(TAG, "Activity stopped" );
        super.onPause();
    }


    /* --------------------------------------- Option & menu handling BLOCK  -------------------------------- */

    @Override
    public void onBackPressed() {
        // Routes back presses through goback so SelectOptions receives the employee bundle.
        goback();
    }

    /**
     * Starts SelectOptions with sendBundle, then finishes this screen so it leaves the back stack.
     */
    private void goback() {
        Intent i=new Intent (context, SelectOptions.class);
        i.putExtras(sendBundle);
        startActivity(i);
        finish();
    }

    /**
     * Launches a browsable VIEW intent for the String URL held in the view's tag; a tag that is
     * not a String makes the cast throw.
     */
    public void openBrowser(View v){
        String strURL = (String) v.getTag();
        Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        i.addCategory(Intent.CATEGORY_BROWSABLE);
        i.setData(Uri.parse(strURL));
        startActivity(i);
    }
}
