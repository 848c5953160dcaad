/*
 * Config values are set first because PushHandler reads the icons and colour from the shared
 * SdkConfig. The payload exercises title, message, an HTML summary, two buttons and an
 * auto-dismiss time. The notification is read back from the shadowed NotificationManager by the id
 * handlePush returns, and each printed line shows one field of it.
 */
package com.moengage.pushbase.push;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.moengage.core.SdkConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The example: does the host app's part, hands PushHandler a push and prints what was posted.
 * Run it with: mvn -q test -Dtest=PushExample
 */
@RunWith(RobolectricTestRunner.class)
public class PushExample {

    @Test
    public void showPush() {
        Application app = RuntimeEnvironment.getApplication();
        // SdkConfig is a single shared instance, so these settings stay for the rest of the run.
        SdkConfig.getConfig().pushConfig.smallIcon = android.R.drawable.ic_dialog_info;
        // Robolectric's resources throw for an unset (-1) large icon, where a device decodes null.
        SdkConfig.getConfig().pushConfig.largeIcon = android.R.drawable.ic_dialog_email;
        SdkConfig.getConfig().pushConfig.notificationColor = android.R.color.holo_blue_dark;

        Bundle payload = new Bundle();
        payload.putString("gcm_title", "Weekend sale");
        payload.putString("gcm_alert", "Everything is 20% off until Sunday.");
        payload.putString("gcm_subtext", "<i>Shop</i>");
        // Each button object gives a title, an id, a tag that selects the kind of action, and that
        // kind's own fields.
        payload.putString("gcm_actions", "[{\"action_title\":\"Open\",\"action_id\":\"open\","
                + "\"action_tag\":\"m_nav\",\"uri\":\"https://example.com/sale\"},"
                + "{\"action_title\":\"Copy code\",\"action_id\":\"copy\",\"action_tag\":\"m_copy\",\"value\":\"SALE20\"}]");
        // The auto-dismiss time is in seconds since the epoch, here one hour ahead; the tests
        // expect the alarm at that value times 1000.
        payload.putString("moeFeatures", "{\"android\":{\"autoDismiss\":" + (System.currentTimeMillis() / 1000 + 3600) + "}}");

        NotificationManager notificationManager =
                (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Robolectric's shadow keeps the posted notifications, so one can be read back by its id.
        Notification notification = Shadows.shadowOf(notificationManager)
                .getNotification(PushHandler.handlePush(app, payload).notificationId);
        System.out.println("channel: " + notification.getChannelId());
        System.out.println("title:   " + notification.extras.getCharSequence(Notification.EXTRA_TITLE));
        System.out.println("text:    " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        System.out.println("summary: " + notification.extras.getCharSequence(Notification.EXTRA_SUB_TEXT));
        for (Notification.Action action : notification.actions) {
            System.out.println("button:  " + action.title);
        }
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // True when the auto-dismiss alarm was handed to AlarmManager.
        System.out.println("dismiss alarm set: " + (Shadows.shadowOf(alarmManager).getNextScheduledAlarm() != null));
    }
}
