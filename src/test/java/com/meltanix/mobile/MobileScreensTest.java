package com.meltanix.mobile;

import static com.meltanix.mobile.AppHarness.await;
import static com.meltanix.mobile.AppHarness.homeWithMenu;
import static com.meltanix.mobile.AppHarness.menuItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;


import com.meltanix.mobile.ui.PathView;
import com.meltanix.mobile.ui.basecomponents.ErrorMobileFragment;
import com.meltanix.mobile.ui.screens.home.HomeMobileActivity;
import com.meltanix.mobile.ui.screens.home.HomeTabletActivity;
import com.meltanix.mobile.ui.screens.movies.MoviesMobileFragment;
import com.meltanix.mobile.ui.screens.premiere.TimedOutDialogFragment;
import com.meltanix.mobile.ui.screens.search.SearchMobileActivity;
import com.meltanix.mobile.ui.screens.settings.list.SettingsMobileActivity;
import com.meltanix.mobile.ui.screens.shows.AllShowsMobileFragment;
import com.meltanix.mobile.ui.screens.signin.SignInMobileActivity;
import com.meltanix.mobile.ui.screens.signin.WebViewSignInActivity;
import com.meltanix.mobile.ui.screens.signin.WebViewSignInFragment;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** The screens' frame: drawer menu, search, errors, sign-in pages and the tablet routing. */
@RunWith(RobolectricTestRunner.class)
public class MobileScreensTest {

    /**
     * Runs after every test, failed ones included, so each test starts without the screens the one
     * before it opened.
     */
    @After
    public void closeScreens() {
        AppHarness.closeScreens();
    }

    /**
     * Must be static for JUnit. It runs once, before the first test of the class, and every test
     * here shares the server it starts.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        AppHarness.startServer();
    }

    @Test
    public void menuSectionsLoadInPlaceAndScreensOpenTheirActivity() throws Exception {
        HomeMobileActivity home = homeWithMenu();

        // Shows is a section that loads inside home. The fragment swap is posted to the main
        // looper, so the looper is idled before the current fragment is read.
        menuItem(home, "Shows").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.getCurrentFragment() instanceof AllShowsMobileFragment);

        // Settings is not a section but a screen of its own. Robolectric records the started
        // activity instead of launching it, so the intent is read back here.
        menuItem(home, "Settings").performClick();
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingsMobileActivity.class.getName(), settings.getComponent().getClassName());
    }

    @Test
    public void drawerSearchOpensSearchAndItsAnswerPicksTheSection() throws Exception {
        HomeMobileActivity home = homeWithMenu();
        TextView search = home.findViewById(R.id.etSearch);
        // The typed text travels to the search screen as its initial query. The click starts that
        // screen for a result.
        search.setText("love");
        search.performClick();

        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(SearchMobileActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals("love", request.intent.getStringExtra(SearchMobileActivity.INIT_QUERY));

        // This stands in for the search screen answering OK with the navigate flag set to true.
        // Home answers that by showing movies.
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra(SearchMobileActivity.SCREEN_TO_NAVIGATE_KEY, true));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.getCurrentFragment() instanceof MoviesMobileFragment);
    }

    @Test
    public void fullScreenErrorTakesThePlaceOfTheContent() throws Exception {
        HomeMobileActivity home = homeWithMenu();

        // The message given here is the text the error screen shows.
        home.showNetworkError(true, "No connection");
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(home.getCurrentFragment() instanceof ErrorMobileFragment);
        assertEquals("No connection", ((TextView) home.findViewById(R.id.tv_error_message)).getText().toString());
    }

    @Test
    public void providerLoginEndsOnceThePageReachesTheRedirectAddress() {
        // SELECTED_URL is the first page the sign-in screen loads.
        Intent intent = new Intent().putExtra("SELECTED_URL", "https://login.provider.example/");
        WebViewSignInActivity activity = Robolectric.buildActivity(WebViewSignInActivity.class, intent).setup().get();
        assertTrue(activity.getCurrentFragment() instanceof WebViewSignInFragment);
        WebView webView = activity.findViewById(R.id.web_view);
        assertEquals("https://login.provider.example/", shadowOf(webView).getLastLoadedUrl());

        // The client is called as a navigation would call it. A further page of the provider keeps
        // the screen open, and only the redirect address finishes it with RESULT_OK.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "https://login.provider.example/step2", null);
        assertFalse(activity.isFinishing());
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "adobepass://android.app?done", null);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void timedOutDialogAsksItsScreenToSignInAgain() throws Exception {
        HomeMobileActivity home = homeWithMenu();
        // The dialog goes into the current fragment's child fragment manager under the tag
        // timed_out_dialog. The commit waits for the looper.
        home.getCurrentFragment().showTimedOutDialog();
        shadowOf(Looper.getMainLooper()).idle();
        TimedOutDialogFragment dialog = (TimedOutDialogFragment) home.getCurrentFragment().getChildFragmentManager()
                .findFragmentByTag("timed_out_dialog");

        // The no_sign_in button starts sign-in for a result and removes the dialog.
        dialog.getDialog().findViewById(R.id.no_sign_in).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(SignInMobileActivity.class.getName(), request.intent.getComponent().getClassName());
        assertFalse(dialog.isAdded());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletsGetTheTabletScreens() {
        assertTrue(MobileAppClass.Companion.isTablet());
        assertEquals(HomeTabletActivity.class.getName(), HomeMobileActivity.getIntent(RuntimeEnvironment.getApplication()).getComponent().getClassName());
    }

    @Test
    public void splashImageReportsTheEndOfItsAnimationOnce() {
        // A plain Activity is enough to host the view. The counter is an array because the lambda
        // can only capture effectively final locals.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PathView image = new PathView(activity);
        int[] ended = {0};
        image.setFullAnimationEnded(() -> { ended[0]++; return kotlin.Unit.INSTANCE; });
        activity.setContentView(image);
        // Two seconds of looper time let the animation run to its end, and the callback fires
        // once.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(1, ended[0]);

        // Once the animation has ended, a newly set callback is called at once, so the count
        // reaches 2 without more looper time.
        image.setFullAnimationEnded(() -> { ended[0]++; return kotlin.Unit.INSTANCE; });
        assertEquals(2, ended[0]);
    }
}
