/*
 * A remind-later button's action: the hours of the day that the dialog offers for later today and
 * for tomorrow.
 */
package com.moengage.pushbase.model.action;

import android.os.Parcel;

public class RemindLaterAction extends Action {

    // Hours of the day; -1 leaves that choice out.
    public final int remindLaterToday;
    public final int remindLaterTomorrow;

    public RemindLaterAction(String actionType, int remindLaterToday, int remindLaterTomorrow) {
        super(actionType);
        this.remindLaterToday = remindLaterToday;
        this.remindLaterTomorrow = remindLaterTomorrow;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(actionType);
        // Both hours are ints, so swapping the write or read order compiles and silently exchanges
        // today and tomorrow.
        dest.writeInt(remindLaterToday);
        dest.writeInt(remindLaterTomorrow);
    }

    public static final Creator<RemindLaterAction> CREATOR = new Creator<RemindLaterAction>() {
        @Override
        public RemindLaterAction createFromParcel(Parcel in) {
            // Reads the action type, today's hour, then tomorrow's, as written.
            return new RemindLaterAction(in.readString(), in.readInt(), in.readInt());
        }

        @Override
        public RemindLaterAction[] newArray(int size) {
            return new RemindLaterAction[size];
        }
    };
}
