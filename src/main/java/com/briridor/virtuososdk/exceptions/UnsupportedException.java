package com.briridor.virtuososdk.exceptions;

/**
 * Thrown when a document or an operation uses a feature the SDK does not support.
 */
public class UnsupportedException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Only a message is kept; no cause is chained.
	 */
	public UnsupportedException(String message) {
		super(message);
	}
}
