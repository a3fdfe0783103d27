package com.briridor.virtuososdk.utility;

import android.util.Base64;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.HttpCookie;

/**
 * Encodes an {@link HttpCookie} (which is not serializable) as a Base64 string and back.
 */
public class SerializableHttpCookie implements Serializable {

	/**
	 * Keep this at 1 so strings already stored still decode; a different value makes every old
	 * string decode to null.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * HttpCookie is not Serializable, so the cookie is written and read field by field in
	 * writeObject and readObject.
	 */
	private transient HttpCookie cookie;

	public String encode(HttpCookie cookie) {
		if (cookie == null) {
			return null;
		}
		this.cookie = cookie;
		try {
			// A cookie that cannot be serialized arrives here as IllegalArgumentException and
			// gives null.
			return Base64.encodeToString(Serialization.serializeObject(this), Base64.NO_WRAP);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/** The cookie, or null when the string does not hold one. */
	public HttpCookie decode(String encoded) {
		if (encoded == null) {
			return null;
		}
		try {
			// Bad Base64 and a cookie name that HttpCookie rejects both throw
			// IllegalArgumentException here, and the result is null.
			Object o = Serialization.deserializeObject(Base64.decode(encoded, Base64.NO_WRAP));
			return o instanceof SerializableHttpCookie ? ((SerializableHttpCookie) o).cookie : null;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * These writes must stay in the same order and types as the reads in readObject, or stored
	 * strings no longer decode.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeObject(cookie.getName());
		out.writeObject(cookie.getValue());
		out.writeObject(cookie.getComment());
		out.writeObject(cookie.getCommentURL());
		out.writeObject(cookie.getDomain());
		out.writeLong(cookie.getMaxAge());
		out.writeObject(cookie.getPath());
		out.writeObject(cookie.getPortlist());
		out.writeInt(cookie.getVersion());
		out.writeBoolean(cookie.getSecure());
		out.writeBoolean(cookie.getDiscard());
		out.writeBoolean(cookie.isHttpOnly());
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		cookie = new HttpCookie((String) in.readObject(), (String) in.readObject());
		cookie.setComment((String) in.readObject());
		cookie.setCommentURL((String) in.readObject());
		cookie.setDomain((String) in.readObject());
		cookie.setMaxAge(in.readLong());
		cookie.setPath((String) in.readObject());
		cookie.setPortlist((String) in.readObject());
		cookie.setVersion(in.readInt());
		cookie.setSecure(in.readBoolean());
		cookie.setDiscard(in.readBoolean());
		cookie.setHttpOnly(in.readBoolean());
	}
}
