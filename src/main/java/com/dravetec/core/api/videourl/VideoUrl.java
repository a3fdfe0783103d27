/*
 * Resolves a Post into a VideoStreamData that holds a stream URL, a media token and either DRM
 * license data or ad tag parameters. Each public stream method first looks up the post in a feed
 * through ThePlatformApi and keeps the first entry. For DRM playback and for downloads it then
 * gets an Adobe media token and fetches a DRM SMIL document. For other playback it runs an ad tag
 * request alongside a token-gated SMIL fetch. The class keeps state in instance fields as the Rx
 * chain runs (config, post, video data, token, ad parameters), and the getters only return values
 * after a chain has emitted, so overlapping calls on one instance overwrite each other's state.
 */
package com.dravetec.core.api.videourl;

import android.text.TextUtils;

import com.dravetec.core.AppClass;
import com.dravetec.core.CoreAppClass;
import com.dravetec.core.adobe.AdobeHelper;
import com.dravetec.core.adobe.BaseAdobeHelper;
import com.dravetec.core.adobe.SharedAuthModelImpl;
import com.dravetec.core.api.AMCService;
import com.dravetec.core.api.SmilService;
import com.dravetec.core.api.model.ThePlatformRequests;
import com.dravetec.core.extensions.AndroidExtensionsKt;
import com.dravetec.core.extensions.ExtensionsKt;
import com.dravetec.core.model.DrmLicenseUrl;
import com.dravetec.core.model.amcn.feeds.deserializers.AdTagParamsDeserializer;
import com.dravetec.core.model.amcn.feeds.deserializers.AmcnFieldShowBrandingResponseDeserializer;
import com.dravetec.core.model.amcn.feeds.deserializers.ImagesResponseDeserializer;
import com.dravetec.core.model.amcn.feeds.deserializers.LabelsDeserializer;
import com.dravetec.core.model.amcn.feeds.schema.AdHoliday;
import com.dravetec.core.model.amcn.feeds.schema.AdTagParams;
import com.dravetec.core.model.amcn.feeds.schema.AdTagResponse;
import com.dravetec.core.model.amcn.feeds.schema.AmcnFieldShowBranding;
import com.dravetec.core.model.amcn.feeds.schema.AuthResourceId;
import com.dravetec.core.model.amcn.feeds.schema.Images;
import com.dravetec.core.model.amcn.feeds.schema.LabelsRaw;
import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.model.amcn.feeds.schema.config.Config;
import com.dravetec.core.model.salesforce.SalesforceDMPApiModelImpl;
import com.dravetec.core.model.salesforce.Segments;
import com.dravetec.core.model.theplatform.ThePlatformApi;
import com.dravetec.core.model.theplatform.schema.MediaContentItem;
import com.dravetec.core.model.theplatform.schema.ThePlatformResponse;
import com.dravetec.core.model.theplatform.schema.VideoData;
import com.dravetec.core.utils.Logger;
import com.dravetec.core.utils.Util;
import com.google.android.exoplayer2.LoadControl;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Single;
import kotlin.Pair;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

@SuppressWarnings("all")
public class VideoUrl {
    /**
     * Passed as the format and manifest query values of every SMIL request.
     */
    private static final String DEFAULT_FORMAT = "smil";
    private static final String DEFAULT_MANIFEST = "m3u";
    /**
     * Asset type for non-DRM feed lookups and for SMIL requests on posts without a release pid.
     */
    private static final String DEFAULT_ASSET_TYPE_PARAM = "AkamaiDelivery";
    /**
     * Built once by prepareRetrofitVariables and shared by every Retrofit service this class
     * creates, so the custom deserializers apply to all responses.
     */
    private Gson gson;
    private OkHttpClient okHttpClient;

    /**
     * Post of the current request, read later by getSmilService and buildDrmSmilObservable to
     * decide on the release-pid path, so it is assigned before any service is built.
     */
    private Post amcMedia;

    /**
     * Set from the Adobe token callbacks; in the unauthenticated SMIL path it is sent as it
     * stands, which is null on a fresh instance or whatever an earlier request stored.
     */
    private String mediaToken;
    /**
     * First entry of the last feed response; getCombinedAdTagSmilRequests reads its ratings,
     * title, pid and ad fields.
     */
    private VideoData mVideoData;
    /**
     * Query part of the resolved stream URL, filled in by getVideoStreamObservable.
     */
    private String signature;
    private Config mConfig;
    private String genre;
    private AdHoliday mAdHoliday;
    /**
     * Null until parseAdTagParameters runs inside the zip in getCombinedAdTagSmilRequests;
     * getVideoStreamObservable depends on it being filled first.
     */
    private Map<String, String> adTagParameters;
    private String contentSourceId;

    /**
     * Builds the shared Gson and OkHttp client that every service factory below needs.
     */
    public VideoUrl() {
        prepareRetrofitVariables();
    }

    /**
     * Plain substring match on the post type, so a type such as "video_extra" counts; this decides
     * which content source id key is used.
     */
    public static boolean isVideoExtra(Post media) {
        return media.getPostType().contains("extra");
    }

    /**
     * Retrofit rejects a base URL that does not end in a slash, so one is appended to the
     * configured feed path; a new service is built on every call.
     */
    private ThePlatformApi getThePlatformApi(String thePlatformEndpoint) {
        return new Retrofit.Builder()
                .baseUrl(thePlatformEndpoint + "/")
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync())
                .build().create(ThePlatformApi.class);
    }

    /**
     * Registers custom deserializers for the image, branding, label and ad tag parameter types
     * before the Gson instance is frozen.
     */
    private void prepareRetrofitVariables() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Images.class, new ImagesResponseDeserializer());
        gsonBuilder.registerTypeAdapter(AmcnFieldShowBranding.class, new AmcnFieldShowBrandingResponseDeserializer());
        gsonBuilder.registerTypeAdapter(LabelsRaw.class, new LabelsDeserializer());
        gsonBuilder.registerTypeAdapter(AdTagParams.class, new AdTagParamsDeserializer());
        this.gson = gsonBuilder.create();

        // Full request and response bodies are logged only when the environment switcher is
        // enabled; otherwise logging is off.
        boolean isDebugMode = CoreAppClass.isEnvSwitcherEnabled();
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor()
            .setLevel(isDebugMode ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        okHttpClient = new OkHttpClient().newBuilder()
                .addInterceptor(interceptor)
                .build();
    }

    /**
     * DRM is chosen only for a premier user, a post type exactly equal to "video_movie" and meta
     * with the DRM flag set, and that choice picks the feed path and asset type. Note that
     * getMeta() is dereferenced for the pid whatever the DRM check found.
     */
    public Observable<VideoStreamData> getStreamPlayableUrlObservable(final Post media) {
        mConfig = AppClass.getConfig();
        this.amcMedia = media;
        boolean isDrm = false;
        if (AdobeHelper.isPremierUser() && "video_movie".equals(media.getPostType()) &&
                media.getMeta() != null && media.getMeta().isFieldHasDrm()) {
            isDrm = true;
        }
        final boolean drmMovie = isDrm;

        String feedPath = drmMovie ? mConfig.getApp().getAppKeys().getMpxDrmFeed() : mConfig.getApp().getAppKeys().getMpxFeed();
        final String assetTypes = drmMovie ? mConfig.getApp().getAppKeys().getAssetType() : DEFAULT_ASSET_TYPE_PARAM;

        // The asset type travels as an already encoded "assetTypes%3D<type>" value, where %3D is
        // an encoded "=".
        return getThePlatformApi(feedPath)
                .getThePlatformParams(media.getMeta().getAmcnFieldVideoPid(), "assetTypes%3D" + assetTypes)
                .toObservable()
                .flatMap(
                        (Function<ThePlatformResponse, Observable<VideoStreamData>>) thePlatformRequests -> {
                            Logger.d("adobe_stream_url", "thePlatformEndpoint success:");
                            // Only the first entry is used, and genre is cached here for getGenre;
                            // an empty response leaves the earlier mVideoData in place.
                            if (thePlatformRequests.getEntries() != null && thePlatformRequests.getEntries().size() > 0) {
                                mVideoData = thePlatformRequests.getEntries().get(0);
                                genre = mVideoData.getGenre();
                            }
                            // zipWith emits only once both the stream data and the load control
                            // have arrived, then attaches the load control to the stream data.
                            Observable<LoadControl> loadControl = VideoUrlExtensionsKt.loadControls();
                            Observable<VideoStreamData> theoRequest = drmMovie
                                    ? buildDrmSmilObservable(thePlatformRequests, false, assetTypes)
                                    : getCombinedAdTagSmilRequests(thePlatformRequests, media);
                            return theoRequest.zipWith(loadControl, (data, loadCrtl) -> {
                                data.loadControl = loadCrtl;
                                return data;
                            });
                        });
    }

    /**
     * Downloads always take the DRM SMIL path with useDefaultToken true, so the SMIL request goes
     * to the feed's public URL with the configured asset type, never to the release-pid URL.
     */
    public Observable<VideoStreamData> getStreamDownloadableUrlObservable(final Post media) {
        this.amcMedia = media;
        mConfig = AppClass.getConfig();
        final String feedPath = mConfig.getApp().getAppKeys().getMpxDownloadFeed();
        final String assetTypes = mConfig.getApp().getAppKeys().getAssetType();
        return getThePlatformApi(feedPath)
                .getThePlatformParams(Util.getPostPid(media), "assetTypes%3D" + assetTypes)
                .toObservable()
                .flatMap(
                        response -> {
                            if (response.getEntries() != null && response.getEntries().size() > 0) {
                                mVideoData = response.getEntries().get(0);
                                genre = mVideoData.getGenre();
                            }
                            return buildDrmSmilObservable(response, true, assetTypes);
                        });
    }

    /**
     * Gets an Adobe token for the first feed entry, fetches the Widevine DASH SMIL and builds the
     * license URL from the entry's media content items; useDefaultToken true disables the
     * release-pid route.
     */
    private Observable<VideoStreamData> buildDrmSmilObservable(
            ThePlatformResponse response, boolean useDefaultToken, final String assetTypes) {
        // Rating falls back to an empty string when the entry has no ratings, so the auth resource
        // still builds.
        String rating = "";
        if (response.getEntries().get(0).getRatings().size() > 0) {
            rating = response.getEntries().get(0).getRatings().get(0).getRating();
        }

        String resource = mConfig.getApp().getAppKeys().getAdobeResourceDefault();
        // The ad-free resource is picked for a premier user whose eligibility lacks ad-free; every
        // other user gets the default resource.
        if (AdobeHelper.isPremierUser() && !AdobeHelper.eligibilityContainsAdFree()) {
            resource = mConfig.getApp().getAppKeys().getAdobeResourceAdfree();
        }
        final String finalRating = rating;
        return AdobeHelper.getMediaTokenWithAuthZ(
                new AuthResourceId.Builder()
                        .channelTitle(resource)
                        .guid(response.getEntries().get(0).getPlmediaPid())
                        .rating(finalRating)
                        .itemTitle(response.getEntries().get(0).getTitle())
                        .build())
                .flatMap(
                        mediaToken1 -> {
                            this.mediaToken = mediaToken1;
                            // In the playback path, a post with a release pid is fetched through
                            // the release-pid base URL with the boolean overload; otherwise the
                            // public URL is used with the asset type.
                            if (!useDefaultToken && postContainsReleasePid(amcMedia)) {
                                return getSmilService(response)
                                        .getSmilFileDrm(DEFAULT_FORMAT, DEFAULT_MANIFEST, mediaToken, true, "MPEG-DASH+widevine");
                            }
                            return getSmilService(response, false)
                                    .getSmilFileDrm(DEFAULT_FORMAT, DEFAULT_MANIFEST, mediaToken, assetTypes, "MPEG-DASH+widevine");
                        })
                .map(body -> {
                    // The body can be read only once, so it is turned into a string first;
                    // exceptions thrown inside map become the observable's error.
                    String smilString = body.string();
                    VideoStreamData result = new VideoStreamData();
                    if (smilString.contains("GeoLocationBlocked"))
                        throw new Exception("This content is not available in your location");
                    if (smilString.contains("NoStreamingUrl"))
                        throw new Exception("This file does not have a streaming URL");
                    if (smilString.contains("LicenseNotGranted"))
                        throw new Exception("Subscription license check failed: Release is restricted. Entitlement check failed: There are no entitlements for the current user and device that allow access to the release.");

                    // A missing video src leaves the stream URL as an empty string rather than
                    // failing here.
                    result.setStreamUrl(getUrlFromSmilString(smilString, "video src=\""));
                    String imageStreamUrl = getUrlFromSmilString(smilString, "imagestream src=\"");
                    result.setImageStreamUrl(imageStreamUrl);
                    result.setMediaToken(mediaToken);//token
                    List<MediaContentItem> list = response.getEntries().get(0).getMediaContentItems();

                    // Every item whose protection scheme is "widevine" overwrites the license and
                    // base URL, so the last such item wins; each one uses the pid of its first
                    // release, the token and the entry's owner id.
                    for (MediaContentItem elm : list) {
                        if (elm.getProtectionScheme().equals("widevine")) {
                            String widevineMpxUrl = "https://widevine.entitlement.theplatform.com/wv/web/ModularDrm/getRawWidevineLicense?schema=1.0";
                            String drmLicenseUrl = new DrmLicenseUrl.Builder(widevineMpxUrl)
                                    .releasePid(elm.getReleases().get(0).getPid())
                                    .token(mediaToken)
                                    .account(response.getEntries().get(0).getOwnerId())
                                    .build();
                            result.setLicenseUrl(drmLicenseUrl);//licenseUrl
                            result.setBaseUrl(elm.getUrl());
                        }
                    }
                    return result;
                });
    }

    /**
     * Non-DRM playback: builds an MRSS resource for Adobe auth, then runs the ad tag request and
     * the SMIL request in parallel and merges their results.
     */
    private Observable<VideoStreamData> getCombinedAdTagSmilRequests(
            final ThePlatformResponse thePlatformResponse, final Post media) {
        String rating = "";
        if (!mVideoData.getRatings().isEmpty()) {
            rating = mVideoData.getRatings().get(0).getRating();
        }
        String resource = mConfig.getApp().getAppKeys().getAdobeResourceDefault();
        if (AdobeHelper.isPremierUser() && !AdobeHelper.eligibilityContainsAdFree()) {
            resource = mConfig.getApp().getAppKeys().getAdobeResourceAdfree();
        }
        String title = mVideoData.getTitle();
        // The title is URL-encoded before going into the XML; if encoding fails the raw title is
        // kept, and an empty or null title is left as it is.
        if (!TextUtils.isEmpty(title)) {
            try {
                title = URLEncoder.encode(title, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Logger.d("video_url", "Encoding error", e);
            }
        }

        // The channel title carries the Adobe resource, and the item carries the media pid, the
        // encoded title and the v-chip rating (empty when there is none).
        final String mediaRssXml = "<rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\">"
                + "<channel><title>"
                + resource
                + "</title><item><guid>"
                + mVideoData.getPlmediaPid()
                + "</guid>"
                + "<title>"
                + title
                + "</title>"
                + "<media:rating scheme=\"urn:v-chip\">"
                + rating
                + "</media:rating>"
                + "</item></channel></rss>";


        Observable<AdTagResponse> adTagObservable;
        // Advertising id leads to DMP segments, which lead to the ad tag request; getStringOrNone
        // stands in for absent segment or kuid values, and the video fields come from mVideoData.
        Single<Pair<String, Boolean>> advertisingId = AndroidExtensionsKt.getAdvertisingId(CoreAppClass.Companion.get());
        adTagObservable = SalesforceDMPApiModelImpl.INSTANCE.getSegments(advertisingId)
                .toObservable()
                .flatMap((Function<Segments, Observable<AdTagResponse>>) segments ->
                        getAMCService()
                                .getAdTag(
                                        mConfig.getApp().getAppKeys().getAdtagEndpoint(),
                                        mVideoData.getGuid(),
                                        AdobeHelper.isPremierUser(),
                                        getMvpdName(),
                                        AppClass.getDeviceType(),
                                        "test",
                                        "test",
                                        ExtensionsKt.getStringOrNone(segments.segmentsString()),
                                        ExtensionsKt.getStringOrNone(segments.getKuid()),
                                        mVideoData.getVideoCategory(),
                                        mVideoData.getShow(),
                                        mVideoData.getSeason(),
                                        mVideoData.getEpisode(),
                                        mVideoData.getRestrictedAds()));

        Observable<ResponseBody> smilRequest;
        // Auth-required media waits for a token before fetching the SMIL. An empty token yields
        // Observable.empty, so the zip below completes without emitting and no stream data is
        // produced.
        if (ExtensionsKt.isMediaRequireAuth(media)) {
            Logger.d("adobe_stream_url", "with auth:");
            smilRequest = AdobeHelper.getMediaTokenWithAuthZ(mediaRssXml)
                    .flatMap(
                            token -> {
                                Logger.d("adobe_stream_url", "MediaToken success");
                                mediaToken = token;
                                if (!TextUtils.isEmpty(mediaToken)) {
                                    if (postContainsReleasePid(media)) {
                                        return getSmilService(thePlatformResponse)
                                                .getSmilFile(DEFAULT_FORMAT, DEFAULT_MANIFEST, mediaToken, true);
                                    } else {
                                        return getSmilService(thePlatformResponse)
                                                .getSmilFile(DEFAULT_FORMAT, DEFAULT_MANIFEST, mediaToken, DEFAULT_ASSET_TYPE_PARAM);
                                    }
                                } else {
                                    return Observable.empty();
                                }
                            });
        } else {
            // Without auth the SMIL request starts at once with the current mediaToken field.
            Logger.d("adobe_stream_url", "without auth:");
            if (postContainsReleasePid(media)) {
                smilRequest = getSmilService(thePlatformResponse)
                        .getSmilFile(DEFAULT_FORMAT, DEFAULT_MANIFEST, mediaToken, true);
            } else {
                smilRequest = getSmilService(thePlatformResponse)
                        .getSmilFile(DEFAULT_FORMAT, DEFAULT_MANIFEST, mediaToken, DEFAULT_ASSET_TYPE_PARAM);
            }
        }
        // Zip waits for both responses and stores the ad holiday and ad parameters before
        // getVideoStreamObservable reads them; that order is what keeps its "adTag parameters not
        // set" check from failing.
        return Observable.zip(
                adTagObservable,
                smilRequest,
                (response, smilResponseBody) -> {
                    mAdHoliday = response.getAdHoliday();
                    parseAdTagParameters(response);
                    Logger.d("adobe_stream_url", "CombinedAdTagSmilRequests success:");
                    return new ThePlatformRequests(response, smilResponseBody);
                })
                .flatMap(requests -> getVideoStreamObservable(requests, media, mVideoData, thePlatformResponse)
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread()));
    }

    /**
     * Returns the MVPD short name when the user is signed in and not Voyager, or is on a temp
     * pass; every other case reports the "unauth" state name.
     */
    private String getMvpdName() {
        String mvpdName;
        if ((SharedAuthModelImpl.INSTANCE.isSignedIn() && !SharedAuthModelImpl.INSTANCE.isVoyager()) || SharedAuthModelImpl.INSTANCE.isTempPass()) {
            mvpdName = AdobeHelper.getMvpdShortName();
        } else {
            mvpdName = BaseAdobeHelper.AuthState.unauth.name();
        }
        return mvpdName;
    }

    /**
     * The ad tag base URL is read from the current config on each call, not from mConfig.
     */
    private AMCService getAMCService() {
        return new Retrofit.Builder()
                .baseUrl(AppClass.getConfig().getApp().getAppKeys().getAdtagEndpoint() + "/")
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync())
                .build()
                .create(AMCService.class);
    }

    /**
     * Defaults to the release-pid route, which still applies only when the post has a release pid.
     */
    private SmilService getSmilService(ThePlatformResponse thePlatformResponse) {
        return getSmilService(thePlatformResponse, true);
    }

    /**
     * Base URL is the first entry's public URL plus "/". With a release pid it is cut just before
     * the first "media" and the pid is appended, so ".../s/acct/media/abc/" with pid "rel1"
     * becomes ".../s/acct/rel1/". The public URL must contain "media" on that route, because
     * indexOf returning -1 would make substring throw.
     */
    private SmilService getSmilService(ThePlatformResponse thePlatformResponse, boolean useReleasePid) {
        String thePlatformEndpoint = thePlatformResponse.getEntries().get(0).getPlmediaPublicUrl() + "/";
        if (useReleasePid && postContainsReleasePid(amcMedia)) {
            String postId = amcMedia.getMeta().getAmcnFieldReleasePid();
            thePlatformEndpoint =
                    thePlatformEndpoint
                            .substring(0, thePlatformEndpoint.indexOf("media"))
                            + postId
                            + "/";
        }
        return new Retrofit.Builder()
                .baseUrl(thePlatformEndpoint)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync())
                .build()
                .create(SmilService.class);
    }

    /**
     * True when the post's meta has a non-empty release pid; the meta itself must be non-null.
     */
    private boolean postContainsReleasePid(Post postObject) {
        return !TextUtils.isEmpty(postObject.getMeta().getAmcnFieldReleasePid());
    }

    /**
     * Reads the SMIL body once, turns its error markers, an empty stream URL or empty ad
     * parameters into onError, and otherwise emits a single result with the signature, ad
     * parameters and content source id, then completes.
     */
    private Observable<VideoStreamData> getVideoStreamObservable(
            final ThePlatformRequests thePlatformRequests, final Post media, final VideoData videoData,
            final ThePlatformResponse thePlatformResponse) throws Exception {

        return Observable.create(
                e -> {
                    try {
                        String smilString = thePlatformRequests.getSmilResponseBody().string();
                        Logger.d("smil_string", smilString);
                        VideoStreamData result = new VideoStreamData();
                        String imageStreamUrl = getUrlFromSmilString(smilString, "imagestream src=\"");

                        if (smilString.contains("GeoLocationBlocked")) {
                            e.onError(new Exception("This content is not available in your location"));
                            return;
                        }
                        if (smilString.contains("NoStreamingUrl")) {
                            e.onError(new Exception("This file does not have a streaming URL"));
                            return;
                        }
                        if (smilString.contains("LicenseNotGranted")) {
                            e.onError(new Exception("Subscription license check failed: Release is restricted. Entitlement check failed: There are no entitlements for the current user and device that allow access to the release."));
                            return;
                        }
                        result.setImageStreamUrl(imageStreamUrl);
                        String streamUrl = getUrlFromSmilString(smilString, "video src=\"");
                        result.setStreamUrl(streamUrl);
                        if (streamUrl.isEmpty()) {
                            e.onError(new Exception("No Streaming URL"));
                            return;
                        }
                        // The signature is everything after the first "?", so "x.m3u8?sig=a&e=1"
                        // gives "sig=a&e=1"; with no "?" indexOf gives -1 and the whole URL is
                        // taken.
                        signature = streamUrl.substring(streamUrl.indexOf("?") + 1);
                        Logger.d("adobe_stream_url", "smil video src " + smilString);
                        signature = streamUrl.substring(streamUrl.indexOf("?") + 1);

                        result.setSignature(signature);

                        Logger.d("adobe_stream_url", "signature " + signature);

                        // An empty map means the ad tag produced no usable key=value pairs, and
                        // playback stops with an error.
                        if (adTagParameters.size() == 0) {
                            e.onError(new Exception("adTag parameters not set"));
                            return;
                        }

                        // Extras use the unencrypted content source id and all other posts the
                        // encrypted one; a missing key yields null.
                        if (isVideoExtra(media)) {
                            contentSourceId = adTagParameters.get("unencrypted_csid");
                        } else {
                            contentSourceId = adTagParameters.get("encrypted_csid");
                        }
                        result.setAdTagParams(adTagParameters);
                        result.setContentSourceId(contentSourceId);
                        result.setThePlatformResponse(thePlatformResponse);
                        result.setVideoData(videoData);
                        Logger.d("adobe_stream_url", "contentSourceId " + contentSourceId);
                        e.onNext(result);
                        e.onComplete();
                    } catch (IOException e1) {
                        Logger.d("adobe_stream_url", "error in stream " + e1.getLocalizedMessage());
                        e.onError(e1);
                    }
                });
    }


    /**
     * Takes the text after the last occurrence of the marker up to the next quote. With the marker
     * video src=" on two video tags holding "u1" and "u2", the result is "u2". An absent marker
     * gives an empty string.
     */
    private String getUrlFromSmilString(String urlString, String type) {
        String url = "";
        if (urlString.contains(type)) {
            int index = urlString.lastIndexOf(type) + type.length();
            url = urlString.substring(index);
            url = url.substring(0, url.indexOf("\""));
        }
        return url;
    }

    /**
     * JSON ad tag parameters are preferred. Otherwise the query string of the ad tag URL is split
     * into pairs, keeping only items with exactly one "=", with a repeated key keeping its last
     * value. Returns false only for a null response, and the caller ignores the result.
     */
    private boolean parseAdTagParameters(AdTagResponse response) {
        if (response != null) {
            AdTagParams adTagParams = response.getAdHoliday().getAdTagParams();
            if (adTagParams != null && !adTagParams.getParams().isEmpty()) {
                Logger.d("AdTag", "Using JSON AdTag");
                adTagParameters = response.getAdHoliday().getAdTagParams().getParams();
            } else {
                String originalAdTag = response.getAdHoliday().getAdTag();
                // Encoding "&mvpd=" keeps mvpd inside the preceding value:
                // "cust_params=a%3D1&mvpd=m1" stays one pair and later decodes to "a=1&mvpd=m1".
                originalAdTag = originalAdTag.replace("&mvpd=", "%26mvpd%3D");
                originalAdTag = originalAdTag.substring(originalAdTag.indexOf("?") + 1);
                String[] queryArray = originalAdTag.split("&");
                String[] entry;
                adTagParameters = new HashMap<>();
                for (String t : queryArray) {
                    entry = t.split("=");
                    if (entry.length == 2) {
                        adTagParameters.put(entry[0], entry[1]);
                    }
                }
                Logger.d("AdTag", "Using URL AdTag");

                try {
                    // Only cust_params and description_url are URL-decoded; every other value
                    // stays encoded as it was in the URL.
                    if (adTagParameters.containsKey("cust_params")) {
                        adTagParameters.put("cust_params", URLDecoder.decode(adTagParameters.get("cust_params"), "UTF-8"));

                    }
                    if (adTagParameters.containsKey("description_url")) {
                        adTagParameters.put("description_url", URLDecoder.decode(adTagParameters.get("description_url"), "UTF-8"));
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        } else {
            Logger.d("adobe_stream_url", "adTag: false");
            return false;
        }
        return true;
    }

    /**
     * This getter and the ones below return null until a stream observable has emitted for this
     * instance, and after that they reflect the latest request.
     */
    public String getSignature() {
        return signature;
    }

    public String getGenre() {
        return genre;
    }

    public VideoData getVideoData() {
        return mVideoData;
    }

    public AdHoliday getAdHoliday() {
        return mAdHoliday;
    }

    public String getContentSourceId() {
        return contentSourceId;
    }

}
