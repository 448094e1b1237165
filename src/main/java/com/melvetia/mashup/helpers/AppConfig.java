package com.melvetia.mashup.helpers;

/**
 * Values shared between screens for the running process.
 */
public final class AppConfig {

    /**
     * The url of the newer APK, set by SelectSongActivity from the server's version info and read
     * by the update screens. Null until a version check has found an update.
     */
    public static String updateApkUrl;

    private AppConfig() {
    }
}
