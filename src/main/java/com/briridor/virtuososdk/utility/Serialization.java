package com.briridor.virtuososdk.utility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Java serialization of objects to and from bytes.
 */
public final class Serialization {

	private Serialization() {
	}

	/**
	 * Write failures, such as a field that is not serializable, come out as
	 * IllegalArgumentException rather than IOException.
	 */
	public static byte[] serializeObject(Object obj) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(obj);
		} catch (IOException e) {
			throw new IllegalArgumentException("Cannot serialize " + obj, e);
		}
		return bytes.toByteArray();
	}

	/** The object, or null when the bytes hold none that can be read. */
	public static Object deserializeObject(byte[] data) {
		// A null array is not caught here; ByteArrayInputStream throws NullPointerException for
		// it.
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
			return in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			return null;
		}
	}
}
