package com.meltanix.mobile;

import static com.meltanix.mobile.AppHarness.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravetec.core.CoreAppClass;
import com.dravetec.core.adobe.AdobeHelper;
import com.dravetec.core.model.amcn.Environment;
import com.meltanix.mobile.ui.screens.home.HomeMobileActivity;
import com.meltanix.mobile.ui.screens.splash.SplashScreenMobileActivity;
import com.meltanix.mobile.ui.screens.splash.SplashScreenMobileFragment;
import com.meltanix.mobile.ui.screens.switcher.EnvironmentSwitcherFragment;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A build with the environment switcher on shows it before the splash. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SwitcherTest.SwitcherEnabledApp.class)
public class SwitcherTest {

    /** The app as a build with the switcher enabled makes it. */
    public static class SwitcherEnabledApp extends MobileAppClass {
        /**
         * Turns the switcher on for this app class whatever the build says.
         */
        @Override
        protected boolean internalGetIsSwitcherEnabled() {
            return true;
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        AppHarness.startServer();
    }

    /**
     * Environments and the stage flag are static, app-wide state. They go back to prod and off
     * after every test so that no later test sees them.
     */
    @After
    public void backToProd() {
        AppHarness.closeScreens();
        CoreAppClass.Companion.setEnvironment(Environment.prod);
        CoreAppClass.Companion.setUmEnvironment(Environment.prod);
        AdobeHelper.setStageAdobe(false);
    }

    @Test
    public void chosenEnvironmentsHoldWhenTheAppStarts() throws Exception {
        SplashScreenMobileActivity launcher = Robolectric.buildActivity(SplashScreenMobileActivity.class).setup().get();
        // With the switcher on, the launcher shows it before the splash.
        assertTrue(launcher.getCurrentFragment() instanceof EnvironmentSwitcherFragment);

        choose(launcher.findViewById(R.id.rvFeedsEnvironments), "stage");
        choose(launcher.findViewById(R.id.rvUmEnvironments), "qa1");
        launcher.findViewById(R.id.adobe_stage).performClick();
        // Choosing a row sets the environment at once. The stage flag is checked only after start.
        assertEquals(Environment.stage, CoreAppClass.Companion.getEnvironment());
        assertEquals(Environment.qa1, CoreAppClass.Companion.getUmEnvironment());

        launcher.findViewById(R.id.buttonStart).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(launcher.getCurrentFragment() instanceof SplashScreenMobileFragment);
        assertTrue(AdobeHelper.isStageAdobe());
        Intent[] started = new Intent[1];
        // The splash starts home through the application, later on. The poll records the intent as
        // it checks for it.
        assertTrue(await(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        assertEquals(HomeMobileActivity.class.getName(), started[0].getComponent().getClassName());
    }

    private static void choose(RecyclerView list, String environment) {
        // The environment's index in the list is the row to scroll to. Idling lays the row out
        // before its children are read.
        list.scrollToPosition(Environment.getEnvironments().indexOf(environment));
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Rows are TextViews. Every laid-out row with this name is clicked, and if none
            // matches nothing is clicked.
            if (environment.contentEquals(((TextView) row).getText())) {
                row.performClick();
            }
        }
    }
}
