package com.melvetia.mashup.data.remote;

import dagger.internal.Factory;

/**
 * Builds a new MashupApiClient on every get(). The single shared client comes from the DoubleCheck
 * wrapper in AppComponentImpl.
 */
public final class MashupApiClientFactory implements Factory<MashupApiClient> {
  /**
   * Holds no state, so one factory is shared.
   */
  private static final MashupApiClientFactory INSTANCE = new MashupApiClientFactory();

  @Override
  public MashupApiClient get() {
    return newInstance();
  }

  public static MashupApiClientFactory getInstance() {
    return INSTANCE;
  }

  public static MashupApiClient newInstance() {
    // Each call builds a client with its own connection pool.
    return new MashupApiClient();
  }
}
