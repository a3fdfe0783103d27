/*
 * Checked parse failure that extends IOException, so it can pass through IOException signatures.
 * The Throwable constructors take the cause's message and chain the cause.
 */
package com.briridor.dash.mpd;

import java.io.IOException;

public class ParserException extends IOException
{
    private static final long serialVersionUID = -4380588994292540454L;

    public ParserException() {
        super();
    }

    public ParserException(String msg) {
        super(msg);
    }

    public ParserException(Throwable e) {
        super(e.getMessage());
        initCause(e);
    }

    public ParserException(String msg, Throwable e) {
        super(e.getMessage());
        initCause(e);
    }
}
