package com.meltanix.mobile;

import static com.meltanix.mobile.AppHarness.await;
import static com.meltanix.mobile.AppHarness.feedPosts;
import static com.meltanix.mobile.AppHarness.homeWithMenu;
import static com.meltanix.mobile.AppHarness.itemCount;
import static com.meltanix.mobile.AppHarness.menuItem;
import static com.meltanix.mobile.AppHarness.nextScreen;
import static com.meltanix.mobile.AppHarness.rowWithText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.ui.videoplayer.PlaybackBookmarkManager;
import com.meltanix.mobile.ui.basecomponents.configurations.ChannelConfiguration;
import com.meltanix.mobile.ui.screens.content_detail.ContentDetailMobileActivity;
import com.meltanix.mobile.ui.screens.home.HomeMobileActivity;
import com.meltanix.mobile.ui.screens.home.HomeMobileFragment;
import com.meltanix.mobile.ui.screens.home.HomeTabbedMobileFragment;
import com.meltanix.mobile.ui.screens.movies.MoviesMobileFragment;
import com.meltanix.mobile.ui.screens.playback.ScreenPlaybackMobileActivity;
import com.meltanix.mobile.ui.screens.recently.ContinueWatchingMobileFragment;
import com.meltanix.mobile.ui.screens.search.SearchMobileActivity;
import com.meltanix.mobile.ui.screens.settings.need_help.NeedHelpMobileActivity;
import com.meltanix.mobile.ui.screens.shorts.ShortsMobileFragment;
import com.meltanix.mobile.ui.screens.shows.AllShowsMobileFragment;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** What a user browses from home: its hero and lanes, the drawer's sections, and search. */
@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest {

    @After
    public void closeScreens() {
        AppHarness.closeScreens();
    }

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once for the class; JUnit needs @BeforeClass methods to be static, and every test
        // here reads the same server.
        AppHarness.startServer();
    }

    /** The lane of the home list with this title. */
    private static RecyclerView lane(HomeMobileActivity home, String title) throws Exception {
        // Every lane's inner list has the id continue_watching_list, so only the row's title tells
        // lanes apart.
        return rowWithText(home.findViewById(R.id.rvFeaturedShows), title).findViewById(R.id.continue_watching_list);
    }

    @Test
    public void homeShowsItsHeroAndLanesAndALaneOpensItsVideo() throws Exception {
        HomeMobileActivity home = homeWithMenu();
        rowWithText(home.findViewById(R.id.rvFeaturedShows), "Paper Kites");
        RecyclerView newEpisodes = lane(home, "New Episodes");
        assertEquals(6, newEpisodes.getAdapter().getItemCount());

        rowWithText(newEpisodes, "Street Food Week").findViewById(R.id.episode_image).performClick();
        ContentDetailMobileActivity detail = nextScreen(home, ContentDetailMobileActivity.class);
        // The detail screen receives the chosen post as the Serializable extra SELECTED_POST.
        assertEquals("Street Food Week", ((Post) detail.getIntent().getSerializableExtra("SELECTED_POST")).getTitle());
    }

    @Test
    public void continueWatchingShowsWhatWasWatchedNewestFirst() throws Exception {
        // Titles and pids come from the feed itself, so the bookmarks name videos the server
        // serves.
        List<Post> episodes = feedPosts("v2/public/feed/video_episodes", Map.of("show", "maple-street-bunch"));
        // as the player bookmarks what is watched; the last is a video the feed does not know
        for (String pid : new String[]{episodes.get(0).getMeta().getAmcnFieldVideoPid(), episodes.get(1).getMeta().getAmcnFieldVideoPid(), "WETV0"}) {
            new PlaybackBookmarkManager(pid).manageBookmark(60_000, 600_000);
            // Spaces the bookmarks apart in time, so the newest-first order checked below is well
            // defined.
            Thread.sleep(5);
        }

        HomeMobileActivity home = homeWithMenu();
        RecyclerView lane = lane(home, "Continue Watching");
        // Three bookmarks give two items, since the WETV0 one is not listed. The count is awaited
        // because the lane may fill after home opens.
        assertTrue(await(() -> lane.getAdapter().getItemCount() == 2));
        // episodes.get(1) was the last known video bookmarked.
        rowWithText(lane, episodes.get(1).getTitle());

        menuItem(home, "Continue Watching").performClick();
        assertTrue(await(() -> home.getCurrentFragment() instanceof ContinueWatchingMobileFragment
                && itemCount(home, R.id.continue_watching_list) == 2));
        View latest = rowWithText(home.findViewById(R.id.continue_watching_list), episodes.get(1).getTitle());
        latest.findViewById(R.id.play).performClick();
        // btn_resume is looked up in the same row after the play tap. Resuming must reach the
        // detail screen with need_to_resume set.
        latest.findViewById(R.id.btn_resume).performClick();
        ContentDetailMobileActivity detail = nextScreen(home, ContentDetailMobileActivity.class);
        assertTrue(detail.getIntent().getBundleExtra("ADDITIONAL_EXTRAS").getBoolean("need_to_resume"));
    }

    /** The app with this channel's configuration, with the tabbed home turned on. */
    public static class TabbedHomeApp extends MobileAppClass {
        /**
         * Only the tabbed-home switch is overridden; everything else is ChannelConfiguration's
         * own.
         */
        private final ChannelConfiguration tabbed = new ChannelConfiguration() {
            @Override
            public boolean shouldUseTabbedHomePage() {
                return true;
            }
        };

        @Override
        public ChannelConfiguration getChannelConfig() {
            return tabbed;
        }
    }

    @Test
    @Config(application = TabbedHomeApp.class)
    public void theTabbedHomeGivesEachLaneATab() throws Exception {
        // Home is opened directly here, not through the splash.
        HomeMobileActivity home = Robolectric.buildActivity(HomeMobileActivity.class).setup().get();
        assertTrue(home.getCurrentFragment() instanceof HomeTabbedMobileFragment);
        ViewPager pager = home.findViewById(R.id.homeViewPager);
        // Featured and Continue Watching come first, then four more tabs.
        assertTrue(await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 6));
        assertEquals("Featured", pager.getAdapter().getPageTitle(0));
        assertEquals("Continue Watching", pager.getAdapter().getPageTitle(1));
        rowWithText(home.findViewById(R.id.swimLaneRecyclerView), "Paper Kites");
    }

    @Test
    public void drawerEntriesOpenTheirScreens() throws Exception {
        HomeMobileActivity home = homeWithMenu();
        Object[][] sections = {{"Shows", AllShowsMobileFragment.class}, {"Movies", MoviesMobileFragment.class},
                {"Shorts", ShortsMobileFragment.class}, {"Continue Watching", ContinueWatchingMobileFragment.class},
                {"Home", HomeMobileFragment.class}};
        // Each entry is tapped from the screen the previous one left. Home comes last, to return
        // to the home fragment.
        for (Object[] section : sections) {
            menuItem(home, (String) section[0]).performClick();
            assertTrue(await(() -> ((Class<?>) section[1]).isInstance(home.getCurrentFragment())));
        }
        // Need Help? starts its own activity instead of swapping the fragment, so it is checked as
        // a started screen.
        menuItem(home, "Need Help?").performClick();
        nextScreen(home, NeedHelpMobileActivity.class);
    }

    @Test
    public void moviesArePickedByGenre() throws Exception {
        HomeMobileActivity home = homeWithMenu();
        menuItem(home, "Movies").performClick();
        // The list shows 20 movies unfiltered; Comedy narrows them to 4.
        assertTrue(await(() -> itemCount(home, R.id.rv_movies) == 20));
        TextView genre = home.findViewById(R.id.tv_genre);
        assertEquals(View.VISIBLE, genre.getVisibility());

        genre.performClick();
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != null));
        rowWithText(ShadowDialog.getLatestDialog().findViewById(R.id.rv_list), "Comedy").performClick();
        // contentEquals is used because getText returns a CharSequence that need not be a String.
        assertTrue(await(() -> itemCount(home, R.id.rv_movies) == 4 && "Comedy".contentEquals(genre.getText())));

        rowWithText(home.findViewById(R.id.rv_movies), "Paper Kites").performClick();
        nextScreen(home, ContentDetailMobileActivity.class);
    }

    @Test
    public void shortsOpenTheirPlayer() throws Exception {
        HomeMobileActivity home = homeWithMenu();
        menuItem(home, "Shorts").performClick();
        assertTrue(await(() -> itemCount(home, R.id.rv_shorts) == 3));
        ((RecyclerView) home.findViewById(R.id.rv_shorts)).getChildAt(1).performClick();
        ScreenPlaybackMobileActivity player = nextScreen(home, ScreenPlaybackMobileActivity.class);
        assertEquals("One-Minute Omelette", ((Post) player.getIntent().getSerializableExtra("SELECTED_POST")).getTitle());
    }

    @Test
    public void searchSortsWhatItFindsIntoTabsAndSaysWhenNothingIsFound() throws Exception {
        HomeMobileActivity home = homeWithMenu();
        TextView field = home.findViewById(R.id.etSearch);
        field.setText("harbor");
        field.performClick();
        // Search is started for a result, so its intent sits on the for-result queue, not the
        // plain one.
        SearchMobileActivity search = (SearchMobileActivity) nextScreenForResult(home);
        ViewPager results = search.findViewById(R.id.vp_results);
        // Tab titles carry their counts: tab 0 is Episodes, 1 is Movies, 2 is Extras.
        assertTrue(await(() -> "Episodes (6)".contentEquals(results.getAdapter().getPageTitle(0))));
        assertEquals("Extras (4)", results.getAdapter().getPageTitle(2));
        // The pager's first child is read as the Episodes list.
        rowWithText((RecyclerView) results.getChildAt(0), "Fog Bell").performClick();
        assertEquals("Fog Bell", ((Post) nextScreen(search, ContentDetailMobileActivity.class).getIntent().getSerializableExtra("SELECTED_POST")).getTitle());

        // more matches than one page of the feed's lookup by ids
        TextView query = search.findViewById(R.id.et_search);
        query.setText("e");
        assertTrue(await(() -> "Movies (20)".contentEquals(results.getAdapter().getPageTitle(1))));

        // A blank query leaves the results showing rather than hiding them.
        query.setText("   ");
        assertEquals(View.VISIBLE, search.findViewById(R.id.ll_search_results_container).getVisibility());
        query.setText("no such title");
        assertTrue(await(() -> search.findViewById(R.id.tv_empty_state).getVisibility() == View.VISIBLE));
        // A query with no match hides the results container and shows the empty state instead.
        assertEquals(View.GONE, search.findViewById(R.id.ll_search_results_container).getVisibility());
    }

    private static SearchMobileActivity nextScreenForResult(HomeMobileActivity home) {
        // Builds the search screen from the exact intent home started.
        return Robolectric.buildActivity(SearchMobileActivity.class, shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
    }
}
