package com.dravetec.core.ui.videoplayer.callbacks;

import static org.junit.Assert.assertEquals;

import com.dravetec.core.analytics.listeners.VideoAnalyticsListener;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaSourceEventListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HlsEventListenerTest {

    @Test
    public void completedVideoLoadsReportTheirBitrateAndAudioLoadsDoNot() {
        List<Double> bitrates = new ArrayList<>();
        VideoAnalyticsListener analytics = new VideoAnalyticsListener() {
            @Override
            public void setBitrate(double bitrate) {
                bitrates.add(bitrate);
            }
        };
        MediaSourceEventListener listener = new HlsEventListener(analytics);
        // Only the peak bitrate is set; that value is what gets reported.
        Format format = new Format.Builder().setPeakBitrate(800000).build();

        // A completed media load on a video track reports its bitrate.
        listener.onLoadCompleted(0, null, null, new MediaLoadData(C.DATA_TYPE_MEDIA, C.TRACK_TYPE_VIDEO, format, C.SELECTION_REASON_UNKNOWN, null, 0, 1000));
        // The same format on an audio track reports nothing.
        listener.onLoadCompleted(0, null, null, new MediaLoadData(C.DATA_TYPE_MEDIA, C.TRACK_TYPE_AUDIO, format, C.SELECTION_REASON_UNKNOWN, null, 0, 1000));

        // A single value, the peak bitrate as a double.
        assertEquals(List.of(800000.0), bitrates);
    }
}
