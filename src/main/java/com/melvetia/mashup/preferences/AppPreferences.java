/*
 * Stores four app settings in a private SharedPreferences file whose name is passed in. Each
 * getter reads one key with a fixed default, and each setter writes it back with apply(), which
 * updates memory at once and saves to disk in the background. The class keeps no state besides the
 * SharedPreferences handle, so instances opened on the same name see the same values.
 */
package com.melvetia.mashup.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences implements PreferenceStore {

    private static final String PREF_KEY_IS_FIRST_TIME_LAUNCH = "PREF_KEY_IS_FIRST_TIME_LAUNCH";
    private static final String PREF_KEY_SHOULD_SHOW_TUTORIAL = "PREF_KEY_SHOULD_SHOW_TUTORIAL";
    private static final String PREF_LOADING_GAMEPLAY_TIME_START = "loading_gameplay_time_start";
    private static final String PREF_KEY_OPTIONAL_UPDATE_DIALOG_CLOSED_TIME = "PREF_KEY_OPTIONAL_UPDATE_DIALOG_CLOSED_TIME";

    private final SharedPreferences prefs;

    public AppPreferences(Context context, String preferencesName) {
        prefs = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
    }

    @Override
    public boolean isFirstTimeLaunch() {
        // Defaults to true, so a fresh install or a cleared file reports a first launch until
        // setFirstTimeLaunch(false) is called.
        return prefs.getBoolean(PREF_KEY_IS_FIRST_TIME_LAUNCH, true);
    }

    @Override
    public void setFirstTimeLaunch(boolean isFirstTimeLaunch) {
        prefs.edit().putBoolean(PREF_KEY_IS_FIRST_TIME_LAUNCH, isFirstTimeLaunch).apply();
    }

    @Override
    public boolean shouldShowTutorial() {
        return prefs.getBoolean(PREF_KEY_SHOULD_SHOW_TUTORIAL, false);
    }

    @Override
    public void setShouldShowTutorial(boolean shouldShow) {
        prefs.edit().putBoolean(PREF_KEY_SHOULD_SHOW_TUTORIAL, shouldShow).apply();
    }

    @Override
    public long getLoadingGameplayTimeStart() {
        // Returns 0 when nothing was saved, so 0 stands for an unset time.
        return prefs.getLong(PREF_LOADING_GAMEPLAY_TIME_START, 0);
    }

    @Override
    public void setLoadingGameplayTimeStart(long time) {
        prefs.edit().putLong(PREF_LOADING_GAMEPLAY_TIME_START, time).apply();
    }

    @Override
    public long getOptionalUpdateDialogClosedTime() {
        return prefs.getLong(PREF_KEY_OPTIONAL_UPDATE_DIALOG_CLOSED_TIME, 0);
    }

    @Override
    public void setOptionalUpdateDialogClosedTime(long time) {
        prefs.edit().putLong(PREF_KEY_OPTIONAL_UPDATE_DIALOG_CLOSED_TIME, time).apply();
    }
}
