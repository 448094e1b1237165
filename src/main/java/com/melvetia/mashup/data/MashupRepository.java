/*
 * Each MashupDataSource call is passed to one of the collaborators given at construction. Song,
 * version and mashup reads go to MashupApi, downloadFile goes to FileDownloadSource, and the
 * preference getters and setters go to PreferenceStore. The Singles come back unchanged, so with
 * MashupApiClient each request is sent only when subscribed, on the subscriber's thread, and is
 * sent again on every new subscription.
 */
package com.melvetia.mashup.data;

import android.content.Context;

import com.melvetia.mashup.data.remote.FileDownloadSource;
import com.melvetia.mashup.data.remote.MashupApi;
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
 * The one MashupDataSource: preferences from the PreferenceStore, server data from the MashupApi,
 * files from the FileDownloadSource. It adds no caching and no threading of its own.
 */
public class MashupRepository implements MashupDataSource {

    private final Context context;

    private final PreferenceStore preferenceStore;

    private final MashupApi mashupApi;

    private final FileDownloadSource fileDownloadSource;

    public MashupRepository(Context context, PreferenceStore preferenceStore, MashupApi mashupApi, FileDownloadSource fileDownloadSource) {
        this.context = context;
        this.preferenceStore = preferenceStore;
        this.mashupApi = mashupApi;
        this.fileDownloadSource = fileDownloadSource;
    }

    @Override
    public Single<List<SongItem>> getSongs() {
        return mashupApi.getSongs();
    }

    @Override
    public Single<MixableSongResponse> getAdditionalSongs(int id) {
        return mashupApi.getMixableSongs(id);
    }

    @Override
    public Single<List<VersionInfo>> getVersionInfos() {
        return mashupApi.getVersionInfos();
    }

    @Override
    public Single<MashupsResponse> getMashups(MashupsRequest request) {
        // Although the method is named get, the request goes out as a POST. Gson writes the
        // MashupsRequest as the JSON body sent to "/mashups".
        return mashupApi.postMashups(request);
    }

    @Override
    public Response downloadFile(String url) throws IOException {
        // This blocks the calling thread until the headers arrive. The caller owns the returned
        // response and must close it. With HttpFileDownloader, a non-2xx answer throws an
        // IOException whose text comes from HttpErrors, and the response is closed before the
        // throw.
        return fileDownloadSource.download(url);
    }

    /**
     * Preference reads and writes go straight to the store with nothing cached here, so each
     * getter returns what the store holds at that moment.
     */
    @Override
    public boolean isFirstTimeLaunch() {
        return preferenceStore.isFirstTimeLaunch();
    }

    @Override
    public void setFirstTimeLaunch(boolean isFirstTimeLaunch) {
        preferenceStore.setFirstTimeLaunch(isFirstTimeLaunch);
    }

    @Override
    public boolean shouldShowTutorial() {
        return preferenceStore.shouldShowTutorial();
    }

    @Override
    public void setShouldShowTutorial(boolean shouldShow) {
        preferenceStore.setShouldShowTutorial(shouldShow);
    }

    @Override
    public long getLoadingGameplayTimeStart() {
        return preferenceStore.getLoadingGameplayTimeStart();
    }

    @Override
    public void setLoadingGameplayTimeStart(long time) {
        preferenceStore.setLoadingGameplayTimeStart(time);
    }

    @Override
    public long getOptionalUpdateDialogClosedTime() {
        return preferenceStore.getOptionalUpdateDialogClosedTime();
    }

    @Override
    public void setOptionalUpdateDialogClosedTime(long time) {
        preferenceStore.setOptionalUpdateDialogClosedTime(time);
    }
}
