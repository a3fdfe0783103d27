package com.dravetec.downloads.model;

/**
 * An asset in the download queue: its sizes in bytes and the metadata it was queued with.
 */
public class DownloadingItem {

    private final long currentSize;
    private final long totalSize;
    private final String metadata;

    /**
     * The values are stored as given and never change; nothing checks currentSize against
     * totalSize.
     */
    public DownloadingItem(long currentSize, long totalSize, String metadata) {
        this.currentSize = currentSize;
        this.totalSize = totalSize;
        this.metadata = metadata;
    }

    public long getCurrentSize() {
        return currentSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public String getMetadata() {
        return metadata;
    }
}
