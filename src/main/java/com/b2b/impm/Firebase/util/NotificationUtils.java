/*
 * Static helper that clears this app's posted notifications; it holds no state.
 */
package com.b2b.impm.Firebase.util;

import android.app.NotificationManager;
import android.content.Context;

public class NotificationUtils {

    // Removes every notification this app has posted.
    public static void clearNotifications(Context context) {
        // The context must be non-null; the service is looked up on every call.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }
}
