package com.briridor.virtuososdk.client;

/**
 * Helper (do-nothing) implementation of {@link com.briridor.virtuososdk.client.Observers.IQueueObserver}
 */
public class QueueObserver implements Observers.IQueueObserver {

	/**
	 * See {@link com.briridor.virtuososdk.client.Observers.IQueueObserver#engineUpdatedQueue()}
	 */
	public void engineUpdatedQueue() {}

	/**
	 * See {@link com.briridor.virtuososdk.client.Observers.IQueueObserver#engineStartedDownloadingAsset(IIdentifier)}
	 */
	public void engineStartedDownloadingAsset(IIdentifier idf) {}

	/**
	 * See {@link com.briridor.virtuososdk.client.Observers.IQueueObserver#engineCompletedDownloadingAsset(IIdentifier)}
	 */
	public void engineCompletedDownloadingAsset(IIdentifier idf) {}

	/**
	 * See {@link com.briridor.virtuososdk.client.Observers.IQueueObserver#engineEncounteredErrorDownloadingAsset(IIdentifier)}
	 */
	public void engineEncounteredErrorDownloadingAsset(IIdentifier idf) {}

	/**
	 * See {@link com.briridor.virtuososdk.client.Observers.IQueueObserver#enginePerformedProgressUpdateDuringDownload(IIdentifier)}
	 */
	public void enginePerformedProgressUpdateDuringDownload(IIdentifier idf) {}

	/**
	 * See {@link com.briridor.virtuososdk.client.Observers.IQueueObserver#engineEncounteredErrorParsingAsset(String)}
	 */
    public void engineEncounteredErrorParsingAsset(String assetId) {}

    /**
     * See {@link com.briridor.virtuososdk.client.Observers.IQueueObserver#engineCompletedDownloadingSegment(IIdentifier)}
     */
    public void engineCompletedDownloadingSegment(IIdentifier idf) {}
}
