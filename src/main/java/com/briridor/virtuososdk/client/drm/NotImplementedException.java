package com.briridor.virtuososdk.client.drm;

/**
 * Thrown by a method that a subclass is expected to implement.
 */
public class NotImplementedException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked, so callers need not declare it.
	 */
	public NotImplementedException(String message) {
		super(message);
	}
}
