package com.meltanix.mobile.ui.screens.live;

import static com.meltanix.mobile.AppHarness.await;
import static com.meltanix.mobile.AppHarness.homeWithMenu;
import static com.meltanix.mobile.AppHarness.itemCount;
import static com.meltanix.mobile.AppHarness.menuItem;
import static com.meltanix.mobile.AppHarness.signInWithProvider;
import static com.meltanix.mobile.AppHarness.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.meltanix.mobile.R;
import com.meltanix.mobile.AppHarness;
import com.meltanix.mobile.AppStart;
import com.meltanix.mobile.playback.PlaybackHost;
import com.meltanix.mobile.playback.PlaybackService;
import com.meltanix.mobile.ui.basecomponents.chromecast.ChromeCastController;
import com.meltanix.mobile.ui.screens.home.HomeMobileActivity;
import com.meltanix.mobile.ui.screens.signin.SignInMobileActivity;

import java.time.Duration;
import java.util.TimeZone;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * Live TV from the drawer: what airs now and the schedule from the schedule feed, the live player's sign-in state, and
 * the live stream played signed in, and cast to a TV.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")   // a phone's screen: below the player and what airs now, room for the schedule
public class LiveTvJobsTest {

    /**
     * The same address is expected from both the local player and the cast.
     */
    private static final String LIVE_STREAM = "https://stream.media.example/wetv-live-east/master.m3u8";

    @BeforeClass
    public static void startServer() throws Exception {
        AppHarness.startServer();
    }

    /**
     * Signing out after each test keeps one test's sign-in from carrying into the next.
     */
    @After
    public void signOut() {
        AppHarness.closeScreens();
        AppHarness.signOut();
    }

    @Test
    public void liveTvShowsWhatAirsNowAndTheScheduleAndAsksToSignInToWatch() throws Exception {
        // The default zone is shared by the whole JVM, so it is restored in finally even when the
        // test fails.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));   // a phone in the channel's Eastern market
        try {
            watchLiveTv();
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    private static void watchLiveTv() throws Exception {
        PlaybackHost.startService();
        HomeMobileActivity home = homeWithMenu();
        menuItem(home, "Live TV").performClick();
        // Idles so the fragment change from the menu click has run before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.getCurrentFragment() instanceof LiveMobileFragment);

        TextView nowShowing = home.findViewById(R.id.event_show_name);
        // Waits for both the show airing now and at least two schedule entries.
        assertTrue(await(() -> nowShowing.getText().length() > 0 && itemCount(home, R.id.rvEvents) > 1));
        RecyclerView schedule = home.findViewById(R.id.rvEvents);
        assertTrue(schedule.getLayoutManager() != null && schedule.getChildCount() > 1);
        TextView message = home.findViewById(R.id.tv_message);
        // Before sign-in, the live player shows the auth-needed message.
        assertTrue(await(() -> home.getString(R.string.live_stream_auth_needed).contentEquals(message.getText())));
    }

    @Test
    public void signedInLiveTvPlaysTheLiveStream() throws Exception {
        PlaybackService service = PlaybackHost.startService();
        signInAndWatchLiveTv(homeWithMenu());

        assertTrue(await(() -> playing(service)));
        assertEquals(LIVE_STREAM, service.getPlayer().getCurrentMediaItem().playbackProperties.uri.toString());
        long position = service.getPlayer().getCurrentPosition();
        // Being ready is not enough: the position must move at least 5 s past where it was, so the
        // stream is actually advancing.
        assertTrue(await(() -> playing(service) && service.getPlayer().getCurrentPosition() >= position + 5_000));
    }

    @Test
    public void liveTvIsCastFromTheToolbarsCastButton() throws Exception {
        PlaybackService service = PlaybackHost.startService();
        HomeMobileActivity home = (HomeMobileActivity) AppStart.toHome();
        signInAndWatchLiveTv(home);
        assertTrue(await(() -> playing(service)));

        AppHarness.castTo(home.findViewById(R.id.castToDevice), "Living Room TV");
        ChromeCastController cast = ChromeCastController.get();
        TextView message = home.findViewById(R.id.tv_message);
        assertTrue(await(() -> cast.isLive() && "Casting to Living Room TV".contentEquals(message.getText())));
        assertEquals(LIVE_STREAM, cast.getLoadedVideoMediaInfo().getContentId());
        assertEquals(View.VISIBLE, home.findViewById(R.id.cast_live_controls).getVisibility());
        // Once the cast has loaded, the local player is no longer ready, or is gone.
        assertFalse(playing(service));
    }

    private static void signInAndWatchLiveTv(HomeMobileActivity home) throws Exception {
        home.findViewById(R.id.tv_sign_in).performClick();
        // Returns the sign-in request the click made. Its result is sent back below as the sign-in
        // screen would send it.
        ShadowActivity.IntentForResult request = started(home, SignInMobileActivity.class);
        signInWithProvider(request, "summit");
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, null);
        // Live TV is opened again after sign-in, so it loads in the signed-in state.
        menuItem(home, "Live TV").performClick();
    }

    private static boolean playing(PlaybackService service) {
        // Each check moves main-looper time on by 500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Player player = service.getPlayer();
        return player != null && player.getPlaybackState() == Player.STATE_READY;
    }
}
