package com.meltanix.mobile;

import static com.meltanix.mobile.AppHarness.await;
import static com.meltanix.mobile.AppHarness.feedPosts;
import static com.meltanix.mobile.AppHarness.itemCount;
import static com.meltanix.mobile.AppHarness.nextScreen;
import static com.meltanix.mobile.AppHarness.rowWithText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dravetec.core.AppConstants;
import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.meltanix.mobile.ui.NavigationHelperImpl;
import com.meltanix.mobile.ui.screens.content_detail.ContentDetailMobileActivity;
import com.meltanix.mobile.ui.screens.content_detail.ContentDetailMobileFragment;
import com.meltanix.mobile.ui.screens.content_detail.OfflineContentDetailMobileFragment;
import com.meltanix.mobile.ui.screens.extras.ExtrasMobileActivity;
import com.meltanix.mobile.ui.screens.extras.ExtrasTabletActivity;
import com.meltanix.mobile.ui.screens.home.HomeTabletActivity;
import com.meltanix.mobile.ui.screens.home.HomeMobileActivity;
import com.meltanix.mobile.ui.screens.playback.ScreenPlaybackMobileActivity;
import com.meltanix.mobile.ui.screens.show.ShowMobileActivity;
import com.meltanix.mobile.ui.screens.show.ShowTabletActivity;

import java.util.Map;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A show's page, its seasons, episodes and extras, and the detail screen of what it lists. */
@RunWith(RobolectricTestRunner.class)
public class ShowJobsTest {

    // The featured rows are picked by their descriptions: the lanes below them name the same shows.
    private static final String HARBOR_LIGHTS_HERO = "A lighthouse keeper's family holds a small fishing town together through storms, feuds and secrets.";
    /**
     * Its lane rows name Kitchen Rivals too, so the featured row is found by this text.
     */
    private static final String KITCHEN_RIVALS_HERO = "Home cooks from across the country face off in timed challenges judged by working chefs.";

    @After
    public void closeScreens() {
        AppHarness.closeScreens();
    }

    @BeforeClass
    public static void startServer() throws Exception {
        AppHarness.startServer();
    }

    /** The first title of the pager's page, once the page shows one. */
    private static String firstTitle(Activity show, int page) throws Exception {
        // A one-element array lets the polling lambda hand the title back.
        String[] title = new String[1];
        assertTrue(await(() -> {
            // The pager's id comes from com.wetv.WEtviPhoneApp.R, not this package's R.
            ViewPager pager = show.findViewById(com.wetv.WEtviPhoneApp.R.id.view_pager);
            // The pager has children only for pages it has created. A missing page or empty list
            // leaves the title null, so the poll goes on.
            RecyclerView list = pager != null && pager.getChildCount() > page ? (RecyclerView) pager.getChildAt(page) : null;
            // Slot 1 of a row holds its title.
            TextView text = list == null || list.getChildCount() == 0 ? null : list.getChildAt(0).findViewById(R.id.layout_content_list_item_slot_1);
            title[0] = text == null ? null : text.getText().toString();
            return title[0] != null;
        }));
        return title[0];
    }

    @Test
    public void aShowFromHomeListsTheEpisodesOfTheSeasonPickedAndOpensOne() throws Exception {
        HomeMobileActivity home = Robolectric.buildActivity(HomeMobileActivity.class).setup().get();
        rowWithText(home.findViewById(R.id.rvFeaturedShows), HARBOR_LIGHTS_HERO).performClick();
        ShowMobileActivity show = nextScreen(home, ShowMobileActivity.class);
        assertEquals("The Lantern", firstTitle(show, 0));
        ViewPager pager = show.findViewById(com.wetv.WEtviPhoneApp.R.id.view_pager);
        // Season 1 of Harbor Lights has three episodes in the served feed.
        assertEquals(3, ((RecyclerView) pager.getChildAt(0)).getAdapter().getItemCount());

        // The season label opens a dialog that lists the seasons in rv_list.
        show.findViewById(R.id.show_season).performClick();
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != null));
        RecyclerView seasons = ShadowDialog.getLatestDialog().findViewById(R.id.rv_list);
        rowWithText(seasons, "Season 2").performClick();
        // The label changes first and the list reloads later, so both are awaited.
        assertTrue(await(() -> "Season 2".contentEquals(((TextView) show.findViewById(R.id.show_season)).getText())));
        assertTrue(await(() -> "New Keeper".equals(firstTitle(show, 0))));

        ((RecyclerView) pager.getChildAt(0)).getChildAt(0).performClick();
        ContentDetailMobileActivity detail = nextScreen(show, ContentDetailMobileActivity.class);
        assertTrue(await(() -> detail.findViewById(R.id.episode_name) != null
                && "New Keeper".contentEquals(((TextView) detail.findViewById(R.id.episode_name)).getText())));
    }

    @Test
    public void aShowTheFeedDoesNotKnowIsAnsweredWithTheGenericError() throws Exception {
        // as a link to /shows/no-such-show names it
        Post post = new Post(0L);
        // A show argument alone is enough for the show screen.
        post.setNextRequestedArgs(Map.of("show", "no-such-show"));
        Intent intent = new NavigationHelperImpl().getIntentForPost(post, "show");
        Robolectric.buildActivity(ShowMobileActivity.class, intent).setup();
        // The feed has no such show, and the screen answers with a toast of the generic error
        // message.
        assertTrue(await(() -> AppConstants.GENERIC_ERROR_MESSAGE.equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void theShowTellsAboutItselfAndItsExtrasTabOpensAnExtrasPlayer() throws Exception {
        HomeMobileActivity home = Robolectric.buildActivity(HomeMobileActivity.class).setup().get();
        rowWithText(home.findViewById(R.id.rvFeaturedShows), KITCHEN_RIVALS_HERO).performClick();
        ShowMobileActivity show = nextScreen(home, ShowMobileActivity.class);
        assertEquals("Breakfast Battle", firstTitle(show, 0));

        // About shows the full description in a dialog. It begins with the same text as the
        // featured row.
        show.findViewById(com.wetv.WEtviPhoneApp.R.id.about_show).performClick();
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != null));
        TextView about = ShadowDialog.getLatestDialog().findViewById(R.id.moreText);
        assertTrue(about.getText().toString().startsWith("Home cooks from across the country"));
        ShadowDialog.getLatestDialog().dismiss();

        ViewPager pager = show.findViewById(com.wetv.WEtviPhoneApp.R.id.view_pager);
        // Page 1 is the Extras tab.
        assertEquals("Extras", pager.getAdapter().getPageTitle(1));
        pager.setCurrentItem(1);
        rowWithText((RecyclerView) pager.getChildAt(1), "Judges' Favorite Dishes").performClick();
        // An extra from the show's tab opens the player directly, not a detail screen.
        ScreenPlaybackMobileActivity player = nextScreen(show, ScreenPlaybackMobileActivity.class);
        assertTrue(await(() -> player.findViewById(R.id.episode_name) != null
                && "Judges' Favorite Dishes".contentEquals(((TextView) player.findViewById(R.id.episode_name)).getText())));
    }

    @Test
    public void aSeasonsExtrasScreenListsThemByEpisodeAndOpensOne() throws Exception {
        // a season in the extras tab of a show's page, as the page hands it on
        Post season = new Post(0L);
        season.setPostType("season");
        // The season post names both the show and season slugs. Type extras routes it to the
        // extras screen.
        season.setNextRequestedArgs(Map.of("show", "harbor-lights", "season", "harbor-lights-season-2"));
        ExtrasMobileActivity extras = Robolectric.buildActivity(ExtrasMobileActivity.class,
                new NavigationHelperImpl().getIntentForPost(season, "extras")).setup().get();
        RecyclerView rows = extras.findViewById(R.id.extrasGridView);
        // This row is looked up only to prove it is there.
        rowWithText(rows, "Episode 1");
        RecyclerView episodeThree = rowWithText(rows, "Episode 3").findViewById(R.id.rvHorizontalList);
        // There are exactly two rows, Episode 1 and Episode 3, and no other episode gets one.
        assertEquals(2, rows.getAdapter().getItemCount());

        // An extra plays from its play button, not from a click on the row.
        rowWithText(episodeThree, "Storm Night Recap").findViewById(R.id.play).performClick();
        ScreenPlaybackMobileActivity player = nextScreen(extras, ScreenPlaybackMobileActivity.class);
        assertTrue(await(() -> player.findViewById(R.id.episode_name) != null
                && "Storm Night Recap".contentEquals(((TextView) player.findViewById(R.id.episode_name)).getText())));
    }

    /** An episode as the feed gives it, opened as the show's page opens it. */
    private static Intent episodeDetail(String title) throws Exception {
        // If the feed has no post with this title, get() throws NoSuchElementException.
        Post episode = feedPosts("v2/public/feed/video_episodes", Map.of("show", "harbor-lights")).stream()
                .filter(p -> title.equals(p.getTitle())).findFirst().get();
        // The Bundle makes the intent carry ADDITIONAL_EXTRAS, which the downloads test writes
        // into.
        return new NavigationHelperImpl().getIntentForPost(episode, episode.getPostType(), new Bundle());
    }

    @Test
    public void anEpisodesDetailHostsItsPlayerAndListsItsExtras() throws Exception {
        ContentDetailMobileActivity detail = Robolectric.buildActivity(ContentDetailMobileActivity.class, episodeDetail("New Keeper")).setup().get();
        assertTrue(detail.getCurrentFragment() instanceof ContentDetailMobileFragment);
        assertTrue(await(() -> detail.findViewById(R.id.episode_name) != null
                && "New Keeper".contentEquals(((TextView) detail.findViewById(R.id.episode_name)).getText())));
        // The detail screen hosts the player in its own container.
        assertTrue(((ViewGroup) detail.findViewById(R.id.playback_fragment_container)).getChildCount() > 0);

        rowWithText(detail.findViewById(R.id.rv_extra_from_episode), "Season Two Preview").performClick();
        ScreenPlaybackMobileActivity player = nextScreen(detail, ScreenPlaybackMobileActivity.class);
        assertTrue(await(() -> player.findViewById(R.id.episode_name) != null
                && "Season Two Preview".contentEquals(((TextView) player.findViewById(R.id.episode_name)).getText())));
    }

    @Test
    public void anEpisodesDetailIsBuiltAgainWhenTheScreenIsRecreated() throws Exception {
        // recreate() destroys and rebuilds the activity as a configuration change does. The online
        // detail must come back.
        ContentDetailMobileActivity detail = Robolectric.buildActivity(ContentDetailMobileActivity.class, episodeDetail("New Keeper"))
                .setup().recreate().get();
        assertTrue(detail.getCurrentFragment() instanceof ContentDetailMobileFragment);
    }

    @Test
    public void aDownloadedEpisodesDetailIsTheOfflineOneWithoutTheFeeds() throws Exception {
        Intent intent = episodeDetail("Driftwood");
        // FROM_DOWNLOADS switches to the offline detail, which reads no feeds, so no extras are
        // listed.
        intent.getBundleExtra("ADDITIONAL_EXTRAS").putBoolean("FROM_DOWNLOADS", true);
        ContentDetailMobileActivity detail = Robolectric.buildActivity(ContentDetailMobileActivity.class, intent).setup().get();
        assertTrue(detail.getCurrentFragment() instanceof OfflineContentDetailMobileFragment);
        assertTrue(await(() -> detail.findViewById(R.id.episode_name) != null
                && "Driftwood".contentEquals(((TextView) detail.findViewById(R.id.episode_name)).getText())));
        assertEquals(0, itemCount(detail, R.id.rv_extra_from_episode));
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletsOpenTheTabletShowAndExtrasScreens() throws Exception {
        // The tablet home is a HomeMobileActivity, so it fits this variable.
        HomeMobileActivity home = Robolectric.buildActivity(HomeTabletActivity.class).setup().get();
        rowWithText(home.findViewById(R.id.rvFeaturedShows), HARBOR_LIGHTS_HERO).performClick();
        ShowMobileActivity show = nextScreen(home, ShowTabletActivity.class);
        assertEquals("The Lantern", firstTitle(show, 0));
        // Even an empty post routes to the tablet extras screen here. The route follows the
        // device, not the post.
        Post season = new Post(0L);
        assertEquals(ExtrasTabletActivity.class.getName(),
                new NavigationHelperImpl().getIntentForPost(season, "extras").getComponent().getClassName());
    }
}
