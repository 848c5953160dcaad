/*
 * The three text lines of a notification, title, message and summary, fixed at construction.
 */
package com.moengage.pushbase.model;

public class NotificationText {

    public final String title;
    public final String message;
    public final String summary;

    public NotificationText(String title, String message, String summary) {
        this.title = title;
        this.message = message;
        this.summary = summary;
    }
}
