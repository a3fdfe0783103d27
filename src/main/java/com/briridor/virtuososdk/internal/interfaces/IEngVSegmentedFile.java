package com.briridor.virtuososdk.internal.interfaces;

import android.content.ContentResolver;
import android.content.Context;

import com.briridor.virtuososdk.client.ISegment;
import com.briridor.virtuososdk.client.ISegmentedAsset;
import com.briridor.virtuososdk.exceptions.AssetCreationFailedException;
import com.briridor.virtuososdk.internal.interfaces.hss.IHssManifest;
import com.briridor.virtuososdk.internal.interfaces.m3u8.IHlsManifest;

import java.util.List;
import java.util.Set;

/**
 * A segmented asset such as HLS, HSS or DASH; it owns its segment rows and the iteration used to
 * hand them to the downloader.
 */
public interface IEngVSegmentedFile extends ISegmentedAsset, IEngVAsset {

	/**
	 * Get the codecs
	 * @return the codecs required to play
	 */
	String codecs();

	/**
	 * The expected final size of a file set during validation (including segments and resources, excluding re-encoding)
	 * @param validatedFinalSize the expected size of the file including segments and resources
	 */
	void setValidatedFinalSize(double validatedFinalSize);

	/**
	 * The height of the video in pixels
	 * @return the height of the video in pixels
	 */
	int getHeight();

	/**
	 * The width of the video in pixels
	 * @return the width of the video in pixels
	 */
	int getWidth();

	/**
	 * The type of playlist.
	 * @return the type, either VOD or LIVE/EVENT
	 */
	String playlistType();

	/**
	 * Get the current version
	 * @return The current version
	 */
	String version();
	
	/**
	 * Get the expected total number of segments to download
	 */
	int getVideoCompletedCount();
	
	/**
	 * Return the URL of the playback manifest
	 */
	String getPlaybackManifest();
	
	/**
	 * set the expected number of segments to be completed.
	 * Note that this figure is an absolute lower bound.
	 * @param count the count
	 */
	public void setVideoCompletedCount(int count);

	/**
	 * Set the local base download directory for this file
	 * @param baseDir
	 */
	void setLocalBaseDir(String baseDir);



	/**
	 * set the number of completed segments of the videoonly
	 * @param count
	 */
	public void setCompletedCount(int count);

	/**
	 * Increments the segment error count and returns the new value, so callers can compare it to a
	 * limit in one step.
	 */
	int incrementAndGetSegmentErrorCount();
	/**
	 * Remove the asset from the database and any associated segments or licenses
	 * @param cr content resolver
	 */
	public void removeSegments(ContentResolver cr);

	/**
	 * Get the count of segment for this asset
	 * 
	 * @param context the context
	 * @return The number of segments in the database
	 */
	public int getCompletedCount(Context context);

	/**
	 * Fetch any licenses that might be required for this file.
	 * This has no effect if no segments point to a license.
	 */
	public boolean fetchLicenses(Context context);

	/**
	 * Call to make the downloader start downloading encryption keys
	 */
	public boolean downloadEncryptionKeys();

	/**
	 * Get the apparently pending fragments
	 * @param context the context
	 * @return the pending fragments
	 */
	List<IEngVirtuosoFileSegment> pendingFragments(Context context);

	/**
	 * Get the next segment and update the database to reflect the fact that it is pending
	 * @param context the context
	 * @return the next segment
	 */
	public IEngVirtuosoFileSegment getNextDownloadSegment(Context context);

	/**
	 * Get the next segment that is not in the excluded set
	 * @param context the context
	 * @param excluded the excluded segments
	 * @return the next segment
	 */
	public IEngVirtuosoFileSegment getNextDownloadSegment(Context context, Set<Integer> excluded);


	/**
	 * call this to init the iteration of the segment provider so that up to the full number of licenses can be retrieved and downloaded in one go.
	 * This doesn't apply to HLS where we pick only the size of the next file, but only to HSS, and then rarely
	 */
	public void initDownloadSegmentProvider();
	
	/**
	 * call this to close the iteration of the segment provider
	 */
	public void finalizeDownloadSegmentProvider();
	
	/**
	 * Update the fragment once it has been downloaded
	 * @param context the context
	 * @param segment
	 * @return Whether this was successful or not
	 */
	public boolean downloaderUpdateSegment(Context context, IEngVirtuosoFileSegment segment);
	
	/**
	 * Set the manifest for the specific asset and process the segments in the manifest.
	 * @param man the manifest
	 */
	public void populate(IHssManifest man, int width, int height, String oauth) throws AssetCreationFailedException;
	
	/**
	 * Get all segments for the asset. Beware, these should not be in particular order
	 * @param context the context
	 * @return the segments for the file. Returns the empty list if no segments or the asset is not in the database
	 */
	public List<ISegment> getAllSegments(Context context);

	/**
	 * Get all segments of a certain type and subtype
	 * @param context the context
	 * @param type the segment type
	 * @param subtype the segment subtype
	 * @return their segments of this type and subtype that belong to a file, orderInSequence is returned in the IVirtuosoFileSegment object
	 */
	List<ISegment> getSegmentsForTypes(Context context, int type, String subtype);

	/**
	 * Get all segments of a certain type and subtype
	 * @param context the context
	 * @param type the segment type as a string of the Integer
	 * @param subtype the segment subtype
	 * @return their segments of this type and subtype that belong to a file, orderInSequence is returned in the IVirtuosoFileSegment object
	 */
	List<ISegment> getSegmentsForTypes(Context context, String type, String subtype);

	/**
	 * HLS form of populate; the index argument is passed through with the manifest and the bearer
	 * string.
	 */
	void populate(IHlsManifest man, int index, String oauth) throws AssetCreationFailedException;

	/**
	 * Clears the count that incrementAndGetSegmentErrorCount raises.
	 */
	void resetSegmentErrorCount();

	/**
	 *  regenerate the file path.
	 *  Only really used as part of importing or exporting from the database
	 */
	void regenerateFilePath(ContentResolver resolver, String baseDirectory, Context context);

}
