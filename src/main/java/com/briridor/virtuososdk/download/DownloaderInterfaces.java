package com.briridor.virtuososdk.download;

import android.os.Bundle;
import android.os.Parcelable;

import com.briridor.virtuososdk.client.ISegmentedAsset;
import com.briridor.virtuososdk.internal.interfaces.IVirtuosoDownloadEngineStatus;
import com.briridor.virtuososdk.monitor.BatteryMonitor;
import com.briridor.virtuososdk.monitor.ConnectivityMonitor;

/**
 * Collection of interface definitions supporting the downloader implementations
 */
 public final class DownloaderInterfaces {	
	
	// Ensure cannot create instance of interface class
	private DownloaderInterfaces() {};
	
	/**
	 * Defines common interface functions for downloader implementations
	 */
	public interface IDownloader extends BatteryMonitor.IBatteryObserver, ConnectivityMonitor.IOnConnectivityChangeObserver {
		/**
		 * These methods have no javadoc; what each one does is fixed by the downloader
		 * implementations.
		 */
		int state();
		void setClientConfiguration(Bundle containerSettings, int userId, int phoneTimeout);		
		void setTestSettings(Bundle testSettings);	
		void clearTestSettings();
		void Resume();
		void Pause();
		void RetryOnStorageChange();
		void NewItem();
		void ItemRemoved(boolean refreshRequired);		
		/**
		 * Three views of the download rate: over a window, over the whole session and at the
		 * current moment.
		 */
		IThroughput windowedThroughput();
		IThroughput overallThroughput();
		IThroughput currentThroughput();
		void FlushBegin();
		void FlushEnd();
		void SettingChange(int setting);
		String authority();
		IVirtuosoDownloadEngineStatus status();
		void broadcastStatus();
		void verifyState();
		/**
		 * The observer is called back through cleanupComplete once cleanup has finished.
		 */
		void cleanup(IDownloaderCleanupObserver observer);
		void deletionComplete(int phase);
		void InitializationComplete();
		void BatterySettingChanged();
		boolean powerStatusOK();
		void registerExternalSegmentDownload(ISegmentedAsset segment, int status);
	}
	
	/**
	 * Interface reporting updates from downloader back to owner.
	 */
	public interface DownloaderObserver {
		/**
		 * Progress is passed as a Parcelable so it can go inside a Bundle or cross a process
		 * boundary.
		 */
		void downloadUpdate(IDownloader engine, int status, Parcelable progress);
		void segmentsComplete(IDownloader engine, Bundle segment);
		void quotaUpdate(IDownloader downloader, Bundle quota);
		void saveFileState(IDownloader downloader, Bundle state, boolean disabled);
        void hlsProgressUpdate(IDownloader downloader, Bundle state, boolean flush);
	}
	
	/**
	 * Simple callback trigger for download provider to return control for download provider methods
	 */
	 public interface DownloadProvider {
        /**
         * Quotas are returned as doubles, so fractional values can be used.
         */
        double getAllowedCellQuota(IDownloader downloader);
        double getAllowedStorageQuota(IDownloader downloader);
		Bundle getItemBundle(IDownloader downloader);
		Bundle getProgressUpdateConfiguration(IDownloader downloader);
        /**
         * Upper limit on segment errors before a download is treated as failed.
         */
        int getMaxSegmentErrors();
        void SetExpired();
	}
	
	/**
	 * Interface -- common approach to monitoring download rates
	 */
	 public interface IThroughput{
		// returns rate in mb per second
		double mbs();
	}
	
	/**
	 * Simple callback trigger for cleanup procedures
	 */
	public interface IDownloaderCleanupObserver {
		/**
		 * Called once the downloader's cleanup has finished.
		 */
		void cleanupComplete();
	}
}
