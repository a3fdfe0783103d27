package com.meltanix.mobile;

import static com.meltanix.mobile.AppHarness.await;
import static com.meltanix.mobile.AppHarness.homeWithMenu;
import static com.meltanix.mobile.AppHarness.itemCount;
import static com.meltanix.mobile.AppHarness.menuItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dravetec.core.AppClass;
import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.meltanix.mobile.ui.basecomponents.ErrorMobileFragment;
import com.meltanix.mobile.ui.screens.content_detail.ContentDetailMobileActivity;
import com.meltanix.mobile.ui.screens.downloads.DownloadsMobileActivity;
import com.meltanix.mobile.ui.screens.downloads.DownloadsMobileFragment;
import com.meltanix.mobile.ui.screens.home.HomeMobileActivity;
import com.meltanix.mobile.ui.screens.splash.SplashScreenMobileActivity;
import com.meltanix.mobile.ui.screens.webviewnav.WebViewNavigationMobileActivity;
import com.meltanix.mobile.ui.screens.webviewnav.WebViewNavigationMobileFragment;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Web pages, the downloads screen of this build's stub downloads, and the error and loading overlays. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

    /**
     * Runs after every test, failed ones included, so the next test does not find this one's
     * screens.
     */
    @After
    public void closeScreens() {
        AppHarness.closeScreens();
    }

    /**
     * Must be static. It runs once for the class, and every test here uses this server.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        AppHarness.startServer();
    }

    @Test
    public void scheduleMenuItemOpensItsWebPage() throws Exception {
        HomeMobileActivity home = homeWithMenu();
        // This menu item opens a web page screen rather than loading a section in home.
        menuItem(home, "On Air Schedule").performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(WebViewNavigationMobileActivity.class.getName(), intent.getComponent().getClassName());

        // The page is built from the intent home recorded, so it gets the same extras the menu
        // gave it.
        WebViewNavigationMobileActivity page = Robolectric.buildActivity(WebViewNavigationMobileActivity.class, intent).setup().get();
        assertTrue(page.getCurrentFragment() instanceof WebViewNavigationMobileFragment);
        WebView webView = page.findViewById(R.id.web_view);
        assertEquals("https://www.tvnetwork.example/app_pages/schedule", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void withoutDownloadsTheOfflineDialogOnlyRetriesAndTheDownloadsScreenIsEmpty() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app counts as offline, and the splash shows its offline
        // dialog.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Robolectric.buildActivity(SplashScreenMobileActivity.class).setup();
        AlertDialog offline = (AlertDialog) ShadowDialog.getLatestDialog();
        // Only the negative button is offered; the positive one is hidden because this build's
        // downloads are stubs.
        assertEquals(View.GONE, offline.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        assertEquals(View.VISIBLE, offline.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

        homeWithMenu();
        Intent intent = DownloadsMobileActivity.getStartIntent(RuntimeEnvironment.getApplication());
        DownloadsMobileActivity downloads = Robolectric.buildActivity(DownloadsMobileActivity.class, intent).setup().get();
        assertTrue(downloads.getCurrentFragment() instanceof DownloadsMobileFragment);
        // The network is still null, so the downloads screen opens offline.
        assertTrue(AppClass.get().isOffline());
        // The stub downloads give an empty list.
        assertEquals(0, itemCount(downloads, R.id.downloads_list));
    }

    @Test
    public void anEpisodeThatFailsToLoadShowsTheErrorInsteadOfTheLoadingView() throws Exception {
        homeWithMenu();
        // These arguments name an episode the served feed cannot answer, so the load fails.
        Post episode = new Post(0L);
        episode.setPostType("episode");
        Map<String, String> args = new HashMap<>();
        args.put("show", "harbor-lights");
        args.put("season", "season-1");
        args.put("episode", "episode-99");
        episode.setNextRequestedArgs(args);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContentDetailMobileActivity.class).putExtra("SELECTED_POST", episode);

        ContentDetailMobileActivity detail = Robolectric.buildActivity(ContentDetailMobileActivity.class, intent).setup().get();
        // Loading runs asynchronously, so the test polls until the error screen replaces the
        // content.
        assertTrue(await(() -> detail.getCurrentFragment() instanceof ErrorMobileFragment));
        // The loading overlay must be hidden once the error shows. Otherwise it would cover the
        // message.
        assertEquals(View.GONE, detail.findViewById(R.id.loadingFragment).getVisibility());
        assertEquals("Something went wrong. Please try again later.",
                ((TextView) detail.findViewById(R.id.tv_error_message)).getText().toString());
    }
}
