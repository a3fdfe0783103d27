package com.briridor.virtuososdk.client.drm;

import java.util.Arrays;

/**
 * The id of a set of offline keys, as MediaDrm gives it.
 */
public final class KeySetId {

	private final byte[] value;

	/**
	 * Keeps the array without copying; from() passes in its own copy.
	 */
	private KeySetId(byte[] value) {
		this.value = value;
	}

	/** Wraps a copy of the bytes; null or empty bytes give null. */
	public static KeySetId from(byte[] bytes) {
		return bytes == null || bytes.length == 0 ? null : new KeySetId(bytes.clone());
	}

	/**
	 * Returns a copy, so a caller cannot change the id held here.
	 */
	public byte[] asBytes() {
		return value.clone();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof KeySetId && Arrays.equals(value, ((KeySetId) o).value);
	}

	/**
	 * Hashes by content, matching equals.
	 */
	@Override
	public int hashCode() {
		return Arrays.hashCode(value);
	}
}
