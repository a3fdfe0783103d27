package com.briridor.virtuososdk.client;

/**
 * Implement this interface to be notified of the parser's progress and current status
 */
public interface ISegmentedAssetFromParserObserver {

	/**
	 * Call back triggered after a segment is reported in the HLS data stream.
	 * @param segment An ISegment representing an added segment.
	 * @return a overriden URL to download the segment from.  This allows use within HLSoD implementations.
	 */
	public String didParseSegment(ISegment segment);
	
	/**
	 * Will be called with the complete state of the asset just before it's add to the queue.  This
	 * callback can be used to tweak the asset to resolve any issues from segment or asset parsing that
	 * might require some investigation before they are queued.  DO NOT call add in this callback.  If
	 * calling this from the main thread, please use the Async method provided.
	 * @param asset The ISegmentedAsset that is about to be added to the queue.
	 */
	public void willAddToQueue(ISegmentedAsset asset);

	/**
	 * Called when the parser has completed operation.
	 * @param asset the segmented asset item added to the queue; will be null if the parse was canceled.
	 * @param errorcode the parser error code indicating the type of any error encountered.
	 * @param cancelled true if there is an error and this indicates that the parser was canceled, false otherwise.
	 */
	public void complete(ISegmentedAsset asset, int errorcode, boolean cancelled);
}
