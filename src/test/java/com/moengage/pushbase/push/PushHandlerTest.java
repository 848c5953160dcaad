/*
 * Robolectric tests of the whole push path: PushHandler posting, the buttons' pending intents,
 * NotificationClickActivity handling taps, MoEPushWorker logging clears, and the alarms behind
 * auto-dismiss and snooze. Helpers post a base payload, build button JSON, and tap a button by
 * starting the click activity with the intent saved in the button's PendingIntent. Shadows of the
 * notification, alarm and clipboard managers let each test read what was posted or scheduled.
 */
package com.moengage.pushbase.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.moengage.core.SdkConfig;
import com.moengage.pushbase.model.action.Action;
import com.moengage.pushbase.repository.PayloadParser;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.Calendar;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PushHandlerTest {

    /**
     * Robolectric's application; the managers below are its system services, whose shadows record
     * posted notifications and set alarms.
     */
    private final Application context = RuntimeEnvironment.getApplication();
    private final NotificationManager notificationManager =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    private final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

    @Before
    public void setUp() {
        // SdkConfig is one shared instance, so each test starts again from these icons and this
        // colour.
        SdkConfig.getConfig().pushConfig.smallIcon = android.R.drawable.ic_dialog_info;
        SdkConfig.getConfig().pushConfig.largeIcon = android.R.drawable.ic_dialog_alert;
        SdkConfig.getConfig().pushConfig.notificationColor = android.R.color.holo_red_dark;
    }

    /**
     * Starts from a title, a message and campaign "c1", then adds key, value pairs; an odd count
     * throws when index i + 1 is read. Returns the notification posted under the id handlePush
     * reports.
     */
    private Notification post(String... keysAndValues) {
        Bundle payload = new Bundle();
        payload.putString("gcm_title", "Title");
        payload.putString("gcm_alert", "Message");
        payload.putString("gcm_campaign_id", "c1");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            // A pair whose key is already present overwrites the base value.
            payload.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return shadowOf(notificationManager).getNotification(PushHandler.handlePush(context, payload).notificationId);
    }

    /**
     * Uses the id as both title and action id; tagAndValues begins with the quoted tag and may add
     * fields, so button("b", "\"m_copy\",\"value\":\"t\"") yields
     * {"action_title":"b","action_id":"b","action_tag":"m_copy","value":"t"}.
     */
    private static String button(String id, String tagAndValues) {
        return "{\"action_title\":\"" + id + "\",\"action_id\":\"" + id + "\",\"action_tag\":" + tagAndValues + "}";
    }

    /** Taps the only button of a new push and returns the activity that the tap started. */
    private Intent tap(String tagAndValues) {
        Notification notification = post("gcm_actions", "[" + button("b", tagAndValues) + "]");
        // create() runs onCreate with the button's saved intent, as a tap would.
        Robolectric.buildActivity(NotificationClickActivity.class,
                shadowOf(notification.actions[0].actionIntent).getSavedIntent()).create();
        // Null when the tap started no activity, as for copy and track.
        return shadowOf(context).getNextStartedActivity();
    }

    private static boolean logged(String text) {
        // Logger writes everything under "PushBase", so messages are matched by their text.
        return ShadowLog.getLogsForTag("PushBase").stream().anyMatch(log -> log.msg.contains(text));
    }

    private static String text(Notification notification, String key) {
        // Throws if the key is absent, so only call it for extras the notification sets.
        return notification.extras.getCharSequence(key).toString();
    }

    @Test
    public void textPushOnPayloadChannelOrDefault() {
        // The payload's channel is created first, since the last post shows that an unknown
        // channel falls back to moe_default_channel.
        notificationManager.createNotificationChannel(
                new NotificationChannel("promo", "Promo", NotificationManager.IMPORTANCE_DEFAULT));
        Notification notification = post("moe_channel_id", "promo", "gcm_subtext", "<b>Sub</b>", "gcm_tone", "ding");
        assertEquals("Title", text(notification, Notification.EXTRA_TITLE));
        assertEquals("Message", text(notification, Notification.EXTRA_TEXT));
        // The HTML tags of the summary become styling, so its plain text is just "Sub".
        assertEquals("Sub", text(notification, Notification.EXTRA_SUB_TEXT));
        assertEquals(android.R.drawable.ic_dialog_info, notification.getSmallIcon().getResId());
        assertNotNull(notification.getLargeIcon());
        assertEquals(context.getColor(android.R.color.holo_red_dark), notification.color);
        assertEquals(Notification.BigTextStyle.class.getName(), notification.extras.getString(Notification.EXTRA_TEMPLATE));
        // The tone name is expected as a raw resource URI in the app's own package.
        assertEquals("android.resource://" + context.getPackageName() + "/raw/ding", notification.sound.toString());
        assertEquals("promo", notification.getChannelId());
        assertEquals("moe_default_channel", post("moe_channel_id", "missing").getChannelId());
    }

    @Test
    public void imagePushScaledOnRichChannelElseText() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 640 x 160 PNG served from a local HTTP server; port 0 lets the system pick a free
        // port, read back for the URL.
        ImageIO.write(new BufferedImage(640, 160, BufferedImage.TYPE_INT_RGB), "png", png);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/image.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            Notification image = post("gcm_image_url", url + "/image.png");
            assertEquals(Notification.BigPictureStyle.class.getName(), image.extras.getString(Notification.EXTRA_TEMPLATE));
            assertEquals("moe_rich_content", image.getChannelId());
            Bitmap picture = image.extras.getParcelable(Notification.EXTRA_PICTURE);
            // These sizes follow scaleLandscapeBitmap on the test screen's 320-pixel width: height
            // 160 * 320 / 640 = 80.
            assertEquals(320, picture.getWidth());
            assertEquals(80, picture.getHeight());
            // No context matches this path, so the server answers 404, the download fails and the
            // push falls back to the text style.
            Notification missing = post("gcm_image_url", url + "/missing.png");
            assertEquals(Notification.BigTextStyle.class.getName(), missing.extras.getString(Notification.EXTRA_TEMPLATE));
        } finally {
            // Stopped in finally so a failing assertion still frees the port.
            server.stop(0);
        }
    }

    @Test
    public void atMostThreeButtonsEachWithItsAction() {
        // Four buttons are sent to show that only the first three become actions.
        Notification notification = post("gcm_actions", "[" + button("a", "\"m_call\",\"value\":\"1\"") + ","
                + button("b", "\"m_remind_inexact\"") + "," + button("c", "\"m_copy\",\"value\":\"t\"") + ","
                + button("d", "\"m_copy\",\"value\":\"t\"") + "]");
        assertEquals(3, notification.actions.length);
        String[] types = {"call", "remindLater", "copy"};
        for (int index = 0; index < 3; index++) {
            Intent intent = shadowOf(notification.actions[index].actionIntent).getSavedIntent();
            // "abc".substring picks the expected id for each index: "a", "b", "c".
            assertEquals("abc".substring(index, index + 1), intent.getStringExtra("moe_action_id"));
            assertEquals(types[index], ((Action) intent.getParcelableArrayExtra("moe_action")[0]).actionType);
            // Only the remind-later button's intent carries ACTION_REMIND_LATER; the others have
            // no action.
            assertEquals(index == 1 ? MoEngageNotificationUtils.ACTION_REMIND_LATER : null, intent.getAction());
        }
    }

    @Test
    public void tapDismissesUnlessAskedAndOpensApp() {
        // contentIntent is the body tap, whose intent has no moe_action, so the activity opens the
        // launcher.
        Intent tap = shadowOf(post().contentIntent).getSavedIntent();
        Robolectric.buildActivity(NotificationClickActivity.class, tap).create();
        assertEquals(0, shadowOf(notificationManager).size());
        Intent opened = shadowOf(context).getNextStartedActivity();
        assertTrue(opened.hasCategory(Intent.CATEGORY_LAUNCHER));
        assertEquals("Title", opened.getStringExtra("gcm_title"));

        tap = shadowOf(post("moeFeatures", "{\"android\":{\"dismissOnClick\":false}}").contentIntent).getSavedIntent();
        Robolectric.buildActivity(NotificationClickActivity.class, tap).create();
        // With dismissOnClick false the new notification stays, so one remains after the tap.
        assertEquals(1, shadowOf(notificationManager).size());
    }

    @Test
    public void clearStartsWorkerWhichLogs() throws Exception {
        // The system sends the delete intent when the user clears a notification; Robolectric
        // records the service start instead of running it, so the test starts the service itself.
        post().deleteIntent.send();
        Intent started = shadowOf(context).getNextStartedService();
        assertEquals("ACTION_NOTIFICATION_CLEARED", started.getAction());
        Robolectric.buildService(MoEPushWorker.class, started).startCommand(0, 1);
        assertTrue(logged("Notification cleared, campaign id: c1"));

        PendingIntent[] cleared = new PendingIntent[2];
        // Builds two delete intents directly with ids 0 and 1 and different campaigns; the first
        // must still read "c0" after the second is made.
        for (int id = 0; id < 2; id++) { // ids sharing bits keep their own payloads
            Bundle payload = new Bundle();
            payload.putString("gcm_campaign_id", "c" + id);
            Notification.Builder built = new Notification.Builder(context, "moe_default_channel");
            new NotificationBuilder(context, new PayloadParser().parsePayload(payload), id, new Intent())
                    .addClickAndClearCallbacks(built);
            cleared[id] = built.build().deleteIntent;
        }
        assertEquals("c0", shadowOf(cleared[0]).getSavedIntent().getStringExtra("gcm_campaign_id"));
    }

    @Test
    public void autoDismissAlarmCancels() throws Exception {
        post("moeFeatures", "{\"android\":{\"autoDismiss\":2000000000}}");
        ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();
        // The payload time is in seconds: 2,000,000,000 s becomes 2,000,000,000,000 ms.
        assertEquals(2000000000000L, alarm.triggerAtTime);
        alarm.operation.send();
        // The broadcast is delivered on the main looper, so it is run before checking the cancel.
        ShadowLooper.idleMainLooper();
        assertEquals(0, shadowOf(notificationManager).size());
    }

    @Test
    public void oneInDrawerUnlessMultiple() {
        post();
        post();
        // Both plain posts reuse the fixed id, so the second replaces the first.
        assertEquals(1, shadowOf(notificationManager).size());
        post("moeFeatures", "{\"android\":{\"showMultipleNotification\":true}}");
        post("moeFeatures", "{\"android\":{\"showMultipleNotification\":true}}");
        // Each multiple post gets a random id, adding two to the one already shown: 3.
        assertEquals(3, shadowOf(notificationManager).size());
    }

    @Test
    public void buttonActions() {
        // Each tap posts a fresh push and returns the activity that its one button started.
        Intent deepLink = tap("\"m_nav\",\"uri\":\"app://x\",\"extras\":{\"k\":\"v\"}");
        assertEquals(Intent.ACTION_VIEW, deepLink.getAction());
        assertEquals("app://x", deepLink.getDataString());
        assertEquals("v", deepLink.getStringExtra("k"));
        assertEquals("com.example.Screen", tap("\"m_nav\",\"screen\":\"com.example.Screen\"").getComponent().getClassName());
        // With gcm_webUrl in the extras, a screen button is expected to open that URL instead of
        // the class.
        assertEquals("http://w", tap("\"m_nav\",\"screen\":\"S\",\"extras\":{\"gcm_webUrl\":\"http://w\"}").getDataString());
        Intent share = tap("\"m_share\",\"content\":\"hi\"");
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser wraps the share intent in EXTRA_INTENT, where the text sits.
        assertEquals("hi", share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        Intent call = tap("\"m_call\",\"value\":\"123\"");
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:123", call.getDataString());
        assertNull(tap("\"m_copy\",\"value\":\"copied\""));
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("copied", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // "valueOf" and "track" are expected to become the value 9 and the name Bought of an event
        // track.
        assertNull(tap("\"m_track\",\"valueOf\":\"9\",\"track\":\"Bought\""));
        assertTrue(logged("Track event: Bought = 9"));
        Intent custom = tap("\"m_custom\",\"custom_payload\":\"{}\"");
        assertTrue(custom.hasCategory(Intent.CATEGORY_LAUNCHER));
        // A custom action takes the default branch, so the launcher intent carries the payload
        // with the action array.
        assertEquals("custom", ((Action) custom.getParcelableArrayExtra("moe_action")[0]).actionType);
    }

    @Test
    public void snoozeShowsAgainOnRichChannel() throws Exception {
        long before = System.currentTimeMillis();
        // m_remind_exact with value 2 is expected to become a two-hour snooze.
        tap("\"m_remind_exact\",\"value\":\"2\"");
        assertEquals(0, shadowOf(notificationManager).size());
        ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();
        // The tap read the clock between before and now, so the alarm lies two hours after some
        // instant in that span.
        assertTrue(alarm.triggerAtTime >= before + 2 * 60 * 60 * 1000L);
        assertTrue(alarm.triggerAtTime <= System.currentTimeMillis() + 2 * 60 * 60 * 1000L);
        // Firing the alarm makes MoEPushReceiver show the payload again through handlePush.
        alarm.operation.send();
        ShadowLooper.idleMainLooper();
        // The reposted push is marked as a re-notification and lands on the rich-content channel.
        assertEquals("moe_rich_content", shadowOf(notificationManager).getAllNotifications().get(0).getChannelId());
    }

    @Test
    public void remindLaterOffersSetChoices() {
        // Only the tomorrow hour is set, so today's choice is left out and one item remains.
        tap("\"m_remind_inexact\",\"value_tomorrow\":9");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(1, shadowOf(dialog).getItems().length);
        assertEquals("Tomorrow", shadowOf(dialog).getItems()[0].toString());
        shadowOf(dialog).clickOnItem(0);
        // Rebuilds tomorrow at 09:00:00.000 the way timeAt does, to compare with the alarm that
        // the click set.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        tomorrow.set(Calendar.HOUR_OF_DAY, 9);
        tomorrow.set(Calendar.MINUTE, 0);
        tomorrow.set(Calendar.SECOND, 0);
        tomorrow.set(Calendar.MILLISECOND, 0);
        assertEquals(tomorrow.getTimeInMillis(), shadowOf(alarmManager).getNextScheduledAlarm().triggerAtTime);
    }
}
