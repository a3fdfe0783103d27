package com.briridor.virtuososdk.interfaces.toolkit;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.briridor.virtuososdk.database.impl.provider.FileSegment;
import com.briridor.virtuososdk.internal.interfaces.IEngVirtuosoFileSegment;
import com.briridor.virtuososdk.utility.CommonUtil;

/**
 * One row of the fragment table: a piece of a segmented asset to download (a media segment, an
 * initialisation segment or a key), or a raw row that only keeps a line or element of the manifest
 * (a tag and its value, or an element with its attributes) so that the local proxy can write the
 * manifest back.
 */
final class VirtuosoFileSegment implements IEngVirtuosoFileSegment {

	int id;
	String authority;
	String parentUuid;
	String remotePath;
	String filePath;
	/** The asset's base directory, from which a missing file path is made. */
	String baseDir;
	/**
	 * -1 here and in contentLength means the size is not known yet.
	 */
	double expectedSize = -1;
	double currentSize;
	double contentLength = -1;
	/**
	 * Status 10 means complete. markComplete sets it, and a save with it stamps completeTime.
	 */
	int downloadStatus = 1;
	int statusCode;
	int duration;
	boolean encrypted;
	String encMethod;
	String encData;
	String customHeaders;
	boolean pending = true;
	boolean raw;
	String rawTag;
	String rawData;
	String rawAttribs;
	int rawId = -1;
	int rawParent = -1;
	int fileType;
	String fileSubtype;
	String mimeType;
	boolean markedComplete;

	VirtuosoFileSegment(String authority, String parentUuid, String baseDir) {
		this.authority = authority;
		this.parentUuid = parentUuid;
		this.baseDir = baseDir;
	}

	/**
	 * The defaults given here match the field defaults.
	 */
	VirtuosoFileSegment(String authority, String baseDir, Cursor c) {
		this(authority, AssetRows.string(c, "parentUuid"), baseDir);
		id = (int) AssetRows.number(c, "_id", 0);
		remotePath = AssetRows.string(c, "assetUrl");
		filePath = AssetRows.string(c, "filePath");
		expectedSize = AssetRows.real(c, "expectedSize", -1);
		currentSize = AssetRows.real(c, "currentSize", 0);
		contentLength = AssetRows.real(c, "contentLength", -1);
		downloadStatus = (int) AssetRows.number(c, "errorType", 1);
		statusCode = (int) AssetRows.number(c, "httpStatusCode", 0);
		duration = (int) AssetRows.number(c, "duration", 0);
		encrypted = AssetRows.number(c, "enc_fragment", 0) == 1;
		encMethod = AssetRows.string(c, "enc_method");
		encData = AssetRows.string(c, "enc_data");
		customHeaders = AssetRows.string(c, "customHeaders");
		pending = AssetRows.number(c, "pending", 1) == 1;
		raw = AssetRows.number(c, "isRaw", 0) == 1;
		rawTag = AssetRows.string(c, "rawTag");
		rawData = AssetRows.string(c, "rawData");
		rawAttribs = AssetRows.string(c, "rawAttribs");
		rawId = (int) AssetRows.number(c, "rawId", -1);
		rawParent = (int) AssetRows.number(c, "rawParent", -1);
		fileType = (int) AssetRows.number(c, "fileType", 0);
		fileSubtype = AssetRows.string(c, "fileSubtype");
		mimeType = AssetRows.string(c, "mimeType");
		// This is not a column of its own; it is derived from status 10.
		markedComplete = downloadStatus == 10;
	}

	/** A raw row: a tag or element of the manifest, kept for the proxy. */
	static VirtuosoFileSegment raw(String authority, String parentUuid, String tag, String data, String attribs) {
		// The cast picks the three-String constructor over the Cursor one. With a null base
		// directory, generateFilePath leaves a raw row without a path.
		VirtuosoFileSegment s = new VirtuosoFileSegment(authority, parentUuid, (String) null);
		s.raw = true;
		s.rawTag = tag;
		s.rawData = data;
		s.rawAttribs = attribs;
		// Raw rows are stored as complete and not pending, so nothing tries to download them.
		s.downloadStatus = 10;
		s.pending = false;
		return s;
	}

	@Override
	public ContentValues updatevalues(boolean saveSize) {
		ContentValues cv = new ContentValues();
		cv.put("parentUuid", parentUuid);
		cv.put("assetUrl", remotePath);
		cv.put("filePath", filePath);
		if (saveSize) {
			cv.put("expectedSize", expectedSize);
			cv.put("currentSize", currentSize);
			cv.put("contentLength", contentLength);
		}
		cv.put("errorType", downloadStatus);
		cv.put("httpStatusCode", statusCode);
		cv.put("duration", duration);
		cv.put("enc_fragment", encrypted ? 1 : 0);
		cv.put("enc_method", encMethod);
		cv.put("enc_data", encData);
		cv.put("customHeaders", customHeaders);
		cv.put("pending", pending ? 1 : 0);
		cv.put("isRaw", raw ? 1 : 0);
		cv.put("rawTag", rawTag);
		cv.put("rawData", rawData);
		cv.put("rawAttribs", rawAttribs);
		cv.put("rawId", rawId);
		cv.put("rawParent", rawParent);
		cv.put("fileType", fileType);
		cv.put("fileSubtype", fileSubtype);
		cv.put("mimeType", mimeType);
		long now = System.currentTimeMillis() / 1000;
		cv.put("modifyTime", now);
		if (downloadStatus == 10) {
			cv.put("completeTime", now);
		}
		return cv;
	}

	/** Inserts the row, or updates it once it has an id. */
	boolean save(Context context) {
		// save and update call each other only across the id check, so they cannot loop: an id
		// above 0 updates, anything else inserts.
		if (id > 0) {
			return update(context, true);
		}
		ContentValues cv = updatevalues(true);
		cv.put("creationTime", System.currentTimeMillis() / 1000);
		Uri uri = context.getContentResolver().insert(FileSegment.SegmentColumns.CONTENT_URI(authority), cv);
		// No row was created, so id stays 0 and the next save inserts again.
		if (uri == null) {
			return false;
		}
		id = (int) ContentUris.parseId(uri);
		return true;
	}

	@Override
	public boolean update(Context context, boolean saveSize) {
		if (id <= 0) {
			return save(context);
		}
		Uri uri = ContentUris.withAppendedId(FileSegment.SegmentColumns.CONTENT_URI(authority), id);
		return context.getContentResolver().update(uri, updatevalues(saveSize), null, null) > 0;
	}

	@Override
	public boolean saveOnCompleteMessage(Context context) {
		Cursor c = null;
		try {
			// Returns true unless the stored row has status 10 and this copy does not. It is also
			// true when no cursor or no row comes back.
			c = context.getContentResolver().query(FileSegment.SegmentColumns.CONTENT_URI(authority), new String[]{"errorType"},
					"_id=?", new String[]{Integer.toString(id)}, null);
			// a row that is already complete is not written back with an older state
			return c == null || !c.moveToFirst() || c.getInt(0) != 10 || downloadStatus == 10;
		} finally {
			if (c != null) c.close();
		}
	}

	@Override
	public void generateFilePath() {
		if (TextUtils.isEmpty(remotePath) || baseDir == null) {
			return;
		}
		String name = Uri.parse(remotePath).getLastPathSegment();
		if (TextUtils.isEmpty(name)) {
			name = "segment";
		}
		if (encrypted && !name.endsWith(".key")) {
			name = name + ".key";
		}
		String dir = baseDir.endsWith("/") ? baseDir : baseDir + "/";
		if (!TextUtils.isEmpty(fileSubtype)) {
			dir = dir + fileSubtype + "/";
		}
		filePath = dir + id + "-" + name;
	}

	@Override public String getParentUuid() { return parentUuid; }
	@Override public boolean isEncryptionSegment() { return encrypted; }
	@Override public String getRemotePath() { return remotePath; }
	@Override public void setRemotePath(String remotePath) { this.remotePath = remotePath; }
	@Override public String getFilePath() { return filePath; }
	@Override public String internalFilePath() { return filePath; }
	@Override public void setFilePath(String filePath) { this.filePath = filePath; }
	@Override public int getDownloadStatus() { return downloadStatus; }
	@Override public void setDownloadStatus(int status) { downloadStatus = status; }
	@Override public double getExpectedSize() { return expectedSize; }
	@Override public void setExpectedSize(double expectedSize) { this.expectedSize = expectedSize; }
	@Override public double getContentLength() { return contentLength; }
	@Override public void setContentLength(double contentLength) { this.contentLength = contentLength; }
	@Override public double getCurrentSize() { return currentSize; }
	@Override public void setCurrentSize(double currentSize) { this.currentSize = currentSize; }
	@Override public void setCustomHeaders(Bundle headers) { customHeaders = CommonUtil.bundleToJsonString(headers, "headers"); }
	@Override public Bundle getCustomHeaders() { return CommonUtil.jsonStringToBundle(customHeaders, "headers"); }
	@Override public int getLastStatusCode() { return statusCode; }
	@Override public void setStatusCode(int statusCode) { this.statusCode = statusCode; }
	@Override public int getId() { return id; }
	@Override public boolean isPending() { return pending; }
	@Override public void setPending(boolean pending) { this.pending = pending; }
	@Override public boolean isRawDataSegment() { return raw; }
	@Override public String getTemplatedSubtypeSub() { return fileSubtype; }
	@Override public String getTemplatedSubtypeSubTag() { return rawTag; }
	@Override public String getRawData() { return rawData; }
	@Override public String getRawAttribs() { return rawAttribs; }
	@Override public String getRawTag() { return rawTag; }
	@Override public int getRawId() { return rawId; }
	@Override public int getRawParent() { return rawParent; }
	@Override public int getDuration() { return duration; }
	@Override public int getType() { return fileType; }
	@Override public void setType(int type) { fileType = type; }
	@Override public String getSubtype() { return fileSubtype; }
	@Override public void setSubtype(String subType) { fileSubtype = subType; }
	@Override public String getMimeType() { return mimeType; }
	@Override public void setMimeType(String mimeType) { this.mimeType = mimeType; }
	@Override public String encryptMethod() { return encMethod; }
	@Override public String encryptData() { return encData; }
	@Override public boolean isMarkedComplete() { return markedComplete; }
	@Override public void setMarkedComplete(boolean markedComplete) { this.markedComplete = markedComplete; }

	@Override
	public void markComplete() {
		// This is the same state raw rows are created with: complete and not pending.
		markedComplete = true;
		downloadStatus = 10;
		pending = false;
	}

	@Override
	public double FractionCompleteOfParent() {
		// Returns 0 when the content length is unknown (-1) or 0. For example, 250 of 1000 bytes
		// gives 0.25.
		return contentLength > 0 ? currentSize / contentLength : 0;
	}

	@Override
	public double percentWeighting() {
		return 1.0;
	}

	@Override
	public String toString() {
		return "Segment[" + id + " " + (raw ? rawTag : remotePath) + " status " + downloadStatus + "]";
	}
}
