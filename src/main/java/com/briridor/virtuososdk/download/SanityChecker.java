package com.briridor.virtuososdk.download;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.briridor.virtuososdk.Common;
import com.briridor.virtuososdk.client.ISegment;
import com.briridor.virtuososdk.database.impl.provider.FileSegment;
import com.briridor.virtuososdk.internal.interfaces.IEngVAsset;
import com.briridor.virtuososdk.internal.interfaces.IEngVFile;
import com.briridor.virtuososdk.internal.interfaces.IEngVSegmentedFile;
import com.briridor.virtuososdk.internal.interfaces.IEngVirtuosoFileSegment;
import com.briridor.virtuososdk.utility.CommonUtil;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.io.File;
import java.util.List;

/**
 * This class is used to check the validity of a download and remove segments where content is not present as expected
 */
 public class SanityChecker {
    private IEngVAsset asset;
    List<ISegment> segments;
    private double accumulatedSize = 0;
    private DownloaderImpl.DownloadState downloadState;
    int failureStatus;

    /**
     * Simple constructor.
     * For segmented assets the segments are read from the database.
    */
    public SanityChecker(final IEngVAsset ast, DownloaderImpl.DownloadState state) {
        asset = ast;
        accumulatedSize = 0;
        downloadState = state;
        // type 4: segmented asset
        if (asset.getType() == 4) {
        	 // Segments are loaded only for type 4 assets; for any other type the list stays null,
        	 // so the segment methods must not be called for them.
        	 segments = ((IEngVSegmentedFile) asset).getSegments(CommonUtil.getApplicationContext());
        }
    }

    /**
     * The total size of all files.
     *
     * @return sum of sizes of files in the asset or all segments
     */
    public double finalSize() {
        return accumulatedSize;
    }

    /**
     * Checks to make sure that the correct number of segments are present and correct
     *
     * @param licensed Number of errors that are permittted before failure reported
     * @return If the count is valid
     */
    public boolean checkCount(int licensed) {
        boolean countchecks = false;
        if (asset.getType() == 4) {
        	IEngVSegmentedFile segmentedAsset = (IEngVSegmentedFile) asset;
            int total = segmentedAsset.getTotalSegments();
            int finished = segmentedAsset.getTotalSegmentsComplete();
            // more completed than total: take the completed count from the segment table instead
            if(total != finished)
            {
            	if(finished > total)
            	{
            		ContentResolver resolver = downloadState.context.getContentResolver();
                    Cursor cursor = null;
                	try{
	            		// Segments with errorType=10 under this asset are counted as the real
	            		// number completed.
	            		cursor = resolver.query(Uri.parse(FileSegment.SegmentColumns.CONTENT_URI(downloadState.authority)+"/parent/"+asset.getUuid()), new String[] {"_id"}, "errorType=10", null, null);
	            		if (null != cursor) {
	            			int dbfinished = cursor.getCount();
	            			CnCLogger.Log.v("setting completed to value from db. old =  " + finished + " dbcompleted = " + dbfinished );
	            			// The asset's stored completed count is replaced with the database
	            			// count, so later checks use the corrected value.
	            			segmentedAsset.setCompletedCount(dbfinished);
	            			finished = dbfinished;
	            		}
	            	}
	            	finally
	            	{
	                    if (null != cursor && !cursor.isClosed())
	                    	cursor.close();
	            	}
            	}
            	int errored = ((IEngVSegmentedFile) asset).getSegmentErrorCount();
                CnCLogger.Log.d( "checkCount total = " + total + " completed = " + finished + " errored = " + errored + "permitted errs = " + licensed);
                // The check fails only when errors are within the permitted number and completed
                // plus errored does not make up the total. Too many errors still pass here and are
                // caught in validateContentLengths.
                countchecks = !(licensed >= errored && finished + errored != total);
            }
            else
            {
            	countchecks = true;
            }
        } else if (asset.getType() == 1) {
            countchecks = true;
        }
        return countchecks;
    }
    
    /**
     * Check that each file in the asset is present and matches the expected size
     *
     * @return if the files are valid
     */
	public boolean validateContentLengths(int licensed)
    {
        boolean valid = true;

        // type 1: single file asset
        if (asset.getType() == 1)
        {
            CnCLogger.Log.dev("validateContentLengths for file");
            IEngVFile file = (IEngVFile) asset;

            // File.length() gives 0 for a file that does not exist, so a missing file fails unless
            // the content length is also 0.
            String path = file.internalFilePath();
            File data = new File(path);
            long conLen = (long) file.getContentLength();
            long fileSize = data.length();

            if (fileSize != conLen)
                valid = false;

            // For a single file the size on disk is recorded even when it does not match.
            accumulatedSize = fileSize;
        }

        else if (asset.getType() == 4)
        {
            CnCLogger.Log.dev("validateContentLengths for segmented");
            int errCount = 0;
        	for (ISegment segment : segments)
        	{        		
        		IEngVirtuosoFileSegment vSeg = (IEngVirtuosoFileSegment) segment;
        		double remoteSize = vSeg.getContentLength();
        		double localSize = vSeg.getCurrentSize();
        		int status = vSeg.getDownloadStatus();
        			
        			// status 10: downloaded
        			if(status != 10){
    					++errCount;
    					CnCLogger.Log.w("validateContentLengths for segmented failure - fragment not complete errorCount:"+errCount+" acceptable:"+licensed+" segment id = " + vSeg.getId() + " status = " + Common.AssetStatus.AssetStatusToString(status) + " [ contentLength: " + remoteSize +
    							", currentSize: " + localSize + " ] equal = " + CommonUtil.DoubleCompare.equals(localSize, remoteSize));

            			// An incomplete encryption segment always fails the check; other
            			// incomplete segments fail only once the count goes past the permitted
            			// number.
            			if(vSeg.isEncryptionSegment() || errCount > licensed  ){
            				valid = false;
            			}
    				}
    				else{
    					// Only complete segments whose size matches count toward the final size.
    					if (CommonUtil.DoubleCompare.equals(localSize, remoteSize))
    						accumulatedSize += localSize;
    					else{
    						CnCLogger.Log.w("Current size does not match content length: current size: " + localSize + ", content length: " + remoteSize);
                            valid = false;
    					}
    				}
        	}
        }

        return valid;
    }

    /**
     * This removes bad content from the disk and sets the size of the asset
     *
     * @return true if bad content is found
     */
    public boolean removeBadContent(DownloaderImpl downloader) {
        CnCLogger.Log.w("removeBadContent");
        boolean retVal = false;
        if (asset.getType() == 4) {
            // 514: sanity check failed
            failureStatus = 514;
            // Any bad fragment found means bad content was removed.
            if (this.removeBadFragments(downloader) > 0) {
                retVal = true;
            }
        } else if (asset.getType() == 1) {
            final IEngVFile fileAsset = (IEngVFile) asset;
            String path = fileAsset.internalFilePath();
            File file = new File(path);
            long expectedLength = (long) fileAsset.getContentLength();
			long actualLength = file.length();

            if (actualLength != expectedLength) {
                CnCLogger.Log.w("Content size for file: " + fileAsset.getAssetId() + " is invalid [reported: " + expectedLength + ", actual:" + actualLength + "]");
                // A file that is too long is deleted. A file that is too short is kept and set
                // back to pending so it can be resumed.
                if (actualLength > expectedLength) {
                    // the file is longer than it should be, so throw it away and start again.
                    CnCLogger.Log.i("Deleting file: " + path);
                    boolean deleted = file.delete();
                    CnCLogger.Log.i("Delete successful? " + (deleted ? "true" : "false"));
                    fileAsset.setCurrentSize(0);
                    // 10: blocked, file larger than expected size
                    failureStatus = 10;
                } else {
                    failureStatus = 514;
                    asset.setDownloadStatus(1);
                    asset.setPending(true);
                    downloadState.queueProvider.getDownloadQueue().updateFromDownloader(asset, true);
                }
                retVal = true;
            }
        }
        return retVal;
    }

    /**
     * Keeps records of retries in case of failure
     *
     * @returns resultOfSanityCheck The status to report
     */
    public int handleInvalidContent(DownloaderImpl downloader) {
    	int resultOfSanityCheck;
        if(canRetry())
        {
            CnCLogger.Log.w("Not sane but more attempts remain: EDownloadSanityCheckedFailed");
            // The retry is recorded before the content is removed, so the stored count includes
            // this attempt.
            recordRetry();

            resultOfSanityCheck = 514;
        }
        else
        {
            CnCLogger.Log.w("Manifest not sane -- attempts exhausted: EDownloadBlockedErrorFileExpectedSize");
            resultOfSanityCheck = 10;
        }
        // regardless of the number of attempts if the manifest is not sane we must delete it so we do not
        // resume out of a dodgy state.
        CnCLogger.Log.w("Removing bad fragments");
        // A failure status is returned only while retries remain, and then only when content was
        // actually removed.
        if( this.removeBadContent(downloader) &&
                resultOfSanityCheck == 514) {
            // if not exhausted attempts then set this back to pending for auto recovery.
            asset.setPending(true);
            resultOfSanityCheck = failureStatus;
        }
        return resultOfSanityCheck;
    }

    /**
     * Removes incomplete fragments from the segments.
     */
    public int removeIncompleteFragments(DownloaderImpl downloader) {

        int problemCount = 0;
        for (ISegment segment : segments)
        {
            // Everything not downloaded is deleted, including pending segments that have no data
            // yet.
            if(segment.getDownloadStatus() != 10){
                // The segments list is null for non-segmented assets, so this must only be used
                // for type 4 assets.
                IEngVirtuosoFileSegment vSeg = (IEngVirtuosoFileSegment) segment;
                deleteFragment(vSeg, downloader);
                problemCount++;
            }
        }
        return problemCount;
    }

    /**
     * Removes bad fragments from the segments
     * @param downloader Downloader being used
     * @return Number of bad fragments
     */
    public int removeBadFragments(DownloaderImpl downloader) {
        int problemCount = 0;
        int problemVideoCount = 0;
        for(ISegment segment : segments)
        {
            if(segment.getDownloadStatus() == 10)
            {
                double contentLength = segment.getContentLength();
                double currentSize = segment.getCurrentSize();

                if(!CommonUtil.DoubleCompare.equals(currentSize, contentLength))
                {
                    IEngVirtuosoFileSegment vSeg = (IEngVirtuosoFileSegment) segment;
                    String filePath = vSeg.internalFilePath();
					if(TextUtils.isEmpty(filePath)) {
						CnCLogger.Log.e("bad fragment: id = " + segment.getId() + ", parent UUID =  " + segment.getParentUuid() + ", url = " + segment.getRemotePath() +
								", contentLength = " + contentLength + ", currentSize: " + currentSize + "- INVALID FILE PATH");
					}
					else{
						File actualFile = new File(filePath);
						CnCLogger.Log.w("bad fragment: id = " + segment.getId() + ", parent UUID =  " + segment.getParentUuid() + ", url = " + segment.getRemotePath() +
								", contentLength = " + contentLength + ", currentSize: " + currentSize + ", fileLength " + actualFile.length());
					}
                    deleteFragment((IEngVirtuosoFileSegment) segment, downloader);

                    // type 2: video segment
                    if (((IEngVirtuosoFileSegment)segment).getType() == 2) {
                    	problemVideoCount++;
                    }

                    problemCount++;
                }
            } else if(segment.getDownloadStatus() == 2) {
            	
            	// A segment still marked downloading is kept only if its full size arrived and its
            	// file length matches.
            	double contentLength = segment.getContentLength();
            	double currentSize = segment.getCurrentSize();
            	IEngVirtuosoFileSegment vSeg = (IEngVirtuosoFileSegment) segment;
                // see if download completed
                if(!CommonUtil.DoubleCompare.equals(currentSize, contentLength))
                {
                    CnCLogger.Log.w("bad fragment: id = " + segment.getId() + ", parent UUID =  " + segment.getParentUuid() + ", url = " + segment.getRemotePath() +
                            ", contentLength = " + contentLength + ", currentSize: " + currentSize + ", status: DOWNLOADING");
                	deleteFragment(vSeg, downloader);
                	if (vSeg.getType() == 2) {
                    	problemVideoCount++;
                    }
                	problemCount++;
                }
                // completed download
                else
                {
                    if (!recoverFragment(downloader, vSeg, contentLength, currentSize))
                    {
                    	if (vSeg.getType() == 2) {
                        	problemVideoCount++;
                        }
                    	problemCount++;
                    }
                }
            } else if(segment.getDownloadStatus() == 1 && !segment.isPending()) {
            	
            	IEngVirtuosoFileSegment vSeg = (IEngVirtuosoFileSegment) segment;
            	
            	double contentLength = segment.getContentLength();
            	double currentSize = segment.getCurrentSize();
            	
            	// Not pending, but reported as complete; its file is checked before it is trusted.
            	if(currentSize > 0 	&&
            		contentLength > 0 && 
            		CommonUtil.DoubleCompare.equals(currentSize, contentLength))
            	{
            		if (!recoverFragment(downloader, vSeg, contentLength, currentSize)) {
            			if (vSeg.getType() == 2) {
                        	problemVideoCount++;
                        }
            			problemCount++;
            		}
            	}
            	else
            	{
            		CnCLogger.Log.d( "Reseting fragment to pending: " + vSeg.getId() + ", parent = " + vSeg.getParentUuid() + ", contentLength = " + contentLength + ", currentSize: " + currentSize);
            		// An incomplete segment that is not pending is set back to pending without
            		// deleting its file.
            		vSeg.setDownloadStatus(1);
                    vSeg.setPending(true);
            		downloader.updateSegment((IEngVSegmentedFile) asset, vSeg);  
            	}
            }
        }

        // update completed count
        int completedCount = 0;
        for (ISegment seg : segments) {
            if (seg.getDownloadStatus() == 10) {
                completedCount++;
            }
        }
        ((IEngVSegmentedFile)asset).setCompletedCount(completedCount);
        ((IEngVSegmentedFile)asset).setVideoCompletedCount(((IEngVSegmentedFile)asset).getVideoCompletedCount() - problemVideoCount);
        CnCLogger.Log.i("removeBadFragments: removed " + problemCount + " bad fragments and " + problemVideoCount + "bad video fragments");

        return problemCount;
    }

    /**
     * Marks a fragment as downloaded if its file matches the current size, otherwise deletes it
     */
    private boolean recoverFragment(DownloaderImpl downloader, IEngVirtuosoFileSegment vSeg, double contentLength, double currentSize) {
        String filePath = vSeg.internalFilePath();
		if(TextUtils.isEmpty(filePath)) {
			CnCLogger.Log.e("bad fragment: id = " + vSeg.getId() + ", parent UUID =  " + vSeg.getParentUuid() + ", url = " + vSeg.getRemotePath() +
					", contentLength = " + contentLength + ", currentSize: " + currentSize + "- INVALID FILE PATH");
			deleteFragment(vSeg, downloader);
		}
		else{
			File actualFile = new File(filePath);

	        // The file on disk is compared with the recorded current size, not with the content
	        // length.
	        if(actualFile.length() == currentSize)
	        {
	        	vSeg.setDownloadStatus(10);
	        	vSeg.setPending(false);
	        	downloader.updateSegment((IEngVSegmentedFile)asset, vSeg);
	        	CnCLogger.Log.d("Recovering fragment: id = " + vSeg.getId() + ", parent UUID = " + vSeg.getParentUuid() + ", contentLength = " + contentLength + ", currentSize: " + currentSize);
	            return true;
	        }
	        else
	        {
	        	deleteFragment(vSeg, downloader);
	        }
		}
        return false;
    }

    /**
     * Removes fragment data from filesystem no longer needed
     */
    private void deleteFragment(IEngVirtuosoFileSegment segment, DownloaderImpl downloader) {
        String path = segment.internalFilePath();
        if(TextUtils.isEmpty(path) == false){
            File data = new File(path);
            CnCLogger.Log.i("Deleting fragment: " + path);
            boolean deleted = data.delete();
            CnCLogger.Log.i("Delete successful? " + (deleted ? "true" : "false"));

        }
        else{
            CnCLogger.Log.e("Invalid File Path cannot delete file");
        }
        // The size, status, pending flag and content length are all reset even when the file could
        // not be deleted.
        segment.setCurrentSize(0);
        CnCLogger.Log.i("Set size of deleted fragment to 0");

        segment.setDownloadStatus(1);
        segment.setPending(true);
        CnCLogger.Log.i("Set status back to AssetStatus.DOWNLOAD_PENDING");

        // The content length is cleared, so it has to be learned again when the segment is
        // downloaded again.
        segment.setContentLength(0);
        CnCLogger.Log.i("Set  deleted fragment to 0");

        downloader.updateSegment((IEngVSegmentedFile) asset, segment);
        CnCLogger.Log.i("Called update() on fragment");
    }

    /**
     * Checks whether more retries remain for this download
     * @return true if the download can be retried, false otherwise
     */
    public boolean canRetry() {
        int retry = asset.retryCount();
        // We retry if there are attempts left
        return retry < 3;
    }

    /**
     * Increments the retry count of the asset
     */
    public void recordRetry() {
        asset.setRetryCount(asset.retryCount() + 1);
        // The queue is updated right away so the retry count is kept.
        downloadState.queueProvider.getDownloadQueue().updateFromDownloader(asset, true);
    }
}
