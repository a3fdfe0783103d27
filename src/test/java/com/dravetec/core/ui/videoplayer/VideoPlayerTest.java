package com.dravetec.core.ui.videoplayer;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.dravetec.core.ui.videoplayer.callbacks.VideoEventsListener;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

    @Test
    public void stateReportedBeforeAListenerIsReplayedOnceItAttaches() {
        Context context = RuntimeEnvironment.getApplication();
        // Built directly from ExoPlayer defaults, with no view attached.
        VideoPlayer player = new VideoPlayer(context, new DefaultRenderersFactory(context), new DefaultTrackSelector(context),
                new DefaultLoadControl(), false, new DefaultBandwidthMeter.Builder(context).build(), null);
        List<String> events = new ArrayList<>();

        // This state is reported while no listener is set; the player holds it for the next
        // listener.
        player.onPlayerStateChanged(false, Player.STATE_BUFFERING);
        player.setVideoEventsListener(new VideoEventsListener() {
            @Override
            public void onStateBuffering() {
                events.add("buffering");
            }
        });
        // The second listener gets nothing: the held state was replayed once, to the first
        // listener.
        player.setVideoEventsListener(new VideoEventsListener() {
            @Override
            public void onStateBuffering() {
                events.add("again");
            }
        });

        assertEquals(List.of("buffering"), events);
        // Frees the player's resources so they do not outlive the test.
        player.release();
    }
}
