/*
 * Parcelable view of one backplane device's storage and download settings: each value has a plain
 * getter and an overridden getter, alongside set and reset methods, and instances are rebuilt
 * through the creator held by InterfaceFactory.
 */
package com.briridor.virtuososdk.interfaces.toolkit;

import android.os.Parcelable;

import com.briridor.virtuososdk.client.IBackplaneDevice;

public interface IBackplaneDeviceData extends Parcelable {
   /**
    * Unmarshalling this interface type goes through InterfaceFactory's creator, since an interface
    * cannot construct itself.
    */
   Creator<IBackplaneDeviceData> CREATOR = InterfaceFactory.BACKPLANE_DEVICE_DATA_CREATOR;

   IBackplaneDevice device();

   double batteryThreshold();

   long cellQuota();

   long headroom();

   long maxstorage();

   double overriddenBatteryThreshold();

   long overriddenCellQuota();

   String destinationPath();

   String overriddenDestinationPath();

   long overriddenHeadroom();

   long overriddenMaxstorage();

   void setMaxStorage(long maxStorage);

   void resetMaxStorage();

   void setHeadroom(long headroom);

   void resetHeadroom();

   void setBatteryThreshold(double threshold);

   void resetBatteryThreshold();

   void setCellQuota(long quota);

   void resetCellQuota();

   void setDestinationPath(String path);

   void resetDestinationPath(String path);
}
