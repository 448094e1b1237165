package com.melvetia.mashup.data;

import com.melvetia.mashup.preferences.PreferenceStore;
import com.melvetia.mashup.ui.download.model.MashupsResponse;
import com.melvetia.mashup.ui.songselect.model.MashupsRequest;
import com.melvetia.mashup.ui.songselect.model.MixableSongResponse;
import com.melvetia.mashup.ui.songselect.model.SongItem;
import com.melvetia.mashup.ui.update.VersionInfo;

import java.io.IOException;
import java.util.List;

import io.reactivex.Single;
import okhttp3.Response;

/**
 * Everything the screens read and store: the preferences plus the mashup server's answers.
 */
public interface MashupDataSource extends PreferenceStore {

    /**
     * Each Single sends its request when subscribed, on the subscriber's thread; the repository
     * adds no scheduling.
     */
    Single<List<SongItem>> getSongs();

    /**
     * The songs that mix with the song of this id.
     */
    Single<MixableSongResponse> getAdditionalSongs(int id);

    Single<List<VersionInfo>> getVersionInfos();

    /**
     * A failed answer reaches the subscriber as an IOException carrying the HTTP code and the
     * server's error.
     */
    Single<MashupsResponse> getMashups(MashupsRequest request);

    /**
     * Blocking GET of a stem's "file" value or an APK url; relative values resolve against the
     * server's base url. The caller closes the response.
     */
    Response downloadFile(String url) throws IOException;
}
