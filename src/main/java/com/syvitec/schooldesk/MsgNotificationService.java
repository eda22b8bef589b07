/*
 * Polls the server for new messages in the background and raises a notification for each newer
 * message from someone else. The Runnable checkMessages runs on the main looper, calls
 * fetchMessages and reposts itself every INTERVAL_MS. It stops the service when the static
 * app_exited flag is set. fetchMessages hands the request to TaskRunner and passes the newest
 * qualifying message to showNotification. notified_msg_id lasts across rounds, so one message is
 * not notified twice while the service lives.
 */
package com.syvitec.schooldesk;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Asks the server every minute for the employee's messages and posts a notification for a
 * message from someone else newer than the last one read. It stops once the app is left.
 */
public class MsgNotificationService extends Service {
    /**
     * It is static so other classes can set it without a reference to the service. It is read only
     * at the start of each round, so stopping can lag by up to one interval.
     */
    public static boolean app_exited;
    private static final String CHANNEL_ID = "messages";
    private static final long INTERVAL_MS = 60 * 1000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private employee empInfo;
    /**
     * This holds the highest message id already notified. Starting at -1 lets the first round
     * notify anything newer than the last read id.
     */
    private int notified_msg_id = -1;

    private final Runnable checkMessages = new Runnable() {
        @Override
        public void run() {
            if (app_exited) {
                stopSelf();
                return;
            }
            fetchMessages();
            // The next round is scheduled once the request has only been handed off. It therefore
            // comes a minute later whether or not the answer arrived or its callback threw.
            handler.postDelayed(this, INTERVAL_MS);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        empInfo = intent.getParcelableExtra("EMPINFO");
        // Removing a pending round first keeps a second start command from running two polling
        // loops side by side.
        handler.removeCallbacks(checkMessages);
        handler.post(checkMessages);
        // If the service is killed, the system restarts it and delivers this same intent again, so
        // empInfo is read once more.
        return START_REDELIVER_INTENT;
    }

    private void fetchMessages() {
        String url = getString(R.string.getAppData) + "?id=" + empInfo.getClient_id() + "&q2=" + empInfo.getEmp_id() + "&q3=&q4=&q5=ALL&flag=FEM_1";
        new TaskRunner().executeAsync(new LongRunningTask("POST", url, this), response -> {
            JSONArray messages = new JSONArray((String) response);
            // Element 0 carries a status, and any value other than ARRAY ends the round without
            // notifying. A response that fails to parse throws into TaskRunner, which logs it.
            if (!messages.getJSONObject(0).getString("STATUS").equals("ARRAY")) return;
            int newest_msg_id = -1;
            String newest_msg = "";
            // Rows run from 1 to length-2: the last element holds the pictures.
            for (int i = 1; i < messages.length() - 1; i++) {
                JSONObject message = messages.getJSONObject(i);
                int msg_id = message.getInt("MSG_ID");
                // The employee's own messages are skipped, whatever the case of You, and the
                // highest id is kept. For example, rows with ids 14 (You), 12 and 13 leave 13.
                if (!message.getString("SENDER").equalsIgnoreCase("You") && msg_id > newest_msg_id) {
                    newest_msg_id = msg_id;
                    newest_msg = message.getString("SENDER") + ": " + message.getString("MSG");
                }
            }
            // Both conditions must hold. With last read id 12 and notified_msg_id already 13, a
            // newest of 13 stays silent, while 15 is notified and becomes notified_msg_id.
            if (newest_msg_id > new Utility().readLastReadMsgIdFromFile(this) && newest_msg_id > notified_msg_id) {
                notified_msg_id = newest_msg_id;
                showNotification(newest_msg_id, newest_msg);
            }
        });
    }

    private void showNotification(int msg_id, String text) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Messages", NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent(this, Messages.class);
        intent.putExtra("EMPINFO", empInfo);
        intent.putExtra("MSG_ID", msg_id);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Using msg_id as the request code gives each message its own PendingIntent, so an older
        // notification still opens Messages with its own MSG_ID.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, msg_id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_info)
                .setContentTitle("New message")
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        // The message id doubles as the notification id, so notifications for different messages
        // stay side by side instead of replacing each other.
        manager.notify(msg_id, builder.build());
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(checkMessages);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
