/*
 * A call button's action; NotificationClickActivity opens its phone number in the dialer as a tel:
 * URI.
 */
package com.moengage.pushbase.model.action;

import android.os.Parcel;

public class CallAction extends Action {

    public final String phoneNumber;

    public CallAction(String actionType, String phoneNumber) {
        super(actionType);
        this.phoneNumber = phoneNumber;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in createFromParcel: action type, then number;
        // both are strings, so a swap on one side alone still compiles.
        dest.writeString(actionType);
        dest.writeString(phoneNumber);
    }

    public static final Creator<CallAction> CREATOR = new Creator<CallAction>() {
        @Override
        public CallAction createFromParcel(Parcel in) {
            return new CallAction(in.readString(), in.readString());
        }

        @Override
        public CallAction[] newArray(int size) {
            return new CallAction[size];
        }
    };
}
