package com.briridor.virtuososdk.internal.interfaces;

import com.briridor.virtuososdk.client.ISettings;

/**
 * Internal settings that add throttle and battery values to the public settings.
 */
public interface IInternalSettings extends ISettings {
	/**
	 * Get the intervals for download process to wakeup from sleep.
	 * 
	 * @return the download throttle
	 */
	int getDownloadThrottle();

	/**
	 * Get the battery percentage threshold for enabling of downloads
	 * 
	 * @return the percentage value
	 */
	int getBatteryThresholdAsInt();

	/**
	 * Refresh the settings object
	 */
	ISettings refresh();
}
