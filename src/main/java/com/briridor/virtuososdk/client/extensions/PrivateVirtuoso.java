package com.briridor.virtuososdk.client.extensions;

import android.content.Context;

import com.briridor.virtuososdk.client.ServiceException;
import com.briridor.virtuososdk.client.Virtuoso;
import com.briridor.virtuososdk.interfaces.toolkit.VirtuosoContentBox;

//@cond internal

/**
 * This is the class for an Android client side SDK instance which exposes private API functionality.
 * It is a private API.
 *
 * <p>
 * PrivateVirtuoso extends the public {@link com.briridor.virtuososdk.client.Virtuoso} class and provides access to the private API.
 * </p>
 *
 * <p>
 * Note: private API could change in future SDK builds without documentation of the same in the change log or release notes.
 * We recommend you use the public API instead of the private API where possible as no guarantees can be made as noted above around backwards compatibility etc.
 * </p>
 */
public final class PrivateVirtuoso extends Virtuoso{

    /**
     * Preset throttle values in seconds, indicating different sorts of network usage.
     * The resulting download rate will vary between devices and network, download backlog size etc.
     * See the {@link #setDownloadThrottle(int)} for more information.
     */
    /**
     * This value makes the SDK download assets as quickly as possible.
     */
    public static final int DOWNLOAD_THROTTLE_FULL_AHEAD            = 1;

    /**
     * This value will typically result in slow download spread over very long times, with long waiting periods in between.
     */
    public static final int DOWNLOAD_THROTTLE_SLOW       = 75;

    /**
     * {@inheritDoc}
     */
    public PrivateVirtuoso(Context context) {
        // Setup is left entirely to Virtuoso; this subclass adds only the throttle accessors.
        super(context);
    }

    /**
     * Sets the download throttle time in seconds.
     * <p>
     *     The download throttling works by setting a minimum time between each chunk of data downloaded. The chunk of data represents an individual asset segment,
     *     how large this segment is will depend on the hosting for the assets.
     * </p>
     * <p>
     * If the platform requirement is to reduce the network resources consumed by the SDK and to reduce the likelihood of network contention during download, for example: 
     * device on metered connection, lots of devices sharing the same connection or using a limited public network, then together with 
     * {@link com.briridor.virtuososdk.client.Settings#setAutoDownload(boolean)} and 
     * {@link com.briridor.virtuososdk.client.Settings#setBackgroundDownload(boolean)} the throttle speed can be useful.  
     * </p>
     *
     * @param throttle the minimum time between chunks when downloading an asset in seconds.
     *                 The values {@link #DOWNLOAD_THROTTLE_FULL_AHEAD} and {@link #DOWNLOAD_THROTTLE_SLOW} offer preset "reasonable" values to use.
     */
    public void setDownloadThrottle(int throttle) throws ServiceException {
        ((VirtuosoContentBox)getContentBox()).throttleDownload(throttle);
    }

    /**
     * Provides information about the download throttle time in use.
     *
     * @return current time between chunks when downloading an asset in seconds
     */
    public int getDownloadThrottle() throws ServiceException {
        // The cast assumes the content box returned by the base class implements
        // VirtuosoContentBox; otherwise a ClassCastException is thrown instead of a
        // ServiceException.
        return ((VirtuosoContentBox)getContentBox()).getThrottleDownload();
    }
}
//@endcond
