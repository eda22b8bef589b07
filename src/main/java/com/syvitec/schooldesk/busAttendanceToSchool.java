/*
 * Runs the bus-attendance screen for the signed-in employee. It lists the students on the
 * employee's bus, lets the user tick who is present, and uploads the ticked ids. onCreate reads
 * the employee parcel from the intent, fills the header, wires the buttons and then calls
 * getBusStudents. getBusStudents asks the server for the roster, and its callback passes the JSON
 * array to displayBusStudents, which builds the adapter. The upload button reads the selections
 * back from that adapter. dataAdapter stays null until a roster has been displayed, and sendBundle
 * carries the same employee back to SelectOptions.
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

public class busAttendanceToSchool  extends AppCompatActivity {
    private static final String TAG = busAttendanceToSchool.class.getSimpleName();
    Context context;
    /**
     * Stays null until displayBusStudents builds the list; upLoadBusAttendance treats null as "no
     * list loaded yet".
     */
    StudentsAdapter dataAdapter = null ;
    /**
     * The dialog is replaced by each step that shows progress, so a dismiss always acts on the
     * most recently created dialog.
     */
    ProgressDialog mProgressDialog;
    /**
     * Re-wraps the received employee under the same "EMPINFO" key, so goback can hand it to
     * SelectOptions unchanged.
     */
    Bundle sendBundle;
    Utility utility;
    private employee empInfo;
    TextView tvListCaption;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bus_attendance_to_school);
        utility = new Utility();
        context = this;
        Intent intent = getIntent();
        // onCreate uses empInfo straight away for the header, so the starting intent must carry an
        // "EMPINFO" parcel.
        empInfo  = intent.getParcelableExtra("EMPINFO");
        sendBundle = new Bundle();
        sendBundle.putParcelable("EMPINFO", empInfo);
        tvListCaption  = findViewById(R.id.bs_list_caption);
        TextView tv_schoolName = findViewById(R.id.school_name);
        tv_schoolName.setTypeface(Typeface.DEFAULT_BOLD);
        tv_schoolName.setText(empInfo.getSchool_name());
        TextView tvToday=findViewById(R.id.bas_date);
        String dtStr="Today is : ".concat(Utility.getDateUK()).concat(" ");
        tvToday.setText(dtStr);
        TextView tvPageTitle = findViewById(R.id.bas_page_title);
        tvPageTitle.setTypeface(Typeface.DEFAULT_BOLD);
        tvPageTitle.setText("Bus Attendance - School");
        TextView tvEmpName = findViewById(R.id.bas_emp_name);
        dtStr="Name: ".concat(empInfo.getEmp_name());
        tvEmpName.setText(dtStr);
        TextView tvBusNo = findViewById(R.id.bus_no);
        tvBusNo.setText(empInfo.getBus_no());
        setListeners ();
        // The fetch runs last, after the header views and button listeners are set up.
        getBusStudents(empInfo.getUser_name(), empInfo.getPassword());
    }



    /**
     * Builds a query URL with flag GBS_1, the client id and both credentials, then submits it
     * through TaskRunner as a "POST" task. The callback expects a JSON array whose element 0 holds
     * STATUS: "ARRAY" means student rows follow; anything else shows element 0's MESSAGE in a
     * dialog.
     */
    public  void getBusStudents( final String username, final String password)
    {   mProgressDialog = Utility.getProgressDialog(new SpannableString("Fetching list..Please wait..."), context);
        mProgressDialog.show();
        try {
            final TaskRunner taskRunner = new TaskRunner();
            String url =  context.getString(R.string.getAppData)+"?flag=GBS_1&id=";
            // Uri.encode percent-escapes reserved characters so they cannot split the query
            // string; for example "a&b" becomes "a%26b".
            final String finalUrl = url + empInfo.getClient_id() + "&q1=" + Uri.encode(username) + "&q2=" + Uri.encode(password);
            final LongRunningTask longRunningTask = new LongRunningTask("POST",finalUrl, context);
            taskRunner.executeAsync(longRunningTask, (data) ->{
                JSONArray dataObj= new JSONArray((String) data);
                mProgressDialog.dismiss();
                // Element 0 is only the status record; the student rows start at index 1.
                if (dataObj.getJSONObject(0).getString("STATUS").equalsIgnoreCase("ARRAY")) {
                    displayBusStudents(dataObj);
                }
                else // NO ROWS back from server
                {
                    new CustomDialog( (Activity) context, null,  dataObj.getJSONObject(0).getString("MESSAGE"), false, false, false, context).show();
                }
            });
        } catch (Exception e) {
            // Covers exceptions raised while building the URL or submitting the task; the progress
            // dialog is closed before the error text is shown.
            mProgressDialog.dismiss();
            new CustomDialog((Activity) context, null, e.toString(), false, false, true, context).show();
        }
    }



    /**
     * Turns each JSON row into a Students item and shows them in the bus_list RecyclerView. For a
     * row with CLASS_ID "5", CLASS_SEC "A", STOP_NO "3" and STOP_NAME "Gate", classSec is "5 - A"
     * and the label is "[5 - A] - " plus STUD_NAME, then a newline and "3-Gate".
     */
    private void displayBusStudents(JSONArray StudentsListObj) {
        mProgressDialog = Utility.getProgressDialog(new SpannableString("Displaying students list. Please wait..."), context);
        mProgressDialog.show();
        try {
            ArrayList<Students> StudentsList = new ArrayList<Students>();
            RecyclerView studentsRecyclerView = ((Activity) context).findViewById(R.id.bus_list);
            // Starts at 1 to skip the status record, so the list holds length() - 1 students.
            for (int i = 1; i < StudentsListObj.length(); i++) {
                final String classSec = StudentsListObj.getJSONObject(i).getString("CLASS_ID").concat(" - ").concat(StudentsListObj.getJSONObject(i).getString("CLASS_SEC"));
                Students s = new Students(studentsRecyclerView);
                s.setStud_id(StudentsListObj.getJSONObject(i).getInt("STUD_ID"));
                s.setStudName(("[" + StudentsListObj.getJSONObject(i).getString("CLASS_ID") + " - ").concat(StudentsListObj.getJSONObject(i).getString("CLASS_SEC")).concat("] - ").concat(StudentsListObj.getJSONObject(i).getString("STUD_NAME"))
                        .concat("\n")
                        .concat(StudentsListObj.getJSONObject(i).getString("STOP_NO")).concat("-").concat(StudentsListObj.getJSONObject(i).getString("STOP_NAME")));
                s.setStudImg(StudentsListObj.getJSONObject(i).getString("BASE64"));
                s.setClass_sec(classSec);
                // PRESENT pre-ticks students already marked, so reopening the screen shows the
                // earlier marks.
                s.setSelected(StudentsListObj.getJSONObject(i).getBoolean("PRESENT"));
                StudentsList.add(s);
            }
            // 'B' is the same mode character that upLoadBusAttendance later passes to
            // updateAttendanceFunction.
            dataAdapter = new StudentsAdapter(context, StudentsList,'B');
            studentsRecyclerView.setAdapter(dataAdapter);
            studentsRecyclerView.setLayoutManager(new LinearLayoutManager(context));
            // The count comes from the built list, so it excludes the status record.
            tvListCaption.setText("List of Bus Boarders: ".concat(Integer.toString(StudentsList.size())));
            mProgressDialog.dismiss();
        } catch (Exception e) {
            mProgressDialog.dismiss();
            new CustomDialog((Activity) context, null, e.toString(), false, false, true, context).show();
        }
        // This runs after both the success and the error paths, so every exit from the method ends
        // with a dismiss.
        mProgressDialog.dismiss();
    }


    /**
     * Joins the ids of ticked students into a comma-separated string and passes it, with the bus
     * number, client id, today's date and mode 'B', to utility.updateAttendanceFunction. For
     * example, ticked ids 12 and 40 give "12,40," and then "12,40".
     */
    public void upLoadBusAttendance(int emp_id, String bus_no, int client_id ) {
        if ( dataAdapter != null) {
            ArrayList<Students> studentsList = dataAdapter.getStudentsList();
            String selStudentsCSV = "";
            for (int i = 0; i < studentsList.size(); i++) {
                Students student = studentsList.get(i);
                if (student.isSelected()) {
                    selStudentsCSV = selStudentsCSV .concat((Integer.toString(student.getStud_id()))).concat(",");
                }
            }
            // Every ticked student adds at least a digit and a comma, so the string is empty only
            // when nothing is ticked.
            if (selStudentsCSV.isEmpty()) {
                new CustomDialog((Activity) context, null, "No student selected", false, false, false, context).show();
            } else {
                mProgressDialog = Utility.getProgressDialog(new SpannableString("Uploading attendance. Please wait..."), context);
                mProgressDialog.show();
                // Removes the trailing comma left by the loop.
                selStudentsCSV = selStudentsCSV.substring(0, selStudentsCSV.length() - 1);
                String dt = utility.getDateSQL();
                utility.updateAttendanceFunction(bus_no, selStudentsCSV, client_id,dt, context,  'B', emp_id);
                mProgressDialog.dismiss();
            }
        } else new CustomDialog((Activity) context, null, "No student in the list.", false, false, false, context).show();
    }



    /**
     * Upload runs only when utility reports the internet is active, and it reads emp_id, bus_no
     * and client_id from empInfo at click time. Both buttons are also handed to
     * ButtonTouchListener; the created objects are not kept.
     */
    private void setListeners (){
        ShapeableImageView btnUploadBusAttendance =  findViewById(R.id.btnUploadBusAttendance);
        ShapeableImageView btnBack =  findViewById(R.id.btnBackBusAttendance);
        btnUploadBusAttendance.setOnClickListener(v -> {
            if (utility.isInternetActive(context)) {
                upLoadBusAttendance(empInfo.getEmp_id(), empInfo.getBus_no(), empInfo.getClient_id());
            } else
                new CustomDialog((Activity) context, null, "Activate internet and retry!", false, false, false, context).show();
        });
        btnBack.setOnClickListener(v -> {
            goback();
        });
        new ButtonTouchListener(context, btnUploadBusAttendance);
        new ButtonTouchListener(context, btnBack);
    }

    /* ---------------------------------------  Activity-state listeners BLOCK  -------------------------------- */

    @Override
    protected void onStart() {
        super.onStart();
        // Checked on every start, not just the first one, so a resumed screen also closes once
        // MainActivity is no longer running.
        if (MainActivity.is_running==false) this.finish(); // MainActivity died. Do die here because this is new start after sleep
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

    /* --------------------------------------- Option & menu handling BLOCK  -------------------------------- */

    @Override
    public void onBackPressed() {
        // Back goes through goback rather than the default pop, so SelectOptions receives the
        // employee again.
        goback();

    }

    /**
     * Starts a fresh SelectOptions with sendBundle, then finishes, so this screen does not stay in
     * the back stack.
     */
    private void goback() {
        Intent i=new Intent (context, SelectOptions.class);
        i.putExtras(sendBundle);
        startActivity(i);
        finish();
    }

    /**
     * Opens the URL stored in the clicked view's tag. The tag must be a String or the cast throws;
     * the public (View) signature fits a layout onClick handler.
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
