package com.dravetec.core.utils.recentlywatched;

import com.google.gson.annotations.SerializedName;

/**
 * Class stores minimal information necessary for {@link RecentlyWatchedManager} to store locally.
 */

public class RecWatchedItem {

    /**
     * The SerializedName values fix the JSON keys Gson uses, so RecentlyWatchedManager's stored
     * data survives a field rename but not a change to these strings.
     */
    @SerializedName("pid")
    private String pid;
    @SerializedName("duration")
    private long duration;
    @SerializedName("watched_position")
    private long watchedPosition;
    @SerializedName("exited_from_ad")
    private boolean exitedFromAd;
    /**
     * This key is camel-case, unlike the other snake-case keys.
     */
    @SerializedName("postId")
    private long postId;

    public boolean isExitedFromAd() {
        return exitedFromAd;
    }

    public void setExitedFromAd(boolean exitedFromAd) {
        this.exitedFromAd = exitedFromAd;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getWatchedPosition() {
        return watchedPosition;
    }

    public void setWatchedPosition(long watchedPosition) {
        this.watchedPosition = watchedPosition;
    }

    /**
     * Equality depends only on pid, so two items with the same pid but different positions count
     * as equal. A set of these items therefore keeps just one entry per pid.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (o instanceof RecWatchedItem) {
            return pid.equals(((RecWatchedItem) o).getPid());
        } else {
            return false;
        }
    }

    /**
     * Consistent with equals because it also hashes only the pid. Both methods throw
     * NullPointerException when this item's pid is null.
     */
    @Override
    public int hashCode() {
        return pid.hashCode();
    }

    @Override
    public String toString() {
        return "Post pid = " + pid;
    }

    public long getPostId() {
        return postId;
    }

    public void setPostId(long postId) {
        this.postId = postId;
    }
}
