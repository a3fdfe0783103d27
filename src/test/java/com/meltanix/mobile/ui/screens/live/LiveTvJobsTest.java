package com.meltanix.mobile.ui.screens.live;

import static com.meltanix.mobile.AppHarness.await;
import static com.meltanix.mobile.AppHarness.homeWithMenu;
import static com.meltanix.mobile.AppHarness.itemCount;
import static com.meltanix.mobile.AppHarness.menuItem;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.meltanix.mobile.R;
import com.meltanix.mobile.AppHarness;
import com.meltanix.mobile.playback.PlaybackHost;
import com.meltanix.mobile.ui.screens.home.HomeMobileActivity;

import java.util.TimeZone;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Live TV from the drawer: what airs now and the schedule from the schedule feed, and the live player's sign-in state. */
@RunWith(RobolectricTestRunner.class)
public class LiveTvJobsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppHarness.startServer();
    }

    @Test
    public void liveTvShowsWhatAirsNowAndTheScheduleAndAsksToSignInToWatch() throws Exception {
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
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.getCurrentFragment() instanceof LiveMobileFragment);

        TextView nowShowing = home.findViewById(R.id.event_show_name);
        assertTrue(await(() -> nowShowing.getText().length() > 0 && itemCount(home, R.id.rvEvents) > 1));
        TextView message = home.findViewById(R.id.tv_message);
        assertTrue(await(() -> home.getString(R.string.live_stream_auth_needed).contentEquals(message.getText())));
    }
}
