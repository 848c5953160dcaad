package com.moengage.pushbase.push;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;

public class MoEngageNotificationUtils {

    static final String EXTRA_NOTIFICATION_ID = "moe_notification_id";
    // Set on a snoozed payload when it is shown again.
    static final String EXTRA_RE_NOTIFICATION = "moe_re_notification";
    // Marks the snooze intent of a remind-later button.
    static final String ACTION_REMIND_LATER = "MOE_ACTION_REMIND_LATER";

    /**
     * Scales the bitmap to the screen's width, keeping its aspect. Null for null.
     */
    static Bitmap scaleLandscapeBitmap(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = context.getResources().getDisplayMetrics().widthPixels;
        return Bitmap.createScaledBitmap(bitmap, width,
                bitmap.getHeight() * width / bitmap.getWidth(), true);
    }

    static boolean isReNotification(Bundle payload) {
        return payload.getBoolean(EXTRA_RE_NOTIFICATION, false);
    }

    static boolean isNotificationChannelExists(Context context, String channelId) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                || notificationManager.getNotificationChannel(channelId) != null;
    }

    /**
     * Opens the click activity with the payload and the notification id.
     */
    static Intent getRedirectIntent(Context context, Bundle payload, int notificationId) {
        Intent intent = new Intent(context, NotificationClickActivity.class);
        intent.putExtras(payload);
        intent.putExtra(EXTRA_NOTIFICATION_ID, notificationId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    static Intent getIntentForSnooze(Context context, Bundle payload, int notificationId) {
        return getRedirectIntent(context, payload, notificationId).setAction(ACTION_REMIND_LATER);
    }
}
