package com.briridor.virtuososdk.interfaces.toolkit;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;

import com.briridor.virtuososdk.Common;
import com.briridor.virtuososdk.internal.interfaces.IEngVFile;

/**
 * A single-file asset (type 1): one remote file downloaded to one local path.
 */
final class VirtuosoFile extends AbstractVirtuosoAsset implements IEngVFile {

	String filePath;
	String mimeType;
	String title;

	VirtuosoFile() {
		super(Common.AssetIdentifierType.FILE_IDENTIFIER, 0);
	}

	VirtuosoFile(Parcel in) {
		super(in);
	}

	VirtuosoFile(Cursor c) {
		// this() sets the file identifier type and subtype 0. The row's shared columns are read
		// after it.
		this();
		AssetRows.read(this, c);
		filePath = AssetRows.string(c, "filePath");
		mimeType = AssetRows.string(c, "mimeType");
	}

	@Override
	protected void readFromParcel(Parcel in) {
		// Must read in the order writeToParcel writes: the base fields, then filePath, mimeType
		// and title.
		super.readFromParcel(in);
		filePath = readStringProperty(in);
		mimeType = readStringProperty(in);
		title = readStringProperty(in);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		writeStringProperty(dest, filePath);
		writeStringProperty(dest, mimeType);
		writeStringProperty(dest, title);
	}

	void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String getExpectedMimeType() {
		return mimeType;
	}

	@Override
	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	@Override
	public String getFilePath() {
		return filePath;
	}

	@Override
	public String internalFilePath() {
		return filePath;
	}

	@Override
	public void setFilePath(String path) {
		filePath = path;
	}

	@Override
	public void regenerateFilePath(ContentResolver resolver, String authority, Context context) {
		String path = VirtuosoContentBox.assetFilePath(this, resolver, authority, context);
		// A null path from assetFilePath keeps the current one.
		if (path != null) {
			filePath = path;
		}
	}

	@Override
	public double percentWeighting() {
		return 1.0;
	}

	@Override
	public ContentValues getContentValues() {
		// title is not a column here, so an instance built from a Cursor has a null title.
		ContentValues cv = AssetRows.write(this);
		cv.put("filePath", filePath);
		cv.put("mimeType", mimeType);
		return cv;
	}
}
