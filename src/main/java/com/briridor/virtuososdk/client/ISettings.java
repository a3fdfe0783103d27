package com.briridor.virtuososdk.client;

import android.os.Bundle;

/**
 * Settings that affect the operation of the sdk.  Changes stored to preferences on a save call or
 * reset to the default values.  All properties are safe to read at any time, while property writes
 * need to be called from the main thread.  Note that properties are not applied in the engine until
 * save is called.
 */
public interface ISettings {

    /**
     * Sets a timeout time for both a connection and read timeout. This time applies to every http request.
     * The value is in milliseconds.  A value of 30000 means 30 seconds.  A value of -1 means just use the defaults.
     * @param timeout the new timeout time in milliseconds.   The default value is 30000
     * @return This instance to permit chained calls
     */
    public ISettings setHTTPConnectionTimeout(int timeout); 


    /**
    * Sets a timeout time for both a connection and read timeout. This time applies to every http request.
    * The value is in milliseconds.  A value of 30000 means 30 seconds.  A value of -1 means just use the defaults.
    * @param timeout the new timeout time in milliseconds.   The default value is 30000
    * @return This instance to permit chained calls
    */
    public ISettings setHTTPSocketTimeout(int timeout);
    

    /**
     * For advanced users only, sets the percentage of download progress between progress updates.
     * @param percent the progress percentage between updates
     * @return This instance to permit chained calls
     */
    public ISettings setProgressUpdateByPercent(int percent);
    
    
    /**
     * For advanced users only, adjusts the amount of time between progress update calls and backfills using
     * system AlarmManager to trigger the adjusted intervals. This is turned off by default but can be set
     * to fire when the app is in the background reporting to the delegate or in the foreground. N.B. If the app
     * is in the foreground the backfill will need to contain play time information in the eap.  If the app is
     * in the foreground updates will be temporarily disabled until the app resumes.
     * @param time constant time in milliseconds.  A zero or negative value will disable these updates
     * @return This instance to permit chained calls
     */
    public ISettings setProgressUpdateByTime(long time);
    

    /**
     * For advanced users only, add additional system triggers to coalesce the backfill of asset progress.
     * A value of 1 means assumes an update every segment.  2 implies every other segment , etc.  In this way
     * a playlist with 10 segments progression at the default interval would execute about every 6 hours if
     * passed a default update interval of 6 hours.  As a sanity check we will floor the value of
     * getProgressUpdatesPerSegment to ensure that more than 4 progress updates occur in a single segment event.
     * This method enables this backfill value when the app goes to the background.  Any value below 1 will disable these
     * advanced calls.  The default is -1 and will thus be disabled.
     * @param  coalesceInterval the number of backfill progress updates by segment. A value of 0 indicates every segment.
     * @return This instance to permit chained calls
     */
    public ISettings setProgressUpdatesPerSegment(int coalesceInterval);

    /**
     * Properties related to removing the notification when paused.  If you remove the notification you
     * must make sure that the app is still referenced by the os task stack.  Doing this in code to
     * avoid interrupting downloads/segmentations when an activity has no current attachment can create
     * serious and some odd errors and is to be avoided at all costs.
     * Default is true. As a safety the sdk will not allow setting this to false if the initial calls on start
     * are not completed successfully.
     * @param remove Turn on or off remove on pause
     * @return This instance to permit chained calls
     */
    public ISettings setRemoveNotificationOnPause(boolean remove);
    
    /**
     * Like every setter here, write this from the main thread. It only reaches the engine after
     * save().
     */
    public ISettings setMaxDownloadConnections(int maxDownloadConnections);
    
    public ISettings setMaxAssetsForSubscriptions(int maxAssetsForSubscriptions);
    
    public ISettings setMaxBitrateForSubscriptions(int maxBitrateForSubscriptions);
    
    /**
     * The headers are passed as key and value pairs in a Bundle. resetGlobalRequestHeaders()
     * restores the default.
     */
    public ISettings setGlobalRequestHeaders(Bundle headers);

    public ISettings setAudioCodecsToDownload(String[] codecList);

    /**
     * Keep the value at or above MINIMUM_HEADROOM. The engine only sees the change after save().
     */
    public ISettings setHeadroom(long headroom);

    public ISettings setDestinationPath(String destinationPath);

    /**
     * getCellularDataQuotaStart has no setter. It only changes through
     * resetCellularDataQuotaStart().
     */
    public ISettings setCellularDataQuota(long quota);

    /**
     * Set the maximum storage for assets set by your app
     * @param storageMax 0 for no limit or some value in bytes for the limit
     * @return This instance to permit chained calls
     */
    public ISettings setMaxStorageAllowed(long storageMax);

    public ISettings setMaxPermittedSegmentErrors(int maxSegmentErrors);

    /**
     * The threshold is a float. Use the same scale that getBatteryThreshold() returns.
     */
    public ISettings setBatteryThreshold(float batteryThreshold);

    public ISettings setAlwaysRequestPermission(boolean alwaysRequestPermission);

    public ISettings setAuthenticationErrorAsExternalLock(boolean lockOnExternalError);

    /**
     * The HTTP code is stored as given. It is paired with setMaxPermittedSegmentErrors for segment
     * error handling.
     */
    public ISettings setSegmentErrorHttpCode(int segmentErrorCode);

    /**
     * Each reset restores the default for one property. As with setters, it takes effect only
     * after save().
     */
    public ISettings resetHTTPConnectionTimeout();

    public ISettings resetHTTPSocketTimeout();
    
    public ISettings resetProgressUpdateByPercent();

    public ISettings resetProgressUpdateByTime();
    
    public ISettings resetProgressUpdatesPerSegment();

    public ISettings resetRemoveNotificationOnPause();
    
    public ISettings resetMaxDownloadConnections();
    
    public ISettings resetMaxAssetsForSubscriptions();
    
    public ISettings resetMaxBitrateForSubscriptions();
    
    public ISettings resetGlobalRequestHeaders();

    public ISettings resetAudioCodecsToDownload();

    public ISettings resetHeadroom();

    public ISettings resetDestinationPath();

    public ISettings resetCellularDataQuota();

    public ISettings resetMaxStorageAllowed();

    public ISettings resetBatteryThreshold();

    /**
     * Commits all pending sets and resets to preferences and applies them to the engine. Without
     * it, getters here may show values the engine is not using.
     */
    public ISettings save();

    public int getHTTPConnectionTimeout();

    public int getHTTPSocketTimeout();
    
    public int getProgressUpdateByPercent();
    
    public long getProgressUpdateByTime();
    
    public int getProgressUpdatesPerSegment();
    
    public boolean getRemoveNotificationOnPause();
    
    public int getMaxDownloadConnections();
    
    public int getMaxAssetsForSubscriptions();

    public int getMaxBitrateForSubscriptions();
    
    public Bundle getGlobalRequestHeaders();
 
    public String[] getAudioCodecsToDownload();

    public long getHeadroom();

    public String getDestinationPath();

    public long getCellularDataQuota();

    public long getCellularDataQuotaStart();

    public long getMaxStorageAllowed();

    public float getBatteryThreshold();
    
    /**
     * The set and reset methods for this flag are declared below, apart from the other setters.
     */
    public boolean getCanAutoDeleteForSubscriptions();

    public int getSegmentErrorHttpCode();

    public int getMaxPermittedSegmentErrors();

    public boolean alwaysRequestPermission();

    public boolean getAuthenticationErrorAsExternalLock();

    public  ISettings setCanAutoDeleteForSubscriptions(boolean canAutoDelete);
    
    public  ISettings resetCanAutoDeleteForSubscriptions();

    public ISettings resetCellularDataQuotaStart();

    /**
     * This is the floor for headroom values. Use the same unit as setHeadroom.
     */
    public static final long MINIMUM_HEADROOM = 500L;
}
