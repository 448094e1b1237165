/*
 * Tests the song grid screen against the local backend. start opens the screen and waits until its
 * list has loaded. item scrolls a position into view and waits for its holder, and mixOf waits
 * until the list shows its single mix item. The tests cover the row layout, opening a mix and
 * leaving it with back, and recovery after a mix request fails. They also check that three picks
 * start the download screen with a bundle holding the four songs and the request JSON, after which
 * the download screen opens the mashup screen.
 */
package com.melvetia.mashup.ui.choose;

import static com.melvetia.mashup.ui.ScreenHost.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melvetia.mashup.R;
import com.melvetia.mashup.data.remote.ServerUrl;
import com.melvetia.mashup.testing.TestHost;
import com.melvetia.mashup.ui.ChooseMusicActivity;
import com.melvetia.mashup.ui.download.DownloadActivity;
import com.melvetia.mashup.ui.mashups.MashupsActivity;
import com.melvetia.mashup.ui.songselect.model.SongItem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ChooseMusicActivityTest {

    /** The stand-in's ten songs in rows of 3 and 2. */
    static final String[][] ROWS = {{"Paper Lanterns", "Neon Orchard", "Salt and Static"}, {"Glass Canyon", "Copper Sunday"},
            {"Midnight Atlas", "Velvet Engine", "Honey Circuit"}, {"Lighthouse Keys", "Static Hearts"}};

    /**
     * Set again by setUp for each test.
     */
    ChooseMusicActivity activity;
    RecyclerView list;

    @Before
    public void setUp() {
        activity = start().get();
        // The list's id is used as the layout spells it.
        list = activity.findViewById(R.id.recylerview);
    }

    /** The screen opened by its explicit intent, once its list has loaded and shows. */
    static ActivityController<ChooseMusicActivity> start() {
        // The backend and Picasso's provider must be in place before the screen is built.
        TestHost.setUpHost();
        ActivityController<ChooseMusicActivity> screen = Robolectric.buildActivity(ChooseMusicActivity.class).setup();
        RecyclerView list = screen.get().findViewById(R.id.recylerview);
        // settle moves the looper's clock as well, so delayed work and layout keep running until
        // the adapter exists and the list is visible.
        settle(() -> list.getAdapter() != null && list.getVisibility() == View.VISIBLE);
        return screen;
    }

    /** The item at a position, scrolled into view. */
    static View item(RecyclerView list, int position) {
        // Holders exist only for positions that are laid out, so the list is scrolled first and
        // the wait lasts until layout gives that position a holder.
        list.scrollToPosition(position);
        settle(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String title(View item, int card) {
        // Every card has its own song_name view, so the card is found first and then the title
        // inside it.
        return ((TextView) item.findViewById(card).findViewById(R.id.song_name)).getText().toString();
    }

    /** The mix item once it shows, with its lead song's title checked. */
    static View mixOf(RecyclerView list, String lead) {
        // The test treats view type 2 at position 0 as the mix item, and also waits for the list
        // to be visible again.
        settle(() -> list.getAdapter().getItemViewType(0) == 2 && list.getVisibility() == View.VISIBLE);
        View mix = item(list, 0);
        assertEquals(lead, title(mix, R.id.selected_card));
        return mix;
    }

    @Test
    public void listLoadsFromTheStandInInRowsOfThreeAndTwo() {
        // Ten songs in rows of three and two give four items.
        assertEquals(ROWS.length, list.getAdapter().getItemCount());
        for (int i = 0; i < ROWS.length; i++) {
            View row = item(list, i);
            List<String> titles = new ArrayList<>();
            for (int card : new int[] {R.id.song_card_1, R.id.song_card_2, R.id.song_card_3}) {
                // Hidden cards are skipped, so a two-song row yields two titles.
                if (row.findViewById(card).getVisibility() == View.VISIBLE) titles.add(title(row, card));
            }
            assertEquals(Arrays.asList(ROWS[i]), titles);
        }
        // After loading, the spinner is invisible rather than gone.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.spinner).getVisibility());
    }

    @Test
    public void aMixShowsTheSongsMixableSongsAndBackLeavesIt() {
        // The first card of the first row is Paper Lanterns, which becomes the mix's lead.
        item(list, 0).findViewById(R.id.song_card_1).performClick();
        View mix = mixOf(list, "Paper Lanterns");
        // Within 12 bpm of its 96: four songs, each shown once around it; the other slots stay empty.
        Set<String> shown = new HashSet<>();
        // A set is used because the order of the songs around the lead is not checked.
        for (int card : new int[] {R.id.card_1, R.id.card_2, R.id.card_3, R.id.card_4}) shown.add(title(mix, card));
        assertEquals(new HashSet<>(Arrays.asList("Neon Orchard", "Salt and Static", "Glass Canyon", "Copper Sunday")), shown);
        // The fifth slot stays invisible because only four songs qualify.
        assertEquals(View.INVISIBLE, mix.findViewById(R.id.card_5).getVisibility());
        // While a mix shows, the list holds just that one item.
        assertEquals(1, list.getAdapter().getItemCount());

        activity.onBackPressed();
        // Back restores the four rows with view type 0 at the top, and the screen stays open.
        settle(() -> list.getAdapter().getItemCount() == ROWS.length);
        assertEquals(0, list.getAdapter().getItemViewType(0));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aFailedMixLeavesNoLeadSongSoTheNextTapStartsTheMix() {
        String url = System.getProperty(ServerUrl.PROPERTY);
        // Nothing serves on port 1 of the loopback address, so the tap's mix request fails. The
        // finally block restores the url so the later steps and tests reach the backend.
        System.setProperty(ServerUrl.PROPERTY, "http://127.0.0.1:1");
        try {
            item(list, 0).findViewById(R.id.song_card_1).performClick();
            // Waits for the list to show again after the failure.
            settle(() -> list.getVisibility() == View.VISIBLE);
        } finally {
            System.setProperty(ServerUrl.PROPERTY, url);
        }
        // A second tap on the same card must now open the mix led by that song.
        item(list, 0).findViewById(R.id.song_card_1).performClick();
        mixOf(list, "Paper Lanterns");
    }

    @Test
    public void threePicksBuildTheRequestAndStartTheGamesPath() throws Exception {
        item(list, 0).findViewById(R.id.song_card_1).performClick();
        View mix = mixOf(list, "Paper Lanterns");
        Set<String> picked = new HashSet<>();
        for (int card : new int[] {R.id.card_1, R.id.card_2, R.id.card_3}) {
            // Taps the first three cards around the lead and records each title as picked.
            mix.findViewById(card).performClick();
            picked.add(title(mix, card));
        }
        int blue = ContextCompat.getColor(activity, R.color.colorBlue);
        for (int indicator : new int[] {R.id.selected_songs_card_indicator_1, R.id.selected_songs_card_indicator_2,
                R.id.selected_songs_card_indicator_3}) {
            // After three picks, each of the three pick indicators has turned blue.
            assertEquals(blue, ((CardView) activity.findViewById(indicator)).getCardBackgroundColor().getDefaultColor());
        }
        View start = activity.findViewById(R.id.start_game_card);
        // The start card shows once three songs are picked.
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();

        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(DownloadActivity.class.getName(), download.getComponent().getClassName());
        // The bundle carries the song list and, under "data", the mashup request as JSON.
        Bundle bundle = download.getBundleExtra("BUNDLE_SONG_LIST");
        ArrayList<SongItem> songs = bundle.getParcelableArrayList("KEY_SONG_LIST");
        assertEquals(4, songs.size());
        // The lead comes first with id 1, followed by the picks.
        assertEquals(1, songs.get(0).getId());
        JSONObject mashup = new JSONObject(bundle.getString("data")).getJSONObject("mashup");
        assertEquals(1, mashup.getInt("main_song_mid"));
        JSONArray others = mashup.getJSONArray("other_song_mids");
        Set<String> titles = new HashSet<>();
        for (int i = 1; i < 4; i++) {
            titles.add(songs.get(i).getTitle());
            // The request's other ids follow the same order as songs 1 to 3 in the list.
            assertEquals(songs.get(i).getId(), others.getInt(i - 1));
        }
        assertEquals(picked, titles);

        // The download screen requests that mashup, fetches its stems and opens the game.
        DownloadActivity.mashupsJson = null;
        // The download screen is built from the intent the start card fired; mashupsJson is
        // cleared just before, so the check below sees only what this run writes.
        DownloadActivity downloading = Robolectric.buildActivity(DownloadActivity.class, download).setup().get();
        // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity below
        // still returns it.
        settle(() -> shadowOf(downloading).peekNextStartedActivity() != null);
        assertEquals(MashupsActivity.class.getName(), shadowOf(downloading).getNextStartedActivity().getComponent().getClassName());
        // The download screen keeps the mashup JSON in a static field, and its main song is the
        // lead, id 1.
        assertEquals(1, DownloadActivity.mashupsJson.getJSONObject("main_song").getInt("id"));
        assertTrue(downloading.isFinishing());
    }
}
