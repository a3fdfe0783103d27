/*
 * Reports playback to a remote concurrency-monitoring service: when an auth-protected or live
 * video that is not downloaded starts, it fetches the list of accepted metadata keys, creates a
 * session with matching parameters, and then refreshes it at the interval implied by the server's
 * Date and Expires headers. Player callbacks drive the lifecycle: play and buffering-end start a
 * session when none runs, pause starts a 15-minute idle timer, and exit, end, errors, cast start
 * or the timer firing dispose the subscription, whose cancel hooks send a delete for the session.
 * Error responses become restarts, user-facing messages through the registered observer, or
 * logout. startPlaybackSession must run before onVideoStart, because startSession reads the stored
 * post.
 */
package com.dravetec.core.analytics.impl;

import android.os.Build;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.TextUtils;

import com.dravetec.core.CoreAppClass;
import com.dravetec.core.analytics.StartVideoParams;
import com.dravetec.core.analytics.events.BaseAnalyticsEvent;
import com.dravetec.core.analytics.events.Receiver;
import com.dravetec.core.analytics.listeners.AppAnalyticsEventListener;
import com.dravetec.core.analytics.listeners.BaseVideoAnalytics;
import com.dravetec.core.analytics.listeners.LiveStreamAnalyticsListener;
import com.dravetec.core.extensions.ExtensionsKt;
import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.model.theplatform.schema.ThePlatformResponse;
import com.dravetec.core.schema.AdobePrimetimeErrorResponse;
import com.dravetec.core.schema.AssociatedAdvice;
import com.dravetec.core.utils.Logger;
import com.dravetec.core.utils.Util;
import com.google.ads.interactivemedia.v3.api.StreamManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.functions.Action;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Credentials;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.reactivestreams.Publisher;

import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.DELETE;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public class ConcurrencyMonitoring extends BaseVideoAnalytics implements AppAnalyticsEventListener, LiveStreamAnalyticsListener {

    /**
     * Idle limit after a pause: 15 minutes, i.e. 900000 ms, used as both the countdown length and
     * the tick interval, so the timer only matters through onFinish.
     */
    private static final long sessionTimeout = TimeUnit.MINUTES.toMillis(15);
    /**
     * Parses the HTTP Date and Expires headers in computeRetryDelay; Locale.US keeps day and month
     * names parsing as English whatever the device locale.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss zzz", Locale.US);
    private ThePlatformResponse platformResponse;
    private CountDownTimer timer;
    /**
     * List of parameter names the service accepts; cache() replays one fetch to every session
     * start until it is replaced after a metadata-refresh obligation.
     */
    private Flowable<List<String>> metadataFlow;
    private CMService service;
    private long videoDuration;
    /**
     * Receives user-facing messages for conflicts and remote terminations; set through
     * setErrorMessageSingleObserver.
     */
    private SingleObserver<String> errorObserver;
    /**
     * Set by onStreamManagerInitialized and sent as streamId only when non-empty.
     */
    private String streamId;
    /**
     * Current session pipeline; disposing it triggers the doOnCancel release hooks that delete the
     * server session.
     */
    private Disposable subscription;
    private Post post;


    /**
     * Builds the idle timer, the HTTP client and the metadata flow; the metadata request itself
     * runs only when a session first subscribes.
     */
    public ConcurrencyMonitoring() {
        timer = new CountDownTimer(sessionTimeout, sessionTimeout) {
            @Override
            public void onTick(long millisUntilFinished) {
                // no op
            }

            @Override
            public void onFinish() {
                // The pause lasted the full timeout without a play event cancelling the timer, so
                // the session is dropped.
                stopMonitoring();
            }
        };
        service = createService();
        metadataFlow = service.getMetadata().cache();
    }

    private CMService createService() {
        // Retrofit client with Gson parsing and RxJava 2 call adapters, so each endpoint returns a
        // Flowable.
        Retrofit.Builder builder = new Retrofit.Builder().baseUrl("https://streams.adobeprimetime.com/v2/")
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().create()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create());

        OkHttpClient.Builder okHttpClient = new OkHttpClient().newBuilder();

        // Basic credentials from the configured app id with an empty password, computed once and
        // reused for every request.
        String authHeader = Credentials.basic(CoreAppClass.Companion.get().getConcurrencyMonitoringAppId(), "");
        okHttpClient.addInterceptor(chain -> addAuthHeader(authHeader, chain));
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY);
        // keeps the credentials out of the log
        loggingInterceptor.redactHeader("Authorization");
        okHttpClient.addInterceptor(loggingInterceptor);

        builder.client(okHttpClient.build());
        return builder.build().create(CMService.class);
    }

    /**
     * Sets the Authorization header on each outgoing request to the precomputed basic credentials,
     * replacing any existing value.
     */
    private static Response addAuthHeader(String authHeader, Interceptor.Chain chain) throws IOException {
        return chain.proceed(chain.request().newBuilder().header("Authorization", authHeader).build());
    }

    /**
     * Stores the post and platform response for parameter building and resets the duration, so a
     * previous video's length is not reported before onVideoStart supplies the new one.
     */
    @Override
    public void startPlaybackSession(Post post, ThePlatformResponse response, String quality, int bitrate) {
        this.post = post;
        this.platformResponse = response;
        videoDuration = 0L;
    }


    @Override
    public void onVideoStart(StartVideoParams params) {
        // Duration must be set before startSession, because buildSessionParams reads it once the
        // metadata arrives.
        this.videoDuration = params.getContentDuration();
        subscription = startSession();
    }

    @Override
    public void onPause() {
        // (Re)starts the idle countdown; a later play callback cancels it.
        timer.start();
    }

    @Override
    public void onAdPause() {
        timer.start();
    }

    @Override
    public void onPlay() {
        // Cancels any pending idle stop and starts a new session only when none is running, so
        // resuming an active session does not recreate it.
        timer.cancel();
        if (subscription == null || subscription.isDisposed()) {
            subscription = startSession();
        }
    }

    @Override
    public void onAdPlay() {
        timer.cancel();
        if (subscription == null || subscription.isDisposed()) {
            subscription = startSession();
        }
    }

    @Override
    public void bufferingEnded(long position) {
        // Live streams are skipped here; for them a session resumes only through the play
        // callbacks.
        if (!ExtensionsKt.isLiveStream(post)) {
            timer.cancel();
            if (subscription == null || subscription.isDisposed()) {
                subscription = startSession();
            }
        }
    }

    /**
     * Ad exit, media error, video exit, video end and picking an extra all end monitoring the same
     * way.
     */
    @Override
    public void onAdExit(long position) {
        stopMonitoring();
    }

    @Override
    public void onMediaError(long error) {
        stopMonitoring();
    }

    @Override
    public void onVideoExit(long position, long duration) {
        stopMonitoring();
    }

    @Override
    public void onVideoEnd() {
        stopMonitoring();
    }

    @Override
    public void onUserSelectedExtraFromPlayback() {
        stopMonitoring();
    }

    /**
     * Disposes any previous pipeline first, which releases its server session through the cancel
     * hooks. Downloaded content, and content that is neither auth-protected nor live, gets an
     * already-disposed handle, so later play callbacks re-check and still create nothing.
     */
    private Disposable startSession() {
        stopMonitoring();
        if (!post.isDownloaded() && (ExtensionsKt.isMediaRequireAuth(post) || ExtensionsKt.isLiveStream(post))) {
            // Order: accepted key list, filtered params, create POST, status handling, release
            // hook, then the delayed refresh loop; any error reaching the end is logged and the
            // stream completes empty.
            return metadataFlow
                    .subscribeOn(Schedulers.newThread())
                    .flatMap(this::filterParams)
                    .flatMap(this::requestSession)
                    .flatMap(retryHandler())
                    .flatMap(this::scheduleRelease)
                    .flatMap(this::pollSession)
                    .onErrorResumeNext(ConcurrencyMonitoring::logError)
                    .subscribe();
        } else {
            return Disposables.disposed();
        }
    }

    /**
     * Keeps only parameters whose names appear in the server's list; for a list of deviceId and
     * channel just those two fields are sent, and listed names that were never built are simply
     * absent.
     */
    private Publisher<Map<String, String>> filterParams(List<String> list) throws Exception {
        Map<String, String> parameters = buildSessionParams();
        parameters.keySet().retainAll(list);
        return Flowable.just(parameters);
    }

    /**
     * The identity-provider and subject path segments come from the shared auth model's MVPD name
     * and user id.
     */
    private Publisher<retrofit2.Response<Void>> requestSession(Map<String, String> sessionParameters) throws Exception {
        return service.createSession(CoreAppClass.getSharedAuthModel().getMvpdName(),
                CoreAppClass.getSharedAuthModel().getUserId(), sessionParameters);
    }

    /**
     * Attaches a release hook bound to the session's Location header, so disposing the chain
     * before the refresh loop subscribes still deletes the session.
     */
    private Publisher<retrofit2.Response<Void>> scheduleRelease(retrofit2.Response<Void> response) throws Exception {
        return Flowable.just(response).doOnCancel(releaseAction(response.headers().get("Location")));
    }

    /**
     * The first refresh waits for the created session's lifetime (Expires minus Date) before
     * keepSessionAlive begins; this hook also releases the session when the loop is cancelled.
     */
    private Publisher<retrofit2.Response<Void>> pollSession(retrofit2.Response<Void> response) throws Exception {
        return keepSessionAlive(response.headers().get("Location"))
                .delaySubscription(computeRetryDelay(response), TimeUnit.MILLISECONDS)
                .doOnCancel(releaseAction(response.headers().get("Location")));
    }

    /**
     * Terminal fallback: prints the error and turns it into completion, so subscribe() without an
     * error handler never receives onError.
     */
    private static Publisher<retrofit2.Response<Void>> logError(Throwable error) throws Exception {
        error.printStackTrace();
        return Flowable.empty();
    }

    /**
     * @param sessionUrl the url for a given session id
     * @return a Flowable of responses giving out the new headers for each refresh event
     */
    private Flowable<retrofit2.Response<Void>> keepSessionAlive(String sessionUrl) {
        // Each refresh response passes through handleResponse and is then held back by its own
        // Expires-minus-Date delay; repeat() resubscribes after each completes, so refreshes
        // continue until disposal or an error.
        return service.updateSession(CoreAppClass.getSharedAuthModel().getMvpdName(),
                CoreAppClass.getSharedAuthModel().getUserId(), sessionUrl)
                .flatMap(retryHandler())
                .flatMap(ConcurrencyMonitoring::delayResponse)
                .repeat();
    }

    /**
     * Emits the response only after the lifetime it advertises, e.g. 300000 ms when Expires is
     * five minutes after Date.
     */
    private static Publisher<retrofit2.Response<Void>> delayResponse(retrofit2.Response<Void> response) throws Exception {
        return Flowable.just(response).delaySubscription(computeRetryDelay(response), TimeUnit.MILLISECONDS);
    }

    private Action releaseAction(String sessionUrl) {
        return () -> releaseSession(sessionUrl);
    }

    /**
     * Fire-and-forget delete on its own thread; failures are replaced by a stream that never
     * emits, and the returned subscription is not kept.
     */
    private void releaseSession(String sessionUrl) throws Exception {
        service.deleteSession(CoreAppClass.getSharedAuthModel().getMvpdName(),
                CoreAppClass.getSharedAuthModel().getUserId(), sessionUrl)
                .subscribeOn(Schedulers.newThread())
                .onErrorResumeNext(ConcurrencyMonitoring::suppressError)
                .subscribe();
    }

    private static Publisher<retrofit2.Response<Void>> suppressError(Throwable error) throws Exception {
        return Flowable.never();
    }

    /**
     * Exposes handleResponse as an RxJava Function so it can be passed to flatMap.
     */
    private Function<retrofit2.Response<Void>, Publisher<retrofit2.Response<Void>>> retryHandler() {
        return this::handleResponse;
    }

    /**
     * Maps one HTTP response to what continues downstream: null becomes an empty stream, success
     * passes through, and failures are parsed as an error body and handled by status code.
     */
    private Publisher<retrofit2.Response<Void>> handleResponse(retrofit2.Response<Void> response) throws Exception {
        AdobePrimetimeErrorResponse errorResponse = null;
        if (response != null) {
            if (response.isSuccessful()) {
                return Flowable.just(response);
            } else {
                if (response.errorBody() != null) {
                    Gson gson = new Gson();
                    // string() consumes the error body, so it is read once here and the parsed
                    // object is reused by every status branch.
                    errorResponse = gson.fromJson(response.errorBody().string(), AdobePrimetimeErrorResponse.class);
                }
                switch (response.code()) {
                    case 400:
                        Logger.i("adobeprimetime", "Bad request, restarting session");
                        // Without a matching obligation the restart happens right away; a first
                        // obligation to refresh metadata first updates user metadata and replaces
                        // the cached key list, so the restart fetches the list again.
                        Completable completable = Completable.complete();
                        if (errorResponse != null && errorResponse.getObligations() != null && !errorResponse.getObligations().isEmpty()) {
                            if (errorResponse.getObligations().get(0).getAction().equalsIgnoreCase("refresh")
                                    && errorResponse.getObligations().get(0).getArguments().contains("metadata")) {
                                completable = CoreAppClass.getSharedAuthModel().updateUserMetaData();
                                metadataFlow = service.getMetadata().cache();
                                Logger.i("adobeprimetime", "updating metadata due to obligations");
                            }
                        }
                        // Emits nothing, so the failed response never reaches the release and
                        // polling steps; the restart builds a fresh pipeline once the completable
                        // finishes.
                        return completable
                                .doOnComplete(this::restartSession)
                                .andThen(Flowable.empty());
                    case 409:
                        // Default text, replaced by the first advice message when that advice is a
                        // rule violation.
                        String message = "Concurrency monitoring error";
                        if (errorResponse != null && errorResponse.getAssociatedAdvice() != null &&
                                !errorResponse.getAssociatedAdvice().isEmpty() && errorResponse
                                .getAssociatedAdvice().get(0)
                                .getType().equalsIgnoreCase(AssociatedAdvice.Type.RULE_VIOLATION.getNameEnum())) {
                            message = errorResponse.getAssociatedAdvice().get(0).getMessage();
                        }
                        errorObserver.onSuccess(message);
                        Logger.i("adobeprimetime", "Session stopped due to RULE_VIOLATION policies");
                        break;
                    case 410:
                        // No parsed body: start over with a new session and error this stream,
                        // which logError turns into completion.
                        if (errorResponse == null) {
                            subscription = startSession();
                            return Flowable.error(new HttpException(response));
                        }

                        // Only a first advice of type remote termination sends a message;
                        // otherwise nothing is reported.
                        if (errorResponse.getAssociatedAdvice() != null && !errorResponse.getAssociatedAdvice().isEmpty() &&
                                errorResponse.getAssociatedAdvice().get(0)
                                        .getType().equalsIgnoreCase(AssociatedAdvice.Type.REMOTE_TERMINATION.getNameEnum())) {
                            errorObserver.onSuccess(errorResponse.getAssociatedAdvice().get(0).getMessage());
                            Logger.i("adobeprimetime", "Session stopped due to REMOTE_TERMINATION");
                        }
                        break;
                    // 401 and every other unlisted code error the stream, ending this pipeline
                    // through logError with no retry.
                    case 401:
                        Logger.i("adobeprimetime", "Unauthorized, session can't be created");
                        return Flowable.error(new HttpException(response));
                    default:
                        return Flowable.error(new HttpException(response));
                }
                // Reached only after 409, or 410 with a body: a first obligation of logout signs
                // the user out.
                if (errorResponse != null && errorResponse.getObligations() != null && !errorResponse.getObligations().isEmpty()) {
                    if (errorResponse.getObligations().get(0).getAction().equalsIgnoreCase("logout")) {
                        CoreAppClass.getSharedAuthModel().logout();
                    }
                }
                // Stays open without emitting, so no refresh follows, yet the chain does not
                // complete and its release hooks still run on disposal.
                return Flowable.never();
            }
        } else {
            return Flowable.empty();
        }
    }

    private void restartSession() throws Exception {
        subscription = startSession();
    }

    /**
     * Cancels the idle timer and disposes the pipeline if it is live; disposal cancels upstream,
     * which runs the doOnCancel release hooks.
     */
    private void stopMonitoring() {
        timer.cancel();
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
    }

    @Override
    public void setErrorMessageSingleObserver(SingleObserver<String> observer) {
        this.errorObserver = observer;
    }

    /**
     * Refresh delay from the server's own Date and Expires headers, so the device clock plays no
     * part; for Expires 90 seconds after Date the result is 90000 ms. A malformed header throws
     * ParseException, which errors the stream.
     */
    private static long computeRetryDelay(retrofit2.Response response) throws ParseException {
        String dateStr = response.headers().get("Date");
        Date date = dateFormat.parse(dateStr);
        String expStr = response.headers().get("Expires");
        Date exp = dateFormat.parse(expStr);
        return exp.getTime() - date.getTime();
    }

    @Override
    public void onStreamManagerInitialized(StreamManager streamManager) {
        this.streamId = streamManager.getStreamId();
    }

    /**
     * Builds every candidate parameter; filterParams later drops those the server does not list.
     */
    private Map<String, String> buildSessionParams() {
        Map<String, String> parameters = new HashMap<>();

        parameters.put("programmerName", CoreAppClass.Companion.getConfig().getNetwork().getNetworkLabel());
        parameters.put("channel", CoreAppClass.Companion.getConfig().getNetwork().getNetworkLabel());
        parameters.put("assetId", post.getMeta().getAmcnFieldPostTitle());
        // Only the post type video_livestream counts as live; every other type is reported as vod.
        parameters.put("contentType", post.getPostType().equals("video_livestream") ? "live" : "vod");

        if (platformResponse != null) {
            if (platformResponse.getEntries() != null && platformResponse.getEntries().size() > 0) {
                if (!TextUtils.isEmpty(platformResponse.getEntries().get(0).getGenre())) {
                    parameters.put("genre", platformResponse.getEntries().get(0).getGenre());
                }
            }
        }
        // Duration is sent only for non-live posts, and only once onVideoStart has supplied a
        // non-zero value.
        if (!post.getPostType().equals("video_livestream")) {
            if (videoDuration != 0L) {
                parameters.put("duration", String.valueOf(videoDuration));
            }
        }
        // Prefers the secure Android id, falling back to Build.SERIAL when it is null.
        parameters.put("deviceId", (Settings.Secure.getString(CoreAppClass.Companion.get().getContentResolver(), Settings.Secure.ANDROID_ID) != null) ?
                Settings.Secure.getString(CoreAppClass.Companion.get().getContentResolver(), Settings.Secure.ANDROID_ID) : Build.SERIAL);
        parameters.put("deviceName", Util.INSTANCE.getDeviceName());
        parameters.put("marketingName", Build.MODEL);
        parameters.put("mobileDevice", Boolean.FALSE.toString());
        parameters.put("osName", CoreAppClass.Companion.get().getOperatingSystem());
        parameters.put("applicationName", CoreAppClass.Companion.getConfig().getNetwork().getNetworkLabel());
        parameters.put("applicationId", CoreAppClass.Companion.get().getConcurrencyMonitoringAppId());
        parameters.put("applicationPlatform", CoreAppClass.Companion.getDeviceType());
        parameters.put("applicationVersion", CoreAppClass.Companion.get().version);
        if (!TextUtils.isEmpty(streamId)) {
            parameters.put("streamId", streamId);
        }
        // Added last, so user metadata entries overwrite any same-named keys set above.
        parameters.putAll(CoreAppClass.getSharedAuthModel().getUserMetaData());

        return parameters;
    }

    @Override
    public void onEvent(BaseAnalyticsEvent event) {
        // Casting moves playback off the device, so local monitoring stops.
        if (event instanceof Receiver.CastStart) {
            stopMonitoring();
        }
    }

    /**
     * Retrofit endpoints; idp and subject get the MVPD name and user id, and session gets the
     * Location header value returned by createSession.
     */
    private interface CMService {
        @POST("sessions/{idp}/{subject}")
        @FormUrlEncoded
        Flowable<retrofit2.Response<Void>> createSession(@Path("idp") String idp,
                                                         @Path("subject") String subject,
                                                         @FieldMap Map<String, String> sessionParams);

        @POST("sessions/{idp}/{subject}/{session}")
        Flowable<retrofit2.Response<Void>> updateSession(@Path("idp") String idp,
                                                         @Path("subject") String subject,
                                                         @Path("session") String session);

        @DELETE("sessions/{idp}/{subject}/{session}")
        Flowable<retrofit2.Response<Void>> deleteSession(@Path("idp") String idp,
                                                         @Path("subject") String subject,
                                                         @Path("session") String session);

        @GET("metadata")
        Flowable<List<String>> getMetadata();
    }
}
