/*
 * Runs the splash screen: it shows the configured default image, publishes the stored auth state,
 * and shows an offline dialog with retry and, for eligible users, a go-offline option whenever the
 * network is down or the overridden error callbacks fire. On a config error with network present,
 * it fetches the AuthZ error and then checks Adobe authorization. Signed-in users next get a
 * media-token check whose result marks AuthZ validity, and may get a silent login and a receipt
 * sync. Every successful path ends in navigateToHome, which can wait for the splash animation
 * before opening a pending deep link or the home activity and finishing the host activity. The
 * state shared across these steps is the authState field, the offline dialog reference and a
 * Handler that delays navigation by 500 ms.
 */
package com.meltanix.mobile.ui.screens.splash;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.adobe.adobepass.accessenabler.api.AccessEnablerException;
import com.dravetec.core.AppClass;
import com.dravetec.core.CoreAppClass;
import com.dravetec.core.adobe.AdobeHelper;
import com.dravetec.core.adobe.BaseAdobeHelper;
import com.dravetec.core.adobe.PremierStatus;
import com.dravetec.core.adobe.SharedAuthModelImpl;
import com.dravetec.core.analytics.controllers.AnalyticsManager;
import com.dravetec.core.analytics.events.TimeEvent;
import com.dravetec.core.model.amcn.feeds.schema.AuthResourceId;
import com.dravetec.core.model.amcn.feeds.schema.AuthZError;
import com.dravetec.core.model.amcn.feeds.schema.Manifest;
import com.dravetec.core.model.amcn.feeds.schema.Mvpd;
import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.model.amcn.feeds.schema.config.Config;
import com.dravetec.core.model.irs.Event;
import com.dravetec.core.utils.DeepLinkHelper;
import com.dravetec.core.utils.Logger;
import com.dravetec.core.utils.Util;
import com.dravetec.downloads.DownloadEngine;
import com.meltanix.mobile.MobileAppClass;
import com.meltanix.mobile.R;
import com.meltanix.mobile.ui.PathView;
import com.meltanix.mobile.ui.PurchaseManager;
import com.meltanix.mobile.ui.basecomponents.BaseMobileFragment;
import com.meltanix.mobile.ui.screens.downloads.DownloadsMobileActivity;
import com.meltanix.mobile.ui.screens.home.HomeMobileActivity;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import kotlin.Unit;

public class SplashScreenMobileFragment extends BaseMobileFragment implements DeepLinkHelper.LinkGenerationListener {
    @BindView(R.id.splashImage) ImageView splashImage;
    private BaseAdobeHelper.AuthState authState;
    @BindView(R.id.loadingCircle) ProgressBar mProgressBar;
    @BindView(R.id.errorTextView) TextView errorTextView;
    /**
     * Created when the fragment is constructed, so it posts to that thread's looper; it is used
     * only to delay home navigation.
     */
    private Handler handler = new Handler();
    /**
     * Kept so that a second request to show the dialog reuses the open one and so that onPause can
     * dismiss it.
     */
    private AlertDialog offlineDialog;

    @Override
    protected boolean isAuthCheckRequired() {
        return false;
    }

    @Override
    protected void onManifestLoaded2(Manifest manifest) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 65 is the request code used when the offline dialog opens the downloads screen; on
        // return the access enabler is reinitialized and the manifest is requested again, and a
        // failed reinit is only printed so the request still runs.
        if (requestCode == 65) {
            try {
                AdobeHelper.reinitAccessEnabler();
            } catch (AccessEnablerException e) {
                e.printStackTrace();
            }
            requestManifest();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        //Dismiss the offline dialog if it is showing.
        if (offlineDialog != null && offlineDialog.isShowing()) {
            offlineDialog.dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mobile_splash_screen, container, false);
        ButterKnife.bind(this, view);

        // The image comes from the app-wide drawables configuration, not from the layout.
        splashImage.setImageResource(CoreAppClass.Companion.get().getDrawablesConfiguration().getDefaultImageResId());

        // Publishes the stored auth state to AdobeHelper as soon as the view exists, whether or
        // not the device is online.
        loadAuthState();

        // Offline at creation, the dialog appears at once; online, nothing else starts here and
        // the flow continues from the overridden callbacks below.
        if(!Util.isNetworkAvailable()){
            isPremierStatusDifferent();
        }

        return view;
    }

    /**
     * Returns early if the dialog is already showing; otherwise it builds a non-cancelable dialog
     * that always has a retry button, and gets a message and go-offline button only when
     * canGoOffline holds.
     */
    private void isPremierStatusDifferent() {
        if (offlineDialog != null && offlineDialog.isShowing()) {
            return;
        }

        mProgressBar.setVisibility(View.GONE);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext(), R.style.DownloadInfoDialog)
                .setTitle(R.string.offline_dialog_title)
                .setCancelable(false);

        // Re-reads the stored auth state so canGoOffline judges the current value rather than the
        // one read at view creation.
        loadAuthState();

        if (canGoOffline()) {
            dialogBuilder.setMessage(R.string.offline_dialog_msg)
                    .setPositiveButton(R.string.offline_dialog_go_offline_btn, (dialog, which) -> onGoOfflineClicked(dialog, which));
        }

        dialogBuilder.setNegativeButton(R.string.offline_dialog_retry_btn, (dialog, which) -> onRetryClicked(dialog, which));

        // show() returns the dialog, which is stored for the duplicate check above and for
        // onPause.
        offlineDialog = dialogBuilder.show();
    }

    /**
     * Marks the user as signed in with the stored MVPD and a sub-upgradable premier status
     * covering the ad-free and default resource IDs, then opens downloads with request code 65 so
     * onActivityResult restarts loading on return.
     */
    private void onGoOfflineClicked(DialogInterface dialog, int which) {
        AdobeHelper.setCurrentMvpd(AdobeHelper.getStoredMvpd());
        AdobeHelper.setSignedIn(true);
        Config config = AppClass.getConfig();
        AppClass.get().setConfig(config);
        ArrayList<String> resourceIds = new ArrayList<>();
        resourceIds.add(config.getApp().getAppKeys().getAdobeResourceAdfree());
        resourceIds.add(config.getApp().getAppKeys().getAdobeResourceDefault());
        PremierStatus premierStatus = new PremierStatus(resourceIds);
        premierStatus.setIsSubUpgradable(true);
        AdobeHelper.setPremierStatus(premierStatus);
        startActivityForResult(DownloadsMobileActivity.getStartIntent(getContext()), 65);
    }

    private void onRetryClicked(DialogInterface dialog, int which) {
        callManifestLoaded();
    }

    /**
     * If reinit throws, loadAuthState is skipped because it follows the throwing call, but the
     * manifest is still requested.
     */
    private void callManifestLoaded() {
        mProgressBar.setVisibility(View.VISIBLE);

        try {
            AdobeHelper.reinitAccessEnabler();
            loadAuthState();
        } catch (AccessEnablerException e) {
            e.printStackTrace();
        }

        requestManifest();
    }

    @Override
    protected void showGenericErrorAndStop() {
        // Generic errors and premier logout both end in the offline dialog rather than any other
        // handling.
        isPremierStatusDifferent();
    }

    @Override
    protected void logoutPremierUser() {
        isPremierStatusDifferent();
    }

    @Override
    protected void handleConfigError(Throwable configError) {
        // Without network the offline dialog is shown; with network the drawer is locked closed
        // and the AuthZ error is fetched on a new thread and observed on the main thread.
        if (!Util.isNetworkAvailable()) {
            isPremierStatusDifferent();
        } else {
            mProgressBar.setVisibility(View.VISIBLE);

            //lock the drawer while retrying
            if(getBaseActivity() != null) {
                getBaseActivity().getDrawer().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }

            // onErrorReturnItem turns a failed fetch into an empty AuthZError, so handleAuthZError
            // still runs and the flow continues.
            feedsViewModel.getAuthZError(AppClass.getDeviceType())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .onErrorReturnItem(new AuthZError())
                    .subscribe(this::handleAuthZError);
        }
    }

    /**
     * The authorization subscription is registered through addDisposable.
     */
    private void handleAuthZError(AuthZError authZError) throws Exception {
        Util.parseAuthZErrorMessage(authZError);
        addDisposable(restoreFromManifest());
    }

    private Disposable restoreFromManifest() {
        loadAuthState();

            // The Single built by resolvePreflight is itself the item handed to
            // onAuthorizationResolved; any error goes to onAuthorizationError, which still
            // navigates home.
            return AdobeHelper.checkAuthorization()
                    .map(this::resolvePreflight)
                    .subscribe(this::onAuthorizationResolved, this::onAuthorizationError);
    }

    /**
     * After the user-state analytics event, true returns the preflight for the app resource IDs;
     * false with a passive logout restores the stored MVPD and yields just(true), otherwise
     * just(false).
     */
    private Single resolvePreflight(Boolean isPreflight) throws Exception {
        AnalyticsManager.sendUserStateUpdatedEvent();
        if (isPreflight) {
            return AdobeHelper.getPreflight(AppClass.getResourceIds()).observeOn(AndroidSchedulers.mainThread());
        } else {
            if (AdobeHelper.isUserPassivelyLoggedOut()) {
                restoreStoredMvpd();
                return Single.just(true);
            }
            return Single.just(false);
        }
    }

    /**
     * Signed-in users go through the media-token check before navigating; others navigate at once,
     * and InitIRS is sent right after the branch starts, not after navigation finishes.
     */
    private void onAuthorizationResolved(Single x) throws Exception {
        Logger.d(SplashScreenMobileFragment.class.getName(), "open home activity");

        AnalyticsManager.sendEvent(new TimeEvent());
        if (AdobeHelper.isSignedIn()) {
            registerConnectivityReceiver().subscribe(this::applyAuthZResult);
        } else {
            navigateToHome();
        }

        AnalyticsManager.sendEvent(new Event.InitIRS());
    }

    /**
     * A true result clears the stored AuthZ error message, and validity is recorded either way; if
     * the channel allows premier status and the MVPD is not sub-upgradable, login and receipt sync
     * run first, otherwise home follows after 500 ms.
     */
    private void applyAuthZResult(Boolean isAuthZSuccessful) throws Exception {
        if (isAuthZSuccessful) {
            PurchaseManager.setAuthZErrorMsg(null);
        }
        PurchaseManager.setIsAuthZValid(isAuthZSuccessful);

        if (AppClass.getChannelConfiguration().isPremierStatusAllowed() && !AdobeHelper.isMvpdSubUpgradable()) {
            onNetworkAvailable();
        } else {
            scheduleHomeNavigation();
        }
    }

    /**
     * Even on failure the user is sent home, so this path never leaves the splash screen waiting.
     */
    private void onAuthorizationError(Throwable throwable) throws Exception {
        throwable.printStackTrace();
        Logger.d(SplashScreenMobileFragment.class.getName(), "open home activity after failure");
        navigateToHome();

        Logger.d("check_adobe", "ERROR BIG: " + throwable.getLocalizedMessage());
        AnalyticsManager.sendEvent(new Event.InitIRS());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

    }

    /**
     * Requests a media token for the resource ID built from the default Adobe resource key; an
     * error becomes an empty token, so a token "abc" yields true while any failure yields false
     * instead of an error.
     */
    private Observable<Boolean> registerConnectivityReceiver() {
        String channelTitle = AppClass.getConfig().getApp().getAppKeys().getAdobeResourceDefault();
        String resourceId = new AuthResourceId.Builder().channelTitle(channelTitle).build();

        return AdobeHelper.getMediaTokenWithAuthZ(resourceId).onErrorResumeNext(SplashScreenMobileFragment::onManifestError)
                .flatMap(SplashScreenMobileFragment::loadManifest);
    }

    /**
     * Stores the error message for PurchaseManager and substitutes an empty token.
     */
    private static ObservableSource<String> onManifestError(Throwable throwable) throws Exception {
        PurchaseManager.setAuthZErrorMsg(throwable.getMessage());
        return Observable.just("");
    }

    private static Observable<Boolean> loadManifest(String mediaToken) throws Exception {
        // TextUtils.isEmpty treats null and "" alike, so either counts as no token.
        return Observable.just(!TextUtils.isEmpty(mediaToken));
    }

    private void unregisterConnectivityReceiver() {
        // A successful silent login starts receipt sync; a false result or an error schedules home
        // after the delay.
        umViewModel.silentlyLogin().subscribe(this::handleAuthState, this::callManifestFailed);
    }

    private void handleAuthState(Boolean result) throws Exception {
        if (result) {
            startReceiptSync();
        } else {
            scheduleHomeNavigation();
        }
    }

    private void callManifestFailed(Throwable throwable) throws Exception {
        throwable.printStackTrace();
        Logger.e(screenTag, throwable.getMessage());

        scheduleHomeNavigation();
    }

    private void onNetworkAvailable() {
        // Signed-out users try a silent login first; signed-in users go straight to receipt sync.
        if (!umViewModel.isSignedIn()) {
            unregisterConnectivityReceiver();
        } else {
            startReceiptSync();
        }
    }

    private void startReceiptSync() {
        // Sync is tied to the fragment lifecycle and is given scheduleHomeNavigation as its
        // callback.
        PurchaseManager.startSyncReceipts(getLifecycle(), this::scheduleHomeNavigation);
    }

    private void scheduleHomeNavigation() {
        handler.postDelayed(SplashScreenMobileFragment.this::navigateToHome, 500L);
    }

    /**
     * Going offline needs all four: not a Voyager shared-auth session, downloads available, an
     * auth state loaded, and that state being premier.
     */
    private boolean canGoOffline() {
        return !SharedAuthModelImpl.INSTANCE.isVoyager()
                && DownloadEngine.getInstance(getContext()).isDownloadAvailable()
                && authState != null
                && authState.isPremierState();
    }

    /**
     * Makes the first list entry whose short name matches the stored one, ignoring case, the
     * current MVPD, so a stored "abc" matches "ABC"; nothing changes when the stored MVPD, its
     * short name or the list is null, or when no entry matches.
     */
    private void restoreStoredMvpd() {
        Mvpd storedMvpd = AdobeHelper.getStoredMvpd();
        if (storedMvpd == null || storedMvpd.getShortName() == null || AdobeHelper.getMvpdsList() == null) {
            return;
        }

        String storedMvpdId = storedMvpd.getShortName();
        for (Mvpd mvpd : AdobeHelper.getMvpdsList()) {
            if (mvpd.getShortName().equalsIgnoreCase(storedMvpdId)) {
                AdobeHelper.setCurrentMvpd(mvpd);
                break;
            }
        }
    }

    private void navigateToHome() {
        // With this flag on, splashImage must be a PathView for the cast, and navigation waits
        // until its full animation has ended.
        if (AppClass.getChannelConfiguration().shouldUseRedesignedSearch()) {
            ((PathView) splashImage).setFullAnimationEnded(this::onSplashAnimationEnded);
        } else {
            openHomeOrDeepLink();
        }
    }

    /**
     * Returns Unit because the animation-end callback is a Kotlin function type.
     */
    private Unit onSplashAnimationEnded() {
        splashImage.clearAnimation();
        openHomeOrDeepLink();
        return Unit.INSTANCE;
    }

    /**
     * Does nothing once detached; while a link is still being generated it registers as listener
     * and returns without finishing, and onLinkGenerated re-enters navigateToHome later.
     */
    private void openHomeOrDeepLink() {
        if (getContext() != null) {
            if (AppClass.getDeepLinkHelper().isGeneratingLink()) {
                AppClass.getDeepLinkHelper().setLinkGenerationListener(this);
                return;
            } else if (AppClass.getDeepLinkHelper().getDeepLinkPost() != null) {
                Post deepLinkPost = AppClass.getDeepLinkHelper().getDeepLinkPost();

                AppClass.getDeepLinkHelper().startActivitiesForDeepLink(MobileAppClass.get(), deepLinkPost);
            } else {
                // Home is skipped when a deep-link activity has already started, but the splash
                // activity is still finished.
                if (!AppClass.getDeepLinkHelper().isDeepLinkActivityStarted()) {
                    startActivity(HomeMobileActivity.getIntent(getContext()));
                }
            }

            getBaseActivity().finish();
        }
    }

    @Override
    public void onLinkGenerated() {
        navigateToHome();
    }

    private void loadAuthState() {
        // A missing "auth_state" key reads as 0 before findAuthState maps it, and the field and
        // AdobeHelper are given the same value.
        authState = BaseAdobeHelper.AuthState.findAuthState(PreferenceManager.getDefaultSharedPreferences(AppClass.get())
                .getInt("auth_state", 0));
        AdobeHelper.setCurrentAuthState(authState);
    }

    @Override
    public String getManifestType() {
        return "none";
    }
}
