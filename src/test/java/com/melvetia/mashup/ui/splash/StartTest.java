package com.melvetia.mashup.ui.splash;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melvetia.mashup.R;
import com.melvetia.mashup.testing.TestHost;
import com.melvetia.mashup.ui.songselect.SelectSongActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;

/**
 * The start: splash, after 3 s the intro video, on its completion song selection with the songs
 * of the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        TestHost.setUpHost();
    }

    @Test
    public void splashOpensIntroVideoThenSongSelection() {
        // Uptime is read before the build, so the 3 s are counted from creation and not from the
        // end of setup.
        long created = SystemClock.uptimeMillis();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Setting up the screen itself moves the clock a little: wait 2.99 s from its creation.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(created + 2990 - SystemClock.uptimeMillis()));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        // The remaining 10 ms reach exactly 3000 ms, and the intro starts then.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
        Intent intro = shadowOf(splash).getNextStartedActivity();
        assertEquals(SuperPoweredActivity.class.getName(), intro.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        SuperPoweredActivity superPowered = Robolectric.buildActivity(SuperPoweredActivity.class, intro).setup().get();
        ShadowVideoView video = shadowOf(superPowered.videoView);
        assertEquals("android.resource://com.melvetia.mashup/2131755030", video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // The number the screen plays by is the bundled clip.
        assertEquals("intro_video", superPowered.getResources().getResourceEntryName(2131755030));
        assertNull(shadowOf(superPowered).peekNextStartedActivity());
        // Robolectric's VideoView plays nothing: the host reports the end of the clip.
        video.getOnCompletionListener().onCompletion(null);
        Intent selection = shadowOf(superPowered).getNextStartedActivity();
        assertEquals(SelectSongActivity.class.getName(), selection.getComponent().getClassName());
        assertTrue(superPowered.isFinishing());

        SelectSongActivity select = Robolectric.buildActivity(SelectSongActivity.class, selection).setup().get();
        RecyclerView list = select.findViewById(R.id.list_songs);
        // One blank card at each end around the songs from the server.
        TestHost.idleUntil(() -> list.getAdapter().getItemCount() > 2);
        // After the adapter has its items, one more second of main-looper time is given before the
        // list must be visible.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void backDuringTheSplashOpensNoIntro() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Back is pressed and the screen is torn down before the 3 s pass. The following 4 s idle
        // goes beyond the mark, so a pending start would have happened by then.
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(splash.get()).peekNextStartedActivity());
    }
}
