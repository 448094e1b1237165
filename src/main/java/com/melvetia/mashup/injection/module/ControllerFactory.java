/*
 * Supplies the app's MashupDataSource by pulling a MashupRepository from its provider and passing
 * it to AppModule.provideController, which returns that repository itself. Each get() repeats the
 * pull and the null check; AppComponentImpl wraps this factory in DoubleCheck, so it runs once per
 * component.
 */
package com.melvetia.mashup.injection.module;

import com.melvetia.mashup.data.MashupDataSource;
import com.melvetia.mashup.data.MashupRepository;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ControllerFactory implements Factory<MashupDataSource> {
  private final AppModule module;

  private final Provider<MashupRepository> inputProvider;

  public ControllerFactory(AppModule module, Provider<MashupRepository> inputProvider) {
    this.module = module;
    this.inputProvider = inputProvider;
  }

  @Override
  public MashupDataSource get() {
    return newInstance(module, inputProvider);
  }

  public static MashupDataSource newInstance(AppModule module, Provider<MashupRepository> inputProvider) {
    // The repository is fetched here rather than in the constructor, so creating this factory
    // builds nothing.
    return provideController(module, inputProvider.get());
  }

  public static ControllerFactory create(AppModule module, Provider<MashupRepository> inputProvider) {
    return new ControllerFactory(module, inputProvider);
  }

  public static MashupDataSource provideController(AppModule instance, MashupRepository input) {
    return Preconditions.checkNotNull(
        instance.provideController(input), 
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
