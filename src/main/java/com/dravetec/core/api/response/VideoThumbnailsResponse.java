/*
 * Carries a Gson-mapped description of a video's thumbnail set: image size, a start and end time,
 * an image count and the list of thumbnail strings, read through getters only.
 */
package com.dravetec.core.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VideoThumbnailsResponse {

    /**
     * Dimensions stay strings exactly as the JSON gives them; parse before doing arithmetic.
     */
    @SerializedName("height")
    private String height;

    @SerializedName("width")
    private String width;

    @SerializedName("startTime")
    private long startTime;

    @SerializedName("endTime")
    private long endTime;

    @SerializedName("imageCount")
    private long imageCount;

    /**
     * Null if the key is missing; nothing ties its size to imageCount, which defaults to 0 when
     * absent.
     */
    @SerializedName("thumbnails")
    private List<String> thumbnails;

    public String getHeight() {
        return height;
    }

    public String getWidth() {
        return width;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getImageCount() {
        return imageCount;
    }

    public List<String> getThumbnails() {
        return thumbnails;
    }
}
