package com.briridor.virtuososdk.client.drm;

import android.content.Context;
import android.media.MediaDrm;

import com.briridor.virtuososdk.client.IAsset;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/*
 * This is the interface that licensing managers in the SDK should implement in order to make their
 * functionality available to the SDK.
 */
public interface ILicenseManager 
{
	
	/**
	 * Interface fields are implicitly public static final, so this value is shared by every
	 * implementation. It is meant to be tested as a bit against the value returned by
	 * supportedLicenseFlags(). As a compile-time constant it is copied into code that reads it, so
	 * changing it means rebuilding those callers.
	 */
	public int WIDEVINE_LICENSE_FLAG = 1;

    /**
	 * Retrieves the license server URL or null if this has not been overridden.
	 * @return The url of the license server for this submission
	 */
	public String getLicenseAcquistionUrl();

	/**
	 * Returns the custom params that have been set in order to perform a key request.
	 * @return The custom parameters as map
	 */
	public Map<String, String> getKeyRequestProperties();
	
	/**
	 * executes a license request
	 * @param uuid The drm scheme uuid
	 * @param request The key request
	 * @return The response data
	 * @throws IOException If the key cannot be acquired
	 */
	public byte[] executeKeyRequest(UUID uuid, final MediaDrm.KeyRequest request) throws IOException;  
	
	
	/**
	 * executes a provisioning request
	 * @param uuid The drm scheme uuid
	 * @param request The provisioning request
	 * @return The response data
	 * @throws IOException If the provisioning request cannot be completed
	 */
	public byte[] executeProvisionRequest(UUID uuid, final MediaDrm.ProvisionRequest request) throws IOException;
		
	/**
	 * Gets the flags that indicate the actual version of Widevine
	 * license (provisional or persistent) supported by this license manager
	 * @return The license flags
	 */
	public int supportedLicenseFlags();
	
	/**
	 * Create an instance of the ILicenseManager interface for a particular asset id
	 * @param id the asset id
	 * @return an instance of ILicenseManager
	 */
	public ILicenseManager withAssetId(String id);
	
	/**
	 * Create an instance of the ILicenseManager interface for a particular asset
	 * @param asset the asset
	 * @return an instance of ILicenseManager
	 */
	public ILicenseManager withAsset(IAsset asset);
	
    /**
     * Returns a key for a specified key set id.
     * @param context Current context.
     * @param keysetIdBase64 String key set id as a base 64 string.
     * @return null to indicate there are no stored keys.
     */
    byte[] getKey(Context context, String keysetIdBase64);
    
    /**
     * Returns all the stored keys.
     * @param context Current context.
     * @return Returns a list of all the key set ids. An empty list indicated no keys are stored.
     */
    List<byte[]> getKeys(Context context);
    
    /**
     * Saves a key for later usage.
     * @param context Current context.
     * @param keysetIdBase64 The key set id as a base 64 string.
     * @param key Returned key from a key request.
     * @return True if the save was successful
     */
    boolean saveKey(Context context, String keysetIdBase64, byte[] key);
    
    /**
     * Removes a key that was previously saved.
     * @param context Current context.
     * @param keysetIdBase64 The key set id as a base 64 string.
     */
    void removeKey(Context context, String keysetIdBase64);
    
    /**
     * Removes all keys stored.
     * @param context Current context.
     */
    void removeKeys(Context context);
    

    /**
     * Removes all keys stored.
     * @param context Current context.
     */
    void removeAllKeys(Context context);
}
