/*
 * Implements TribuneComponent by building the Tribune networking chain afresh on every request,
 * with no caching. Injecting a TribuneViewModel calls providePresenter, which needs
 * provideWebService, which needs provideRetrofit, which in turn creates a new Gson and an
 * OkHttpClient with a new logging interceptor. Each injection therefore gets its own presenter,
 * service, Retrofit and HTTP client. The module may be passed to the builder or left out, in which
 * case build makes a default TribuneModule.
 */
package com.dravetec.core.di.components;

import com.dravetec.core.api.TribuneService;
import com.dravetec.core.di.modules.TribuneModule;
import com.dravetec.core.di.modules.TribuneModule_ProvideGsonFactory;
import com.dravetec.core.di.modules.TribuneModule_ProvideHttpLoggingInterceptorFactory;
import com.dravetec.core.di.modules.TribuneModule_ProvideOkHttpClientFactory;
import com.dravetec.core.di.modules.TribuneModule_ProvideRetrofitFactory;
import com.dravetec.core.di.modules.TribuneModule_ProvideTribunePresenterFactory;
import com.dravetec.core.di.modules.TribuneModule_ProvideWebServiceFactory;
import com.dravetec.core.viewmodel.TribunePresenter;
import com.dravetec.core.viewmodel.TribuneViewModel;
import com.dravetec.core.viewmodel.TribuneViewModel_MembersInjector;

import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class DaggerTribuneComponent implements TribuneComponent {
  /**
   * Kept directly rather than behind providers because none of the module's bindings are scoped;
   * each private provide method calls into it anew.
   */
  private TribuneModule tribuneModule;

  private DaggerTribuneComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Shortcut for a component that uses a default TribuneModule.
   */
  public static TribuneComponent create() {
    return new Builder().build();
  }

  private void initialize(final Builder builder) {
    this.tribuneModule = builder.tribuneModule;
  }

  /**
   * The interceptor is created inline for each client, so no two clients built here share an
   * interceptor instance.
   */
  private OkHttpClient provideOkHttpClient() {
    return TribuneModule_ProvideOkHttpClientFactory.proxyProvideOkHttpClient(
        tribuneModule, TribuneModule_ProvideHttpLoggingInterceptorFactory.proxyProvideHttpLoggingInterceptor(tribuneModule));
  }

  private Retrofit provideRetrofit() {
    return TribuneModule_ProvideRetrofitFactory.proxyProvideRetrofit(
        tribuneModule, TribuneModule_ProvideGsonFactory.proxyProvideGson(tribuneModule), provideOkHttpClient());
  }

  private TribuneService provideWebService() {
    return TribuneModule_ProvideWebServiceFactory.proxyProvideWebService(
        tribuneModule, provideRetrofit());
  }

  private TribunePresenter providePresenter() {
    return TribuneModule_ProvideTribunePresenterFactory.proxyProvideTribunePresenter(
        tribuneModule, provideWebService());
  }

  @Override
  public void inject(TribuneViewModel tribuneViewModel) {
    injectTribuneViewModel(tribuneViewModel);
  }

  private TribuneViewModel injectTribuneViewModel(TribuneViewModel instance) {
    TribuneViewModel_MembersInjector.injectPresenter(instance, providePresenter());
    return instance;
  }

  public static final class Builder {
    private TribuneModule tribuneModule;

    private Builder() {}

    public TribuneComponent build() {
      // A default module is made only when none was supplied; the setter rejects null, so a module
      // passed in explicitly is never replaced.
      if (tribuneModule == null) {
        this.tribuneModule = new TribuneModule();
      }
      return new DaggerTribuneComponent(this);
    }

    public Builder tribuneModule(TribuneModule tribuneModule) {
      this.tribuneModule = Preconditions.checkNotNull(tribuneModule);
      return this;
    }
  }
}
