/*
 * Defines read and write pairs for four persisted settings: two boolean flags and two long values.
 */
package com.melvetia.mashup.preferences;

public interface PreferenceStore {

    boolean isFirstTimeLaunch();
    void setFirstTimeLaunch(boolean isFirstTimeLaunch);

    boolean shouldShowTutorial();
    void setShouldShowTutorial(boolean shouldShow);

    long getLoadingGameplayTimeStart();
    void setLoadingGameplayTimeStart(long time);

    long getOptionalUpdateDialogClosedTime();
    void setOptionalUpdateDialogClosedTime(long time);

}
