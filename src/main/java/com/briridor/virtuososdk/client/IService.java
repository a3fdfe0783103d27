package com.briridor.virtuososdk.client;

/**
 * An interface for controlling the virtuoso service
 *
 */
public interface IService {
    /**
     * Interface definition for a callback to be invoked when the client connects to the service.
     * Inbound, the callback is used to proxy requests onto worker threads so code in the service
     * can then make RPC calls and access the SDK interfaces.
     */
    public static interface IConnectionObserver {
        /**
         * Runs once binding completes. bind() returning true only means the request was accepted,
         * not that the service is ready.
         */
        public void connected();
        public void disconnected();
    }

    /**
     * Register a class to receive updates in service state changes. Notifies of connect and disconnect events
     * @param observer the observer to be notified
     */
    void setConnectionObserver(IConnectionObserver observer);

    /**
     * Connect to virtuoso service
     * @return returns true if the request to bind was successful and false otherwise
     */
    boolean bind();

    /**
     * Disconnect from virtuoso
     */
    void unbind();

    /**
     * Check this before calls that declare ServiceException. Being unbound is a normal state after
     * unbind() or before connected().
     */
    boolean isBound();

    int getStatus() throws ServiceException;

    void pauseDownloads() throws ServiceException;

    void resumeDownloads() throws ServiceException;

    /**
     * These are three throughput measures over different spans. The unit is not fixed by this
     * interface.
     */
    double getCurrentThroughput() throws ServiceException;

    double getWindowedThroughput() throws ServiceException;

    double getOverallThroughput() throws  ServiceException;

}
