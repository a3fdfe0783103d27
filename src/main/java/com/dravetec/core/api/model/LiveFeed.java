/*
 * Serializable pair of a feed name and a time zone, compared by value.
 */
package com.dravetec.core.api.model;

import java.io.Serializable;

public class LiveFeed implements Serializable {

    private String feed;
    private String timeZone;

    public LiveFeed(String feed, String timeZone) {
        this.feed = feed;
        this.timeZone = timeZone;
    }

    public String getFeed() {
        return feed;
    }

    public String getTimeZone() {
        return timeZone;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LiveFeed liveFeed = (LiveFeed) o;

        // Null-safe field comparison: two null feeds pass on to the time-zone check, while a null
        // feed against "East" returns false.
        if (feed != null ? !feed.equals(liveFeed.feed) : liveFeed.feed != null) return false;
        return timeZone != null ? timeZone.equals(liveFeed.timeZone) : liveFeed.timeZone == null;
    }
}
