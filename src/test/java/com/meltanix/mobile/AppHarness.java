package com.meltanix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import butterknife.internal.DebouncingOnClickListener;

import com.dravetec.core.AppClass;
import com.dravetec.core.adobe.SharedAuthModelImpl;
import com.dravetec.core.model.amcn.feeds.AmcnFeedsModelImpl;
import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.meltanix.mobile.ui.screens.home.HomeMobileActivity;
import com.meltanix.mobile.ui.screens.signin.SignInMobileActivity;
import com.meltanix.mobile.ui.screens.signin.WebViewSignInActivity;

import contentserver.ContentServer;

import io.reactivex.android.plugins.RxAndroidPlugins;

import java.lang.reflect.Field;
import java.util.ArrayList;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the UI tests share: waiting on the main looper, home with its drawer menu, finding a menu row, the screens
 * started, and signing in with a TV provider.
 */
public final class AppHarness {

    private AppHarness() {
    }

    /**
     * Starts the stand-in content server, with main-thread results back on the main looper (a
     * test elsewhere in the run may have set them to run in place).
     */
    public static void startServer() throws Exception {
        // Started for each test class that calls it.
        ContentServer.start();
        RxAndroidPlugins.reset();
        // ButterKnife's click debouncer stays shut when an earlier test ended before the post that reopens it ran
        Field debouncerOpen = DebouncingOnClickListener.class.getDeclaredField("enabled");
        debouncerOpen.setAccessible(true);
        // The field is static, hence the null owner. The name is ButterKnife's private field, read
        // by reflection.
        debouncerOpen.setBoolean(null, true);
    }

    /**
     * Ends the screens that a test left open, as the end of its process would; else their work on its way (a stream
     * being fetched, a player) goes on in the next test, whose looper, statics and playback service they share.
     */
    public static void closeScreens() {
        Instrumentation android = InstrumentationRegistry.getInstrumentation();
        // Stages run from most to least active, so each screen gets only the steps it still needs.
        // Only resumed screens pause, only resumed, paused and started screens stop, and all are
        // destroyed.
        for (Stage stage : new Stage[] {Stage.RESUMED, Stage.PAUSED, Stage.STARTED, Stage.STOPPED, Stage.CREATED}) {
            // Copied, because the calls below move screens between stages while the stages are
            // walked.
            for (Activity screen : new ArrayList<>(ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(stage))) {
                if (stage == Stage.RESUMED) {
                    android.callActivityOnPause(screen);
                }
                if (stage != Stage.STOPPED && stage != Stage.CREATED) {
                    // performStop is not public, hence reflection.
                    ReflectionHelpers.callInstanceMethod(screen, "performStop",
                            ReflectionHelpers.ClassParameter.from(boolean.class, true), ReflectionHelpers.ClassParameter.from(String.class, "test ended"));
                }
                android.callActivityOnDestroy(screen);
            }
        }
    }

    /** Signs out: a sign-in lasts while the process runs, and Robolectric's process outlives the test. */
    public static void signOut() {
        // Idling the looper runs the sign-out's main-thread work before the next test starts.
        SharedAuthModelImpl.INSTANCE.logout().subscribe();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, or gives up after 20 s. */
    public static boolean await(Callable<Boolean> condition) throws Exception {
        // 200 turns with 100 ms sleeps: about 20 s plus idle time. The condition is checked after
        // each idle, so one that already holds costs no sleep.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            // The sleep gives background threads time to post results that the next idle can run.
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
        // A child count above 0 means rows are laid out, not just in the adapter.
        assertTrue(await(() -> menu.getAdapter().getItemCount() > 0 && menu.getChildCount() > 0));
        return home;
    }

    /** The drawer row with this title, once the menu (refilled by each screen's manifest) shows it. */
    public static View menuItem(Activity activity, String title) throws Exception {
        return rowWithText(activity.findViewById(R.id.rvMenuList), title);
    }

    /** The row of the list that shows this text, once the list has it. */
    public static View rowWithText(RecyclerView list, String text) throws Exception {
        View[] row = new View[1];
        int[] position = {0};
        assertTrue("no row " + text, await(() -> {
            if (list.getAdapter() == null) {
                return false;
            }
            // one row a turn, so that each row of a long list is laid out in turn
            list.scrollToPosition(position[0]++ % Math.max(1, list.getAdapter().getItemCount()));
            for (int i = 0; i < list.getChildCount(); i++) {
                // If several visible rows match, the last one wins.
                if (hasText(list.getChildAt(i), text)) {
                    row[0] = list.getChildAt(i);
                }
            }
            return row[0] != null;
        }));
        return row[0];
    }

    /** Picks the device in the route chooser of a cast button, as a viewer does. */
    public static void castTo(View castButton, String device) throws Exception {
        castButton.performClick();
        View[] row = new View[1];
        assertTrue("no device " + device, await(() -> {
            Dialog chooser = ShadowDialog.getLatestDialog();
            // Found by type anywhere in the latest dialog's window. Until the chooser shows, this
            // is null and the turn finds nothing.
            ListView routes = chooser == null ? null : findView(chooser.getWindow().getDecorView(), ListView.class);
            for (int i = 0; routes != null && i < routes.getChildCount(); i++) {
                if (hasText(routes.getChildAt(i), device)) {
                    row[0] = routes.getChildAt(i);
                    // Every matching row is clicked, and waiting ends on the first turn that found
                    // one.
                    routes.performItemClick(row[0], i, routes.getItemIdAtPosition(i));
                }
            }
            return row[0] != null;
        }));
    }

    /** Ends casting from a cast button: its dialog's stop button. */
    public static void stopCasting(View castButton) throws Exception {
        castButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View decor = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // button1 is the dialog's positive button.
        Button stop = decor.findViewById(android.R.id.button1);
        assertEquals("Stop casting", stop.getText().toString());
        stop.performClick();
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T findView(View view, Class<T> type) {
        // Depth-first: the first match in child order is returned.
        if (type.isInstance(view)) {
            return (T) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = findView(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Whether the view or one of its children shows this text. */
    public static boolean hasText(View view, String text) {
        if (view instanceof TextView) {
            // Whole text, case-sensitive. A view that is both a TextView and a group is never
            // searched below.
            return text.contentEquals(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The screen that the activity starts next, started from its intent as Android starts it. */
    public static <T extends Activity> T nextScreen(Activity from, Class<T> screen) throws Exception {
        Intent[] started = new Intent[1];
        // Unlike started(), this takes only the very next start and asserts its class, without
        // skipping others.
        assertTrue(await(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null));
        assertEquals(screen.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(screen, started[0]).setup().get();
    }

    /** The provider picker of this request: filters the list by name, picks the provider and signs in on its page. */
    public static SignInMobileActivity signInWithProvider(ShadowActivity.IntentForResult request, String filter) throws Exception {
        SignInMobileActivity signIn = Robolectric.buildActivity(SignInMobileActivity.class, request.intent).setup().get();
        // Filtering waits until providers have loaded, shown by the preferred list filling.
        assertTrue(await(() -> itemCount(signIn, R.id.rcv_preferred_providers) > 0));
        ((EditText) signIn.findViewById(R.id.edt_filter_providers)).setText(filter);
        RecyclerView all = signIn.findViewById(R.id.rcv_all_providers);
        // The filter must match exactly one provider, or this times out.
        assertTrue(await(() -> all.getAdapter().getItemCount() == 1 && all.getChildCount() == 1));
        all.getChildAt(0).performClick();

        ShadowActivity.IntentForResult login = started(signIn, WebViewSignInActivity.class);
        WebViewSignInActivity page = Robolectric.buildActivity(WebViewSignInActivity.class, login.intent).setup().get();
        WebView webView = page.findViewById(R.id.web_view);
        // The web view is brought straight to the redirect address instead of a provider's login
        // page.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "adobepass://android.app?signed_in", null);
        shadowOf(signIn).receiveResult(login.intent, shadowOf(page).getResultCode(), null);
        assertTrue(await(signIn::isFinishing));
        return signIn;
    }

    /** The next screen of this class started (for a result or not), past others started before it. */
    public static ShadowActivity.IntentForResult started(Activity from, Class<? extends Activity> screen) throws Exception {
        ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        assertTrue("not started: " + screen.getSimpleName(), await(() -> {
            // Each poll removes a start from Robolectric's queue. Starts of other classes before
            // the wanted one are dropped and never seen by later calls.
            for (ShadowActivity.IntentForResult next; (next = shadowOf(from).getNextStartedActivityForResult()) != null; ) {
                if (next.intent.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        }));
        return found[0];
    }

    /** The posts that the feed gives for the endpoint, once the app's configuration is loaded (as the splash loads it). */
    @SuppressWarnings("unchecked")
    public static List<Post> feedPosts(String endpoint, Map<String, String> args) throws Exception {
        // The feed needs the configuration loaded first. The wait ends once the static config is
        // set.
        AmcnFeedsModelImpl.INSTANCE.getConfig().subscribe();
        assertTrue(await(() -> AppClass.getConfig() != null));
        List<Post>[] posts = new List[1];
        AmcnFeedsModelImpl.INSTANCE.getContent(endpoint, args).subscribe(response -> posts[0] = response.getMetaData().getPosts());
        assertTrue(await(() -> posts[0] != null));
        return posts[0];
    }
}
