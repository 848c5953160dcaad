/*
 * A track button's action: a track type, a name and a value that NotificationClickActivity writes
 * to the log.
 */
package com.moengage.pushbase.model.action;

import android.os.Parcel;

public class TrackAction extends Action {

    // "event" or "userAttribute".
    public final String trackType;
    public final String value;
    public final String name;

    public TrackAction(String actionType, String trackType, String value, String name) {
        super(actionType);
        this.trackType = trackType;
        this.value = value;
        this.name = name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(actionType);
        dest.writeString(trackType);
        // Value is written before name, matching the constructor's parameter order that
        // createFromParcel relies on.
        dest.writeString(value);
        dest.writeString(name);
    }

    public static final Creator<TrackAction> CREATOR = new Creator<TrackAction>() {
        @Override
        public TrackAction createFromParcel(Parcel in) {
            // Four strings in write order; since all are strings, reordering one side alone would
            // compile and swap fields.
            return new TrackAction(in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public TrackAction[] newArray(int size) {
            return new TrackAction[size];
        }
    };
}
