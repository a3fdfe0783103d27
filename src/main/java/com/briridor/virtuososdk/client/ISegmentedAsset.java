package com.briridor.virtuososdk.client;

import android.content.Context;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

/**
 * Interface class returned for segmented assets tracked by the sdk.
 */
public interface ISegmentedAsset extends IAsset {

    /**
     * These values come back from segmentedFileType() and are passed as fileType to the create
     * methods. They must stay distinct from each other and from any other type codes returned by
     * getType().
     */
    public static final int SEG_FILE_TYPE_HLS = 6;
    /**
     * The HSS and MPD create methods accept either this value or SEG_FILE_TYPE_MPD as fileType.
     * Only those two values are documented for them.
     */
    public static final int SEG_FILE_TYPE_HSS = 7;
    /**
     * Passing SEG_FILE_TYPE_HLS to the HSS or MPD create methods falls outside their documented
     * fileType values. HLS assets go through createHLSSegmentedAsset, which takes no fileType.
     */
    public static final int SEG_FILE_TYPE_MPD = 8;
    /**
     * getDuration() returns this negative sentinel when parsing found no duration. Test for it
     * before any arithmetic. For example, summing durations of 120000 ms and an unknown asset
     * would yield 119999 instead of signalling "unknown".
     */
    public static final long DURATION_UNKNOWN = -1L;
    
    /**
     * Get the local base directory that this segmented asset downloads to
     * @return full path of base directory supporting all segments
     */
    String getLocalBaseDir();
    

    /**
     * Get the file type of the segmented asset
     * @return One of SEG_FILE_TYPE_HLS, SEG_FILE_TYPE_HSS or SEG_FILE_TYPE_MPD
     */
    int segmentedFileType();



    /**
     *  Get duration of the segmented asset if it can be determined by parsing the m3u8 file
     *  @return duration in milliseconds if available, DURATION_UNKNOWN if not
     */
    long getDuration();
    
    /**
     * Gets the target duration parsed from m3u8 if the super class has this data.  Be aware the m3u8 file appears to tie back to bandwidth so purging this object nullifies this information.
     * @return The playlist determined target duration.  0 not found or not set by super class
     */
    long getTargetDuration();
    
    /**
     * Retrieves the bitrate defined that this segmented asset represents.  This is determined if possible from the master and supplied as part of the bandwidth information.
     * @return the bitrate.  Zero if no known.   
     */
    public long getBitRate();
    
    /**
     * Retrieves the audio bitrate defined that this segmented asset represents.  This is determined if possible from the HLS program information.
     * @return the bitrate.  Zero if no known.
     */
    public long getAudioBitRate();
    
    /**
     * An estimated expected size of the segmented asset and the content length headers received by the requests gathered from headers and segmented.  Total returns the sum of the two values. Unlike the call for the IAsset interface we also calc the pending segments as we do not always have a guaranteed playlist.  This allows us to calc a projected value.
     * @return Total size of headers and segments tracked by the sdk from tracked entries. Headers and pending segments map into this value
     */
    double getExpectedSize();

    /**
     * Remove and add a list of urls to the index arrays:
     * 		Pending Segments - contains segments that could be further parsed
     * 		Pending Encryption Segments - contains encryption segments that represent lists of licenses required by the playback engine
     * 		Segments - contains segments that can be downloaded as is
     * Addition of segments with the same relative path + masked query parameters as those segments already in the segmented asset will throw an {@link UnhandledDownloadException}
     * @param urls Remove index items and add these urls in the formats as specified in the doccumentation
     * @return number of successful completions
     */
    int addSegments(List<String> urls);

    /**
     * Add a list of urls to the index arrays:
     *        Pending Segments - contains segments that could be further parsed
     *        Pending Encryption Segments - contains encryption segments that represent lists of licenses required by the playback engine
     *        Segments - contains segments that can be downloaded as is
     *        Addition of segments with the same relative path + masked query parameters as those segments already in the segmented asset will throw an IllegalArgumentException
     * @param context Context to identify the caller
     * @param urls Remove index items and add these urls in the formats as specified in the documentation
     * @return number of successful completions
     */
    int addSegments(Context context, List<String> urls);
    
    /**
     * Get a list of segments associated with this segmented type. Not storing any final target list of segments and allowing the app to determine what to download is acceptable as long as a target index is always tracked.
     * This method will return a full list and not free the contents as it has no way of identifying what has been freed and what hasn't. If implementing a segmented asset you should handle the freeing of memory as you used the segments.
     * @param context Object to identify the caller
     * @return A target list for consumption by the consumer. An empty target list means there are no more segments. A list of encryption segments should be handled on first occurrence of encountered keys only.
     */
    List<ISegment> getSegments(Context context);
    
    /** Get a list of targeted segments to consume and process. An empty target list means there are no more segments.
     * This method will return a full list and not free the contents as it has no way of identifying what has been freed and what hasn't. If implementing a segmented asset you should handle the freeing of memory as you use the segments.
     * @return A target list for consumption by the consumer. An empty target list means there are no more segments.
     */
    List<ISegment> getSegments();

    /**
     * Update a segment belonging to this segmented asset
     * @param context Context to identify the caller
     * @param segment the segment to be updated
     */
    void updateSegment(Context context, ISegment segment);
    
    /**
     * Check if all license segments have been downloaded and are present in the media manager database.
     * @param context : For identifying the caller.
     * @return true if all licenses present, with respect to the current playlist
     */
    boolean hasLicenses(Context context);

    /**
     * Get the playlist for this asset
     * @throws MalformedURLException
     */
    URL getPlaylist() throws MalformedURLException;


    /**
     * Get the total number of segments objects pending in the index
     * @return total segment count
     */
    int getTotalSegments();

    /**
     * Get the total number of segments downloaded
     * @return total segments complete
     */
	int getTotalSegmentsComplete();



    /**
     * The number of segments that reached error state associated with this segmented asset
     * @return total number of segment errors
     */
    int getSegmentErrorCount();

    /**
     * Indicates whether the segmented asset is DRM encrypted.
     * @return true if DRM encrypted
     */
    boolean isContentProtected();

    /**
     * Returns the uuid of the content protection scheme indicated for the segmented asset.
     * For example, 'edef8ba9-79d6-4ace-a3c8-27dcd51d21ed' indicates Widevine.
     * @return null value if the segmented asset is not DRM protected or if an unknown UUID is detected.
     */
    String contentProtectionUuid();

    /**
     * Whether the DRM scheme is supported.
     * Certain DRM schemes are not supported on certain devices. (E.g. Amazon's Kindle Fire devices support the 'Adobe Primetime' DRM scheme)
     * This method serves to sift out the unsupported segmented assets so that they can be left fully un-parsed.
     * @return return false if the SDK does not recognise the protectionUuid, otherwise true
     */
    boolean contentProtectionTypeIsSupported();
    
}
