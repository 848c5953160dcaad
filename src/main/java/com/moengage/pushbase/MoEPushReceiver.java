/*
 * Dispatches on the broadcast's action: the auto-dismiss action or ACTION_SHOW_NOTIFICATION, and
 * any other action is ignored.
 */
package com.moengage.pushbase;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.moengage.pushbase.push.PushHandler;

/**
 * Cancels a notification when its auto-dismiss alarm fires, and shows a snoozed payload again.
 */
public class MoEPushReceiver extends BroadcastReceiver {

    /**
     * NotificationClickActivity sends this action to schedule a snoozed payload, so both sides
     * must use this one constant.
     */
    public static final String ACTION_SHOW_NOTIFICATION = "MOE_ACTION_SHOW_NOTIFICATION";

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("MOE_ACTION_NOTIFICATION_AUTO_DISMISS".equals(intent.getAction())) {
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The int extra stored under the same key as the action names the notification to
            // cancel; -1 when absent.
            notificationManager.cancel(intent.getIntExtra("MOE_ACTION_NOTIFICATION_AUTO_DISMISS", -1));
        } else if (ACTION_SHOW_NOTIFICATION.equals(intent.getAction())) {
            // The payload goes through the normal push path again.
            PushHandler.handlePush(context, intent.getExtras());
        }
    }
}
