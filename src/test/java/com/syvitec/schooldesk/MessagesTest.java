package com.syvitec.schooldesk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest extends TeacherSession {

    private static Messages openMessages(int menuItem) {
        Messages screen = open(signIn("asha", "asha123"), R.id.so_btn_messages, Messages.class);
        ((Toolbar) screen.findViewById(R.id.msg_toolbar)).getMenu().performIdentifierAction(menuItem, 0);
        return screen;
    }

    private static RecyclerView loadedStudents(Messages screen, int count) {
        RecyclerView students = screen.findViewById(R.id.msg_students_list);
        waitUntil(() -> students.getAdapter() != null && students.getChildCount() == count && !students.isLayoutRequested());
        return students;
    }

    /** Shows the messages and reads each row as "sender: text". */
    private static List<String> show(Messages screen) {
        RecyclerView list = screen.findViewById(R.id.msg_message_list);
        list.setAdapter(null);
        screen.findViewById(R.id.msg_btn_show).performClick();
        waitUntil(() -> list.getAdapter() != null && !list.isLayoutRequested());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            int row = i;
            waitUntil(() -> list.findViewHolderForAdapterPosition(row) != null);
            message holder = (message) list.findViewHolderForAdapterPosition(i);
            boolean mine = holder.senderLayoutMain.getVisibility() == View.VISIBLE;
            rows.add(mine ? holder.tv_msg_row_msg_sender.getText() + ": " + holder.tv_msg_row_sender_msg.getText()
                    : holder.tv_msg_row_msg_other.getText() + ": " + holder.tv_msg_row_other_msg.getText());
        }
        return rows;
    }

    @Test
    public void teacherSendsAMessageToAStudent() {
        Messages screen = openMessages(R.id.send_msg);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.msg_compose).getVisibility());
        RecyclerView students = loadedStudents(screen, 4);
        ((Students) students.findViewHolderForAdapterPosition(2))._cb.performClick();
        waitUntil(() -> !students.isLayoutRequested());
        students.getAdapter().notifyDataSetChanged();
        waitUntil(() -> !students.isLayoutRequested());
        EditText text = screen.findViewById(R.id.et_msg_compose);
        text.setText("Hello class & all #1See you");
        text.setSelection(20);
        text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        screen.findViewById(R.id.msg_btn_send).performClick();
        awaitMessage("Message sent to 1 student(s).");

        ((Toolbar) screen.findViewById(R.id.msg_toolbar)).getMenu().performIdentifierAction(R.id.view_msg, 0);
        screen.findViewById(R.id.msg_btn_date_filter).performClick();
        List<String> rows = show(screen);
        assertEquals("You: Hello class & all #1\nSee you", rows.get(rows.size() - 1));
    }

    @Test
    public void composeRules() {
        Messages screen = openMessages(R.id.send_msg);
        loadedStudents(screen, 4);
        EditText text = screen.findViewById(R.id.et_msg_compose);
        screen.findViewById(R.id.msg_btn_send).performClick();
        assertEquals("Empty message.", lastMessage());

        text.setText("x".repeat(256));
        screen.findViewById(R.id.msg_btn_send).performClick();
        assertEquals("Message length exceeded 255 characters", lastMessage());

        text.setText("Bring your books");
        text.append("#");
        assertEquals("Bring your books", text.getText().toString());
        screen.findViewById(R.id.msg_btn_send).performClick();
        assertEquals("No student selected.", lastMessage());

        screen.findViewById(R.id.msg_chkbx_select_all).performClick();
        screen.findViewById(R.id.msg_btn_send).performClick();
        awaitMessage("Message sent to 4 student(s).");
    }

    @Test
    public void teacherViewsMessagesByDateOrAll() throws Exception {
        Messages screen = openMessages(R.id.view_msg);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.msg_date_view).getVisibility());
        assertEquals(Utility.getDateAfterDays(-7), ((TextView) screen.findViewById(R.id.msg_start_date)).getText().toString());
        List<String> lastWeek = show(screen);
        assertTrue(lastWeek.contains("Diya Nair: Please share the homework."));
        assertTrue(lastWeek.contains("Aarav Shah: I will be late tomorrow."));
        assertFalse(lastWeek.contains("Rohan Gupta: Thank you for the extra class."));
        assertTrue(new Utility().readLastReadMsgIdFromFile(screen) >= 3);

        screen.findViewById(R.id.msg_start_date_selector).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar longAgo = Calendar.getInstance();
        longAgo.add(Calendar.DATE, -25);
        picker.updateDate(longAgo.get(Calendar.YEAR), longAgo.get(Calendar.MONTH), longAgo.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Utility.getSQLDateFormatDate(Utility.getDateAfterDays(-25)),
                Utility.getSQLDateFormatDate(((TextView) screen.findViewById(R.id.msg_start_date)).getText().toString()));
        assertTrue(show(screen).contains("Rohan Gupta: Thank you for the extra class."));

        screen.findViewById(R.id.msg_btn_date_filter).performClick();
        screen.findViewById(R.id.msg_end_date_selector).performClick();
        picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2001, 0, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(show(screen).contains("Rohan Gupta: Thank you for the extra class."));

        throughGateway(200, "<html>Sign in to the network</html>", () -> {
            screen.findViewById(R.id.msg_btn_show).performClick();
            waitUntil(() -> String.valueOf(lastMessage()).startsWith("org.json.JSONException"));
        });
    }

    @Test
    public void lastReadIdIsTheLargestWhateverTheOrder() throws Exception {
        Messages screen = openMessages(R.id.view_msg);
        JSONArray rows = new JSONArray("[{\"STATUS\":\"ARRAY\"},"
                + "{\"MSG_ID\":\"7\",\"MSG\":\"later\",\"SENDER\":\"Diya Nair\",\"DT\":\"\",\"OTHER_IMG_ID\":\"1002\"},"
                + "{\"MSG_ID\":\"5\",\"MSG\":\"earlier\",\"SENDER\":\"Diya Nair\",\"DT\":\"\",\"OTHER_IMG_ID\":\"1002\"},[]]");
        Method showMsg = Messages.class.getDeclaredMethod("showMsg", JSONArray.class);
        showMsg.setAccessible(true);
        showMsg.invoke(screen, rows);
        assertEquals(7, new Utility().readLastReadMsgIdFromFile(screen));
    }

    @Test
    public void newMessageNotificationOpensIt() throws Exception {
        SelectOptions dashboard = signIn("asha", "asha123");
        Intent started = shadowOf(dashboard).getNextStartedService();
        ServiceController<MsgNotificationService> service =
                Robolectric.buildService(MsgNotificationService.class, started).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) dashboard.getSystemService(Context.NOTIFICATION_SERVICE);
        waitUntil(() -> shadowOf(notifications).size() == 1);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(3, tap.getIntExtra("MSG_ID", -1));

        Messages screen = start(Messages.class, tap);
        RecyclerView list = screen.findViewById(R.id.msg_message_list);
        waitUntil(() -> list.getAdapter() != null && list.getChildCount() == 1);
        assertEquals("I will be late tomorrow.", ((message) list.findViewHolderForAdapterPosition(0)).tv_msg_row_other_msg.getText().toString());

        notifications.cancelAll();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        Thread.sleep(1000); // the server's answer
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(notifications).size());
        MsgNotificationService.app_exited = true;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
