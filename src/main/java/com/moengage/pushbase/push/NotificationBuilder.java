/*
 * Turns a parsed push payload into an Android notification builder and attaches its intents.
 * buildTextNotification first fixes the payload's channel id, then sets title, text, icons, color,
 * big-text style, sound and action buttons. buildImageNotification can then replace that style
 * with a downloaded picture. addClickAndClearCallbacks wires the tap and swipe-away
 * PendingIntents, and addAutoDismissIfAny schedules an alarm broadcast to the push receiver. Every
 * step shares the context, payload and notification id given to the constructor, and that id is
 * the base of every PendingIntent request code.
 */
package com.moengage.pushbase.push;

import static android.text.Html.FROM_HTML_MODE_COMPACT;
import static android.text.Html.fromHtml;

import android.R;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import com.moe.pushlibrary.a.ImageDownloader;
import com.moengage.core.Logger;
import com.moengage.core.MoEUtils;
import com.moengage.core.SdkConfig;
import com.moengage.pushbase.MoEPushReceiver;
import com.moengage.pushbase.model.ActionButton;
import com.moengage.pushbase.model.NotificationPayload;
import com.moengage.pushbase.model.action.Action;

import java.lang.reflect.Field;

public class NotificationBuilder {

    private static final String TAG = "PushBase_4.3.00_NotificationBuilder";
    private Context context;
    /**
     * Shared payload; setUpNotificationChannel rewrites its channelId, so later steps see the
     * adjusted channel.
     */
    private NotificationPayload notificationPayload;
    /**
     * Base for all PendingIntent request codes here, so each intent of one notification gets its
     * own code.
     */
    private int notificationId;
    /**
     * Launched when the notification body is tapped; it is used only in addClickAndClearCallbacks.
     */
    private Intent actionIntent;

    NotificationBuilder(Context context, NotificationPayload notificationPayload, int notificationId,
                        Intent actionIntent) {
        this.context = context;
        this.notificationPayload = notificationPayload;
        this.notificationId = notificationId;
        this.actionIntent = actionIntent;
    }

    Notification.Builder buildTextNotification() {
        // Must run before the builder is created, because the constructor below reads the channel
        // id that this step may replace.
        setUpNotificationChannel();
        Notification.Builder notificationBuilder = new Notification.Builder(context,
                notificationPayload.channelId);
        notificationBuilder.setContentTitle(
                fromHtml(notificationPayload.text.title, FROM_HTML_MODE_COMPACT))
                .setContentText(fromHtml(notificationPayload.text.message, FROM_HTML_MODE_COMPACT));
        if (!MoEUtils.isEmptyString(notificationPayload.text.summary)) {
            notificationBuilder
                    .setSubText(fromHtml(notificationPayload.text.summary, FROM_HTML_MODE_COMPACT));
        }
        setNotificationSmallIcon(notificationBuilder);
        setNotificationLargeIcon(notificationBuilder);
        // A value of -1 marks an unset color; any other value is treated as a color resource id
        // and resolved here.
        if (SdkConfig.getConfig().pushConfig.notificationColor != -1)
            notificationBuilder.setColor(
                    context.getResources().getColor(SdkConfig.getConfig().pushConfig.notificationColor));

        // The expanded view repeats the title and the full message, so long text is not cut to one
        // line.
        Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle().
                setBigContentTitle(fromHtml(notificationPayload.text.title, FROM_HTML_MODE_COMPACT))
                .bigText(fromHtml(notificationPayload.text.message, FROM_HTML_MODE_COMPACT));
        if (!MoEUtils.isEmptyString(notificationPayload.text.summary)) {
            bigTextStyle
                    .setSummaryText(fromHtml(notificationPayload.text.summary, FROM_HTML_MODE_COMPACT));
        }
        notificationBuilder.setStyle(bigTextStyle);
        if (!MoEUtils.isEmptyString(notificationPayload.sound)) {
            Uri sound = Uri.parse(
                    "android.resource://" + context.getPackageName() + "/raw/" + notificationPayload.sound);
            if (sound != null) {
                notificationBuilder.setSound(sound);
            }
        }
        addActionButtonToNotification(notificationBuilder);
        return notificationBuilder;
    }

    /**
     * Expects a builder from buildTextNotification. If the download or the scaling yields null,
     * the builder comes back unchanged and keeps its big-text style and channel.
     */
    public Notification.Builder buildImageNotification(Notification.Builder notificationBuilder) {
        Bitmap scaledLandscapeBitmap = MoEngageNotificationUtils.scaleLandscapeBitmap(context,
                ImageDownloader.downloadBitmap(notificationPayload.imageUrl));
        if (scaledLandscapeBitmap == null) {
            return notificationBuilder;
        }
        Notification.BigPictureStyle bigPictureBuilder = new Notification.BigPictureStyle()
                .bigPicture(scaledLandscapeBitmap);
        bigPictureBuilder.setBigContentTitle(fromHtml(notificationPayload.text.title, FROM_HTML_MODE_COMPACT));
        // From N on, the summary line shows the message. Earlier versions prefer the summary and
        // fall back to the message when the summary is empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            bigPictureBuilder.setSummaryText(fromHtml(notificationPayload.text.message, FROM_HTML_MODE_COMPACT));
        } else {
            if (!MoEUtils.isEmptyString(notificationPayload.text.summary))
                bigPictureBuilder.setSummaryText(fromHtml(notificationPayload.text.summary, FROM_HTML_MODE_COMPACT));
            else
                bigPictureBuilder.setSummaryText(fromHtml(notificationPayload.text.message, FROM_HTML_MODE_COMPACT));
        }
        // Image notifications go to the rich-content channel, whatever setUpNotificationChannel
        // chose.
        notificationBuilder.setStyle(bigPictureBuilder).setChannelId("moe_rich_content");
        return notificationBuilder;
    }

    private void setNotificationSmallIcon(Notification.Builder notificationBuilder) {
        // Before Lollipop the configured large icon resource serves as the small icon. A value of
        // -1 means none is configured, and the small icon is then left unset.
        int iconDrawable = Build.VERSION.SDK_INT
                < Build.VERSION_CODES.LOLLIPOP ? SdkConfig.getConfig().pushConfig.largeIcon : SdkConfig.getConfig().pushConfig.smallIcon;
        if (iconDrawable != -1) {
            notificationBuilder.setSmallIcon(iconDrawable);
        }
    }

    private void setNotificationLargeIcon(Notification.Builder notificationBuilder) {
        Bitmap notificationLargeIconBitmap;
        // Large icons are skipped before Lollipop or when opted out. A payload URL wins over the
        // configured resource, and if the download or decode yields null, no large icon is set.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        if (SdkConfig.getConfig().pushConfig.isLargeIconOptedOut)
            return;
        if (!MoEUtils.isEmptyString(notificationPayload.largeIconUrl)) {
            notificationLargeIconBitmap = ImageDownloader.downloadBitmap(notificationPayload.largeIconUrl);
        } else {
            notificationLargeIconBitmap = BitmapFactory.decodeResource(context.getResources(),
                    SdkConfig.getConfig().pushConfig.largeIcon, null);
        }
        if (notificationLargeIconBitmap != null) {
            notificationBuilder.setLargeIcon(notificationLargeIconBitmap);
        }
    }

    private void setUpNotificationChannel() {
        // Re-shown notifications are forced onto the rich-content channel. Any other channel id
        // that is not registered on the device is replaced by the default channel id.
        if (MoEngageNotificationUtils.isReNotification(notificationPayload.payload)) {
            notificationPayload.channelId = "moe_rich_content";
        } else if (!MoEngageNotificationUtils.isNotificationChannelExists(context,
                notificationPayload.channelId)) {
            notificationPayload.channelId = "moe_default_channel";
        }
    }

    private void addActionButtonToNotification(Notification.Builder notificationBuilder) {
        if (notificationPayload.actionButtonList == null || notificationPayload.actionButtonList.size() == 0) {
            return;
        }

        // An index loop is used rather than for-each because the index shapes each button's
        // request code.
        for (int index = 0; index < notificationPayload.actionButtonList.size(); index++) {
            ActionButton actionButton = notificationPayload.actionButtonList.get(index);
            // Buttons without an action are skipped, but they still use up an index.
            if (actionButton.action == null) {
                continue;
            }
            Intent redirectionIntent;
            // A remind-later button gets the snooze intent. Every other action reuses the redirect
            // intent, so the action extras added below decide what happens.
            if ("remindLater".equals(actionButton.action.actionType)) {
                redirectionIntent = MoEngageNotificationUtils
                        .getIntentForSnooze(context,
                                notificationPayload.payload, notificationId);
            } else {
                redirectionIntent = MoEngageNotificationUtils.
                        getRedirectIntent(context, notificationPayload.payload, notificationId);
            }
            redirectionIntent.putExtra("moe_action_id", actionButton.actionId);
            redirectionIntent.putExtra("moe_action", new Action[]{actionButton.action});
            // The request code is notificationId + index + 1000, e.g. id 7 gives 1007 and 1008 for
            // the first two buttons. This keeps FLAG_UPDATE_CURRENT from overwriting one button's
            // extras with another's.
            PendingIntent redirectionPendingIntent = PendingIntent.
                    getActivity(context, notificationId + (index + 1000), redirectionIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.addAction(new Notification.Action(getImageResourceId(actionButton.icon),
                    actionButton.title, redirectionPendingIntent));
        }
    }

    /**
     * Resolves a button icon name to a drawable id, checking the app's own drawables first and
     * then the platform's by reflection. It returns 0, meaning no icon, for an empty name, for a
     * name found in neither, or after any lookup exception, which is logged.
     */
    private int getImageResourceId(String imageName) {
        int drawableId = 0;
        if (MoEUtils.isEmptyString(imageName)) {
            return drawableId;
        }

        try {
            drawableId = context.getResources().getIdentifier(imageName, "drawable",
                    context.getPackageName());
            if (drawableId > 0) {
                return drawableId;
            }

            // fall back to the platform's own drawables
            Field idField = R.drawable.class.getField(imageName);
            drawableId = idField.getInt(null);
            if (drawableId > 0) {
                return drawableId;
            }
        } catch (Exception e) {
            Logger.e(TAG + " getImageResourceId() : ", e);
        }

        return 0;
    }

    void addClickAndClearCallbacks(Notification.Builder notificationBuilder) {
        // Swipe-away sends the payload to the push worker service with the cleared action. Its
        // request code is offset from notificationId, so it stays distinct from the content
        // intent's code.
        Intent intent = new Intent(context, MoEPushWorker.class);
        intent.putExtras(notificationPayload.payload);
        intent.setAction("ACTION_NOTIFICATION_CLEARED");
        PendingIntent clearPendingIntent = PendingIntent.
                getService(context, notificationId + 0x1f5, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

        notificationBuilder.setDeleteIntent(clearPendingIntent);
        // Tapping the body launches actionIntent, using the bare notificationId as its request
        // code.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId,
                actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(pendingIntent);
    }

    void addAutoDismissIfAny() {
        // A value of -1 means no auto-dismiss is scheduled.
        if (notificationPayload.autoDismissTime == -1) {
            return;
        }
        Logger.v(TAG + " addAutoDismissIfAny() : Dismiss time: "
                + notificationPayload.autoDismissTime);
        // The broadcast carries the notification id as an extra, under the same key as its action.
        Intent intent = new Intent(context, MoEPushReceiver.class);
        intent.putExtra("MOE_ACTION_NOTIFICATION_AUTO_DISMISS", notificationId);
        intent.setAction("MOE_ACTION_NOTIFICATION_AUTO_DISMISS");
        PendingIntent autoDismissPendingIntent = PendingIntent.
                getBroadcast(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // autoDismissTime is treated as seconds and multiplied into milliseconds, giving an
        // absolute wall-clock time for RTC_WAKEUP, which wakes the device to deliver the
        // broadcast.
        alarmManager
                .set(AlarmManager.RTC_WAKEUP, notificationPayload.autoDismissTime * 1000,
                        autoDismissPendingIntent);
    }
}
