// Stand-in for the Appsee session-recording SDK (no registry serves it): only start(), which this
// app calls. It notes that a session was started and logs it; nothing is recorded or uploaded.
package com.appsee;

import android.util.Log;

public final class Appsee {

    private static int sessionsStarted;

    private Appsee() {
    }

    public static synchronized void start() {
        sessionsStarted++;
        Log.d("Appsee", "session started (" + sessionsStarted + ")");
    }
}
