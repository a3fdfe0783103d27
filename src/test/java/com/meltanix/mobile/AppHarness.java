package com.meltanix.mobile;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meltanix.mobile.ui.screens.home.HomeMobileActivity;

import contentserver.ContentServer;

import io.reactivex.android.plugins.RxAndroidPlugins;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

/** What the UI tests share: waiting on the main looper, home with its drawer menu, and finding a menu row. */
public final class AppHarness {

    private AppHarness() {
    }

    /**
     * Starts the stand-in content server, with main-thread results back on the main looper (a
     * test elsewhere in the run may have set them to run in place).
     */
    public static void startServer() throws Exception {
        ContentServer.start();
        RxAndroidPlugins.reset();
    }

    /** Runs the main looper until the condition holds, or gives up after 20 s. */
    public static boolean await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    /** Item count of a RecyclerView of the activity, 0 while it has no adapter. */
    public static int itemCount(Activity activity, int listId) {
        RecyclerView list = activity.findViewById(listId);
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** Home with its drawer menu filled from the manifest's top-nav module. */
    public static HomeMobileActivity homeWithMenu() throws Exception {
        HomeMobileActivity home = Robolectric.buildActivity(HomeMobileActivity.class).setup().get();
        RecyclerView menu = home.findViewById(R.id.rvMenuList);
        assertTrue(await(() -> menu.getAdapter().getItemCount() > 0 && menu.getChildCount() > 0));
        return home;
    }

    /** The drawer row with this title, once the menu (refilled by each screen's manifest) shows it. */
    public static View menuItem(Activity activity, String title) throws Exception {
        RecyclerView menu = activity.findViewById(R.id.rvMenuList);
        View[] row = new View[1];
        assertTrue("no menu item " + title, await(() -> {
            menu.scrollToPosition(menu.getAdapter().getItemCount() - 1);
            for (int i = 0; i < menu.getChildCount(); i++) {
                TextView text = menu.getChildAt(i).findViewById(R.id.menuItem);
                if (title.contentEquals(text.getText())) {
                    row[0] = menu.getChildAt(i);
                }
            }
            return row[0] != null;
        }));
        return row[0];
    }
}
