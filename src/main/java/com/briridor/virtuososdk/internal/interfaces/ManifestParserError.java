package com.briridor.virtuososdk.internal.interfaces;

/**
 * This class provides constants and messages for errors that may be encountered during creation
 * of a file asset. It is provided as a set of integer constants.
 */

final public class ManifestParserError
{
	/**
	 * A suitable constant to return when original url has been cancelled
	 */
	public static final int CANCEL_ERROR = 1;
	/**
	 * A suitable constant to use when there is an I/O error during parsing
	 */
	public static final int IO_ERROR = 2;
	/**
	 * A suitable constant to use when there is an error parsing content of the original asset file
	 */
	public static final int PARSE_ERROR = 3;
	/**
	 * A suitable constant to use when there is an issue with asset content e.g. can't get suitable quality
	 */
	public static final int CONTENT_ERROR = 4;
	/**
	 * A suitable constant to use when there is an issue with an invalid URL on the HLS asset
	 */
	public static final int INVALID_URL_ERROR = 5;
	/**
	 * A suitable constant to use for an unknown error
	 */
	public static final int UNKNOWN_ERROR = 6;
	/**
	 * A suitable constant to use when there is an issue with the async process. This is basically
	 * when there are more than one task trying to use the same parser at one time.
	 */
	public static final int SIMULTANEOUS_ACCESS_ERROR = 7;

	/**
	 * A suitable constant to use for custom errors based from SDK.
	 */
	public static final int BASE_CUSTOM_ERROR = 7;

    /**
     * Constants only; the private constructor stops instances being made.
     * SIMULTANEOUS_ACCESS_ERROR and BASE_CUSTOM_ERROR both equal 7, so the two codes cannot be
     * told apart by value.
     */
    private ManifestParserError() {
    	// This class cannot be constructed. Only uses static constants and methods.
    }
}
