/*
 * Tests the music search screen as the choose screen opens it. Setup clicks search on the choose
 * screen, builds the search screen from the intent that click started for a result, and then stops
 * the choose screen as a covered screen would be. find sets a query, waits for the spinner to
 * clear and reads the titles the results list shows. One test runs queries against the test songs.
 * The other picks a result and hands it back to the choose screen in the order the system uses:
 * restart, deliver the result, then resume.
 */
package com.melvetia.mashup.ui.choose;

import static com.melvetia.mashup.ui.ScreenHost.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import com.melvetia.mashup.R;
import com.melvetia.mashup.ui.ChooseMusicActivity;
import com.melvetia.mashup.ui.SearchMusicActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchMusicActivityTest {

    /**
     * Kept as a controller, not just the activity, so a test can take the choose screen through
     * restart and resume after the search returns.
     */
    ActivityController<ChooseMusicActivity> choose;
    ChooseMusicActivity activity;
    /**
     * The intent the search click started; receiveResult matches a result to its request through
     * this same intent.
     */
    Intent request;
    SearchMusicActivity search;
    RecyclerView results;

    @Before
    public void openSearch() {
        choose = ChooseMusicActivityTest.start();
        activity = choose.get();
        activity.findViewById(R.id.search_music).performClick();
        // The click must start the search for a result; if it used a plain start, this would find
        // no request and fail.
        request = shadowOf(activity).getNextStartedActivityForResult().intent;
        search = Robolectric.buildActivity(SearchMusicActivity.class, request).setup().get();
        results = search.findViewById(R.id.recycler_view);
        // Pausing and stopping the chooser leaves it in the state a screen covered by the search
        // would be in, which the later restart expects.
        choose.pause().stop();
    }

    /** The titles shown once the search (submitted, or typed and debounced) has run. */
    List<String> find(String query, boolean submit) {
        ((SearchView) search.findViewById(R.id.textSearch)).setQuery(query, submit);
        // The spinner shows as soon as the query is set, even for a typed query that has not run
        // yet, so the wait below cannot pass too early.
        assertEquals(View.VISIBLE, search.findViewById(R.id.spinner).getVisibility());
        settle(() -> search.findViewById(R.id.spinner).getVisibility() == View.INVISIBLE);
        List<String> titles = new ArrayList<>();
        // Only the rows the list has laid out are children, so the titles come in display order
        // from the top.
        for (int i = 0; i < results.getChildCount(); i++) {
            titles.add(((TextView) results.getChildAt(i).findViewById(R.id.song_name)).getText().toString());
        }
        return titles;
    }

    @Test
    public void filtersByTitleArtistOrAlbum() {
        assertEquals(Arrays.asList("Neon Orchard"), find("neon", true));
        // Upper-case KITE still finds a song whose title lacks it, so matching ignores case and
        // reaches beyond the title.
        assertEquals(Arrays.asList("Glass Canyon"), find("KITE", true));
        // Passing false only types the query; the titles still arrive because the typed search
        // runs on its own after the debounce.
        assertEquals(Arrays.asList("Velvet Engine"), find("motorik", false));
        // A word found in several songs returns all of them, in the order the list shows them.
        assertEquals(Arrays.asList("Salt and Static", "Velvet Engine", "Static Hearts"), find("static", true));
        assertEquals(Arrays.asList(), find("no such song", true));
        // A search with no match leaves the list with no adapter at all, not an empty one.
        assertNull(results.getAdapter());
    }

    @Test
    public void theChosenSongIsReturnedAndAdded() throws Exception {
        find("kite", true);
        results.getChildAt(0).findViewById(R.id.select_song).performClick();
        // Tapping select on the first row ends the search with RESULT_OK, carrying the chosen song
        // as JSON in the data extra.
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        Intent chosen = shadowOf(search).getResultIntent();
        assertEquals("4", new JSONObject(chosen.getStringExtra("data")).getString("mid"));

        // The restart comes before the result and resume after it, the order in which a returning
        // screen gets its result.
        choose.restart();
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, chosen);
        choose.resume();
        RecyclerView list = activity.findViewById(R.id.recylerview);
        ChooseMusicActivityTest.mixOf(list, "Glass Canyon");
        // Seven songs lie within 12 bpm of its 105: six around it, the seventh in a row beside it.
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
