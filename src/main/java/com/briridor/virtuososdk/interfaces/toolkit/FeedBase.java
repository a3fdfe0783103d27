package com.briridor.virtuososdk.interfaces.toolkit;

import android.os.Parcel;

import com.briridor.virtuososdk.internal.interfaces.IEngVIdentifier;

import java.util.UUID;

/**
 * The identity every stored SDK object shares: its row id, its uuid, its type (a
 * {@link com.briridor.virtuososdk.Common.AssetIdentifierType}, or 5 for a feed) and subtype, and the
 * authority of the provider that holds it. A parcel starts with the type, so that a creator can
 * tell which class to build.
 */
public abstract class FeedBase implements IEngVIdentifier {

	/** The row id; 0 or less until the row is inserted. */
	int rowId;
	/** The uuid of this object (for a feed, the feed's uuid). */
	String feedUuid;
	/**
	 * A parcel starts with this value, which identifierFromParcel peeks at.
	 */
	int type;
	int subType;
	String clientAuthority;

	FeedBase() {
		// Type and subtype 0 fall to the generic identifier when read from a parcel.
		this(0, 0);
	}

	FeedBase(int type, int subType) {
		this.type = type;
		this.subType = subType;
		// Every new object gets a fresh random uuid. setUuid() and readFromParcel() replace it.
		this.feedUuid = UUID.randomUUID().toString();
	}

	@Override
	public int getId() {
		return rowId;
	}

	@Override
	public void setId(int id) {
		rowId = id;
	}

	@Override
	public String getUuid() {
		return feedUuid;
	}

	@Override
	public void setUuid(String uuid) {
		feedUuid = uuid;
	}

	@Override
	public int getType() {
		return type;
	}

	@Override
	public void setType(int type) {
		this.type = type;
	}

	public int getSubType() {
		return subType;
	}

	@Override
	public String clientProviderAuth() {
		return clientAuthority;
	}

	@Override
	public void setClientProviderAuth(String auth) {
		clientAuthority = auth;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/** Reads what {@link #writeToParcel} wrote, the type included. */
	protected void readFromParcel(Parcel in) {
		// Must read in the same order writeToParcel writes. Subclasses must call this before
		// reading their own fields.
		type = in.readInt();
		subType = in.readInt();
		rowId = in.readInt();
		feedUuid = readStringProperty(in);
		clientAuthority = readStringProperty(in);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The type is written first so a creator can peek at it. Moving it would break
		// identifierFromParcel.
		dest.writeInt(type);
		dest.writeInt(subType);
		dest.writeInt(rowId);
		writeStringProperty(dest, feedUuid);
		writeStringProperty(dest, clientAuthority);
	}

	/** Writes a string that may be null. */
	protected static void writeStringProperty(Parcel dest, String value) {
		// A 0/1 flag comes before the string, so only readStringProperty may read it back. Any
		// other read would misalign the parcel.
		dest.writeInt(value == null ? 0 : 1);
		if (value != null) {
			dest.writeString(value);
		}
	}

	protected static String readStringProperty(Parcel in) {
		return in.readInt() == 0 ? null : in.readString();
	}
}
