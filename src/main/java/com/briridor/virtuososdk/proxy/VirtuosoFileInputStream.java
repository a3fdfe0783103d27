package com.briridor.virtuososdk.proxy;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * File input stream that remembers the path of the file it reads.
 *
 */
public class VirtuosoFileInputStream extends FileInputStream
{
    /**
     * File input stream wrapper, storing the path into a field.
     *
     * @param file The file to wrap.
     * @throws FileNotFoundException
     */
    public VirtuosoFileInputStream(File file) throws FileNotFoundException
    {
        super(file);
        // The FileInputStream constructor has already thrown for a null file, so this guard never
        // sees null here.
        if(file != null) {
            filePath = new String(file.getPath());
        }
    }

    /**
     * File input stream wrapper; no path is stored.
     * @param fd The FileDescriptor for the wrap.
     */
    public VirtuosoFileInputStream(FileDescriptor fd) {
        super(fd);
    }

    /**
     * File input stream wrapper, storing the path into a field.
     * @param path The path to the file to open.
     * @throws FileNotFoundException
     */
    public VirtuosoFileInputStream(String path) throws FileNotFoundException {
        // super(path) throws before the path is stored when the file cannot be opened, so a built
        // stream always has its path set.
        super(path);
        filePath = new String(path);
    }

    /**
     * Stays null when built from a FileDescriptor.
     */
    String filePath = null;

    /**
     * Gets the File path to which the stream is attached,
     * as passed in the file parameter of its constructor.
     *
     * @return  The path to which this stream is attached, or
     *          null if none.
     */
    public String attachedFile() {
        return filePath;
    }
}
