package com.briridor.virtuososdk.client;

/**
 * A class representing an exception encountered in operation of the Backplane
 */
public class BackplaneException extends ClientException {

	/**
	 * Fixed serial id so serialized instances stay readable while the class shape stays
	 * compatible.
	 */
	private static final long serialVersionUID = -1526835381881968412L;

	/**
	 * Construct an exception
	 * @param detailMessage Detailed information about the exception
	 */
	public BackplaneException(String detailMessage) {
		super(detailMessage);
	}

	/**
	 * The detail message is taken from the cause's toString, so callers still get readable text.
	 */
	public BackplaneException(Throwable throwable) {
		super(throwable);
	}

	public BackplaneException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
