/*
 * Wraps one Chromecast media load as an RxJava Action: the constructor captures the twelve load
 * arguments, and run() hands them, unchanged and in the same order, to the static
 * ChromeCastController.loadMedia. Nothing is sent while the object is built, and each call to
 * run() performs the load again with the same captured values.
 */
package com.meltanix.mobile.ui.basecomponents.chromecast;

import com.dravetec.core.api.videourl.VideoStreamData;
import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.model.theplatform.schema.VideoData;
import com.dravetec.core.ui.videoplayer.ads.AdBreakCollection;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import io.reactivex.functions.Action;

import java.util.Map;

public final class ChromeCastLoadAction implements Action {
    private final ChromeCastController controller;
    private final RemoteMediaClient client;
    private final VideoData videoData;
    private final Post post;
    private final long startPosition;
    private final AdBreakCollection adBreaks;
    private final Map adDecisioningData;
    private final String contentSourceId;
    private final String securityToken;
    private final boolean isDfp;
    private final VideoStreamData videoStream;
    private final boolean autoAdvance;

    /**
     * Stores every argument by reference with no null checks or copies, so a later change to the
     * passed map or objects is seen when run() executes.
     */
    public ChromeCastLoadAction(ChromeCastController controller, RemoteMediaClient client, VideoData videoData, Post post, long startPosition, AdBreakCollection adBreaks, Map adDecisioningData, String contentSourceId, String securityToken, boolean isDfp, VideoStreamData videoStream, boolean autoAdvance) {
        this.controller = controller;
        this.client = client;
        this.videoData = videoData;
        this.post = post;
        this.startPosition = startPosition;
        this.adBreaks = adBreaks;
        this.adDecisioningData = adDecisioningData;
        this.contentSourceId = contentSourceId;
        this.securityToken = securityToken;
        this.isDfp = isDfp;
        this.videoStream = videoStream;
        this.autoAdvance = autoAdvance;
    }

    @Override
    public final void run() {
        // Arguments are positional and include neighbours of the same type (two Strings, two
        // booleans), so a reordering here would still compile but swap values.
        ChromeCastController.loadMedia(this.controller, this.client, this.videoData, this.post, this.startPosition, this.adBreaks, this.adDecisioningData, this.contentSourceId, this.securityToken, this.isDfp, this.videoStream, this.autoAdvance);
    }
}
