/*
 * A copy button's action; NotificationClickActivity puts its text on the clipboard as plain text.
 */
package com.moengage.pushbase.model.action;

import android.os.Parcel;

public class CopyAction extends Action {

    public final String textToCopy;

    public CopyAction(String actionType, String textToCopy) {
        super(actionType);
        this.textToCopy = textToCopy;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the order createFromParcel reads back: action type, then text; changing one
        // side alone would swap the two strings.
        dest.writeString(actionType);
        dest.writeString(textToCopy);
    }

    public static final Creator<CopyAction> CREATOR = new Creator<CopyAction>() {
        @Override
        public CopyAction createFromParcel(Parcel in) {
            return new CopyAction(in.readString(), in.readString());
        }

        @Override
        public CopyAction[] newArray(int size) {
            return new CopyAction[size];
        }
    };
}
