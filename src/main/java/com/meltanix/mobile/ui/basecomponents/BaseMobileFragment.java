/*
 * Base fragment that decides whether its screen's manifest must be fetched, fetches it through
 * feedsViewModel, and reports the result through onManifestLoaded and onManifestLoaded2, or
 * through handleConfigError on failure. onCreate sets two flags; initUpdateManifest, called from
 * onStart when the config is loaded, from notifyConfigLoaded and from updateIfNeeded, acts on them
 * and then resets them. The loadContent overrides count content requests in flight in
 * pendingLoads, which also lets initUpdateManifest replay the stored manifest. Between onStart and
 * onStop, a connectivity receiver is registered on the base activity.
 */
package com.meltanix.mobile.ui.basecomponents;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.dravetec.core.AmcThrowable;
import com.dravetec.core.AppClass;
import com.dravetec.core.adobe.AdobeHelper;
import com.dravetec.core.model.amcn.feeds.schema.Manifest;
import com.dravetec.core.model.amcn.feeds.schema.MetaData;
import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.model.amcn.feeds.schema.config.Config;
import com.dravetec.core.utils.Logger;
import com.dravetec.core.utils.Util;
import com.dravetec.core.viewmodel.OptimizelyViewModel;
import com.newrelic.agent.android.NewRelic;

import io.reactivex.Single;

import java.util.Map;

public abstract class BaseMobileFragment extends BaseActivityFragment {

    /**
     * True when a new manifest must be requested; initUpdateManifest acts on it and then resets
     * it.
     */
    private boolean manifestLoadPending;
    /**
     * True when onCreate found a manifest and an unchanged premier status, so the next
     * initUpdateManifest replays the stored manifest instead of fetching.
     */
    private boolean manifestUpToDate;
    private Manifest manifest;
    private String manifestType;
    protected OptimizelyViewModel optimizelyViewModel;
    /**
     * Incremented on each loadContent call and decremented when the returned Single emits success
     * or error; a positive value at initUpdateManifest means some loads had not ended.
     */
    private int pendingLoads = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model is handed this fragment's lifecycle.
        optimizelyViewModel = new OptimizelyViewModel(getLifecycle());

        // Decide whether the manifest has to be (re)loaded
        manifestLoadPending = false;
        manifestUpToDate = false;
        // With config present, a missing manifest or a changed premier status forces a load;
        // saving the status right away means the same change does not trigger a second reload
        // later.
        if (AppClass.isLoadedConfig()) {
            if (manifest == null) {
                Logger.d(screenTag, "current manifest is null, load new one");
                manifestLoadPending = true;
            } else if (isPremierStatusChanged()) {
                Logger.d(screenTag, "Load new manifest as premier status changed");
                manifestLoadPending = true;
                savePremierStatus();
            } else {
                manifestUpToDate = true;
            }
        } else { //Config not loaded
            // When the config is delivered through notifyConfigLoaded, this pending flag makes
            // initUpdateManifest request the manifest.
            manifestLoadPending = true;
            loadConfig();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The loading screen stays up until a manifest success, error or skip hides it.
        showLoadingScreen(true);
    }

    @Override
    protected void notifyConfigLoaded(Config config) {
        super.notifyConfigLoaded(config);
        initUpdateManifest();
    }

    public void initUpdateManifest() {
        Logger.d(screenTag, "manifest " + getManifest());
        // Re-checked on every call, so a status change after onCreate still forces a reload.
        if (isPremierStatusChanged()) {
            Logger.d(screenTag, "Load new manifest as premier status changed");
            manifestLoadPending = true;
            savePremierStatus();
        }

        if (manifestLoadPending) {
            requestManifest();
        } else {
            // With nothing to reload, the stored manifest is handed back through onManifestLoaded2
            // when it was current or loads were cut short.
            if (manifestUpToDate || pendingLoads > 0) {
                // For example, two loadContent calls with only one ended leave pendingLoads at 1,
                // so the counter is zeroed and the stored manifest is replayed.
                pendingLoads = 0;
                restoreFromManifest();
            }
        }
        // Both flags are cleared after each call, so later calls do nothing unless the premier
        // status changed or loads are pending.
        manifestUpToDate = false;
        manifestLoadPending = false;
    }

    /**
     * Pending content loads counter implementation
     */
    @Override
    public Single<MetaData> loadContent(Manifest.Module module, Post post, Map<String, String> queryParams) {
        this.pendingLoads++;
        // doOnEvent fires for both success and error, so the counter goes down whichever way the
        // load ends.
        return super.loadContent(module, post, queryParams).doOnEvent((data, throwable) -> onModuleLoadEnded(data, throwable));
    }

    private void onModuleLoadEnded(MetaData data, Throwable throwable) throws Exception {
        this.pendingLoads--;
    }

    @Override
    public Single<MetaData> loadContent(String id, Post post, Map<String, String> queryParams) {
        this.pendingLoads++;
        return super.loadContent(id, post, queryParams).doOnEvent((data, throwable) -> onContentLoadEnded(data, throwable));
    }

    private void onContentLoadEnded(MetaData data, Throwable throwable) throws Exception {
        this.pendingLoads--;
    }

    /**
     * The default emits the stored type at once; subclasses can override it to supply the type
     * asynchronously before loadManifest runs.
     */
    protected Single<String> getLoadManifestType() {
        return Single.just(getManifestType());
    }

    protected void requestManifest() {
        getLoadManifestType().subscribe(this::loadManifest);
    }

    private void loadManifest(String feedType) throws Exception {
        Logger.d(screenTag, "loadManifest");

        this.manifestType = feedType;
        // The type "none" skips the fetch, hides the loading screen and reports failure through
        // handleConfigError.
        if (!manifestType.equals("none")) {
            feedsViewModel.getManifest(manifestType).subscribe(manifest -> onManifestReceived(manifest), error -> onManifestError(error));
            // Runs right after subscribing, without waiting for the manifest, and refreshes the
            // activity's sign-in UI.
            initViewModels();
        } else {
            Logger.d(screenTag, "Skipping manifest load");
            showLoadingScreen(false);
            callManifestFailed(new AmcThrowable("Skipping manifest load"));
        }
    }

    private void onManifestReceived(Manifest manifest) throws Exception {
        Logger.d(screenTag, " check_update_manifest -> onChange manifest");

        // A manifest is accepted only if it reports success and its request params carry a "type"
        // equal to the requested one; requesting "home" and getting back a type of "movies" is
        // handled as a failure with a null throwable.
        if (manifest.getSuccess() && manifest.getConfigs() != null && manifest.getConfigs().getRequest() != null &&
                manifest.getConfigs().getRequest().getParams() != null &&
                manifest.getConfigs().getRequest().getParams().containsKey("type") &&
                manifestType.equals(manifest.getConfigs().getRequest().getParams().get("type"))) {
            // Stored before the callbacks so that callManifestLoaded passes on this new manifest;
            // the navigation menu is built first, then the loading screen is hidden.
            this.manifest = manifest;
            onManifestLoaded(this.manifest);
            showLoadingScreen(false);
            callManifestLoaded();
        } else {
            Logger.d(screenTag, "check_update_manifest -> null mvanifest");
            showLoadingScreen(false);
            callManifestFailed((Throwable) null);
        }
    }

    private void onManifestError(Throwable error) throws Exception {
        showLoadingScreen(false);
        callManifestFailed(error);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Without a loaded config this is skipped, and notifyConfigLoaded runs initUpdateManifest
        // later instead.
        if (AppClass.isLoadedConfig()) {
            initUpdateManifest();
        }

        registerConnectivityReceiver();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Paired with the registration in onStart; both are skipped when no base activity is
        // attached.
        unregisterConnectivityReceiver();
    }

    @Override
    public void updateIfNeeded() {
        super.updateIfNeeded();
        initUpdateManifest();
    }

    @Override
    protected void onManifestLoaded(Manifest manifest) {
        if (manifest.getConfigs() != null) {
            // Only the first module of type "top-nav" is passed on to build the activity's
            // navigation menu.
            for (Manifest.Module module : manifest.getConfigs().getModules()) {
                if (module.getType().equals("top-nav")) {
                    if (getBaseActivity() != null) {
                        getBaseActivity().initNavigationMenu(module);
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void showErrorFragment(boolean isLifeApp, Throwable error) {
        // The error is wrapped in an Exception and recorded with NewRelic as a handled exception
        // before the error screen is shown.
        NewRelic.recordHandledException(new Exception(error));
        super.showErrorFragment(isLifeApp, error);
    }

    protected void initViewModels() {
        getBaseActivity().updateSignInUI();
    }

    public Manifest getManifest() {
        return manifest;
    }

    protected void setManifest(Manifest manifest) {
        this.manifest = manifest;
    }

    private void callManifestLoaded() {
        Logger.d(screenTag, "callManifestLoaded");
        // Subclass hook used for both freshly fetched and replayed manifests; it always receives
        // the stored field.
        onManifestLoaded2(manifest);
    }

    private void restoreFromManifest() {
        Logger.d(screenTag, "restoreFromManifest");
        callManifestLoaded();
    }

    @Override
    public void updateScreen() {
        super.updateScreen();
        // Unlike initUpdateManifest, this requests the manifest without checking any flags.
        requestManifest();
    }

    private void callManifestFailed(Throwable error) {
        Logger.d(screenTag, "callManifestFailed");
        handleConfigError(error);
    }

    protected abstract void handleConfigError(Throwable error);
    /**
     * No-op by default; subclasses override it to react once a manifest is available.
     */
    protected void onManifestLoaded2(Manifest manifest) {
    }

    @Override
    protected boolean isAuthCheckRequired() {
        // An auth check is needed only when no temporary pass is active and the channel allows a
        // premier status.
        return !AdobeHelper.isTempPass() && AppClass.getChannelConfiguration().isPremierStatusAllowed();
    }

    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast with the network available calls the empty onNetworkAvailable; one
            // without it calls logoutPremierUser, which by default asks the activity to set up its
            // network state receiver.
            if (Util.isNetworkAvailable()) {
                onNetworkAvailable();
            } else {
                logoutPremierUser();
            }
        }
    };

    private void registerConnectivityReceiver() {
        if (getBaseActivity() != null) {
            IntentFilter connectivityFilter = new IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
            getBaseActivity().registerReceiver(connectivityReceiver, connectivityFilter);
        }
    }

    private void unregisterConnectivityReceiver() {
        if (getBaseActivity() != null) {
            getBaseActivity().unregisterReceiver(connectivityReceiver);
        }
    }

    private void onNetworkAvailable() {
    }

    protected void logoutPremierUser() {
        if (getBaseActivity() != null) {
            getBaseActivity().initNetworkStateReceiver();
        }
    }
}
