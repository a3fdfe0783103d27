package com.briridor.virtuososdk.client;

/**
 * Interface to the backplane.
 */
public interface IBackplane {
    /**
     * An observer class for receiving information about backplane devices.
     */
    public static interface IBackplaneDevicesObserver {
        /**
         * Called when the device request completes.  This call will be dispatched to the main thread
         * @param devices array of IBackplaneDevice objects.
         */
        public void backplaneDevicesComplete(IBackplaneDevice[] devices);

    }
    /**
     * Unregister the account with the backplane service
     * @throws BackplaneException in the event of failure
     */
    public void unregister() throws BackplaneException;
    /**
     * Changes the nickname for this device on the backplane.
     * @param newNickname the new nickname of the device
     * @throws BackplaneException in the event of failure
     */
    public void changeNickname(String newNickname) throws BackplaneException;
    
    /**
     * Enable the downloads for this device
     * @param downloadEnabled a boolean indicating if the downloads should be enabled
     * @throws BackplaneException in the event of failure
     */
    public void changeDownloadEnablement(boolean downloadEnabled) throws BackplaneException;
    
    /**
     * Return the current authentication status.  This request will query the backplane and obtain
     * an updated status or return the current stored status if the backplane service is not bound.
     * If the service is bound a best effort attempt will be made to fetch the latest status from
     * the backplane.  Please note that the server may return a different authentication state and
     * that will be reflected in the settings returned by the backplane service.
     * @return the current Authentication state as an int.
     */
    public int getAuthenticationStatus();
    
    /**
     * Return the UTC date representing the last time that the server supplied a valid authentication response.
     * @return the date of last authentication represented as a long
     */
    public long getLastAuthentication();
    
    /**
     * Change the state of a device on the backplane.  This method should not be called on the main thread.
     * @param downloadState whether downloads should be enabled for the given device.
     * @param device the device to modify the state on
     * @throws BackplaneException in the event of failure
     */
    public void changeDownloadEnablement(boolean downloadState, IBackplaneDevice device) throws BackplaneException;
    
    /**
     * Unregister a device from the backplane service
     * @param device the device to unregister
     * @throws BackplaneException in the event of failure
     */
    public void unregisterDevice(IBackplaneDevice device) throws BackplaneException;
    
    /**
     * Change the nickname for a specific device.  This method should not be called on the main thread.
     * @param nickname the new nickname
     * @param device the associated device
     * @throws BackplaneException in the event of failure
     */
    public void changeNickname(String nickname, IBackplaneDevice device) throws BackplaneException;
    
    /**
     * Obtain a list of devices on the backplane with a given observer.  This method should not be called on the main thread.
     * @param observer the observer that will receive callbacks on the main thread when the observer fires.
     * @throws BackplaneException in the event of failure
     */
    public void getDevices(IBackplaneDevicesObserver observer) throws BackplaneException;

    /**
     * Sync the account settings with the server.
     * @throws BackplaneException in the event of failure
     */
    public void sync() throws BackplaneException;

    /**
     * Get the settings that are stored by this object
     * @return an IBackplaneSettings object or null if none available
     */
    public IBackplaneSettings getSettings();


}
