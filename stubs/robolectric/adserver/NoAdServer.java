/*
 * Stand-in for the ad server behind the IMA ad SDK (an outside ad service, not rebuilt). The SDK asks its server from a
 * web view, which does not run under Robolectric, so neither an ad nor an error would ever come. This shadow of
 * ImaSdkFactory gives the app an ads loader that answers every stream request "no ad" (an error of the ad-response
 * kind), the plain answer of the ad stand-ins; the app then goes on to the content stream its own way. It is compiled
 * with the tests (stubs/robolectric is a test source root) and in force for every run under Robolectric through
 * `shadows` in src/test/resources/robolectric.properties.
 */
package adserver;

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

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ImaSdkFactory.class)
public class NoAdServer {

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
                                // Always null here, unlike the IMA SDK, which returns the user
                                // context set on the request.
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

            // Answers nothing here, neither ads loaded nor an error, unlike the IMA SDK, which
            // answers every ads request with one of the two.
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
