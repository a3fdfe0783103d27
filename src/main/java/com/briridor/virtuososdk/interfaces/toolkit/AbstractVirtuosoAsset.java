/*
 * Holds the state of one downloadable asset: its feed link, download progress and sizes, status,
 * retry and error counters, availability window and dates, custom headers, and the last download
 * permission result. It also moves that state across an Android Parcel. readFromParcel and
 * writeToParcel must handle the fields in exactly the same order, after the superclass's own
 * fields, so any new field has to be added at the same position in both. Some setters validate or
 * clamp their input (asset id, URL, error count, expected size, eap, ead), while the rest store
 * values as given. getFractionComplete reports progress by dividing the current size by the
 * expected size, or by the content length when the expected size is not set.
 */
package com.briridor.virtuososdk.interfaces.toolkit;

import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;

import com.briridor.virtuososdk.Common;
import com.briridor.virtuososdk.client.IAssetPermission;
import com.briridor.virtuososdk.internal.interfaces.IEngVAsset;
import com.briridor.virtuososdk.utility.CommonUtil;

import java.net.MalformedURLException;
import java.net.URL;

abstract class AbstractVirtuosoAsset extends FeedBase implements IEngVAsset
{

    /** The feed UUID. */
    String feedUuid = "";

    /** The download status. */
    int downloadStatus = 0;

    /** The time at which the download completed. */
    long completionTime;

    /** This is the time that the asset was first played on the client, if it has been played.*/
    long firstPlayTime;

    /** The playable content status. */
    int contentState = 0;

    /** Whether the asset is in a pending state*/
    boolean pending = true;

    /** Status Code for the asset*/
    int statusCode = 0;

    /** Count of retries */
    int retryCount = 0;

    /** The url.
     * required*/
    String assetUrl;

    /** The asset id.
     * required*/
    String assetId;

    /** The metadata. */
    String metadata;

    /** The expected size. */
    double expectedSize = 0;

    /** The content length. */
    double contentLength = -1;

    /** The error count. */
    long errorCount;

    /** The current size. */
    CommonUtil.AtomicDouble currentSize = new CommonUtil.AtomicDouble(0);

    /** The download start window. */
    long startWindow = 0;

    /** The download end window. */
    long endWindow = Long.MAX_VALUE;

    /** The Earliest Download date. */
    long ead = -1;

    /** The Expiry Date for the asset. */
    long eap = -1;

    /** Whether the asset was auto-created*/
    boolean autoCreated = false;

    /** Whether the asset is subscribed for periodic downloads*/
    boolean subscribed = false;

    /** A JSON string containing custom headers for the asset*/
    String customHeaders;

    //Last asset permission response
	IAssetPermission permissionResponse;

	//The last permission code received
	int downloadPermissionCode = -1;

	/**
	 * Cached remote download limit
	 */
	int assetDownloadLimit = -1;

    /**
     * Every field is filled by readFromParcel in writeToParcel's order; the field initializers
     * have already run, so the parcel values replace them.
     */
    public AbstractVirtuosoAsset(Parcel in)
	{
		readFromParcel(in);
	}

	AbstractVirtuosoAsset()
	{
		super();
		// Replaces the empty-string initializer with null, so a newly built asset has no feed
		// until setFeedUuid is called.
		feedUuid=null;
	}

	AbstractVirtuosoAsset( int uuid, int id )
	{
		super(uuid, id);
		feedUuid = null;
	}
	
	@Override
	public String toString()
	{
		// The expected size is cast to long, so any fractional part is dropped from the printed
		// value.
		return "VirtuosoAsset:[ asset: " + assetId + ", curr_size: " +  currentSize.longValue() + ", expected_size: " + (long)expectedSize + "]"; 
	}

	@Override
	protected void readFromParcel(Parcel in) 
	{
		// Superclass fields come first here because writeToParcel lets the superclass write first;
		// the two orders must match.
		super.readFromParcel(in);
		feedUuid = readStringProperty(in);
		downloadStatus = in.readInt();
		completionTime = in.readLong();
		contentState = in.readInt();
		// Booleans travel as ints, and only 1 reads back as true; writeToParcel writes 1 or 0.
		pending = in.readInt() == 1;
		firstPlayTime = in.readLong();
		statusCode = in.readInt();
		retryCount = in.readInt();
		assetUrl = readStringProperty(in);
		assetId = readStringProperty(in);
		metadata = readStringProperty(in);
		expectedSize = in.readDouble();
		contentLength = in.readDouble();
		currentSize.set( in.readDouble() );
		errorCount = in.readLong();
		startWindow = in.readLong();
		endWindow = in.readLong();
		eap = in.readLong();
		ead = in.readLong();
		autoCreated = in.readInt() == 1;
		subscribed = in.readInt() == 1;
		customHeaders = readStringProperty(in);
        downloadPermissionCode = in.readInt();
        // The permission object travels as the Base64 string produced by
        // Common.Base64Serialization.serialize in writeToParcel, and the cast expects that string
        // to decode to an IAssetPermission.
        permissionResponse = (IAssetPermission) Common.Base64Serialization.deserialize(
            readStringProperty(in));
        assetDownloadLimit = in.readInt();
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		super.writeToParcel(dest, flags);
		writeStringProperty(dest, feedUuid);
		dest.writeInt(downloadStatus);
		dest.writeLong(completionTime);
		dest.writeInt(contentState);
		dest.writeInt((pending) ? 1 : 0);
		dest.writeLong(firstPlayTime);
		dest.writeInt(statusCode);
		dest.writeInt(retryCount);
		writeStringProperty(dest, assetUrl);
		writeStringProperty(dest, assetId);
		writeStringProperty(dest, metadata);
		dest.writeDouble(expectedSize);
		dest.writeDouble(contentLength);
		dest.writeDouble( currentSize.get() );
		dest.writeLong(errorCount);
		dest.writeLong(startWindow);
		dest.writeLong(endWindow);
		// eap is written before ead, matching readFromParcel; swapping only one side would
		// exchange the expiry and earliest-download dates.
		dest.writeLong(eap);
		dest.writeLong(ead);
		dest.writeInt((autoCreated) ? 1 : 0);
        dest.writeInt((subscribed) ? 1 : 0);
        writeStringProperty(dest, customHeaders);
        dest.writeInt(downloadPermissionCode);
        writeStringProperty(dest, Common.Base64Serialization.serialize(permissionResponse));
        dest.writeInt(assetDownloadLimit);
	}

	@Override
	public void setDownloadPermissionCode(int downloadPermissionCode) {
		this.downloadPermissionCode = downloadPermissionCode;
	}

	@Override
	public int getDownloadPermissionCode() {
		return downloadPermissionCode;
	}

	@Override
	public IAssetPermission getLastPermissionResponse() {
		return permissionResponse;
	}

	@Override
	public String getPermissionResponseString() {
		// Returns null when no permission response has been stored, rather than calling toString
		// on null.
		if(permissionResponse == null) return null;
		else return permissionResponse.toString();
	}

	@Override
	public void setPermissionResponse(IAssetPermission permissionResponse) {
		this.permissionResponse = permissionResponse;
	}

	@Override
	public String getBase64AssetPermission() {
		// Uses the same encoding that writeToParcel puts into the parcel.
		return Common.Base64Serialization.serialize(this.permissionResponse);
	}

	@Override
	public String feedUuid() {
		return feedUuid;
	}

	@Override
	public void setFeedUuid(String uuid) {
		feedUuid = uuid;
	}

	@Override
	public int getDownloadStatus() {
		return downloadStatus;
	}

	@Override
	public void setDownloadStatus(int status) {
		downloadStatus = status;	
	}

	@Override
	public void setCompletionTime(long time) {
		completionTime = time;	
	}

	@Override
	public long getCompletionTime() {
		return completionTime;
	}

	@Override
	public void setFirstPlayTime(long time) {
		firstPlayTime = time;
	}

	@Override
	public long getFirstPlayTime() {
		return firstPlayTime;
	}

	@Override
	public void setContentState(int state) {
		contentState = state;
	}

	@Override
	public int getContentState() {
		return contentState;
	}

	@Override
	public void setPending(boolean pending) {
		this.pending = pending;
	}

	@Override
	public int getLastStatusCode() {
		return statusCode;
	}

	@Override
	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	@Override
	public int retryCount() {
		return retryCount;
	}

	@Override
	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	@Override
	public void setAssetId(String aAssetId) {
		// TextUtils.isEmpty is true for both null and zero-length strings, so both are rejected.
		if ( TextUtils.isEmpty(aAssetId) )
			throw new IllegalArgumentException("aAssetId must be provided");
		this.assetId = aAssetId;
	}

	@Override
	public String getAssetURL() {
		return assetUrl;
	}

	@Override
	public String getAssetId() {
		return assetId;
	}

	@Override
	public String getMetadata() {
		return metadata;
	}

	@Override
	public double getExpectedSize() {
		return expectedSize;
	}

	@Override
	public long getErrorCount() {
		return errorCount;
	}

	@Override
	public double getCurrentSize() {
		// A negative stored size is reported as 0 to callers, but the field itself is left
		// unchanged.
		double size = currentSize.get();
		if ( size < 0 )
			return 0;
		return size;
	}

	@Override
	public double getFractionComplete()
	{
		// The expected size is preferred, and the content length is the fallback. For example,
		// with expectedSize -1, contentLength 2000 and currentSize 500, the result is 500/2000 =
		// 0.25; if both sizes are zero or negative, 0 is returned instead of dividing.
		double size = getExpectedSize();
		if ( size <= 0 )
			size = getContentLength();
		if ( size <= 0 )
			return 0;
		else
			return ( currentSize.get() / size );
	}

	@Override
	public void setAssetUrl(String aAssetUrl)
	{
		if ( TextUtils.isEmpty(aAssetUrl) )
			throw new IllegalArgumentException("aAssetUrl must be provided");
		
		try 
		{
			// The URL object is built only to check that the string parses; a string with no
			// protocol or an unknown protocol raises MalformedURLException, which becomes
			// IllegalArgumentException.
			new URL(aAssetUrl);
		} 
		catch (MalformedURLException e) 
		{
			throw new IllegalArgumentException("aAssetUrl must be a valid URL");
		} 
		
		this.assetUrl = aAssetUrl;
	}

	@Override
	public void setMetadata(String metadata) {
		this.metadata = metadata;
	}

	@Override
	public void setExpectedSize(double aExpectedSize)
	{
		// Any negative input, for example -5, is normalised to -1, the same marker that
		// getFractionComplete treats as unset.
		if ( aExpectedSize < 0  )
		{
			aExpectedSize = -1;
		}
		this.expectedSize = aExpectedSize;
		
	}

	@Override
	public void setErrorCount(long aErrorCount)
	{
		// Zero is accepted, but any negative count throws before the field is touched.
		if ( aErrorCount < 0 )
			throw new IllegalArgumentException("aErrorCount must be greater than or equal 0");
		
		this.errorCount = aErrorCount;
	}

	@Override
	public void setCurrentSize(double current_size) {
		currentSize.set(current_size);
	}

	@Override
	public void setStartWindow(long startDate) {
		startWindow = startDate;
	}

	@Override
	public void setEndWindow(long endDate) {
		endWindow = endDate;
	}

	@Override
	public long getStartWindow() {
		return startWindow;
	}

	@Override
	public long getEndWindow() {
		return endWindow;
	}

	@Override
	public long getEap() {
		return eap;
	}

	@Override
	public void setEap(long expiryDate) {
		// Negative dates collapse to -1, which matches the field's initial value for no date.
		if ( expiryDate < 0 )
			expiryDate = -1;
		eap = expiryDate;
	}

	@Override
	public long getEad() {
		return ead;	
	}

	@Override
	public void setEad(long earliestAvailable) {
		// Normalised the same way as setEap: any negative input becomes -1.
		if ( earliestAvailable < 0 )
			earliestAvailable = -1;
		ead = earliestAvailable;
	}

	@Override
	public void setAutoCreated(boolean autoCreated) {
		this.autoCreated = autoCreated;
	}

	@Override
	public boolean autoCreated() {
		return autoCreated;
	}

	@Override
	public void setSubscribed(boolean subscribed) {
		this.subscribed = subscribed;
	}

	@Override
	public boolean subscribed() {
		return subscribed;
	}

	@Override
	public void setCustomHeaders(Bundle headers) {
	    // Headers are kept as a JSON string under the key "headers"; getCustomHeaders reads them
	    // back with the same key, so the two keys must stay equal.
	    customHeaders = CommonUtil.bundleToJsonString(headers, "headers");
	}

	@Override
	public Bundle getCustomHeaders() {
	    return CommonUtil.jsonStringToBundle(customHeaders, "headers");	
	}

	@Override
	public String customHeaderString() {
		// Returns the raw JSON string without converting it to a Bundle.
		return customHeaders;
	}

	@Override
	public void setContentLength(double contentLength) {
		this.contentLength = contentLength;
	}

	@Override
	public double getContentLength() {
		return contentLength;
	}

	@Override
	public boolean isPending() {
		return this.pending;
	}

	@Override
	public int getAssetDownloadLimit() {
		return assetDownloadLimit;
	}

	@Override
	public void setAssetDownloadLimit(int downloadLimit) {
		// Stored as given; -1 is the initial value before any limit has been cached.
		assetDownloadLimit = downloadLimit;
		
	}

}
