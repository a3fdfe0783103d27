package com.briridor.virtuososdk.internal.interfaces;

import android.content.ContentValues;
import android.content.Context;

import com.briridor.virtuososdk.client.ISegment;

/**
 * One downloadable piece of a segmented asset, stored as its own database row whose raw parent id
 * links to the owning asset.
 */
public interface IEngVirtuosoFileSegment extends ISegment, IDownloadable {

	/**
	 * Check if the segment should be saved. This is a check made just before writing to the DB.
	 * It may be used to make sure that segments passed to the downloader but now complete
	 * are not rewritted to the database. 
	 * 
	 * @param context the context
	 * @return true if the segment should be saved
	 */
	boolean saveOnCompleteMessage(Context context);
	/**
	 * To check of the segment raw data should simply be added as a string to the playlist
	 * @return true if the data is just added as straight text
	 */
	boolean isRawDataSegment();
	
	/**
	 * For segment that have template-based subtypes, this will give some breakdown of the type if that applies.
	 * In general, these will be quality levels for HLS, quality levels or tracks for MPEG DASH (the only ones
	 * that generate these columns)
	 * @return the subtype template word
	 */
	public String getTemplatedSubtypeSub();

	/**
	 * Tag in the manifest of the templated subtype
	 * @return The XML tag
	 */
	public String getTemplatedSubtypeSubTag();
	
	/**
	 * Data stored in the DB
	 */
	String getRawData();

	/**
	 * Attribs set in the DB
	 */	
	String getRawAttribs();
	
	/**
	 * Tag stored in the DB
	 */
	String getRawTag();
	
	/**
	 * Mark an active segment as being complete
	 */
	void markComplete();

	/**
	 * Indicate whether the segment was marked as completed (as opposed
	 * to having been downloaded as the system may not successfully update the 
	 * database
	 * @return true if we think the segment is already downloaded (but may not have ever been)
	 */
	boolean isMarkedComplete();

	/**
	 * Update the pending status
	 * @param b the new pending status
	 */
	void setPending(boolean b);

	/**
	 * Segment duration as an int; the unit is set by whatever populates the segment.
	 */
	int getDuration();
	
	/**
	 * Return the raw database id as an int.
	 * @return the raw database id
	 */
	int getRawId();

	/**
	 * The raw database id of the parent
	 * @return the parent id
	 */
	int getRawParent();

	/**
	 * Redeclared so the segment's type serves both the segment and the downloader contracts.
	 */
	@Override
	int getType();

    /**
     * Writes the segment back to the database; saveSize controls whether size fields are included,
     * matching updatevalues.
     */
    public boolean update(Context context, boolean saveSize);

	/**
	 * Type tag; pairs with getType above.
	 */
	void setType(int i);

	/**
	 * Mime type accessors for the segment file.
	 */
	String getMimeType();

	void setMimeType(String mimeType);

	void setSubtype(String subType);

    /**
     * Builds the values update writes; with saveSize false, size fields are left out so stored
     * sizes are kept.
     */
    public ContentValues updatevalues(boolean saveSize);

	/**
	 * The remote path must be set before generateFilePath, which derives the local name from it.
	 */
	void setRemotePath(String remotePath);

	String getSubtype();

	/**
	 * Encryption method and data for the segment, read as raw strings.
	 */
	String encryptMethod();

	String encryptData();

	/**
	 * Take a segment that was just populated with a file name (remote) and create a local filename.
	 * This can only happen once the segment parser has set the remote path correctly
	 */
	void generateFilePath();

	/**
	 * Local file path accessors; internalFilePath returns the stored location.
	 */
	void setFilePath(String filePath);

	String internalFilePath();

	/**
	 * Sets the flag read by isMarkedComplete; it can differ from the database's download state.
	 */
	void setMarkedComplete(boolean markedComplete);

	@Override
	void setStatusCode(int statusCode);

	@Override
	void setContentLength(double contentLength);

	@Override
	void setCurrentSize(double currentSize);

	@Override
	void setDownloadStatus(int downloadStatus);

	@Override
	void setExpectedSize(double expectedSize);

	/**
	 * takes the parent, which corresponds to a fragment row id
	 * and accesses the current size of asset. returns the fraction
	 * of the asset size the segment represents
	 * @return double percentage
	 */
	double FractionCompleteOfParent();
	
	/** This is the percentage weighting that is used to calculate how much this asset counts towards the updating of the playback service (m3u8-service)
	 * @return percentage weighting
	 */
	double percentWeighting();
}
