/*
 * Callback base class whose methods are all empty, so subclasses override only the download
 * lifecycle events they need. Every event carries the asset id.
 */
package com.dravetec.downloads;

public class DownloadObserver {

    // Download Lifecycle
    public void onDownloadStarted(String assetId) {}

    public void onDownloadProgressUpdate(String assetId, long progressPercentage, long estimatedDownloadTime) {}

    public void onDownloadCompleted(String assetId) {}

    public void onDownloadError(String assetId) {}

    public void onDownloadDeleted(String assetId) {}
}
