package com.briridor.virtuososdk.interfaces.toolkit;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.briridor.virtuososdk.backplane.Device;
import com.briridor.virtuososdk.backplane.DeviceData;
import com.briridor.virtuososdk.client.IBackplaneDevice;
import com.briridor.virtuososdk.client.IFile;
import com.briridor.virtuososdk.client.IIdentifier;
import com.briridor.virtuososdk.client.ISegmentedAsset;
import com.briridor.virtuososdk.exceptions.UnsupportedException;
import com.briridor.virtuososdk.internal.interfaces.IEngVEvent;
import com.briridor.virtuososdk.internal.interfaces.IVirtuosoEvent;

/**
 * The toolkit for the creation of the SDK's objects: identifiers, files, segmented assets and
 * events, and the parcel creators of its interfaces.
 */
public class InterfaceFactory {

	/**
	 * Protected so subclasses can call the protected factory methods.
	 */
	protected InterfaceFactory() {
	}

	// Creators: a parcel of an identifier starts with its type (see FeedBase).

	public static final Parcelable.Creator<IIdentifier> FD_CREATOR = new Parcelable.Creator<IIdentifier>() {
		@Override
		public IIdentifier createFromParcel(Parcel source) {
			// Dispatches on the type written at the start of the parcel.
			return identifierFromParcel(source);
		}

		@Override
		public IIdentifier[] newArray(int size) {
			return new IIdentifier[size];
		}
	};

	public static final Parcelable.Creator<IFile> FILE_CREATOR = new Parcelable.Creator<IFile>() {
		@Override
		public IFile createFromParcel(Parcel source) {
			// Always a VirtuosoFile, whatever type the parcel holds.
			return new VirtuosoFile(source);
		}

		@Override
		public IFile[] newArray(int size) {
			return new IFile[size];
		}
	};

	public static final Parcelable.Creator<IVirtuosoEvent> EVENT_CREATOR = new Parcelable.Creator<IVirtuosoEvent>() {
		@Override
		public IVirtuosoEvent createFromParcel(Parcel source) {
			return new VirtuosoEvent(source);
		}

		@Override
		public IVirtuosoEvent[] newArray(int size) {
			return new IVirtuosoEvent[size];
		}
	};

	/**
	 * The device classes' own creators, reused as they are.
	 */
	public static final Parcelable.Creator<IBackplaneDevice> BACKPLANE_DEVICE_CREATOR = Device.CREATOR;

	public static final Parcelable.Creator<IBackplaneDeviceData> BACKPLANE_DEVICE_DATA_CREATOR = DeviceData.CREATOR;

	/**
	 * Reads the type and then rewinds, so the chosen constructor reads the whole parcel, the type
	 * included, as FeedBase.readFromParcel expects.
	 */
	static IIdentifier identifierFromParcel(Parcel source) {
		int position = source.dataPosition();
		int type = source.readInt();
		source.setDataPosition(position);
		switch (type) {
			// Type 1 builds a file, 4 a segmented file and 5 a feed. Any other type gets the
			// generic identifier.
			case 1:
				return new VirtuosoFile(source);
			case 4:
				return new VirtuosoSegmentedFile(source);
			case 5:
				return new VirtuosoFeed(source);
			default:
				return new VirtuosoIdentifier(source);
		}
	}

	// Identifiers

	protected static IIdentifier newIdentifier() {
		return new VirtuosoIdentifier();
	}

	// Files

	/** A single-file asset at url, with its client asset id, expected size (or -1) and metadata. */
	public static IFile virtuosoFile(String url, String assetId, double expectedSize, String title, String description) {
		// The fields are set one by one on a new VirtuosoFile. An expectedSize of -1 marks the
		// size as unknown.
		VirtuosoFile file = new VirtuosoFile();
		file.setAssetUrl(url);
		file.setAssetId(assetId);
		file.setExpectedSize(expectedSize);
		file.setTitle(title);
		file.setMetadata(description);
		return file;
	}

	/** A single-file asset from a row of the content table. */
	public static IFile virtuosoFile(Cursor cursor) {
		return new VirtuosoFile(cursor);
	}

	/** A segmented asset from a row of the content table. */
	public static ISegmentedAsset virtuosoSegmented(Cursor cursor) {
		return new VirtuosoSegmentedFile(cursor);
	}

	/** An HLS asset for the client's asset id, with its metadata. */
	protected static ISegmentedAsset newHlsFile(String assetId, String metadata, boolean retry, String playlistType, String version) {
		// playlistType, version and retry are set straight on the fields after construction.
		VirtuosoSegmentedFile file = new VirtuosoSegmentedFile(ISegmentedAsset.SEG_FILE_TYPE_HLS, assetId, metadata);
		file.playlistType = playlistType;
		file.version = version;
		file.retry = retry;
		return file;
	}

	protected static ISegmentedAsset newMpdFile(String assetId, String metadata) {
		return new VirtuosoSegmentedFile(ISegmentedAsset.SEG_FILE_TYPE_MPD, assetId, metadata);
	}

	protected static ISegmentedAsset newHssFile(String assetId, String metadata) {
		return new VirtuosoSegmentedFile(ISegmentedAsset.SEG_FILE_TYPE_HSS, assetId, metadata);
	}

	// Events

	public static IEngVEvent virtuosoEvent(String name, String assetId) {
		return new VirtuosoEvent(name, assetId);
	}

	public static IEngVEvent virtuosoEvent(String name, String assetId, String bearer) {
		// The three-argument form passes a null key.
		return new VirtuosoEvent(name, assetId, null, bearer);
	}

	public static IEngVEvent virtuosoEvent(String name, String assetId, String key, String bearer) {
		return new VirtuosoEvent(name, assetId, key, bearer);
	}

	/** A stored event with text data. */
	protected static IVirtuosoEvent newEvent(String eventId, long timestamp, String name, String assetId, String data,
			String bearer, boolean custom, String provider, String userId) throws UnsupportedException {
		// Text data. This overload differs from newNumericEvent only in the type of data, and both
		// may throw UnsupportedException.
		return new VirtuosoEvent(eventId, timestamp, name, assetId, data, bearer, custom, provider, userId);
	}

	/** A stored event with numeric data. */
	protected static IVirtuosoEvent newNumericEvent(String eventId, long timestamp, String name, String assetId, long data,
			String bearer, boolean custom, String provider, String userId) throws UnsupportedException {
		// Numeric data, chosen by the long type of data.
		return new VirtuosoEvent(eventId, timestamp, name, assetId, data, bearer, custom, provider, userId);
	}
}
