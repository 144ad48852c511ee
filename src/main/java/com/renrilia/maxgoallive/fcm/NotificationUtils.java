package com.renrilia.maxgoallive.fcm;

import android.app.NotificationManager;
import android.content.Context;

public class NotificationUtils {

    /**
     * Removes the app's push notifications from the notification area.
     */
    public static void clearNotifications(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
    }
}
