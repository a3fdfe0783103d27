package com.meltanix.mobile.ui.basecomponents.playback;

import static org.junit.Assert.assertEquals;

import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TempPassCountdownViewTest {

    @Test
    public void countdownSurvivesSaveAndRestoreOfTheViewState() {
        TempPassCountdownView shown = new TempPassCountdownView(RuntimeEnvironment.getApplication(), null);
        // 30 s of progress out of a 10-minute total.
        shown.setProgress(30_000, 600_000);
        Parcelable state = shown.onSaveInstanceState();

        // A fresh view, so the values it ends up with can only come from the saved state.
        TempPassCountdownView recreated = new TempPassCountdownView(RuntimeEnvironment.getApplication(), null);
        recreated.onRestoreInstanceState(state);

        assertEquals(30_000, recreated.progress);
        assertEquals(600_000, recreated.total);
        // The remaining time is 600_000 - 30_000 = 570_000 ms.
        assertEquals(570_000, recreated.getTempPassProgress());
    }
}
