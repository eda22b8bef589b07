/*
 * Lets an employee send messages to a whole class or to chosen students, and list messages
 * received within a date range. onCreate reads the EMPINFO parcelable, fills the header, sets the
 * default date range, wires listeners and builds the class spinner from the employee's class JSON.
 * Picking a class makes the shared Utility load that class's students into a RecyclerView;
 * sendMessage later reads that Utility's adapter to learn who is selected. Sending and fetching
 * each post a query URL through TaskRunner and handle the JSON reply in a callback, and showMsg
 * turns a fetched array into rows and records the highest message id seen. onStart checks for a
 * MSG_ID extra and, if one is present, fetches that single message.
 */
package com.syvitec.schooldesk;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.SpannableString;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.imageview.ShapeableImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the toolbar's menu listener: setListeners registers this instance, so toolbar
 * item clicks arrive in onMenuItemClick.
 */
public class Messages extends AppCompatActivity implements Toolbar.OnMenuItemClickListener {

    /**
     * Set to -1 in onCreate, so the first spinner selection (position 0) always differs and loads
     * students. Selecting the same position again is ignored, so the list is not reloaded.
     */
    private int selected_class_key_position;
    /**
     * Set to this in onCreate; the lambdas, dialogs and adapter use it as their Context.
     */
    Messages context;

    LinearLayout msgComposeLayout, msgViewLayout, msgDateViewLayout;
    CheckBox chkbox_date_filter;
    employee empInfo;
    /**
     * Holds only EMPINFO and is handed back to SelectOptions in goback, so the previous screen
     * gets the same employee.
     */
    Bundle sendBundle;
    /**
     * Filled in populateClassesList in the same order as the spinner names. get_ClassKey and
     * sendMessage scan it to turn a shown name into its CLASS_KEY.
     */
    ArrayList<classes> classesArrayList;
    TextView start_date, end_date, btn_show_msg;
    Spinner classesSpinner;
    EditText msgToSend;
    /**
     * Created before populateClassesList runs, because the spinner listener calls it. It also
     * keeps the students adapter that sendMessage inspects.
     */
    private Utility utility;
    /**
     * A value of -1 means no notification message. onStart sets it from the MSG_ID extra, and
     * fetchMessagesAndShow uses it for one request before resetting it.
     */
    private int notification_msg_id;

    /**
     * Drops a typed character when the whole inserted text occurs inside the listed symbols, by
     * returning an empty replacement. Returning null keeps the input as typed. A multi-character
     * paste passes unless it matches a run of that list exactly.
     */
    private final InputFilter filter = (source, start, end, dest, dstart, dend) -> {

        if (source != null && "~#$^&|%!'\\*#@?".contains("" + source)) {

            return "";

        }

        return null;

    };

    /**
     * Must run after onCreate has looked up msgToSend, the date fields, the checkbox and
     * btn_show_msg, since the listeners capture those fields.
     */
    private void setListeners() {
        Toolbar toolbar = findViewById(R.id.msg_toolbar);
        toolbar.inflateMenu(R.menu.message_menu);
        toolbar.setOnMenuItemClickListener(this);

        msgToSend.setOnKeyListener((view, i, keyEvent) -> {
            boolean consumed = false;
            // Only the key-down is consumed. A line separator is inserted at the cursor.
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                switch (i) {
                    case KeyEvent.KEYCODE_ENTER:
                        // Uses the system line separator, which sendMessage splits on later, so
                        // each Enter becomes one encoded line break when the message is sent.
                        msgToSend.getText().insert(msgToSend.getSelectionStart(), System.getProperty("line.separator"));
                        consumed = true;
                        break;
                }
            }
            return consumed;
        });

        ImageView startDateSelector = findViewById(R.id.msg_start_date_selector);
        startDateSelector.setOnClickListener(view -> {
            Calendar currentDate = Calendar.getInstance();
            try {
                // Opens the picker on the date already shown, so the text must match dd-MM-yyyy.
                // Otherwise parsing throws, the catch shows a dialog, and no picker opens.
                Date date = new SimpleDateFormat("dd-MM-yyyy").parse(start_date.getText().toString());
                if (date != null) {
                    currentDate.setTime(date);
                } else {
                    currentDate.setTime(new Date());
                }
                int day = currentDate.get(Calendar.DAY_OF_MONTH);
                int month = currentDate.get(Calendar.MONTH);
                int year = currentDate.get(Calendar.YEAR);
                DatePickerDialog datePickerDialog = new DatePickerDialog(context, R.style.DatePickerDialogStyle, (datePickerView, mYear, mMonth, mDayOfMonth) -> {
                    // The picker's month is zero-based, hence +1. Day and month are written
                    // without leading zeros, and parsing with dd-MM-yyyy still reads those
                    // single-digit fields on the next open.
                    start_date.setText(mDayOfMonth+"-"+(mMonth+1)+"-"+mYear);
                }, year, month, day);
                datePickerDialog.show();
            } catch (ParseException ex) {
                CustomDialog customDialog = new CustomDialog(context, null, ex.toString(), false, false, false, context);
                customDialog.show();
            }
        });

        ImageView endDateSelector = findViewById(R.id.msg_end_date_selector);
        // Works the same way as the start selector but reads and writes end_date.
        endDateSelector.setOnClickListener(view -> {
            Calendar currentDate = Calendar.getInstance();
            try {
                Date date = new SimpleDateFormat("dd-MM-yyyy").parse(end_date.getText().toString());
                if (date != null) {
                    currentDate.setTime(date);
                } else {
                    currentDate.setTime(new Date());
                }
                int day = currentDate.get(Calendar.DAY_OF_MONTH);
                int month = currentDate.get(Calendar.MONTH);
                int year = currentDate.get(Calendar.YEAR);
                DatePickerDialog datePickerDialog = new DatePickerDialog(context, R.style.DatePickerDialogStyle, (datePickerView, mYear, mMonth, mDayOfMonth) -> {
                    end_date.setText(mDayOfMonth+"-"+(mMonth+1)+"-"+mYear);
                }, year, month, day);
                datePickerDialog.show();
            } catch (ParseException ex) {
                CustomDialog customDialog = new CustomDialog(context, null, ex.toString(), false, false, false, context);
                customDialog.show();
            }
        });

        TextView chkDateFilter = findViewById(R.id.msg_btn_date_filter);
        // Lets the text label next to the checkbox toggle it as well.
        chkDateFilter.setOnClickListener(view -> chkbox_date_filter.setChecked(!chkbox_date_filter.isChecked()));

        // Any ParseException declared by fetchMessagesAndShow, from converting the two date
        // fields, is shown in a dialog instead of fetching.
        btn_show_msg.setOnClickListener(view -> {
            try {
                fetchMessagesAndShow();
            } catch (ParseException ex) {
                CustomDialog customDialog = new CustomDialog(context, null, ex.toString(), false, false, false, context);
                customDialog.show();
            }
        });

        ShapeableImageView send_msg = findViewById(R.id.msg_btn_send);
        send_msg.setOnClickListener(view -> {
            try {
                // The limit counts characters before URL encoding. A message of exactly 255
                // characters is still sent.
                if (msgToSend.getText().toString().length() > 255) {
                    CustomDialog customDialog = new CustomDialog(context, null, "Message length exceeded 255 characters", false, false, false, context);
                    customDialog.show();
                    return;
                }
                sendMessage();
            } catch (Exception ex) {
                CustomDialog customDialog = new CustomDialog(context, null, ex.toString(), false, false, true, context);
                customDialog.show();
            }
        });
        new ButtonTouchListener(context, send_msg);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.messages);
            // Reset before the spinner exists so its automatic first selection counts as a change.
            selected_class_key_position = -1;
            context = this;

            Intent i = getIntent();
            // empInfo supplies the school, name, id, client id, class list and picture used across
            // the activity.
            empInfo = i.getParcelableExtra("EMPINFO");
            sendBundle = new Bundle();
            sendBundle.putParcelable("EMPINFO", empInfo);

            msgComposeLayout = findViewById(R.id.msg_compose);
            msgViewLayout = findViewById(R.id.msg_view);
            msgDateViewLayout = findViewById(R.id.msg_date_view);
            chkbox_date_filter = findViewById(R.id.msg_chkbx_date_filter);
            btn_show_msg = findViewById(R.id.msg_btn_show);
            // All three panels start hidden. Only a toolbar choice, or a notification fetch in
            // onStart, shows one.
            msgComposeLayout.setVisibility(View.GONE);
            msgViewLayout.setVisibility(View.GONE);
            msgDateViewLayout.setVisibility(View.GONE);

            msgToSend = findViewById(R.id.et_msg_compose);
            msgToSend.setFilters(new InputFilter[]{filter});
            TextView sch_name = findViewById(R.id.msg_sch_name);
            TextView emp_name = findViewById(R.id.msg_emp_name);
            sch_name.setText(empInfo.getSchool_name());
            TextView date_msg_view = findViewById(R.id.msg_date);
            date_msg_view.setText("Today is : ".concat(Utility.getDateUK()).concat(" "));
            emp_name.setText("Name: " + empInfo.getEmp_name() + " (" + empInfo.getEmp_id() + ")");
            // Default filter: date filtering on, from seven days before today up to today. The
            // view_msg menu item restores these same values.
            chkbox_date_filter.setChecked(true);
            start_date = findViewById(R.id.msg_start_date);
            start_date.setText(Utility.getDateAfterDays(-7));
            end_date = findViewById(R.id.msg_end_date);
            end_date.setText(Utility.getDateUK());

            // The listeners are attached before utility and the spinner are created. The send and
            // show buttons need those only when tapped, after onCreate has finished.
            setListeners();
            utility = new Utility();
            populateClassesList();
        } catch (Exception ex) {
            CustomDialog customDialog = new CustomDialog(context, null, ex.toString(), false, false, true, context);
            customDialog.show();
        }
    }

    /**
     * Returns false in every branch. Exceptions thrown by the branch actions are shown in a
     * dialog.
     */
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        try {
            int itemID = menuItem.getItemId();
            if (itemID == R.id.msg_back) {
                goback();
            } else if (itemID == R.id.send_msg) {
                ShowMsgCompose();
            } else if (itemID == R.id.view_msg) {
                // Resets the filter to its defaults and shows only the date panel. The message
                // list appears only after the show button fetches it.
                start_date.setText(Utility.getDateAfterDays(-7));
                end_date.setText(Utility.getDateUK());
                chkbox_date_filter.setChecked(true);
                msgComposeLayout.setVisibility(View.GONE);
                msgViewLayout.setVisibility(View.GONE);
                msgDateViewLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            CustomDialog customDialog = new CustomDialog(context, null, ex.toString(), false, false, true, context);
            customDialog.show();
        }
        return false;
    }

    /**
     * Parses classes_taught as a JSON array of objects, each with CLASS_SEC_STREAM (the shown
     * name) and CLASS_KEY. The name array and classesArrayList share indexes. The progress dialog
     * is shown and dismissed within this call, because nothing here runs asynchronously.
     */
    public void populateClassesList() {
        ProgressDialog progressDialog = Utility.getProgressDialog(new SpannableString("Creating list of classes. Please wait..."), context);
        progressDialog.show();
        try {
            JSONArray classList = new JSONArray(empInfo.getClasses_taught());
            String[] classNames = new String[classList.length()];
            classesArrayList = new ArrayList<>();
            for (int i = 0; i < classList.length(); i++) {
                JSONObject jsonObject = classList.getJSONObject(i);
                classNames[i] = jsonObject.getString("CLASS_SEC_STREAM");
                classes ca = new classes(jsonObject.getInt("CLASS_KEY"), jsonObject.getString("CLASS_SEC_STREAM"));
                classesArrayList.add(ca);
            }
            classesSpinner = context.findViewById(R.id.msg_select_class_spinner);
            ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.spinner_item, classNames);
            adapter.setDropDownViewResource(R.layout.spinner_item);
            // Setting the adapter makes the spinner report its first item as selected once laid
            // out, so the first class's students load without a tap.
            classesSpinner.setAdapter(adapter);
            classesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    String selectedItemText = (String) adapterView.getItemAtPosition(i);
                    Log.v("item", selectedItemText);
                    if (selected_class_key_position != i) {
                        Toast.makeText(context, "You selected " + adapterView.getItemAtPosition(i), Toast.LENGTH_LONG).show();
                        selected_class_key_position = i;
                        RecyclerView rv_studentsList = findViewById(R.id.msg_students_list);
                        // The key is looked up by the displayed name, so two classes with the same
                        // name both resolve to the first one's key.
                        utility.getAndPopulateStudentsList(empInfo.getClient_id(), get_ClassKey(adapterView.getItemAtPosition(i).toString()), rv_studentsList, context, 'M');
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        } catch (JSONException e) {
            // Any JSON error leaves the spinner empty. The dialog is dismissed here and again
            // after the catch.
            e.printStackTrace();
            progressDialog.dismiss();
            CustomDialog customDialog = new CustomDialog(context, null, e.toString(), false, false, true, context);
            customDialog.show();
        }
        progressDialog.dismiss();
    }

    /**
     * Linear search by name. It returns the first matching key, or -1 when the name is absent or
     * the list is empty.
     */
    private int get_ClassKey(String class_sec_stream) {
        int classKey = -1;
        for (int counter = 0; counter < classesArrayList.size(); counter++) {
            if (classesArrayList.get(counter).getCLASS_SEC().equals(class_sec_stream)) {
                classKey = classesArrayList.get(counter).getCLASS_KEY();
                break;
            }
        }
        return classKey;
    }

    /**
     * Checks run in order: empty text, no student list loaded, then no recipient selected. Each
     * failed check dismisses the progress dialog and shows its own message before returning. Only
     * after all checks pass is the request posted, and the dialog closes in the callback.
     */
    private void sendMessage() {

        ProgressDialog sendMsg = Utility.getProgressDialog(new SpannableString("Sending message. Please wait..."), context);
        sendMsg.show();

        if (msgToSend.getText().toString().isEmpty()) {
            sendMsg.dismiss();
            CustomDialog cd = new CustomDialog(context, null, "Empty message.", false, false, false, context);
            cd.show();
            return;
        }

        // Each line is percent-encoded and gets "%0D%0A" (an encoded CR LF) after it, the last line
        // included. "Hi\nBye" is sent as "Hi%0D%0ABye%0D%0A".
        String[] messageLines = msgToSend.getText().toString().split(System.lineSeparator());
        StringBuilder finalMsg = new StringBuilder();
        for (String ml : messageLines) {
            finalMsg.append(Uri.encode(ml));
            finalMsg.append("%0D%0A");
        }
        // Defaults that are sent when not overridden. A whole-class send still carries an empty
        // stud_id, and a per-student send carries class_sec=-1.
        char entire_class = 'N';
        String selected_students_id = "";
        int class_sec = -1;
        // A null adapter means no class's students have been loaded yet.
        if (utility.getClassstudentsadapter() != null) {
            // Check if entire class has been selected
            CheckBox checkBox = context.findViewById(R.id.msg_chkbx_select_all);
            if (checkBox.isChecked()) {
                entire_class = 'Y';
                // Repeats the get_ClassKey search. If the spinner text matches no entry, class_sec
                // stays -1 and is sent as is.
                String selectedClass = classesSpinner.getSelectedItem().toString();
                for (int i = 0; i < classesArrayList.size(); i++) {
                    if (selectedClass.equals(classesArrayList.get(i).getCLASS_SEC())) {
                        class_sec = classesArrayList.get(i).getCLASS_KEY();
                        break;
                    }
                }
            } else {
                ArrayList<Students> studentsArrayList = utility.getClassstudentsadapter().getStudentsList();
                for (int i = 0; i < studentsArrayList.size(); i++) {
                    Students s = studentsArrayList.get(i);
                    if (s.isSelected()) {
                        selected_students_id = selected_students_id.concat(Integer.toString(s.getStud_id())).concat(",");
                    }
                }
                if (selected_students_id.isEmpty()) {
                    sendMsg.dismiss();
                    CustomDialog cd = new CustomDialog(context, null, "No student selected.", false, false, false, context);
                    cd.show();
                    return;
                }
                selected_students_id = selected_students_id.substring(0, selected_students_id.length() - 1);
            }

            TaskRunner runner = new TaskRunner();
            // Only the message text is percent-encoded. The other values are appended as they are,
            // and the data travels in the query string of a POST.
            String url = getString(R.string.getAppData) + "?id=" + empInfo.getClient_id() + "&sender_id=" + empInfo.getEmp_id() + "&sender_type=E" + "&entire_class=" + entire_class + "&msgTxt=" + finalMsg.toString() + "&stud_id=" + selected_students_id + "&class_sec=" + class_sec + "&flag=MSGSND_1";
            runner.executeAsync(new LongRunningTask("POST", url, context), asyncResponse -> {
                try {
                    // The reply must be a JSON array whose first object has a MESSAGE field. That
                    // text is shown whether the send succeeded or not.
                    JSONArray msgSendResponse = new JSONArray((String) asyncResponse);
                    sendMsg.dismiss();
                    CustomDialog cd = new CustomDialog(context, null, msgSendResponse.getJSONObject(0).getString("MESSAGE"), false, false, false, context);
                    cd.show();
                } catch (Exception ex) {
                    sendMsg.dismiss();
                    CustomDialog cd = new CustomDialog(context, null, ex.toString(), false, false, true, context);
                    cd.show();
                }
            });
        } else {
            sendMsg.dismiss();
            CustomDialog cd = new CustomDialog(context, null, "No student in the list", false, false, false, context);
            cd.show();
        }
    }

    /**
     * Shows the list panel at once, then fills it when the reply arrives. The date texts are
     * converted by Utility before being sent as q3 and q4.
     */
    private void fetchMessagesAndShow() throws ParseException {
        ProgressDialog fetchMessages = Utility.getProgressDialog(new SpannableString("Fetching messages. Please wait..."), context);
        fetchMessages.show();
        msgComposeLayout.setVisibility(View.GONE);
        msgViewLayout.setVisibility(View.VISIBLE);
        String begin_date = Utility.getSQLDateFormatDate(start_date.getText().toString());
        String finish_date = Utility.getSQLDateFormatDate(end_date.getText().toString());
        // "SD" asks for the date range and "ALL" for everything, depending on the checkbox.
        String date_mode = (chkbox_date_filter.isChecked() ? "SD" : "ALL");
        // For a notification, q3 carries the message id instead of a start date and q5 becomes
        // "NM". q4 still carries the end date.
        if (notification_msg_id != -1) {
            begin_date = Integer.toString(notification_msg_id);
            date_mode = "NM";
        }
        TaskRunner taskRunner = new TaskRunner();
        String url = getString(R.string.getAppData) + "?id=" + empInfo.getClient_id() + "&q2=" + empInfo.getEmp_id() + "&q3=" + begin_date + "&q4=" + finish_date + "&q5=" + date_mode + "&flag=FEM_1";
        notification_msg_id = -1; // Once notification msg notified then set to -1 to work as before.
        taskRunner.executeAsync(new LongRunningTask("POST", url, context), asyncResponse -> {
            try {
                JSONArray receivedMessagesArray = new JSONArray((String) asyncResponse);
                // A first object with STATUS "ARRAY" marks a data reply. Any other status has its
                // MESSAGE shown instead.
                if (receivedMessagesArray.getJSONObject(0).getString("STATUS").equals("ARRAY")) {
                    showMsg(receivedMessagesArray);
                    fetchMessages.dismiss();
                } else {
                    fetchMessages.dismiss();
                    CustomDialog cd = new CustomDialog(context, null, receivedMessagesArray.getJSONObject(0).getString("MESSAGE"), false, false, false, context);
                    cd.show();
                }
            } catch (Exception ex) {
                fetchMessages.dismiss();
                Log.i("Messages", "Error fetching msg: " + ex.toString());
                new CustomDialog(context, null, ex.toString(), false, false, true, context).show();
            }

        });
    }

    /**
     * Expects index 0 to be the status object, the middle elements to be messages, and the last
     * element to be an array of sender images keyed by OTHER_ID. With four elements, messages are
     * at 1 and 2 and images at 3. With two elements, the list is empty.
     */
    private void showMsg(JSONArray jsonArray) {

        ProgressDialog showMessage = Utility.getProgressDialog(new SpannableString("Preparing message list. Please wait..."), context);
        showMessage.show();

        try {
            RecyclerView rv_showMessageList = findViewById(R.id.msg_message_list);
            int max_msg_id = -1;
            ArrayList<message> msg_list = new ArrayList<>();
            if (jsonArray.length() > 0) {
                JSONArray other_stud_base64_img = jsonArray.getJSONArray(jsonArray.length() - 1);
                for (int i = 1; i < (jsonArray.length() - 1); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    message myMessage = new message(rv_showMessageList);
                    myMessage.setMsg(jsonObject.getString("MSG"));
                    myMessage.setSender(jsonObject.getString("SENDER"));
                    myMessage.setMsg_dt(jsonObject.getString("DT"));
                    String other_img_id = jsonObject.getString("OTHER_IMG_ID");
                    // Cleared first so that a sender with no matching OTHER_ID gets no image. The
                    // comparison ignores case, and the first match wins.
                    myMessage.setBase64Image(null);
                    for (int ii = 0; ii < other_stud_base64_img.length(); ii++) {
                        JSONObject other_stud = other_stud_base64_img.getJSONObject(ii);
                        if (other_stud.getString("OTHER_ID").equalsIgnoreCase(other_img_id)) {
                            myMessage.setBase64Image(other_stud.getString("BASE64"));
                            break;
                        }
                    }
                    // The running maximum, whatever the order of the rows.
                    max_msg_id = Math.max(max_msg_id, Integer.parseInt(jsonObject.getString("MSG_ID")));
                    msg_list.add(myMessage);
                }

                // The adapter copies msg_list into its own list, so later changes to msg_list are
                // not shown.
                Messages.MessagesAdapter messagesAdapter = new Messages.MessagesAdapter(context, msg_list);
                rv_showMessageList.setAdapter(messagesAdapter);
                rv_showMessageList.setLayoutManager(new LinearLayoutManager(context));

                // The stored last-read id only grows. With 40 stored and a maximum of 52 fetched,
                // 52 is written; with 60 stored, the file is left unchanged.
                int last_read_msg_id = new Utility().readLastReadMsgIdFromFile(context);
                if (last_read_msg_id < max_msg_id) {
                    new Utility().writeMsgIdToFile(context, Integer.toString(max_msg_id));
                }
            }

            showMessage.dismiss();
        } catch (Exception ex) {
            showMessage.dismiss();
            CustomDialog cd = new CustomDialog(context, null, ex.toString(), false, false, true, context);
            cd.show();
        }

    }

    /**
     * Each row holds two layouts. The sender text "You", compared without regard to case, selects
     * the own-message layout with the employee's picture; any other sender selects the other
     * layout with the matched picture.
     */
    private class MessagesAdapter extends RecyclerView.Adapter<message> {

        private final LayoutInflater layoutInflater;
        private final ArrayList<message> MessageList = new ArrayList<>();

        private MessagesAdapter(Context context, ArrayList<message> MessageList) {
            this.MessageList.addAll(MessageList);
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @NonNull
        @Override
        public message onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = layoutInflater.inflate(R.layout.msg_row, parent, false);
            return new message(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final message viewholder, final int position) {
            // The progress dialog is shown and dismissed within the same bind call.
            ProgressDialog progressDialog1 = Utility.getProgressDialog(new SpannableString("Fetching messages. Please wait..."), context);
            progressDialog1.show();
            if (MessageList.get(position).getSender().equalsIgnoreCase("You")) {
                // Show own msg and employee image
                viewholder.tv_msg_row_msg_sender.setText(MessageList.get(position).getSender());
                String msg = MessageList.get(position).getMsg();
                // Turns CR LF pairs and lone CR characters into single LF line breaks before
                // display.
                String newMsg = msg.replaceAll("\\r\\n|\\r|\\n", "\n");
                viewholder.tv_msg_row_sender_msg.setText(newMsg);
                viewholder.tv_msg_row_sender_dt.setText(MessageList.get(position).getMsg_DT());
                // A null bitmap falls back to transparent, so a reused holder does not keep the
                // previous row's picture.
                Bitmap bitmap = new Utility().getBitmapFromBase64(empInfo.getE_image());
                if (bitmap != null)
                    viewholder.img_msg_row_senderImg.setImageBitmap(bitmap);
                else
                    viewholder.img_msg_row_senderImg.setImageResource(android.R.color.transparent);
                // Both layouts are set on every bind because holders are recycled between own and
                // other rows.
                viewholder.senderLayoutMain.setVisibility(View.VISIBLE);
                viewholder.otherLayoutMain.setVisibility(View.GONE);

            } else {
                // Show other msg and sender image
                viewholder.tv_msg_row_msg_other.setText(MessageList.get(position).getSender());
                String msg = MessageList.get(position).getMsg();
                String newMsg = msg.replaceAll("\\r\\n|\\r|\\n", "\n");
                viewholder.tv_msg_row_other_msg.setText(newMsg);
                viewholder.tv_msg_row_other_dt.setText(MessageList.get(position).getMsg_DT());
                // Uses the BASE64 text matched in showMsg, which is null when no image matched.
                Bitmap bitmap = new Utility().getBitmapFromBase64(MessageList.get(position).getBase64Img());
                if (bitmap != null)
                    viewholder.img_msg_row_otherImg.setImageBitmap(bitmap);
                else
                    viewholder.img_msg_row_otherImg.setImageResource(android.R.color.transparent);
                viewholder.otherLayoutMain.setVisibility(View.VISIBLE);
                viewholder.senderLayoutMain.setVisibility(View.GONE);
            }
            progressDialog1.dismiss();
        }

        @Override
        public int getItemCount() {
            return MessageList.size();
        }

    }

    /**
     * Clears any earlier draft and leaves only the compose panel visible.
     */
    private void ShowMsgCompose() {
        msgToSend.setText("");
        msgComposeLayout.setVisibility(View.VISIBLE);
        msgViewLayout.setVisibility(View.GONE);
        msgDateViewLayout.setVisibility(View.GONE);
    }

    /**
     * Runs after onCreate, so the checkbox and button already exist. The extra is read again on
     * every start, so an intent carrying MSG_ID triggers the notification fetch each time the
     * activity comes back to the foreground.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Intent i = getIntent();
        notification_msg_id = i.getIntExtra("MSG_ID", -1);
        if (notification_msg_id != -1) {
            // The checkbox is cleared before the click, although notification mode replaces the
            // date mode anyway.
            chkbox_date_filter.setChecked(false);
            btn_show_msg.callOnClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        goback();
    }

    /**
     * Starts SelectOptions with EMPINFO and then finishes this activity, so it is not left on the
     * back stack.
     */
    private void goback() {
        Intent intent1 = new Intent(context, SelectOptions.class);
        intent1.putExtras(sendBundle);
        startActivity(intent1);
        finish();
    }

    /**
     * The clicked view's tag must hold a String, which is parsed as the URI for a browsable VIEW
     * intent.
     */
    public void openBrowser(View view) {
        String url = (String) view.getTag();
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

}
