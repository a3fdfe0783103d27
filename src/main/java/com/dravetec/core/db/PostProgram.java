package com.dravetec.core.db;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.utils.Logger;
import com.dravetec.core.utils.Util;
import com.dravetec.core.utils.recentlywatched.RecWatchedItem;

@Entity(tableName = "postprogram")
public class PostProgram {
    private String description;
    private long duration;
    @ColumnInfo(name = "episode_number")
    private int episodeNumber;
    private boolean deleted;
    @ColumnInfo(name = "exited_from_ad")
    private boolean exitedFromAd;
    @ColumnInfo(name = "image_wide")
    private String imageWide;
    @ColumnInfo(name = "internal_channel_id")
    private long internalChanneld;

    /**
     * A pid of 0 counts as unset, so Room assigns a new key on insert; objects from any
     * constructor here start with 0.
     */
    @PrimaryKey(autoGenerate = true)
    private long pid;
    /**
     * A string id taken from the post, distinct from both the numeric pid key and postId.
     */
    @ColumnInfo(name = "post_pid")
    private String postPid;
    /**
     * No ColumnInfo, so the column takes the field name.
     */
    private long postId;

    @ColumnInfo(name = "post_type")
    private String postType;
    @ColumnInfo(name = "permalink_full")
    private String permalinkFull;
    @ColumnInfo(name = "program_id")
    private long programId;
    @ColumnInfo(name = "channel_id")
    private long channeld;
    @ColumnInfo(name = "watched_position")
    private long watchedPosition;
    @ColumnInfo(name = "recently_watched")
    private boolean recentlyWatched;
    @ColumnInfo(name = "watched_timestamp")
    private long watchedTimestamp;

    private String show;
    private String title;
    @ColumnInfo(name = "season_number")
    private int seasonNumber;

    /**
     * Leaves every field at its default; the field-free form Room can build and then fill through
     * the setters.
     */
    public PostProgram() {
    }

    public PostProgram(Post post) {
        // Passes -1 as both programId and channeld.
        populateFromPost(post, -1, -1);
    }

    /**
     * Copies only the shared post details under a new programId; channel, show, episode data and
     * watch state are not carried over.
     */
    public PostProgram(PostProgram program, long parentProgramId) {
        populateFromProgram(program, parentProgramId);
    }

    public PostProgram(Post post, long parentProgramId) {
        populateFromPost(post, parentProgramId, -1);
    }

    public PostProgram(Post post, long parentProgramId, long channelId) {
        populateFromPost(post, parentProgramId, channelId);
    }

    public PostProgram(RecWatchedItem recWatchedItem) {
        populateFromWatchedItem(recWatchedItem);
    }

    private void populateFromPost(Post post, long parentProgramId, long channelId) {
        // A null post leaves every field at its default.
        if (post == null) {
            return;
        }
        this.postId = post.getId();
        this.postType = post.getPostType();
        this.programId = parentProgramId;
        this.channeld = channelId;

        if (post.getMeta() != null ){
            this.permalinkFull = post.getMeta().getAmcnFieldPermalinkFull();
            this.title = post.getMeta().getAmcnFieldPostTitle() ;
            // For the post type video_movie the show name is the post's own title; otherwise it is
            // the related show's display name.
            this.show = post.getPostType().equals("video_movie") ?
                    title : post.getMeta().getAmcnFieldRelationShowDisplay();
            // Both numbers are parsed in one try. With "3" and "x", episode is 3 and season stays
            // 0. If the episode fails, season is never tried and both stay 0; a null string also
            // throws NumberFormatException here.
            try {
                this.episodeNumber = Integer.parseInt(post.getMeta().getAmcnFieldRelationEpisodeNumber());
                this.seasonNumber = Integer.parseInt(post.getMeta().getAmcnFieldRelationSeasonNumber());
            } catch (NumberFormatException nfe) {
                Logger.w("PostProgram", "Failed to parse episode or season - " + nfe.getMessage());
            }
        }

        if (post.getLabels() != null && post.getLabels().getLayoutVideoPlayer() != null) {
            this.description = post.getLabels().getLayoutVideoPlayer().getSlot4();
        }

        // Each level is checked for null, and only the 1280x720 wide image is used; if any level
        // is missing, imageWide stays null.
        if (post.getImages() != null &&  post.getImages().getWide() != null
                && post.getImages().getWide().get_1280x720() != null) {
            this.imageWide = post.getImages().getWide().get_1280x720().getFull();
        }
        // postPid is only written when Util returns a non-null value, so it keeps its default null
        // otherwise.
        if (Util.getPostPid(post) != null) {
            this.postPid = Util.getPostPid(post);
        }
    }

    private void populateFromProgram(PostProgram post, long parentProgramId) {
        if (post == null) {
            return;
        }
        // Copies postId, postType, permalink, title, description and wide image; postPid, channel,
        // show, episode and season numbers are not copied.
        this.postId = post.getPostId();
        this.postType = post.getPostType();
        this.programId = parentProgramId;
        this.permalinkFull = post.getPermalinkFull();
        this.title = post.getTitle() ;

        this.description = post.getDescription();

        this.imageWide = post.getImageWide();
    }

    private void populateFromWatchedItem(RecWatchedItem recWatchedItem) {
        if (recWatchedItem == null) {
            return;
        }

        this.postId = recWatchedItem.getPostId();
        this.postPid = recWatchedItem.getPid();
        this.duration = recWatchedItem.getDuration();
        this.watchedPosition = recWatchedItem.getWatchedPosition();
        // Rows built from a watched item are always flagged recently watched; watchedTimestamp is
        // not set here and stays 0.
        this.recentlyWatched = true;
    }

    public long getPid() {
        return pid;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getPostId() {
        return postId;
    }

    public void setPostId(long postId) {
        this.postId = postId;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getImageWide() {
        return imageWide;
    }

    public void setImageWide(String imageWide) {
        this.imageWide = imageWide;
    }

    public String getPermalinkFull() {
        return permalinkFull;
    }

    public void setPermalinkFull(String permalinkFull) {
        this.permalinkFull = permalinkFull;
    }

    public String getPostType() {
        return postType;
    }

    public void setPostType(String postType) {
        this.postType = postType;
    }

    public long getProgramId() {
        return programId;
    }

    public void setProgramId(long programId) {
        this.programId = programId;
    }

    public long getChanneld() {
        return channeld;
    }

    public void setChanneld(long channeld) {
        this.channeld = channeld;
    }

    public long getInternalChanneld() {
        return internalChanneld;
    }

    public void setInternalChanneld(long internalChanneld) {
        this.internalChanneld = internalChanneld;
    }

    public long getWatchedPosition() {
        return watchedPosition;
    }

    public void setWatchedPosition(long watchedPosition) {
        this.watchedPosition = watchedPosition;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public String getShow() {
        return show;
    }

    public void setShow(String show) {
        this.show = show;
    }

    public int getEpisodeNumber() {
        return episodeNumber;
    }

    public void setEpisodeNumber(int episodeNumber) {
        this.episodeNumber = episodeNumber;
    }

    public int getSeasonNumber() {
        return seasonNumber;
    }

    public void setSeasonNumber(int seasonNumber) {
        this.seasonNumber = seasonNumber;
    }

    public String getPostPid() {
        return postPid;
    }

    public void setPostPid(String postPid) {
        this.postPid = postPid;
    }

    public boolean isExitedFromAd() {
        return exitedFromAd;
    }

    public void setExitedFromAd(boolean exitedFromAd) {
        this.exitedFromAd = exitedFromAd;
    }

    public boolean isRecentlyWatched() {
        return recentlyWatched;
    }

    public void setRecentlyWatched(boolean recentlyWatched) {
        this.recentlyWatched = recentlyWatched;
    }

    public long getWatchedTimestamp() {
        return watchedTimestamp;
    }

    public void setWatchedTimestamp(long watchedTimestamp) {
        this.watchedTimestamp = watchedTimestamp;
    }
}
