package com.briridor.virtuososdk.manager;

import android.content.Context;
import android.text.TextUtils;

import com.briridor.virtuososdk.client.IAsset;
import com.briridor.virtuososdk.client.IFile;
import com.briridor.virtuososdk.database.impl.provider.BackplaneSettings;
import com.briridor.virtuososdk.interfaces.toolkit.Assets;
import com.briridor.virtuososdk.utility.CommonUtil;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.io.File;

/**
 * PermissionManager
 * Handles play and download permissions, including availability windows and expiry.
 */
public class PermissionManager {
	
	public static final class Permission {
		/**
		 * Completely unset permissions
		 */
		public static final int ACCESS_NONE = 0;
		/**
		 * Access Allowed, all is good.
		 */
		public static final int ACCESS_ALLOWED = 1;
		/**
		 * Access Denied, the session is invalid.
		 */
		public static final int ACCESS_DENIED_MOFF = 2;
		/**
		 * Access Denied, currently outside of play window.
		 */
		public static final int ACCESS_DENIED_WINDOW = 3;
		/**
		 * Access Denied, item has expired.
		 */
		public static final int ACCESS_DENIED_EXPIRED = 4;
		/**
		 * Access Denied, this asset is not available for download.
		 */
		public static final int ACCESS_DENIED_DISABLED = 5;
		/**
		 * Access Denied, Downloads or allocations are disabled at the device level.
		 */
		public static final int ACCESS_DENIED_DEVICE_DISABLED = 6;
		/**
		 * Access Denied, the file does not exist on the file system.
		 */
		public static final int ACCESS_DENIED_DOES_NOT_EXIST = 7;
		/**
		 * Access Denied, the expected file size does not match the size of the file on the file system.
		 */
		public static final int ACCESS_DENIED_FILE_SIZE = 8;
		

		// prevent instantiation, this is just a utility class for static ints
		private Permission() {}
		
	}
	
	/**
	 * Test whether access to the asset is allowed
	 * 
	 * @param context
	 * @param authority the authority used for instantiation of the SDK
	 * @param endAccessDate variable specifies the timestamp after which the downloaded item will automatically expire and no longer play.
	 * @param endAccessPlay variable specifies the length of time after first play that the item will be able to continue playing. This value is 
     * only valid if the first-play timestamp has a value, which means the item has been played at least once.
	 * @param startTime start of download window
	 * @param maxTime End of download window
	 * @param downloadDate the download completion date
	 * @param firstPlay the first date the asset was played
	 * @param expectedFileSize the expected file size of the download or -1 if unknown
	 * @param filePath the path to the download item
     * @return one of {@link Permission}
	 */
	public int canPlay(Context context, String authority, long endAccessDate, long endAccessPlay, long startTime, long maxTime, long downloadDate, long firstPlay, double expectedFileSize, String filePath) {
		boolean playable = true;
		int retStatus = Permission.ACCESS_ALLOWED;
		
		// Checks run in a fixed order and the first failing one decides the status: window start,
		// window end, download expiry, then play expiry.
		if(!hasStarted(startTime)) {
			playable = false;
			retStatus = Permission.ACCESS_DENIED_WINDOW;
			CnCLogger.Log.i("PermissionManager: DENIED: before start window");
		} else if(!isWithinWindow(startTime, maxTime)) {
			playable = false;
			retStatus = Permission.ACCESS_DENIED_EXPIRED;
			CnCLogger.Log.i("PermissionManager: DENIED:  expiry after end window");
		} else if(isDownloadExpired(downloadDate, endAccessDate)) {
			playable = false;
			retStatus = Permission.ACCESS_DENIED_EXPIRED;
			CnCLogger.Log.i("PermissionManager: DENIED:  expiry after download");
		} else if (isPlayExpired(firstPlay, endAccessPlay)) {
			playable = false;
			retStatus = Permission.ACCESS_DENIED_EXPIRED;
			CnCLogger.Log.i("PermissionManager: DENIED:  expiry after play");			
		}
		
		if(playable) {
			BackplaneSettings settings = BackplaneSettings.getInstance(context, authority);
			
			// A stale session only denies play when authentication status is 2; any other status
			// still allows play without a valid session.
			if(settings.hasValidSession() || settings.getAuthenticationStatus() != 2) { // valid session, or authentication has not failed
				retStatus = Permission.ACCESS_ALLOWED;
			} else {
				playable = false;
				retStatus = Permission.ACCESS_DENIED_MOFF;
				CnCLogger.Log.i("PermissionManager: DENIED: Session invalid");
			}
		}
		
		// The disk check only runs when a positive expected size is known; getFileSize returns -1
		// for anything not in download status 10, which skips it.
		if(playable && expectedFileSize > 0 && !TextUtils.isEmpty(filePath)){
			// We have a file and the file is (for all intents and purposes) known. 
			File f = new File(filePath);
			if(!f.exists()){
				playable = false;
				retStatus = Permission.ACCESS_DENIED_DOES_NOT_EXIST;
			} else {
				double size = f.length();
				// Directories exist but have no meaningful length, so only plain files are
				// compared against the expected size.
				if(!f.isDirectory() && !CommonUtil.DoubleCompare.equals(size, expectedFileSize)) {
					playable = false;
					retStatus = Permission.ACCESS_DENIED_FILE_SIZE;
				}
			}
		}

        if(playable) {
            CnCLogger.Log.i("PermissionManager: OKAY");
        }
		
		return retStatus;
	}

	private boolean isDownloadExpired(long downloadDate, long endAccessDate) {
		// -1 and Long.MAX_VALUE both mean no expiry. Times are in seconds: downloaded at 1000 with
		// endAccessDate 3600, it expires once now reaches 4600 seconds.
		return (endAccessDate != -1L) 
    		&& (endAccessDate != Long.MAX_VALUE)
			&& (downloadDate != 0) // not yet downloaded
			&& ((System.currentTimeMillis()/1000) >= (downloadDate + endAccessDate)); // Expired
	}
	
	/**
	 * Verifies whether the play expiry period since first play has passed
	 * 
	 * @return true if the play expiry has passed
	 */
    private boolean isPlayExpired(long firstEverPlay, long playTimeRemaining) {
    	// Same rules as download expiry, counted from first play. A zero first play time means the
    	// asset has not been played, so it never expires here.
    	return (playTimeRemaining != -1L) 
    			&& (playTimeRemaining != Long.MAX_VALUE) 
    			&& (firstEverPlay != 0) // not yet played
    			&& ((System.currentTimeMillis()/1000) >= (firstEverPlay + playTimeRemaining));
	}
	
	/**
	 * 
	 * @param context
	 * @param id	the id of the asset to check
	 *
     * @return one of {@link Permission}.
	 */
	public int canPlay(Context context, String authority, String id) {
		// A missing asset is reported as not existing rather than throwing.
		IAsset item = (IAsset) new Assets(context, authority).get(id);
		if(item == null)
			return Permission.ACCESS_DENIED_DOES_NOT_EXIST; // Does not exist.
		double expectedSize = getFileSize(item.getDownloadStatus(), item.getExpectedSize(), item.getContentLength());
		String filePath = getPath(item);
		
		return 	canPlay(context, authority, item.getEad(), item.getEap(), item.getStartWindow(), item.getEndWindow(), item.getCompletionTime(), item.getFirstPlayTime(), expectedSize, filePath);
	}
	
	/**
	 * Retrieves the path from the provided asset.
	 * @param asset	the asset to retrieve the path from.
	 * @return	the path, or "" if there isnt a path.
	 */
	public String getPath(IAsset asset) {
		String filePath = "";
		// Only assets that are also IFile carry a path; any other asset gets an empty path, which
		// skips the disk check in canPlay.
		if(asset instanceof IFile) {
			filePath = ((IFile)asset).getFilePath();
		}
		return filePath;
	}
	
	/**
	 * Determines whether download is allowed for given asset
	 * @param context
	 *
     * @return one of {@link Permission}.
	 */
	public int canDownload(Context context, String authority, boolean useDownload, long downloadExpiry) {
		CnCLogger.Log.i("+ canDownload");
		int retStatus = Permission.ACCESS_ALLOWED;
		if(!useDownload) {
			// Asset is not available for download.
			retStatus = Permission.ACCESS_DENIED_DISABLED;
			CnCLogger.Log.i("PermissionManager: DENIED:  download dislabed for item");
		} else if(!BackplaneSettings.getInstance(context, authority).getDownloadEnabled()) {
			retStatus = Permission.ACCESS_DENIED_DEVICE_DISABLED;
			CnCLogger.Log.i("PermissionManager: DENIED:  download disabled for device");
		} else if(isDownloadExpired(downloadExpiry)){
			// Allocation is Expired. No restore for you.
			retStatus = Permission.ACCESS_DENIED_EXPIRED;
			CnCLogger.Log.i("PermissionManager: DENIED:  item expired");
		}
		return retStatus;
	}

	private boolean isDownloadExpired(long downloadExpiry) {
		// The expiry is an absolute time in epoch seconds. A value of 0 always counts as expired.
		return ((System.currentTimeMillis()/1000) >= downloadExpiry);
	}

	private boolean hasStarted(long startTime) {	
		return ((System.currentTimeMillis()/1000) >= startTime);
	}
	
	private boolean isWithinWindow(long startTime, long maxTime) {
		long time = System.currentTimeMillis()/1000;
		
		if (time < startTime) {
			return false;   // hasn't started
		} else if (time > maxTime) {
			return false; // Expired
		}
		
		return true;
	}

    /**
     * Determine the closest expiry limit for an item, based on download and play expiry and expiry
     * limits.
     *
     * @param completionTime
     * @param firstPlayTime
     * @param maxTime
     * @param downloadExpiry
     * @param playExpiry
     * @return epoch time of the soonest expiry
     */
    public static long effectiveExpiry(long completionTime, long firstPlayTime, long maxTime, long downloadExpiry, long playExpiry) {
        // An expiry of 0, or a completion time that is unset or Long.MAX_VALUE, means no download
        // limit. For example, completion at 1000 with a limit of 500 gives 1500.
        long downloadExpiryDate = (completionTime > 0 && completionTime < Long.MAX_VALUE && downloadExpiry != 0) ? completionTime + downloadExpiry : Long.MAX_VALUE;
        long playExpiryDate = (firstPlayTime > 0 && firstPlayTime < Long.MAX_VALUE && playExpiry != 0) ? firstPlayTime + playExpiry : Long.MAX_VALUE;

        long expiry = (downloadExpiryDate < Long.MAX_VALUE) ? downloadExpiryDate : Long.MAX_VALUE;
        expiry = (playExpiryDate < expiry) ? playExpiryDate : expiry;
        // A maxTime of 0 or less means no window end. Long.MAX_VALUE is returned when none of the
        // limits apply.
        expiry = (maxTime > 0 && maxTime < expiry) ? maxTime : expiry;

        return expiry;
    }

    public double getFileSize(int downloadStatus, double expectedSize, double contentLength) {
		double expected = -1;
		// Status 10 is the only one that yields a size; every other status returns -1.
		if(downloadStatus == 10) {
			if(expectedSize > 0.0) {
				expected = expectedSize; // If we know the expected file size then lets use that.
			} else{
				// if the expected file size is not known, fall back to the content length.
				expected = contentLength;
			}
		}
		return expected;
	}
}
