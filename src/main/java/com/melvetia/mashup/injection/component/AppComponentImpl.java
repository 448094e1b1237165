/*
 * Builds and holds the app-wide object graph from one AppModule: preferences, the remote API, the
 * file downloader, the repository and the data source built on it. The builder must be given a
 * module before build(), and the constructor only wires providers in initialize without creating
 * any of those objects. Most providers are wrapped in DoubleCheck, so each object is made lazily
 * on its first get() and then reused for the life of this component. getController and
 * injectAppController both draw from controllerProvider, so callers and the AppController share
 * one data source instance.
 */
package com.melvetia.mashup.injection.component;

import com.melvetia.mashup.AppController;
import com.melvetia.mashup.AppDataSourceBinder;
import com.melvetia.mashup.data.MashupDataSource;
import com.melvetia.mashup.data.MashupRepository;
import com.melvetia.mashup.data.MashupRepositoryFactory;
import com.melvetia.mashup.data.remote.FileDownloadSource;
import com.melvetia.mashup.data.remote.FileDownloaderFactory;
import com.melvetia.mashup.data.remote.HttpFileDownloader;
import com.melvetia.mashup.data.remote.MashupApi;
import com.melvetia.mashup.data.remote.MashupApiClient;
import com.melvetia.mashup.data.remote.MashupApiClientFactory;
import com.melvetia.mashup.injection.module.AdapterFactory;
import com.melvetia.mashup.injection.module.ApplicationContextFactory;
import com.melvetia.mashup.injection.module.AppModule;
import com.melvetia.mashup.injection.module.ControllerFactory;
import com.melvetia.mashup.injection.module.PreferenceStoreFactory;
import com.melvetia.mashup.injection.module.PreferencesNameFactory;
import com.melvetia.mashup.injection.module.RepositoryFactory;
import com.melvetia.mashup.preferences.AppPreferences;
import com.melvetia.mashup.preferences.AppPreferencesFactory;
import com.melvetia.mashup.preferences.PreferenceStore;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppComponentImpl implements AppComponent {

    private Provider<HttpFileDownloader> httpFileDownloaderProvider;

    private Provider<MashupApi> mashupApiProvider;

    private AppModule appModule;

    private PreferencesNameFactory preferencesNameFactory;

    private Provider<FileDownloadSource> fileDownloadSourceProvider;

    /**
     * Left unwrapped, like preferencesNameFactory, because each get() just asks the module again,
     * and the module returns the same Application every time.
     */
    private ApplicationContextFactory contextFactory;

    private Provider<AppPreferences> preferencesProvider;

    private Provider<MashupApiClient> mashupApiClientProvider;

    private Provider<PreferenceStore> preferenceStoreProvider;

    private Provider<MashupRepository> mashupRepositoryProvider;

    /**
     * Top of the graph; a get() here builds the repository through mashupRepositoryProvider before
     * the data source can be returned.
     */
    private Provider<MashupDataSource> controllerProvider;

    private AppComponentImpl(AppComponentBuilder builder) {
        initialize(builder);
    }

    public static AppComponentBuilder builder() {
        return new AppComponentBuilder();
    }

    /**
     * Order matters: each provider must be created before the factories that depend on it.
     */
    private void initialize(final AppComponentBuilder builder) {
        // Later lines read these fields as arguments, so a provider created after the factory that
        // uses it would be passed in as null and would only fail when that factory's get() runs.
        this.contextFactory = ApplicationContextFactory.create(builder.appModule);
        this.preferencesNameFactory = PreferencesNameFactory.create(builder.appModule);
        this.preferencesProvider = DoubleCheck.provider(AppPreferencesFactory.create(contextFactory, preferencesNameFactory));
        this.preferenceStoreProvider = DoubleCheck.provider(PreferenceStoreFactory.create(builder.appModule, preferencesProvider));
        // These getInstance factories take no inputs; the DoubleCheck wrapping keeps one API
        // client, and below one downloader, per component.
        this.mashupApiClientProvider = DoubleCheck.provider(MashupApiClientFactory.getInstance());
        this.mashupApiProvider = DoubleCheck.provider(RepositoryFactory.create(builder.appModule, mashupApiClientProvider));
        this.httpFileDownloaderProvider = DoubleCheck.provider(FileDownloaderFactory.getInstance());
        this.fileDownloadSourceProvider = DoubleCheck.provider(AdapterFactory.create(builder.appModule, httpFileDownloaderProvider));
        // The repository takes four inputs, so all four providers above must already be assigned
        // by this point; contextFactory is the only unwrapped one among them.
        this.mashupRepositoryProvider = DoubleCheck.provider(MashupRepositoryFactory.create(contextFactory, preferenceStoreProvider, mashupApiProvider, fileDownloadSourceProvider));
        this.controllerProvider = DoubleCheck.provider(ControllerFactory.create(builder.appModule, mashupRepositoryProvider));
        this.appModule = builder.appModule;
    }

    @Override
    public void injectAppController(AppController appController) {
        injectAppControllerMembers(appController);
    }

    @Override
    public MashupDataSource getController() {
        // The first call builds the repository and its dependencies; later calls return the same
        // memoized object.
        return controllerProvider.get();
    }

    private AppController injectAppControllerMembers(AppController instance) {
        // Passes the memoized data source to the controller through AppDataSourceBinder, so
        // injecting twice sets the same instance again.
        AppDataSourceBinder.setDataSource(instance, controllerProvider.get());
        return instance;
    }

    public static final class AppComponentBuilder {
        private AppModule appModule;

        private AppComponentBuilder() {
        }

        /**
         * Fails fast with IllegalStateException naming AppModule when setAppModule was never
         * called.
         */
        public AppComponent build() {
            if (appModule == null) {
                throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
            }
            return new AppComponentImpl(this);
        }

        public AppComponentBuilder setAppModule(AppModule appModule) {
            // A null module is rejected here with NullPointerException, so build() can only see a
            // module that was never set.
            this.appModule = Preconditions.checkNotNull(appModule);
            return this;
        }
    }
}
