package com.briridor.virtuososdk.client;

/**
 * Abstracts an event created by virtuoso
 */
public interface IEvent {
    /**
     * Returns the asset id tied to this event
     * @return the id as a string.
     */
    String assetId();
    /**
     * Returns true if this event is custom.
     * @return boolean true if custom
     */
    boolean custom();
    /**
     * Returns the event name as defined in the eap.
     * @return the event name
     */
    String name();

    /**
     * Returns the epoch time tied to the event
     * @return the time in milliseconds
     */
    long timestamp();
    /**
     * Returns the provider description as defined in the eap.
     * @return the provider description
     */
    String provider();

    /**
     * Returns the Bearer description as defined in the provider.
     * @return the bearer description
     */
    String bearer();

    /**
     * Stores a string based data value tied to the event.  Can be used to store extra information at event
     * creation time.
     * @return the string value
     */
    String stringData();

    /**
     * Stores a numeric (long) value for data tied to the event. Can be used to store extra information at
     * event creation time.
     * @return the long value
     */
    long numericData();

    /**
     * Returns boolean indicating whether numeric data has been set to a value.
     * @return true if set
     */
    boolean hasNumericData();
}
