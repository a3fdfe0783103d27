package com.briridor.virtuososdk.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.briridor.virtuososdk.backplane.HeartbeatRequest;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The SDK's trusted clock: the backplane server's time carried forward on the device's monotonic
 * clock, so that changing the device's wall clock does not move expiry and licence dates.
 * <p><p>
 * The clock becomes trusted when a backplane reply gives the server time ({@link #server}); the
 * heartbeat request is its own way to ask for it. Until then, and after a reboot (the monotonic
 * clock starts again), {@link #time()} falls back to the device clock and {@link #trusted()} is
 * false. The server time is kept in preferences so a restarted process stays trusted.
 */
public final class VirtuosoClock {

    private static final String PREFS = "VirtuosoClock";
    private static final String KEY_SERVER = "server_millis";
    private static final String KEY_ELAPSED = "elapsed_millis";
    /** Least time between two heartbeats while the clock is untrusted. */
    static final long RELOAD_INTERVAL_MS = 20000;

    private static VirtuosoClock instance;

    private final Context context;
    private final String authority;
    private final SharedPreferences prefs;
    /**
     * There is one worker thread, so heartbeats run one after another and never on the caller's
     * thread.
     */
    private final ExecutorService loader = Executors.newSingleThreadExecutor();
    private final AtomicBoolean loading = new AtomicBoolean(false);

    /** Server time (ms) at {@link #baseElapsed} on the monotonic clock; 0 when untrusted. */
    private long baseServer;
    private long baseElapsed;
    private boolean connected = true;
    /**
     * Starting 20 s in the past lets the first reload run at once, even just after boot. At
     * elapsed 5000, 5000 - (-20000) = 25000, which is at least 20000.
     */
    private long lastReloadElapsed = -RELOAD_INTERVAL_MS;

    public static synchronized VirtuosoClock getInstance(Context context, String authority) {
        if (instance == null) {
            instance = new VirtuosoClock(context.getApplicationContext(), authority);
        }
        return instance;
    }

    private VirtuosoClock(Context context, String authority) {
        this.context = context;
        this.authority = authority;
        this.prefs = context.getSharedPreferences(PREFS + "." + authority, Context.MODE_PRIVATE);
        long server = prefs.getLong(KEY_SERVER, 0);
        long elapsed = prefs.getLong(KEY_ELAPSED, 0);
        // A monotonic time below the stored one means the device restarted since.
        if (server > 0 && elapsed <= SystemClock.elapsedRealtime()) {
            baseServer = server;
            baseElapsed = elapsed;
        }
    }

    /** Whether the time comes from the server rather than the device clock. */
    public synchronized boolean trusted() {
        return baseServer > 0;
    }

    /** The time in milliseconds since the epoch. */
    public synchronized long time() {
        if (baseServer > 0) {
            // Example: baseServer 1,000,000 set at baseElapsed 500, read at elapsed 2,500, gives
            // 1,002,000.
            return baseServer + (SystemClock.elapsedRealtime() - baseElapsed);
        }
        return System.currentTimeMillis();
    }

    public long timeInSeconds() {
        // The division truncates, so 1999 ms becomes 1 s.
        return time() / 1000L;
    }

    public long elapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }

    /**
     * Takes the server's time from a request: serverMillis is taken to be the middle of the
     * request's round trip on the monotonic clock.
     */
    public synchronized void server(long wallStart, long wallEnd, long monoStart, long monoEnd, long serverMillis) {
        // A zero or negative server time, or an end before the start, leaves the clock as it is.
        if (serverMillis <= 0 || monoEnd < monoStart) {
            return;
        }
        // Example: monoStart 1000 and monoEnd 1400 put the server time at 1200.
        baseElapsed = monoStart + (monoEnd - monoStart) / 2;
        baseServer = serverMillis;
        prefs.edit().putLong(KEY_SERVER, baseServer).putLong(KEY_ELAPSED, baseElapsed).apply();
        CnCLogger.Log.d("clock set from server, offset from device " + (time() - System.currentTimeMillis()) + " ms");
    }

    /** Asks the server for its time when the clock is untrusted; returns at once. */
    public VirtuosoClock reloadIfNeeded() {
        if (!trusted()) {
            reload(false);
        }
        return this;
    }

    /** Drops the server time and asks for it again (for example after the server refused the time). */
    public void forceReload() {
        synchronized (this) {
            // Until a reply arrives, time() falls back to the device clock and trusted() is false.
            baseServer = 0;
            prefs.edit().remove(KEY_SERVER).remove(KEY_ELAPSED).apply();
        }
        reload(true);
    }

    /** The device's wall clock or time zone changed: the server time is unaffected, but is checked again. */
    public void timeChanged() {
        reload(true);
    }

    public synchronized void setConnected(boolean connected) {
        boolean wasConnected = this.connected;
        this.connected = connected;
        if (connected && !wasConnected && baseServer <= 0) {
            // Reconnecting while untrusted clears the 20 s wait, so the next reload asks at once.
            lastReloadElapsed = -RELOAD_INTERVAL_MS;
        }
    }

    private void reload(boolean force) {
        synchronized (this) {
            long now = SystemClock.elapsedRealtime();
            // force skips the 20 s wait but not the connection check.
            if (!connected || (!force && now - lastReloadElapsed < RELOAD_INTERVAL_MS)) {
                return;
            }
            lastReloadElapsed = now;
        }
        // At most one heartbeat is in flight. A reload asked for during one is dropped, though the
        // wait has already restarted.
        if (!loading.compareAndSet(false, true)) {
            return;
        }
        loader.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    new HeartbeatRequest(context, authority).execute(VirtuosoClock.this);
                } catch (Exception e) {
                    CnCLogger.Log.w("clock heartbeat failed", e);
                } finally {
                    // This is cleared even when the request throws, or no later reload could run.
                    loading.set(false);
                }
            }
        });
    }
}
