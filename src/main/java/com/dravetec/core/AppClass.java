package com.dravetec.core;

import android.app.Application;

import com.dravetec.core.configurations.BaseMobileChannelConfiguration;
import com.dravetec.core.di.components.AppComponent;
import com.dravetec.core.di.components.DaggerAppComponent;
import com.dravetec.core.di.components.DaggerDataComponent;
import com.dravetec.core.di.components.DataComponent;
import com.dravetec.core.di.modules.AppModule;
import com.dravetec.core.di.modules.FragmentPresenterModule;
import com.dravetec.core.model.amcn.feeds.schema.config.AppKeys;
import com.dravetec.core.model.amcn.feeds.schema.config.Config;
import com.dravetec.core.ui.BaseFragment;
import com.dravetec.core.utils.AppFragmentManager;
import com.dravetec.core.utils.DeepLinkHelper;
import com.dravetec.core.utils.Keys;
import com.dravetec.core.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's Application base between CoreAppClass and the app class: the static entry points the
 * Java code uses, and the legacy Dagger graph.
 */
public abstract class AppClass extends CoreAppClass {

    private static final String TAG = "AppClass";

    /** Cleared before each config request, set when a config is stored. */
    public static boolean isLoadedConfig;

    private AppComponent appComponent;
    private DataComponent dataComponent;
    private DeepLinkHelper deepLinkHelper;
    private boolean offline;
    /**
     * On by default; subclasses can turn it off.
     */
    protected boolean isScreenProtect = true;

    public static AppClass get() {
        // Throws ClassCastException if the running Application is not an AppClass.
        return (AppClass) CoreAppClass.Companion.get();
    }

    public static Config getConfig() {
        return CoreAppClass.Companion.getConfig();
    }

    public static BaseMobileChannelConfiguration getChannelConfiguration() {
        return (BaseMobileChannelConfiguration) get().getChannelConfig();
    }

    public static boolean isLoadedConfig() {
        return isLoadedConfig;
    }

    public static String getDeviceType() {
        return CoreAppClass.Companion.getDeviceType();
    }

    public static Keys getKeys() {
        return Keys.getInstance();
    }

    public static DeepLinkHelper getDeepLinkHelper() {
        AppClass app = get();
        if (app.deepLinkHelper == null) {
            // Made once by the subclass on first use, then reused.
            app.deepLinkHelper = app.internalGetDeepLinkHelper();
        }
        return app.deepLinkHelper;
    }

    /**
     * The Adobe resources the premier check asks for: the ad-free one, then the default one.
     */
    public static List<String> getResourceIds() {
        List<String> resourceIds = new ArrayList<>();
        Config config = getConfig();
        // The list is empty when no config or no app keys have loaded yet; the two values are
        // added even when null.
        AppKeys appKeys = config == null || config.getApp() == null ? null : config.getApp().getAppKeys();
        if (appKeys != null) {
            resourceIds.add(appKeys.getAdobeResourceAdfree());
            resourceIds.add(appKeys.getAdobeResourceDefault());
        }
        return resourceIds;
    }

    public static String getTribuneBaseURL() {
        return "https://tribune.example/";
    }

    public static String getTribuneNetworkParam() {
        // This is the channel name with a trailing slash, so a channel "abc" gives "abc/".
        return get().getChannelConfig().getChannel().getName() + "/";
    }

    protected abstract DeepLinkHelper internalGetDeepLinkHelper();

    @Override
    public void setConfig(Config config) {
        // The flag is set only after the config is stored, so a reader that sees it true also
        // finds the config.
        super.setConfig(config);
        isLoadedConfig = true;
    }

    public AppComponent getAppComponent() {
        if (appComponent == null) {
            // Built on first use; getDataComponent depends on it and builds it first if needed.
            appComponent = DaggerAppComponent.builder().appModule(new AppModule(this)).build();
        }
        return appComponent;
    }

    public DataComponent getDataComponent() {
        if (dataComponent == null) {
            dataComponent = DaggerDataComponent.builder()
                    .appComponent(getAppComponent())
                    .fragmentPresenterModule(new FragmentPresenterModule(this))
                    .build();
        }
        return dataComponent;
    }

    /**
     * Creates the requested fragment class with its no-argument constructor.
     */
    public AppFragmentManager getFragmentPresenter(Application application) {
        return fragmentName -> {
            try {
                // A class without an accessible no-argument constructor gives null after logging,
                // not an exception.
                return (BaseFragment) fragmentName.newInstance();
            } catch (IllegalAccessException | InstantiationException e) {
                Logger.e(TAG, "Cannot create " + fragmentName, e);
                return null;
            }
        };
    }

    public boolean isOffline() {
        return offline;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    /**
     * Where the TV-provider sign-in returns to (the AccessEnabler's app redirect scheme).
     */
    public String getRedirectUrl() {
        return "adobepass://android.app";
    }

    public boolean isIsScreenProtect() {
        return isScreenProtect;
    }
}
