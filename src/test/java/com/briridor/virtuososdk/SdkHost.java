package com.briridor.virtuososdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Looper;

import com.briridor.virtuososdk.client.Virtuoso;
import com.briridor.virtuososdk.database.impl.provider.BackplaneSettings;
import com.briridor.virtuososdk.download.DownloaderImpl;
import com.briridor.virtuososdk.download.DownloaderInterfaces;
import com.briridor.virtuososdk.internal.interfaces.IEngVAsset;
import com.briridor.virtuososdk.monitor.DirectoryMaintainer;
import com.briridor.virtuososdk.service.VirtuosoClientHTTPService;
import com.briridor.virtuososdk.service.VirtuosoService;
import com.briridor.virtuososdk.utility.VirtuosoClock;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowFileObserver;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.WatchService;
import java.time.Duration;
import java.util.Map;

import sdkservers.BackplaneServer;

/**
 * What Android does for the SDK under Robolectric: mounted storage, the local proxy service bound
 * when the client binds it, and the download service created. The caller's part (new Virtuoso,
 * onResume) is the SDK's own.
 */
public final class SdkHost {
    /**
     * The authority under which the SDK's settings, registry and clock are looked up.
     */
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
        try {
            // and the backplane requests' hold on the clock
            Field clock = com.briridor.virtuososdk.backplane.Request.class.getDeclaredField("clockRef");
            clock.setAccessible(true);
            ((java.util.concurrent.atomic.AtomicReference<?>) clock.get(null)).set(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Set before new Virtuoso, so the SDK finds storage mounted from the start.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // started and bound as Android does when the client starts and binds it
        proxy = Robolectric.buildService(VirtuosoClientHTTPService.class).create().startCommand(0, 1);
        // A bindService for this component then hands the client the proxy's own binder.
        shadowOf(context).setComponentNameAndServiceForBindService(
                new ComponentName(context, VirtuosoClientHTTPService.class), proxy.get().onBind(new Intent()));
        virtuoso = new Virtuoso(context);
        // Runs the main-thread work the constructor posted before the download service is created.
        idle();
        download = Robolectric.buildService(VirtuosoService.class).create();
        service = download.get();
        // Cleared so the loop below waits for the address learnt after onResume, not an earlier
        // one.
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

    /**
     * The caller's startup against the backplane stand-in (Virtuoso.startup hands its arguments on
     * as url, user, external device id, public key, private key); returns once the device is
     * registered and the SDK's clock trusts the server's time, which every request but register
     * and validate waits for. The clock asks again at most every 20 s, so the device clock is
     * moved on between tries.
     */
    public void startUp(BackplaneServer backplane, String publicKey, String privateKey) throws Exception {
        virtuoso.startup(new URL(backplane.url()), "user-1", "device-1", publicKey, privateKey, null);
        BackplaneSettings settings = BackplaneSettings.getInstance(context, AUTHORITY);
        VirtuosoClock clock = VirtuosoClock.getInstance(context, AUTHORITY);
        // Up to 400 × 25 ms = 10 s. A status below 1 counts as not yet registered.
        for (int i = 0; i < 400 && (settings.getBackplaneAuthenticationStatus() < 1 || !clock.trusted()); i++) {
            // On every 40th try (i = 39, 79, …), about once a second, the shadow clock moves 21 s.
            // That is past the 20 s minimum between clock checks, and the clock is then asked to
            // reload.
            if (i % 40 == 39 && !clock.trusted()) {
                ShadowSystemClock.advanceBy(Duration.ofSeconds(21));
                clock.reloadIfNeeded();
            }
            idle();
            Thread.sleep(25);
        }
        if (settings.getBackplaneAuthenticationStatus() < 1 || !clock.trusted()) {
            throw new IllegalStateException("not registered with a trusted clock");
        }
    }

    /**
     * Downloads the next queued item past the licence check. The backplane stand-in issues no
     * licence, so the engine's own loop stops at that check (state AUTH_FAILURE); this waits for
     * that, then makes the call the loop makes once the check passes, DownloaderImpl.download, for
     * the item the loop would take. Returns that item.
     */
    public IEngVAsset downloadNextPastLicenceCheck() throws Exception {
        DownloaderImpl engine = serviceField("downloader");
        DownloaderInterfaces.DownloadProvider provider = serviceField("downloadProvider");
        // Up to 200 × 25 ms = 5 s.
        for (int i = 0; i < 200 && engine.state() != Common.EngineStatus.AUTH_FAILURE; i++) {
            idle();
            Thread.sleep(25);
        }
        if (engine.state() != Common.EngineStatus.AUTH_FAILURE) {
            throw new IllegalStateException("the engine did not stop at the licence check: " + engine.state());
        }
        Bundle item = provider.getItemBundle(engine);
        IEngVAsset next = (IEngVAsset) item.getParcelable("download_file_data");
        // package-private in the engine: its loop's own call
        java.lang.reflect.Method download = DownloaderImpl.class.getDeclaredMethod("download", IEngVAsset.class, Bundle.class);
        download.setAccessible(true);
        // An exception thrown by download arrives wrapped in InvocationTargetException.
        download.invoke(engine, next, item);
        idle();
        return next;
    }

    private static void forget(Class<?> owner, String field) {
        try {
            Field f = owner.getDeclaredField(field);
            f.setAccessible(true);
            // The fields are static, so the target object is null.
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs every task due on the main looper. Work posted from other threads shows up only on a
     * later call, hence the sleep loops.
     */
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
        // Undoes the constructor: the client is paused, the download service and proxy are
        // destroyed, and the directory observers are closed.
        virtuoso.onPause();
        download.destroy();
        proxy.destroy();
        try {
            Field observers = DirectoryMaintainer.class.getDeclaredField("observers");
            observers.setAccessible(true);
            close((Map<?, ?>) observers.get(DirectoryMaintainer.getInstance()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The process ends: its directory observers go. Android's FileObservers share one inotify
     * instance; Robolectric gives each its own, which only a close gives back.
     */
    private static void close(Map<?, ?> observers) throws Exception {
        Field watchService = ShadowFileObserver.class.getDeclaredField("watchService");
        watchService.setAccessible(true);
        // Each observer's dependants are closed first, depth first, before the observer itself.
        for (Object observer : observers.values()) {
            Field dependants = observer.getClass().getDeclaredField("dependants");
            dependants.setAccessible(true);
            close((Map<?, ?>) dependants.get(observer));
            ((FileObserver) observer).stopWatching();
            ((WatchService) watchService.get(Shadow.extract(observer))).close();
        }
        // Cleared so a later SdkHost in the same JVM finds no closed observers in the shared
        // DirectoryMaintainer instance.
        observers.clear();
    }
}
