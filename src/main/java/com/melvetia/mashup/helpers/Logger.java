/*
 * These are static wrappers over Timber's debug, info and warning calls. When no tree is planted,
 * every call here logs nothing.
 */
package com.melvetia.mashup.helpers;

import timber.log.Timber;

/**
 * App-wide logging over Timber. Messages go to whatever trees AppController planted.
 */
public final class Logger {

    private Logger() {
    }

    public static void logDebug(String message) {
        Timber.d(message);
    }

    /**
     * The args fill format's String.format placeholders. For example, ("%d songs", 3) logs "3
     * songs".
     */
    public static void logDebug(String format, Object... args) {
        Timber.d(format, args);
    }

    public static void logDebugWithError(Throwable t, String message) {
        Timber.d(t, message);
    }

    public static void logInfo(String message) {
        Timber.i(message);
    }

    public static void logInfoWithError(Throwable t, String message) {
        Timber.i(t, message);
    }

    public static void logWarning(String message) {
        Timber.w(message);
    }
}
