/*
 * Turns one incoming push Bundle into a posted notification. handlePush parses the payload,
 * creates the two SDK channels on Android O and later, picks an id, builds the text content and
 * then the image content if any, attaches the click and clear intents and any auto-dismiss, and
 * posts. The returned metadata carries the id the notification was posted under, which callers use
 * to find it again.
 */
package com.moengage.pushbase.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.moengage.core.MoEUtils;
import com.moengage.pushbase.R;
import com.moengage.pushbase.model.NotificationMetaData;
import com.moengage.pushbase.model.NotificationPayload;
import com.moengage.pushbase.repository.PayloadParser;

import java.util.Random;

/**
 * An app calls handlePush from its own push service when a push arrives.
 */
public class PushHandler {

    // A new push replaces the last one under this id, unless the payload asks for many.
    private static final int NOTIFICATION_ID = 17987;

    public static NotificationMetaData handlePush(Context context, Bundle payload) {
        NotificationPayload notificationPayload = new PayloadParser().parsePayload(payload);
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel whose id already exists keeps the user's settings for it, so
        // repeating this on each push does not reset them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel("moe_default_channel",
                    context.getString(R.string.moe_default_channel), NotificationManager.IMPORTANCE_DEFAULT));
            notificationManager.createNotificationChannel(new NotificationChannel("moe_rich_content",
                    context.getString(R.string.moe_rich_content), NotificationManager.IMPORTANCE_DEFAULT));
        }
        int notificationId = notificationPayload.shouldShowMultipleNotification
                ? new Random().nextInt() : NOTIFICATION_ID;
        // The click intent carries the same id, so the click activity cancels this very
        // notification.
        Intent clickIntent = MoEngageNotificationUtils.getRedirectIntent(context, payload, notificationId);

        NotificationBuilder builder =
                new NotificationBuilder(context, notificationPayload, notificationId, clickIntent);
        Notification.Builder notificationBuilder = builder.buildTextNotification();
        // The image step runs only for a non-empty URL, and the builder it returns replaces the
        // text one.
        if (!MoEUtils.isEmptyString(notificationPayload.imageUrl)) {
            notificationBuilder = builder.buildImageNotification(notificationBuilder);
        }
        // Callbacks are added after the image step so they land on the builder that is finally
        // built.
        builder.addClickAndClearCallbacks(notificationBuilder);
        builder.addAutoDismissIfAny();

        NotificationMetaData metaData =
                new NotificationMetaData(notificationPayload, notificationBuilder, clickIntent, notificationId);
        Notification notification = metaData.notificationBuilder.build();
        // FLAG_ONGOING_EVENT keeps a persistent notification from being swiped away.
        if (notificationPayload.isPersistent) {
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
        }
        notificationManager.notify(metaData.notificationId, notification);
        return metaData;
    }
}
