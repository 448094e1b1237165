/*
 * Runs the app as a console program rather than a test. main starts the backend on a free port,
 * points the app's server setting at it, runs Run through JUnit and exits with 0 or 1. Run opens
 * the app's launcher activity under Robolectric, then loops every 20 ms until song selection lists
 * its songs or a minute passes. Each round it moves the main looper's clock on by the real time
 * that elapsed, completes started video views after the length read from their mp4 header, prints
 * newly shown dialogs and follows any started activity. A shared identity set makes each clip play
 * once and each dialog print once.
 */
package com.melvetia.mashup.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.melvetia.backend.BackendServer;
import com.melvetia.mashup.R;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

/**
 * The start command (not a test): starts the backend stand-in, then runs the app from its launcher
 * under Robolectric doing only the host's part (providers, the intro clip's length, the main looper
 * in step with time) and prints each screen as it appears, until song selection shows its songs.
 */
public final class AppHost {

    private AppHost() {
    }

    public static void main(String[] args) {
        // Port 0 lets the system pick a free port, and baseUrl reports the port it chose.
        BackendServer server = BackendServer.start(0);
        System.setProperty("mashup.server.url", server.baseUrl());
        System.out.println("Backend stand-in: " + server.baseUrl());
        // JUnitCore gives Run its Robolectric runner and sandbox, which a direct call from main
        // would not have.
        org.junit.runner.Result result = new JUnitCore().run(Run.class);
        // The backend stops once the run ends, whether it passed or failed; the failure traces are
        // printed afterwards.
        server.stop();
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The app under Robolectric's sandbox (the same configuration as the tests). */
    @RunWith(RobolectricTestRunner.class)
    public static class Run {

        /**
         * Wall-clock limit for reaching song selection.
         */
        private static final long TIMEOUT_MS = 60_000;

        /**
         * An identity-based set rather than an equals-based one, shared by playVideos and
         * printDialogs, so each video view and each dialog fragment is handled only once across
         * the loop's rounds.
         */
        private final Set<Object> shown = Collections.newSetFromMap(new IdentityHashMap<>());

        @Test
        public void start() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            // Registers Picasso's provider under the app's authority, as the tests do, so image
            // loading works in the sandbox.
            Robolectric.setupContentProvider(PicassoProvider.class, "com.melvetia.mashup.com.squareup.picasso");
            // Starts from the same intent the launcher would use, so the first screen is whichever
            // one the manifest declares.
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            ActivityController<? extends Activity> controller = launch(intent);
            ShadowLooper looper = shadowOf(Looper.getMainLooper());
            long start = System.currentTimeMillis();
            long last = start;
            // Each round sleeps briefly, then advances the looper by the real time that passed, so
            // delayed posts fire on schedule. For example, with rounds 23 ms apart the clock moves
            // 23 ms each time, so a post delayed by 2000 ms runs after about 2 s of wall time.
            while (!songsShown(controller.get())) {
                if (System.currentTimeMillis() - start > TIMEOUT_MS) {
                    throw new AssertionError("song selection did not show songs within " + TIMEOUT_MS + " ms");
                }
                Thread.sleep(20);
                long now = System.currentTimeMillis();
                looper.idleFor(Duration.ofMillis(now - last));
                last = now;
                Activity current = controller.get();
                playVideos(current.getWindow().getDecorView());
                printDialogs(current);
                // getNextStartedActivity consumes the intent, so each started activity is launched
                // once.
                Intent next = shadowOf(current).getNextStartedActivity();
                if (next != null) {
                    // Follows Android's order when screens switch: the old screen pauses, the new
                    // one is set up, then the old one stops. It is destroyed only if it is
                    // finishing; otherwise it stays stopped.
                    controller.pause();
                    ActivityController<? extends Activity> old = controller;
                    controller = launch(next);
                    old.stop();
                    if (old.get().isFinishing()) {
                        old.destroy();
                    }
                }
            }
            print("Songs loaded on " + controller.get().getClass().getSimpleName(),
                    controller.get().getWindow().getDecorView());
        }

        private ActivityController<? extends Activity> launch(Intent intent) throws ClassNotFoundException {
            // The intent must name its component explicitly, since the class is loaded by that
            // name.
            Class<? extends Activity> cls =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup drives create, start and resume and makes the window visible. Idling
            // afterwards runs the work posted during those steps, so the printed texts are the
            // ones the screen shows.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            shadowOf(Looper.getMainLooper()).idle();
            print("Screen " + cls.getSimpleName(), controller.get().getWindow().getDecorView());
            return controller;
        }

        /** Song selection shows songs once its list is visible with cards laid out. */
        private static boolean songsShown(Activity activity) {
            // findViewById gives null on any screen without this list, and then the check is
            // false; more than two adapter items and at least one laid-out card are also required.
            RecyclerView list = activity.findViewById(R.id.list_songs);
            return list != null && list.isShown() && list.getChildCount() > 0
                    && list.getAdapter() != null && list.getAdapter().getItemCount() > 2;
        }

        /** Robolectric's VideoView plays nothing: a started clip completes after its own length. */
        private void playVideos(View view) throws IOException {
            if (view instanceof VideoView) {
                ShadowVideoView video = shadowOf((VideoView) view);
                // Only a clip in the START state is scheduled. shown.add makes sure this happens
                // once per view, even though the walk repeats every round.
                if (video.getCurrentVideoState() == ShadowVideoView.START && shown.add(view)) {
                    long length = clipLengthMs(view, Uri.parse(video.getVideoURIString()));
                    System.out.println("  (playing " + video.getVideoURIString() + ", " + length + " ms)");
                    // Completion fires through the main looper after the clip's length, and the
                    // loop advances that clock with real time. The listener receives null as its
                    // player argument.
                    new Handler(Looper.getMainLooper()).postDelayed(
                            () -> video.getOnCompletionListener().onCompletion(null), length);
                }
            } else if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    playVideos(group.getChildAt(i));
                }
            }
        }

        /** The clip's length from its mp4 header (mvhd box) of the raw resource the uri names. */
        private static long clipLengthMs(View view, Uri uri) throws IOException {
            int id = Integer.parseInt(uri.getLastPathSegment());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The whole resource is read into memory so the header can be found wherever it sits
            // in the file.
            try (InputStream in = view.getResources().openRawResource(id)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            }
            byte[] b = out.toByteArray();
            // Scans for the mvhd box type. The bound keeps reads up to i+35 inside the array,
            // which covers the widest case: an 8-byte duration at i+28.
            for (int i = 0; i + 36 < b.length; i++) {
                if (b[i] == 'm' && b[i + 1] == 'v' && b[i + 2] == 'h' && b[i + 3] == 'd') {
                    // The box type is followed by a version byte and three flag bytes. Version 1
                    // uses 8-byte creation and modification times and version 0 uses 4-byte ones,
                    // which shifts where the timescale and duration sit.
                    boolean v1 = b[i + 4] == 1;
                    long scale = readInt(b, i + (v1 ? 24 : 16), 4);
                    long duration = readInt(b, i + (v1 ? 28 : 20), v1 ? 8 : 4);
                    // Duration is counted in timescale units per second. For example, a timescale
                    // of 600 and a duration of 3000 give 3000 * 1000 / 600 = 5000 ms.
                    return duration * 1000 / scale;
                }
            }
            throw new IOException("no mp4 header in " + uri);
        }

        /**
         * Reads size bytes big-endian. Masking each byte with 0xff stops negative bytes from
         * sign-extending; for bytes 00 00 02 58 the result is 600.
         */
        private static long readInt(byte[] b, int at, int size) {
            long v = 0;
            for (int i = 0; i < size; i++) {
                v = (v << 8) | (b[at + i] & 0xff);
            }
            return v;
        }

        private void printDialogs(Activity activity) {
            // Only activities with a support fragment manager have their dialogs looked for.
            if (!(activity instanceof FragmentActivity)) {
                return;
            }
            for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                // A dialog fragment is printed once, while its dialog is showing. One whose dialog
                // is not created or not yet showing is checked again in the next round.
                if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
                        && ((DialogFragment) f).getDialog().isShowing() && shown.add(f)) {
                    print("Dialog " + f.getClass().getSimpleName(),
                            ((DialogFragment) f).getDialog().getWindow().getDecorView());
                }
            }
        }

        private static void print(String title, View root) {
            List<String> texts = new ArrayList<>();
            collectTexts(root, texts);
            System.out.println(title);
            for (String text : texts) {
                System.out.println("  " + text);
            }
        }

        private static void collectTexts(View view, List<String> texts) {
            // Hidden views and their whole subtrees are skipped, so only visible text is printed.
            if (!view.isShown()) {
                return;
            }
            // A TextView with text, including subclasses such as buttons, becomes one line with
            // its newlines turned into spaces; empty ones add nothing.
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString().replace('\n', ' '));
            } else if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    collectTexts(group.getChildAt(i), texts);
                }
            }
        }
    }
}
