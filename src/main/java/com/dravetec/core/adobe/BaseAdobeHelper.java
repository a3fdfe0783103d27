/*
 * Holds the shared sign-in state for an Adobe AccessEnabler-based TV-provider login and leaves the
 * reactive auth, authorization, token and logout calls to subclasses. It tracks the current MVPD,
 * user id, user metadata, a stored auth state and a premier status. setSignedIn drives the stored
 * auth state and clears the provider data on sign-out. Auth-state changes are written to default
 * shared preferences as the enum ordinal plus the MVPD as Gson JSON. Premier-status changes are
 * announced through LiveData, and the premier, ad-free and sign-in checks combine that status, the
 * MVPD's eligibility and the channel configuration.
 */
package com.dravetec.core.adobe;

import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.adobe.adobepass.accessenabler.api.AccessEnabler;
import com.adobe.adobepass.accessenabler.api.AccessEnablerException;
import com.dravetec.core.AppClass;
import com.dravetec.core.CoreAppClass;
import com.dravetec.core.adobe.temppass.TempPassManager;
import com.dravetec.core.analytics.controllers.AnalyticsManager;
import com.dravetec.core.analytics.impl.ConcurrencyMonitoring;
import com.dravetec.core.model.amcn.feeds.schema.Mvpd;
import com.dravetec.core.model.amcn.um.UmModel;
import com.dravetec.core.model.amcn.um.UmModelImpl;
import com.google.gson.Gson;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseAdobeHelper {

    public enum AuthState {
        unauth,
        auth,
        potpremiere,
        premiere,
        premiere_timed_out,
        premiere_no_login;

        /**
         * Maps a persisted ordinal back to a state by scanning the values; any index outside 0..5,
         * such as -1, falls back to unauth. Ordinals are what setCurrentAuthState stores, so
         * reordering the constants changes the meaning of saved values.
         */
        public static AuthState findAuthState(int index) {
            for (AuthState state : AuthState.values()) {
                if (state.ordinal() == index) {
                    return state;
                }
            }
            return AuthState.unauth;
        }

        /**
         * potpremiere is not a premier state here; only the three premiere variants count.
         */
        public boolean isPremierState() {
            switch (this) {
                case premiere:
                case premiere_no_login:
                case premiere_timed_out:
                    return true;
                default:
                    return false;
            }
        }
    }

    String ADOBE_STAGE_URL = "sp.auth-staging.adobe.com";

    protected abstract AccessEnabler getAccessEnabler();

    protected abstract AccessEnablerDelegate getAccessEnablerDelegate();

    protected abstract String getSdkVersion();

    protected abstract void reinitAccessEnabler() throws AccessEnablerException;

    abstract Single<Boolean> startAuth(ProviderPickerDelegate providerPickerDelegate);

    abstract Single<Boolean> checkAuthState();

    abstract Completable selectProvider(String providerId);

    /**
     * Static, so one stage flag is shared by every helper instance.
     */
    private static boolean isAdobeStage;

    static void setIsAdobeStage(boolean isAdobeStageSetting) {
        isAdobeStage = isAdobeStageSetting;
    }

    static boolean isStageAdobe() {
        return isAdobeStage;
    }

    abstract Observable<String> getMediaTokenWithAuthZ(String resourceId);

    abstract Observable<Boolean> checkAuthorization();

    abstract Single<List<String>> getPreflight(List<String> list);

    /**
     * Used in setSignedIn to decide whether sign-out also resets the premier status.
     */
    UmModel umModel = UmModelImpl.getInstance();

    abstract Single<Boolean> logout();

    abstract Completable logoutFromTempPass();

    abstract Single<String> tryInitTempPass();

    PremierStatus globalPremierStatus;

    /**
     * Returns null while AppClass.getConfig() is null, because the PremierStatus constructor reads
     * the ad-free resource from that config. Otherwise it creates an empty status once and caches
     * it.
     */
    PremierStatus getGlobalPremierStatus() {
        if (null == globalPremierStatus) {
            if (null == AppClass.getConfig()) {
                return null;
            } else {
                globalPremierStatus = new PremierStatus(null);
            }
        }
        return globalPremierStatus;
    }

    /**
     * A non-null status that differs from the current one counts as a change, so passing null
     * resets to an empty status without notifying. Either way, the MVPD name and the
     * sub-upgradable flag are copied from the current mvpd onto the stored status. postValue lets
     * this run off the main thread.
     */
    void setPremierStatus(PremierStatus premierStatus) {
        // Will get null in case User is logged out
        boolean premierStatusChanged = false;
        if (null != premierStatus && !premierStatus.equals(globalPremierStatus)) {
            premierStatusChanged = true;
        }
        if (null != premierStatus) {
            globalPremierStatus = premierStatus;
        } else {
            globalPremierStatus = new PremierStatus(null);
        }
        globalPremierStatus.setMVPD(getMvpdShortName());
        globalPremierStatus.setIsSubUpgradable(isMvpdSubUpgradable());
        if (premierStatusChanged) {
            mutablePremierStatusLiveData.postValue(true);
        }
    }

    private MutableLiveData<Boolean> mutablePremierStatusLiveData = new MutableLiveData<>();

    LiveData<Boolean> getPremierStatusChangedLiveData() {
        return mutablePremierStatusLiveData;
    }

    /**
     * The passive-logout states count as premier, so a premiere user whose session timed out still
     * gets premier treatment.
     */
    boolean isPremierUser() {
        boolean premier = null != globalPremierStatus && globalPremierStatus.isPremierUser();

        if (!premier)
            premier = isUserPassivelyLoggedOut();

        return premier;
    }

    /**
     * Needs the channel to allow premier status and the user not to be premier already; then
     * either an upgradable MVPD or ad-free eligibility is enough.
     */
    boolean isPotentialPremierUser() {
        if (AppClass.getChannelConfiguration().isPremierStatusAllowed()
                && !isPremierUser() && (isMvpdSubUpgradable() || canPurchaseAdFree())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Because && binds tighter than ||, this is (signed in and neither potential nor ad-free
     * purchasable) or premier. A signed-out user with no premier resource therefore gets true.
     */
    boolean canSubscribeAsPremier() {
        if (isSignedIn() && !isPotentialPremierUser() && !canPurchaseAdFree()
                || isPremierUser()) {
            return false;
        }
        return true;
    }

    private boolean canPurchaseAdFree() {
        return !isPremierUser() && eligibilityContainsAdFree()
                && AppClass.getChannelConfiguration().isPremierStatusAllowed();
    }

    /**
     * Reads eligibility through getEligibility, which substitutes an empty Eligibility when mvpd
     * is null.
     */
    boolean isPremierePartner() {
        Mvpd.Eligibility eligibility = getEligibility();
        return (null != eligibility &&
                eligibility.getPartner().contains("premiere") &&
                AppClass.getChannelConfiguration().isPremierStatusAllowed());
    }

    private boolean isSignedIn = false;

    /**
     * A passive logout counts as signed in whatever the flag says, while a temp-pass session never
     * does.
     */
    public boolean isSignedIn() {
        return isUserPassivelyLoggedOut() || (!isTempSignedIn() && isSignedIn);
    }

    /**
     * On sign-out, auth and potpremiere drop to unauth and continue to the cleanup. premiere
     * becomes premiere_timed_out and returns early, keeping the MVPD, user id, premier status and
     * a true flag. The two passive states return unchanged. Signing in only promotes unauth to
     * auth and leaves other states alone.
     */
    void setSignedIn(boolean signedIn) {
        if (false == signedIn) {
            switch (this.getCurrentAuthState()) {
                case auth:
                case potpremiere:
                    setCurrentAuthState(AuthState.unauth);
                    break;
                case premiere:
                    setCurrentAuthState(AuthState.premiere_timed_out);
                    return;
                case premiere_no_login:
                case premiere_timed_out:
                    return;
                case unauth:
                    break;
            }
        } else if (AuthState.unauth == getCurrentAuthState()) {
            setCurrentAuthState(AuthState.auth);
        }
        // Reached on sign-out only from auth, potpremiere or unauth, because the premiere cases
        // have already returned.
        if (false == signedIn) {
            setCurrentMvpd(null);
            this.userId = "";
            // With the Voyager model the premier status survives sign-out.
            if (false == umModel.isVoyager()) {
                setPremierStatus(null);
            }
        }
        isSignedIn = signedIn;
    }

    Map<String, String> getUserMetaData() {
        return userMetaData;
    }

    abstract Single<Map<String, String>> updateUserMetaData();

    private String userId = "";
    private AuthState currentAuthState = AuthState.unauth;
    /**
     * setCurrentMvpd replaces null with an empty Mvpd, so an empty object rather than null stands
     * for no provider.
     */
    private Mvpd mvpd = new Mvpd();
    /**
     * The list object is kept and only its contents are replaced, so callers holding getMvpdsList
     * see later updates.
     */
    private List<Mvpd> mvpdList = new ArrayList<>();
    private Map<String, String> userMetaData = new HashMap<>();


    String getMvpdShortName() {
        if (null != mvpd) {
            return mvpd.getShortName();
        } else {
            return "";
        }
    }

    String getMvpdDisplayName() {
        if (null != mvpd) {
            return mvpd.getDisplayName();
        } else {
            return "";
        }
    }

    Mvpd.Eligibility getEligibility() {
        if (null != mvpd) {
            return mvpd.getEligibility();
        } else {
            return new Mvpd.Eligibility();
        }
    }

    /**
     * Computed rather than stored, by priority: premier, then potential premier or ad-free
     * eligibility, then signed in or temp pass, else unauth. For example, a signed-in user whose
     * MVPD lists "adfree" gets potpremiere.
     */
    AuthState getAuthState() {
        if (isPremierUser()) {
            return AuthState.premiere;
        } else if (isPotentialPremierUser() || eligibilityContainsAdFree()) {
            return AuthState.potpremiere;
        } else if (isSignedIn() || isTempSignedIn()) {
            return AuthState.auth;
        } else {
            return AuthState.unauth;
        }
    }

    AuthState getCurrentAuthState() {
        return currentAuthState;
    }

    /**
     * For unauth both preference keys are removed. For any other state the ordinal is written, and
     * the MVPD JSON is also written when the provider has a non-empty short name. The
     * "mvpd_short_name" key holds the whole MVPD as JSON, which getStoredMvpd reads back.
     */
    void setCurrentAuthState(AuthState currentAuthState) {
        this.currentAuthState = currentAuthState;
        if (currentAuthState.equals(AuthState.unauth)) {
            PreferenceManager.getDefaultSharedPreferences(AppClass.get()).edit()
                    .remove("auth_state").apply();

            PreferenceManager.getDefaultSharedPreferences(AppClass.get()).edit()
                    .remove("mvpd_short_name").apply();
        } else {
            PreferenceManager.getDefaultSharedPreferences(AppClass.get()).edit()
                    .putInt("auth_state", this.currentAuthState.ordinal()).apply();
            if (null != this.mvpd && !TextUtils.isEmpty(getMvpdShortName())) {
                PreferenceManager
                        .getDefaultSharedPreferences(AppClass.get())
                        .edit()
                        .putString("mvpd_short_name", new Gson().toJson(this.mvpd))
                        .apply();
            }
        }
    }

    public boolean isUserPassivelyLoggedOut() {
        return getCurrentAuthState().equals(AuthState.premiere_timed_out) || getCurrentAuthState().equals(AuthState.premiere_no_login);
    }

    String getUserId() {
        return userId;
    }

    public boolean isAmcnPremiere() {
        return globalPremierStatus.isAmcnPemiere();
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Uses the 120px nav logo when present, otherwise the dark-background logo.
     */
    String getMvpdLogoUrl() {
        // Prefer the nav logo, fall back to the dark-background logo
        return (mvpd.getLogo() != null
                ? (mvpd.getLogo().getNav() != null ? mvpd.getLogo().getNav().getHeight_120px()
                : mvpd.getLogo().getBackgroundDark().getHeight_120px())
                : null);
    }

    Mvpd.Logo getMvpdLogo() {
        return (mvpd != null ? mvpd.getLogo() : null);
    }

    Mvpd.WebLink getMvpdUrl() {
        return (mvpd != null ? mvpd.getWebLink() : null);
    }

    List<Mvpd> getMvpdsList() {
        return this.mvpdList;
    }

    /**
     * Copies the entries, so the caller's list is not kept.
     */
    void setMvpdsList(List<Mvpd> mvpdList) {
        this.mvpdList.clear();
        this.mvpdList.addAll(mvpdList);
    }

    void setMvpdIsSubUpgradable(boolean upgradable) {
        if (null != mvpd) {
            mvpd.setSubUpgradable(upgradable);
        }
    }

    boolean isMvpdSubUpgradable() {
        return null != mvpd && mvpd.getSubUpgradable();
    }

    /**
     * The base version emits an empty string, and subclasses may override it; the same holds for
     * getAuthZTTL.
     */
    public Single<String> getAuthNTTL() {
        return Single.just("");
    }

    public Single<String> getAuthZTTL() {
        return Single.just("");
    }

    String getAuthErrorMessage() {
        return "";
    }

    /**
     * Returns true if the current MVPD user is eligible to buy ad-free subscription
     */
    boolean eligibilityContainsAdFree() {
        // Returns true only when the channel allows premier status, an MVPD is set, its
        // eligibility exists and its purchases include "adfree".
        if (AppClass.getChannelConfiguration().isPremierStatusAllowed() && null != mvpd
                && null != mvpd.getEligibility()) {
            mvpd.getEligibility().getPurchases();
            return mvpd.getEligibility().getPurchases().contains("adfree");
        }
        return false;
    }

    /**
     * Always persists the MVPD JSON, unlike setCurrentAuthState, so a cleared provider is saved as
     * an empty Mvpd.
     */
    void setCurrentMvpd(Mvpd mvpd) {
        if (null != mvpd) {
            this.mvpd = mvpd;
        } else {
            this.mvpd = new Mvpd();
        }
        PreferenceManager
                .getDefaultSharedPreferences(AppClass.get())
                .edit()
                .putString("mvpd_short_name", new Gson().toJson(this.mvpd))
                .apply();
    }

    /**
     * Rebuilds the Mvpd from the JSON that setCurrentMvpd or setCurrentAuthState saved.
     */
    Mvpd getStoredMvpd() {
        return new Gson().fromJson(PreferenceManager.getDefaultSharedPreferences(AppClass.get())
                .getString("mvpd_short_name", ""), Mvpd.class);
    }

    boolean isKindleDevice() {
        return CoreAppClass.Companion.isKindleDevice();
    }

    /**
     * A temp-pass session is recognised by the MVPD short name matching TempPassManager's
     * temp-pass MVPD name.
     */
    boolean isTempSignedIn() {
        return null != mvpd && null != mvpd.getShortName()
                && mvpd.getShortName().equals(TempPassManager.get().getTempPassMvpdName());
    }

    boolean isCMSupported() {
        return null != mvpd && mvpd.isConcurrencyMonitoringEnabled();
    }

    void setUserMetaData(Map<String, String> userMetaData) {
        this.userMetaData = userMetaData;
    }

    void clearUserMetaData() {
        if (null != userMetaData)
            userMetaData.clear();
    }

    private ConcurrencyMonitoring concurrencyMonitoring;

    /**
     * Only for MVPDs with concurrency monitoring enabled. It creates one ConcurrencyMonitoring
     * lazily on the main thread and registers it with AnalyticsManager, and any error is printed
     * and swallowed.
     */
    void enableConcurrencyMonitoring() {
        if (isCMSupported()) {
            Completable.complete()
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnError(Throwable::printStackTrace)
                    .onErrorComplete()
                    .subscribe(() -> {
                                if (concurrencyMonitoring == null) {
                                    concurrencyMonitoring = new ConcurrencyMonitoring();
                                }
                                AnalyticsManager.addAnalytic(concurrencyMonitoring);
                            }
                    );
        }
    }

    /**
     * The instance is kept after removal, so a later enable re-registers the same object.
     */
    void disableConcurrencyMonitoring() {
        if (null != concurrencyMonitoring) {
            AnalyticsManager.removeAnalytic(concurrencyMonitoring);
        }
    }

}
