/*
 * A custom button's action carrying an app-defined payload string; NotificationClickActivity
 * treats it like a plain tap and opens the app with the extras, this action included.
 */
package com.moengage.pushbase.model.action;

import android.os.Parcel;

public class CustomAction extends Action {

    public final String customPayload;

    public CustomAction(String actionType, String customPayload) {
        super(actionType);
        this.customPayload = customPayload;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the same order that createFromParcel reads: action type, then payload.
        dest.writeString(actionType);
        dest.writeString(customPayload);
    }

    public static final Creator<CustomAction> CREATOR = new Creator<CustomAction>() {
        @Override
        public CustomAction createFromParcel(Parcel in) {
            return new CustomAction(in.readString(), in.readString());
        }

        @Override
        public CustomAction[] newArray(int size) {
            return new CustomAction[size];
        }
    };
}
