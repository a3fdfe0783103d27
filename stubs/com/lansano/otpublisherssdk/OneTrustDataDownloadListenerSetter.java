// Stand-in for the consent SDK (renamed packages, not served): holds the listeners waiting for
// the consent data download and tells them its outcome.
package com.lansano.otpublisherssdk;

import java.util.ArrayList;
import java.util.List;

public class OneTrustDataDownloadListenerSetter {

    private static final OneTrustDataDownloadListenerSetter INSTANCE = new OneTrustDataDownloadListenerSetter();
    private final List<OTPublishersSDK.OneTrustDataDownloadListener> listeners = new ArrayList<>();

    public static OneTrustDataDownloadListenerSetter getInstance() {
        return INSTANCE;
    }

    synchronized void addListener(OTPublishersSDK.OneTrustDataDownloadListener listener) {
        listeners.add(listener);
    }

    synchronized void removeListener(OTPublishersSDK.OneTrustDataDownloadListener listener) {
        listeners.remove(listener);
    }

    public synchronized void clearOtPrefetchListener() {
        listeners.clear();
    }

    /** Each listener may unregister itself while it is told. */
    public void sendCallback(DownloadCompleteStatus status) {
        List<OTPublishersSDK.OneTrustDataDownloadListener> waiting;
        synchronized (this) {
            waiting = new ArrayList<>(listeners);
        }
        for (OTPublishersSDK.OneTrustDataDownloadListener listener : waiting) {
            listener.onDownloadComplete(status);
        }
    }
}
