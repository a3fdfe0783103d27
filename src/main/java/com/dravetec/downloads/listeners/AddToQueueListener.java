package com.dravetec.downloads.listeners;

/**
 * Told whether an asset handed to DownloadEngine.downloadDash was queued.
 */
public interface AddToQueueListener {

    /**
     * Both callbacks carry the mediaId of the asset that was passed in.
     */
    void onSuccess(String mediaId);

    void onFailure(String mediaId);
}
