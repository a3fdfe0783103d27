/*
 * Wraps TribuneModule.provideGson as a Factory; each get calls the module anew, so every call
 * builds a new Gson with the TribuneVideo deserializer, and a null result raises an exception.
 */
package com.dravetec.core.di.modules;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class TribuneModule_ProvideGsonFactory implements Factory<Gson> {
  private final TribuneModule module;

  public TribuneModule_ProvideGsonFactory(TribuneModule module) {
    this.module = module;
  }

  @Override
  public Gson get() {
    return provideInstance(module);
  }

  public static Gson provideInstance(TribuneModule module) {
    return proxyProvideGson(module);
  }

  public static TribuneModule_ProvideGsonFactory create(TribuneModule module) {
    return new TribuneModule_ProvideGsonFactory(module);
  }

  /**
   * Static entry point that DaggerTribuneComponent calls directly, without a Factory object.
   */
  public static Gson proxyProvideGson(TribuneModule instance) {
    return Preconditions.checkNotNull(
        instance.provideGson(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
