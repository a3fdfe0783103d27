/*
 * Receives a resolved stream URL together with a bumper tag and the ad cue points.
 */
package com.dravetec.core.ui.videoplayer.callbacks;

import com.google.ads.interactivemedia.v3.api.CuePoint;

import java.util.List;

public interface ImaUrlReadyListener {

    void onUrlReady(String url, String bumperTag, List<CuePoint> cuePoints);
}
