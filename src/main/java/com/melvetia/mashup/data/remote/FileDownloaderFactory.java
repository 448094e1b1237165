package com.melvetia.mashup.data.remote;

import dagger.internal.Factory;

/**
 * Builds a new HttpFileDownloader on every get(). The single shared downloader comes from the
 * DoubleCheck wrapper in AppComponentImpl.
 */
public final class FileDownloaderFactory implements Factory<HttpFileDownloader> {
  /**
   * Holds no state, so one factory serves every caller.
   */
  private static final FileDownloaderFactory INSTANCE = new FileDownloaderFactory();

  @Override
  public HttpFileDownloader get() {
    return newInstance();
  }

  public static FileDownloaderFactory getInstance() {
    return INSTANCE;
  }

  public static HttpFileDownloader newInstance() {
    // Each call builds its own OkHttpClient.
    return new HttpFileDownloader();
  }
}
