package com.melvetia.mashup.ui.mashups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.melvetia.mashup.R;
import com.melvetia.mashup.testing.TestHost;
import com.melvetia.mashup.ui.ScreenHost;
import com.melvetia.mashup.ui.download.DownloadActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.DragEventBuilder;

import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MashupsActivityTest {

    private ActivityController<MashupsActivity> controller;
    private MashupsActivity game;
    private long realStart, fakeStart;

    @Before
    public void setUp() {
        TestHost.setUpHost();
        org.robolectric.shadows.ShadowLog.stream = System.out;
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
    }

    /** Idles the main looper with its clock kept on the wall clock, which the game's time runs on. */
    private void play(BooleanSupplier cond, long maxMillis) {
        long end = System.currentTimeMillis() + maxMillis;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("not reached in " + maxMillis + " ms");
            long lag = (System.currentTimeMillis() - realStart) - (SystemClock.uptimeMillis() - fakeStart);
            if (lag > 0) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(lag, 16)));
            } else {
                try { Thread.sleep(5); } catch (InterruptedException e) { throw new RuntimeException(e); }
            }
        }
    }

    private void startGame() {
        DownloadActivity download = Robolectric.buildActivity(DownloadActivity.class, ScreenHost.songsIntent(
                RuntimeEnvironment.getApplication(), DownloadActivity.class, ScreenHost.fourSongs())).setup().get();
        ScreenHost.settle(() -> shadowOf(download).peekNextStartedActivity() != null);
        Intent intent = shadowOf(download).getNextStartedActivity();
        controller = Robolectric.buildActivity(MashupsActivity.class, intent).setup();
        game = controller.get();
        realStart = System.currentTimeMillis();
        fakeStart = SystemClock.uptimeMillis();
        play(() -> game.findViewById(R.id.loading_view).getVisibility() == View.GONE, 10000);
    }

    private int litDeck() {
        int[] titles = {R.id.deck_2_title, R.id.deck_3_title, R.id.deck_4_title};
        for (int i = 0; i < 3; i++) if (game.findViewById(titles[i]).getAlpha() == 1f) return i + 2;
        return 0;
    }

    private String points() {
        return ((TextView) game.findViewById(R.id.user_points)).getText().toString();
    }

    @Test
    public void explore() {
        startGame();
        System.out.println("GAME started " + points());
        play(() -> litDeck() != 0, 15000);
        int deck = litDeck();
        System.out.println("GAME lit deck " + deck + " at " + (System.currentTimeMillis() - realStart));
        int[] comps = {0, 0, R.id.component_deck_2, R.id.component_deck_3, R.id.component_deck_4};
        View comp = game.findViewById(comps[deck]);
        comp.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        View drag = game.findViewById(R.id.draggable_tracks_layout);
        int[] inners = {R.id.vocals_inner, R.id.melody_inner, R.id.bass_inner, R.id.drums_inner};
        int[] pads = {R.id.vocals_pad, R.id.melody_pad, R.id.bass_pad, R.id.drums_pad};
        View tr = game.findViewById(new int[]{0,0,R.id.deck_2_tracks,R.id.deck_3_tracks,R.id.deck_4_tracks}[deck]);
        long[] l2 = {0};
        for (int k = 0; k < 8; k++) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)); System.out.println("GAME step " + k + " scale=" + tr.getScaleX() + " fake=" + SystemClock.uptimeMillis() + " nano=" + System.nanoTime()); }
        play(() -> { if (System.currentTimeMillis() - l2[0] > 50) { l2[0] = System.currentTimeMillis(); System.out.println("GAME t=" + (l2[0] - realStart) + " tracks vis=" + tr.getVisibility() + " scale=" + tr.getScaleX() + " dragged=" + org.robolectric.util.ReflectionHelpers.getField(game, "draggedWindow") + " windows=" + org.robolectric.util.ReflectionHelpers.getField(game, "activeWindows")); } for (int id : inners) if (drag.findViewById(id).getVisibility() == View.VISIBLE) return true; return false; }, 3000);
        View pad = null;
        for (int i = 0; i < 4; i++) if (drag.findViewById(inners[i]).getVisibility() == View.VISIBLE) { pad = game.findViewById(pads[i]); break; }
        View main = game.findViewById(R.id.main_layout);
        int[] a = new int[2], b = new int[2];
        pad.getLocationInWindow(a); main.getLocationInWindow(b);
        float x = a[0] - b[0] + pad.getWidth() / 2f, y = a[1] - b[1] + pad.getHeight() / 2f;
        System.out.println("GAME pad " + x + "," + y + " size " + pad.getWidth());
        for (int action : new int[]{DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DRAG_LOCATION, DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED}) {
            boolean r = main.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action).setX(x).setY(y).build());
            System.out.println("GAME drag " + action + " -> " + r);
        }
        View fpad = pad;
        com.airbnb.lottie.LottieAnimationView fill = game.findViewById(R.id.melody_anim_pad_fill);
        long[] last = {0};
        play(() -> { if (System.currentTimeMillis() - last[0] > 50) { last[0] = System.currentTimeMillis(); System.out.println("GAME t=" + (last[0] - realStart) + " fill vis=" + fill.getVisibility() + " prog=" + fill.getProgress() + " anim=" + fill.isAnimating() + " dur=" + fill.getDuration() + " listener=" + fpad.hasOnClickListeners() + " melodyListener=" + game.findViewById(R.id.melody_pad).hasOnClickListeners()); } return fpad.hasOnClickListeners(); }, 15000);
        System.out.println("GAME listener at " + (System.currentTimeMillis() - realStart));
        fpad.performClick();
        System.out.println("GAME points " + points());
        play(() -> shadowOf(game).peekNextStartedActivity() != null, 40000);
        Intent result = shadowOf(game).getNextStartedActivity();
        System.out.println("GAME result " + result + " " + result.getIntExtra("EXTRA_SCORE", -1));
    }
}
