package com.melvetia.mashup.testing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.melvetia.backend.BackendServer;
import com.melvetia.mashup.data.remote.ServerUrl;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

/**
 * What the tests share: the backend stand-in on a free local port (once per JVM, its url set as
 * the app's server setting), Picasso's provider, and idling the main looper until a condition.
 */
public final class TestHost {

    private static BackendServer backend;

    private TestHost() {
    }

    /**
     * Synchronized so that concurrent first calls start a single server. The property is set once,
     * when that server starts, so every later caller sees the same URL.
     */
    public static synchronized String startBackend() {
        if (backend == null) {
            backend = BackendServer.start(0);
            System.setProperty(ServerUrl.PROPERTY, backend.baseUrl());
        }
        return backend.baseUrl();
    }

    /** For @Before: the stand-in plus Picasso's provider, so Picasso.get() works; gives the url. */
    public static String setUpHost() {
        String url = startBackend();
        // The provider is registered on every call, while the server starts only once.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.melvetia.mashup.com.squareup.picasso");
        return url;
    }

    /** Idles the main looper, sleeping briefly between rounds, until cond holds; fails after ~10 s. */
    public static void idleUntil(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // The condition is checked after each idle, so main-thread work it depends on has
            // already run.
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            // The 10 s are wall-clock time. The looper's own clock is not moved here.
            if (System.currentTimeMillis() > end) {
                fail("condition not met within 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is restored before the test fails.
                Thread.currentThread().interrupt();
                fail("interrupted");
            }
        }
    }
}
