/*
 * Parcelable read-only view of one backplane device, delivered through IBackplaneDevicesObserver
 * and passed back into the IBackplane methods that rename, enable or unregister that device.
 */
package com.briridor.virtuososdk.client;

import android.os.Parcelable;

import com.briridor.virtuososdk.interfaces.toolkit.InterfaceFactory;

import java.util.Date;

/**
 * Interface to backplane device information.
 */
public interface IBackplaneDevice extends Parcelable{
    /**
     * Required parcelable instance
     */
    public static final Parcelable.Creator<IBackplaneDevice> CREATOR = InterfaceFactory.BACKPLANE_DEVICE_CREATOR;
    
    public String id();
    public String externalId();

	public String deviceModel();
    public String deviceVersion();
    public String deviceProtocol();
    public String nickname();
    public String clientVersion();
    public boolean downloadEnabled();
    /**
     * Lets callers pick this device's own entry out of the array from getDevices.
     */
    public boolean isCurrentDevice();
    public Date lastSync();
    public Date lastModified();
}
