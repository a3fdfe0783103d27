package com.meltanix.mobile;

import static com.meltanix.mobile.AppHarness.await;
import static com.meltanix.mobile.AppHarness.nextScreen;
import static com.meltanix.mobile.AppHarness.rowWithText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.meltanix.mobile.ui.screens.content_detail.ContentDetailMobileActivity;
import com.meltanix.mobile.ui.screens.home.HomeMobileActivity;
import com.meltanix.mobile.ui.screens.show.ShowMobileActivity;

import contentserver.ContentServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A show's page, its seasons, episodes and extras, and the detail screen of what it lists. */
@RunWith(RobolectricTestRunner.class)
public class ShowJobsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    /** The first title of the pager's page, once the page shows one. */
    private static String firstTitle(Activity show, int page) throws Exception {
        String[] title = new String[1];
        assertTrue(await(() -> {
            ViewPager pager = show.findViewById(com.wetv.WEtviPhoneApp.R.id.view_pager);
            RecyclerView list = pager != null && pager.getChildCount() > page ? (RecyclerView) pager.getChildAt(page) : null;
            TextView text = list == null || list.getChildCount() == 0 ? null : list.getChildAt(0).findViewById(R.id.layout_content_list_item_slot_1);
            title[0] = text == null ? null : text.getText().toString();
            return title[0] != null;
        }));
        return title[0];
    }

    @Test
    public void aShowFromHomeListsTheEpisodesOfTheSeasonPickedAndOpensOne() throws Exception {
        HomeMobileActivity home = Robolectric.buildActivity(HomeMobileActivity.class).setup().get();
        rowWithText(home.findViewById(R.id.rvFeaturedShows), "Harbor Lights").performClick();
        ShowMobileActivity show = nextScreen(home, ShowMobileActivity.class);
        assertEquals("The Lantern", firstTitle(show, 0));
        ViewPager pager = show.findViewById(com.wetv.WEtviPhoneApp.R.id.view_pager);
        assertEquals(3, ((RecyclerView) pager.getChildAt(0)).getAdapter().getItemCount());

        show.findViewById(R.id.show_season).performClick();
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != null));
        RecyclerView seasons = ShadowDialog.getLatestDialog().findViewById(R.id.rv_list);
        rowWithText(seasons, "Season 2").performClick();
        assertTrue(await(() -> "Season 2".contentEquals(((TextView) show.findViewById(R.id.show_season)).getText())));
        assertEquals("New Keeper", firstTitle(show, 0));

        ((RecyclerView) pager.getChildAt(0)).getChildAt(0).performClick();
        ContentDetailMobileActivity detail = nextScreen(show, ContentDetailMobileActivity.class);
        assertTrue(await(() -> detail.findViewById(R.id.episode_name) != null
                && "New Keeper".contentEquals(((TextView) detail.findViewById(R.id.episode_name)).getText())));
    }
}
