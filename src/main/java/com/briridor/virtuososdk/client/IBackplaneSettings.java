/*
 * Read-only view of the backplane account and device settings that IBackplane.getSettings returns,
 * or null when none is stored; it has no setters, so changes go through IBackplane calls such as
 * changeNickname and sync.
 */
package com.briridor.virtuososdk.client;

import java.net.URL;

/**
 * A class for representing the settings of the sdk backplane
 */
public interface IBackplaneSettings {

	String getUserId();

	String getDeviceId();
	
	String getExternalDeviceId();

	String getDeviceNickname();

	boolean getDownloadEnabled();

	int getUsedDownloadQuota();

	long getMaxPermittedDownloads();

	long getExpiryAfterDownload();

	long getExpiryAfterPlay();

	long getMaxOffline();

	long getMaxDownloadsPerAccount();

	long getMaxDownloadsPerAsset();

	long getMaxDevicesAllowedForDownload();
	
	long getMaxCopiesPerAsset();

	boolean getRequirePermissionWhenQueued();

	String getDevicePushToken();

	URL getURL();
}
