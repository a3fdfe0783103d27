package com.meltanix.mobile;

import static com.meltanix.mobile.AppHarness.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dravetec.core.AppClass;
import com.meltanix.mobile.ui.screens.home.HomeMobileActivity;
import com.meltanix.mobile.ui.screens.home.HomeMobileFragment;
import com.meltanix.mobile.ui.screens.splash.SplashScreenMobileActivity;

import contentserver.ContentServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app started as Android starts it (AppStart, the start command's walk): the manifest's Application and
 * launcher, then home, with the stand-in content server answering the feeds; and with the server down.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @After
    public void closeScreens() {
        AppHarness.closeScreens();
    }

    @Test
    public void launcherShowsTheSplashThenHomeWithItsLanesAndMenu() throws Exception {
        // With no application in @Config, Robolectric creates the one the manifest names.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MobileAppClass);
        Activity home = AppStart.toHome();
        assertTrue(home instanceof HomeMobileActivity);
        assertTrue(((HomeMobileActivity) home).getCurrentFragment() instanceof HomeMobileFragment);
        assertTrue(AppClass.isLoadedConfig());
        assertNotNull(AppClass.getConfig());

        // The manifest's swim lanes that have items, in its order (nothing was watched, so no Continue Watching).
        List<String> lanes = new ArrayList<>();
        for (String row : AppStart.rows(home.findViewById(R.id.rvFeaturedShows))) {
            // Keeps the text before the first nested list, which is the lane's title. Rows with no
            // nested list are skipped.
            if (row.contains(" | [")) {
                lanes.add(row.substring(0, row.indexOf(" | [")));
            }
        }
        assertEquals(Arrays.asList("New Episodes", "Popular Shows", "Movies", "Extras"), lanes);
        String menu = String.join("\n", AppStart.rows(home.findViewById(R.id.rvMenuList)));
        assertTrue(menu, menu.contains("Shows") && menu.contains("Live TV"));
    }

    @Test
    public void withTheServerDownTheSplashShowsItsOfflineDialog() throws Exception {
        // The server is started and stopped at once, so nothing answers when the splash loads.
        ContentServer.start().stop();
        Activity splash = AppStart.launch();
        assertTrue(splash instanceof SplashScreenMobileActivity);
        String dialog = "dialog: " + splash.getString(R.string.offline_dialog_title);
        // The dialog comes up later, hence the wait. The "dialog: " prefix makes the title count
        // only inside a dialog that is showing.
        assertTrue(await(() -> String.join("\n", AppStart.shows(splash)).contains(dialog)));
        // The retry button's text may be anywhere in the screen or dialog lines.
        assertTrue(String.join("\n", AppStart.shows(splash)).contains(splash.getString(R.string.offline_dialog_retry_btn)));
    }
}
