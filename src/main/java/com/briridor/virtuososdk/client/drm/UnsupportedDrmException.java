package com.briridor.virtuososdk.client.drm;

/**
 * Thrown when a DRM scheme cannot be used on this device.
 */
public final class UnsupportedDrmException extends Exception {

	private static final long serialVersionUID = 1L;

	/** The scheme is not supported by the device. */
	public static final int REASON_UNSUPPORTED_SCHEME = 1;
	/** The scheme is supported but the DRM system could not be created. */
	public static final int REASON_INSTANTIATION_ERROR = 2;

	/**
	 * One of the REASON_ constants; the constructor accepts any value.
	 */
	public final int reason;

	/**
	 * The cause is kept; the message is derived from it.
	 */
	public UnsupportedDrmException(int reason, Exception cause) {
		super(cause);
		this.reason = reason;
	}
}
