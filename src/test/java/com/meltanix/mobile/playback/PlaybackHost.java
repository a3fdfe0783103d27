package com.meltanix.mobile.playback;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.ads.interactivemedia.v3.api.AdError;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.ads.interactivemedia.v3.api.StreamDisplayContainer;
import com.google.ads.interactivemedia.v3.api.StreamRequest;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * What the playback tests need of the device around the app: the playback service started and bound as Android does
 * it, and the ad service's answer. The ad SDK asks its server from a web view, which does not run under Robolectric;
 * {@link NoAdServer} stands in for that server: every stream request is answered "no ad" (an error of the
 * ad-response kind), as the ad stand-ins answer plainly.
 */
public final class PlaybackHost {

    private PlaybackHost() {
    }

    /** The playback service as Android creates it, bound to whoever binds it from now on. */
    public static PlaybackService startService() {
        PlaybackService service = Robolectric.buildService(PlaybackService.class).create().get();
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, PlaybackService.class), service.onBind(null));
        return service;
    }

    /** The ad server behind the ad SDK's stream requests: there is no ad for any stream. */
    @Implements(ImaSdkFactory.class)
    public static class NoAdServer {

        @Implementation
        protected AdsLoader createAdsLoader(Context context, ImaSdkSettings settings, StreamDisplayContainer container) {
            return new AdsLoader() {
                private final List<AdErrorEvent.AdErrorListener> errorListeners = new ArrayList<>();

                @Override
                public String requestStream(StreamRequest request) {
                    AdError noAd = new AdError(AdError.AdErrorType.LOAD, AdError.AdErrorCode.VAST_EMPTY_RESPONSE, "No ad for this stream");
                    new Handler(Looper.getMainLooper()).post(() -> new ArrayList<>(errorListeners).forEach(listener ->
                            listener.onAdError(new AdErrorEvent() {
                                @Override
                                public AdError getError() {
                                    return noAd;
                                }

                                @Override
                                public Object getUserRequestContext() {
                                    return null;
                                }
                            })));
                    return "";
                }

                @Override
                public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
                    errorListeners.add(listener);
                }

                @Override
                public void removeAdErrorListener(AdErrorEvent.AdErrorListener listener) {
                    errorListeners.remove(listener);
                }

                @Override
                public void addAdsLoadedListener(AdsLoadedListener listener) {
                }

                @Override
                public void removeAdsLoadedListener(AdsLoadedListener listener) {
                }

                @Override
                public void requestAds(AdsRequest request) {
                }

                @Override
                public void contentComplete() {
                }

                @Override
                public ImaSdkSettings getSettings() {
                    return settings;
                }

                @Override
                public void release() {
                }
            };
        }
    }
}
