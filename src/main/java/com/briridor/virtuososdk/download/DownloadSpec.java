package com.briridor.virtuososdk.download;

import android.os.Build;

import com.briridor.virtuososdk.client.ISettings;

/**
 * This class defines the download settings for a particular device profile.
 * The default profile is chosen once from the OS version and processor count.
 */
public final class DownloadSpec {

    /** Size of the download cache */
    private final int downloadCacheSize = 100;

    /**
     * Default download profile.
     * */
    private static final DownloadSpec defaultInstance = createDefaultSpec();

    /**
     * Returns the default download spec
     *
     * @return The default download spec
     */
    public static DownloadSpec Instance() {
        // The same instance is returned on every call; it is built once when the class is loaded,
        // so device values are read only then.
        return defaultInstance;
    }


    /** Name of this profile */
    private final String name;

    /** API that this profile targets */
    private final int targetApi;

    /** If true then this profile targets low ram devices */
    private final boolean targetsLowRam;

    // These are the variables that change per profile
    /** Maximum number of threads to run for downloads */
    private final int downloadThreads;
    /** Minimum number of threads to run for update requests */
    private final int minimumUpdateThreads;
    /** Number of processors available on the device */
    private final int processorCount;
    /** Timeout for HTTPUrlConnection - ms */
    private final int connectionReadTimeout;
    /** Timeout for HTTPUrlConnection - ms */
    private final int socketTimeout;
    /** Maximum number of threads to start up during startup */
    private final int maxPreparedThreads;
    /** Maximum number of segments to fetch in a single thread */
    private final int maxSegmentsPerThread;

    /** The buffer size when fetching data from a remote server */
    private final int bufferSize;
    /** The memory buffer size when fetching data from a remote server */
    private final int memoryBufferSize;
    /** Maximum number of active download writer threads */
    private final int numActiveDownloadWriterThreads;
    /** Chunk size in bytes */
    private final long chunkSize;

    /**
     * Spec constructor with variable parameters.
     * @param name The name of this profile
     * @param targetApi The target Api this profile works for
     * @param targetCityRAM Whether this profile targets low ram devices
     * @param downloadThreads The number of download threads
     * @param minimumUpdateThreads The minimum number of update threads
     * @param processorCount Number of processors available
     * @param maxPreparedThreads Max threads to start up
     * @param connectionReadTimeout Milliseconds
     * @param socketTimeout Milliseconds
     * @param maxSegmentsPerThread Constraint on number of segments to download per thread
     * @param bufferSize Size of the buffer used when reading from a remote source
     * @param memoryBufferSize Size of the memory buffer used when reading from a remote source
     * @param numActiveDownloadWriterThreads Maximum number of active download writer threads
     * @param chunkSize Chunk size in bytes
     */
    private DownloadSpec(String name,
                         int targetApi,
                         boolean targetCityRAM,
                         int downloadThreads,
                         int minimumUpdateThreads,
                         int processorCount,
                         int maxPreparedThreads,
                         int connectionReadTimeout,
                         int socketTimeout,
                         int maxSegmentsPerThread,
                         int bufferSize,
                         int memoryBufferSize,
                         int numActiveDownloadWriterThreads,
                         long chunkSize) {
        this.name = name;
        this.targetApi = targetApi;
        this.targetsLowRam = targetCityRAM;

        this.downloadThreads = downloadThreads;
        this.minimumUpdateThreads = minimumUpdateThreads;
        this.processorCount = processorCount;
        this.connectionReadTimeout = connectionReadTimeout;
        this.socketTimeout = socketTimeout;
        this.maxSegmentsPerThread = maxSegmentsPerThread;
        this.bufferSize = bufferSize;
        this.memoryBufferSize =  memoryBufferSize;
        this.numActiveDownloadWriterThreads = numActiveDownloadWriterThreads;
        this.chunkSize = chunkSize;
        this.maxPreparedThreads = maxPreparedThreads;
    }

    /**
     * Returns the name of this profile
     * @return The name
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the target API for this profile
     * @return The target API
     */
    public int getTargetApi() {
        return targetApi;
    }

    /**
     * Test whether this profile targets low RAM devices.
     *
     * @return {@code true} if this profile targets low RAM devices
     */
    public boolean getTargetsLowRam() { return targetsLowRam; }

    /**
     * Returns the max number of download threads this spec wants to run based on the configurations
     * settings request
     * @param config The current config settings
     * @return The actual number of threads to run
     */
    public int getMaxDownloadThreads(ISettings config) {
        // Zero or a negative setting means no limit, so the profile's thread count is used.
        int max = config.getMaxDownloadConnections();
        // if unlimited connections then restrict to device download threads
        if (max > 0) {
            // otherwise check if less than device limit and if so return that else device limit
            if (max >= downloadThreads) {
                // The result is the smaller of the setting and the profile's thread count; for
                // example a setting of 8 against 4 profile threads gives 4.
                max = downloadThreads;
            }
        }
        else {
            max = downloadThreads;
        }
        return max;
    }

    /**
     * Returns the minimum number of update threads at startup
     * @return The minimum number of update threads
     */
    public int getMinimumUpdateThreads() {
        return minimumUpdateThreads;
    }

    /**
     * Returns the connection read timeout for connections
     * @return The connection read timeout in ms
     */
    public int getConnectionReadTimeout() {
        return connectionReadTimeout;
    }

    /**
     * Returns the socket timeout for connections
     * @return The socket timeout in ms
     */
    public int getSocketTimeout() {
        return socketTimeout;
    }

    /**
     * Returns the maximum number of threads to start-up
     * @return The number of threads
     */
    public int getMaxPreparedThreads() {
        return maxPreparedThreads;
    }

    /**
     * Returns the maximum number of segments to download per thread
     * @return The maximum segments to download per thread
     */
    public int getMaxSegmentsPerThread() {
        return maxSegmentsPerThread;
    }

    /**
     * Get the buffer size to use when reading from a remote source
     * @return The buffer size
     */
    public int getBufferSize() {
        return bufferSize;
    }

    /**
     * Get the memory buffer size to use when reading from a remote source
     * @return The buffer size
     */
    public int getMemoryBufferSize() { return memoryBufferSize; }

    /**
     * Get the maximum number of download writer threads allowed
     * @return The maximum thread count
     */
    public int getNumActiveDownloadWriterThreads() {
        return numActiveDownloadWriterThreads;
    }

    /**
     * Returns the chunk size in bytes
     * @return The number of bytes
     */
    public long getChunkSize() {
        return chunkSize;
    }

    /**
     * Private constructor to use in conjunction with #createDefaultSpec
     */
    private DownloadSpec(
            String name,
            int targetApi,
            int downloadThreads,
            int minimumUpdateThreads,
            int procCount,
            int maxPreparedThreads,
            long chunkSize) {
        // Every default profile shares these values: a 60000 ms read timeout, a 30000 ms socket
        // timeout, 10 segments per thread, a 16384 byte buffer, a 2 MB memory buffer (4 * 512 *
        // 1024 = 2097152) and 4 writer threads.
        this(name,
                targetApi,
                false, /*does not target low RAM devices*/
                downloadThreads,
                minimumUpdateThreads,
                procCount,
                maxPreparedThreads,
                60000,
                30000,
                10,
                16384,
                4 * 512 * 1024,
                4,
                chunkSize
        );
    }

    /**
     * Factory method to construct a default download spec based on OS version and fitting it a specific device (i.e. CPU count)
     * @return A DownloadSpec to use on this device
     */
    private static DownloadSpec createDefaultSpec() {

        // API 22 and 21 map to 21, 19 maps to 19, and any other level below 23 (including 20) maps
        // to 18.
        int useApi = 23;
        if (Build.VERSION.SDK_INT < 23) {
            if (Build.VERSION.SDK_INT == 22 || Build.VERSION.SDK_INT == 21) {
                useApi = 21;
            }
            else if (Build.VERSION.SDK_INT == 19)
            {
                useApi = 19;
            } else {
                useApi = 18;
            }
        }

        int proc_count = Runtime.getRuntime().availableProcessors();

        // Compute the default number of threads from the processor count
        int downloadThreadCount =2*(proc_count-2 > 1 ? proc_count-2 : 2);
        // Four prepared threads per download thread; 12 download threads give 48.
        int maxPreparedThreads = 4 *downloadThreadCount;
        // Half the processor count when above 2, otherwise 3; 8 processors give 4, and 4 or 5
        // processors give 3.
        int minimumUpdateThreads = proc_count/2 > 2 ? proc_count/2 : 3;

        // Choose the profile for the detected OS version
        DownloadSpec result;
        // Only the API 23+ profile scales with the processor count; the other profiles use fixed
        // thread counts.
        switch (useApi)
        {
            case 19:
                result= new DownloadSpec("Default Profile For Kitkat",
                        19,
                        10,
                        3,
                        proc_count,
                        30,
                        2 * 1024 * 1024 /* 2MB */
                );
                break;
            case 21:
                result= new DownloadSpec("Default Profile For Lollipop",
                        21,
                        30,
                        3,
                        proc_count,
                        30,
                        2 * 1024 * 1024 /* 2MB */
                );
                break;
            // useApi is never 22 here, so this label only shares the default branch.
            case 22:
            default:
                result= new DownloadSpec("Default Profile For API 23+",
                        23,
                        downloadThreadCount,
                        minimumUpdateThreads,
                        proc_count,
                        maxPreparedThreads,
                        3 * 1024 * 1024 /* 3MB */
                );
                break;
            // This profile records 21 as its target API even though it is chosen for 18 and below;
            // it is the last case, so it needs no break.
            case 18:
                result= new DownloadSpec("Default Profile For API <= 18",
                        21,
                        30,
                        3,
                        proc_count,
                        30,
                        2 * 1024 * 1024 /* 2MB */
                );

        }
        return result;
    }

    /**
     * Gets an instance of this class as a string
     *
     * @return A comma separated string of multiple values
     */
    @Override
    public String toString() {
        return "Spec{" +
                "mName=" + name +
                ", mTargetApi=" + targetApi +
                ", mTargetsLowRam=" + targetsLowRam +
                ", downloadThreads=" + downloadThreads +
                ", updateThreads=" + minimumUpdateThreads +
                ", mMaxPreparedThread=" + maxPreparedThreads +
                ", mConnectionReadTimeout=" + connectionReadTimeout +
                ", mSocketTimeout=" + socketTimeout +
                ", mMaxSegmentsPerThread=" + maxSegmentsPerThread +
                ", mInputBufferSize=" + bufferSize +
                ", mMemoryBufferSize=" + memoryBufferSize +
                ", mNumFileWriters=" + numActiveDownloadWriterThreads +
                ", mChunkSize=" + chunkSize +
                '}';
    }

    /**
     * Getter for {@link #downloadCacheSize}
     *
     * @return The download cache size
     */
    public int getDownloadCacheSize() {
        // Fixed at 100 for every profile.
        return downloadCacheSize;
    }
}
