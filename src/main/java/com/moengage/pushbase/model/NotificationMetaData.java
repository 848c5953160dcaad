package com.moengage.pushbase.model;

import android.content.Intent;

import androidx.core.app.i;

/**
 * Holds a payload together with its builder, click intent and notification id. The fields are
 * final, but the objects they point to can still change.
 */
public class NotificationMetaData {

    public final Intent clickIntent;
    public final int notificationId;
    public final NotificationPayload payload;
    public final i.e notificationBuilder;

    public NotificationMetaData(NotificationPayload payload, i.e notificationBuilder,
                                Intent clickIntent, int notificationId) {
        this.payload = payload;
        this.notificationBuilder = notificationBuilder;
        this.clickIntent = clickIntent;
        this.notificationId = notificationId;
    }
}
