// Stand-in for the Instabug SDK's entry class (no registry serves it): only the user attributes this
// app sets. They are kept in memory and attached to each report BugReporting takes.
package com.instabug.library;

import android.util.Log;

import java.util.HashMap;

public final class Instabug {

    private static final HashMap<String, String> userAttributes = new HashMap<>();

    private Instabug() {
    }

    public static synchronized void setUserAttribute(String key, String value) {
        userAttributes.put(key, value);
        Log.d("Instabug", "user attribute " + key + " = " + value);
    }

    public static synchronized HashMap<String, String> getAllUserAttributes() {
        return new HashMap<>(userAttributes);
    }
}
