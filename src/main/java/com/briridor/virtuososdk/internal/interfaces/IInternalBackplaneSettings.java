package com.briridor.virtuososdk.internal.interfaces;

import android.content.Context;

import com.briridor.virtuososdk.client.IBackplaneSettings;

import java.net.URL;

/**
 * Writable backplane settings; setters return this so calls can be chained before save.
 */
public interface IInternalBackplaneSettings extends IBackplaneSettings{
	/**
	 * Get the authority
	 * 
	 * @return the authority
	 */
	String authority();

	/**
	 * Set the used download quota
	 * 
	 * @param used the used download quota
	 * @return the backplane settings object
	 */
	IInternalBackplaneSettings setUsedDownloadQouta(long used);

	/**
	 * Call this if you want to reset the startup time
	 * 
	 * @return the backplane settings object
	 */
	IInternalBackplaneSettings resetStartupTime();

    /**
     * Set the URL of the backplane
     * @param url
     * @return this
     */
    IInternalBackplaneSettings setURL(URL url);

    /**
     * Set the application version
     *
     * @param appVersion version code
     * @return this
     */
    IInternalBackplaneSettings setApplicationVersion(int appVersion);

	/**
	 * Get the last authentication 
	 * 
	 * @return the time in millisecond unix
	 */
	long getLastAuthentication();

	/**
	 * Set the maximum allowed downloads per account
	 * 
	 * @param count the count
	 * @return the backplane settings object
	 */
	IInternalBackplaneSettings setMaxDownloadsPerAccount(long count);

	/**
	 * Check if a startup time is set for the backplane settings
	 * 
	 * @return the startup time
	 */
	long getStartupTime();

	/**
	 * Set the password
	 * 
	 * @param passwd the password
	 * @return the backplane settings object
	 */
	IInternalBackplaneSettings setPrivateKey(String passwd);

	/**
	 * Set the public key
	 * 
	 * @param publicKey the public key
	 * @return the backplane settings object
	 */
	IInternalBackplaneSettings setPublicKey(String publicKey);

	/**
	 * Set the Id assign to this device
	 * 
	 * @param id the Id
	 * @return the backplane settings object
	 */	
	IInternalBackplaneSettings setDeviceId(String id);

	/**
	 * Check if this installation is authenticated
	 * 
	 * @return the authentication status
	 */
	int getAuthenticationStatus();

	/**
	 * Check the authentication status of the backplane
	 * 
	 * @return the authentication status
	 */
	int getBackplaneAuthenticationStatus();

	/**
	 * Set the maximum number of copies allowed per asset
	 * 
	 * @param count the count
	 * @return the backplane settings object
	 */
	IInternalBackplaneSettings setMaxCopiesPerAsset(long count);
	
	/**
	 * Get the number of times an asset can be downloaded
	 * 
	 * @return the download count
	 */
	long getMAD();

	/**
	 * Set the time delta authentication percentage
	 * 
	 * @param MDD the percentage
	 * @return the backplane settings object
	 */
	IInternalBackplaneSettings setMDD(long MDD);

	/**
	 * Get the public key
	 * 
	 * @return the public key
	 */
	String getPublicKey();

	/**
	 * Get the maximum number of times an asset can be played
	 * 
	 * @return the play count
	 */
	long getMAC();

	/**
	 * Get the password
	 * 
	 * @return the password
	 */
	String getPrivateKey();

	/**
	 * Set the user Id
	 * 
	 * @param userId the user Id of this client
	 * @return the backplane settings object
	 */
	IInternalBackplaneSettings setUserId(String userId);

	/**
	 * Set whether the download is enabled or not
	 * 
	 * @param opt the option
	 * @return the backplane setting object
	 */
	IInternalBackplaneSettings setDownloadEnabled(boolean opt);
	
	/**
	 * Check if downloads are enabled
	 * 
	 * @return the download enabled state
	 */
	boolean checkDownloadPermission();

	/**
	 * The MDA (timeDelta vs MDD) the last time a timeDelta check was run
	 * 
	 * @return the  time percentage (time delta vs network request time) in milliseconds from the last time
	 */
	long getMDA();
	
	/**
	 * Set the number of milliseconds the delta between local device time and server is within 
	 * 
	 * @param EAD the count
	 * @return the backplane settings object
	 */
	IInternalBackplaneSettings setEAD(long EAD);
	
	/**
	 * Set the time percentage delta between local device time and server used for expired check
	 * 
	 * @param delta the percentage
	 * @return the backplane settings object
	 */
	IInternalBackplaneSettings setMPD(long delta);
	
	/**
	 * Set the number of milliseconds the delta between local time and network plus turn time are within 
	 * 
	 * @param EAP the count
	 * @return the backplane settings object
	 */
	IInternalBackplaneSettings setEAP(long EAP);
	
	/**
	 * Set the MIN offline refresh, this is number of seconds of has to be off-line before it will start a refresh with
	 * authentication servers if AutoRefresh is set as Last authentication is based off this. 
	 * 
	 * @param offlineTime number of seconds
	 * @return the backplane settings object
	 */
	IInternalBackplaneSettings setMOFF(long offlineTime);
	
	/**
	 * Set whether download permission is required when an asset is queued
	 * 
	 * @param downloadRequiresWifi the option
	 * @return the backplane setting object
	 */
	IInternalBackplaneSettings setRequirePermissionWhenQueued(boolean downloadRequiresWifi);

	/**
	 * Check if the backplane feature is disabled
	 * 
	 * @return 	true if disabled otherwise false
	 */
	boolean getBackplaneFeatureDisabled();
	
	/**
	 * Set the nick name
	 * 
	 * @param nickName the nick name
	 * @return the backplane settings object
	 */
	IInternalBackplaneSettings setDeviceNickname(String nickName);

	/**
	 * Per-asset download limit, stored through its own setter next to setMaxCopiesPerAsset.
	 */
	IInternalBackplaneSettings setMaxDownloadsPerAsset(long maxCopies);

	/**
	 * Last-authentication time, read back through getLastAuthentication.
	 */
	IInternalBackplaneSettings setLastAuthentication(long authTime);

	/**
	 * With no argument, the stored startup time is set here instead of being passed in by the
	 * caller.
	 */
	IInternalBackplaneSettings setStartupTime();

	/**
	 * Get the license signature the backplane has provided to set content protection on assets
	 * @return the signature
	 */
	String getLicenseSignature();

	/**
	 * Set the backplane license signature
	 * @param licenseSignature
	 */
	IInternalBackplaneSettings setLicenseSignature(String licenseSignature);

	/**
	 * Get the backplanes license key
	 * @return the license key
	 */
	String getLicenseKey();

	/**
	 * Set the license key 
	 * @param licenseKey
	 * @return BackplaneSettings
	 */
	IInternalBackplaneSettings setLicenseKey(String licenseKey);

	/**
	 * Sets the push token and updates the device on the backplane.  Sets the token locally as well
	 * @param token token from FCM
	 * @return BackplaneSettings
	 */
	IInternalBackplaneSettings setDevicePushToken(String token);

	/**
	 * Set the authentication status (also will set some other status info if the status is 
	 * {@link #AUTHENTICATION_STATUS_LINKING_COMPLETE}.
	 * @param status
	 * @return BackplaneSettings
	 */
	IInternalBackplaneSettings setAuthenticationStatus(int status);

	/**
	 * Save the settings
	 * @return this
	 */
	IInternalBackplaneSettings save();

	/**
	 * Get the context associated with the backplane settings
	 * @return the context
	 */
	Context context();
	
	/**
	 * 
	 * @param external Set thae external device id
	 * @return Thie object
	 */
	IInternalBackplaneSettings setExternalDeviceId(String external);

	/**
	 * Tells if the device has a valid session
	 */

	boolean hasValidSession();

	/**
	 * Reloads the settings; the result is typed as the public settings interface.
	 */
	IBackplaneSettings refresh();

	/**
	 * Application version, paired with setApplicationVersion.
	 */
	int getApplicationVersion();
}
