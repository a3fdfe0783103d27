/*
 * Holds the metadata sent when casting a video: image, pid, title, show, season, episode,
 * description, availability time and the full-episode Post. Values are collected in Builder and
 * copied once into the object by build. fromVideoData fills seven of the fields from a VideoData,
 * while availableAt and fullEpisode can only be set with their own setters.
 */
package com.meltanix.mobile.ui.basecomponents.chromecast;

import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.model.theplatform.schema.VideoData;

public class ChromecastData {
    private String imageUrl;
    private String pid;
    private String title;
    private String show;
    private String season;
    private String episode;
    private String description;
    private String availableTime;
    private Post fullEpisode;

    /**
     * Copies the builder's field values, so later builder changes don't affect an instance already
     * built. The Post is shared by reference.
     */
    private ChromecastData(Builder builder) {
        this.imageUrl = builder.imageUrl;
        this.pid = builder.pid;
        this.title = builder.title;
        this.show = builder.show;
        this.season = builder.season;
        this.episode = builder.episode;
        this.description = builder.description;
        // The builder's availableAt is stored here as availableTime.
        this.availableTime = builder.availableAt;
        this.fullEpisode = builder.fullEpisode;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getPid() {
        return pid;
    }

    public String getTitle() {
        return title;
    }

    public String getShow() {
        return show;
    }

    public String getSeason() {
        return season;
    }

    public String getEpisode() {
        return episode;
    }

    public String getDescription() {
        return description;
    }

    public String getAvailableTime() {
        return availableTime;
    }

    public Post getFullEpisode() {
        return fullEpisode;
    }

    /**
     * Each setter returns this for chaining. Fields that are never set stay null.
     */
    public static final class Builder {
        private String imageUrl;
        private String pid;
        private String title;
        private String show;
        private String season;
        private String episode;
        private String description;
        private String availableAt;
        private Post fullEpisode;


        public Builder imageUrl(String val) {
            imageUrl = val;
            return this;
        }

        public Builder pid(String val) {
            pid = val;
            return this;
        }

        public Builder title(String val) {
            title = val;
            return this;
        }

        public Builder show(String val) {
            show = val;
            return this;
        }

        public Builder season(String val) {
            season = val;
            return this;
        }

        public Builder episode(String val) {
            episode = val;
            return this;
        }

        public Builder description(String val) {
            description = val;
            return this;
        }

        public Builder availableAt(String availableAt) {
            this.availableAt = availableAt;
            return this;
        }

        public Builder fullEpisode(Post fullEpisode) {
            this.fullEpisode = fullEpisode;
            return this;
        }

        /**
         * Overwrites image, title, pid, episode, show, season and description, so it beats earlier
         * setters: title("A").fromVideoData(v) ends with v's title. availableAt and fullEpisode
         * are left untouched.
         */
        Builder fromVideoData(VideoData videoData) {
            this.imageUrl = videoData.getImageUrl();
            this.title = videoData.getTitle();
            this.pid = videoData.getPlmediaPid();
            this.episode = videoData.getEpisode();
            this.show = videoData.getShow();
            this.season = videoData.getSeason();
            this.description = videoData.getDescription();
            return this;
        }

        public ChromecastData build() {
            return new ChromecastData(this);
        }

    }
}
