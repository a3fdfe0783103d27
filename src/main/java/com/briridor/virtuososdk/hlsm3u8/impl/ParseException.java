package com.briridor.virtuososdk.hlsm3u8.impl;

/**
 * A malformed playlist: the offending line and its 0-based number.
 */
public class ParseException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Kept apart from the message, so callers can show the line alone.
     */
    private final String line;
    private final int lineNumber;

    public ParseException(String line, int lineNumber, String message) {
        // The message carries the number and the line, so it locates the fault alone.
        super(message + " (line " + lineNumber + ": " + line + ")");
        this.line = line;
        this.lineNumber = lineNumber;
    }

    /**
     * For a failure raised by other code while reading this line.
     */
    public ParseException(String line, int lineNumber, Throwable cause) {
        super("Cannot parse line " + lineNumber + ": " + line, cause);
        this.line = line;
        this.lineNumber = lineNumber;
    }

    public String getLine() {
        return line;
    }

    public int getLineNumber() {
        return lineNumber;
    }
}
