package com.briridor.virtuososdk.client;

import java.io.Serializable;
import java.util.List;

/**
 * OEMs implementing download authorization can implement this to get and store the response.
 * The response can be used for tracking downloads on accounts and devices as well as to track policies
 * set by the permissions endpoint
 */
public interface IAssetPermission extends Serializable {

    /**
     * Value that indicates that the downloadpermissin code or asset status code is not set or invalid.
     */
    int VALUE_NOT_SET_OR_UNKNOWN = Integer.MIN_VALUE;

    /**
     * @return a friendly name for the permission
     */
    String friendlyName();

    /*
     * Download permission codes.
     *
     * Virtuoso return one of the following codes indicating the result of permission assessment. These
     * codes describe what to do with the file and where to download it from.
     */
    public static final class PermissionCode {
        /**
         * Holds constants only, so it cannot be created.
         */
        private PermissionCode(){}

        /**
         * If permission is required to download asset but request failed
         */
        public static final int PERMISSON_REQUEST_FAILED = -2;

        /**
         * no asset permission is required for this asset
         */
        public static final int PERMISSION_NOT_REQUIRED = -1;

        /**
         * Permission was okay or not required
         */
        public static final int PERMISION_OKAY = 0;

        // After this point denied codes begin
        /**
         * Permission was denied by account
         */
        public static final int PERMISSION_DENIED_ACCOUNT = 13;
        /**
         * Permission was denied due to asset downloads
         */
        public static final int PERMISSION_DENIED_ASSET = 14;
        /**
         * Permission was denied by external vendor
         */
        public static final int PERMISSION_DENIED_EXTERNAL_POLICY = 16;
        /**
         * Permission was denied because of the number of copies allowed
         */
        public static final int PERMISSION_DENIED_COPIES = 17;

        // Values other than above should be interpreted as waiting
        /**
         * Permission was not yet received by the SDK so either awaiting set or should retry it
         */
        public static final int PERMISSION_AWAITING_PERMISSI0N = Integer.MAX_VALUE;


        /**
         * Returns the friendly name from the permission
         * @param code permission code as int
         * @return name
         */
        public static String friendlyName(int code) {
            // Each case label must be a distinct constant. A new code that reuses an existing
            // value will not compile here.
            switch (code) {
                case PERMISION_OKAY:
                    return "PERMISION_OKAY";
                case PERMISSION_DENIED_ACCOUNT:
                    return "PERMISSION_DENIED_ACCOUNT";
                case PERMISSION_DENIED_ASSET:
                    return "PERMISSION_DENIED_ASSET";
                case PERMISSION_DENIED_EXTERNAL_POLICY:
                    // The text returned for this code and for PERMISSION_DENIED_COPIES differs
                    // from the constant name. Anything matching on these strings must use the
                    // exact returned text.
                    return "PERMISSION DENIED EXTERNAL";
                case PERMISSION_DENIED_COPIES:
                    return "PERMISSION_DENIED_ASSET_COPIES";
                // AWAITING is Integer.MAX_VALUE and VALUE_NOT_SET_OR_UNKNOWN is Integer.MIN_VALUE,
                // so neither can collide with the small codes above.
                case PERMISSION_AWAITING_PERMISSI0N:
                    return "PERMISSION_AWAITING_PERMISSI0N";
                case PERMISSION_NOT_REQUIRED:
                    return "PERMISSION_NOT_REQUIRED";
                case PERMISSON_REQUEST_FAILED:
                    return "PERMISSON_REQUEST_FAILED";

            }
            // Any code without a case lands here. That includes 1 through 12, 15, and
            // VALUE_NOT_SET_OR_UNKNOWN.
            return "UNKNOWN_PERMISSION_ERROR";
        }

    }

    /*
     * Response information
     *
     * These methods describes useful information about
     * the response and can be set when implementing downloadpermission request response objects. Each response
     * is hydrated and stored for reference during downloads and session.
     */
    /**
     * Return code specified in the response to the permission request; Defaults to 0 if not set.
     * @return the code
     */
    int getResponseCode();

    /**
     * Max number of downloads allows per asset on this account.
     * @return value returned from response.  VALUE_NOT_SET_OR_UNKNOWN should be set when n/a
     */
    int getResponseMaxAssetDownloads();

    /**
     * Max number of downloads allows per account.
     * @return value returned from response.  VALUE_NOT_SET_OR_UNKNOWN should be set when n/a
     */
    int getResponseMaxDownloadsPerAccount();

    /**
     * A list of devices on the account this response is from and the downloads per device
     */
    List<IDownloadsPerDevice> getAccountDownloadsPerDevice();

    /**
     * A list of devices for the asset in this response and the downloads per device
     */
    List<IAssetDownloadsPerDevice> getAssetDownloadsPerDevice();

    /**
     * the status code returned by external settings.
     * @return the external status code
     */
    int getAssetStatus();

    /**
     * @return boolean flag for whether this permission was denied
     */
    boolean isDenied();

    /**
     * @return boolean flag indicating whether permission is granted
     */
    boolean isPermitted();

    /**
     * The downloads across the entire account for this asset
     * @return integer value for the downloads for this asset
     */
    int getTotalDownloadsOfAssetAcrossAccount();

    /**
     * Returns the total number of assets downloaded across current device on this account
     * @return int value of downloads
     */
    int getTotalDownloadsOnAccount();

    /**
     * @return The overall permission code from the response
     */
    int getPermission();

    /**
     * Base interface for some download permission information per device
     */
    interface IDownloadsPerDevice {
        /**
         * @return The device Id as specified on the device
         */
        String getDeviceId();

        /**
         * @return The total downloads that have been setup for this device
         */
        int getTotalDeviceDownloads();

    }

    /**
     * Asset specific interface for fetching permission information relevant to the asset
     * across an account
     */
    interface  IAssetDownloadsPerDevice extends IDownloadsPerDevice {
        /**
         * @return the number of downloads currently on this device for this asset
         */
        int getCurrentDownloads();

        /**
         * @return the number of downloadS pending on this device for this asset
         */
        int getPendingDownloads();
    }
}
