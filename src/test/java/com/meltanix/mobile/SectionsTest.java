package com.meltanix.mobile;

import static com.meltanix.mobile.AppHarness.await;
import static com.meltanix.mobile.AppHarness.itemCount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.meltanix.mobile.ui.screens.home.HomeMobileActivity;
import com.meltanix.mobile.ui.screens.movies.MoviesMobileFragment;
import com.meltanix.mobile.ui.screens.settings.item.SettingMobileContentActivity;
import com.meltanix.mobile.ui.screens.settings.list.SettingsMobileActivity;
import com.meltanix.mobile.ui.screens.show.ShowMobileActivity;
import com.meltanix.mobile.ui.screens.shows.AllShowsMobileFragment;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The catalogue sections home opens (as a link to them asks it to) and the screens they lead to. */
@RunWith(RobolectricTestRunner.class)
public class SectionsTest {

    /**
     * Runs after every test, failed ones included, so the next one starts without this test's
     * screens.
     */
    @After
    public void closeScreens() {
        AppHarness.closeScreens();
    }

    /**
     * Static and run once for the class. All tests use the same server.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        AppHarness.startServer();
    }

    /** Home asked to show a section, as the links to shows, movies or live TV ask it. */
    private static HomeMobileActivity homeShowing(Class<?> section) {
        // Home reads the section as a serialized class under FRAGMENT_TO_LOAD, inside the
        // ADDITIONAL_EXTRAS bundle.
        Bundle extras = new Bundle();
        extras.putSerializable("FRAGMENT_TO_LOAD", section);
        return Robolectric.buildActivity(HomeMobileActivity.class, new Intent().putExtra("ADDITIONAL_EXTRAS", extras)).setup().get();
    }

    /**
     * A screen must have been started from the given activity; with none, the intent is null and
     * this throws. The next screen is built from that same intent.
     */
    private static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    @Test
    public void showsSectionOpensAShowWithItsSeasonPages() throws Exception {
        HomeMobileActivity home = homeShowing(AllShowsMobileFragment.class);
        // The feed loads asynchronously, so this waits for both the section and a non-empty list.
        assertTrue(await(() -> home.getCurrentFragment() instanceof AllShowsMobileFragment && itemCount(home, R.id.rvAllShows) > 0));

        RecyclerView shows = home.findViewById(R.id.rvAllShows);
        // The adapter can hold items before any row is laid out, so the laid-out rows are awaited
        // separately.
        assertTrue(await(() -> shows.getChildCount() > 0));
        shows.getChildAt(0).performClick();
        ShowMobileActivity show = next(home, ShowMobileActivity.class);

        assertTrue(await(() -> {
            ViewPager pages = show.findViewById(R.id.view_pager);
            return pages != null && pages.getAdapter() != null && pages.getAdapter().getCount() > 0;
        }));
    }

    @Test
    public void moviesSectionListsTheMovies() throws Exception {
        HomeMobileActivity home = homeShowing(MoviesMobileFragment.class);
        assertTrue(await(() -> home.getCurrentFragment() instanceof MoviesMobileFragment && itemCount(home, R.id.rv_movies) > 0));
    }

    @Test
    public void settingsListTheirPagesAndOpenOne() throws Exception {
        HomeMobileActivity home = homeShowing(AllShowsMobileFragment.class);
        assertTrue(await(() -> home.getCurrentFragment() instanceof AllShowsMobileFragment));
        SettingsMobileActivity settings = Robolectric.buildActivity(SettingsMobileActivity.class).setup().get();
        assertTrue(await(() -> itemCount(settings, R.id.rv_settings) > 0));

        RecyclerView items = settings.findViewById(R.id.rv_settings);
        // past the account rows, once the pages' rows are there
        assertTrue(await(() -> {
            // Position 2 has no view holder until it is laid out, and the rows arrive later. The
            // scroll is therefore repeated on every poll.
            items.scrollToPosition(2);
            return items.findViewHolderForAdapterPosition(2) != null;
        }));
        items.findViewHolderForAdapterPosition(2).itemView.performClick();
        next(settings, SettingMobileContentActivity.class);
    }
}
