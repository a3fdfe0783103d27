package com.briridor.virtuososdk.service;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.briridor.virtuososdk.interfaces.toolkit.VirtuosoContentBox;
import com.briridor.virtuososdk.utility.CommonUtil;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

/**
 * A CnCForegroundServiceHandler should be implemented by the application to handle intent actions to the VirtuosoService.
 *
 * CnCForegroundServiceHandler is responsible for starting the VirtuosoService with an appropriate
 * notification, and for supplying updated notifications for the running service.
 */
public abstract class CnCForegroundServiceHandler extends BroadcastReceiver
{

    public static Notification notificationFromIntent(Intent intent)
    {
        if(intent==null)return null;
        // Returns null when the extra is missing or the intent is null.
        return intent.getParcelableExtra("com.briridor.virtuoso.ForegroundNotice");
    }

    protected abstract void handleReceivedIntent(final Context context, final Intent intent);
    protected abstract void internalHandleReceivedIntent(final Context context, final Intent intent);

    /**
     * This function should return the notification required to run the service in
     * foreground mode.  The context provided is the context passed into the onReceive function and
     * can be used to build fresh notifications.  The intent passed to the function is the reason intent
     * carried as an extra by the notification update broadcast.
     * 
     * @param context The context passed to the onReceive function
     * @param intent The reason intent for the notification update.
     * @return The notification that will be used for the service.
     */
    abstract protected Notification getForegroundServiceNotification(Context context, Intent intent);

    /**
     * Convenience function for sending a service notification update.  The context and intent provied should be the same as
     * those passed in to this onReceive function. 
     * 
     * @param context The context passed to the onReceive function.
     * @param intent The intent passed to the onReceive function.
     * @param handlerClass The class extending this CnCForegroundServiceHandler.
     */
    protected static void updateNotification(final Context context, final Intent intent, final Class<? extends CnCForegroundServiceHandler> handlerClass)
    {
        final Intent in = new Intent("virtuoso.intent.action.SERVICE_NOTIFICATION_UPDATE");
        in.setComponent(new ComponentName(context,handlerClass));
        // The original intent travels as the reason extra and is unpacked again in onReceive.
        in.putExtra("com.briridor.virtuoso.ForegroundNotificationReason", intent);
        context.sendBroadcast(in);
    }


    /**
     * Adds the notification to the intent as an extra.
     * 
     * @param nsn The notification to add to the service specific extra.
     * @param service The intent that the extra should be added to.
     */
    void putNotificationExtra(Notification nsn, Intent service)
    {
        service.putExtra("com.briridor.virtuoso.ForegroundNotice", nsn);
    }
    
    void startForegroundNotificationService(final Context context, Intent service, Notification nsn)
    {
		try {
            ComponentName componentName = new ComponentName(context.getPackageName(), VirtuosoService.class.getName());
            service.setComponent(componentName);
            
            // The notification is attached only on Lollipop and later.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                putNotificationExtra(nsn,service);
            }
            // On O and later the service is started only when a notification exists; with a null
            // notification nothing is started, because startForegroundService requires the service
            // to post one.
            if (nsn != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CnCLogger.Log.i("Start foreground service");
                 context.startForegroundService(service);
            } 
            else if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
                CnCLogger.Log.i("Start legacy service");
                context.startService(service);
            }
            
            CnCLogger.Log.i(
                "ComponentName:PackageName= %s , ComponentName:toString= %s ",
                componentName.getPackageName(), componentName.toString());
        } catch (SecurityException e) {
            CnCLogger.Log.e("Download service could not be started due to security exception. Downloads will not progress", e);
            final String message = e.getLocalizedMessage();
            try {
                // The main-thread handler is created lazily on first failure and then reused.
                if(mainHandler==null){
                    mainHandler = new Handler(Looper.getMainLooper());
                }
                // The failure broadcast is posted to the main looper one second later rather than
                // sent from within the catch.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String authority = CommonUtil.getAuthority(context);
                        Bundle extras = new Bundle();
                        extras.putString("failure_reason", message);
                        CommonUtil.Broadcasts.sendBroadcast(authority + ".virtuoso.intent.action.SEVICE_STARTUP_FAILED", extras, VirtuosoContentBox.ClientMessageReceiver.class);
                    }
                },1000);

            } catch (Exception ex) {
            }
        }
    }

    private Handler mainHandler = null;
    
    private void updateServiceNotification(Context context, Intent intent) {
        CnCLogger.Log.i("updating service notification");
        // The class loader is set so parcelable extras from the SDK can be unpacked.
        intent.setExtrasClassLoader(VirtuosoServiceStarter.class.getClassLoader());
        Notification nsn = getForegroundServiceNotification(context, intent);
        Intent service = new Intent(context, VirtuosoService.ServiceMessageReceiver.class);
        service.setAction("virtuoso.intent.action.SERVICE_NOTIFICATION_UPDATE");
        // Without a notification, or before Lollipop, no update broadcast is sent.
        if (nsn != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            putNotificationExtra(nsn,service);
            context.sendBroadcast(service);
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        CnCLogger.Log.initialise(context.getApplicationContext());
        String action = intent.getAction();
        if ( action == null )
        {
            return;
        }
        else if (action.equals("virtuoso.intent.action.SERVICE_NOTIFICATION_UPDATE")) {
            // For an update the reason intent extra, not the received intent, is passed on; a
            // missing extra reaches updateServiceNotification as null.
            updateServiceNotification(context, intent.getParcelableExtra("com.briridor.virtuoso.ForegroundNotificationReason"));
        }
        else {
            // The internal hook always runs before the application's handler.
            internalHandleReceivedIntent(context,intent);
            handleReceivedIntent(context,intent);
        }
    }

}
