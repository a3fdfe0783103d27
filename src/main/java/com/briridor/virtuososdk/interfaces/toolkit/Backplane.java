/*
 * Gives the app a front end to the backplane: each request method checks stored settings, packs
 * its parameters into a Bundle and broadcasts an action prefixed with the authority to
 * VirtuosoService.ServiceMessageReceiver, so the work itself happens elsewhere and asynchronously.
 * All state is read from a BackplaneSettings instance obtained for the context and authority.
 * Every request except startup() throws BackplaneException until the settings hold an
 * authentication status of at least 1, a URL and both keys. Device listing differs: it runs
 * DeviceRequest on a new thread and reports through a callback.
 */
package com.briridor.virtuososdk.interfaces.toolkit;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.briridor.virtuososdk.backplane.DeviceRequest;
import com.briridor.virtuososdk.client.BackplaneException;
import com.briridor.virtuososdk.client.IBackplane;
import com.briridor.virtuososdk.client.IBackplaneDevice;
import com.briridor.virtuososdk.client.IBackplaneSettings;
import com.briridor.virtuososdk.database.impl.provider.BackplaneSettings;
import com.briridor.virtuososdk.service.VirtuosoService;
import com.briridor.virtuososdk.utility.CommonUtil;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

public class Backplane implements IBackplane {
   private final Context context;
   private final String authority;
   /**
    * All checks and getters in this class read from this object.
    */
   private final BackplaneSettings settings;

   public Backplane(Context ctx, String app) {
      this.context = ctx;
      this.authority = app;
      this.settings = BackplaneSettings.getInstance(this.context, this.authority);
   }

   public IBackplaneSettings getSettings() {
      return this.settings;
   }

   /**
    * Package-private access to the concrete settings type, for code that needs more than the
    * IBackplaneSettings view.
    */
   BackplaneSettings getBackplaneSettings() {
      return this.settings;
   }

   /**
    * With a null device, no backplane_device extra is added to the bundle.
    */
   public void changeNickname(String newName) throws BackplaneException {
      this.changeNickname(newName, (IBackplaneDevice)null);
   }

   public void changeDownloadEnablement(boolean enabled) throws BackplaneException {
      this.changeDownloadEnablement(enabled, (IBackplaneDevice)null);
   }

   public void changeNickname(String newName, IBackplaneDevice device) throws BackplaneException {
      this.checkRegistration();
      Bundle bundle = new Bundle();
      bundle.putString("nickname", newName);
      if(device != null) {
         bundle.putParcelable("backplane_device", device);
      }

      // The action is authority, dot, action name: authority "app.demo" gives
      // "app.demo.virtuoso.intent.action.NAME_CHANGE_REQUEST".
      CommonUtil.Broadcasts.sendBroadcast(this.authority + "." + "virtuoso.intent.action.NAME_CHANGE_REQUEST", bundle, VirtuosoService.ServiceMessageReceiver.class);
   }

   public void changeDownloadEnablement(boolean enabled, IBackplaneDevice device) throws BackplaneException {
      this.checkRegistration();
      Bundle bundle = new Bundle();
      if(device != null) {
         bundle.putParcelable("backplane_device", device);
      }

      String action;
      // Both directions share one bundle shape; only the action name carries the enabled flag.
      if(enabled) {
         action = "virtuoso.intent.action.ENABLE_DOWNLOAD_REQUEST";
      } else {
         action = "virtuoso.intent.action.DISABLE_DOWNLOAD_REQUEST";
      }

      CommonUtil.Broadcasts.sendBroadcast(this.authority + "." + action, bundle, VirtuosoService.ServiceMessageReceiver.class);
   }

   public void unregisterDevice(IBackplaneDevice device) throws BackplaneException {
      this.checkRegistration();
      // The current device is refused here; removing it goes through unregister(), which sends a
      // different action.
      if(device.isCurrentDevice()) {
         throw new BackplaneException("To unregister current device use the unregister() api");
      } else {
         Bundle bundle = new Bundle();
         if(device != null) {
            bundle.putParcelable("backplane_device", device);
         }

         CommonUtil.Broadcasts.sendBroadcast(this.authority + "." + "virtuoso.intent.action.ACTION_DEREGISTER_DEVICE_REQUEST", bundle, VirtuosoService.ServiceMessageReceiver.class);
      }
   }

   public void sync() throws BackplaneException {
      this.checkRegistration();
      Bundle bundle = new Bundle();
      // This method always sets force_backplane_sync to true.
      bundle.putBoolean("force_backplane_sync", true);
      CommonUtil.Broadcasts.sendBroadcast(this.authority + "." + "virtuoso.intent.action.BACKPLANE_SYNC_DEVICE", bundle, VirtuosoService.ServiceMessageReceiver.class);
   }

   public void unregister() throws BackplaneException {
      this.checkRegistration();
      // No extras are needed, so the overload without a bundle is used.
      CommonUtil.Broadcasts.sendBroadcast(this.authority + "." + "virtuoso.intent.action.BACKPLANE_DEREGISTER_REQUEST", VirtuosoService.ServiceMessageReceiver.class);
   }

   /**
    * Unlike checkRegistration, this does not require an authentication status, so it can run
    * before registration; it still needs a URL and both keys.
    */
   public void startup() throws BackplaneException {
      if(this.settings.getURL() == null) {
         throw new BackplaneException("no backplane url");
      } else if(TextUtils.isEmpty(this.settings.getPrivateKey()) || TextUtils.isEmpty(this.settings.getPublicKey())) {
         throw new BackplaneException("invalid application keys");
      } else {
         CommonUtil.Broadcasts.sendBroadcast(this.authority + "." + "virtuoso.intent.action.BACKPLANE_STARTUP_REQUEST", VirtuosoService.ServiceMessageReceiver.class);
      }
   }

   // Ensures the device is registered and the backplane is configured before a request is sent.
   private void checkRegistration() throws BackplaneException {
      // A status below 1, such as 0, counts as not registered; the checks run in order, so the
      // first failure decides the message.
      if(this.settings.getAuthenticationStatus() < 1) {
         throw new BackplaneException("Not registered - called startup method?");
      } else if(this.settings.getURL() == null) {
         throw new BackplaneException("no backplane url - called startup method?");
      } else if(TextUtils.isEmpty(this.settings.getPrivateKey()) || TextUtils.isEmpty(this.settings.getPublicKey())) {
         throw new BackplaneException("invalid application keys - called startup method?");
      }
   }

   public long getLastAuthentication() {
      return this.settings.getLastAuthentication();
   }

   public int getAuthenticationStatus() {
      return this.settings.getAuthenticationStatus();
   }

   /**
    * Returns at once; each call starts its own thread, and the callback runs on that thread, not
    * on the caller's.
    */
   public void getDevices(final IBackplaneDevicesObserver callback) throws BackplaneException {
      this.checkRegistration();
      (new Thread(new Runnable() {
         public void run() {
            IBackplaneDevice[] devices;
            try {
               // Any failure is logged and then handled the same as an empty result.
               devices = DeviceRequest.devices(Backplane.this.context, Backplane.this.authority);
            } catch (Exception e) {
               CnCLogger.Log.e(Backplane.class.getName(), "caught exception retrieving device listing", e);
               devices = null;
            }

            try {
               if(callback != null) {
                  // The callback always gets a non-null array: a failed or null listing becomes a
                  // zero-length one.
                  if(devices == null) {
                     devices = new IBackplaneDevice[0];
                  }

                  callback.backplaneDevicesComplete(devices);
               }
            } catch (Throwable e) {
               CnCLogger.Log.e(Backplane.class.getName(), "caught exception reporting device listing", e);
            }

         }
      })).start();
   }
}
