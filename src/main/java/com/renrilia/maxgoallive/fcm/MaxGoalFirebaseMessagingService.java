/*
 * Firebase calls both methods. onNewToken writes the token to the "maxgoal_firebase" preferences
 * with fcmTokenAdded set to false, then sends a local "fcmTokenRefreshed" broadcast.
 * onMessageReceived copies four data values into a "pushNotification" intent and posts a
 * notification that opens Activity_Loading. It then sends that intent as a local broadcast so that
 * an open screen can react.
 */
package com.renrilia.maxgoallive.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.renrilia.maxgoallive.R;
import com.renrilia.maxgoallive.activity.Activity_Loading;

import java.util.Map;

/**
 * Keeps the push token for Activity_Landing to send, and shows each push message as a
 * notification and to the screen in front.
 */
public class MaxGoalFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * The same channel id is used for every notification; creating a channel that already exists
     * does not duplicate it, so the creation can repeat on each message.
     */
    private static final String CHANNEL_ID = "maxgoal_push";

    @Override
    public void onNewToken(String token) {
        // A new token has not reached the server yet.
        getSharedPreferences("maxgoal_firebase", Context.MODE_PRIVATE).edit()
                .putString("fcmToken", token)
                .putBoolean("fcmTokenAdded", false)
                .apply();
        // A LocalBroadcastManager broadcast reaches only receivers registered through it in this
        // process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("fcmTokenRefreshed"));
    }

    /**
     * The message's data carries the intent_24 to intent_27 keys; intent_24 is the text and
     * intent_25 the title.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        Intent pushNotification = new Intent("pushNotification");
        // A key missing from the data still becomes an extra, with a null value.
        for (int key : new int[]{R.string.intent_24, R.string.intent_25, R.string.intent_26, R.string.intent_27}) {
            pushNotification.putExtra(getString(key), data.get(getString(key)));
        }

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist from API 26; on older versions the builder ignores the
        // channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Request code 0 with the same intent yields the same PendingIntent each time.
        // FLAG_IMMUTABLE exists from API 23 and is required for newer targets.
        PendingIntent openApp = PendingIntent.getActivity(this, 0, new Intent(this, Activity_Loading.class),
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        // The id is the current time cut to an int, so each message usually gets its own
        // notification instead of replacing the last one.
        manager.notify((int) System.currentTimeMillis(), new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(data.get(getString(R.string.intent_25)))
                .setContentText(data.get(getString(R.string.intent_24)))
                .setContentIntent(openApp)
                .setAutoCancel(true)
                .build());

        LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);
    }
}
