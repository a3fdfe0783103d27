package com.briridor.virtuososdk.exceptions;

/**
 * Thrown when an asset cannot be created from its manifest. When rows were already written for
 * the asset it is partially created, and its uuid lets the caller remove them.
 */
public class AssetCreationFailedException extends Exception {

	private static final long serialVersionUID = 1L;

	private final String assetUuid;

	public AssetCreationFailedException(String message) {
		// Without a uuid the exception reports no partial creation.
		this(message, null);
	}

	public AssetCreationFailedException(String message, String assetUuid) {
		super(message);
		this.assetUuid = assetUuid;
	}

	/**
	 * True only when a uuid was given, so rows may remain to remove.
	 */
	public boolean isPartiallyCreated() {
		return assetUuid != null;
	}

	public String getAssetUuid() {
		return assetUuid;
	}
}
