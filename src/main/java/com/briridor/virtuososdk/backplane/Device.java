/*
 * Holds one device reported by the backplane server and exposes it through IBackplaneDevice. It is
 * filled from server JSON, from explicit constructor arguments, or from a Parcel. writeToParcel
 * and readFromParcel must use the same field order. Strings pass through writeStringProperty and
 * readStringProperty, which carry null as the literal text "null". Dates are kept as whole seconds
 * and turned into millisecond Date objects only when read through lastSync and lastModified.
 */
package com.briridor.virtuososdk.backplane;

import android.os.Parcel;
import android.os.Parcelable;

import com.briridor.virtuososdk.client.IBackplaneDevice;

import java.util.Date;

import org.json.JSONObject;

/**
 * @exclude
 * Internal implementation of a reported device.
 */
public class Device implements IBackplaneDevice
{
    String deviceId = null;
    String externalId = null;
    String nickname = null;
    String deviceModel = null;
    String deviceProtocol = null;
    String clientVersion = null;
    String deviceVersion = null;
    boolean downloadEnabled = false;
    /**
     * Never read from JSON; it becomes true only through markCurrent, and it is carried across
     * parcels.
     */
    boolean currentDevice = false;
    /**
     * Both dates are stored in seconds; 0 is the default when the source gives nothing.
     */
    long lastSyncDate = 0;
    long lastModifiedDate = 0;


    @Override
    public String id()
    {
        return deviceId;
    }


    @Override
    public String externalId()
    {
        return externalId;
    }

    @Override
    public String nickname()
    {
        return nickname;
    }

    @Override
    public boolean downloadEnabled()
    {
        return downloadEnabled;
    }

    /**
     * Changes only this local object; nothing here sends the change to the server.
     */
    public void setDownloadEnabled(boolean b)
    {
        downloadEnabled = b;
    }

    @Override
    public boolean isCurrentDevice()
    {
        return currentDevice;
    }

    /**
     * One-way switch: no method clears the flag once it is set.
     */
    public void markCurrent()
    {
        currentDevice = true;
    }

    /**
     * Full constructor; currentDevice stays false until markCurrent is called.
     */
    public Device(String id, String externalAppId, String displayName, 
    		String model, String protocol, String clientVersion, String deviceVersion,
            long lastSync, long lastModified,
            boolean downloadEnabled) {
    	this.deviceId = id;
        this.externalId = externalAppId;
        this.nickname = displayName;
        this.downloadEnabled = downloadEnabled;
        this.deviceModel = model;
        this.deviceProtocol = protocol;
        this.clientVersion = clientVersion;
        this.deviceVersion = deviceVersion;
        this.lastSyncDate = lastSync;
        this.lastModifiedDate = lastModified;
    }

    /**
     * Leaves model, protocol and both versions null and both dates 0.
     */
    public Device(String id, String externalAppId, String displayName, boolean downloadEnabled)
    {
        this.deviceId = id;
        this.externalId = externalAppId;
        this.nickname = displayName;
        this.downloadEnabled = downloadEnabled;
    }

    /**
     * With a null source every field keeps its default. Otherwise optString gives "" for missing
     * strings, optBoolean gives false and optLong gives 0, so JSON-built devices hold empty
     * strings rather than nulls.
     */
    Device(JSONObject source)
    {
        if(source != null)
        {
            deviceId = source.optString("device_id");
            externalId = source.optString("external_device_id");
            nickname = source.optString("nick_name");
            downloadEnabled = source.optBoolean("download_enabled", false);
            deviceModel =  source.optString("device_model");
            deviceProtocol =  source.optString("protocol_version");
            clientVersion =  source.optString("client_version");
            deviceVersion = source.optString("device_version");
            lastSyncDate = source.optLong("last_sync_date");
            lastModifiedDate = source.optLong("last_modified");
        }
    }

    Device(Parcel p)
    {
        readFromParcel(p);
    }

    /**
     * Read order must mirror writeToParcel exactly: id, nickname, download flag, external id,
     * current flag, model, protocol, client version, device version, sync date, modified date. A
     * field added to one method must go in the same place in the other.
     */
    protected void readFromParcel(Parcel p)
    {
        deviceId = readStringProperty(p);
        nickname = readStringProperty(p);
        // Accepts any nonzero value as true, while currentDevice below needs exactly 1;
        // writeToParcel writes only 0 or 1, so both read back correctly.
        downloadEnabled = p.readInt() !=0;
        externalId = readStringProperty(p);
        currentDevice = p.readInt() == 1;
        deviceModel = readStringProperty(p);
        deviceProtocol = readStringProperty(p);
        clientVersion = readStringProperty(p);
        deviceVersion = readStringProperty(p);
        lastSyncDate = p.readLong();
        lastModifiedDate = p.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        writeStringProperty(dest, deviceId);
        writeStringProperty(dest, nickname);
        dest.writeInt(downloadEnabled ? 1 : 0);
        writeStringProperty(dest, externalId);
        dest.writeInt((this.currentDevice ? 1 : 0));
        writeStringProperty(dest, deviceModel);
        writeStringProperty(dest, deviceProtocol);
        writeStringProperty(dest, clientVersion);
        writeStringProperty(dest, deviceVersion);
        dest.writeLong(lastSyncDate);
        dest.writeLong(lastModifiedDate);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A real string "null", or any case variant such as "NULL", also comes back as null, because
     * readStringProperty uses equalsIgnoreCase.
     */
    public void writeStringProperty(Parcel dest, String val)
    {
        // Ensure we don't lose nulls in parcels
        if(val == null) {
            dest.writeString("null");
        } else {
            dest.writeString(val);
        }
    }

    public String readStringProperty(Parcel parcel)
    {
        String ret = parcel.readString();
        if("null".equalsIgnoreCase(ret)) {
            ret = null;
        }
        return ret;
    }

    /**
     * Typed as IBackplaneDevice but always builds a Device, so readParcelable with Device's class
     * loader restores the concrete class.
     */
    public static final Parcelable.Creator<IBackplaneDevice> CREATOR = new Parcelable.Creator<IBackplaneDevice>()
    {
        @Override
        public IBackplaneDevice createFromParcel(Parcel p)
        {
            return new Device(p);
        }

        @Override
        public IBackplaneDevice[] newArray(int size)
        {
            return new Device[size];
        }
    };


    @Override
    public String deviceModel()
    {
        return deviceModel;
    }

    @Override
    public String deviceProtocol()
    {
        return deviceProtocol;
    }

    @Override
    public String clientVersion()
    {
        return clientVersion;
    }

    @Override
    public String deviceVersion()
    {
        return deviceVersion;
    }

    /**
     * Multiplies seconds by 1000 in long arithmetic; for example, 1500000000 becomes 1500000000000
     * ms. A stored 0 gives the epoch Date rather than null.
     */
    @Override
    public Date lastSync()
    {
        // export as ms
        return new Date(lastSyncDate * 1000);
    }

    @Override
    public Date lastModified()
    {
        // export as ms
        return new Date(lastModifiedDate * 1000);
    }
}
