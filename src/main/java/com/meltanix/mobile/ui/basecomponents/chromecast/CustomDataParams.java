/*
 * Holds the values that describe one cast playback request: the video, the episode or live post,
 * the start position, ad breaks, ad and metadata maps, stream data and several identifiers.
 * Instances come only from the nested Builder. Each of its setters records one value and returns
 * the builder for chaining, and build() passes the current builder values to the private
 * constructor. The outer class exposes only getters, so its fields do not change once built,
 * though the maps and objects it holds are shared with whoever passed them.
 */
package com.meltanix.mobile.ui.basecomponents.chromecast;

import com.dravetec.core.api.videourl.VideoStreamData;
import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.model.theplatform.schema.VideoData;
import com.dravetec.core.ui.videoplayer.ads.AdBreakCollection;

import java.util.Map;

public class CustomDataParams {
    private VideoData videoData;
    private Post episode;
    private Post livePost;
    private long startPosition;
    private AdBreakCollection adBreaks;
    /**
     * Held as passed, not copied, so a caller that later modifies the map changes what
     * getAdDecisioningData returns.
     */
    private Map<String, String> adDecisioningData;
    private Map<String, String> adobeMetaData;
    private String contentSourceId;
    private String securityToken;
    private boolean isDFP;
    private VideoStreamData videoStream;
    /**
     * A free-form string with no validation here; whatever the builder received, including null,
     * is returned as is.
     */
    private String playbackState;
    private String releasePid;
    private String thumbnailUrl;
    private boolean autoAdvance;

    /**
     * Private, so the Builder is the only way to create an instance. The parameter order puts
     * adBreaks before startPosition, unlike the field list, and build() must pass values in this
     * constructor order.
     */
    private CustomDataParams(VideoData videoData,
                             Post episode,
                             Post livePost,
                             AdBreakCollection adBreaks,
                             long startPosition,
                             Map<String, String> adDecisioningData,
                             Map<String, String> adobeMetaData,
                             String contentSourceId,
                             String securityToken,
                             boolean isDFP,
                             VideoStreamData videoStream,
                             String playbackState,
                             String releasePid,
                             String thumbnailUrl,
                             boolean autoAdvance) {
        this.videoData = videoData;
        this.episode = episode;
        this.livePost = livePost;
        this.adBreaks = adBreaks;
        this.startPosition = startPosition;
        this.adDecisioningData = adDecisioningData;
        this.adobeMetaData = adobeMetaData;
        this.contentSourceId = contentSourceId;
        this.securityToken = securityToken;
        this.isDFP = isDFP;
        this.videoStream = videoStream;
        this.playbackState = playbackState;
        this.releasePid = releasePid;
        this.thumbnailUrl = thumbnailUrl;
        this.autoAdvance = autoAdvance;
    }

    /**
     * Getters return the stored references directly, so a value set to null, or never set in the
     * builder, comes back as null.
     */
    public VideoData getVideoData() {
        return videoData;
    }

    public Post getEpisode() {
        return episode;
    }

    public long getStartPosition() {
        return startPosition;
    }

    public AdBreakCollection getAdBreaks() {
        return adBreaks;
    }

    public Map<String, String> getAdDecisioningData() {
        return adDecisioningData;
    }

    public Map<String, String> getAdobeMetaData() {
        return adobeMetaData;
    }

    public String getContentSourceId() {
        return contentSourceId;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public boolean isDFP() {
        return isDFP;
    }

    public VideoStreamData getVideoStream() {
        return videoStream;
    }

    public String getPlaybackState() {
        return playbackState;
    }

    public String getReleasePid() {
        return releasePid;
    }

    public Post getLivePost() {
        return livePost;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public boolean isAutoAdvance() {
        return autoAdvance;
    }

    /**
     * Mutable staging area: every value left unset keeps its Java default (null, 0 or false) and
     * is carried into the built object as such, since build() performs no checks. The builder can
     * be reused: each build() call returns a new instance holding the values of that moment, and
     * those instances share the same map and object references.
     */
    public static class Builder{
        private VideoData videoData;
        private Post episode;
        private Post livePost;
        private long startPosition;
        private AdBreakCollection adBreaks;
        private Map<String, String> adDecisioningData;
        private Map<String, String> adobeMetaData;
        private String contentSourceId;
        private String securityToken;
        private boolean isDFP;
        private VideoStreamData videoStream;
        private String playbackState;
        private String releasePid;
        private String thumbnailUrl;
        private boolean autoAdvance;

        /**
         * Each setter overwrites any earlier value, so calling one twice keeps only the last
         * argument.
         */
        public CustomDataParams.Builder setVideoData(VideoData videoData) {
            this.videoData = videoData;
            return this;
        }

        public CustomDataParams.Builder setEpisode(Post episode) {
            this.episode = episode;
            return this;
        }

        public CustomDataParams.Builder setAdBreaks(AdBreakCollection adBreaks) {
            this.adBreaks = adBreaks;
            return this;
        }

        public CustomDataParams.Builder setStartPosition(long startPosition) {
            this.startPosition = startPosition;
            return this;
        }

        public CustomDataParams.Builder setAdDecisioningData(Map<String, String> adDecisioningData) {
            this.adDecisioningData = adDecisioningData;
            return this;
        }

        public CustomDataParams.Builder setAdobeMetaData(Map<String, String> adobeMetaData) {
            this.adobeMetaData = adobeMetaData;
            return this;
        }

        public CustomDataParams.Builder setContentSourceId(String contentSourceId) {
            this.contentSourceId = contentSourceId;
            return this;
        }

        public CustomDataParams.Builder setSecurityToken(String securityToken) {
            this.securityToken = securityToken;
            return this;
        }

        /**
         * Stores the flag unchanged; it stays false when never set.
         */
        public CustomDataParams.Builder setIsDFP(boolean isDFP) {
            this.isDFP = isDFP;
            return this;
        }

        public CustomDataParams.Builder setVideoStream(VideoStreamData videoStream) {
            this.videoStream = videoStream;
            return this;
        }

        public CustomDataParams.Builder setPlaybackState(String playbackState) {
            this.playbackState = playbackState;
            return this;
        }

        public CustomDataParams.Builder setReleasePid(String releasePid) {
            this.releasePid = releasePid;
            return this;
        }

        public CustomDataParams.Builder setLivePost(Post livePost) {
            this.livePost = livePost;
            return this;
        }

        public CustomDataParams.Builder setThumbnailUrl(String thumbnailUrl) {
            this.thumbnailUrl = thumbnailUrl;
            return this;
        }

        public CustomDataParams.Builder setAutoAdvance(boolean autoAdvance) {
            this.autoAdvance = autoAdvance;
            return this;
        }

        /**
         * Pairs values with constructor parameters by position. The two Post arguments (episode,
         * livePost) and several String arguments sit side by side, so their order must match the
         * constructor exactly or values would swap without a compile error.
         */
        public CustomDataParams build() {
            return new CustomDataParams(videoData, episode, livePost, adBreaks, startPosition, adDecisioningData, adobeMetaData, contentSourceId, securityToken,
                    isDFP, videoStream, playbackState, releasePid, thumbnailUrl, autoAdvance);
        }
    }
}
