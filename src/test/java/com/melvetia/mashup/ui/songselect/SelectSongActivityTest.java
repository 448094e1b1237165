/*
 * Drives the song selection screen under Robolectric against the backend URL that TestHost
 * prepares before each test. Each test builds the activity with start. The helpers then tap song
 * cards in its RecyclerView and use settle to wait for the screen's answer. cards narrows the
 * list's children to clickable, bound song cards, and the tests read titles from those cards. The
 * tests check three things: four picks start ConfirmSongActivity with the songs in pick order, a
 * filled slot hands its song back to its old list position, and a failed load shows its own error
 * text.
 */
package com.melvetia.mashup.ui.songselect;

import static com.melvetia.mashup.ui.ScreenHost.settle;
import static com.melvetia.mashup.ui.ScreenHost.songsOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvetia.mashup.R;
import com.melvetia.mashup.data.remote.ServerUrl;
import com.melvetia.mashup.testing.TestHost;
import com.melvetia.mashup.ui.ConfirmSongActivity;
import com.melvetia.mashup.ui.adapter.SongCardRecyclerAdapter;
import com.melvetia.mashup.ui.songselect.model.SongItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SelectSongActivityTest {

    /**
     * Kept so that loadErrorShowsItsMessage can point ServerUrl.PROPERTY back at the working
     * server after sending it to a dead address.
     */
    private String backendUrl;
    /**
     * Set only by start, so every helper below needs start to have run first.
     */
    private SelectSongActivity activity;

    @Before
    public void setUp() {
        backendUrl = TestHost.setUpHost();
    }

    /**
     * The activity is built here and not in setUp, so a test can change ServerUrl.PROPERTY before
     * the screen first loads, as loadErrorShowsItsMessage does.
     */
    private void start() {
        activity = Robolectric.buildActivity(SelectSongActivity.class).setup().get();
    }

    /** The song cards the list shows now, left to right (spacers, blanks and leaving cards not). */
    private List<View> cards() {
        List<View> cards = new ArrayList<>();
        RecyclerView list = activity.recyclerViewSongs;
        // Children are taken in their layout order, and the helpers treat cards().get(0) as the
        // first card shown.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            RecyclerView.ViewHolder holder = list.getChildViewHolder(child);
            // All three checks are needed. The holder type leaves out other view types,
            // NO_POSITION leaves out views being removed, and the click-listener test leaves out
            // blanks and spacers.
            if (holder instanceof SongCardRecyclerAdapter.ViewHolder && holder.getAdapterPosition() != RecyclerView.NO_POSITION
                    && child.hasOnClickListeners()) {
                cards.add(child);
            }
        }
        return cards;
    }

    private static String title(View card) {
        // This is the title the card shows, and the tests compare it with SongItem titles.
        return ((TextView) card.findViewById(R.id.text_song_title)).getText().toString();
    }

    /** Taps the first song card, then waits for the mixable songs to be shown. */
    private String pickFirstSong() {
        // Waits for both conditions, so the get(0) below cannot fail on a list that is visible but
        // still empty.
        settle(() -> activity.recyclerViewSongs.getVisibility() == View.VISIBLE && !cards().isEmpty());
        View card = cards().get(0);
        // The title is read before the click because a picked card leaves the list.
        String title = title(card);
        card.performClick();
        // The list now holds the songs that mix with the first pick, and the songs deck is shown.
        settle(() -> activity.songsDeck.getVisibility() == View.VISIBLE && !cards().isEmpty());
        return title;
    }

    private String pickInto(View card, ImageView slot) {
        String title = title(card);
        card.performClick();
        // A drawable in the slot is the sign that the pick has landed.
        settle(() -> slot.getDrawable() != null);
        return title;
    }

    @Test
    public void fourPicksOpenConfirmationWithTheSongsInOrder() {
        start();
        List<String> picked = new ArrayList<>();
        picked.add(pickFirstSong());
        assertTrue(activity.tvSelect3Songs.getText().toString().contains(picked.get(0)));
        // cards() is fetched again for each pick, because the card picked before has left the
        // list.
        picked.add(pickInto(cards().get(0), activity.ivSecondSong));
        picked.add(pickInto(cards().get(0), activity.ivThirdSong));
        picked.add(pickInto(cards().get(0), activity.ivFourthSong));

        // getNextStartedActivity also removes the intent from the shadow, so a second call would
        // not return it.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConfirmSongActivity.class.getName(), next.getComponent().getClassName());
        List<String> passed = new ArrayList<>();
        for (SongItem song : songsOf(next)) {
            passed.add(song.getTitle());
        }
        // The order counts: first pick, then the second, third and fourth slots.
        assertEquals(picked, passed);
    }

    @Test
    public void filledSlotGivesItsSongBackAndFirstSlotStartsOverOnlyWhenAlone() {
        start();
        String first = pickFirstSong();
        View card = cards().get(1);
        // The card's adapter position is recorded before it leaves, so the test can later check
        // that it returns to the same position.
        int place = activity.recyclerViewSongs.getChildAdapterPosition(card);
        String second = pickInto(card, activity.ivSecondSong);
        assertTrue(cards().stream().noneMatch(c -> title(c).equals(second)));

        // With a second song picked, the first slot keeps its song.
        activity.ivFirstSong.performClick();
        assertEquals(first, ((SongItem) activity.ivFirstSong.getTag()).getTitle());
        shadowOf(getMainLooper()).idle(); // the debounced clicks take the next tap only after this one

        // A one-element array lets the anonymous observer write its result; -1 means no insertion
        // has been seen.
        int[] inserted = {-1};
        // The observer is registered only after the first-slot tap, so it records just the
        // insertion caused by giving the second song back.
        activity.recyclerViewSongs.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted[0] = positionStart;
            }
        });
        activity.ivSecondSong.performClick();
        settle(() -> cards().stream().anyMatch(c -> title(c).equals(second)));
        View back = cards().stream().filter(c -> title(c).equals(second)).findFirst().get();
        assertEquals(place, activity.recyclerViewSongs.getChildAdapterPosition(back));
        // The list is told of an insertion there, so its item count stays in step with the adapter.
        assertEquals(place, inserted[0]);
        // Emptying a slot clears both its tag and its image.
        assertNull(activity.ivSecondSong.getTag());
        assertNull(activity.ivSecondSong.getDrawable());

        // Alone, the first slot starts over: the first song list is loaded again.
        activity.ivFirstSong.performClick();
        assertNull(activity.ivFirstSong.getTag());
        assertEquals(View.VISIBLE, activity.tvSelectFirstSongTitle.getVisibility());
        assertEquals(View.VISIBLE, activity.tvLegalNotices.getVisibility());
        assertEquals(View.INVISIBLE, activity.songsDeck.getVisibility());
        settle(() -> activity.recyclerViewSongs.getVisibility() == View.VISIBLE && !cards().isEmpty());
    }

    @Test
    public void loadErrorShowsItsMessage() {
        // A loopback address on port 1, where the connection is expected to fail, so the first
        // song load errors.
        System.setProperty(ServerUrl.PROPERTY, "http://127.0.0.1:1");
        try {
            start();
            settle(() -> ShadowToast.getTextOfLatestToast() != null);
        } finally {
            System.setProperty(ServerUrl.PROPERTY, backendUrl);
        }
        // The toast must carry the error's own message, not the generic some_error text.
        assertNotEquals(activity.getString(R.string.some_error), ShadowToast.getTextOfLatestToast());
        assertTrue(cards().isEmpty());
    }
}
