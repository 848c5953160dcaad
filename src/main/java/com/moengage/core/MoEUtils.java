/*
 * Static helpers: a null-or-empty string check, the current time in whole seconds, and a copy of a
 * JSON object's top-level keys into a Bundle.
 */
package com.moengage.core;

import android.os.Bundle;

import java.util.Iterator;

import org.json.JSONObject;

public class MoEUtils {

    public static boolean isEmptyString(String string) {
        return string == null || string.isEmpty();
    }

    public static long currentSeconds() {
        // Integer division drops the milliseconds, so 1,999 ms becomes 1 s.
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Each key of the object becomes a string extra.
     */
    public static Bundle jsonToBundle(JSONObject json) {
        Bundle bundle = new Bundle();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            bundle.putString(key, json.optString(key));
        }
        return bundle;
    }
}
