/*
 * Runs a time-limited temporary pass as a lazily created singleton: initTempPass gets an
 * authorization expiry from Adobe, either for a logged-in user or by starting a temp pass, and
 * publishes GRANTED or FAILED. When granted, a one-second timer sends (progress, TTL) pairs to the
 * progress subject and a one-minute timer rechecks the expiry. Either timer ends the session by
 * stopping both timers, publishing ENDED and logging out. The access subject writes each published
 * state back into the state field, so states should be sent through its getter.
 */
package com.dravetec.core.adobe.temppass;

import android.text.TextUtils;
import android.util.Pair;

import com.dravetec.core.AppClass;
import com.dravetec.core.adobe.AdobeHelper;
import com.dravetec.core.analytics.base.BaseAnalyticsController;
import com.dravetec.core.analytics.controllers.AnalyticsManager;
import com.dravetec.core.analytics.events.AuthEvent;
import com.dravetec.core.analytics.events.LoginPassive;
import com.dravetec.core.extensions.ExtensionsKt;
import com.dravetec.core.model.amcn.feeds.AmcnFeedsModelImpl;
import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.model.amcn.feeds.schema.config.AppKeys;
import com.dravetec.core.utils.Util;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.concurrent.TimeUnit;

import kotlin.Lazy;

import org.koin.core.Koin;
import org.koin.core.KoinComponent;
import org.koin.core.context.GlobalContext;
import org.koin.java.KoinJavaComponent;

public class TempPassManager implements KoinComponent {

    /**
     * Also the amount added to progress after each tick, so progress advances one second per tick.
     */
    private static final long PROGRESS_UPDATE_INTERVAL = TimeUnit.SECONDS.toMillis(1);
    private static final long AUTHZ_CHECK_INTERVAL = TimeUnit.MINUTES.toMillis(1);
    /**
     * Added to currentTime on each authorization check that runs, so the local clock moves forward
     * without another server time request.
     */
    private static final long ONE_MINUTE = TimeUnit.MINUTES.toMillis(1);
    private static TempPassManager instance;

    /** Holds TempPass state. */
    public enum State {
        IDLE,       // Initial/Reset State
        FAILED,     // Adobe Login Failed
        GRANTED,    // User is logged in using temp pass
        ENDED       // TTL expired, user logged out
    }

    private Lazy<BaseAnalyticsController> mAnalyticsController = KoinJavaComponent.inject(BaseAnalyticsController.class);
    /**
     * Both subjects are created lazily by their getters and nulled when a session ends or is
     * released, so subscribers must fetch them again for a new session.
     */
    private Subject<State> tempPassAccessSubject;
    private Subject<Pair<Long, Long>> tempPassProgressSubject;
    private Disposable progressUpdateDisposable;
    private Disposable authZCheckDisposable;

    private String tempPassMvpdName;
    /**
     * Zero means the config values are not loaded yet; getTempPassInitParams reloads them while it
     * or the provider name is unset.
     */
    private long tempPassTTL = 0;
    private long tempPassExpiration;
    /**
     * Milliseconds, taken from the server date at start (device clock on failure) and advanced by
     * ONE_MINUTE per authorization check.
     */
    private long currentTime;
    /**
     * Milliseconds elapsed since the pass started, compared against tempPassTTL to decide when the
     * session ends.
     */
    private long progress;
    /**
     * Changed only by the access subject's subscription and by release().
     */
    private State state = State.IDLE;
    private boolean pauseTimers = false;

    private TempPassManager() {

    }

    public static TempPassManager get() {
        if (instance == null) {
            instance = new TempPassManager();
        }
        // Runs on every call, but fills the TTL and provider name only when they are missing and
        // temp pass is allowed.
        instance.getTempPassInitParams();
        return instance;
    }

    private void getTempPassInitParams() {
        if (isTempPassAllowed()) {
            if (tempPassMvpdName == null || tempPassTTL == 0) {
                tempPassTTL = getTempPassObject().getAuthenticationTtl();
                tempPassMvpdName = getTempPassObject().getMvpdId();
            }
        }
    }

    private static boolean isTempPassConfigValid() {
        return AppClass.getConfig() != null
                && AppClass.getConfig().getApp() != null
                && AppClass.getConfig().getApp().getAppKeys() != null
                && AppClass.getConfig().getApp().getAppKeys().getAdobe() != null
                && AppClass.getConfig().getApp().getAppKeys().getAdobe().getTempPass() != null;
    }

    private static AppKeys.Adobe.TempPass getTempPassObject() {
        return AppClass.getConfig().getApp().getAppKeys().getAdobe().getTempPass();
    }

    private void finishTempPass() {
        // Logout errors are dropped; clearing the subjects makes the getters create fresh ones for
        // the next session.
        AdobeHelper.logoutFromTempPass().onErrorComplete().subscribe();
        tempPassAccessSubject = null;
        tempPassProgressSubject = null;
    }

    public void release() {
        release(true);
    }

    /**
     * Passing false stops timers and resets state but keeps the existing subjects and their
     * subscribers.
     */
    public void release(final boolean clearAllSubjects) {
        finishTimers();
        if (clearAllSubjects) {
            tempPassAccessSubject = null;
            tempPassProgressSubject = null;
        }
        currentTime = 0;
        state = State.IDLE;
    }

    public boolean canStartTempPass() {
        return isTempPassAllowed() && !TempPassManager.get().getCurrentState().equals(State.GRANTED);
    }

    /**
     * Pauses or resumes the progress and authZ timers.
     * @param isPaused Pause State
     */
    public void setPauseTimers(boolean isPaused) {
        pauseTimers = isPaused;
    }

    public State getCurrentState() {
        return state;
    }

    public long getTempPassExpirationTime() {
        return tempPassExpiration;
    }

    public Subject<State> getTempPassAccessSubject() {
        if (tempPassAccessSubject == null) {
            tempPassAccessSubject = PublishSubject.create();
            // Mirrors each emitted state into the state field; a PublishSubject does not replay,
            // so later subscribers see only newer states.
            tempPassAccessSubject.subscribe(s -> state = s);
        }
        return tempPassAccessSubject;
    }

    public Subject<Pair<Long, Long>> getTempPassProgressSubject() {
        if (tempPassProgressSubject == null) {
            tempPassProgressSubject = PublishSubject.create();
        }
        return tempPassProgressSubject;
    }

    public void initTempPass() {
        // A logged-in user yields the current authorization TTL string; otherwise a temp pass
        // login is attempted.
        AdobeHelper.checkAuthState().flatMap(isUserLoggedIn -> {
            if (isUserLoggedIn) {
                return AdobeHelper.getAuthZTTL();
            } else {
                return AdobeHelper.tryInitTempPass();
            }
        }).flatMap(authZ -> AmcnFeedsModelImpl.INSTANCE.getCurrentDate()
                .flatMap(currentDate -> Single.just(new Pair<>(authZ, currentDate * 1000)))
                .onErrorReturnItem(new Pair<>(authZ, System.currentTimeMillis())))
                .flatMap(authZPair -> {
                    // An empty authorization string means no access, which leads to FAILED.
                    if (TextUtils.isEmpty(authZPair.first)) {
                        return Single.just(false);
                    } else {
                        currentTime = authZPair.second;
                        tempPassExpiration = Util.parseTempPassTime(authZPair.first);
                        // Example: with a TTL of 600000 and an expiry 420000 ms after currentTime,
                        // the pass started 180000 ms ago, so progress is 180000.
                        progress = calculateProgress(currentTime, tempPassExpiration);
                        AnalyticsManager.sendEvent(new LoginPassive(tempPassMvpdName, null));
                        mAnalyticsController.getValue().onEvent(AuthEvent.Login.TempPass.INSTANCE);
                        return Single.just(true);
                    }
                }).onErrorReturnItem(false)
                .doOnSuccess(isValid -> {
                    getTempPassAccessSubject().onNext(isValid ? State.GRANTED : State.FAILED);
                    if (isValid) {
                        runProgressUpdate();
                        runAuthZUpdate();
                    } else {
                        finishTimers();
                        finishTempPass();
                    }
                })
                .subscribe();
    }

    private void runProgressUpdate() {

        progressUpdateDisposable = Observable.interval(PROGRESS_UPDATE_INTERVAL, TimeUnit.MILLISECONDS)
                .doOnNext(tick -> {
                    // While paused no update is sent, but the doAfterNext step still adds one
                    // second to progress.
                    if (!pauseTimers) {
                        Pair<Long, Long> update = new Pair<>(progress, tempPassTTL);
                        getTempPassProgressSubject().onNext(update);
                        // Continuing the example, progress first exceeds 600000 on the 422nd tick,
                        // when it reaches 601000.
                        if (progress > tempPassTTL) {
                            finishTimers();
                            getTempPassAccessSubject().onNext(State.ENDED);
                            finishTempPass();
                        }
                    }
                })
                .doAfterNext(tick -> progress += PROGRESS_UPDATE_INTERVAL)
                .subscribe();
    }

    private void runAuthZUpdate() {

        if (authZCheckDisposable != null && !authZCheckDisposable.isDisposed()) {
            authZCheckDisposable.dispose();
            authZCheckDisposable = null;
        }
        authZCheckDisposable = Observable.interval(AUTHZ_CHECK_INTERVAL, TimeUnit.MILLISECONDS)
                .filter(tick -> !pauseTimers)
                .flatMapSingle(tick -> AdobeHelper.getAuthZTTL())
                .flatMap(authZ -> {
                    if (TextUtils.isEmpty(authZ)) {
                        // The MAX/MIN pair always satisfies the end test below, so an empty answer
                        // ends the session.
                        return Observable.just(new Pair(Long.MAX_VALUE, Long.MIN_VALUE));
                    } else {
                        tempPassExpiration = Util.parseTempPassTime(authZ);
                        currentTime += ONE_MINUTE;
                        progress = calculateProgress(currentTime, tempPassExpiration);
                        return Observable.just(new Pair(progress, tempPassTTL));
                    }
                })
                .onErrorReturnItem(new Pair(Long.MAX_VALUE, Long.MIN_VALUE))
                .doOnNext(result -> {
                    getTempPassProgressSubject().onNext(result);
                    // Uses >=, whereas the progress timer ends only when progress is strictly
                    // above the TTL.
                    if ((long)result.first >= (long)result.second) {
                        finishTimers();
                        getTempPassAccessSubject().onNext(State.ENDED);
                        finishTempPass();
                    }
                })
                .subscribe();
    }

    private long calculateProgress(long currentTime, long tempPassExpiration) {
        // The pass start is found by stepping back one TTL from the expiry.
        long start = tempPassExpiration - tempPassTTL;
        return currentTime - start;
    }

    private void finishTimers() {
        if (progressUpdateDisposable != null && !progressUpdateDisposable.isDisposed()) {
            progressUpdateDisposable.dispose();
            progressUpdateDisposable = null;
        }
        if (authZCheckDisposable != null && !authZCheckDisposable.isDisposed()) {
            authZCheckDisposable.dispose();
            authZCheckDisposable = null;
        }
    }

    public String getTempPassMvpdName() {
        return tempPassMvpdName;
    }

    public static boolean isTempPassAllowed() {
        return isTempPassEnabledInConfig();
    }

    private static boolean isTempPassEnabledInConfig() {
        // Temp pass is allowed only when the whole config chain exists and names a non-empty
        // provider id.
        return isTempPassConfigValid() && !Util.isEmpty(getTempPassObject().getMvpdId());
    }

    public static boolean videoCanBePlayedInTempPass(Post post) {
        return isTempPassAllowed() && ExtensionsKt.isMediaRequireAuth(post) && isAssetAllowedForTempPass(post);
    }

    private static boolean isAssetAllowedForTempPass(Post post) {
        // Case-insensitive match against three post types; a null post type matches none.
        return "video_episode".equalsIgnoreCase(post.getPostType())
                || "episode".equalsIgnoreCase(post.getPostType())
                || "video_movie".equalsIgnoreCase(post.getPostType());
    }

    @Override
    public Koin getKoin() {
        return GlobalContext.get().getKoin();
    }
}
