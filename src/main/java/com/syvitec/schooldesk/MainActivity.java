/*
 * Login screen for a school staff app. It shows a cached client logo, reads a username and
 * password, checks connectivity, and sends the credentials to a server URL through TaskRunner and
 * LongRunningTask. The JSON reply either raises a dialog or builds an employee record, which is
 * passed to SelectOptions before this screen finishes. A static is_running flag stops a second
 * copy from opening, and this class clears it only in end(). The username is written to private
 * preferences on stop and on end, and read back on start.
 */
package com.syvitec.schooldesk;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.SpannableString;
import android.util.Log;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.imageview.ShapeableImageView;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    private static final String TAG = MainActivity.class.getSimpleName();

    File bigClientLogoFile;

    File mediaStorageDir;

    private final Utility utility = new Utility();

    private ShapeableImageView loginButton;

    private ShapeableImageView endButton;

    private EditText et_username;

    private EditText et_password;

    private String username;

    private String password;

    private boolean logged;

    private ImageView pwdImageView;

    /**
     * Static, so it is shared by every instance. It is set once setup completes, and a later
     * onCreate that sees it true shows a toast and finishes. Leaving through SelectOptions does
     * not clear it, so until end() runs, a relaunch closes at once.
     */
    public static boolean is_running;

    MainActivity context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!is_running) {
            setContentView(R.layout.activity_main);

            context = this;

            loginButton = findViewById(R.id.loginButton);
            endButton = findViewById(R.id.endButton);

            et_username = findViewById(R.id.et_username);
            et_password = findViewById(R.id.et_password);

            pwdImageView = findViewById(R.id.pwd_eye);

            // Logo files live in an "_LOGO" folder under the app's own external documents
            // directory, so no storage permission is needed.
            mediaStorageDir = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "_LOGO");

            bigClientLogoFile = new File(mediaStorageDir.getPath() + File.separator + "big_logo.png");
            // The logo file exists only after a successful login has decoded it, so on a first
            // launch the layout's default image stays.
            if (bigClientLogoFile.exists()) {
                ImageView logoImageView = findViewById(R.id.client_logo);
                logoImageView.setImageBitmap(utility.getBitmapFromFile(bigClientLogoFile));
            }

            setListeners();

            is_running = true;
        }
        else{
            Toast.makeText(MainActivity.this, "Welcome back!", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void setListeners(){

        loginButton.setOnClickListener(v -> {
            // Connectivity is checked before the fields are read, so an offline user gets that
            // message even when both fields are empty.
            if(!utility.isInternetActive(context)){
                new CustomDialog(context, null, "Please enable Internet Connection!",false, false, false, context).show();
                return;
            }
            username = et_username.getText().toString();
            password = et_password.getText().toString();

            if(username.isEmpty() || password.isEmpty()){
                new CustomDialog(context, null, "Please enter username and password",false, false, false, context).show();
                return;
            }
            verifyAppUser(username, password);
        });

        new ButtonTouchListener(context, loginButton);

        endButton.setOnClickListener(v -> end());

        new ButtonTouchListener(context, endButton);

        pwdImageView.setOnClickListener(view -> utility.ShowHidePwd(pwdImageView, et_password));

    }

    /**
     * Only the username is persisted; the password is never stored. commit() writes synchronously
     * before returning.
     */
    protected void SavePreferences(){
		// SharedPreferences remembers the value
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor ed = settings.edit();
		ed.putString("username", username);
		ed.commit();
	}

	protected void LoadPreferences(){
		// retrieve previous value
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		// The current field text is the default, so with nothing saved the field keeps what it
		// shows.
		String str_username = settings.getString("username", et_username.getText().toString());
        et_username.setText(str_username);
        username = str_username;
	}

    /**
     * Exactly one button is enabled at a time: after a successful login only end is usable,
     * otherwise only login is.
     */
    private void setButtonsState(boolean logged){
        if(logged){
            loginButton.setEnabled(false);
            endButton.setEnabled(true);
        }
        else{
            loginButton.setEnabled(true);
            endButton.setEnabled(false);
        }
    }

    private void verifyAppUser(final String username, final String password){
        final ProgressDialog progressDialog =
                Utility.getProgressDialog(new SpannableString("Logging in. Please wait..."), context);
        progressDialog.show();

        String serverUrl = getString(R.string.verifyAppUser);
        // credentials are percent-encoded so characters like '&' or '#' keep the query intact
        String params = "?q1="+Uri.encode(username)+"&q2="+Uri.encode(password)+ "&flag=VE";
        serverUrl = serverUrl.concat(params);

        // Reset before the async call; the callback sets it again and passes it to
        // setButtonsState.
        logged = false;

        TaskRunner taskRunner = new TaskRunner();
        // The callback receives the raw reply string from LongRunningTask.
        taskRunner.executeAsync(new LongRunningTask("POST",serverUrl, context), (jsonObj) ->  {
            try {
                String result = (String) jsonObj;
                // A failed call or a non-200 reply comes back from LongRunningTask as a one-element array
                JSONObject jsonResult = result.startsWith("[") ? new JSONArray(result).getJSONObject(0) : new JSONObject(result);
                // A STATUS that is neither OK nor ERROR shows no dialog; it only dismisses the
                // progress dialog and leaves logged false.
                if (jsonResult.getString("STATUS").equalsIgnoreCase("OK")) {
                    // FALSE, USEND and CSEND each reject the login with their own message; any
                    // other VERIFIED value is treated as success.
                    if(jsonResult.getString("VERIFIED").equalsIgnoreCase("FALSE")){
                        progressDialog.dismiss();
                        new CustomDialog(context,null,"Invalid username or password", false, false, false, context).show();
                        logged = false;
                    }
                    else if(jsonResult.getString("VERIFIED").equalsIgnoreCase("USEND")){
                        progressDialog.dismiss();
                        new CustomDialog(context,null,"Your subscription ended. Please contact the school", false, false, false, context).show();
                        logged = false;
                    }
                    else if(jsonResult.getString("VERIFIED").equalsIgnoreCase("CSEND")){
                        progressDialog.dismiss();
                        new CustomDialog(context,null,"Subscription ended. Please contact the school", false, false, false, context).show();
                        logged = false;
                    }
                    else {
                        // The progress dialog is still showing here and is dismissed only after
                        // invokeSelectOptions returns.
                        invokeSelectOptions(jsonResult);
                        logged = true;
                    }
                }
                else if (jsonResult.getString("STATUS").equalsIgnoreCase("ERROR")) {
                    progressDialog.dismiss();
                    String errMsg = jsonResult.getString("MESSAGE");
                    new CustomDialog(context,null,errMsg, false, false, false, context).show();
                    logged = false;
                }

                progressDialog.dismiss();
            }
            catch (Exception e) {
                // A missing key makes getString throw a JSONException, and a non-string reply
                // fails the cast; both land here and show the exception text.
                new CustomDialog(context,null,e.toString(), false, false, true, context).show();
                logged = false;
                progressDialog.dismiss();
            }

            // This also runs after a successful login, even though invokeSelectOptions has already
            // called finish().
            setButtonsState(logged);
        });

    }

    private void invokeSelectOptions(final JSONObject jsonResult) {
        final ProgressDialog progressDialog =
        		Utility.getProgressDialog(new SpannableString("Opening dashboard. Please wait..."), context);
        progressDialog.show();

        try {
            // Every key below must be present with a usable type. Otherwise a JSONException skips
            // the navigation and leaves this screen open with an error dialog.
            employee empinfo = new employee(username, password,
                    jsonResult.getInt("CLIENT_ID"),
                    jsonResult.getString("SCHOOL_NAME"),
                    jsonResult.getInt("ACAD_SESSION"),
                    jsonResult.getInt("EMP_ID"),
                    jsonResult.getString("EMP_NAME"),
                    jsonResult.getString("ADDRESS"),
                    jsonResult.getString("DESGN"),
                    jsonResult.getLong("EMP_NO"),
                    jsonResult.getString("BUS_NO"),
                    jsonResult.getLong("DRIVER_NO"),
                    jsonResult.getString("DRIVER_NAME"),
                    jsonResult.getInt("CT_CLASS_KEY"),
                    jsonResult.getString("CT_CLASS_SEC"),
                    jsonResult.getString("CLASSES_TAUGHT"),
                    jsonResult.getString("HOUSE_NAME"),
                    jsonResult.getString("E_IMAGE"));

            String smallClientLogoPath = mediaStorageDir.getPath() + File.separator + "small_logo.png";
            File smallClientLogoFile = new File(smallClientLogoPath);

            // Because of short-circuit evaluation, CLIENT_LOGO_BIG is read and decoded only when
            // either logo file is missing. For example, if both files exist, the reply need not
            // contain the key at all.
            if ((!bigClientLogoFile.exists() || !smallClientLogoFile.exists())
                    && utility.createLogoFromBase64(jsonResult.getString("CLIENT_LOGO_BIG"), mediaStorageDir, bigClientLogoFile, smallClientLogoFile)) {
                ImageView logoImageView = findViewById(R.id.client_logo);
                logoImageView.setImageBitmap(utility.getBitmapFromFile(bigClientLogoFile));
            }

            // The employee travels under the "EMPINFO" key as a Parcelable, so SelectOptions must
            // read it back with that key.
            final Intent intent = new Intent(context, SelectOptions.class);
            final Bundle loadInfoData = new Bundle();
            loadInfoData.putParcelable("EMPINFO", empinfo);
            intent.putExtras(loadInfoData);
            progressDialog.dismiss();
            startActivity(intent);
            // Finishing removes the login screen, so back from SelectOptions does not return here.
            finish();
        }
        catch(Exception e){
            progressDialog.dismiss();
            new CustomDialog(context,null,e.toString(), false, false, false, context).show();
        }
        }

    @Override
    protected void onStart() {
       super.onStart();
       // Restoring in onStart refills the username each time the screen becomes visible, not only
       // on first creation.
       LoadPreferences();
    }

    @Override
    protected void onStop() {
        Log.i(TAG, "Activity stopped");
    	super.onStop();
        // Saving on every stop keeps the last typed username even when the app is left without
        // using end.
        SavePreferences();
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the end button, so the username is saved and the running flag is
        // cleared.
        end();
    }

    private void end(){
        SavePreferences();
        // Clearing the flag before finish() lets the next launch build the screen again instead of
        // closing at once.
        is_running = false;
        finish();
    }

}
