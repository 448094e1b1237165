/*
 * A MashupRepository is assembled from four providers. Nothing is fetched from them when the
 * factory is made. Each get() asks every provider for its value at that moment, so whether the
 * context, preferences, api and downloader are shared depends only on how each provider is scoped.
 */
package com.melvetia.mashup.data;

import android.content.Context;

import com.melvetia.mashup.data.remote.FileDownloadSource;
import com.melvetia.mashup.data.remote.MashupApi;
import com.melvetia.mashup.preferences.PreferenceStore;

import javax.inject.Provider;

import dagger.internal.Factory;

/**
 * Builds a new MashupRepository on every get(). Single-instance behaviour comes only from the
 * DoubleCheck wrapper in AppComponentImpl.
 */
public final class MashupRepositoryFactory implements Factory<MashupRepository> {
  private final Provider<Context> contextProvider;

  private final Provider<PreferenceStore> preferenceStoreProvider;

  private final Provider<MashupApi> mashupApiProvider;

  private final Provider<FileDownloadSource> fileDownloadSourceProvider;

  public MashupRepositoryFactory(Provider<Context> contextProvider, Provider<PreferenceStore> preferenceStoreProvider,
      Provider<MashupApi> mashupApiProvider, Provider<FileDownloadSource> fileDownloadSourceProvider) {
    this.contextProvider = contextProvider;
    this.preferenceStoreProvider = preferenceStoreProvider;
    this.mashupApiProvider = mashupApiProvider;
    this.fileDownloadSourceProvider = fileDownloadSourceProvider;
  }

  @Override
  public MashupRepository get() {
    return newInstance(contextProvider, preferenceStoreProvider, mashupApiProvider, fileDownloadSourceProvider);
  }

  public static MashupRepository newInstance(Provider<Context> contextProvider, Provider<PreferenceStore> preferenceStoreProvider,
      Provider<MashupApi> mashupApiProvider, Provider<FileDownloadSource> fileDownloadSourceProvider) {
    // The providers are queried in constructor order: context, preference store, api, then
    // downloader. An unscoped provider may build a new object on each of these calls.
    return new MashupRepository(contextProvider.get(), preferenceStoreProvider.get(), mashupApiProvider.get(), fileDownloadSourceProvider.get());
  }

  /**
   * This only wraps the providers. No dependency is built until get() or newInstance runs.
   */
  public static MashupRepositoryFactory create(Provider<Context> contextProvider, Provider<PreferenceStore> preferenceStoreProvider,
      Provider<MashupApi> mashupApiProvider, Provider<FileDownloadSource> fileDownloadSourceProvider) {
    return new MashupRepositoryFactory(contextProvider, preferenceStoreProvider, mashupApiProvider, fileDownloadSourceProvider);
  }
}
