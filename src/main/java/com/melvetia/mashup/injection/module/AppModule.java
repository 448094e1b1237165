/*
 * Binds interfaces to concrete objects for the factories in this package. Each provide method
 * takes an implementation and returns it typed as the interface; for example, provideController(r)
 * returns the same MashupRepository r as a MashupDataSource. It also supplies the Application as
 * the Context and a fixed preferences file name.
 */
package com.melvetia.mashup.injection.module;

import android.app.Application;
import android.content.Context;

import com.melvetia.mashup.data.MashupDataSource;
import com.melvetia.mashup.data.MashupRepository;
import com.melvetia.mashup.data.remote.FileDownloadSource;
import com.melvetia.mashup.data.remote.HttpFileDownloader;
import com.melvetia.mashup.data.remote.MashupApi;
import com.melvetia.mashup.data.remote.MashupApiClient;
import com.melvetia.mashup.preferences.AppPreferences;
import com.melvetia.mashup.preferences.PreferenceStore;

public class AppModule {

    private final Application application;

    public AppModule(Application app) {
      application = app;
    }

    Context provideContext() {
        return application;
    }

    MashupApi provideRepository(MashupApiClient mashupApi){
        return mashupApi;
    }

    FileDownloadSource provideAdapter(HttpFileDownloader downloader) {
        return downloader;
    }

    PreferenceStore providePreferenceStore(AppPreferences appPreferences) {
        return appPreferences;
    }

    MashupDataSource provideController(MashupRepository mashupRepository) {
        return mashupRepository;
    }

    /**
     * Constant name, which AppComponentImpl routes through PreferencesNameFactory into
     * AppPreferences as the SharedPreferences file.
     */
    String providePreferencesName() {
        return "MelvetiaPrefs";
    }

}
