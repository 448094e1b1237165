/*
 * Tests the download screen that fetches a chosen mashup before the game starts. Each test builds
 * the screen from the intent for four test songs. A full run must store every stem of the main
 * song and the three other songs, publish the result in the static mashupsJson and then open the
 * mashups screen. Leaving early, by the back button or by the system, must stop the request so
 * that no game opens later. A failed request must show its own message. setUp clears mashupsJson
 * because it is static and would otherwise carry one test's result into the next.
 */
package com.melvetia.mashup.ui.download;

import static com.melvetia.mashup.ui.ScreenHost.settle;
import static com.melvetia.mashup.ui.ScreenHost.songsIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.melvetia.mashup.R;
import com.melvetia.mashup.data.MashupFiles;
import com.melvetia.mashup.testing.TestHost;
import com.melvetia.mashup.ui.ScreenHost;
import com.melvetia.mashup.ui.mashups.MashupsActivity;
import com.melvetia.mashup.ui.songselect.SelectSongActivity;
import com.melvetia.mashup.ui.songselect.model.SongItem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {

    @Before
    public void setUp() {
        TestHost.setUpHost();
        DownloadActivity.mashupsJson = null;
    }

    /**
     * setup() takes the screen all the way to resumed and visible, so its request starts as it
     * would on a real device.
     */
    private static DownloadActivity start(ArrayList<SongItem> songs) {
        return Robolectric.buildActivity(DownloadActivity.class,
                songsIntent(RuntimeEnvironment.getApplication(), DownloadActivity.class, songs)).setup().get();
    }

    /**
     * Every stem named in the song's files object must resolve to a stored file with at least one
     * byte; a missing or empty stem fails with the file's name in the message.
     */
    private static void assertStored(DownloadActivity activity, JSONObject song) throws Exception {
        JSONObject files = song.getJSONObject("files");
        for (String stem : new String[] {"drums", "melody", "bass", "vocal"}) {
            File file = MashupFiles.findFile(activity, files.getJSONObject(stem).getString("file"));
            assertTrue(file + " stored", file.length() > 0);
        }
    }

    @Test
    public void downloadsEveryStemThenOpensTheMashups() throws Exception {
        DownloadActivity activity = start(ScreenHost.fourSongs());
        // Waits until the screen starts its next activity, which happens only after all downloads
        // have ended.
        settle(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MashupsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // A progress above zero shows that the bar moved during the downloads and was not left at
        // its start.
        assertTrue(activity.progressBar.getProgress() > 0);
        JSONObject mashups = DownloadActivity.mashupsJson;
        assertStored(activity, mashups.getJSONObject("main_song"));
        JSONArray others = mashups.getJSONArray("other_songs");
        // Four songs split into one main song and three others.
        assertEquals(3, others.length());
        for (int i = 0; i < others.length(); i++) {
            assertStored(activity, others.getJSONObject(i));
        }
    }

    @Test
    public void backCancelsAndReturnsToSongSelection() throws Exception {
        // Back before the main looper runs: the request is still on its way.
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class, songsIntent(RuntimeEnvironment.getApplication(),
                DownloadActivity.class, ScreenHost.fourSongs())).create().start().resume().get();
        activity.findViewById(R.id.image_download_back).performClick();

        // This takes the song selection intent off the queue, so the later check for no started
        // activity sees only what comes after the back click.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectSongActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Request and downloads are cancelled: in the time a whole download takes, no game opens.
        assertNothingOpensInADownloadsTime(activity);
    }

    @Test
    public void leavingByTheSystemCancelsTheDownloads() throws Exception {
        // System back or the system ending the screen, before the main looper runs.
        ActivityController<DownloadActivity> screen = Robolectric.buildActivity(DownloadActivity.class, songsIntent(
                RuntimeEnvironment.getApplication(), DownloadActivity.class, ScreenHost.fourSongs())).setup();
        // No screen is checked after the system back: the check below also proves it starts no
        // activity, since the queue must stay empty.
        screen.get().onBackPressed();
        screen.pause().stop().destroy();
        assertNothingOpensInADownloadsTime(screen.get());
    }

    /**
     * For three seconds of wall time, it moves the looper's clock on by 100 ms every 20 ms of
     * sleep. This gives background work real time to finish and lets its posted callbacks run, and
     * then it checks that no activity was started.
     */
    private static void assertNothingOpensInADownloadsTime(DownloadActivity activity) throws Exception {
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void failedRequestShowsItsMessage() {
        ArrayList<SongItem> songs = ScreenHost.fourSongs();
        // An id of -1 on the first song makes the request fail.
        songs.get(0).setId(-1);
        DownloadActivity activity = start(songs);
        settle(() -> ShadowToast.getTextOfLatestToast() != null);

        // The toast must differ from the generic error text, so it carries the failed request's
        // own message.
        assertNotEquals(activity.getString(R.string.some_error), ShadowToast.getTextOfLatestToast());
        assertNull(DownloadActivity.mashupsJson);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
