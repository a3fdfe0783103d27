/*
 * Mutable holder that gathers what one playback needs: stream, image-stream and license URLs,
 * signature, media token, base URL, content source id, ad tag parameters, the platform response
 * and video data, an offline-DRM flag and the ExoPlayer LoadControl. Fields start null, the flag
 * false, and are filled by setters in any order with no validation. equals and hashCode both cover
 * all twelve fields, so two holders match only when every value, the LoadControl included,
 * compares equal.
 */
package com.dravetec.core.api.videourl;

import com.dravetec.core.model.theplatform.schema.ThePlatformResponse;
import com.dravetec.core.model.theplatform.schema.VideoData;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.LoadControl;

import java.util.Map;
import java.util.Objects;

public class VideoStreamData {
    /**
     * Each instance builds its own DefaultLoadControl; the field is public so callers can replace
     * it, and it takes part in equals and hashCode.
     */
    public LoadControl loadControl = new DefaultLoadControl();
    private Map<String, String> adTagParams;
    private String signature;
    private String streamUrl;
    private String licenseUrl;
    private ThePlatformResponse mThePlatformResponse;
    private String mImageStreamUrl;
    private String mediaToken;
    private String baseUrl;
    private String mContentSourceId;
    private VideoData mVideoData;
    private boolean shouldUseOfflineDRM = false;

    public String getImageStreamUrl() {
        return mImageStreamUrl;
    }

    public void setImageStreamUrl(String imageStreamUrl) {
        mImageStreamUrl = imageStreamUrl;
    }

    /**
     * Uses instanceof, so subclass instances can compare equal; Objects.equals makes each null
     * field match only another null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof VideoStreamData))
            return false;
        VideoStreamData that = (VideoStreamData) o;
        return shouldUseOfflineDRM == that.shouldUseOfflineDRM && Objects.equals(mImageStreamUrl, that.mImageStreamUrl) && Objects.equals(mContentSourceId, that.mContentSourceId) && Objects.equals(mVideoData, that.mVideoData) && Objects.equals(adTagParams, that.adTagParams) && Objects.equals(signature, that.signature) && Objects.equals(mThePlatformResponse, that.mThePlatformResponse) && Objects.equals(streamUrl, that.streamUrl) && Objects.equals(licenseUrl, that.licenseUrl) && Objects.equals(mediaToken, that.mediaToken) && Objects.equals(baseUrl, that.baseUrl) && Objects.equals(loadControl, that.loadControl);
    }

    /**
     * Hashes the same fields equals compares; since all are mutable, changing one after storing
     * the object in a hash-based collection makes it unfindable there.
     */
    @Override
    public int hashCode() {
        return Objects.hash(mImageStreamUrl, mContentSourceId, mVideoData, adTagParams, signature, mThePlatformResponse, streamUrl, licenseUrl, mediaToken, baseUrl, shouldUseOfflineDRM, loadControl);
    }

    public String getContentSourceId() {
        return mContentSourceId;
    }

    public void setContentSourceId(String contentSourceId) {
        mContentSourceId = contentSourceId;
    }

    public VideoData getVideoData() {
        return mVideoData;
    }

    public void setVideoData(VideoData videoData) {
        mVideoData = videoData;
    }

    public Map<String, String> getAdTagParams() {
        return adTagParams;
    }

    /**
     * Stores the caller's map itself, so later changes to that map show through getAdTagParams and
     * shift equals and hashCode.
     */
    public void setAdTagParams(Map<String, String> adTagParams) {
        this.adTagParams = adTagParams;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    public String getLicenseUrl() {
        return licenseUrl;
    }

    public void setLicenseUrl(String licenseUrl) {
        this.licenseUrl = licenseUrl;
    }

    public ThePlatformResponse getThePlatformResponse() {
        return mThePlatformResponse;
    }

    public void setThePlatformResponse(ThePlatformResponse thePlatformResponse) {
        mThePlatformResponse = thePlatformResponse;
    }

    public String getMediaToken() {
        return mediaToken;
    }

    public void setMediaToken(String mediaToken) {
        this.mediaToken = mediaToken;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * Reads the flag set only by setShouldUseOfflineDRM; false until that is called.
     */
    public boolean shouldUseOfflineDRM() {
        return shouldUseOfflineDRM;
    }

    /**
     * The parameter name is passed straight into the flag with no other check.
     */
    public void setShouldUseOfflineDRM(boolean islevel3) {
        shouldUseOfflineDRM = islevel3;
    }
}
