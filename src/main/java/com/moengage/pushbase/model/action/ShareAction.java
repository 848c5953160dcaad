/*
 * A share button's action; NotificationClickActivity sends its content as plain text through the
 * system chooser.
 */
package com.moengage.pushbase.model.action;

import android.os.Parcel;

public class ShareAction extends Action {

    public final String content;

    public ShareAction(String actionType, String content) {
        super(actionType);
        this.content = content;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match createFromParcel: action type, then content; both are strings, so
        // a swap on one side alone compiles and mixes them up.
        dest.writeString(actionType);
        dest.writeString(content);
    }

    public static final Creator<ShareAction> CREATOR = new Creator<ShareAction>() {
        @Override
        public ShareAction createFromParcel(Parcel in) {
            return new ShareAction(in.readString(), in.readString());
        }

        @Override
        public ShareAction[] newArray(int size) {
            return new ShareAction[size];
        }
    };
}
