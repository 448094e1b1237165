/*
 * Supplies the PreferenceStore by taking an AppPreferences from its provider and returning it
 * through AppModule.providePreferenceStore, so the store and the preferences object are the same
 * instance. get() caches nothing; the memoized AppPreferences provider in AppComponentImpl is what
 * keeps the store backed by one wrapper.
 */
package com.melvetia.mashup.injection.module;

import com.melvetia.mashup.preferences.AppPreferences;
import com.melvetia.mashup.preferences.PreferenceStore;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PreferenceStoreFactory implements Factory<PreferenceStore> {
  private final AppModule module;

  private final Provider<AppPreferences> inputProvider;

  public PreferenceStoreFactory(AppModule module, Provider<AppPreferences> inputProvider) {
    this.module = module;
    this.inputProvider = inputProvider;
  }

  @Override
  public PreferenceStore get() {
    return newInstance(module, inputProvider);
  }

  public static PreferenceStore newInstance(AppModule module, Provider<AppPreferences> inputProvider) {
    return providePreferenceStore(module, inputProvider.get());
  }

  public static PreferenceStoreFactory create(AppModule module, Provider<AppPreferences> inputProvider) {
    return new PreferenceStoreFactory(module, inputProvider);
  }

  public static PreferenceStore providePreferenceStore(AppModule instance, AppPreferences input) {
    // Turns a null from the module into a NullPointerException carrying this message.
    return Preconditions.checkNotNull(
        instance.providePreferenceStore(input), 
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
