/*
 * Provides one random identifier per install, kept in the default SharedPreferences and cached in
 * a static field for the rest of the process.
 */
package com.melvetia.mashup.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.melvetia.mashup.AppController;

import java.util.UUID;

public class UniqueIdManager {

    private final AppController appController;
    private static String uniqueId;

    public UniqueIdManager(AppController appController) {
        this.appController = appController;
    }

    // Generated once, then read back from the default preferences and cached.
    public static synchronized String getUniqueId(Context context) {
        // The method is synchronized on the class, so concurrent first calls in this process
        // cannot create two different IDs; once cached, later calls skip preferences and ignore
        // the context.
        if (uniqueId == null) {
            // Uses the default preferences file, which is separate from the named file that
            // AppPreferences opens.
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            uniqueId = sharedPrefs.getString("PREF_UNIQUE_ID", null);
            if (uniqueId == null) {
                uniqueId = UUID.randomUUID().toString();
                sharedPrefs.edit().putString("PREF_UNIQUE_ID", uniqueId).apply();
            }
        }
        return uniqueId;
    }
}
