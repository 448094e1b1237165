// Stand-in for Instabug's bug reporting (no registry serves the Instabug SDK): only the members this
// app calls. invoke() takes a report: it runs the app's invoke callback, then keeps the user
// attributes set at that moment as the report (in memory) and logs it. Nothing is sent anywhere.
package com.instabug.bug;

import android.util.Log;

import com.instabug.library.Instabug;
import com.instabug.library.invocation.InstabugInvocationEvent;
import com.instabug.library.invocation.OnInvokeCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public final class BugReporting {

    private static final List<InstabugInvocationEvent> invocationEvents = new ArrayList<>();
    private static final List<HashMap<String, String>> reports = new ArrayList<>();
    private static OnInvokeCallback onInvokeCallback;

    private BugReporting() {
    }

    public static synchronized void setInvocationEvents(InstabugInvocationEvent... events) {
        invocationEvents.clear();
        invocationEvents.addAll(Arrays.asList(events));
        Log.d("Instabug", "invocation events " + invocationEvents);
    }

    public static synchronized void setOnInvokeCallback(OnInvokeCallback callback) {
        onInvokeCallback = callback;
    }

    public static void invoke() {
        OnInvokeCallback callback;
        synchronized (BugReporting.class) {
            callback = onInvokeCallback;
        }
        if (callback != null) {
            callback.onInvoke();
        }
        HashMap<String, String> report = Instabug.getAllUserAttributes();
        synchronized (BugReporting.class) {
            reports.add(report);
        }
        Log.d("Instabug", "bug report taken: " + report);
    }

    public static synchronized List<HashMap<String, String>> getReports() {
        return new ArrayList<>(reports);
    }
}
