package com.briridor.virtuososdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.briridor.virtuososdk.client.Virtuoso;
import com.briridor.virtuososdk.service.VirtuosoClientHTTPService;
import com.briridor.virtuososdk.service.VirtuosoService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;

/**
 * What Android does for the SDK under Robolectric: mounted storage, the local proxy service bound
 * when the client binds it, and the download service created. The caller's part (new Virtuoso,
 * onResume) is the SDK's own.
 */
public final class SdkHost {
    public static final String AUTHORITY = "com.meltanix.mobile";

    public final Application context = RuntimeEnvironment.getApplication();
    public final Virtuoso virtuoso;
    public final VirtuosoService service;
    private final ServiceController<VirtuosoService> download;
    private final ServiceController<VirtuosoClientHTTPService> proxy;

    public SdkHost() {
        // a new process: the SDK's singletons from an earlier test go, as its database did
        forget(com.briridor.virtuososdk.database.impl.provider.Settings.class, "instance");
        forget(com.briridor.virtuososdk.database.impl.provider.BackplaneSettings.class, "instance");
        forget(com.briridor.virtuososdk.database.impl.provider.RegistryInstance.class, "sInstance");
        forget(com.briridor.virtuososdk.utility.VirtuosoClock.class, "instance");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // started and bound as Android does when the client starts and binds it
        proxy = Robolectric.buildService(VirtuosoClientHTTPService.class).create().startCommand(0, 1);
        shadowOf(context).setComponentNameAndServiceForBindService(
                new ComponentName(context, VirtuosoClientHTTPService.class), proxy.get().onBind(new Intent()));
        virtuoso = new Virtuoso(context);
        idle();
        download = Robolectric.buildService(VirtuosoService.class).create();
        service = download.get();
        com.briridor.virtuososdk.utility.CommonUtil.setProxy(null);
        virtuoso.onResume();
        // the client learns the proxy's address from its binder on a thread of its own
        for (int i = 0; i < 800 && com.briridor.virtuososdk.utility.CommonUtil.getProxy() == null; i++) {
            idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static void forget(Class<?> owner, String field) {
        try {
            Field f = owner.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A field of the download service, as it built it. */
    @SuppressWarnings("unchecked")
    public <T> T serviceField(String name) throws Exception {
        Field f = VirtuosoService.class.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(service);
    }

    public void stop() {
        virtuoso.onPause();
        download.destroy();
        proxy.destroy();
    }
}
