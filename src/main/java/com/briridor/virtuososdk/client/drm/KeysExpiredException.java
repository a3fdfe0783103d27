package com.briridor.virtuososdk.client.drm;

/**
 * Reported when the keys of a DRM session have expired.
 */
public final class KeysExpiredException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Always carries this fixed message and no cause.
	 */
	public KeysExpiredException() {
		super("The DRM keys have expired");
	}
}
