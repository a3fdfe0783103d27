/*
 * Holds a device's storage, cellular quota, battery threshold and destination path settings in two
 * sets: base values and overridden values. The value -1000 (or null for the path) marks a value as
 * unset. fromSettings fills only the overridden set from Settings and attaches the Device. The
 * public setters clamp their input into the overridden fields, and the reset methods return them
 * to the unset marker. The object travels between components as a Parcel, with the Device nested
 * inside it.
 */
package com.briridor.virtuososdk.backplane;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.briridor.virtuososdk.client.IBackplaneDevice;
import com.briridor.virtuososdk.database.impl.provider.Settings;
import com.briridor.virtuososdk.interfaces.toolkit.IBackplaneDeviceData;

/**
 * @exclude
 * Internal implementation of the override of device data.
 */
public class DeviceData implements IBackplaneDeviceData {
	/**
	 * Base values start at the -1000 unset marker; in this class only readFromParcel ever assigns
	 * them.
	 */
	long headroom = -1000L;
    long maxStorage = -1000L;
    long cellQuota = -1000L;
    /**
     * Overridden counterparts: setters write these, and the reset methods put -1000 back.
     */
    long overriddenHeadroom = -1000L;
    long overriddenMaxStorage = -1000L;
    long overriddenCellQuota = -1000L;
    
    double batteryThreshold = -1000.0;
    double overriddenBatteryThreshold = -1000.0;
    
    /**
     * Null means unset for both path fields.
     */
    String destinationPath = null;
    String overriddenDestinationPath = null;
    
    /**
     * Written and read as a nested Parcelable, so Device's own parcel order applies inside this
     * one.
     */
    Device device = null;

    @Override
    public IBackplaneDevice device() {
        return device;
    }

    /** 
     * {@inheritDoc} 
     */
    @Override
    public long headroom() {
        return headroom;
    }

    /** 
     * {@inheritDoc} 
     */
    @Override
    public long maxstorage() {
        return maxStorage;
    }

    /** 
     * {@inheritDoc} 
     */
    @Override
    public long cellQuota() {
        return cellQuota;
    }

    /** 
     * {@inheritDoc} 
     */
    @Override
    public double batteryThreshold() {
        return batteryThreshold;
    }

    /** 
     * {@inheritDoc} 
     */
    @Override
    public String destinationPath() {
        return destinationPath;
    }

    /** 
     * {@inheritDoc} 
     */
    @Override
    public long overriddenHeadroom() {
        return overriddenHeadroom;
    }

    /** 
     * {@inheritDoc} 
     */
    @Override
    public long overriddenMaxstorage() {
        return overriddenMaxStorage;
    }

    /** 
     * {@inheritDoc} 
     */
    @Override
    public long overriddenCellQuota() {
        return overriddenCellQuota;
    }

    /** 
     * {@inheritDoc} 
     */
    @Override
    public double overriddenBatteryThreshold() {
        return overriddenBatteryThreshold;
    }

    /** 
     * {@inheritDoc} 
     */
    @Override
    public String overriddenDestinationPath() {
        return overriddenDestinationPath;
    }

    /** 
     * {@inheritDoc} 
     */
    @Override
    public void setHeadroom(long v) {
        // Negative headroom clamps to 0, for example -5 becomes 0; the setters never produce the
        // -1000 unset marker.
        overriddenHeadroom = v<0 ? 0L : v;
    }

    /** 
     * {@inheritDoc} 
     */
    @Override
    public void setMaxStorage(long v) {
        // Negatives clamp to -1 here, not 0 as for headroom; for example, setMaxStorage(-20)
        // stores -1.
        overriddenMaxStorage = v<0 ? -1L : v;        
    }

    /** 
     * {@inheritDoc} 
     */
    @Override
    public void setCellQuota(long v) {
        // Same clamp as max storage: any negative quota becomes -1.
        overriddenCellQuota = v<0 ? -1L : v;         
    }

    /** 
     * {@inheritDoc} 
     */
    @Override
    public void setBatteryThreshold(double v) {
        // Negative thresholds become 0.0, for example -0.5 becomes 0.0.
        overriddenBatteryThreshold = v < 0.0 ? 0.0 : v; 
    }

    /** 
     * {@inheritDoc} 
     */
    @Override
    public void setDestinationPath(String s) {

		// Null or empty input stores "/", so this setter never leaves the path null.
		overriddenDestinationPath = TextUtils.isEmpty(s) ? "/" : s;
    }

    /**
     * Private, so instances come only from fromSettings or from a Parcel.
     */
    private DeviceData() {

    }

    DeviceData(Parcel p)
    {
        readFromParcel(p);
    }
    
    /**
     * Initialize the overridden device data with settings.
     * @param settings The current client service settings.
     * @param device The device the data applies to.
     * @hide
     */
    static public DeviceData fromSettings(Settings settings, Device device)
    {
    	// Only the overridden fields and the device are set; the base fields keep -1000 and null.
    	// Settings values are copied as they are, without the clamping the setters apply.
    	DeviceData data = new DeviceData();
    	data.device = device;
    	
    	data.overriddenHeadroom = settings.getHeadroom();
    	data.overriddenMaxStorage = settings.getMaxStorageAllowed();
    	data.overriddenCellQuota = settings.getCellularDataQuota();
        data.overriddenBatteryThreshold = settings.getBatteryThreshold();
        data.overriddenDestinationPath = settings.getDestinationPath();
        
        return data;
    }
    
    /**
     * Must mirror writeToParcel's order: device, both paths, the three base longs, the base
     * battery threshold, the three overridden longs, then the overridden threshold.
     */
    protected void readFromParcel(Parcel p)
    {
        device = p.readParcelable(Device.class.getClassLoader());
        destinationPath = readStringProperty(p);
        overriddenDestinationPath = readStringProperty(p);
        headroom = p.readLong();
        maxStorage = p.readLong();
        cellQuota = p.readLong();
        batteryThreshold = p.readDouble();
        overriddenHeadroom = p.readLong();
        overriddenMaxStorage = p.readLong();
        overriddenCellQuota = p.readLong();
        overriddenBatteryThreshold = p.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeParcelable(device, 0);
        writeStringProperty(dest, destinationPath);
        writeStringProperty(dest, overriddenDestinationPath);
        dest.writeLong(headroom);
        dest.writeLong(maxStorage);
        dest.writeLong(cellQuota);
        dest.writeDouble(batteryThreshold);
        dest.writeLong(overriddenHeadroom);
        dest.writeLong(overriddenMaxStorage);
        dest.writeLong(overriddenCellQuota);
        dest.writeDouble(overriddenBatteryThreshold);
    }

	@Override
	public int describeContents() {
		return 0;
	}

    /**
     * Uses the same "null" text convention as Device, with the same case-insensitive read back.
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
     * Creates DeviceData instances typed as IBackplaneDeviceData for parcel readers.
     */
    public static final Parcelable.Creator<IBackplaneDeviceData> CREATOR = new Parcelable.Creator<IBackplaneDeviceData>()
    {
        @Override
        public IBackplaneDeviceData createFromParcel(Parcel p)
        {
            return new DeviceData(p);
        }

        @Override
        public IBackplaneDeviceData[] newArray(int size)
        {
            return new DeviceData[size];
        }
    };

    /** 
     * {@inheritDoc} 
     */
    @Override
    public void resetHeadroom()
    {
        // Restores the unset marker, which the clamping setters can never produce.
        overriddenHeadroom = -1000L;
    }

    /** 
     * {@inheritDoc} 
     */
    @Override
    public void resetMaxStorage()
    {
        overriddenMaxStorage = -1000L;
    }

    /** 
     * {@inheritDoc} 
     */
    @Override
    public void resetCellQuota()
    {
        overriddenCellQuota = -1000L;
    }

    /** 
     * {@inheritDoc} 
     */
    @Override
    public void resetBatteryThreshold()
    {
        overriddenBatteryThreshold = -1000.0;
    }

    /** 
     * {@inheritDoc} 
     */
    @Override
    public void resetDestinationPath(String s)
    {
		// Returns the path to null, unlike setDestinationPath, which always stores a value.
		overriddenDestinationPath = null;
    }
}
