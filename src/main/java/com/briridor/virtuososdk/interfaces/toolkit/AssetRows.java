package com.briridor.virtuososdk.interfaces.toolkit;

import android.content.ContentValues;
import android.database.Cursor;

import com.briridor.virtuososdk.client.IAssetPermission;
import com.briridor.virtuososdk.Common;

/**
 * Reads and writes the columns of the content table that every asset has.
 */
final class AssetRows {

	private AssetRows() {
	}

	/**
	 * A missing column and SQL NULL both give null, so narrower projections still read.
	 */
	static String string(Cursor c, String column) {
		int i = c.getColumnIndex(column);
		return i < 0 || c.isNull(i) ? null : c.getString(i);
	}

	/**
	 * The default covers both a missing column and a NULL value.
	 */
	static long number(Cursor c, String column, long defaultValue) {
		int i = c.getColumnIndex(column);
		return i < 0 || c.isNull(i) ? defaultValue : c.getLong(i);
	}

	static double real(Cursor c, String column, double defaultValue) {
		int i = c.getColumnIndex(column);
		return i < 0 || c.isNull(i) ? defaultValue : c.getDouble(i);
	}

	static void read(AbstractVirtuosoAsset a, Cursor c) {
		// 0 when absent, which FeedBase takes to mean the row is not inserted yet.
		a.rowId = (int) number(c, "_id", 0);
		a.setUuid(string(c, "uuid"));
		// type and subType keep their current values when the column is absent.
		a.type = (int) number(c, "contentType", a.type);
		a.subType = (int) number(c, "subContentType", a.subType);
		a.clientAuthority = string(c, "clientAuthority");
		a.assetUrl = string(c, "assetUrl");
		a.assetId = string(c, "assetId");
		a.metadata = string(c, "description");
		// -1 stands for an unknown size.
		a.expectedSize = real(c, "expectedSize", -1);
		a.contentLength = real(c, "contentLength", -1);
		a.currentSize.set(real(c, "currentSize", 0));
		a.errorCount = number(c, "errorCount", 0);
		// Column names and field names differ here and below. Keep read() and write() in step.
		a.downloadStatus = (int) number(c, "errorType", 0);
		a.completionTime = number(c, "completeTime", 0);
		a.firstPlayTime = number(c, "firstPlayTime", 0);
		a.contentState = (int) number(c, "contentState", 0);
		// Missing means pending. The value is stored as 1 or 0.
		a.pending = number(c, "pending", 1) == 1;
		a.statusCode = (int) number(c, "httpStatusCode", 0);
		a.retryCount = (int) number(c, "hlsRetryCount", 0);
		a.startWindow = number(c, "startWindow", 0);
		// A missing end means the window never closes.
		a.endWindow = number(c, "endWindow", Long.MAX_VALUE);
		a.ead = number(c, "ead", -1);
		a.eap = number(c, "eap", -1);
		a.autoCreated = number(c, "autoCreated", 0) == 1;
		a.subscribed = number(c, "subscribed", 0) == 1;
		a.customHeaders = string(c, "customHeaders");
		a.setFeedUuid(string(c, "feedUuid"));
		a.downloadPermissionCode = (int) number(c, "downloadPermissionCode", -1);
		String permission = string(c, "downloadPermissionResponse");
		// Holds the same Base64 form that write() stores.
		a.permissionResponse = permission == null ? null : (IAssetPermission) Common.Base64Serialization.deserialize(permission);
		a.assetDownloadLimit = (int) number(c, "assetDownloadLimit", -1);
	}

	/**
	 * _id is never written, so the row id is never changed through these values. Null fields are
	 * still put, so an update clears their columns.
	 */
	static ContentValues write(AbstractVirtuosoAsset a) {
		ContentValues cv = new ContentValues();
		cv.put("uuid", a.getUuid());
		cv.put("contentType", a.type);
		cv.put("subContentType", a.subType);
		cv.put("clientAuthority", a.clientAuthority);
		cv.put("assetUrl", a.assetUrl);
		cv.put("assetId", a.assetId);
		cv.put("description", a.metadata);
		cv.put("expectedSize", a.expectedSize);
		cv.put("contentLength", a.contentLength);
		cv.put("currentSize", a.currentSize.get());
		cv.put("errorCount", a.errorCount);
		cv.put("errorType", a.downloadStatus);
		cv.put("completeTime", a.completionTime);
		cv.put("firstPlayTime", a.firstPlayTime);
		cv.put("contentState", a.contentState);
		cv.put("pending", a.pending ? 1 : 0);
		cv.put("httpStatusCode", a.statusCode);
		cv.put("hlsRetryCount", a.retryCount);
		cv.put("startWindow", a.startWindow);
		cv.put("endWindow", a.endWindow);
		cv.put("ead", a.ead);
		cv.put("eap", a.eap);
		cv.put("autoCreated", a.autoCreated ? 1 : 0);
		cv.put("subscribed", a.subscribed ? 1 : 0);
		cv.put("customHeaders", a.customHeaders);
		cv.put("feedUuid", a.feedUuid());
		cv.put("downloadPermissionCode", a.downloadPermissionCode);
		cv.put("downloadPermissionResponse", a.getBase64AssetPermission());
		cv.put("assetDownloadLimit", a.assetDownloadLimit);
		return cv;
	}
}
