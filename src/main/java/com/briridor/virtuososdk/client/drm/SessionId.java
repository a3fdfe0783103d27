package com.briridor.virtuososdk.client.drm;

import java.util.Arrays;

/**
 * The id of an open DRM session, as MediaDrm gives it.
 */
public final class SessionId {

	private final byte[] value;

	/**
	 * Keeps the array without copying; from() passes in its own copy.
	 */
	private SessionId(byte[] value) {
		this.value = value;
	}

	/** Wraps a copy of the bytes; null or empty bytes give null. */
	public static SessionId from(byte[] bytes) {
		return bytes == null || bytes.length == 0 ? null : new SessionId(bytes.clone());
	}

	/**
	 * Returns a copy, so a caller cannot change the id held here.
	 */
	public byte[] asBytes() {
		return value.clone();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof SessionId && Arrays.equals(value, ((SessionId) o).value);
	}

	/**
	 * Hashes by content, matching equals.
	 */
	@Override
	public int hashCode() {
		return Arrays.hashCode(value);
	}
}
