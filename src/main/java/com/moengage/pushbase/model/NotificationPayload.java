/*
 * Mutable holder of one push's parsed settings around the received Bundle, which stays final.
 */
package com.moengage.pushbase.model;

import android.os.Bundle;

import com.moengage.core.SdkConfig;

import java.util.List;

/**
 * The parsed push. Fields the payload may leave out start at the parser's own defaults.
 */
public class NotificationPayload {

    public final Bundle payload;
    public String channelId;
    public String notificationType;
    public NotificationText text;
    public String campaignId;
    public String imageUrl;
    public long inboxExpiry;
    public List<ActionButton> actionButtonList;
    public boolean enableDebugLogs;
    public String sound;
    public String campaignTag = "general";
    public boolean shouldIgnoreInbox;
    public boolean pushToInbox;
    public boolean isRichPush;
    public boolean isPersistent;
    /**
     * While true, NotificationClickActivity cancels the notification on any tap; the tests turn it
     * off with dismissOnClick false.
     */
    public boolean shouldDismissOnClick = true;
    /**
     * Stays -1 until the payload gives an auto-dismiss time.
     */
    public long autoDismissTime = -1;
    /**
     * Copied from the app-wide SdkConfig when the object is built, so a later config change does
     * not reach an existing payload.
     */
    public boolean shouldShowMultipleNotification =
            SdkConfig.getConfig().pushConfig.shouldShowMultiplePushInDrawer;
    public String largeIconUrl;

    public NotificationPayload(Bundle payload) {
        this.payload = payload;
    }
}
