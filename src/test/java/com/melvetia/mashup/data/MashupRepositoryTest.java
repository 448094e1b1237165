/*
 * Checks the app's data source against the local backend, obtained through the same component
 * graph the app uses. It covers catalogue songs and mixable songs, a full mashup request with its
 * cue points, and a stem download that is saved and deleted through MashupFiles. It also checks
 * the error messages that come back for an unknown song, bad requests and an unknown file. setUp
 * fetches the data source only after the backend is running. Most calls block on the test thread
 * with blockingGet; only the error test hops threads, so it has to idle the main looper to see its
 * result.
 */
package com.melvetia.mashup.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.Gson;
import com.melvetia.mashup.AppController;
import com.melvetia.mashup.testing.TestHost;
import com.melvetia.mashup.ui.download.model.MashupsResponse;
import com.melvetia.mashup.ui.songselect.model.MashupsRequest;
import com.melvetia.mashup.ui.songselect.model.MixableSong;
import com.melvetia.mashup.ui.songselect.model.SongItem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;
import okhttp3.Response;

/** The repository as the app's graph builds it, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MashupRepositoryTest {

    /**
     * The app component's data source, fetched again for each test in setUp.
     */
    private MashupDataSource data;

    @Before
    public void setUp() {
        // Runs first so the backend is up and its url is set as the server setting before the data
        // source is taken from the app component.
        TestHost.setUpHost();
        data = ((AppController) RuntimeEnvironment.getApplication()).getAppComponent().getController();
    }

    @Test
    public void songsAndMixableSongsComeFromTheCatalogue() {
        List<SongItem> songs = data.getSongs().blockingGet();
        // The catalogue holds ten songs, and the song at index 4 has id 5, so ids follow list
        // order from 1.
        assertEquals(10, songs.size());
        SongItem fifth = songs.get(4);
        assertEquals(5, fifth.getId());
        assertEquals("Copper Sunday", fifth.getTitle());
        assertEquals("The Hollow Pines", fifth.getArtist());
        // Cover urls come back absolute, built on the backend's base url. startBackend returns
        // that same url here because the backend starts only once per JVM.
        assertEquals(TestHost.startBackend() + "/covers/5.png", fifth.getAlbumCover());

        // Song 1 is at 96 bpm: the songs within 12 bpm, closest first.
        List<Integer> ids = new ArrayList<>();
        for (MixableSong song : data.getAdditionalSongs(1).blockingGet().getMixableSongs()) {
            ids.add(song.getId());
        }
        assertEquals(Arrays.asList(2, 3, 4, 5), ids);
    }

    @Test
    public void mashupOfFourChosenSongsAndAStemSavedByMashupFiles() throws Exception {
        // Main song 6 with others 4, 9 and 2; the assertion on others below shows the response
        // keeps that order.
        MashupsResponse response = data.getMashups(request(6, 4, 9, 2)).blockingGet();
        assertEquals(6, response.getMainSong().getId());
        assertEquals(32700, response.getMainSong().getDuration());
        List<Integer> others = new ArrayList<>();
        for (MashupsResponse.SongInfo song : response.getOtherSongsList()) {
            others.add(song.getId());
        }
        assertEquals(Arrays.asList(4, 9, 2), others);

        // The cue points, read the way the game reads them, fall inside the main song.
        JSONObject json = new JSONObject(new Gson().toJson(response));
        Set<Long> starts = new HashSet<>();
        JSONArray otherSongs = json.getJSONArray("other_songs");
        for (int i = 0; i < otherSongs.length(); i++) {
            JSONArray cues = otherSongs.getJSONObject(i).getJSONArray("cue_points");
            assertTrue(cues.length() > 0);
            for (int j = 0; j < cues.length(); j++) {
                JSONObject cue = cues.getJSONObject(j);
                assertTrue(cue.getLong("main_song_position_start") >= 3000);
                assertTrue(cue.getLong("main_song_position_end") <= 32700);
                // Each cue's track name must be a key of the same song's files object, so every
                // cue names a stem that song actually has.
                assertTrue(otherSongs.getJSONObject(i).getJSONObject("files").has(cue.getString("track")));
                starts.add(cue.getLong("main_song_position_start"));
            }
        }
        // Mixing opportunities equal the number of distinct start positions over all songs' cues,
        // so two cues that start at the same main-song position count once.
        assertEquals(starts.size(), response.getMixingOpportunities());

        // Index 1 of the others is song 9; the stem is given as a server path, not a full url.
        String stem = response.getOtherSongsList().get(1).getFiles().getVocal().getFile();
        assertEquals("/files/stems/09-vocal.wav", stem);
        // The local file is made from the server path first, then the download's body is written
        // into it. try-with-resources closes both the response and the stream, even if writing
        // fails.
        File file = MashupFiles.createFile(RuntimeEnvironment.getApplication(), stem);
        try (Response download = data.downloadFile(stem); OutputStream out = new FileOutputStream(file)) {
            out.write(download.body().bytes());
        }
        assertTrue(MashupFiles.hasFile(RuntimeEnvironment.getApplication(), stem));
        File saved = MashupFiles.findFile(RuntimeEnvironment.getApplication(), stem);
        // The saved length must equal the number of bytes the backend serves for that stem.
        assertEquals(16044, saved.length());
        // Deleting removes the stem, so a later test or run does not find it already present.
        assertTrue(MashupFiles.deleteFile(saved));
        assertTrue(!MashupFiles.hasFile(RuntimeEnvironment.getApplication(), stem));
    }

    @Test
    public void errorAnswersReachTheCaller() {
        // An unknown song id, on the threads the screens use.
        String[] message = new String[1];
        // The answer is delivered on the main thread, which Robolectric does not run on its own.
        // idleUntil below runs the main looper until the observer has written either outcome into
        // the one-element array, which the anonymous observer can assign to because the array
        // reference itself is final.
        data.getAdditionalSongs(99)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        message[0] = "success";
                    }

                    @Override
                    public void onError(Throwable e) {
                        message[0] = e.getMessage();
                    }
                });
        TestHost.idleUntil(() -> message[0] != null);
        // Errors reach the caller as the HTTP status and the backend's message, joined in one
        // string.
        assertEquals("HTTP 404: Unknown song id: 99", message[0]);

        // A mashup with a song twice, and one with too few songs.
        assertArrayEquals(new String[]{"HTTP 400: Song 4 is requested twice", "HTTP 400: A mashup needs three other songs, got 1"},
                new String[]{errorOf(request(6, 4, 4, 2)), errorOf(request(6, 4))});

        try {
            // downloadFile throws IOException for an error status instead of returning the
            // response; close runs only if it returned, and then fail ends the test.
            data.downloadFile("/files/stems/99-vocal.wav").close();
            fail("unknown file downloaded");
        } catch (IOException e) {
            assertEquals("HTTP 404: Unknown file: /files/stems/99-vocal.wav", e.getMessage());
        }
    }

    /**
     * Turns a mashup call into a string: "success" when it succeeds, otherwise the error's
     * message, so both outcomes can be compared in a single assertion.
     */
    private String errorOf(MashupsRequest request) {
        return data.getMashups(request).map(r -> "success").onErrorReturn(Throwable::getMessage).blockingGet();
    }

    /**
     * Builds a request with the main song and the others in the given order, under a fixed device
     * id. The others may be of any length and may repeat, which the error cases use.
     */
    private static MashupsRequest request(int main, Integer... others) {
        MashupsRequest.SongIds ids = new MashupsRequest.SongIds();
        ids.setMainSongMid(main);
        ids.setOtherSongMids(Arrays.asList(others));
        MashupsRequest request = new MashupsRequest();
        request.setMashup(ids);
        request.setDeviceId("test-device");
        return request;
    }
}
