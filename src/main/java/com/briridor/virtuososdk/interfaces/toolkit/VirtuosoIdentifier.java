package com.briridor.virtuososdk.interfaces.toolkit;

import android.os.Parcel;

/**
 * A plain identifier (type 0): a uuid and a row id.
 */
final class VirtuosoIdentifier extends FeedBase {

	VirtuosoIdentifier() {
		super(0, 0);
	}

	VirtuosoIdentifier(Parcel in) {
		// Does not call super(0, 0); all fields come from readFromParcel.
		readFromParcel(in);
	}
}
