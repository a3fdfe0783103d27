package com.meltanix.mobile.messaging;

import static com.meltanix.mobile.AppHarness.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TaskStackBuilder;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.dravetec.core.AppClass;
import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.meltanix.mobile.AppHarness;
import com.meltanix.mobile.ui.screens.home.HomeMobileActivity;
import com.meltanix.mobile.ui.screens.splash.SplashScreenMobileActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/** Links the launcher receives: each path form the helper knows opens its screens over home. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeepLinkTest.RecordedTaskStack.class)
public class DeepLinkTest {

    /**
     * Runs after every test, so screens one test opened are closed before the next test starts.
     */
    @After
    public void closeScreens() {
        AppHarness.closeScreens();
    }

    /** Robolectric does not record a task stack's start (it goes through startActivitiesAsUser): this keeps it. */
    @Implements(TaskStackBuilder.class)
    public static class RecordedTaskStack {
        /**
         * Static so the test can read what any shadow instance recorded. It lives across tests, so
         * it is cleared before each test and before each link in open().
         */
        static final List<Intent> started = new ArrayList<>();
        @RealObject TaskStackBuilder builder;

        /**
         * Replaces the real start, so the stacked intents are recorded instead of launched. Index
         * 0 is the bottom screen (home) and the last index is the screen on top.
         */
        @Implementation
        protected void startActivities() {
            Collections.addAll(started, builder.getIntents());
        }
    }

    private static final String SITE = "https://www.tvnetwork.example";

    @BeforeClass
    public static void startServer() throws Exception {
        AppHarness.startServer();
    }

    /**
     * The recorded list is static and outlives a test, so each test starts from an empty list.
     */
    @Before
    public void clearStack() {
        RecordedTaskStack.started.clear();
    }

    @Test
    public void launcherOpensTheLinkedShowOverHome() throws Exception {
        // The path's "season-02" must reach the show screen as "season-2", with the zero padding
        // dropped.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(SITE + "/shows/harbor-lights/season-02"));
        SplashScreenMobileActivity splash = Robolectric.buildActivity(SplashScreenMobileActivity.class, link).setup().get();

        // The splash finishes once it has handed the link on.
        assertTrue(await(() -> splash.isFinishing()));
        assertEquals("[HomeMobileActivity, ShowMobileActivity]", screens());
        // Index 1 is the top of the two-screen stack, the show screen.
        Map<String, String> args = post(RecordedTaskStack.started.get(1)).getNextRequestedArgs();
        assertEquals("harbor-lights", args.get("show"));
        assertEquals("season-2", args.get("season"));
        // Nothing was started one screen at a time: the whole stack went through the task stack
        // alone.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aLinkItDoesNotKnowGoesHome() throws Exception {
        // No known path form matches this link.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(SITE + "/nothing/here"));
        Robolectric.buildActivity(SplashScreenMobileActivity.class, link).setup();

        // An array so the polling lambda can keep the intent. getNextStartedActivity hands each
        // intent out once, so it has to be kept when it is first seen.
        Intent[] started = new Intent[1];
        assertTrue(await(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        assertEquals(HomeMobileActivity.class.getName(), started[0].getComponent().getClassName());
        // The fallback is a single start of home, never a task stack.
        assertTrue(RecordedTaskStack.started.isEmpty());
    }

    @Test
    public void eachPathFormOpensItsScreens() throws Exception {
        assertEquals("[HomeMobileActivity, ShowMobileActivity, ContentDetailMobileActivity]",
                open(SITE + "/shows/harbor-lights/season-1/episode-2"));
        assertEquals("[HomeMobileActivity, ShowMobileActivity]", open(SITE + "/shows/harbor-lights/about"));
        assertEquals("[HomeMobileActivity, ShowMobileActivity]", open(SITE + "/shows/harbor-lights/season-1/extras"));
        // A season's extras page opens the show screen with the "extras" argument.
        assertEquals("extras", arg(1, "extras"));
        // When the episode link has a title segment, it is joined onto the number: "episode-2" +
        // "the-storm" gives "episode-2-the-storm".
        assertEquals("episode-2-the-storm", episodeOf(SITE + "/shows/harbor-lights/season-1/episode-2/the-storm"));
        assertEquals("episode-2", episodeOf(SITE + "/shows/harbor-lights/full-episodes/season-1/episode-2"));
        assertEquals("episode-2-the-storm", episodeOf(SITE + "/shows/harbor-lights/full-episodes/season-1/episode-2/the-storm"));
        // Three video-extras forms: with no season, with a padded season, and with a further
        // "clips" segment. All three open playback over the show.
        for (String extra : new String[] {"/shows/harbor-lights/video-extras/storm-diary",
                "/shows/harbor-lights/video-extras/season-01/storm-diary", "/shows/harbor-lights/video-extras/season-01/clips/storm-diary"}) {
            assertEquals("[HomeMobileActivity, ShowMobileActivity, ScreenPlaybackMobileActivity]", open(SITE + extra));
            assertEquals("harbor-lights storm-diary", arg(2, "show") + " " + arg(2, "extra"));
        }
        // The loop's last link carried "season-01", so this reads the last form and checks that
        // its padding was dropped.
        assertEquals("season-1", arg(2, "season"));
        // Section links open home on the section's fragment, with no screen above it.
        assertEquals("[HomeMobileActivity:AllShowsMobileFragment]", open(SITE + "/shows"));
        assertEquals("[HomeMobileActivity:MoviesMobileFragment]", open(SITE + "/movies"));
        assertEquals("[HomeMobileActivity:MoviesMobileFragment, ContentDetailMobileActivity]", open(SITE + "/movies/paper-kites"));
        assertEquals("paper-kites", post(RecordedTaskStack.started.get(1)).getNextRequestedArgs().get("movie"));
        assertEquals("[HomeMobileActivity:LiveMobileFragment]", open(SITE + "/livestream"));
        assertEquals("[HomeMobileActivity:ShortsMobileFragment]", open(SITE + "/shorts"));
        // Schedule, search and landing open home only. What they ask for travels in home's own
        // intent.
        assertEquals("[HomeMobileActivity]", open(SITE + "/schedule"));
        assertEquals("schedule", post(RecordedTaskStack.started.get(0)).getPostType());
        assertEquals("[HomeMobileActivity]", open(SITE + "/search"));
        assertTrue(RecordedTaskStack.started.get(0).getBooleanExtra("search", false));
        assertEquals("[HomeMobileActivity]", open(SITE + "/landing/3"));
        assertEquals(3, RecordedTaskStack.started.get(0).getIntExtra("landing", 0));
        // App pages open settings and then the page, which is named by its post name ("faq").
        assertEquals("[HomeMobileActivity, SettingsMobileActivity, SettingMobileContentActivity]", open(SITE + "/app_pages/faq"));
        assertEquals("faq", post(RecordedTaskStack.started.get(2)).getMeta().getAmcnFieldPostName());

        // In the app's own scheme, utm_campaign is the show, utm_term the season and utm_content
        // the episode. "season-01" still becomes "season-1".
        assertEquals("[HomeMobileActivity, ShowMobileActivity, ContentDetailMobileActivity]",
                open("meltanix://open?type=episode&utm_campaign=harbor-lights&utm_term=season-01&utm_content=episode-2"));
        Map<String, String> args = post(RecordedTaskStack.started.get(2)).getNextRequestedArgs();
        assertEquals("season-1", args.get("season"));
        assertEquals("episode-2", args.get("episode"));
        assertEquals("[HomeMobileActivity:MoviesMobileFragment, ContentDetailMobileActivity]",
                open("meltanix://open?type=movie&utm_content=paper-kites"));
        assertEquals("[HomeMobileActivity, ShowMobileActivity]", open("meltanix://open?type=show&utm_campaign=harbor-lights&utm_term=season-02"));
        assertEquals("season-2", arg(1, "season"));
        // A show link with no utm_campaign gives no post.
        assertEquals("failed", open("meltanix://open?type=show"));
        // "season1", with no hyphen, matches no path form.
        assertEquals("failed", open(SITE + "/shows/harbor-lights/season1"));
    }

    /** Runs a link through the app's helper and starts what it makes of it; "failed" when it makes no post. */
    private static String open(String uri) throws Exception {
        // Cleared so that indexes into the list refer only to this link's screens.
        RecordedTaskStack.started.clear();
        // Holds either the post or the error, whichever arrives. It is an array because the
        // lambdas must set it.
        Object[] result = new Object[1];
        AppClass.getDeepLinkHelper().handleFirebaseDeepLink(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
                .subscribe(post -> {
                    AppClass.getDeepLinkHelper().startActivitiesForDeepLink(RuntimeEnvironment.getApplication(), post);
                    result[0] = post;
                }, error -> result[0] = error);
        assertTrue(await(() -> result[0] != null));
        // An error is reported as "failed" rather than thrown, so callers can assert on it.
        return result[0] instanceof Post ? screens() : "failed";
    }

    /** The started screens, each with the fragment it is asked to load. */
    private static String screens() {
        List<String> screens = new ArrayList<>();
        for (Intent intent : RecordedTaskStack.started) {
            // The greedy pattern strips everything up to the last dot, so
            // "com.meltanix.…ShowMobileActivity" becomes "ShowMobileActivity".
            String name = intent.getComponent().getShortClassName().replaceFirst(".*\\.", "");
            Bundle extras = intent.getBundleExtra("ADDITIONAL_EXTRAS");
            if (extras != null && extras.containsKey("FRAGMENT_TO_LOAD")) {
                // A screen asked to load a fragment reads "Home:Fragment", e.g.
                // "HomeMobileActivity:MoviesMobileFragment".
                name += ":" + ((Class<?>) extras.getSerializable("FRAGMENT_TO_LOAD")).getSimpleName();
            }
            screens.add(name);
        }
        return screens.toString();
    }

    /** The episode an episode link asks its last screen for, once it opens home, the show and the episode. */
    private static String episodeOf(String uri) throws Exception {
        assertEquals("[HomeMobileActivity, ShowMobileActivity, ContentDetailMobileActivity]", open(uri));
        assertEquals("harbor-lights season-1", arg(2, "show") + " " + arg(2, "season"));
        return arg(2, "episode");
    }

    private static String arg(int screen, String name) {
        // screen indexes the recorded stack: 0 is home, and higher indexes are the screens above
        // it.
        return post(RecordedTaskStack.started.get(screen)).getNextRequestedArgs().get(name);
    }

    private static Post post(Intent intent) {
        // Each started screen carries its post as a serializable extra under "SELECTED_POST".
        return (Post) intent.getSerializableExtra("SELECTED_POST");
    }
}
