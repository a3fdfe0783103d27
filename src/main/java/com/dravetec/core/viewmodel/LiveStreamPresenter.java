/*
 * Resolves a live stream for playback. It reads the livestream feed, picks the stream GUID, gets a
 * media token, requests a SMIL document and turns the SMIL video URL into VideoStreamData paired
 * with the feed's first post. loadLiveStream builds one reactive chain whose stages pass values
 * through the instance fields guid, currentPost and token, so each call overwrites what an earlier
 * call stored. Every SMIL request goes through the one OkHttpClient built in the constructor. The
 * DRM flag decides where the GUID comes from, which SMIL query runs and whether a license URL is
 * attached.
 */
package com.dravetec.core.viewmodel;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

import com.dravetec.core.AppClass;
import com.dravetec.core.adobe.AdobeHelper;
import com.dravetec.core.api.SmilService;
import com.dravetec.core.api.model.Smil;
import com.dravetec.core.api.videourl.VideoStreamData;
import com.dravetec.core.model.DrmLicenseUrl;
import com.dravetec.core.model.MockClient;
import com.dravetec.core.model.amcn.feeds.schema.AuthResourceId;
import com.dravetec.core.model.amcn.feeds.schema.MetaData;
import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.model.amcn.feeds.schema.config.Config;

import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.net.CookieHandler;
import java.net.CookieManager;

import javax.inject.Inject;

import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

public class LiveStreamPresenter {

    private OkHttpClient httpClient;
    private Post currentPost;
    private String token;

    /**
     * Filled by Dagger during construction; it is package-private so the generated members
     * injector can assign it directly.
     */
    @Inject
    SharedPreferences sharedPreferences;

    private final String smilBaseUrl = "https://link.theplatform.com/s/";
    private final String smilFormat = "smil";
    private final String m3uFormat = "m3u";
    /**
     * Asked for on non-DRM requests; DRM requests pass m3uFormat in this slot instead.
     */
    private final String nonDrmFormats = "m3u,mpeg-dash,mpeg4";
    private final String livestreamFeedPath = "/v2/public/feed/video_livestream";
    /**
     * For DRM it is set when loadLiveStream is called; for non-DRM it is set inside the feed map
     * stage. The token and SMIL stages read it later.
     */
    private String guid;

    /**
     * Injection runs first so sharedPreferences is set. The application context must be an
     * AppClass, or the cast throws ClassCastException.
     */
    public LiveStreamPresenter(Context context) {
        ((AppClass) context.getApplicationContext()).getAppComponent().inject(this);

        CookieManager cm = new CookieManager();
        // Makes this manager the process-wide default cookie handler, replacing any earlier one.
        // The same manager backs the OkHttp cookie jar, so cookies set by SMIL responses are sent
        // again on later requests through this client.
        CookieHandler.setDefault(cm);

        httpClient = new OkHttpClient().newBuilder()
                .cookieJar(new JavaNetCookieJar(cm))
                .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE))
                .addInterceptor(new MockClient(context))
                .build();
    }

    /**
     * Returns a Single that emits one pair on the Android main thread, after the work has started
     * on a new thread when subscribed. Failures in the feed, token or SMIL calls, and a SMIL
     * livestream exception, all reach onError. If the upstream completes with no item,
     * firstOrError signals NoSuchElementException.
     */
    public Single<Pair<Post, VideoStreamData>> loadLiveStream(Config config, boolean isDrmStream, AmcnFeedsViewModel amcnFeedsModel) {

        if (isDrmStream) {
            // The DRM GUID comes from config before subscription, so a PID on the feed post is not
            // used for DRM.
            guid = config.getApp().getAppKeys().getDrmLivestream();
        }

        String mpxKey = config.getApp().getAppKeys().getMpxKey();
        String adobeResourceDefault = config.getApp().getAppKeys().getAdobeResourceDefault();

        return amcnFeedsModel.getContent(livestreamFeedPath, null)
                .map(metaData -> {
                    // A null feed result or an empty feed leaves currentPost null. A null returned
                    // from an RxJava map ends the chain with a NullPointerException error, so the
                    // caller gets an error, not a null pair.
                    currentPost = metaData != null ? metaData.getFirstPostOrNull() : null;

                    // For non-DRM streams the GUID is the post's video PID
                    if (!isDrmStream && currentPost != null) {
                        guid = currentPost.getMeta().getAmcnFieldVideoPid();
                    }
                    return currentPost;
                })
                // 2. Fetch auth token based on GUID (with metadata)
                .flatMapObservable(post -> AdobeHelper.getMediaTokenWithAuthZ(
                        new AuthResourceId.Builder()
                                .channelTitle(adobeResourceDefault)
                                .guid(guid)
                                .rating(post.getMeta().getAmcnFieldVideoRating())
                                .build()).take(1))
                // Drm requires different SMIL stream then non-drm!
                .switchMap(mediaToken -> {
                    // Continue with the authorized token
                    token = mediaToken;

                    // The token saved here is read again later when the DRM license URL is built.
                    // Because take(1) is applied upstream, this stage runs for a single token.
                    if (isDrmStream) {
                        // DRM asks for SMIL in m3u form and also passes the configured asset type
                        // and the MPEG-DASH+widevine string.
                        return createSmilService(smilBaseUrl).getDrmLiveStreamSmil(
                                mpxKey, guid,
                                smilFormat, m3uFormat,
                                mediaToken, config.getApp().getAppKeys().getAssetType(),
                                "MPEG-DASH+widevine");
                    } else {
                        return createSmilService(smilBaseUrl).getNonDrmLiveStreamSmil(
                                mpxKey, guid,
                                smilFormat, nonDrmFormats,
                                mediaToken);
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .map(smil -> {
                    // A SMIL reporting a livestream exception becomes an error carrying its
                    // message, which firstOrError forwards to onError.
                    if (smil.isLivestreamException()) {
                        throw new Exception(smil.getLivestreamErrorMessage());
                    } else {
                        return smil.getVideoUrl();
                    }
                })
                .map(url -> {
                    VideoStreamData vsm = new VideoStreamData();
                    vsm.setStreamUrl(url);
                    // Only DRM streams get a license URL. It is built from the release PID, the
                    // MPX account and the token stored by the switchMap stage.
                    if(isDrmStream) {
                        vsm.setLicenseUrl(new DrmLicenseUrl.Builder("https://widevine.entitlement.theplatform.com/wv/web/ModularDrm/getRawWidevineLicense?schema=1.0")
                                .releasePid(config.getApp().getAppKeys().getDrmRelease())
                                .token(token)
                                .account(config.getApp().getAppKeys().getMpxAccount())
                                .build());
                    }
                    return vsm;
                })
                .map(vsm -> new Pair<>(currentPost, vsm))
                .observeOn(AndroidSchedulers.mainThread())
                .firstOrError();
    }

    private SmilService createSmilService(String url) {

        // A new Retrofit is built on each call but shares httpClient, so the cookies and
        // interceptors apply. Simple XML parses the responses, and createAsync makes OkHttp run
        // the calls asynchronously.
        final Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .client(httpClient)
                .addConverterFactory(SimpleXmlConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync())
                .build();

        return retrofit.create(SmilService.class);
    }

    public SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }
}
