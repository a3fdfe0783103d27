package com.briridor.virtuososdk.database.impl.provider;

import android.database.Cursor;

import java.util.Arrays;
import java.util.List;

/**
 * For queued assets, only return the client projection columns while the file
 * is still being downloaded.
 *
 */
public class QueuedAssetCursorWrapper extends AssetCursorWrapper
{
    /**
     * One flag for each position in whitelist. A flag is true when that column is also in the
     * client projection.
     */
    protected final boolean[] clientColumnFlags;

    /**
     * Default constructor.
     *
     * @param cursor The cursor to wrap.
     * @param mediaHost The media host to use for managed files when requesting file descriptors.
     * @param whitelist
     *      The columns of the wrapped cursor; those also in the client projection remain accessible
     */
    public QueuedAssetCursorWrapper(Cursor cursor, String mediaHost, final String[] whitelist)
    {
        super(cursor, mediaHost, whitelist);
        // The flags are sized from whitelist, so the positions of the wrapped cursor's columns are
        // assumed to match whitelist positions.
        int columnCount = whitelist.length;
        clientColumnFlags = new boolean[columnCount];
        final List<String> fullList = Arrays.asList(CLIENT_FULL_PROJECTION());

        for (int i = 0; i < columnCount; ++i)
        {
            // The name comes from the wrapped cursor at index i, not from whitelist[i].
            final String name = getColumnName(i);
            clientColumnFlags[i] = fullList.contains(name);
        }
    }

    /**
     * Compute whether a given column is available while the file is in progress.
     *
     * @param columnIndex The column index to compute.
     *
     * @return Whether the column is available when the file is in progress.
     */
    protected boolean computeProgress(int columnIndex)
    {
        // An out-of-range index returns false instead of throwing, so a column beyond the flags
        // counts as unavailable.
        return  (columnIndex < clientColumnFlags.length &&
                (clientColumnFlags.length > 0) &&
                clientColumnFlags[columnIndex]);
    }

    @Override
    public byte[] getBlob(int columnIndex)
    {
        if (!computeProgress(columnIndex))
        {
            // A numeric or blob read of a column hidden from the client fails loudly rather than
            // returning a value.
            throw new NullPointerException();
        }
        return super.getBlob(columnIndex);
    }

    @Override
    public double getDouble(int columnIndex)
    {
        if (!computeProgress(columnIndex))
        {
            throw new NullPointerException();
        }
        return super.getDouble(columnIndex);
    }

    @Override
    public float getFloat(int columnIndex)
    {
        if (!computeProgress(columnIndex))
        {
            throw new NullPointerException();
        }
        return super.getFloat(columnIndex);
    }

    @Override
    public int getInt(int columnIndex)
    {
        if (!computeProgress(columnIndex))
        {
            throw new NullPointerException();
        }
        return super.getInt(columnIndex);
    }

    @Override
    public long getLong(int columnIndex)
    {
        if (!computeProgress(columnIndex))
        {
            throw new NullPointerException();
        }
        return super.getLong(columnIndex);
    }

    @Override
    public short getShort(int columnIndex)
    {
        if (!computeProgress(columnIndex))
        {
            throw new NullPointerException();
        }
        return super.getShort(columnIndex);
    }

    @Override
    public String getString(int columnIndex)
    {
        // A string is returned only when the column is visible and isFileReady allows it.
        // Otherwise the result is null.
        if (computeProgress(columnIndex) && isFileReady(columnIndex))
        {
            return super.getString(columnIndex);
        }
        else
        {
            return null;
        }
    }

    @Override public boolean isNull(int columnIndex)
    {
        // Hidden or not-ready columns report as null, consistent with getString above.
        if (computeProgress(columnIndex) && isFileReady(columnIndex))
        {
            return super.isNull(columnIndex);
        }
        else
        {
            return true;
        }
    }
}
