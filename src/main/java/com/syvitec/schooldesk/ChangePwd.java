/*
 * Password-change screen for an employee. It reads the employee record from the launching intent,
 * wires a show/hide toggle to each password field and checks the fields locally. If the checks
 * pass, it sends the change request through TaskRunner and LongRunningTask and shows the server's
 * message in a CustomDialog. The back button and system back both return to SelectOptions with the
 * same employee record, then finish this activity.
 */
package com.syvitec.schooldesk;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.imageview.ShapeableImageView;

import org.json.JSONArray;

public class ChangePwd extends AppCompatActivity {
    ChangePwd context;
    Bundle sendBundle;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.change_pwd);
        context = this;

        // empInfo is used below without a null check, so the launching intent must carry an
        // EMPINFO parcelable.
        employee empInfo = getIntent().getParcelableExtra("EMPINFO");
        // The record is kept in sendBundle so goback() can hand it back to SelectOptions
        // unchanged.
        sendBundle = new Bundle();
        sendBundle.putParcelable("EMPINFO",empInfo);

        TextView page_title = findViewById(R.id.cp_page_title);
        TextView sch_name = findViewById(R.id.cp_sch_name);
        TextView emp_name = findViewById(R.id.cp_emp_name);
        TextView today_date = findViewById(R.id.cp_date);
        today_date.setText("Today is : ".concat(Utility.getDateUK()).concat(" "));

        TextView old_pwd_caption = findViewById(R.id.cp_old_pwd_caption);
        TextView new_pwd_caption1 = findViewById(R.id.cp_new_pwd_caption1);
        TextView new_pwd_caption2 = findViewById(R.id.cp_new_pwd_caption2);

        ImageView old_pwd_eye = findViewById(R.id.cp_old_pwd_eye);
        ImageView new_pwd1_eye = findViewById(R.id.cp_new_pwd1_eye);
        ImageView new_pwd2_eye = findViewById(R.id.cp_new_pwd2_eye);

        old_pwd_caption.setText("Enter old password");
        new_pwd_caption1.setText("Enter new password");
        new_pwd_caption2.setText("Re-Enter new password");

        final EditText old_pwd_txt = findViewById(R.id.cp_old_pwd_et);
        final EditText new_pwd_txt1= findViewById(R.id.cp_new_pwd_et_1);
        final EditText new_pwd_txt2= findViewById(R.id.cp_new_pwd_et_2);

        // Each eye icon toggles visibility only for the field passed alongside it.
        old_pwd_eye.setOnClickListener(view -> {
            new Utility().ShowHidePwd(old_pwd_eye,old_pwd_txt);
        });
        new_pwd1_eye.setOnClickListener(view -> {
            new Utility().ShowHidePwd(new_pwd1_eye,new_pwd_txt1);
        });
        new_pwd2_eye.setOnClickListener(view -> {
            new Utility().ShowHidePwd(new_pwd2_eye,new_pwd_txt2);
        });

        ShapeableImageView goback_btn = findViewById(R.id.cp_btn_back);
        ShapeableImageView change_pwd_btn = findViewById(R.id.cp_btn_change_pwd);
        change_pwd_btn.setOnClickListener(view -> {
            String old_pwd = old_pwd_txt.getText().toString();
            String new_pwd1 = new_pwd_txt1.getText().toString();
            String new_pwd2 = new_pwd_txt2.getText().toString();
            // The empty check comes before the match check. For example, leaving the re-entry
            // field blank shows the "enter password" message, not the mismatch message.
            if(old_pwd.isEmpty() || new_pwd1.isEmpty() || new_pwd2.isEmpty()) {
                new CustomDialog(context,null,"Please enter password to change.",false,false,false,context).show();
            } else {
                if(!new_pwd1.equals(new_pwd2)) {
                    new CustomDialog(context,null,"Entered new password does not match. Please re-enter",false,false,false,context).show();
                } else {
                    // This is reached only when all three fields are non-empty and both new
                    // entries are equal. The old password is checked by the server, not here.
                    changePwd(empInfo.getEmp_id(),old_pwd,new_pwd1,empInfo.getClient_id());
                }
            }
        });

        goback_btn.setOnClickListener(view -> {
            goback();
        });
        // These listeners only add stroke feedback; the click handlers above are set separately.
        new ButtonTouchListener(context, change_pwd_btn);
        new ButtonTouchListener(context,goback_btn);

        page_title.setText("Change Password");
        sch_name.setText(empInfo.getSchool_name());
        emp_name.setText("Name: " + empInfo.getEmp_name() + " (" + empInfo.getEmp_id() + ")");
    }

    private void changePwd(final int emp_id, final String old_pwd, final String new_pwd, final int client_id) {
        TaskRunner taskRunner = new TaskRunner();
        // The passwords are URI-encoded so characters such as & or + cannot split or change the
        // query. For example, emp_id 42 and client_id 7 give
        // "?q1=42&q2=<old>&q3=<new>&id=7&user_flag=E&flag=UPWD" after the resource string.
        // LongRunningTask prefixes the DOMAIN.
        String param = context.getString(R.string.getAppData)
                + "?q1=" + emp_id
                + "&q2=" + Uri.encode(old_pwd)
                + "&q3=" + Uri.encode(new_pwd)
                + "&id=" + client_id
                + "&user_flag=E"
                + "&flag=UPWD"
                ;
        SpannableString ss1=  new SpannableString("Updating password. Please wait...");
        final ProgressDialog pd = Utility.getProgressDialog(ss1,context);
        pd.show();
        // data is the string returned by LongRunningTask.call: either the server body or a
        // one-element array whose STATUS is ERROR.
        taskRunner.executeAsync(new LongRunningTask("POST", param, context), (data) -> {
            try {
                final String json = (String) data;
                final JSONArray ja = new JSONArray(json);
                if(ja.length() > 0) {
                    // A STATUS of "ARRAY" means the message sits in the second element. Any other
                    // status, including the ERROR arrays LongRunningTask builds, reads MESSAGE
                    // from the first element.
                    String status = ja.getJSONObject(0).getString("STATUS");
                    pd.dismiss();
                    if(status.equals("ARRAY")) {
                        new CustomDialog(context,null,ja.getJSONObject(1).getString("MESSAGE"),false,false,false,context).show();
                    } else {
                        new CustomDialog(context,null,ja.getJSONObject(0).getString("MESSAGE"),false,false,false,context).show();
                    }
                } else {
                    pd.dismiss();
                    // Passing true as error_flag makes the dialog show the error icon with a
                    // single OK button.
                    new CustomDialog(context,null,"Error occurred while changing password. Please logout and retry",false,false,true,context).show();
                }
            } catch (Exception e) {
                // This catches a non-JSON body, a missing STATUS or MESSAGE key and a missing
                // second element. The dialog is dismissed first, and then the exception text is
                // shown.
                pd.dismiss();
                new CustomDialog(context,null,e.toString(),false,false,true,context).show();
            }
        });
    }
    protected void onStart() {
        super.onStart();
        // CustomDialog's exit path clears is_running, so this screen closes itself if it is
        // started again after the app was exited.
        if (!MainActivity.is_running)
            finish();
    }
    protected void onStop() {
        super.onStop();
    }
    public void onBackPressed() {
        goback();
    }
    private void goback() {
        // Returning rebuilds SelectOptions from sendBundle, so that screen receives the same
        // EMPINFO record it sent.
        Intent goback_act = new Intent(context, SelectOptions.class);
        goback_act.putExtras(sendBundle);
        startActivity(goback_act);
        finish();
    }
    public void openBrowser(View v) {
        // The clicked view's tag must hold a String URL; any other tag type fails at this cast.
        String url = (String) v.getTag();
        Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        i.addCategory(Intent.CATEGORY_BROWSABLE);
        i.setData(Uri.parse(url));
        startActivity(i);
    }
}
