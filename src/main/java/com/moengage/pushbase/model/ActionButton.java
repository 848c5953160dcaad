/*
 * One parsed notification button: its title, icon, id and the action that
 * NotificationClickActivity runs on a tap; every field is set once.
 */
package com.moengage.pushbase.model;

import com.moengage.pushbase.model.action.Action;

public class ActionButton {

    public final String title;
    public final String icon;
    public final String actionId;
    // Null for an unknown or invalid action tag.
    public final Action action;

    public ActionButton(String title, String icon, String actionId, Action action) {
        this.title = title;
        this.icon = icon;
        this.actionId = actionId;
        this.action = action;
    }
}
