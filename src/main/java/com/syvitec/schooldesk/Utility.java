/*
 * Gathers app helpers around one flow: server calls run through TaskRunner and LongRunningTask
 * while a ProgressDialog is shown, and the JSON reply is handled in the callback. In that reply,
 * the first array element is a status object (STATUS, MESSAGE) and the later elements are rows.
 * Student rows end up in a StudentsAdapter kept in classstudentsadapter, so a caller that used
 * this same instance can read selections back; subject rows fill a Spinner. The other members work
 * on their own: connectivity and service checks, password visibility, logo files written from
 * Base64, date strings, and the last read message id kept in an app file.
 */
package com.syvitec.schooldesk;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.text.SpannableString;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utility {
    /**
     * Set only by displayClassStudents; it stays null on an instance that has not displayed a
     * list.
     */
    private StudentsAdapter classstudentsadapter = null;

    public StudentsAdapter getClassstudentsadapter() {
        return classstudentsadapter;
    }

    /**
     * Sends the attendance for one date to the server. Query parameters q1 to q6 carry s_id,
     * client_id, attendance_date, flag, bus_no_class_key and emp_id, in that order. context must
     * be an Activity, since both the reply and any error appear in a CustomDialog.
     */
    public void updateAttendanceFunction(final String bus_no_class_key, final String s_id, final int client_id,
                                  final String attendance_date, Context context, char flag, int emp_id) {
        // The dialog is dismissed in the callback or in the catch, so it stays up while the
        // request runs.
        final ProgressDialog PD = getProgressDialog(new SpannableString("Uploading attendance. Please wait..."), context);
        PD.show();

        try {
            String res_url = context.getString(R.string.updateAttendance);
            res_url += "?q1="+s_id+"&q2="+client_id+"&q3="+attendance_date+"&q4="+flag+"&q5="+bus_no_class_key+"&q6="+emp_id;
            TaskRunner taskRunner = new TaskRunner();
            // Only the reply's MESSAGE is read and shown, with no STATUS check; the surrounding
            // try/catch covers building the request and starting the task.
            taskRunner.executeAsync(new LongRunningTask("POST", res_url, context), mark_atd_res -> {
                JSONObject jsonAttendanceResponse = new JSONObject ((String) mark_atd_res);
                PD.dismiss();
                CustomDialog cd = new CustomDialog((Activity)context, null, jsonAttendanceResponse.getString("MESSAGE"),
                        false, false, false, context);
                cd.show();
            });
        } catch (Exception e) {
            PD.dismiss();
            CustomDialog cd = new CustomDialog((Activity)context, null, e.toString(), false, false, true, context);
            cd.show();
        }
    }

    /**
     * Fetches one class's students (flag=GCS_1, id=client_id, q1=class_key) and hands the array to
     * displayClassStudents on this same instance, which stores the adapter.
     */
    public void getAndPopulateStudentsList(final int client_id, final int class_key, RecyclerView recyclerView, Context context, char flag) {
        final ProgressDialog PD = getProgressDialog(new SpannableString("Fetching students list..Please wait..."), context);
        PD.show();

        try {
            TaskRunner taskRunner = new TaskRunner();
            String res_url = context.getString(R.string.getAppData);
            res_url += "?flag=GCS_1&id="+client_id+"&q1="+class_key;
            taskRunner.executeAsync(new LongRunningTask("POST", res_url, context), classStudents -> {
                JSONArray classStudentsListObj = new JSONArray((String) classStudents);
                PD.dismiss();
                // STATUS is compared ignoring case; any value other than ARRAY puts the server
                // MESSAGE in a dialog and leaves the list unchanged.
                if (classStudentsListObj.getJSONObject(0).getString("STATUS").equalsIgnoreCase("ARRAY")) {
                    PD.dismiss();
                    displayClassStudents(classStudentsListObj, recyclerView, flag, context);
                } else {
                    CustomDialog cd = new CustomDialog((Activity)context, null, classStudentsListObj.getJSONObject(0).getString("MESSAGE"),
                            false, false, false, context);
                    cd.show();
                }
            });

        } catch (Exception e) {
            PD.dismiss();
            CustomDialog cd = new CustomDialog((Activity)context, null, e.toString(), false, false, true, context);
            cd.show();
        }
    }

    /**
     * Turns the reply array into Students models, skipping element 0 (the status object), and
     * installs a new StudentsAdapter with a vertical LinearLayoutManager. Example: an array of 31
     * elements yields 30 rows and, in 'A' mode, the caption "List of Class Students: 30".
     */
    public void displayClassStudents(JSONArray classStudentsListObj, RecyclerView recyclerView,
                                      char flag, Context context) {

        final ProgressDialog PD = getProgressDialog(new SpannableString("Displaying class students list. " +
                "Please wait..."), context);
        PD.show();

        try {
            ArrayList<Students> studentsList = new ArrayList<>();
            for (int j=1; j<classStudentsListObj.length(); j++) {
                // Each model is built around the RecyclerView itself because Students needs a
                // View; the adapter uses only the models' data fields.
                Students _students = new Students(recyclerView);
                // A row missing STUDID or SNAME throws JSONException, which is caught below, and
                // then no adapter is set.
                _students.setStud_id(classStudentsListObj.getJSONObject(j).getInt("STUDID"));
                _students.setStudName(classStudentsListObj.getJSONObject(j).getString("SNAME"));
                // Only mode 'A' reads BASE64 and PRESENT, so students marked present by the server
                // start ticked; other modes leave the photo null and the selection false.
                if (flag == 'A') {
                    _students.setStudImg(classStudentsListObj.getJSONObject(j).getString("BASE64"));
                    _students.setSelected(classStudentsListObj.getJSONObject(j).getBoolean("PRESENT"));
                }
                studentsList.add(_students);
            }
            classstudentsadapter = new StudentsAdapter(context, studentsList, flag);

            recyclerView.setAdapter(classstudentsadapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));

            if (flag == 'A') {
                TextView clsTxt = ((Activity)context).findViewById(R.id.cs_list_caption);
                clsTxt.setText("List of Class Students: ".concat(Integer.toString(studentsList.size())));
            }
            PD.dismiss();
        } catch (Exception e) {
            PD.dismiss();
            CustomDialog cd = new CustomDialog((Activity)context, null, e.toString(), false, false, true, context);
            cd.show();
        }
        PD.dismiss();
    }

    /**
     * Loads the subjects that emp_id teaches for client_id with a GET. STATUS must equal "OK"
     * exactly before the list is shown; case matters here, unlike in the students call.
     */
    public void getSubjectsTaught(final int emp_id, final int client_id, Context context) {
        final ProgressDialog PD = getProgressDialog(new SpannableString("Fetching list of subjects taught..Please wait..."), context);
        PD.show();

        try {
            TaskRunner taskRunner = new TaskRunner();
            String res_url = context.getString(R.string.getSubjectsTaught);
            res_url += "?q1="+emp_id+"&q2="+client_id;
            taskRunner.executeAsync(new LongRunningTask("GET", res_url, context), sub_taught -> {
                JSONArray SubjectTaughtListObj = new JSONArray((String) sub_taught);
                if (SubjectTaughtListObj.getJSONObject(0).getString("STATUS").equals("OK")) {
                    showSubjectsTaught(SubjectTaughtListObj, context);
                } else {
                    CustomDialog cd = new CustomDialog((Activity)context, null, SubjectTaughtListObj.getJSONObject(0).getString("MESSAGE"), false, false, false, context);
                    cd.show();
                }
                PD.dismiss();
            });

        } catch (Exception e) {
            PD.dismiss();
            CustomDialog cd = new CustomDialog((Activity)context, null, e.toString(), false, false, true, context);
            cd.show();
        }
    }

    public void showSubjectsTaught(JSONArray SubjectTaughtListObj, Context context) {
        final ProgressDialog PD = getProgressDialog(new SpannableString("Preparing Subject list. Please wait..."), context);
        PD.show();
        try {
            // One slot per row after the status element. Example: 5 elements give 4 subjects, with
            // element j going to slot j-1.
            String subjectArray[] = new String[SubjectTaughtListObj.length()-1];
            for (int j = 1; j < SubjectTaughtListObj.length(); j++) {
                subjectArray[j - 1] = SubjectTaughtListObj.getJSONObject(j).getString("SUB_NAME");
            }

            ArrayAdapter adapter = new ArrayAdapter<>(context, R.layout.spinner_item, subjectArray);
            // The Spinner is taken from the Activity's layout by id, so context must be that
            // Activity.
            Spinner spinner = ((Activity)context).findViewById(R.id.spinner);
            spinner.setAdapter(adapter);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    Log.v("item", (String) parent.getItemAtPosition(position));
                    Toast.makeText(context, "You selected " + parent.getItemAtPosition(position), Toast.LENGTH_LONG).show();
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            PD.dismiss();
        } catch (JSONException e) {
            PD.dismiss();
            CustomDialog cd = new CustomDialog((Activity) context, null, e.toString(), false, false, true, context);
            cd.show();
        }
        PD.dismiss();
    }

    /**
     * Reports whether there is an active network over Wi-Fi, cellular, Ethernet or Bluetooth. It
     * checks that such a transport exists, not that the internet is reachable.
     */
    public boolean isInternetActive(Context context) {
        boolean connected = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // From API 23 (M) onward, the active Network and its capabilities are used; older
            // releases fall back to NetworkInfo.isConnected().
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Network nw = cm.getActiveNetwork();
                if (nw == null) return false;
                NetworkCapabilities actNw = cm.getNetworkCapabilities(nw);
                if (actNw != null && (actNw.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                        || actNw.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                        || actNw.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                        || actNw.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)))
                    connected = true;
                return connected;
            } else {
                NetworkInfo nwInfo = cm.getActiveNetworkInfo();
                if (nwInfo != null && nwInfo.isConnected())
                    connected = true;
            }
        } catch (Exception ignored) {
        }
        // Any exception from the system services leaves connected as false.
        return connected;
    }

    /**
     * Builds the dialog but does not show it; callers call show() and later dismiss(). The passed
     * msg is styled in place (1.1x size, darkblue), and the title "Processing" is drawn at 1.5x.
     */
    public static ProgressDialog getProgressDialog(SpannableString msg, Context context) {
        SpannableString title_ss = new SpannableString("Processing");
        title_ss.setSpan(new RelativeSizeSpan(1.5f), 0, title_ss.length(), 0);
        title_ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.common_google_signin_btn_text_dark)), 0, title_ss.length(), 0);
        msg.setSpan(new RelativeSizeSpan(1.1f), 0, msg.length(), 0);
        msg.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.darkblue)), 0, msg.length(), 0);
        ProgressDialog PD = new ProgressDialog(context, R.style.ProgressDialogStyle);
        PD.setTitle(title_ss);
        PD.setMessage(msg);
        return PD;
    }

    /**
     * The boolean from delete() is not checked; a missing path does nothing.
     */
    public static void delete_file(String filepath) {
        File file = new File(filepath);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * view must be the ImageView that was tapped, since it is cast. A field showing dots switches
     * to plain text with the closed-eye icon; otherwise it goes back to dots with the open-eye
     * icon.
     */
    public void ShowHidePwd(View view, EditText et_pwd) {
        if(et_pwd.getTransformationMethod().equals(PasswordTransformationMethod.getInstance())) {
            ((ImageView)(view)).setImageResource(R.mipmap.eye_closed);
            //Show Password
            et_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            ((ImageView)(view)).setImageResource(R.mipmap.eye_open);
            //Hide Password
            et_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    /**
     * Null input gives null. Bytes that form no image also give null from BitmapFactory, while
     * text that is not valid Base64 makes Base64.decode throw IllegalArgumentException.
     */
    public Bitmap getBitmapFromBase64(String Base64Img) {
        Bitmap bitmap = null;
        if (Base64Img != null) {
            byte[] decodedString = Base64.decode(Base64Img, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        }
        return bitmap;
    }

    /**
     * Returns null when the file is missing or cannot be decoded.
     */
    public Bitmap getBitmapFromFile(File bitmapFile) {
        Bitmap bitmap = null;
        if (bitmapFile.exists()) {
            bitmap = BitmapFactory.decodeFile(bitmapFile.getAbsolutePath());
        }
        return bitmap;
    }

    /**
     * Makes sure the logo directory holds both logo files, creating whatever is missing. Returns
     * true only when creation ran and createLogoFiles succeeded. If both files already exist,
     * nothing is written and the result is false. A failed mkdirs returns false at once.
     */
    public boolean createLogoFromBase64(String base64LogoString, File _LOGO_DIRECTORY_PATH, File BIG_LOGO_FILE,
                                        File SMALL_LOGO_FILE) {
        boolean statusFlag = false;
        boolean createLogo = true;
        try {
            // createLogo starts as true, so a missing directory always leads to creation.
            if (_LOGO_DIRECTORY_PATH.exists()) {
                if (BIG_LOGO_FILE.exists() && SMALL_LOGO_FILE.exists()) {
                    createLogo = false;
                } else {
                    createLogo = true;
                }
            }
            if (createLogo) {
                if (!_LOGO_DIRECTORY_PATH.exists()) {
                    if (!_LOGO_DIRECTORY_PATH.mkdirs()) {
                        Log.d("In createLogoFromBase64: ", "Failed to create _LOGO directory");
                        return false;
                    }
                }
                if (createLogoFiles(BIG_LOGO_FILE, SMALL_LOGO_FILE, base64LogoString)) {
                    Log.d("In createLogoFromBase64: ", "SUCCESS: big and small logo created");
                    statusFlag = true;
                } else {
                    Log.d("In createLogoFromBase64: ", "FAILURE: Failed to create big and small logo created");
                }
            }
        } catch (IOException e) {
            Log.d("Error in createLogoFromBase64: ", e.toString());
            e.printStackTrace();
        }
        return statusFlag;
    }

    /**
     * Writes the big logo from Base64 if it is absent, then derives the small logo from the big
     * file as a 100x100 PNG. The order matters because the small logo is read back from the big
     * file on disk. Returns true unless an IOException occurs, even when the big file could not be
     * decoded and no small logo was written.
     */
    private boolean createLogoFiles(File BIG_LOGO_FILE, File SMALL_LOGO_FILE, String LARGE_LOGO_BASE64) throws IOException {
        try {
            if (!BIG_LOGO_FILE.exists() && LARGE_LOGO_BASE64 != null) {
                writeBase64ToFile(LARGE_LOGO_BASE64, BIG_LOGO_FILE);
            }

            if (!SMALL_LOGO_FILE.exists()) {
                Bitmap bmpObject1 = getBitmapFromFile(BIG_LOGO_FILE);
                if (bmpObject1 != null) {
                    // Scales to exactly 100 by 100 pixels with filtering, without keeping the
                    // source's aspect ratio.
                    Bitmap bmpSmall = Bitmap.createScaledBitmap(bmpObject1, 100, 100, true);
                    if (bmpSmall != null) {
                        writeBitmapToFile(bmpSmall, SMALL_LOGO_FILE);
                    }
                }
            }
            return true;
        } catch (IOException e) {
            Log.d("Error in createLogoFiles: ", e.toString());
            return false;
        }
    }

    /**
     * An existing target file is never overwritten, and a null string writes nothing.
     */
    private void writeBase64ToFile(String Base64Img, File TargetFileNameWithFullPath) throws IOException {
        try {
            if (!TargetFileNameWithFullPath.exists() && Base64Img != null) {
                byte[] decodedString = Base64.decode(Base64Img, Base64.DEFAULT);
                TargetFileNameWithFullPath.createNewFile();
                try (FileOutputStream fos = new FileOutputStream(TargetFileNameWithFullPath)) {
                    fos.write(decodedString);
                    fos.flush();
                }
            }
        } catch (IOException e) {
            // IOExceptions pass through to createLogoFiles, which turns them into false.
            throw e;
        }
    }

    /**
     * Does nothing if the target exists. Otherwise it writes a PNG (lossless, so the quality value
     * of 100 has no effect) and then recycles SourceBitmap, which the caller must not use
     * afterwards.
     */
    public void writeBitmapToFile(Bitmap SourceBitmap, File TargetFileNameWithFullPath) throws IOException {
        try {
            if (!TargetFileNameWithFullPath.exists()) {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                SourceBitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);

                TargetFileNameWithFullPath.createNewFile();
                try (FileOutputStream fos = new FileOutputStream(TargetFileNameWithFullPath)) {
                    fos.write(byteArrayOutputStream.toByteArray());
                    fos.flush();
                }
                SourceBitmap.recycle();
            }
        } catch (IOException e) {
            throw e;
        }
    }

    /***********************************  Date Related ***********************************/

    public String getDateSQL () {
        // Today's date in the device's default time zone, formatted as yyyy-MM-dd.
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return dateFormat.format(date);
    }

    /**
     * Same as getDateSQL, but formatted as dd-MM-yyyy with the day first.
     */
    public static String getDateUK () {
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        return dateFormat.format(date);
    }

    /**
     * Converts dd-MM-yyyy text into yyyy-MM-dd; text that does not start with that pattern throws
     * ParseException. Parsing is lenient, so an out-of-range day such as 32 rolls into the next
     * month instead of failing.
     */
    public static String getSQLDateFormatDate(String DateUK) throws ParseException {
        Date date = new SimpleDateFormat("dd-MM-yyyy").parse(DateUK);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return dateFormat.format(date);
    }

    /**
     * Today plus nDays, formatted as dd-MM-yyyy; a negative nDays goes back in time, and Calendar
     * carries across month and year ends.
     */
    public static String getDateAfterDays(int nDays) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, nDays);
        Date todate1 = calendar.getTime();
        return sdf.format(todate1);
    }

    /**
     * True if any running service reported by ActivityManager has the given class's name;
     * Integer.MAX_VALUE asks for the whole list.
     */
    public boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service :
                manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * True if any running service of this app's package is in the foreground, whichever service it
     * is.
     */
    public boolean serviceIsRunningInForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(
                Integer.MAX_VALUE)) {
            if (context.getPackageName().equals(service.service.getPackageName())) {
                if (service.foreground) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Saves msgId as the whole content of LRMID/sdm.info under the app's external Documents
     * directory, replacing what was there. Returns true only when this call created both the
     * directory and the file; overwriting an existing file returns false even when it succeeds,
     * and a logged IOException also gives false.
     */
    public boolean writeMsgIdToFile(Context context, String msgId) {
        boolean writefile = false;
        try {
            File root = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "LRMID");
            if (!root.exists()) {
                if (root.mkdirs()) {
                    File myFile = new File(root.getPath() + File.separator + "sdm.info");
                    if (myFile.createNewFile()) {
                        try (FileWriter fileWriter = new FileWriter(myFile, false)) {
                            fileWriter.write(msgId);
                            fileWriter.flush();
                        }
                        writefile = true;
                        Log.d("In writeMsgIdToFile: ", "File created successfully");
                    }
                } else {
                    Log.d("In writeMsgIdToFile: ", "Failed to create directory");
                }
            } else {
                // When the directory exists, FileWriter creates sdm.info if it is missing, so this
                // path also handles a lost file.
                File myFile = new File(root.getPath() + File.separator + "sdm.info");
                try (FileWriter fileWriter = new FileWriter(myFile, false)) {
                    fileWriter.write(msgId);
                    fileWriter.flush();
                }
                Log.d("In writeMsgIdToFile: ", "Last MsgId Saved: " + msgId);
            }
        } catch (IOException e) {
            Log.d("Error in writeMsgIdToFile: ", e.toString());
            e.printStackTrace();
        }
        return writefile;
    }

    /**
     * Reads the stored id back. On first use it writes "-1" and returns -1. An existing directory
     * with a missing or unreadable file gives -1 through the IOException path, and an empty file
     * gives -1 too. Content that is not a whole number makes parseInt throw NumberFormatException,
     * which is not caught here.
     */
    public int readLastReadMsgIdFromFile(Context context) {
        String lastMsgId = "";
        try {
            File root = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "LRMID");
            if (!root.exists()) {
                Log.d("In readLastReadMsgIdFromFile: ", "No file exists. Trying to create..");
                // The write result only chooses the log line; -1 is returned either way.
                if (writeMsgIdToFile(context, "-1")) {
                    Log.d("In readLastReadMsgIdFromFile: ", "Created successfully..");
                    return -1;
                } else {
                    return -1;
                }
            } else {
                File myFile = new File(root.getPath() + File.separator + "sdm.info");
                try (FileReader fileReader = new FileReader(myFile)) {
                    int i;
                    // Builds the whole file content as a string, one char at a time.
                    while ((i = fileReader.read()) != -1) {
                        lastMsgId = lastMsgId + (char) i;
                    }
                }
                Log.d("In readLastReadMsgIdFromFile: ", "Last MsgId Read: " + lastMsgId);
            }
        } catch (IOException e) {
            Log.d("Error in readLastReadMsgIdFromFile: ", e.toString());
            e.printStackTrace();
        }
        return lastMsgId.isEmpty() ? -1 : Integer.parseInt(lastMsgId);
    }

}
