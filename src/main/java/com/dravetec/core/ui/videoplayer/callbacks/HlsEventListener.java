/*
 * Receives media-source loading events from ExoPlayer and forwards the bitrate of each completed
 * video or default-type load to an analytics listener. Every other callback is a no-op. The
 * analytics listener is held weakly, so this object does not keep it alive, and forwarding
 * silently stops once it has been collected.
 */
package com.dravetec.core.ui.videoplayer.callbacks;

import com.dravetec.core.analytics.listeners.VideoAnalyticsListener;
import com.dravetec.core.ui.PlaybackController;
import com.dravetec.core.utils.Logger;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class HlsEventListener implements MediaSourceEventListener {

    /**
     * Because this is a weak reference, get() may return null at any callback, so each use must
     * check it first.
     */
    private WeakReference<VideoAnalyticsListener> listenerRef;

    public HlsEventListener(VideoAnalyticsListener listener) {
        listenerRef = new WeakReference<>(listener);
    }

    public void onMediaPeriodCreated(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {

    }

    public void onMediaPeriodReleased(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {

    }

    @Override
    public void onLoadStarted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {

    }

    @Override
    public void onLoadCompleted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        // A track format is required because the bitrate is read from it, and only default or
        // video track types pass, so audio and text loads never overwrite the reported bitrate.
        if (mediaLoadData.trackFormat != null && (mediaLoadData.trackType == C.TRACK_TYPE_DEFAULT || mediaLoadData.trackType == C.TRACK_TYPE_VIDEO) && listenerRef.get() != null) {
            // The value is cast to double only for the debug message; the int bitrate is what gets
            // forwarded.
            Logger.d(PlaybackController.TAG, "onLoadCompleted: " + (double) mediaLoadData.trackFormat.bitrate);
            listenerRef.get().setBitrate(mediaLoadData.trackFormat.bitrate);
        }
    }

    @Override
    public void onLoadCanceled(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {

    }

    @Override
    public void onLoadError(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {

    }

    public void onReadingStarted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {

    }

    @Override
    public void onUpstreamDiscarded(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {

    }

    @Override
    public void onDownstreamFormatChanged(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {

    }
}
