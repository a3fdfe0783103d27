/*
 * Static facade that lazily creates one SSOAdobeHelper and forwards most sign-in, MVPD, premiere,
 * metadata and token calls to it. Sign-in state combines the Adobe SDK's own state with the
 * universal model held in its umModel field. getPreflight picks an Adobe check, an AMCN check or
 * both, based on the tags in the user's eligibility auth list. handlePreflightResources writes the
 * outcome back as premiere status, purchase entitlements and the current auth state. Successful
 * authorization and sign-in turn on concurrency monitoring, and Adobe logout turns it off again.
 */
package com.dravetec.core.adobe;

import android.util.Log;

import androidx.lifecycle.LiveData;

import com.adobe.adobepass.accessenabler.api.AccessEnabler;
import com.adobe.adobepass.accessenabler.api.AccessEnablerException;
import com.dravetec.core.AppClass;
import com.dravetec.core.adobe.temppass.TempPassManager;
import com.dravetec.core.analytics.controllers.AnalyticsManager;
import com.dravetec.core.analytics.events.LogoutPassive;
import com.dravetec.core.model.amcn.feeds.schema.Mvpd;
import com.dravetec.core.purchase.BasePurchaseManager;
import com.dravetec.core.utils.Logger;
import com.dravetec.core.utils.Util;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class AdobeHelper {

    private static final String TAG = AdobeHelper.class.getSimpleName();

    /**
     * Set on the first getInstance call and never cleared afterwards. getPreflight reads its
     * umModel directly, so it relies on getInstance having run before that point.
     */
    private static BaseAdobeHelper mAdobeHelper;
    /**
     * Starts true and is changed only by disablePurchases and enablePurchases.
     * canSubscribeAsPremier requires it to be true.
     */
    private static boolean isPurchaseAvailable = true;

    public static final String EXTRA_URL = "PROVIDER_URL";
    public static final String ACTION_NAVIGATE_TO_URL = "SSO_NAVIGATE_TO_URL";
    static public final String ACTION_SHOW_PROVIDERS = "SSO_SHOW_PROVIDERS";
    static public final String ACTION_AUTH_FAILED = "SSO_AUTH_FAILED";
    static public final String ACTION_AUTH_LOGGED_IN = "SSO_AUTH_LOGGED_IN";
    static public final String ACTION_AUTH_LOGGED_OUT = "SSO_AUTH_LOGGED_OUT";

    private static final long PREFLIGHT_CHECK_TIMEOUT = 10 * 1000;  // 10 seconds between preflight calls
    private static long lastPreflightRequestTime = 0L;          // time in milliseconds of the last preflight call

    /**
     * Synchronized so that concurrent first calls build only one SSOAdobeHelper.
     */
    private synchronized static BaseAdobeHelper getInstance() {
        if (mAdobeHelper == null) {
            mAdobeHelper = new SSOAdobeHelper();
        }
        return mAdobeHelper;
    }

    /**
     * Check if the current user's subscription is valid
     *
     * @return An Observable with boolean value of true/false
     */
    public static Observable<Boolean> checkAuthorization() {
        // An unauthenticated user skips the Adobe check entirely, and the emitted value is just
        // the universal model's voyager flag.
        if (AdobeHelper.getCurrentAuthState() == BaseAdobeHelper.AuthState.unauth) {
            return Observable.just(AdobeHelper.isVoyager());
        }
        // Concurrency monitoring is enabled as a side effect before an authorized result is passed
        // downstream; a false result passes through unchanged.
        return getInstance().checkAuthorization().flatMap(enabled -> {
            if (enabled) {
                getInstance().enableConcurrencyMonitoring();
            }
            return Observable.just(enabled);
        });
    }

    /**
     * Check whether the signed-in user has premiere status
     */
    public static Single<Boolean> getPreflight(List<String> resources) {
        long timeSinceLastPreflight = System.currentTimeMillis() - lastPreflightRequestTime;

        // Returns false without any network call when the user is signed in through neither source
        // or the channel does not allow premiere status.
        if (!AdobeHelper.isSignedIn() || !AppClass.getChannelConfiguration().isPremierStatusAllowed()) {
            return Single.just(false);
        }

        // Both cases emit true without checking again and leave the stored premiere status and
        // auth state as they were.
        if (isUserPassivelyLoggedOut() || timeSinceLastPreflight < PREFLIGHT_CHECK_TIMEOUT) {
            Logger.d(TAG, "Skipping preflight call");
            return Single.just(true);
        }

        // Read before any check updates premiere status, then passed on so that generateAuthState
        // can keep an offline MVPD user at premiere.
        boolean isMVPD = AdobeHelper.isPremierUser();
        // Calling getInstance here also guarantees that mAdobeHelper is non-null before umModel is
        // read on it below.
        Mvpd.Eligibility eligibility = getInstance().getEligibility();
        Log.i(TAG, "::getPreflight, eligibility.auth = " + eligibility.getAuth().toString());

        if (eligibility.getAuth().containsAll(Arrays.asList(AuthState.AMC_PREMIERE_AMCN, AuthState.AMC_PREMIERE_MVPD))) {
            Log.i(TAG, "Checking for premiere in Adobe and AMCN");
            // Both checks run and their results are combined in the zip function. A true AMCN
            // result wins: the Adobe list is discarded and replaced with the configured ad-free
            // resource, marked as AMCN. Otherwise the Adobe resource list is stored, marked as
            // non-AMCN.
            return Single.zip(
                    mAdobeHelper.umModel.getPreflight(),
                    getInstance().getPreflight(resources),
                    (amcnPremiere, adobeResources) -> {
                        if (amcnPremiere) {
                            handlePreflightResources(generateResources(true), isMVPD, true);
                        } else {
                            handlePreflightResources(adobeResources, isMVPD, false);
                        }
                        // Read after handlePreflightResources, so on a connected device the value
                        // reflects the status just stored.
                        return AdobeHelper.isPremierUser();
                    });
        } else if (eligibility.getAuth().contains(AuthState.AMC_PREMIERE_MVPD)) {
            Log.i(TAG, "Checking for premiere in Adobe");
            return getInstance().getPreflight(resources).map((adobeResources) -> {
                        handlePreflightResources(adobeResources, isMVPD, false);
                        return AdobeHelper.isPremierUser();
                    }
            );
        } else if (eligibility.getAuth().contains(AuthState.AMC_PREMIERE_AMCN)) {
            Log.i(TAG, "Checking for premiere in AMCN");
            return mAdobeHelper.umModel.getPreflight().map(amcnPremiere -> {
                        Logger.d(TAG, "Preflight result: " + String.valueOf(amcnPremiere));
                        // The boolean becomes a one-item resource list: true gives the ad-free
                        // resource key and false gives the default key. Either way the status is
                        // marked as AMCN.
                        handlePreflightResources(generateResources(amcnPremiere) , isMVPD, true);
                        return AdobeHelper.isPremierUser();
                    }
            );
        } else {
            // No recognised premiere tag in the eligibility, so the result is false and no state
            // is changed.
            return Single.just(false);
        }
    }

    /**
     * Does nothing without a network connection, so the previously stored status and auth state
     * stay in effect. The status is stored first, and the next two lines then query premiere and
     * eligibility state.
     */
    private static void handlePreflightResources(List<String> resources, boolean isMvpd, boolean isAmcn) {
        if (Util.isNetworkAvailable()) {
            PremierStatus premierStatus = new PremierStatus(resources, isAmcn);
            AdobeHelper.setPremierStatus(premierStatus);
            // Entitlements are granted only when the eligibility includes ad-free and the user is
            // premiere.
            BasePurchaseManager.setHasEntitlements(AdobeHelper.eligibilityContainsAdFree() && AdobeHelper.isPremierUser());
            AdobeHelper.setCurrentAuthState(generateAuthState(isMvpd));
        }
    }

    /**
     * Builds a single-item list: true picks the configured ad-free Adobe resource and false picks
     * the default resource.
     */
    private static List<String> generateResources(boolean isAmcn) {
        List<String> ret = new ArrayList<>();
        if(isAmcn){
            ret.add(AppClass.getConfig().getApp().getAppKeys().getAdobeResourceAdfree());
        } else {
            ret.add(AppClass.getConfig().getApp().getAppKeys().getAdobeResourceDefault());
        }
        return ret;
    }

    /**
     * Cases are tried in order. A premiere user gives premiere. A non-premiere user gives premiere
     * only when the app is offline and isMvpd is true. Otherwise a potential premiere user gives
     * potpremiere, and anyone else gives auth.
     */
    private static BaseAdobeHelper.AuthState generateAuthState(boolean isMvpd) {
        if (AdobeHelper.isPremierUser() || (AppClass.get().isOffline() && isMvpd)) {
            return BaseAdobeHelper.AuthState.premiere;
        } else if (AdobeHelper.isPotentialPremierUser()) {
            return BaseAdobeHelper.AuthState.potpremiere;
        }
        return BaseAdobeHelper.AuthState.auth;
    }

    public static boolean isSignedIn() {
        // A session from either the Adobe SDK or the universal model counts as signed in.
        return isAdobeSignedIn() || isUmSignedIn();
    }

    public static void setSignedIn(boolean b) {
        AdobeHelper.getInstance().setSignedIn(b);
    }

    // check if the user is signed in from Adobe SDK
    private static boolean isAdobeSignedIn() {
        return AdobeHelper.getInstance().isSignedIn();
    }

    // check if the user is signed in from Universal Model
    private static boolean isUmSignedIn() {
        return AdobeHelper.getInstance().umModel.isSignedIn();
    }

    public static boolean isVoyager() {
        return AdobeHelper.getInstance().umModel.isVoyager();
    }

    public static boolean isUserPassivelyLoggedOut() {
        return AdobeHelper.getInstance().isUserPassivelyLoggedOut();
    }

    public static String getMvpdShortName() {
        return AdobeHelper.getInstance().getMvpdShortName();
    }

    public static String getMvpdDisplayName() {
        return AdobeHelper.getInstance().getMvpdDisplayName();
    }

    public static boolean isCMSupported() {
        return AdobeHelper.getInstance().isCMSupported();
    }

    public static boolean isPremierUser() {
        return AdobeHelper.getInstance().isPremierUser();
    }

    public static boolean isPotentialPremierUser() {
        return AdobeHelper.getInstance().isPotentialPremierUser();
    }

    public static AccessEnabler getAccessEnabler() {
        return AdobeHelper.getInstance().getAccessEnabler();
    }

    public static void reinitAccessEnabler() throws AccessEnablerException {
        AdobeHelper.getInstance().reinitAccessEnabler();
    }

    public static boolean isPremierePartner() {
        return AdobeHelper.getInstance().isPremierePartner();
    }

    public static void disablePurchases() {
        isPurchaseAvailable = false;
    }

    public static boolean arePurchasesAvailable() {
        return isPurchaseAvailable;
    }

    public static void enablePurchases() {
        isPurchaseAvailable = true;
    }

    public static boolean canSubscribeAsPremier() {
        // All four conditions must hold: the channel allows premiere, the helper allows
        // subscribing, the device is not a Kindle, and purchases are enabled.
        return AppClass.getChannelConfiguration().isPremierStatusAllowed() &&
                        getInstance().canSubscribeAsPremier() &&
                        !getInstance().isKindleDevice() && isPurchaseAvailable;
    }

    public static String getPremiereType() {
        // Voyager users are reported as "voyager" before eligibility is consulted. Other users get
        // the first purchase entry, or an empty string when eligibility is null or has no
        // purchases.
        if (SharedAuthModelImpl.INSTANCE.isVoyager()) {
            return "voyager";
        }
        Mvpd.Eligibility eligibility = getInstance().getEligibility();
        return eligibility != null && !eligibility.getPurchases().isEmpty() ? eligibility.getPurchases().get(0) : "";
    }

    public static String getMvpdLogoUrl() {
        return AdobeHelper.getInstance().getMvpdLogoUrl();
    }

    public static Mvpd.Logo getMvpdLogo() {
        return AdobeHelper.getInstance().getMvpdLogo();
    }

    public static Mvpd.WebLink getMvpdUrl() {
        return AdobeHelper.getInstance().getMvpdUrl();
    }

    public static String getUserId() {
        return AdobeHelper.getInstance().getUserId();
    }

    public static BaseAdobeHelper.AuthState getAuthState() {
        return AdobeHelper.getInstance().getAuthState();
    }

    public static List<Mvpd> getMvpdsList() {
        return AdobeHelper.getInstance().getMvpdsList();
    }

    public static void setMvpdsList(List<Mvpd> mvpds) {
        AdobeHelper.getInstance().setMvpdsList(mvpds);
    }

    public static Single<Boolean> startAuth(ProviderPickerDelegate idp) {

        Single<Boolean> signInSingle;

        if (isTempPass()) {

            // If the user is signed in with temp pass then log out and then log back in
            signInSingle = logoutFromTempPass().toSingle(() -> true);
        } else {
            signInSingle = Single.just(true);
        }

        return signInSingle.flatMap(signedInMVPDPass ->
                AdobeHelper.getInstance().startAuth(idp)).flatMap(enabled -> {
            if (enabled) {
                AdobeHelper.getInstance().enableConcurrencyMonitoring();
            }
            return Single.just(enabled);
        });
    }

    public static Completable selectProvider(String id) {
        return AdobeHelper.getInstance().selectProvider(id);
    }

    /**
     * Check if the user's auth state has changed
     */
    public static Single<Boolean> checkAuthState() {
        // Voyager users, and users signed in only through the universal model, get true without
        // any Adobe call.
        if (AdobeHelper.isVoyager() || (!AdobeHelper.isAdobeSignedIn() && AdobeHelper.isSignedIn())) {
            return Single.just(true);
        }
        return AdobeHelper.getInstance().checkAuthState();
    }

    public static Single<Boolean> logout() {
        // The universal model logout is called directly and is not part of the returned Single;
        // only the Adobe logout is chained.
        if (isUmSignedIn()) {
            AdobeHelper.getInstance().umModel.logout();
        }
        return isAdobeSignedIn() ?
                AdobeHelper.getInstance().logout()
                        .doOnSuccess(s -> {
                            // Cleanup runs only after the Adobe logout succeeds. User metadata is
                            // cleared and concurrency monitoring is stopped.
                            AdobeHelper.getInstance().clearUserMetaData();
                            AdobeHelper.getInstance().disableConcurrencyMonitoring();
                        })
                : Single.just(true);
    }

    // Log out from temp pass
    public static Completable logoutFromTempPass() {
        // Sends the passive-logout analytics event unless the temp pass is in the FAILED state.
        // The logout itself runs in every case.
        if (!TempPassManager.get().getCurrentState().equals(TempPassManager.State.FAILED)) {
            AnalyticsManager.sendEvent(new LogoutPassive(AdobeHelper.getMvpdShortName(), null));
        }
        return AdobeHelper.getInstance().logoutFromTempPass();
    }

    public static Observable<String> getMediaTokenWithAuthZ(String requestor) {
        return AdobeHelper.getInstance().getMediaTokenWithAuthZ(requestor);
    }

    public static PremierStatus getPremierStatus() {
        return AdobeHelper.getInstance().getGlobalPremierStatus();
    }

    public static void setPremierStatus(PremierStatus premierStatus) {
        AdobeHelper.getInstance().setPremierStatus(premierStatus);
    }

    public static BaseAdobeHelper.AuthState getCurrentAuthState() {
        return AdobeHelper.getInstance().getCurrentAuthState();
    }

    public static void setCurrentAuthState(BaseAdobeHelper.AuthState authState) {
        AdobeHelper.getInstance().setCurrentAuthState(authState);
    }

    public static void setMvpdIsSubUpgradable(boolean isSubUpgradable) {
        AdobeHelper.getInstance().setMvpdIsSubUpgradable(isSubUpgradable);
    }

    public static boolean isMvpdSubUpgradable() {
        return AdobeHelper.getInstance().isMvpdSubUpgradable();
    }

    public static void setCurrentMvpd(Mvpd mvpd) {
        AdobeHelper.getInstance().setCurrentMvpd(mvpd);
    }

    public static Mvpd getStoredMvpd() {
        return AdobeHelper.getInstance().getStoredMvpd();
    }

    public static boolean eligibilityContainsAdFree() {
        return AdobeHelper.getInstance().eligibilityContainsAdFree();
    }

    public static boolean isTempPass() {
        return AdobeHelper.getInstance().isTempSignedIn();
    }

    public static Single<String> tryInitTempPass() {
        return AdobeHelper.getInstance().tryInitTempPass();
    }

    public static Single<String> getAuthZTTL() {
        return AdobeHelper.getInstance().getAuthZTTL();
    }

    public static Map<String, String> getUserMetaData() {
        return AdobeHelper.getInstance().getUserMetaData();
    }

    public static Completable updateUserMetaData() {
        // Completes at once without a request when no one is signed in. Otherwise the fetched
        // metadata is stored on success and the value is then dropped, leaving only completion.
        if (!isSignedIn()) {
            return Completable.complete();
        }
        return AdobeHelper.getInstance().updateUserMetaData()
                .doOnSuccess(r ->
                        AdobeHelper.getInstance().setUserMetaData(r))
                .ignoreElement();
    }

    public static String getSdkVersion() {
        return AdobeHelper.getInstance().getSdkVersion();
    }


    public static boolean isStageAdobe() {
        return BaseAdobeHelper.isStageAdobe();
    }

    public static void setStageAdobe(boolean isStageAdobe) {
        BaseAdobeHelper.setIsAdobeStage(isStageAdobe);
    }

    /**
     * Is the user in Timed Out state? (Never true for voyager users)
     * @return boolean
     */
    public static boolean isTimedOutUser(){
        // Requires the premiere_timed_out auth state and a non-voyager user.
        return AdobeHelper.getInstance().getCurrentAuthState().equals(BaseAdobeHelper.AuthState.premiere_timed_out) && !AdobeHelper.isVoyager();
    }

    /**
     * Is the user an AMCN premiere user?
     * @return boolean
     */
    public static boolean isAmcnPremiere() {
        return AdobeHelper.getInstance().isAmcnPremiere();
    }

    public static LiveData<Boolean> getPremierStatusChangedLiveData(){
        return AdobeHelper.getInstance().getPremierStatusChangedLiveData();
    }

}
