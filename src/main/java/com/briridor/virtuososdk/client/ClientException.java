/*
 * Checked base exception for client errors; BackplaneException extends it, so catching
 * ClientException also catches backplane failures.
 */
package com.briridor.virtuososdk.client;

public class ClientException extends Exception
{
	private static final long serialVersionUID = -7321391293964811804L;

	public ClientException(String detailMessage) {
		super(detailMessage);
	}

	public ClientException(Throwable throwable) {
		super(throwable);
	}

	public ClientException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
