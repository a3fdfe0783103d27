package com.briridor.virtuososdk.client;

/**
 * A class representing an exception encountered in talking to the download service.
 */
public class ServiceException extends ClientException {

	private static final long serialVersionUID = 1L;

	public ServiceException(String detailMessage) {
		super(detailMessage);
	}

	/**
	 * Keeps the underlying failure as the cause.
	 */
	public ServiceException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
