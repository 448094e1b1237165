/*
 * Supplies the FileDownloadSource by taking an HttpFileDownloader from its provider and passing it
 * through AppModule.provideAdapter, which returns that same downloader. Nothing is cached here:
 * each get() asks the input provider again, so single-instance behavior comes from the DoubleCheck
 * wrapping in AppComponentImpl.
 */
package com.melvetia.mashup.injection.module;

import com.melvetia.mashup.data.remote.FileDownloadSource;
import com.melvetia.mashup.data.remote.HttpFileDownloader;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AdapterFactory implements Factory<FileDownloadSource> {
  private final AppModule module;

  private final Provider<HttpFileDownloader> inputProvider;

  public AdapterFactory(AppModule module, Provider<HttpFileDownloader> inputProvider) {
    this.module = module;
    this.inputProvider = inputProvider;
  }

  @Override
  public FileDownloadSource get() {
    return newInstance(module, inputProvider);
  }

  public static FileDownloadSource newInstance(AppModule module, Provider<HttpFileDownloader> inputProvider) {
    return provideAdapter(module, inputProvider.get());
  }

  public static AdapterFactory create(AppModule module, Provider<HttpFileDownloader> inputProvider) {
    return new AdapterFactory(module, inputProvider);
  }

  public static FileDownloadSource provideAdapter(AppModule instance, HttpFileDownloader input) {
    // A null from the module becomes a NullPointerException with this message instead of a null
    // dependency.
    return Preconditions.checkNotNull(
        instance.provideAdapter(input), 
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
