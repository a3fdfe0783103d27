package com.briridor.virtuososdk.client;

/**
 * Extend to implement an observer to handle push registration callbacks in a your own class.
 * Can be used to receive and handle information about the registration service's current state.
 *
 */
public interface IPushRegistrationObserver {

    /**
     * An onServiceAvailabilityResponse event is triggered by the SDK during the notification service
     * registration process. It is an indication to your application that a push service
     * has been discovered on the device.
     * You can use the details of the service and provider associated with this callback
     * <br>as you wish in your application. The SDK services the callback on a non UI thread.
     *
     * @param reqId This is the ID on settings for the service type
     * @param available - Returns an int to notify if the requested service has been discovered
     */
    void onServiceAvailabilityResponse(final int reqId, final int available);
}
