/*
 * Implements DataComponent, which depends on an already built AppComponent instead of owning an
 * Application itself. The builder needs both a FragmentPresenterModule and that AppComponent.
 * initialize then wraps the module's fragment-manager factory in DoubleCheck and feeds it an
 * Application taken from the parent component on demand. Injecting a BaseActivity hands it the
 * cached AppFragmentManager, so every activity injected through one component instance shares that
 * manager.
 */
package com.dravetec.core.di.components;

import android.app.Application;

import com.dravetec.core.di.modules.FragmentPresenterModule;
import com.dravetec.core.di.modules.FragmentPresenterModule_ProvideFragmentManagerFactory;
import com.dravetec.core.ui.BaseActivity;
import com.dravetec.core.ui.BaseActivity_MembersInjector;
import com.dravetec.core.utils.AppFragmentManager;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerDataComponent implements DataComponent {
  private Provider<AppFragmentManager> fragmentManagerProvider;

  private DaggerDataComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {
    // The Application is fetched lazily through ApplicationProvider, so the parent component is
    // queried only when the fragment manager is first requested.
    this.fragmentManagerProvider =
        DoubleCheck.provider(
            FragmentPresenterModule_ProvideFragmentManagerFactory.create(
                builder.fragmentPresenterModule, new ApplicationProvider(builder.appComponent)));
  }

  @Override
  public void inject(BaseActivity baseActivity) {
    injectBaseActivity(baseActivity);
  }

  private BaseActivity injectBaseActivity(BaseActivity instance) {
    BaseActivity_MembersInjector.injectAppFragmentManager(instance, fragmentManagerProvider.get());
    return instance;
  }

  public static final class Builder {
    private FragmentPresenterModule fragmentPresenterModule;

    private AppComponent appComponent;

    private Builder() {}

    public DataComponent build() {
      // Both requirements are checked before construction; a missing one throws instead of
      // producing a component with null fields.
      Preconditions.checkBuilderRequirement(fragmentPresenterModule, FragmentPresenterModule.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerDataComponent(this);
    }

    public Builder fragmentPresenterModule(FragmentPresenterModule fragmentPresenterModule) {
      this.fragmentPresenterModule = Preconditions.checkNotNull(fragmentPresenterModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }
  }

  /**
   * Adapts the parent component's application() accessor to a Provider, turning a null return into
   * an exception because the accessor is not marked nullable.
   */
  private static class ApplicationProvider implements Provider<Application> {
    private final AppComponent appComponent;

    ApplicationProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public Application get() {
      return Preconditions.checkNotNull(
          appComponent.application(), "Cannot return null from a non-@Nullable component method");
    }
  }
}
