package com.melvetia.mashup;

import android.app.Application;

import com.melvetia.mashup.data.MashupDataSource;
import com.melvetia.mashup.data.remote.StagingClient;
import com.melvetia.mashup.injection.component.AppComponent;
import com.melvetia.mashup.injection.component.AppComponentImpl;
import com.melvetia.mashup.injection.module.AppModule;

import timber.log.Timber;

/**
 * The application: builds the app-wide graph once and holds the clients the screens share.
 */
public class AppController extends Application {

    /** The raw-JSON client of the older song picker. */
    public StagingClient stagingClient;

    /** Set by AppDataSourceBinder when the graph injects this application. */
    MashupDataSource dataSource;

    /**
     * Built once in onCreate and never replaced; null before onCreate has run.
     */
    private AppComponent appComponent;

    @Override
    public void onCreate() {
        super.onCreate();
        // Trees are process-wide; a second Application in the same process must not log twice.
        if (Timber.treeCount() == 0) {
            Timber.plant(new Timber.DebugTree());
        }
        stagingClient = new StagingClient();
        appComponent = AppComponentImpl.builder()
                .setAppModule(new AppModule(this))
                .build();
        // Injection sets dataSource through AppDataSourceBinder, so dataSource stays null until
        // this call returns.
        appComponent.injectAppController(this);
    }

    /**
     * Returns null if called before onCreate.
     */
    public AppComponent getAppComponent() {
        return appComponent;
    }
}
