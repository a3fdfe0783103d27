package com.meltanix.mobile;

import static com.meltanix.mobile.AppHarness.await;
import static com.meltanix.mobile.AppHarness.itemCount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.dravetec.core.AppClass;
import com.dravetec.core.CoreAppClass;
import com.dravetec.core.analytics.ConsentManager;
import com.dravetec.core.analytics.SalesforceAPIAnalytics;
import com.dravetec.core.analytics.StartVideoParams;
import com.dravetec.core.analytics.impl.MParticleVideoAnalytics;
import com.dravetec.core.analytics.impl.YouboraVideoAnalytics;
import com.dravetec.core.analytics.listeners.VideoAnalyticsListener;
import com.dravetec.core.model.amcn.feeds.AmcnFeedsModelImpl;
import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.model.amcn.feeds.schema.PostsMetaData;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.meltanix.mobile.ui.screens.home.HomeMobileActivity;
import com.meltanix.mobile.ui.screens.signin.SignInMobileActivity;
import com.meltanix.mobile.ui.screens.signin.WebViewSignInActivity;
import com.meltanix.mobile.ui.screens.splash.SplashScreenMobileActivity;
import com.mparticle.BaseEvent;
import com.mparticle.MPEvent;
import com.mparticle.MParticle;
import com.mparticle.media.MediaSession;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Screen, video and sign-in events reach each analytics the app turns on, with the attributes their mappers build. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    /** The served mParticle SDK's instance, recording what the app logs (the SDK lets a test set its instance). */
    static class RecordingMParticle extends MParticle {
        final Map<String, Map<String, String>> screens = new HashMap<>();
        final List<MPEvent> events = new ArrayList<>();

        @Override
        public void logScreen(String screenName, Map<String, String> attributes) {
            screens.put(screenName, attributes);
        }

        @Override
        public void logEvent(BaseEvent event) {
            events.add((MPEvent) event);
        }
    }

    private final RecordingMParticle mParticle = new RecordingMParticle();
    /** OkHttp's logger, held here as java.util.logging keeps loggers only while someone does. */
    private static final Logger HTTP_LOG = Logger.getLogger(OkHttpClient.class.getName());
    /** The requests the app's HTTP clients log (OkHttp's logging interceptor writes to java.util.logging here). */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final Handler requestLog = new Handler() {
        @Override
        public void publish(LogRecord record) {
            requests.add(record.getMessage());
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };

    @BeforeClass
    public static void startServer() throws Exception {
        AppHarness.startServer();
    }

    @Before
    public void record() throws Exception {
        MParticle.setInstance(mParticle);
        trackerHits().forEach(List::clear);
        HTTP_LOG.addHandler(requestLog);
    }

    @After
    public void signOut() {
        AppHarness.closeScreens();
        MParticle.setInstance(null);
        HTTP_LOG.removeHandler(requestLog);
        AppHarness.signOut();
    }

    @Test
    public void homeReportsItsScreenToMParticleAndItsPageToGoogleAnalyticsAndTheSplashPingsDataBuf() throws Exception {
        startToHome();

        assertTrue(await(() -> mParticle.screens.containsKey("home")));
        Map<String, String> screen = mParticle.screens.get("home");
        assertEquals("unauth", screen.get("auth_state"));
        assertTrue(await(() -> hits().stream().anyMatch(hit -> "screenview".equals(hit.get("&t")) && "home".equals(hit.get("&dt")) && "unauth".equals(hit.get("&cd5")))));
        assertTrue(await(() -> "127.0.0.1".equals(CoreAppClass.Companion.getIpAddress())));
    }

    @Test
    public void providerSignInAndItsPlaybackReachMParticleAndGoogleAnalyticsAndThePlaybackIsMonitored() throws Exception {
        HomeMobileActivity home = startToHome();
        SignInMobileActivity signIn = Robolectric.buildActivity(SignInMobileActivity.class, SignInMobileActivity.getIntent(home)).setup().get();
        assertTrue(await(() -> itemCount(signIn, R.id.rcv_preferred_providers) > 0));
        ((EditText) signIn.findViewById(R.id.edt_filter_providers)).setText("north");
        RecyclerView all = signIn.findViewById(R.id.rcv_all_providers);
        assertTrue(await(() -> all.getAdapter().getItemCount() == 1 && all.getChildCount() == 1));
        all.getChildAt(0).performClick();
        Intent[] started = new Intent[1];
        assertTrue(await(() -> (started[0] = shadowOf(signIn).getNextStartedActivity()) != null
                && started[0].getComponent().getClassName().equals(WebViewSignInActivity.class.getName())));
        Intent login = started[0];
        WebViewSignInActivity page = Robolectric.buildActivity(WebViewSignInActivity.class, login).setup().get();
        WebView webView = page.findViewById(R.id.web_view);
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "adobepass://android.app?signed_in", null);
        shadowOf(signIn).receiveResult(login, shadowOf(page).getResultCode(), null);
        assertTrue(await(signIn::isFinishing));

        assertTrue(await(() -> mParticle.events.stream().anyMatch(event -> "mvpd_login".equals(event.getEventName())
                && "sso".equals(event.getCustomAttributes().get("event_label")) && "auth".equals(event.getCustomAttributes().get("auth_state")))));
        assertTrue(await(() -> hits().stream().anyMatch(hit -> "login".equals(hit.get("&ea")) && "northwind".equals(hit.get("&cd4")) && "auth".equals(hit.get("&cd5")))));

        Object[] found = new Object[1];
        AmcnFeedsModelImpl.INSTANCE.getContent("video_episodes", Collections.emptyMap())
                .subscribe(response -> found[0] = response.getMetaData(), error -> found[0] = error);
        assertTrue(await(() -> found[0] != null));
        Post episode = ((PostsMetaData) found[0]).getPosts().stream()
                .filter(post -> post.getMeta().getAmcnFieldVideoCategory().endsWith("-auth")).findFirst().get();
        VideoAnalyticsListener video = AppClass.get().getAnalyticsController().createVideoAnalyticsController();
        video.startPlaybackSession(episode, null, "", 0);
        video.onVideoStart(new StartVideoParams.Builder().setContentDuration(60000).createStartVideoParams());
        assertTrue(await(() -> hits().stream().anyMatch(hit -> "VideoStart".equals(hit.get("&el")) && "northwind".equals(hit.get("&cd4"))
                && episode.getMeta().getAmcnFieldRelationShowName().equals(hit.get("&cd1")))));
        assertTrue(await(() -> requests.contains("--> POST https://streams.adobeprimetime.com/v2/sessions/northwind/northwind-WETV-user")));
        assertEquals(1, requests.stream().filter(request -> request.startsWith("--> POST https://streams.")).count());
    }

    @Test
    public void eachMParticleMediaSessionCarriesTheDurationOfItsOwnVideo() throws Exception {
        MParticleVideoAnalytics video = new MParticleVideoAnalytics();
        for (long duration : new long[] {60_000, 90_000}) {
            video.startPlaybackSession(null, null, "", 0);
            video.onVideoStart(new StartVideoParams.Builder().setContentDuration(duration).createStartVideoParams());
            assertEquals(Long.valueOf(duration), ((MediaSession) field(video, "mediaSession")).getDuration());
        }
    }

    @Test
    public void aUserSeekEndsInYouboraOnceItsBufferingEnds() throws Exception {
        YouboraVideoAnalytics youbora = new YouboraVideoAnalytics();
        youbora.onPlayerInitialized(stub(ExoPlayer.class), stub(BandwidthMeter.class));
        youbora.onPauseBeforeSeek();
        youbora.onMediaSeekStarted(60_000);
        youbora.bufferingEnded(60_000);
        @SuppressWarnings("unchecked")
        List<String> events = (List<String>) field(field(youbora, "plugin"), "events");
        assertTrue(events.toString(), events.stream().anyMatch(event -> event.startsWith("seekEnd")));
    }

    @Test
    public void salesforceSendsTheStoredConsentAndItsBeaconsSucceed() throws Exception {
        new ConsentManager().revokeConsent();
        SalesforceAPIAnalytics salesforce = new SalesforceAPIAnalytics();
        assertTrue(await(() -> ShadowLog.getLogsForTag("SalesforceAnalytics").stream()
                .anyMatch(log -> log.msg.startsWith("Success: ") && log.msg.contains("\"dc\":false"))));
        salesforce.startPlaybackSession(null, null, "", 0);
        assertTrue(await(() -> ShadowLog.getLogsForTag("SalesforceAnalytics").stream()
                .anyMatch(log -> log.msg.startsWith("Success: Response{"))));
    }

    /** An implementation of the interface that does nothing, for the player the analytics only hold. */
    private static <T> T stub(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> null));
    }

    private static HomeMobileActivity startToHome() throws Exception {
        Robolectric.buildActivity(SplashScreenMobileActivity.class).setup();
        Intent[] started = new Intent[1];
        assertTrue(await(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        HomeMobileActivity home = Robolectric.buildActivity(HomeMobileActivity.class, started[0]).setup().get();
        assertTrue(await(() -> itemCount(home, R.id.rvFeaturedShows) > 1));
        return home;
    }

    /** The hits the Google Analytics stand-in's trackers hold. */
    private static List<Map<String, String>> hits() throws Exception {
        List<Map<String, String>> hits = new ArrayList<>();
        trackerHits().forEach(hits::addAll);
        return hits;
    }

    @SuppressWarnings("unchecked")
    private static List<List<Map<String, String>>> trackerHits() throws Exception {
        Object analytics = com.google.android.gms.analytics.GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication());
        List<List<Map<String, String>>> hits = new ArrayList<>();
        for (Object tracker : (List<Object>) field(analytics, "trackers")) {
            hits.add((List<Map<String, String>>) field(tracker, "hits"));
        }
        return hits;
    }

    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
