package com.melvetia.mashup.data.remote;

import com.melvetia.mashup.ui.download.model.MashupsResponse;
import com.melvetia.mashup.ui.songselect.model.MashupsRequest;
import com.melvetia.mashup.ui.songselect.model.MixableSongResponse;
import com.melvetia.mashup.ui.songselect.model.SongItem;
import com.melvetia.mashup.ui.update.VersionInfo;

import java.util.List;

import io.reactivex.Single;

/**
 * The mashup server's JSON routes. Each Single does its request when subscribed, on the
 * subscriber's thread.
 */
public interface MashupApi {

    Single<List<SongItem>> getSongs();

    /**
     * songId goes into the path; 12 requests /songs/12/mixable.
     */
    Single<MixableSongResponse> getMixableSongs(int songId);

    Single<List<VersionInfo>> getVersionInfos();

    /**
     * Each subscription sends another POST.
     */
    Single<MashupsResponse> postMashups(MashupsRequest request);
}
