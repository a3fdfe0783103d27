package com.meltanix.mobile.playback;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What the playback tests need of the device around the app: the playback service started and bound as Android does
 * it. (The ad server's answer comes from its stand-in, stubs/robolectric/adserver, in force for every run.)
 */
public final class PlaybackHost {

    /**
     * Holds static helpers only, so it is never instantiated.
     */
    private PlaybackHost() {
    }

    /** The playback service as Android creates it, bound to whoever binds it from now on. */
    public static PlaybackService startService() {
        // Only onCreate runs here. The service is not started with a command.
        PlaybackService service = Robolectric.buildService(PlaybackService.class).create().get();
        Context app = RuntimeEnvironment.getApplication();
        // Registers this instance's binder, so every later bindService for this component receives
        // it. It must run before any screen binds.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, PlaybackService.class), service.onBind(null));
        return service;
    }
}
