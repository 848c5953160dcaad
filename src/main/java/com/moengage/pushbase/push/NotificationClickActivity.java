/*
 * Runs when the user taps a notification or one of its buttons. It takes the payload and
 * notification id from the launching intent, cancels the notification unless the payload turns
 * that off, and chooses the work from the intent's action and the first Action in the "moe_action"
 * extra. Remind-later waits on a dialog; every other branch does its work and finishes at once.
 * Snooze and remind-later set an alarm that makes MoEPushReceiver post the same payload again.
 */
package com.moengage.pushbase.push;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import com.moengage.core.Logger;
import com.moengage.pushbase.MoEPushReceiver;
import com.moengage.pushbase.R;
import com.moengage.pushbase.model.action.Action;
import com.moengage.pushbase.model.action.CallAction;
import com.moengage.pushbase.model.action.CopyAction;
import com.moengage.pushbase.model.action.NavigationAction;
import com.moengage.pushbase.model.action.RemindLaterAction;
import com.moengage.pushbase.model.action.ShareAction;
import com.moengage.pushbase.model.action.SnoozeAction;
import com.moengage.pushbase.model.action.TrackAction;
import com.moengage.pushbase.repository.PayloadParser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Handles a tap on the notification or on one of its buttons, then finishes.
 */
public class NotificationClickActivity extends Activity {

    private static final String TAG = "PushBase_4.3.00_NotificationClickActivity";
    /**
     * Extras of the launching intent; reused whole when the payload is scheduled to show again.
     */
    private Bundle payload;
    /**
     * Used both to cancel the notification and as the request code of the reschedule broadcast.
     */
    private int notificationId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        payload = getIntent().getExtras();
        notificationId = payload.getInt(MoEngageNotificationUtils.EXTRA_NOTIFICATION_ID);
        // The payload is parsed again only to read shouldDismissOnClick, which defaults to true.
        if (new PayloadParser().parsePayload(payload).shouldDismissOnClick) {
            cancelNotification();
        }
        Parcelable[] actions = payload.getParcelableArray("moe_action");
        // Button intents carry a one-element Action array; getRedirectIntent adds none for a tap
        // on the body, so the action is null there.
        Action action = actions == null ? null : (Action) actions[0];
        // The intent action, not the action type, selects remind-later; it returns before finish
        // because the dialog's dismiss listener finishes the activity.
        if (MoEngageNotificationUtils.ACTION_REMIND_LATER.equals(getIntent().getAction())) {
            showRemindLater((RemindLaterAction) action);
            return;
        }
        // A switch on a null String throws NullPointerException, so a missing action maps to ""
        // and falls to default.
        switch (action == null ? "" : action.actionType) {
            case "navigate":
                navigate((NavigationAction) action);
                break;
            case "share":
                Intent shareIntent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                        .putExtra(Intent.EXTRA_TEXT, ((ShareAction) action).content);
                startActivity(Intent.createChooser(shareIntent, null));
                break;
            case "call":
                startActivity(new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + ((CallAction) action).phoneNumber)));
                break;
            case "copy":
                ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE))
                        .setPrimaryClip(ClipData.newPlainText("", ((CopyAction) action).textToCopy));
                break;
            case "track":
                // No analytics server is part of this code, so tracking goes to the log.
                TrackAction trackAction = (TrackAction) action;
                Logger.v(TAG + " onCreate() : Track " + trackAction.trackType + ": "
                        + trackAction.name + " = " + trackAction.value);
                break;
            case "snooze":
                // Example: 2 hours gives 2 * 60 * 60 * 1000 = 7,200,000 ms after now; the long
                // literal makes the last multiplication long.
                showAgainAt(System.currentTimeMillis()
                        + ((SnoozeAction) action).hoursAfterClick * 60 * 60 * 1000L);
                break;
            default:
                // A plain tap and a custom action open the app with the payload and the action.
                startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                        .setPackage(getPackageName()).putExtras(payload));
        }
        finish();
    }

    private void navigate(NavigationAction action) {
        // "screenName" starts the named class in this app's package; deepLink, richLanding or any
        // other type is opened as a URI with ACTION_VIEW.
        Intent intent = "screenName".equals(action.navigationType)
                ? new Intent().setClassName(this, action.navigationUrl)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(action.navigationUrl));
        if (action.keyValuePairs != null) {
            intent.putExtras(action.keyValuePairs);
        }
        startActivity(intent);
    }

    /**
     * Offers the hours of the day that the action sets, later today and tomorrow.
     */
    private void showRemindLater(RemindLaterAction action) {
        // Parallel lists: the dialog's item index picks the time at the same index, so both are
        // always added together.
        List<String> choices = new ArrayList<>();
        final List<Long> times = new ArrayList<>();
        // -1 drops a choice; with both at -1 the dialog has no items.
        if (action.remindLaterToday != -1) {
            choices.add(getString(R.string.moe_later_today));
            times.add(timeAt(action.remindLaterToday, 0));
        }
        if (action.remindLaterTomorrow != -1) {
            choices.add(getString(R.string.moe_tomorrow));
            times.add(timeAt(action.remindLaterTomorrow, 1));
        }
        // Picking an item also dismisses the dialog, so both paths reach finish through the
        // dismiss listener.
        new AlertDialog.Builder(this)
                .setTitle(R.string.moe_remind_later)
                .setItems(choices.toArray(new String[0]), (dialog, which) -> showAgainAt(times.get(which)))
                .setOnDismissListener(dialog -> finish())
                .show();
    }

    /**
     * Local time at the given hour, zero minutes, on today plus daysAhead; hour 9 with daysAhead 1
     * gives tomorrow 09:00:00.000, and add rolls over month and year ends.
     */
    private long timeAt(int hourOfDay, int daysAhead) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, daysAhead);
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Cancels the notification and has the receiver show the payload again at the given time, on
     * the rich-content channel.
     */
    private void showAgainAt(long timeMillis) {
        cancelNotification();
        // The receiver's show action routes to PushHandler.handlePush; the whole payload is copied
        // and marked as a re-notification.
        Intent intent = new Intent(this, MoEPushReceiver.class)
                .setAction(MoEPushReceiver.ACTION_SHOW_NOTIFICATION)
                .putExtras(payload)
                .putExtra(MoEngageNotificationUtils.EXTRA_RE_NOTIFICATION, true);
        // With notificationId as request code and FLAG_UPDATE_CURRENT, a second snooze of the same
        // notification reuses this PendingIntent with new extras, and AlarmManager.set then
        // replaces the earlier alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        ((AlarmManager) getSystemService(ALARM_SERVICE))
                .set(AlarmManager.RTC_WAKEUP, timeMillis, pendingIntent);
    }

    private void cancelNotification() {
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(notificationId);
    }
}
