package com.meltanix.mobile;

import static com.meltanix.mobile.AppHarness.await;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.internal.NavigationMenuView;

import com.dravetec.core.AppClass;
import com.dravetec.core.ui.BaseActivity;

import contentserver.ContentServer;

import io.reactivex.android.plugins.RxAndroidPlugins;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The program's start as Android starts it: the Application the manifest names, the manifest's launcher activity,
 * then the screen it opens, with the stand-in content server (stubs/contentserver) answering the code's hosts.
 * Each screen reached is printed with what it shows. Run alone (the README's start command,
 * `mvn ... test -Dtest=AppStart`), it also draws home with Robolectric's native graphics into target/start/home.png,
 * on a tall phone screen so that the lanes are in the picture. AppStartTest walks the same start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h1600dp")
public class AppStart {

    @Test
    public void start() throws Exception {
        // Home is captured as toHome leaves it, with its lanes already filled.
        screenshot(toHome(), new File("target/start/home.png"));
    }

    /** Starts the stand-ins and the app, and follows the splash to home, until its lanes are filled. */
    public static Activity toHome() throws Exception {
        ContentServer.start();
        Activity splash = launch();
        print(splash);
        Activity home = next(splash);
        RecyclerView lanes = home.findViewById(R.id.rvFeaturedShows);
        // The wait holds until some row has a nested list, no nested list is empty, and the
        // drawer's menu has entries. A lane row with no items shows "[]" and keeps the wait going.
        await(() -> {
            String rows = String.join("\n", rows(lanes));
            return rows.contains("[") && !rows.contains("[]") && AppHarness.itemCount(home, R.id.rvMenuList) > 0;
        });
        print(home);
        return home;
    }

    /** The manifest's launcher activity, created and shown. */
    public static Activity launch() throws Exception {
        // As in a new process: Robolectric keeps the app's statics between tests, and earlier tests may have set these
        AppClass.isLoadedConfig = false;
        // Drops any RxAndroid scheduler hooks an earlier test installed, so the main-thread
        // scheduler is the default again.
        RxAndroidPlugins.reset();
        Application app = RuntimeEnvironment.getApplication();
        // Resolves the manifest's MAIN/LAUNCHER activity. An app without one gives null here, and
        // open then fails.
        return open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** The screen that this one starts, created and shown from the intent it started. */
    public static Activity next(Activity screen) throws Exception {
        // A one-element array lets the lambda hand back the intent it found, since captured locals
        // must be effectively final.
        Intent[] started = new Intent[1];
        // Each poll takes an intent off Robolectric's queue of started activities, so a later call
        // sees the next one, not this one again.
        assertTrue(name(screen) + " opened no screen",
                await(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        return open(started[0]);
    }

    private static Activity open(Intent intent) throws Exception {
        // Only explicit intents work: the class comes from the intent's component, which an
        // implicit intent lacks.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, post-create and resume, then makes the window visible, as a
        // real launch does.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Prints the screen's name and what it shows. */
    public static void print(Activity screen) {
        System.out.println("Screen: " + name(screen));
        shows(screen).forEach(line -> System.out.println("  " + line));
    }

    private static String name(Activity screen) {
        // Every screen walked must be a BaseActivity with a current fragment, or this throws.
        return screen.getClass().getSimpleName() + " (" + ((BaseActivity) screen).getCurrentFragment().getClass().getSimpleName() + ")";
    }

    /** What the screen shows: its texts, then each list (by its id) a row a line, then a dialog that is up. */
    public static List<String> shows(Activity screen) {
        List<String> lines = new ArrayList<>();
        List<RecyclerView> lists = new ArrayList<>();
        String texts = text(screen.getWindow().getDecorView(), lists);
        if (!texts.isEmpty()) {
            lines.add(texts);
        }
        // The drawer's NavigationView holds an empty menu list of its own (the app's menu is rvMenuList): left out
        lists.removeIf(list -> list instanceof NavigationMenuView);
        for (RecyclerView list : lists) {
            // Each list outside a row must have a resource id; a list without one throws here.
            lines.add(screen.getResources().getResourceEntryName(list.getId()) + ":");
            rows(list).forEach(row -> lines.add("  " + row));
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            lines.add("dialog: " + text(dialog.getWindow().getDecorView(), null));
        }
        return lines;
    }

    /** What each row of the list shows, each bound as the list binds it; a list in a row shows as [item] [item], or []. */
    public static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        // Every adapter position is bound into a fresh holder, so rows scrolled off the screen are
        // read too. A list without an adapter gives no rows.
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            rows.add(text(row.itemView, null));
        }
        return rows;
    }

    /** The texts under the view (a closed drawer's too), " | " between them; lists go to the given list, or else show as rows. */
    private static String text(View view, List<RecyclerView> lists) {
        List<String> texts = new ArrayList<>();
        // && binds before ||. GONE is always skipped; INVISIBLE is skipped only when the view is
        // not a direct child of a DrawerLayout, so a closed drawer's panel is still read.
        if (view.getVisibility() == View.GONE
                || view.getVisibility() == View.INVISIBLE && !(view.getParent() instanceof DrawerLayout)) {
            return "";
        } else if (view instanceof RecyclerView && lists != null) {
            lists.add((RecyclerView) view);
        } else if (view instanceof RecyclerView) {
            rows((RecyclerView) view).forEach(row -> texts.add("[" + row + "]"));
            // Example: rows "A" and "B | C" give "[A] [B | C]"; no rows give "[]", which toHome's
            // wait looks for.
            return texts.isEmpty() ? "[]" : String.join(" ", texts);
        } else if (view instanceof TextView) {
            // Trimmed so blank text becomes empty and is dropped below.
            texts.add(((TextView) view).getText().toString().trim());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.add(text(((ViewGroup) view).getChildAt(i), lists));
            }
        }
        texts.removeIf(String::isEmpty);
        return String.join(" | ", texts);
    }

    /** Draws the screen as it is laid out into a PNG file. */
    public static void screenshot(Activity screen, File png) throws Exception {
        // Runs pending layout first. A decor view that was never laid out has zero size, and
        // createBitmap rejects that.
        shadowOf(Looper.getMainLooper()).idle();
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Made absolute first, so a bare file name still has a parent directory to create.
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
