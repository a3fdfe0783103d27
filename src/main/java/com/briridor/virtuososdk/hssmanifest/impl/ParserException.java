package com.briridor.virtuososdk.hssmanifest.impl;

import java.io.IOException;

/**
 * @exclude
 * Thrown when a manifest cannot be parsed.
 */

public class ParserException extends IOException {

    /**
     * Construct a new {@code ParserException} with no message.
     */
    public ParserException() {}

    /**
     * Construct a new {@code ParserException} with the specified message.
     *
     * @param msg
     *            the message.
     */
    public ParserException(String msg) {
        super(msg);
    }

    public ParserException(Throwable cause) {
        // The message is taken from the cause, which is also chained with initCause.
        super(cause.getMessage());
        initCause(cause);
    }

    public ParserException(String msg, Throwable cause) {
        // The message is taken from the cause as well.
        super(cause.getMessage());
        initCause(cause);
    }
}
