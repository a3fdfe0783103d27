/*
 * Concrete DownloadEngine created by getInstance. Every method has an empty body or returns a
 * constant, so this engine starts no downloads, keeps no queue and never calls observers.
 */
package com.dravetec.downloads;

import android.content.Context;
import android.net.Uri;

import com.dravetec.downloads.listeners.AddToQueueListener;
import com.dravetec.downloads.model.DownloadingItem;

import java.net.URL;

class DownloadEngineImpl extends DownloadEngine {
    DownloadEngineImpl(Context context) {

    }

    @Override
    public void startEngine(URL serviceUrl, String appUserId, String accessToken, String accessTokenSecret) {

    }

    @Override
    public void stopEngine() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public int getAssetDownloadStatus(String assetUid) {
        // 0 equals DownloadStatus.NOT_EXISTS, so every asset reads as absent. The queue and
        // finished counts below are also always 0.
        return 0;
    }

    @Override
    public int getDownloadingQueueSize() {
        return 0;
    }

    @Override
    public int getDownloadingFinishedCount() {
        return 0;
    }

    @Override
    public boolean isExpired(String assetId) {
        return false;
    }

    @Override
    public void downloadDash(String uid, String url, String name, long duration, AddToQueueListener listener) {

    }

    @Override
    public DownloadingItem getDownloadingItem(String assetUid) {
        // Item lookups and the asset URI always return null, so callers must check for null before
        // using the result.
        return null;
    }

    @Override
    public DownloadingItem getCurrentDownloadingItem() {
        return null;
    }

    @Override
    public String getAssetUri(String assetId) {
        return null;
    }

    @Override
    public boolean isAuthorized() {
        // isAuthorized and isDownloadAvailable return false, while the network, power, disk and
        // limit checks return true. A caller that needs every check to pass is therefore held back
        // only by these two.
        return false;
    }

    @Override
    public boolean isNetworkStatusOk() {
        return true;
    }

    @Override
    public boolean isPowerStatusOK() {
        return true;
    }

    @Override
    public boolean isDiskCapacityOk() {
        return true;
    }

    @Override
    public boolean isDownloadLimitOk() {
        return true;
    }

    @Override
    public boolean isDownloadAvailable() {
        return false;
    }

    @Override
    public void deleteAsset(String assetId) {

    }

    @Override
    public void addDownloadObserver(DownloadObserver downloadObserver) {

    }

    @Override
    public void removeDownloadObserver(DownloadObserver downloadObserver) {

    }

    @Override
    public Uri getExpiredURI() {
        return null;
    }

    @Override
    public Uri getContentURI() {
        // The content, queue and expired URIs are all null here.
        return null;
    }

    @Override
    public Uri getQueueURI() {
        return null;
    }
}
