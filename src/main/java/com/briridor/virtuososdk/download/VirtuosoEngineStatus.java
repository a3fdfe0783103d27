/*
 * Holds the download engine's status code plus a Bundle of extras. The typed queries read fixed
 * keys from that Bundle and fall back to -1 or null when the Bundle or key is missing. A Parcel
 * carries the code, then the Bundle, and is read back in the same order.
 */
package com.briridor.virtuososdk.download;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.briridor.virtuososdk.client.IIdentifier;
import com.briridor.virtuososdk.internal.interfaces.IVirtuosoDownloadEngineStatus;

/**
 * Contains information about the download engine's state.
 */

public class VirtuosoEngineStatus implements IVirtuosoDownloadEngineStatus
{
    /**
     * Reported until setStatus is called; the Parcel constructor overwrites it.
     */
    private int statusCode = 1;

    private Bundle extrasBundle = null;

    public VirtuosoEngineStatus(Parcel in)
    {
        readFromParcel(in);
    }

    public VirtuosoEngineStatus() {
        extrasBundle = new Bundle();
    }

    public Bundle extras() {
        return extrasBundle;
    }

    public void setStatus(int code) { statusCode = code; }

    /**
     * A null Bundle is accepted here, which is why each extras query checks for null first.
     */
    public void setExtras(Bundle extras) { extrasBundle = extras; }

    @Override
    public int status() {
        return statusCode;
    }

    public boolean blockedOnStorageOrHeadroom() {
        boolean result = false;

        // With no extras or no key this is -1, so the result is false.
        int reason = failureReason();
        // 4: insufficient storage space, 5: insufficient headroom
        result = (reason == 4) ||
                (reason == 5);

        return result;
    }

    public boolean blockedOnDownloadLimitReached() {
        int reason = failureReason();
        return reason == 19;
    }

    /**
     * Gives -1 when the extras are null or lack the key.
     */
    public long maxDownloadSize() {
        long result = -1;
        if(extrasBundle != null)
            result = extrasBundle.getLong("max_download_size", -1);
        return result;
    }

    public IIdentifier virtuosoFile() {
        IIdentifier result = null;
        if(extrasBundle != null)
        {
            Parcelable aResult = extrasBundle.getParcelable("virtuoso_file");
            if(aResult != null)
                result = (IIdentifier)aResult;
        }
        return result;
    }

    public int failureReason() {
        int result = -1;
        if(extrasBundle != null)
            result = extrasBundle.getInt("failure_reason", -1);
        return result;
    }

    protected void readFromParcel(Parcel in) {
        // Reads must follow writeToParcel's order of int then Bundle, or the fields are misread.
        statusCode = in.readInt();
            extrasBundle = in.readBundle(getClass().getClassLoader());
     }


    public static final Parcelable.Creator<IVirtuosoDownloadEngineStatus> CREATOR = new Parcelable.Creator<IVirtuosoDownloadEngineStatus>() {
        @Override
        public IVirtuosoDownloadEngineStatus createFromParcel(Parcel source) {
            return new VirtuosoEngineStatus(source);
        }

        @Override
        public IVirtuosoDownloadEngineStatus[] newArray(int size) {
            return new VirtuosoEngineStatus[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(statusCode);
        dest.writeBundle(extrasBundle);
    }

}
