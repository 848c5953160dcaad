/*
 * Holds the parsed payload, a notification builder, the click intent and the notification id
 * together as final fields set once in the constructor, so callers can pass them on as one value.
 */
package com.moengage.pushbase.model;

import android.app.Notification;
import android.content.Intent;

public class NotificationMetaData {

    public final Intent clickIntent;
    public final int notificationId;
    public final NotificationPayload payload;
    public final Notification.Builder notificationBuilder;

    public NotificationMetaData(NotificationPayload payload, Notification.Builder notificationBuilder,
                                Intent clickIntent, int notificationId) {
        this.payload = payload;
        this.notificationBuilder = notificationBuilder;
        this.clickIntent = clickIntent;
        this.notificationId = notificationId;
    }
}
