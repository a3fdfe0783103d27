/*
 * Abstract API for an offline download engine. It covers starting and stopping with service
 * credentials, queueing DASH assets, querying per-asset status, queue counts and device
 * conditions, deleting assets, and registering DownloadObserver callbacks. getInstance hands out
 * one shared engine.
 */
package com.dravetec.downloads;

import android.content.Context;
import android.net.Uri;

import com.dravetec.downloads.listeners.AddToQueueListener;
import com.dravetec.downloads.model.DownloadingItem;

import java.net.URL;

public abstract class DownloadEngine {

    private static DownloadEngine instance = null;

    /**
     * The first call creates a DownloadEngineImpl from its context and stores it; later calls
     * return that same object and ignore their context.
     */
    public static DownloadEngine getInstance(Context context) {
        if(instance == null) {
            instance = new DownloadEngineImpl(context);
        }
        return instance;
    }

    /**
     * The third and fourth arguments are named deviceId and refreshToken here. Implementations may
     * name them differently, but only their position counts.
     */
    public abstract void startEngine(URL serviceUrl, String appUserId, String deviceId, String refreshToken);
    public abstract void stopEngine();

    public abstract int getAssetDownloadStatus(String assetUID);
    public abstract Uri getContentURI();
    public abstract Uri getQueueURI();
    public abstract Uri getExpiredURI();
    public abstract DownloadingItem getDownloadingItem(String assetUID);

    public abstract String getAssetUri(String assetUid);

    public abstract boolean isAuthorized();
    public abstract boolean isNetworkStatusOk();
    public abstract boolean isPowerStatusOK();
    public abstract boolean isDiskCapacityOk();
    public abstract boolean isDownloadLimitOk();
    public abstract boolean isDownloadAvailable();

    public abstract void downloadDash(String assetUUID, String assetUri, String contentId, long duration, AddToQueueListener listener);

    public abstract DownloadingItem getCurrentDownloadingItem();
    public abstract int getDownloadingQueueSize();
    public abstract int getDownloadingFinishedCount();
    public abstract void deleteAsset(String assetId);
    public abstract boolean isExpired(String assetId);

    public abstract void onPause();
    public abstract void onResume();

    public abstract void addDownloadObserver(DownloadObserver downloadObserver);
    public abstract void removeDownloadObserver(DownloadObserver downloadObserver);
}
