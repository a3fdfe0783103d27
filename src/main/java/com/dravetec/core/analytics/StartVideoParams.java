/*
 * Carries the settings that describe one video start as a single value instead of a long argument
 * list. Instances come only from the nested Builder, which collects values through chained setters
 * and copies them into the private constructor in createStartVideoParams. The outer class exposes
 * getters and no setters, so a built object keeps the values it was created with.
 */
package com.dravetec.core.analytics;

public class StartVideoParams {
    private long contentDuration;
    private boolean hasAds;
    private long startPosition;
    private String previousPostPermalink;
    private VideoStartType videoStartType;
    private String videoUrl;
    private boolean playbackRestarted;
    private boolean fallbackAsset;
    private boolean voiceCommand;

    /**
     * Private, so the Builder is the only way to create one. The argument order here must match
     * the call in createStartVideoParams, because neighbouring parameters share types (two longs,
     * several booleans, two Strings) and a swap would still compile.
     */
    private StartVideoParams(long contentDuration, boolean hasAds, long startPosition, String previousPostPermalink,
                             VideoStartType videoStartType, String videoUrl, boolean playbackRestarted, boolean fallbackAsset,
                             boolean isVoiceCommand) {
        this.contentDuration = contentDuration;
        this.hasAds = hasAds;
        this.startPosition = startPosition;
        this.previousPostPermalink = previousPostPermalink;
        this.videoStartType = videoStartType;
        this.videoUrl = videoUrl;
        this.playbackRestarted = playbackRestarted;
        this.fallbackAsset = fallbackAsset;
        this.voiceCommand = isVoiceCommand;
    }

    public long getContentDuration() {
        return contentDuration;
    }

    public boolean isHasAds() {
        return hasAds;
    }

    public long getStartPosition() {
        return startPosition;
    }

    public String getPreviousPostPermalink() {
        return previousPostPermalink;
    }

    public VideoStartType getVideoStartType() {
        return videoStartType;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public boolean isPlaybackRestarted() {
        return playbackRestarted;
    }

    public boolean isFallbackAsset() {
        return fallbackAsset;
    }

    public boolean isVoiceCommand() {
        return voiceCommand;
    }

    /**
     * Every field starts at the Java default, so anything left unset builds as 0, false or null.
     * For example, a Builder that only calls setVideoUrl yields a start position of 0, hasAds
     * false and a null video start type.
     */
    public static class Builder {
        private long contentDuration;
        private boolean hasAds;
        private long startPosition;
        private String previousPostPermalink;
        private VideoStartType videoStartType;
        private String videoUrl;
        private boolean playbackRestarted;
        private boolean fallbackAsset;
        private boolean voiceCommand;

        public Builder setContentDuration(long contentDuration) {
            this.contentDuration = contentDuration;
            return this;
        }

        public Builder setHasAds(boolean hasAds) {
            this.hasAds = hasAds;
            return this;
        }

        public Builder setStartPosition(long startPosition) {
            this.startPosition = startPosition;
            return this;
        }

        public Builder setPreviousPostPermalink(String previousPostPermalink) {
            this.previousPostPermalink = previousPostPermalink;
            return this;
        }

        public Builder setVideoStartType(VideoStartType videoStartType) {
            this.videoStartType = videoStartType;
            return this;
        }

        public Builder setVideoUrl(String videoUrl) {
            this.videoUrl = videoUrl;
            return this;
        }

        /**
         * The "Is" prefix is only in the setter name; the value lands in playbackRestarted and is
         * read back through isPlaybackRestarted, and the next two setters follow the same pattern.
         */
        public Builder setIsPlaybackRestarted(boolean isPlaybackRestarted) {
            this.playbackRestarted = isPlaybackRestarted;
            return this;
        }

        public Builder setIsFallbackAsset(boolean isFallbackAsset) {
            this.fallbackAsset = isFallbackAsset;
            return this;
        }

        public Builder setIsVoiceCommand(boolean isVoiceCommand) {
            this.voiceCommand = isVoiceCommand;
            return this;
        }

        /**
         * Reads the builder's current values at call time, so the same Builder can be changed and
         * called again to make further instances, each holding its own copy of the fields.
         */
        public StartVideoParams createStartVideoParams() {
            return new StartVideoParams(contentDuration, hasAds, startPosition, previousPostPermalink,
                    videoStartType, videoUrl, playbackRestarted, fallbackAsset, voiceCommand);
        }
    }
}
