// Stand-in for the consent SDK (renamed packages, not served): a download outcome with the stage
// it was reached at.
package com.lansano.otpublisherssdk;

public class DownloadStatus {
    private final DownloadCompleteStatus completeStatus;
    private final int stage;

    public DownloadStatus(DownloadCompleteStatus completeStatus, int stage) {
        this.completeStatus = completeStatus;
        this.stage = stage;
    }

    @Override
    public String toString() {
        return "stage " + stage + ": " + completeStatus.getDownloadCompleteStatus() + " " + completeStatus.getMessage();
    }
}
