package com.briridor.virtuososdk.client;

/**
 * A class for publicly implementing the interface for observing engine events. Allows anonymous subclasses.
 */
public class EngineObserver implements Observers.IEngineObserver {
	/**
	 * See {@link com.briridor.virtuososdk.client.Observers.IEngineObserver#backplaneSettingChanged(int)}
	 */
    public void backplaneSettingChanged(int state) {}

    /**
     * See {@link com.briridor.virtuososdk.client.Observers.IEngineObserver#settingChanged(int)}
     */
    public void settingChanged(int setting) {}

    /**
     * See {@link com.briridor.virtuososdk.client.Observers.IEngineObserver#assetExpired(IIdentifier)}
     */
    public void assetExpired(IIdentifier asset) {}

    /**
     * See {@link com.briridor.virtuososdk.client.Observers.IEngineObserver#assetDeleted(String, String)}
     */
    public void assetDeleted(String uuid, String url) {}

    /**
     * See {@link com.briridor.virtuososdk.client.Observers.IEngineObserver#engineDidNotStart(String)}
     */
    public void engineDidNotStart(String bundleName) {}

    /**
     * See {@link com.briridor.virtuososdk.client.Observers.IEngineObserver#engineStatusChanged(int)}
     */
    public void engineStatusChanged(int status) {}
}
