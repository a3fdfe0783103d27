/*
 * Base for content screens that runs a fixed sequence over the fragment lifecycle. onCreate reads
 * the selected Post from the host activity's intent and builds the feed and user-management view
 * models. onStart reports a page view. onResume checks the auth state unless a temporary pass is
 * active, logging out and showing a timed-out dialog for a timed-out user. Every loadContent
 * overload ends in feedsViewModel.getContent with arguments combined by Util.mergeArgs. Error and
 * loading displays go to the activity from getBaseActivity, and disposables added through
 * addDisposable are cleared in onStop.
 */
package com.dravetec.core.ui;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravetec.core.AmcThrowable;
import com.dravetec.core.AppClass;
import com.dravetec.core.AppConstants;
import com.dravetec.core.adobe.AdobeHelper;
import com.dravetec.core.adobe.PremierStatus;
import com.dravetec.core.analytics.controllers.AnalyticsManager;
import com.dravetec.core.analytics.events.ScreenEvent;
import com.dravetec.core.analytics.events.ScreenEventParams;
import com.dravetec.core.model.amcn.feeds.schema.Manifest;
import com.dravetec.core.model.amcn.feeds.schema.MetaData;
import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.model.amcn.feeds.schema.Request;
import com.dravetec.core.model.amcn.feeds.schema.config.Config;
import com.dravetec.core.ui.base.CoreBaseFragment;
import com.dravetec.core.utils.Logger;
import com.dravetec.core.utils.Util;
import com.dravetec.core.viewmodel.AmcnFeedsViewModel;
import com.dravetec.core.viewmodel.UmViewModel;

import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;

/**
 * Base fragment that checks the user auth state on resume, loads feed content
 * and reports page and screen events.
 */
public abstract class BaseFragment extends CoreBaseFragment {

    /**
     * Uses the runtime subclass name, so a subclass named Foo logs under "BaseFragment > Foo".
     */
    protected String screenTag = "BaseFragment > " + getClass().getSimpleName();

    /**
     * Cleared, not disposed, in onStop, so the same container accepts new disposables after a
     * restart.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    private Post selectedPost;

    /**
     * Snapshot taken only by savePremierStatus and compared in isPremierStatusDifferent; null
     * until saved.
     */
    private PremierStatus premierStatus;

    /**
     * Created in onCreate, so loadContent, loadConfig and logout need onCreate to have run.
     */
    protected AmcnFeedsViewModel feedsViewModel;
    protected UmViewModel umViewModel;

    public void updateUIOnSignIn() {
        // Called to update the UI after a successful sign-in
    }

    public void updateUIOnSignOut() {
        // Called to update the UI after a successful sign-out
    }

    public abstract void showTimedOutDialog();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(screenTag, "onCreate");

        // Reads the extra with get and casts it to Post; it stays null if any part of the chain is
        // missing.
        if (getActivity() != null && getActivity().getIntent() != null && getActivity().getIntent().getExtras() != null) {
            selectedPost = (Post)getActivity().getIntent().getExtras().get("SELECTED_POST");
        }

        initViewModels();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every onStart, so returning to the screen reports another page view.
        trackPageView();
        Logger.d(screenTag, "::onStart, screenName=" + getScreenName());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isAuthCheckRequired()){
            // The emitted value is passed on, but handleAuthState decides from
            // AdobeHelper.isTimedOutUser rather than from that value.
            AdobeHelper.checkAuthState().subscribe(this::handleAuthState);
        }
    }

    /**
     * authState is not read here; the timed-out check alone chooses whether to log out and show
     * the dialog.
     */
    private void handleAuthState(@NonNull final Boolean authState) throws Exception {
        if (AdobeHelper.isTimedOutUser()) {
            // Log out the premier user and show the timed-out dialog
            logoutPremierUser();

            showTimedOutDialog();
        }
    }

    protected void trackPageView() {
        // Reports the selected post, manifest type, page name and Nielsen section, which is null
        // unless overridden.
        AnalyticsManager.sendPageEvent(getSelectedPost(), getManifestType(), getPageName(), getNielsenSection());
    }

    protected String getPageName() {
        // With the default manifest type "none" the page name is "none"; the class-name path is
        // reached only when a subclass returns null.
        return resolveScreenName(getClass(), getManifestType());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Disposes subscriptions added through addDisposable once the fragment is no longer
        // visible.
        disposables.clear();
    }

    public boolean isPremierStatusChanged() {
        // If savePremierStatus was never called, the saved value is null and any non-null current
        // status counts as changed.
        return AdobeHelper.getPremierStatus() != null && isPremierStatusDifferent();
    }

    /**
     * Handle back button press. Override it to intercept.
     * @return true if back press was handled, false otherwise.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    public void updateIfNeeded() {

    }

    private void initViewModels() {
        // Both view models receive this fragment's lifecycle.
        feedsViewModel = new AmcnFeedsViewModel(getLifecycle());
        umViewModel = new UmViewModel(getLifecycle());
    }

    abstract public BaseActivity getBaseActivity();

    public String getManifestType() {
        return "none";
    }

    public String getNielsenSection() {
        return null;
    }

    protected boolean isAuthCheckRequired() {
        // A temporary pass skips the auth check in onResume.
        return !AdobeHelper.isTempPass();
    }

    private void logoutPremierUser() {
        // Logout runs only when the channel configuration allows premier status; otherwise the
        // timed-out dialog still shows.
        if(AppClass.getChannelConfiguration().isPremierStatusAllowed()) {
            umViewModel.logout();
        }
    }

    protected void loadConfig() {
        // The flag is cleared before the config request starts.
        AppClass.isLoadedConfig = false;

        feedsViewModel.getConfig().subscribe(this::handleConfig, this::handleConfigError);
    }

    private void handleConfig(@NonNull final Config config) throws Exception {
        // Forwards the config to the host activity's onConfigLoaded.
        notifyConfigLoaded(config);
    }

    private void handleConfigError(@NonNull final Throwable throwable) throws Exception {
        // The error is shown and loading hidden before the message is logged.
        showGenericErrorAndStop();
        Logger.d(screenTag, "config error " + throwable.getMessage());
    }

    private boolean isPremierStatusDifferent() {
        // Called only after isPremierStatusChanged has checked that the current status is
        // non-null.
        return !AdobeHelper.getPremierStatus().equals(premierStatus);
    }

    protected void showGenericErrorAndStop() {
        showGenericError();
        showLoadingScreen(false);
    }

    protected void onManifestLoaded(@NonNull final Manifest manifest) {
        // use this as callback when the manifest is loaded
    }

    protected void onViewReady() {
        // hook for subclasses; does nothing by default
    }

    /**
     * Uses the post read in onCreate, or set by updateSelectedPost, with an empty argument map.
     */
    public Single<MetaData> loadContent(@NonNull final Manifest.Module module) {
        return loadContent(module, selectedPost);
    }

    public Single<MetaData> loadContent(@NonNull final Manifest.Module module, @Nullable final Post post) {
        return loadContent(module, post, new HashMap<String, String>());
    }

    public Single<MetaData> loadContent(@NonNull final Manifest.Module module, @Nullable final Map<String, String> clientArgs) {
        // No post is merged, only the module's request and clientArgs.
        return loadContent(module, null, clientArgs);
    }

    public Single<MetaData> loadContent(@NonNull final Request request) {
        // Both the endpoint and the arguments come from the request alone.
        return loadContent(request.getEndpoint(), null, Util.INSTANCE.mergeArgs(request, null, null));
    }

    public Single<MetaData> loadContent(@NonNull final Manifest.Module module, @Nullable final Post post, @NonNull final Map<String, String> clientArgs) {
        // The module's request gives the endpoint and base arguments, and mergeArgs combines them
        // with the post and clientArgs.
        return feedsViewModel.getContent(module.getRequest().getEndpoint(), Util.INSTANCE.mergeArgs(module.getRequest(), post, clientArgs));
    }

    public Single<MetaData> loadContent(String endpoint, @Nullable final Post post, @NonNull final Map<String, String> clientArgs) {
        // No request is merged; the caller gives the endpoint directly.
        return feedsViewModel.getContent(endpoint, Util.INSTANCE.mergeArgs(null, post, clientArgs));
    }

    protected void addDisposable(Disposable disposable) {
        // Null disposables are ignored.
        if (disposable != null) {
            disposables.add(disposable);
        }
    }

    protected void notifyConfigLoaded(@NonNull final Config config) {
        // getBaseActivity() is dereferenced without the null check that the show methods use.
        getBaseActivity().onConfigLoaded(config);
    }

    protected void savePremierStatus() {
        premierStatus = AdobeHelper.getPremierStatus();
    }

    public Post getSelectedPost() {
        return selectedPost;
    }

    public void updateSelectedPost(@NonNull final Post post) {
        this.selectedPost = post;
    }

    public void showErrorFragment(@Nullable final Throwable throwable) {
        showErrorFragment(false, throwable);
    }

    public void showErrorFragment(boolean isMainContentBlocked, @Nullable final Throwable throwable) {
        if (getBaseActivity() != null) {
            // The message comes from getErrorMessage, so only an AmcThrowable's own text reaches
            // the user.
            getBaseActivity().showNetworkError(isMainContentBlocked, getErrorMessage(throwable));
        } else {
            Logger.e(screenTag, "activity is null: showErrorFragment");
        }

        if (throwable != null) {
            throwable.printStackTrace();
        }
        // Loading is hidden in every case, including when the activity is null.
        showLoadingScreen(false);
    }

    protected void showGenericError() {
        showErrorFragment(new AmcThrowable(AppConstants.GENERIC_ERROR_MESSAGE));
    }

    protected String getErrorMessage(@Nullable final Throwable throwable) {
        String errorMessage = AppConstants.GENERIC_ERROR_MESSAGE;

        // Matches the exact class, so a subclass of AmcThrowable, any other throwable, or null all
        // yield GENERIC_ERROR_MESSAGE.
        if (throwable != null && throwable.getClass().equals(AmcThrowable.class)) {
            errorMessage = throwable.getLocalizedMessage();
        }

        return errorMessage;
    }

    public void showLoadingScreen(boolean isShow) {
        if (getBaseActivity() != null) {
            // The false flag requests the opaque loading screen; showTransparentLoading passes
            // true.
            getBaseActivity().showLoadingFragment(isShow, false);
        } else {
            Logger.e(screenTag, "activity is null: showLoadingFragment");
        }
    }

    protected void showTransparentLoading(boolean isShow) {
        if (getBaseActivity() != null) {
            getBaseActivity().showLoadingFragment(isShow, true);
        } else {
            Logger.e(screenTag, "activity is null: showTransparentLoadingFragment");
        }
    }

    /**
     * A non-null manifestType is returned unchanged. Otherwise, for HomeScreenTvFragment: removing
     * "Screen" gives "HomeTvFragment", lowercasing gives "hometvfragment", and stripping
     * "fragment" then "tv" gives "home".
     */
    private static String resolveScreenName(Class<? extends BaseFragment> clazz, String manifestType) {

        if (manifestType != null)
            return manifestType;

        // A null class yields "about".
        if (clazz == null)
            return "about";

        String fragmentName = clazz.getSimpleName();

        // Strip the Screen, fragment, tv and mobile parts from the class name
        return fragmentName.replace("Screen", "").toLowerCase()
                .replace("fragment", "").replace("tv", "").replace("mobile", "");
    }

    protected void sendScreenEvent() {
        getAnalyticsController().onEvent(new ScreenEvent.View(new ScreenEventParams(getScreenName(), getSelectedPost(), getManifestType())));
    }

    protected void sendScreenEventForPost(@Nullable final Post post) {
        getAnalyticsController().onEvent(new ScreenEvent.View(new ScreenEventParams(getScreenName(), post, getManifestType())));
    }

    protected void sendScreenEventForManifestType(@Nullable final String manifestType) {
        getAnalyticsController().onEvent(new ScreenEvent.View(new ScreenEventParams(getScreenName(), getSelectedPost(), manifestType)));
    }

    protected void sendScreenEventForPostWithName(@Nullable final Post post, @Nullable final String screenName) {
        // The caller supplies the screen name instead of getScreenName().
        getAnalyticsController().onEvent(new ScreenEvent.View(new ScreenEventParams(screenName, post, getManifestType())));
    }

    public boolean allowOrientationChange() {
        // Subclasses override this to return true when they permit rotation.
        return false;
    }
}
