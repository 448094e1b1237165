/*
 * Opens the confirmation screen with four songs from the local backend and checks that the four
 * song views show each song's title and artist in order. It then taps the go button and checks
 * three things: the download screen is started with the same songs in the same order, the
 * confirmation screen finishes, and exactly one song_selected event is tracked with the main
 * song's id and title.
 */
package com.melvetia.mashup.ui;

import static com.melvetia.mashup.ui.ScreenHost.songsIntent;
import static com.melvetia.mashup.ui.ScreenHost.songsOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.analytics.sdk.EventTracker;
import com.melvetia.mashup.R;
import com.melvetia.mashup.testing.TestHost;
import com.melvetia.mashup.ui.download.DownloadActivity;
import com.melvetia.mashup.ui.songselect.model.SongItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConfirmSongActivityTest {

    @Before
    public void setUp() {
        TestHost.setUpHost();
    }

    @Test
    public void showsTheFourSongsAndLetsGoOpensTheDownloadWithThem() {
        ArrayList<SongItem> songs = ScreenHost.fourSongs();
        ConfirmSongActivity activity = Robolectric.buildActivity(ConfirmSongActivity.class,
                songsIntent(RuntimeEnvironment.getApplication(), ConfirmSongActivity.class, songs)).setup().get();

        // View i shows song i, so the first view holds the main song.
        int[] views = {R.id.view_confirm_song_1, R.id.view_confirm_song_2, R.id.view_confirm_song_3, R.id.view_confirm_song_4};
        for (int i = 0; i < 4; i++) {
            View view = activity.findViewById(views[i]);
            assertEquals(songs.get(i).getTitle(), ((TextView) view.findViewById(R.id.text_confirm_song_title)).getText().toString());
            assertEquals(songs.get(i).getArtist(), ((TextView) view.findViewById(R.id.text_confirm_song_artist)).getText().toString());
        }

        // Counting records before the tap lets the test expect exactly one new event, whatever
        // earlier tests left in the tracker.
        int seen = EventTracker.getRecords().size();
        activity.findViewById(R.id.button_lets_go).performClick();
        shadowOf(getMainLooper()).idle(); // lets ButterKnife's debounce take taps again

        // The intent the tap started; songsOf reads the list back through the same bundle keys the
        // screens use.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DownloadActivity.class.getName(), next.getComponent().getClassName());
        List<Integer> ids = new ArrayList<>();
        for (SongItem song : songsOf(next)) {
            ids.add(song.getId());
        }
        List<Integer> expected = new ArrayList<>();
        for (SongItem song : songs) {
            expected.add(song.getId());
        }
        assertEquals(expected, ids);
        assertTrue(activity.isFinishing());
        List<EventTracker.Record> records = EventTracker.getRecords();
        EventTracker.Record last = records.get(records.size() - 1);
        assertEquals(seen + 1, records.size());
        assertEquals("song_selected", last.name);
        // The main song is the first of the four, and its id is tracked as a decimal string.
        assertEquals(String.valueOf(songs.get(0).getId()), last.params.get("main_song_id"));
        assertEquals(songs.get(0).getTitle(), last.params.get("main_song_title"));
    }
}
