// Stand-in for the consent SDK (renamed packages, not served): the outcome of a consent data
// download (1 when data is there to use, -1 when not) with its message.
package com.lansano.otpublisherssdk;

public class DownloadCompleteStatus {
    private final int downloadCompleteStatus;
    private final String message;

    public DownloadCompleteStatus(int downloadCompleteStatus, String message) {
        this.downloadCompleteStatus = downloadCompleteStatus;
        this.message = message;
    }

    public int getDownloadCompleteStatus() {
        return downloadCompleteStatus;
    }

    public String getMessage() {
        return message;
    }
}
