/*
 * Builds a new AppPreferences on each get() from the current context and file name, with no null
 * check on either. AppComponentImpl wraps it in DoubleCheck, so only one instance is created per
 * component.
 */
package com.melvetia.mashup.preferences;

import android.content.Context;

import javax.inject.Provider;

import dagger.internal.Factory;

public final class AppPreferencesFactory implements Factory<AppPreferences> {
  private final Provider<Context> contextProvider;

  private final Provider<String> nameProvider;

  public AppPreferencesFactory(Provider<Context> contextProvider, Provider<String> nameProvider) {
    this.contextProvider = contextProvider;
    this.nameProvider = nameProvider;
  }

  @Override
  public AppPreferences get() {
    return newInstance(contextProvider, nameProvider);
  }

  public static AppPreferences newInstance(Provider<Context> contextProvider, Provider<String> nameProvider) {
    // Both providers are read only at this point, so the SharedPreferences file is requested on
    // first use, not when the factory is made.
    return new AppPreferences(contextProvider.get(), nameProvider.get());
  }

  public static AppPreferencesFactory create(Provider<Context> contextProvider, Provider<String> nameProvider) {
    return new AppPreferencesFactory(contextProvider, nameProvider);
  }
}
