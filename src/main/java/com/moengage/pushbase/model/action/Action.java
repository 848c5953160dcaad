package com.moengage.pushbase.model.action;

import android.os.Parcelable;

/**
 * A button's action. It travels in an Intent extra, so each kind is Parcelable.
 */
public abstract class Action implements Parcelable {

    public final String actionType;

    protected Action(String actionType) {
        this.actionType = actionType;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
