/*
 * A navigate button's action: where to go and the extras for the opened screen.
 * NotificationClickActivity starts the named class for "screenName" and views the URL as a URI for
 * any other type.
 */
package com.moengage.pushbase.model.action;

import android.os.Bundle;
import android.os.Parcel;

public class NavigationAction extends Action {

    // "deepLink", "screenName" or "richLanding".
    public final String navigationType;
    public final String navigationUrl;
    // Null when the button has no extras.
    public final Bundle keyValuePairs;

    public NavigationAction(String actionType, String navigationType, String navigationUrl,
                            Bundle keyValuePairs) {
        super(actionType);
        this.navigationType = navigationType;
        this.navigationUrl = navigationUrl;
        this.keyValuePairs = keyValuePairs;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(actionType);
        dest.writeString(navigationType);
        dest.writeString(navigationUrl);
        // writeBundle accepts null and readBundle then returns null, so a button without extras
        // comes back without them.
        dest.writeBundle(keyValuePairs);
    }

    public static final Creator<NavigationAction> CREATOR = new Creator<NavigationAction>() {
        @Override
        public NavigationAction createFromParcel(Parcel in) {
            // The three strings and the bundle are read in write order; the class loader is what
            // unparcels the values held inside the bundle.
            return new NavigationAction(in.readString(), in.readString(), in.readString(),
                    in.readBundle(NavigationAction.class.getClassLoader()));
        }

        @Override
        public NavigationAction[] newArray(int size) {
            return new NavigationAction[size];
        }
    };
}
