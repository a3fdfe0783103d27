/*
 * Unchecked exception, so callers need not declare it; ISegmentedAsset.addSegments documents
 * throwing it for duplicate segment paths.
 */
package com.briridor.virtuososdk.client;

public class UnhandledDownloadException extends RuntimeException {

	public UnhandledDownloadException(String detailMessage) {
		super(detailMessage);
	}

	public UnhandledDownloadException(Throwable throwable) {
		super(throwable);
	}

	public UnhandledDownloadException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
