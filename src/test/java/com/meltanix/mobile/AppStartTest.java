package com.meltanix.mobile;

import static com.meltanix.mobile.AppHarness.await;
import static com.meltanix.mobile.AppHarness.itemCount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.meltanix.mobile.ui.screens.home.HomeMobileActivity;
import com.meltanix.mobile.ui.screens.home.HomeMobileFragment;
import com.meltanix.mobile.ui.screens.splash.SplashScreenMobileActivity;
import com.meltanix.mobile.ui.screens.splash.SplashScreenMobileFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app started as Android starts it: the manifest's Application and launcher, then home, with
 * the stand-in content server answering the feeds.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppHarness.startServer();
    }

    @Test
    public void launcherShowsTheSplashThenHomeWithItsLanesAndMenu() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MobileAppClass);
        SplashScreenMobileActivity splash = Robolectric.buildActivity(SplashScreenMobileActivity.class).setup().get();
        assertTrue(splash.getCurrentFragment() instanceof SplashScreenMobileFragment);

        Intent[] started = new Intent[1];
        assertTrue(await(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        assertEquals(HomeMobileActivity.class.getName(), started[0].getComponent().getClassName());
        assertTrue(splash.isFinishing());

        HomeMobileActivity home = Robolectric.buildActivity(HomeMobileActivity.class, started[0]).setup().get();
        assertTrue(home.getCurrentFragment() instanceof HomeMobileFragment);
        assertTrue(await(() -> itemCount(home, R.id.rvFeaturedShows) > 1 && itemCount(home, R.id.rvMenuList) > 0));
    }
}
