/*
 * Supplies the SharedPreferences file name from AppModule, null-checking it on each get(); because
 * the module returns a constant, every call yields the same string.
 */
package com.melvetia.mashup.injection.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PreferencesNameFactory implements Factory<String> {
  private final AppModule module;

  public PreferencesNameFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public String get() {
    return providePreferencesName(module);
  }

  public static String providePreferencesName(AppModule instance) {
    return provideNonNullPreferencesName(instance);
  }

  public static PreferencesNameFactory create(AppModule module) {
    return new PreferencesNameFactory(module);
  }

  /**
   * Both static entry points end here, so direct callers get the same null check as get().
   */
  public static String provideNonNullPreferencesName(AppModule instance) {
    return Preconditions.checkNotNull(
        instance.providePreferencesName(), 
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
