package com.briridor.virtuososdk.client;

/**
 * Helper class defining return status codes from the segmented asset parser. 
 */
public final class SegmentedParserError {

	/**
	 * This class holds constants only.
	 */
	private SegmentedParserError() {} // disable instantiation

	/**
	 * If the parse was canceled from the parse
	 */
	public static final int CANCEL_ERROR = 1;
	/**
	 * Reported when reading the playlist data fails. Codes 1 to 6 are contiguous, while 1001
	 * stands apart. All arrive as the errorcode argument of the parser complete callback.
	 */
	public static final int IO_ERROR = 2;
	/**
	 * Common error processing the playlist data 
	 */
	public static final int PARSE_ERROR = 3;
	/**
	 * There is a problem accessing the data stream 
	 */
	public static final int CONTENT_ERROR = 4;
	/**
	 * Data and connectivity appears okay but the url format is bad 
	 */
	public static final int INVALID_URL_ERROR = 5;
	/**
	 * Unknown Error 
	 */
	public static final int UNKNOWN_ERROR = 6;
    /**
     * Connection to background service not possible
     */
    public static final int SERVICE_CONNECTION_ERROR = 1001;

}
