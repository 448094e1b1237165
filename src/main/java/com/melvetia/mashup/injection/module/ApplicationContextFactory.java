/*
 * Supplies the module's Application as a Context, with get() going through provideContext and
 * provideNonNullContext so the value is null-checked on every call. No value is cached, but the
 * module always returns the same Application object.
 */
package com.melvetia.mashup.injection.module;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationContextFactory implements Factory<Context> {
  private final AppModule module;

  public ApplicationContextFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    return provideContext(module);
  }

  public static Context provideContext(AppModule instance) {
    return provideNonNullContext(instance);
  }

  public static ApplicationContextFactory create(AppModule module) {
    return new ApplicationContextFactory(module);
  }

  public static Context provideNonNullContext(AppModule instance) {
    return Preconditions.checkNotNull(
        instance.provideContext(), 
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
