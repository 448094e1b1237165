/*
 * Plays the mashup game end to end. A download screen fetches the test songs and opens the game,
 * and the game then runs while the helper play keeps the looper's clock in step with the wall
 * clock. The tests find the deck whose mix window is open, drag its tracks onto the matching pad
 * and tap the pad while it takes clicks. They read points and the playback position from the
 * screen's text views. The game must reach the result screen with the score it displayed, ignore a
 * late tap, and handle pause, resume, restart and new game.
 */
package com.melvetia.mashup.ui.mashups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.BottomSheetBehavior;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.melvetia.mashup.R;
import com.melvetia.mashup.testing.TestHost;
import com.melvetia.mashup.ui.ResultActivity;
import com.melvetia.mashup.ui.ScreenHost;
import com.melvetia.mashup.ui.download.DownloadActivity;
import com.melvetia.mashup.ui.songselect.SelectSongActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The game runs on the wall clock (its time and the audio stand-in's), so the looper's clock follows it. */
@RunWith(RobolectricTestRunner.class)
public class MashupsActivityTest {

    /**
     * DECKS and TRACKS run in parallel, so index i names a deck and the track view of that same
     * deck.
     */
    private static final int[] DECKS = {R.id.component_deck_2, R.id.component_deck_3, R.id.component_deck_4};
    private static final int[] TRACKS = {R.id.deck_2_tracks, R.id.deck_3_tracks, R.id.deck_4_tracks};
    /**
     * INNERS, PADS and DROPS run in parallel in the order vocals, melody, bass, drums, so one
     * index links a shown track to its pad and its drop animation.
     */
    private static final int[] INNERS = {R.id.vocals_inner, R.id.melody_inner, R.id.bass_inner, R.id.drums_inner};
    private static final int[] PADS = {R.id.vocals_pad, R.id.melody_pad, R.id.bass_pad, R.id.drums_pad};
    private static final int[] DROPS = {R.id.vocals_anim_drop_success, R.id.melody_anim_drop_success,
            R.id.bass_anim_drop_success, R.id.drums_anim_drop_success};

    private ActivityController<MashupsActivity> controller;
    private MashupsActivity game;
    /**
     * The wall clock and looper clock are read together once setup ends, and play measures how far
     * the looper lags behind from them.
     */
    private long realStart;
    private long fakeStart;

    @Before
    public void setUp() {
        TestHost.setUpHost();
        // Frames come only as the looper's clock moves on, so that clock keeps to the wall clock.
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * The loop moves the looper's clock on by however far it trails the wall clock, capped at 16
     * ms (about one frame) and never negative, so the looper never runs ahead. For example, with
     * 1000 ms real and 970 ms looper time elapsed, the lag is 30 and the looper advances 16 ms
     * with no sleep. At a 14 ms lag it advances 14 ms and then sleeps 5 ms so the wall clock can
     * move on. It fails once maxMillis of wall time pass without the condition.
     */
    private void play(BooleanSupplier cond, long maxMillis) {
        long end = System.currentTimeMillis() + maxMillis;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("not reached in " + maxMillis + " ms");
            }
            long lag = (System.currentTimeMillis() - realStart) - (SystemClock.uptimeMillis() - fakeStart);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, Math.min(lag, 16))));
            if (lag < 16) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }

    private void playFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        // The timeout has a second of slack, so the wall clock passing the end stops the loop
        // before the failure can fire.
        play(() -> System.currentTimeMillis() >= end, millis + 1000);
    }

    /** Downloads a mashup of the stand-in's songs and starts the game the download screen opens. */
    private void startGame() {
        DownloadActivity download = Robolectric.buildActivity(DownloadActivity.class, ScreenHost.songsIntent(
                RuntimeEnvironment.getApplication(), DownloadActivity.class, ScreenHost.fourSongs())).setup().get();
        ScreenHost.settle(() -> shadowOf(download).peekNextStartedActivity() != null);
        // The game is built from the intent the download screen started, so it gets the files that
        // screen fetched.
        controller = Robolectric.buildActivity(MashupsActivity.class, shadowOf(download).getNextStartedActivity()).setup();
        game = controller.get();
        // The clocks are read after setup, so time spent downloading and setting up does not count
        // as lag.
        realStart = System.currentTimeMillis();
        fakeStart = SystemClock.uptimeMillis();
        play(() -> game.findViewById(R.id.loading_view).getVisibility() == View.GONE, 10000);
    }

    /**
     * Returns the index of the first stem whose inner view is visible in the draggable tracks, or
     * -1 while none is.
     */
    private int shownTrack() {
        View tracks = game.findViewById(R.id.draggable_tracks_layout);
        for (int i = 0; i < 4; i++) {
            if (tracks.findViewById(INNERS[i]).getVisibility() == View.VISIBLE) {
                return i;
            }
        }
        return -1;
    }

    /** Drags the tracks of the deck with an open mix window onto the pad of one of them; returns that pad. */
    private View dragOpenWindowOntoPad() {
        // A one-element array lets the lambda below write the found deck. The loop stops at the
        // first deck that takes the touch, because only a deck with an open window consumes
        // ACTION_DOWN at (5, 5).
        int[] deck = {-1};
        play(() -> {
            for (int i = 0; i < 3 && deck[0] < 0; i++) {
                deck[0] = game.findViewById(DECKS[i]).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0)) ? i : -1;
            }
            return deck[0] >= 0;
        }, 15000);
        View deckTracks = game.findViewById(TRACKS[deck[0]]);
        // Waits until the deck's tracks have scaled up to full size and a stem is shown, which
        // decides the pad that gets the drop.
        play(() -> deckTracks.getScaleX() == 1f && shownTrack() >= 0, 3000);
        View pad = game.findViewById(PADS[shownTrack()]);
        View main = game.findViewById(R.id.main_layout);
        int[] padAt = new int[2];
        int[] mainAt = new int[2];
        pad.getLocationInWindow(padAt);
        main.getLocationInWindow(mainAt);
        // The pad's centre is given relative to main_layout, which receives the drag: the window
        // offset between the two views plus half the pad's size.
        float x = padAt[0] - mainAt[0] + pad.getWidth() / 2f;
        float y = padAt[1] - mainAt[1] + pad.getHeight() / 2f;
        // The four drag events go in the order a real drag produces them, all at the pad's centre.
        for (int action : new int[] {DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DRAG_LOCATION, DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED}) {
            main.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action).setX(x).setY(y).build());
        }
        return pad;
    }

    private String text(int id) {
        return ((TextView) game.findViewById(id)).getText().toString();
    }

    /**
     * Reads the position as minutes:seconds, so 1:05 gives 65; text without a colon counts as 0.
     */
    private int seconds() {
        String[] shown = text(R.id.main_track_current_position).split(":");
        return shown.length < 2 ? 0 : Integer.parseInt(shown[0]) * 60 + Integer.parseInt(shown[1]);
    }

    private void pause() {
        game.findViewById(R.id.pause_button).performClick();
        // The pause is in effect only once the bottom sheet has fully expanded.
        play(() -> BottomSheetBehavior.from(game.findViewById(R.id.pause_bottom_sheet)).getState() == BottomSheetBehavior.STATE_EXPANDED, 3000);
    }

    @Test
    public void gameFromDownloadReachesResultWithTheScorersTotal() {
        startGame();
        View pad = dragOpenWindowOntoPad();
        // The pad takes clicks only while the cue can be scored, so the tap waits for its
        // listener.
        play(pad::hasOnClickListeners, 10000);
        pad.performClick();
        String points = text(R.id.user_points);

        // The round then runs to its end, allowing up to 40 seconds for the result screen to open.
        play(() -> shadowOf(game).peekNextStartedActivity() != null, 40000);
        Intent result = shadowOf(game).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        // The points text read right after the tap must equal the score passed to the result
        // screen, formatted the same way.
        assertEquals(game.getString(R.string.points, result.getIntExtra("EXTRA_SCORE", -1)), points);
        assertNotEquals(game.getString(R.string.points, 0), points);
        assertTrue(game.isFinishing());
    }

    @Test
    public void tapAtTheCueRaisesThePointsAndALateTapDoesNot() {
        startGame();
        View pad = dragOpenWindowOntoPad();
        // The drag has ended when the cue point's player is ready: its pad shows the drop success.
        View dropSuccess = game.findViewById(DROPS[java.util.stream.IntStream.range(0, 4).filter(i -> PADS[i] == pad.getId()).findFirst().getAsInt()]);
        play(() -> dropSuccess.getVisibility() == View.VISIBLE, 3000);
        play(pad::hasOnClickListeners, 10000);
        pad.performClick();
        String points = text(R.id.user_points);
        assertNotEquals(game.getString(R.string.points, 0), points);

        View late = dragOpenWindowOntoPad();
        play(late::hasOnClickListeners, 10000);
        // Waiting for the listener to be removed means the cue's window has closed, so this tap
        // comes late.
        play(() -> !late.hasOnClickListeners(), 3000);
        late.performClick();
        assertEquals(points, text(R.id.user_points));
    }

    @Test
    public void pauseResumeAndRestart() {
        startGame();
        // Four seconds in leaves room for the restart check to find the position lower than where
        // it paused.
        play(() -> seconds() >= 4, 10000);
        pause();
        String pausedAt = text(R.id.main_track_current_position);
        int pausedSeconds = seconds();
        // The position text stays the same through a second and a half of play, so the clock stops
        // while paused.
        playFor(1500);
        assertEquals(pausedAt, text(R.id.main_track_current_position));

        game.findViewById(R.id.resume_game).performClick();
        // Resuming first counts down, and the test waits for the countdown to show 3.
        play(() -> "3".equals(text(R.id.resume_game_counting_text)), 3000);
        play(() -> !pausedAt.equals(text(R.id.main_track_current_position)), 10000);
        assertTrue(seconds() > pausedSeconds);

        pause();
        String restartedAt = text(R.id.main_track_current_position);
        game.findViewById(R.id.restart_game).performClick();
        // The restart sets the points back to zero at once, before any frame runs.
        assertEquals(game.getString(R.string.points, 0), text(R.id.user_points));
        play(() -> !restartedAt.equals(text(R.id.main_track_current_position)), 10000);
        // The position lands below the earlier pause, so the track started again and did not carry
        // on.
        assertTrue(seconds() < pausedSeconds);
    }

    @Test
    public void newGameReturnsToSongSelection() {
        startGame();
        pause();
        game.findViewById(R.id.new_game).performClick();

        Intent next = shadowOf(game).getNextStartedActivity();
        assertEquals(SelectSongActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(game.isFinishing());
    }
}
