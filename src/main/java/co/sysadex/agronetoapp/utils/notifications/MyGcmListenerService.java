package co.sysadex.agronetoapp.utils.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import co.sysadex.agronetoapp.MenuMainActivity;
import co.sysadex.agronetoapp.R;

import com.google.android.gms.gcm.GcmListenerService;

import java.util.Random;

/**
 * Turns each incoming GCM message into a system notification that opens MenuMainActivity.
 */
public class MyGcmListenerService extends GcmListenerService {

    private static final String TAG = "MyGcmListenerService";

    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     *             For Set of keys use data.keySet().
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {

        // The pending count goes up before anything else, for every message received, even one
        // with no text.
        int count = AppAgroneto.getPendingNotificationsCount() + 1;
        AppAgroneto.setPendingNotificationsCount(count);

        if (data != null) {
            for (String key : data.keySet()) {
                Log.i(TAG, "listenerNotifications==>" + key + " = \"" + data.get(key) + "\"");
            }
        }

        // A missing key yields null, which is passed on unchanged as an extra. A null text leaves
        // the notification without content text.
        String id = data.getString("id");
        String message = data.getString("text");
        String type = data.getString("type");
        String not_id = data.getString("not_id");

        Log.d(TAG, "From: " + from);
        Log.d(TAG, "Message: " + message);

        if (from.startsWith("/topics/")) {
            // message received from some topic.
        }

        // These extra keys and values are exactly what the opened activity receives, so renaming a
        // key changes what it can read.
        Intent intent = new Intent(this, MenuMainActivity.class);
        intent.putExtra("action", "notification");
        intent.putExtra("from_calling", "push_notification");
        intent.putExtra("not_id", not_id);
        intent.putExtra("object_id", id);
        intent.putExtra("type", type);
        intent.putExtra("message", message);
        sendNotification(message, intent);

    }

    /**
     * Create and show a simple notification containing the received GCM message.
     *
     * @param message GCM message received.
     */
    private void sendNotification(String message, Intent intent) {
        int color = getResources().getColor(R.color.colorPrimary);
        // CLEAR_TOP reuses an existing MenuMainActivity in the task instead of stacking a new
        // copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // A random id in the range 1000 to 9998 keeps notifications from usually replacing one
        // another, though equal ids can still collide and overwrite. It is also the request code,
        // so each notification keeps its own PendingIntent and opens its own message.
        int not_id = new Random().nextInt(8999) + 1000;
        PendingIntent pendingIntent = PendingIntent.getActivity(this, not_id /* Request code */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Log.v("MyGcmListService", "message=" + message);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(getNotificationIcon())
                .setColor(color)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(message)
                .setAutoCancel(true)
                .setLights(Color.RED, 2000, 800)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                .setPriority(Notification.PRIORITY_MAX)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message));



        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(not_id/* ID of notification */, notificationBuilder.build());
    }

    private int getNotificationIcon() {
        boolean useWhiteIcon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        return R.mipmap.icon_notifications;
    }
}
