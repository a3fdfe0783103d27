/*
 * Holds the result of a download-permission check for an asset. It is built from the server's JSON
 * payload and a numeric response code, or restored from a Base64-serialized form. The JSON
 * constructor maps the response code to a permission code and reads the download limits and the
 * per-account and per-asset download counts. It keeps the server's response string only when the
 * code maps to 16. The getters expose these values and derive the permitted/denied state and an
 * asset status. Per-device counts are stored as inner objects in two lists, which toString joins
 * into JSON-like text.
 */
package com.briridor.virtuososdk.backplane;

import com.briridor.virtuososdk.Common;
import com.briridor.virtuososdk.client.IAssetPermission;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AssetPermissionResponse implements IAssetPermission
{
    /**
     * Integer.MIN_VALUE marks a numeric field that was never set; with a payload, missing limits
     * become -1 and missing totals become 0 instead.
     */
    protected int mPermissionCode = Integer.MIN_VALUE;
    protected int mAccountTotal = Integer.MIN_VALUE;
    protected int mAssetTotal = Integer.MIN_VALUE;
    protected boolean mIsDownloadAllowed = false;
    protected int responseCode = Integer.MIN_VALUE;
    protected int mAccountMax = Integer.MIN_VALUE;
    protected int mAssetMax = Integer.MIN_VALUE;
    /**
     * Set only when the code maps to 16 and the payload has a response_header; friendlyName
     * prefers it over the code's name.
     */
    protected String responseString = null;

    /**
     * Filled only by the JSON constructor. The getters hand out these same list instances, so
     * callers share and can modify them.
     */
    protected final List<IDownloadsPerDevice> mAccountDownloadsPerDevice = new ArrayList<IDownloadsPerDevice>();
    protected final List<IAssetDownloadsPerDevice> mAssetDownloadsPerDevice = new ArrayList<IAssetDownloadsPerDevice>();

    protected AssetPermissionResponse ( ) { }

    AssetPermissionResponse ( JSONObject payload, int responseCode)
    {
        this();
        this.responseCode = responseCode;

        // Maps 0 to 0, -64 to 17, -63 to -2, -62 to 14 and -61 to 13. Any other positive code maps
        // to 16 and any other negative code to -2; for example, a response code of 5 gives 16.
        switch (this.responseCode)
        {
            case 0:
                // requests successful.
                this.mPermissionCode = 0;
                break;
            case -64:
                this.mPermissionCode = 17;
                break;
            case -63:
                this.mPermissionCode = -2;
                break;
            case -62:
                this.mPermissionCode = 14;
                break;
            case -61:
                this.mPermissionCode = 13;
                break;
            default:
                if(this.responseCode > 0) {
                    this.mPermissionCode = 16;
                }
                else {
                    // Not handled
                    this.mPermissionCode = -2;
                }

                break;
        }

        if ( null != payload ) {
             // If these keys are missing, download stays disallowed and both maxima become -1.
             mIsDownloadAllowed = payload.optBoolean("download_allowed", false);
             mAccountMax = payload.optInt("account_max", -1);
             mAssetMax = payload.optInt("asset_max", -1);

             JSONObject accountDownloads = payload.optJSONObject("account");
             JSONObject assetDownloads = payload.optJSONObject("asset");

             if (null != accountDownloads) {
                 // optInt without a default yields 0 when total_downloads is absent or not
                 // numeric.
                 mAccountTotal = accountDownloads.optInt("total_downloads");
                 addAccountDownloads(accountDownloads.optJSONArray("downloads"), mAccountDownloadsPerDevice);
             }

             if (null != assetDownloads) {
                 mAssetTotal = assetDownloads.optInt("total_downloads");
                 addAssetDownloads(assetDownloads.optJSONArray("downloads"), mAssetDownloadsPerDevice);
             }

             if ( mPermissionCode == 16) {
                 // only for this permission code is the server's response string taken over

                 JSONObject responseHeader = payload.optJSONObject("response_header");

                 if (null != responseHeader) {
                     responseString = responseHeader.optString("response_string");
                 }
             }
        }
    }

    // Build a permission response from the passed in json object
    public static AssetPermissionResponse fromJson ( JSONObject payload, int response_code )
    {
        return new AssetPermissionResponse( payload, response_code );
    }

    // Build a permission response from a base 64 encoded string
    public static AssetPermissionResponse fromBase64 ( String permissionString )
    {
        // The cast throws ClassCastException when the decoded object is of another type.
        return ( AssetPermissionResponse ) Common.Base64Serialization.deserialize ( permissionString );
    }

    /**
     * Builds a response from known values without a payload. responseCode, the limits and the
     * response string keep their unset defaults, so getAssetStatus returns 15 for such an object.
     */
    public AssetPermissionResponse(int permissionCode, int accountTotal, int assetTotal)
    {
        this();

        mPermissionCode = permissionCode;
        mAccountTotal = accountTotal;
        mAssetTotal = assetTotal;
    }

    @Override
    public int getResponseMaxDownloadsPerAccount ( )
    {
        return mAccountMax;
    }

    @Override
    public int getResponseMaxAssetDownloads ( )
    {
        return mAssetMax;
    }

    @Override
    public int getResponseCode ( )
    {
        return responseCode;
    }

    @Override
    public int getPermission()
    {
        return mPermissionCode;
    }

    @Override
    public boolean isPermitted()
    {
        // allowed if the permission code is 0 or -1
        return ((mPermissionCode == 0) || (mPermissionCode == -1));
    }

    @Override
    public boolean isDenied()
    {
        return !isPermitted();
    }

    @Override
    public int getTotalDownloadsOnAccount()
    {
        return mAccountTotal;
    }

    @Override
    public int getTotalDownloadsOfAssetAcrossAccount()
    {
        return mAssetTotal;
    }

    @Override
    public List<IDownloadsPerDevice> getAccountDownloadsPerDevice()
    {
        return mAccountDownloadsPerDevice;
    }

    @Override
    public List<IAssetDownloadsPerDevice> getAssetDownloadsPerDevice()
    {
        return mAssetDownloadsPerDevice;
    }

    @Override
    public int getAssetStatus ( )
    {
        // Derives the status from responseCode, not from the permission code. 0 gives 1, -64 gives
        // 17, -63 gives 15, -62 gives 14, -61 gives 13, other positive codes give 16, and other
        // negative codes or the unset value give 15. This mapping differs from the permission
        // mapping at 0 and for -63 and unhandled negatives.
        int status = 15;

        // convert response code to status code
        switch( responseCode)
        {
            case 0: // success
                status = 1;
                break;
            case -64:
                status = 17;
                break;
            case -63:
                status = 15;
                break;
            case -62:
                status = 14;
                break;
            case -61:
                status = 13;
                break;
            default:
                if(responseCode > 0) {
                    status = 16;
                }
                else {
                    // Not handled
                    status = 15;
                }

                break;
        }

        return status;
    }

    @Override
    public String friendlyName() {
        String name;
        // A positive response code with a response_header string shows that server text; otherwise
        // the name comes from PermissionCode for the mapped code.
        if ( null != responseString ) {
            name = responseString;
        }
        else {
            name = PermissionCode.friendlyName(mPermissionCode);
        }

        return name;
    }

    public String toString()
    {
        // Includes both per-device lists and the three counters; the limits, the response code and
        // the download flag are not written.
        StringBuffer sb = new StringBuffer("{");
        sb.append("AssetPermission:{");
        sb.append("\"mAccountDownloadsPerDevice\":[");
        sb.append(joinItems(mAccountDownloadsPerDevice));
        sb.append("],");
        sb.append("\" mAssetDownloadsPerDevice\":[");
        sb.append(joinItems(mAssetDownloadsPerDevice));
        sb.append("],");
        sb.append("\" mPermissionCode\":");
        sb.append(mPermissionCode);
        sb.append(",");
        sb.append("\" mAccountTotal\":");
        sb.append(mAccountTotal);
        sb.append(",");
        sb.append("\" mAssetTotal\":");
        sb.append(mAssetTotal);
        sb.append("}");

        return sb.toString();
    }

    /**
     * Joins the items' toString values with commas and no spaces; an empty list gives an empty
     * string.
     */
    protected <T> String joinItems(List<T> list)
    {
        final StringBuffer sb = new StringBuffer();
        final int N = list.size();
        for (int i = 0; i < N; i++)
        {
            sb.append(list.get(i));
            if (i < N - 1)  sb.append(",");
        }

        return sb.toString();
    }

    /**
     * A non-static inner class, so each instance holds a reference to its enclosing response, and
     * serializing one also writes that response.
     */
    private class DeviceDownloads implements IDownloadsPerDevice, Serializable
    {
        protected String deviceId;
        protected int totalDownloads;

        private DeviceDownloads()
        {}

        private DeviceDownloads(String deviceId, int totalDownloads)
        {
            this();

            this.deviceId = deviceId;
            this.totalDownloads = totalDownloads;
        }

        @Override
        public String toString()
        {
            StringBuffer sb = new StringBuffer("{");
            sb.append(" \"mDeviceId\":\"");
            sb.append(deviceId);
            sb.append("\",");
            sb.append(" \"mTotalDownloads\":");
            sb.append(totalDownloads);
            sb.append("}");

            return sb.toString();
        }

        @Override
        public String getDeviceId()
        {
            return deviceId;
        }

        @Override
        public int getTotalDeviceDownloads()
        {
            return totalDownloads;
        }
    }

    /**
     * Adds the current and pending counts, which are read only from the asset section of the
     * payload.
     */
    private class AssetDeviceDownloads extends DeviceDownloads implements IAssetDownloadsPerDevice, Serializable
    {
        private int currentDownloads;
        private int pendingDownloads;

        private AssetDeviceDownloads(String deviceId, int totalDownloads, int currentDownloads, int pendingDownloads)
        {
            super(deviceId, totalDownloads);

            this.currentDownloads = currentDownloads;
            this.pendingDownloads = pendingDownloads;
        }

        @Override
        public int getCurrentDownloads()
        {
            return currentDownloads;
        }

        @Override
        public int getPendingDownloads()
        {
            return pendingDownloads;
        }

        @Override
        public String toString()
        {
            StringBuffer sb = new StringBuffer("{");
            sb.append(" \"mDeviceId\":\"");
            sb.append(deviceId);
            sb.append("\",");
            sb.append(" \"mTotalDownloads\":");
            sb.append(totalDownloads);
            sb.append(",");
            sb.append(" \"mCurrentDownloads\":");
            sb.append(currentDownloads);
            sb.append(",");
            sb.append(" \"mPendingDownloads\":");
            sb.append(pendingDownloads);
            sb.append("}");

            return sb.toString();
        }
    }

    /**
     * Skips array entries that are not JSON objects. A missing device becomes an empty string, and
     * missing counts become Integer.MIN_VALUE; a null array adds nothing.
     */
    private void addAssetDownloads ( JSONArray downloads, List<IAssetDownloadsPerDevice> list )
    {
        if ( null != downloads )
        {
            int n = downloads.length( );
            for ( int i = 0; i < n; i++ )
            {
                JSONObject downloadObject = downloads.optJSONObject( i );
                if ( null != downloadObject )
                {
                    list.add( new AssetDeviceDownloads( downloadObject.optString( "device" ),
                                                        downloadObject.optInt( "total_downloads", Integer.MIN_VALUE),
                                                        downloadObject.optInt( "current_downloads", Integer.MIN_VALUE),
                                                        downloadObject.optInt( "pending_downloads", Integer.MIN_VALUE) ) );
                }
            }
        }
    }

    /**
     * Walks the array the same way as addAssetDownloads but keeps only the device and
     * total_downloads fields.
     */
    private void addAccountDownloads ( JSONArray downloads, List<IDownloadsPerDevice> list )
    {
        if ( null != downloads )
        {
            int n = downloads.length( );
            for ( int i = 0; i < n; i++ )
            {
                JSONObject downloadObject = downloads.optJSONObject( i );
                if ( null != downloadObject )
                {
                    list.add( new DeviceDownloads( downloadObject.optString( "device" ),
                                                           downloadObject.optInt( "total_downloads", Integer.MIN_VALUE) ) );
                }
            }
        }
    }
}
