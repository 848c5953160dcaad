/*
 * A snooze button's action: whole hours after the tap at which NotificationClickActivity shows the
 * push again; 2 schedules it 7,200,000 ms later.
 */
package com.moengage.pushbase.model.action;

import android.os.Parcel;

public class SnoozeAction extends Action {

    public final int hoursAfterClick;

    public SnoozeAction(String actionType, int hoursAfterClick) {
        super(actionType);
        this.hoursAfterClick = hoursAfterClick;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(actionType);
        // The int follows the action type, and createFromParcel reads them back in that order.
        dest.writeInt(hoursAfterClick);
    }

    public static final Creator<SnoozeAction> CREATOR = new Creator<SnoozeAction>() {
        @Override
        public SnoozeAction createFromParcel(Parcel in) {
            return new SnoozeAction(in.readString(), in.readInt());
        }

        @Override
        public SnoozeAction[] newArray(int size) {
            return new SnoozeAction[size];
        }
    };
}
