package com.melvetia.mashup.ui;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.melvetia.mashup.AppController;
import com.melvetia.mashup.data.MashupDataSource;
import com.melvetia.mashup.testing.TestHost;
import com.melvetia.mashup.ui.songselect.model.MixableSong;
import com.melvetia.mashup.ui.songselect.model.SongItem;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * What the song-selection, confirmation and download tests share: letting the main looper's clock
 * run until a condition holds, and four songs from the backend stand-in in the screens' bundle form.
 */
public final class ScreenHost {

    private ScreenHost() {
    }

    /** Like TestHost.idleUntil, but the main looper's clock moves on too (delays, frames, animations). */
    public static void settle(BooleanSupplier cond) {
        TestHost.idleUntil(() -> {
            // Each round moves the looper's clock on by 100 ms before the check, so delays and
            // animations progress. The time limit still comes from idleUntil and counts in
            // wall-clock time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return cond.getAsBoolean();
        });
    }

    /** The first song of the stand-in's list and three of its mixable songs, in that order. */
    public static ArrayList<SongItem> fourSongs() {
        MashupDataSource data = ((AppController) RuntimeEnvironment.getApplication()).getAppComponent().getController();
        ArrayList<SongItem> songs = new ArrayList<>();
        SongItem first = data.getSongs().blockingGet().get(0);
        songs.add(first);
        // This needs at least three mixable songs, or subList throws IndexOutOfBoundsException. A
        // mixable song's name becomes the title.
        for (MixableSong mixable : data.getAdditionalSongs(first.getId()).blockingGet().getMixableSongs().subList(0, 3)) {
            SongItem song = new SongItem();
            song.setId(mixable.getId());
            song.setTitle(mixable.getName());
            song.setArtist(mixable.getArtist());
            song.setAlbumCover(mixable.getAlbumCover());
            songs.add(song);
        }
        return songs;
    }

    /** An intent for the screen with the songs as SelectSongActivity and ConfirmSongActivity pass them. */
    public static Intent songsIntent(Context context, Class<?> screen, ArrayList<SongItem> songs) {
        Bundle bundle = new Bundle();
        // These keys must match the ones the screens use.
        bundle.putParcelableArrayList("KEY_SONG_LIST", songs);
        return new Intent(context, screen).putExtra("BUNDLE_SONG_LIST", bundle);
    }

    /** The songs of an intent started by one of these screens. */
    public static ArrayList<SongItem> songsOf(Intent intent) {
        // The intent must carry this bundle, or this line throws NullPointerException.
        return intent.getBundleExtra("BUNDLE_SONG_LIST").getParcelableArrayList("KEY_SONG_LIST");
    }
}
