package com.briridor.virtuososdk.proxy;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes the data of an input stream to an output stream.
 */
public interface IProxyStreamWriter
{
    /**
     * Copies data from the input stream to the output stream.
     *
     * @param inputStream The input stream
     * @param outputStream Output stream
     * @throws IOException for any unexpected exceptions reading from the stream.
     */
    void write(InputStream inputStream, OutputStream outputStream) throws IOException;


}
