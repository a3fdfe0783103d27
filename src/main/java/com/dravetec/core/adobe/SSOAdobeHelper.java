/*
 * Builds and holds an Adobe Pass AccessEnabler together with an AccessEnablerDelegate, picking
 * stage or production settings. It routes the authentication, authorization, temp pass, logout and
 * TTL calls through the delegate's Rx streams. After a successful authentication it resolves the
 * returned provider id to an Mvpd, then records the current provider and the signed-in flag in the
 * base class. Both the enabler and the delegate are created lazily again whenever either field is
 * null, so every getter may trigger initialization.
 */
package com.dravetec.core.adobe;

import android.os.Looper;

import com.adobe.adobepass.accessenabler.api.AccessEnabler;
import com.adobe.adobepass.accessenabler.api.AccessEnablerException;
import com.dravetec.core.AppClass;
import com.dravetec.core.adobe.temppass.TempPassManager;
import com.dravetec.core.analytics.base.BaseAnalyticsController;
import com.dravetec.core.analytics.events.AuthEvent;
import com.dravetec.core.model.amcn.feeds.schema.Mvpd;
import com.dravetec.core.model.amcn.feeds.schema.MvpdListResponse;
import com.dravetec.core.utils.Logger;
import com.dravetec.core.viewmodel.AmcnFeedsViewModel;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kotlin.Lazy;

import org.koin.core.Koin;
import org.koin.core.KoinComponent;
import org.koin.core.context.GlobalContext;
import org.koin.java.KoinJavaComponent;

/**
 * Registers itself with the delegate as its SSOHelper and gets dependencies through Koin; getKoin
 * at the bottom supplies the global container.
 */
public class SSOAdobeHelper extends BaseAdobeHelper implements AccessEnablerDelegate.SSOHelper, KoinComponent {

  private static final String TAG = "SSOAdobeHelper";

  private AccessEnabler accessEnabler;
  private AccessEnablerDelegate accessEnablerDelegate;
  private String errorMessage;

  /**
   * Resolved only on the first getValue call, which happens in logoutFromTempPass.
   */
  private Lazy<BaseAnalyticsController> analyticsController = KoinJavaComponent.inject(BaseAnalyticsController.class);

  /**
   * The check is needed because Looper.prepare throws if the current thread already has a Looper.
   */
  SSOAdobeHelper() {
    // Prepare a Looper for this thread if it has none yet
    if(Looper.myLooper() == null) {
      Logger.e(TAG, "Current Lopper is null");
      Looper.prepare();
    }

    initAccessEnabler();
  }

  /**
   * Swallows the factory failure, so the fields stay as they were (null on first use) and the lazy
   * getters retry initialization later.
   */
  private void initAccessEnabler() {
    try {
      initializeAccessEnabler();
    } catch (AccessEnablerException ex) {
      Logger.d("Adobe SSO", "Failed to initialize library, switching to REST");
    }
  }

  private void initializeAccessEnabler() throws AccessEnablerException {
    Logger.d(TAG, "::initializeAccessEnabler");

    // Stage mode passes the stage URL and the stage software statement; production passes only the
    // production statement.
    if(isStageAdobe()) {
      accessEnabler = AccessEnabler.Factory.getInstance(AppClass.get(),
          ADOBE_STAGE_URL, AppClass.getKeys().getStageSoftwareStatement(), AppClass.get().getRedirectUrl()
      );
    } else {
      accessEnabler = AccessEnabler.Factory.getInstance(AppClass.get(),
          AppClass.getKeys().getSoftwareStatement(), AppClass.get().getRedirectUrl()
      );
    }

    accessEnablerDelegate = new AccessEnablerDelegate();
    accessEnablerDelegate.setSSOHelper(this);

    // The requestor id is the configured channel name in upper case, e.g. "abc" becomes "ABC".
    String resourceName = AppClass.getChannelConfiguration().getChannel().getName().toUpperCase();

    try {
      if(isStageAdobe()) {
        // In stage mode the stage URL is also registered as the requestor's only alias.
        ArrayList<String> alias = new ArrayList<>(Collections.singletonList(ADOBE_STAGE_URL));
        accessEnabler.setRequestor(resourceName, alias);
      } else {
        accessEnabler.setRequestor(resourceName);
      }

      accessEnabler.setDelegate(accessEnablerDelegate);
      accessEnabler.useHttps(true);
      accessEnabler.enableLogging(false);
    } catch (Exception ex) {
      // Any failure after the factory call clears both fields, so the next getter call rebuilds
      // everything; an AccessEnablerException from the factory itself propagates instead.
      this.accessEnabler = null;
      this.accessEnablerDelegate = null;
    }
  }

  @Override
  protected String getSdkVersion() {
    Logger.d(TAG, "::getSdkVersion");
    String sdkVersion = getAccessEnablerDelegate().getAdobeSdkVersion();
    // Collapses the SDK version to its major line, e.g. "3.4.1" becomes "v3"; other prefixes are
    // returned unchanged.
    if (sdkVersion.startsWith("2")) {
      sdkVersion = "v2";
    } else if (sdkVersion.startsWith("3")) {
      sdkVersion = "v3";
    }
    return sdkVersion;
  }

  @Override
  protected AccessEnablerDelegate getAccessEnablerDelegate() {
    Logger.d(TAG, "::getAccessEnablerDelegate");
    // Re-runs full initialization; the result can still be null if setup fails again.
    if (accessEnablerDelegate == null) {
      try {
        initializeAccessEnabler();
      } catch (AccessEnablerException e) {
        e.printStackTrace();
      }
    }
    return accessEnablerDelegate;
  }

  @Override
  protected AccessEnabler getAccessEnabler() {
    Logger.d(TAG, "::getAccessEnabler");
    if (accessEnabler == null) {
      try {
        initializeAccessEnabler();
      } catch (AccessEnablerException ex) {
        Logger.e(SSOAdobeHelper.class.getName(), "access enabler init error: " + ex.getLocalizedMessage());
      }
    }
    return accessEnabler;
  }

  @Override
  protected void reinitAccessEnabler() {
    Logger.d(TAG, "::reinitAccessEnabler");
    initAccessEnabler();
  }

  @Override
  String getAuthErrorMessage() {
    Logger.d(TAG, "::getAuthErrorMessage");
    return errorMessage;
  }

  @Override
  public Observable<Boolean> checkAuthorization() {
    Logger.d(TAG, "::checkAuthorization");
    return getAccessEnablerDelegate()
        .checkAuth()
        .subscribeOn(Schedulers.newThread())
        .observeOn(AndroidSchedulers.mainThread())
        .flatMapObservable(result -> {
          // The pair holds the authenticated flag and the provider; only the provider's id is used
          // to find the matching Mvpd by short name, ignoring case.
          if (result.first) {
            return getMvpdById(result.second.getId())
                .flatMapObservable(Observable::fromIterable)
                .filter(mvpd -> mvpd.getShortName().equalsIgnoreCase(result.second.getId()))
                .take(1)
                .flatMap(mvpd -> {
                  // When no Mvpd matches, the stream ends empty, defaultIfEmpty yields false, and
                  // the current provider and signed-in state are left unchanged.
                  setCurrentMvpd(mvpd);
                  setSignedIn(true);
                  return Observable.just(true);
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
          } else {
            // Emits nothing, so the caller receives the false from defaultIfEmpty.
            setSignedIn(false);
            return Observable.empty();
          }
        })
        .defaultIfEmpty(false);
  }

  @Override
  public Single<List<String>> getPreflight(List<String> eventList) {
    Logger.d(TAG, "::getPreflightObservable");
    return getAccessEnablerDelegate().checkPreauthorize(eventList).map(preflight -> preflight);
  }

  @Override
  public Single<Boolean> startAuth(ProviderPickerDelegate delegate) {
    Logger.d(TAG, "::startAuth");
    // Replaces the shared premier status with a new one built from null before the flow begins.
    globalPremierStatus = new PremierStatus(null);

    return getAccessEnablerDelegate().startAuthFlow(delegate)
        .flatMap(result -> {
          if (result.first) {
            // Unlike checkAuthorization, a missing match fails firstOrError. A failed list lookup
            // also ends here, because getMvpdById turns it into an empty list.
            return getMvpdById(result.second.getId())
                .flatMapObservable(Observable::fromIterable)
                .filter(o -> o.getShortName().equalsIgnoreCase(result.second.getId()))
                .firstOrError()
                .flatMap(mvpd -> {
                  setCurrentMvpd(mvpd);
                  setSignedIn(true);
                  return Single.just(true);
                }).onErrorResumeNext(t -> {
                  // Any failure in the lookup clears the provider and signs out, so the flow
                  // reports false instead of an error.
                  setCurrentMvpd(null);
                  setSignedIn(false);
                  return Single.just(false);
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
          } else {
            // Authentication not completed: reports false and leaves the stored state untouched.
            return Single.just(false);
          }
        });
  }

  @Override
  Completable selectProvider(String provider) {
    Logger.d(TAG, "::selectProvider");
    return getAccessEnablerDelegate().selectProvider(provider);
  }

  @Override
  Single<Boolean> logout() {
    Logger.d(TAG, "::logout");
    return getAccessEnablerDelegate().logout();
  }

  @Override
  Completable logoutFromTempPass() {
    Logger.d(TAG, "::logoutFromTempPass");
    // The analytics event fires when this method is called, before anyone subscribes to the
    // returned Completable.
    analyticsController.getValue().onEvent(AuthEvent.Logout.TempPass.INSTANCE);
    return getAccessEnablerDelegate().logoutFromTempPass();
  }

  @Override
  Observable<String> getMediaTokenWithAuthZ(String resource) {
    Logger.d(TAG, "::getMediaTokenWithAuthZ");
    return getAccessEnablerDelegate().getMediaTokenObservable(resource);
  }

  @Override
  Single<Boolean> checkAuthState() {
    Logger.d(TAG, "::checkAuthState");
    // Reports only the authenticated flag, without an Mvpd lookup or any state change.
    return getAccessEnablerDelegate().checkAuth().map(result -> result.first);
  }

  @Override
  Single<String> tryInitTempPass() {
    Logger.d(TAG, "::tryInitTempPass");
    return getAccessEnablerDelegate().initTempPass(() -> {
      Looper.prepare();
      // The runnable passed to the delegate selects the temp pass provider on the enabler.
      getAccessEnabler().setSelectedProvider(TempPassManager.get().getTempPassMvpdName());
    }).flatMap(tempSuccess -> {
      // On success the result is the authorization TTL string. On failure the provider is cleared
      // and an empty string is returned, while the signed-in flag is not reset.
      if (tempSuccess) {
        setSignedIn(true);
        setCurrentMvpd(new Mvpd(TempPassManager.get().getTempPassMvpdName()));
        return getAuthZTTL();
      }

      setCurrentMvpd(null);
      return Single.just("");
    });
  }

  /**
   * A non-empty cached list is returned whole, whatever the id, and callers filter it. Otherwise
   * the feed is queried by id, and any fetch error becomes an empty list.
   */
  private Single<List<Mvpd>> getMvpdById(String mvpdId) {
    Logger.d(TAG, "::getMvpdById");
    return getMvpdsList().isEmpty()
        ? new AmcnFeedsViewModel()
            .getMvpdById(mvpdId, AppClass.getDeviceType())
            .map(MvpdListResponse::getMvpdList)
            .onErrorReturnItem(new ArrayList<>())
        : Single.just(getMvpdsList());
  }

  @Override
  public Single<String> getAuthNTTL() {
    Logger.d(TAG, "::getAuthNTTL");
    return getAccessEnablerDelegate().getAuthNTTL();
  }

  @Override
  public Single<String> getAuthZTTL() {
    Logger.d(TAG, "::getAuthZTTL");
    return getAccessEnablerDelegate().getAuthZTTL();
  }

  @Override
  Single<Map<String, String>> updateUserMetaData() {
    Logger.d(TAG, "::updateUserMetaData");
    return getAccessEnablerDelegate().getUserMetadata();
  }

  @Override
  public void setDeviceId(String newDeviceID) {
    Logger.d(TAG, "::setDeviceId");
  }

  @Override
  public void setErrorMessage(String msg) {
    Logger.d(TAG, "::setErrorMessage");
    // Kept until replaced; getAuthErrorMessage returns the latest value.
    errorMessage = msg;
  }

  @Override
  public Koin getKoin() {
    return GlobalContext.get().getKoin();
  }
}
