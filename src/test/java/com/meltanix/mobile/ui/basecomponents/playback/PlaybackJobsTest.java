package com.meltanix.mobile.ui.basecomponents.playback;

import static com.meltanix.mobile.AppHarness.await;
import static com.meltanix.mobile.AppHarness.homeWithMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.RecyclerView;

import com.dravetec.core.adobe.temppass.TempPassManager;
import com.dravetec.core.analytics.listeners.VideoAnalyticsListener;
import com.dravetec.core.extensions.ExtensionsKt;
import com.dravetec.core.model.amcn.feeds.AmcnFeedsModelImpl;
import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.utils.recentlywatched.RecentlyWatchedManager;
import com.google.android.exoplayer2.Player;
import com.meltanix.mobile.AppHarness;
import com.meltanix.mobile.R;
import com.meltanix.mobile.ui.ChromeCastButton;
import com.meltanix.mobile.ui.basecomponents.chromecast.ChromeCastController;
import com.meltanix.mobile.ui.basecomponents.chromecast.chromecastui.minicontrols.CastMiniMobileControls;
import com.meltanix.mobile.ui.basecomponents.chromecast.chromecastui.windowedcontrols.CastWindowedControls;
import com.meltanix.mobile.ui.basecomponents.chromecast.chromecastui.windowedcontrols.CastWindowedVideoState;
import com.meltanix.mobile.playback.PlaybackHost;
import com.meltanix.mobile.playback.PlaybackService;
import com.meltanix.mobile.ui.NavigationHelperImpl;
import com.meltanix.mobile.ui.screens.content_detail.ContentDetailMobileActivity;
import com.meltanix.mobile.ui.screens.home.HomeMobileActivity;
import com.meltanix.mobile.ui.screens.signin.SignInMobileActivity;


import java.time.Duration;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Playing a video from its screen: the stream the player gets, its controls, and the progress kept for later. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackJobsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppHarness.startServer();
    }

    @After
    public void closeScreens() {
        AppHarness.closeScreens();
    }

    @Test
    public void freeEpisodePlaysOnItsDetailScreenAndIsResumedFromContinueWatching() throws Exception {
        PlaybackService service = PlaybackHost.startService();
        homeWithMenu();
        Post episode = firstPost("video_episodes", post -> !ExtensionsKt.isMediaRequireAuth(post));
        String pid = episode.getMeta().getAmcnFieldVideoPid();
        ActivityController<ContentDetailMobileActivity> detail = Robolectric.buildActivity(ContentDetailMobileActivity.class,
                new NavigationHelperImpl().getIntentForPost(episode)).setup();

        assertTrue(await(() -> playedTo(service, 20_000)));
        assertEquals("https://stream.media.example/" + pid + "/master.m3u8",
                service.getPlayer().getCurrentMediaItem().playbackProperties.uri.toString());
        MobileVideoControls controls = playbackFragment(detail.get()).videoPlayerView.getVideoControls();
        assertEquals(episode.getTitle(), controls.episodeName.getText().toString());
        assertEquals("43:00", controls.durationBar.totalTime.getText().toString());

        detail.pause().stop().destroy();
        long saved = RecentlyWatchedManager.getInstance(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()))
                .getRecentlyWatchedByPid(pid).getWatchedPosition();
        assertTrue(String.valueOf(saved), saved >= 20_000);

        HomeMobileActivity home = Robolectric.buildActivity(HomeMobileActivity.class).setup().get();
        RecyclerView continueWatching = lane(home, "Continue Watching");
        assertEquals(1, continueWatching.getAdapter().getItemCount());
        continueWatching.getChildAt(0).findViewById(R.id.btn_resume).performClick();
        Intent resume = shadowOf(home).getNextStartedActivity();
        PlaybackService again = PlaybackHost.startService();
        Robolectric.buildActivity(ContentDetailMobileActivity.class, resume).setup();
        assertTrue(await(() -> playedTo(again, 1)));
        assertTrue(again.getPlayer().getCurrentPosition() >= saved);
    }

    @Test
    public void episodeThatNeedsAProviderAsksToSignInInsteadOfPlaying() throws Exception {
        PlaybackService service = PlaybackHost.startService();
        homeWithMenu();
        Post episode = firstPost("video_episodes", ExtensionsKt::isMediaRequireAuth);
        ContentDetailMobileActivity detail = Robolectric.buildActivity(ContentDetailMobileActivity.class,
                new NavigationHelperImpl().getIntentForPost(episode)).setup().get();
        assertTrue(await(() -> playbackFragment(detail) != null && playbackFragment(detail).ivPlayIcon.getVisibility() == View.VISIBLE));

        playbackFragment(detail).ivPlayIcon.performClick();
        Intent[] prompt = new Intent[1];
        assertTrue(await(() -> (prompt[0] = shadowOf(detail).getNextStartedActivity()) != null));
        assertEquals(SignInMobileActivity.class.getName(), prompt[0].getComponent().getClassName());
        assertNull(service.getPlayer());
        assertEquals(TempPassManager.State.FAILED, TempPassManager.get().getCurrentState());
    }

    @Test
    @Config(qualifiers = "land")   // the player's own cast buttons show in landscape (in portrait the toolbar has one)
    public void aPlayingVideoIsCastFromThePlayersButtonAndComesBackWhenCastingStops() throws Exception {
        PlaybackService service = PlaybackHost.startService();
        homeWithMenu();
        Post episode = firstPost("video_episodes", post -> !ExtensionsKt.isMediaRequireAuth(post));
        ContentDetailMobileActivity detail = Robolectric.buildActivity(ContentDetailMobileActivity.class,
                new NavigationHelperImpl().getIntentForPost(episode)).setup().get();
        assertTrue(await(() -> playedTo(service, 20_000)));
        PlaybackMobileFragment playback = playbackFragment(detail);
        ChromeCastButton castButton = playback.videoPlayerView.getVideoControls().castToDeviceVideoControls;
        assertEquals(View.VISIBLE, castButton.getVisibility());

        AppHarness.castTo(castButton, "Living Room TV");
        ChromeCastController cast = ChromeCastController.get();
        assertTrue(await(() -> cast.getLoadedVideoMediaInfo() != null && cast.getRemoteMediaClient().getApproximateStreamPosition() >= 20_000));
        assertEquals(episode.getMeta().getAmcnFieldVideoPid(), cast.getLoadedVideoMediaInfo().getCustomData().getString("pid"));
        assertFalse(service.getPlayer().getPlayWhenReady());
        CastWindowedVideoState windowed = playback.videoCastPlayerControls.getCastWindowedVideoState();
        assertEquals("Casting to Living Room TV", ((TextView) windowed.findViewById(R.id.casting_to)).getText().toString());

        windowed.findViewById(R.id.iv_play_pause_icon).performClick();
        assertTrue(await(cast::isPaused));
        SeekBar seekBar = windowed.getDurationBar().findViewById(R.id.seek_bar);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(seekBar);
        drag.onProgressChanged(seekBar, seekBar.getMax() / 2, true);
        drag.onStopTrackingTouch(seekBar);
        assertTrue(await(() -> cast.isPlaying() && Math.abs(cast.getRemoteMediaClient().getApproximateStreamPosition() - 43 * 60_000 / 2) < 5_000));

        HomeMobileActivity home = Robolectric.buildActivity(HomeMobileActivity.class).setup().get();
        CastMiniMobileControls mini = home.findViewById(R.id.cast_mini_controller);
        assertEquals(View.VISIBLE, mini.getVisibility());
        assertTrue(AppHarness.hasText(mini, "Casting to Living Room TV"));
        ((ViewGroup) mini).getChildAt(1).performClick();
        assertTrue(await(cast::isPaused));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        long castAt = cast.getRemoteMediaClient().getApproximateStreamPosition();
        AppHarness.stopCasting(windowed.castToDeviceVideoState);
        assertTrue(await(() -> !cast.isConnected() && playedTo(service, castAt)));
    }

    @Test
    public void nextEpisodeTappedDuringTheCountdownGetsTheTimeLeft() throws Exception {
        HomeMobileActivity home = homeWithMenu();
        MobileVideoControls controls = new MobileVideoControls(home);
        home.addContentView(controls, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        long[] selected = {-1};
        controls.setMobileAutoAdvanceListener(new MobileAutoAdvanceListener() {
            @Override
            public void showAutoAdvanceControls() {
            }

            @Override
            public void onAutoAdvanceSelected(long timeLeft, VideoAnalyticsListener.AutoAdvanceEventType eventType) {
                selected[0] = timeLeft;
            }
        });
        controls.setActivationTime(60_000L);
        controls.setCurrentTime(60_000L, true, true);
        TextView next = controls.findViewById(R.id.tvNextEpisode);
        assertTrue(await(() -> next.getText().toString().matches("Next episode in [1-4]")));
        long secondsLeft = Long.parseLong(next.getText().toString().substring("Next episode in ".length()));

        next.performClick();
        assertEquals(secondsLeft * 1_000, selected[0]);
    }

    @Test
    public void castControlsLeaveTheTempPassEndedPageWhenThePassIsTurnedOff() throws Exception {
        CastWindowedControls controls = new CastWindowedControls(homeWithMenu());
        ViewFlipper pages = controls.findViewById(R.id.windowedVideoControlsFlipper);
        controls.setTempPassActive(true);
        controls.showTempPassEndedState();
        assertEquals(2, pages.getDisplayedChild());

        controls.setTempPassActive(false);
        assertEquals(0, pages.getDisplayedChild());
    }

    private static boolean playedTo(PlaybackService service, long position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Player player = service.getPlayer();
        return player != null && player.getPlaybackState() == Player.STATE_READY && player.getCurrentPosition() >= position;
    }

    private static PlaybackMobileFragment playbackFragment(ContentDetailMobileActivity detail) {
        return (PlaybackMobileFragment) detail.getCurrentFragment().getChildFragmentManager().findFragmentByTag("playback_fragment");
    }

    /** The first post of a feed endpoint that the filter takes. */
    private static Post firstPost(String endpoint, Predicate<Post> filter) throws Exception {
        Post[] found = new Post[1];
        AmcnFeedsModelImpl.INSTANCE.getContent(endpoint, null).subscribe(data ->
                found[0] = data.getMetaData().getPosts().stream().filter(filter).findFirst().get());
        assertTrue(await(() -> found[0] != null));
        return found[0];
    }

    /** The list of the home lane with this title, once it shows. */
    private static RecyclerView lane(HomeMobileActivity home, String title) throws Exception {
        RecyclerView rows = home.findViewById(R.id.rvFeaturedShows);
        RecyclerView[] lane = new RecyclerView[1];
        assertTrue("no lane " + title, await(() -> {
            for (int i = 0; i < rows.getAdapter().getItemCount() && lane[0] == null; i++) {
                rows.scrollToPosition(i);
                shadowOf(Looper.getMainLooper()).idle();
                for (int c = 0; c < rows.getChildCount(); c++) {
                    View row = rows.getChildAt(c);
                    android.widget.TextView name = row.findViewById(R.id.continue_watching_title);
                    RecyclerView list = row.findViewById(R.id.continue_watching_list);
                    if (name != null && title.contentEquals(name.getText()) && list.getChildCount() > 0) {
                        lane[0] = list;
                    }
                }
            }
            return lane[0] != null;
        }));
        return lane[0];
    }
}
