/*
 * Supplies MashupApi by taking a MashupApiClient from its provider and returning it through
 * AppModule.provideRepository, so the API and the client are one object. Each get() pulls from the
 * provider again and null-checks the result; single-instance behavior comes from DoubleCheck in
 * AppComponentImpl.
 */
package com.melvetia.mashup.injection.module;

import com.melvetia.mashup.data.remote.MashupApi;
import com.melvetia.mashup.data.remote.MashupApiClient;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RepositoryFactory implements Factory<MashupApi> {
  private final AppModule module;

  private final Provider<MashupApiClient> inputProvider;

  public RepositoryFactory(AppModule module, Provider<MashupApiClient> inputProvider) {
    this.module = module;
    this.inputProvider = inputProvider;
  }

  @Override
  public MashupApi get() {
    return newInstance(module, inputProvider);
  }

  public static MashupApi newInstance(AppModule module, Provider<MashupApiClient> inputProvider) {
    // Pulling the client here keeps construction lazy, since create() only stores the module and
    // provider.
    return provideRepository(module, inputProvider.get());
  }

  public static RepositoryFactory create(AppModule module, Provider<MashupApiClient> inputProvider) {
    return new RepositoryFactory(module, inputProvider);
  }

  public static MashupApi provideRepository(AppModule instance, MashupApiClient input) {
    return Preconditions.checkNotNull(
        instance.provideRepository(input), 
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
