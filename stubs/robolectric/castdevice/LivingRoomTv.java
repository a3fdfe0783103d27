/*
 * Stand-in for a cast device on the network, "Living Room TV" (a device: not rebuilt). With the cast framework's
 * shadows in this folder it is in force for every run under Robolectric (`shadows` in
 * src/test/resources/robolectric.properties).
 * On the network it is one media route of the app's media router, offered for the receiver application that the
 * app's OptionsProvider names, so the cast button's route chooser lists it; selecting the route starts a cast session
 * and unselecting it ends one (ShadowSessionManager). Its receiver keeps the media it is given, plays it on the clock
 * and reports its state back through the callbacks and progress listeners that the sender registered
 * (ShadowRemoteMediaClient). The receiver learns a buffered item's length from the channel's media feed, by the pid in
 * the item's custom data, as the channel's receiver application does; a live item has none. Nothing is rendered.
 */
package castdevice;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.mediarouter.media.MediaRouteDescriptor;
import androidx.mediarouter.media.MediaRouteProvider;
import androidx.mediarouter.media.MediaRouteProviderDescriptor;
import androidx.mediarouter.media.MediaRouter;

import com.dravetec.core.AppClass;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaSeekOptions;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class LivingRoomTv extends MediaRouteProvider {

    static final String NAME = "Living Room TV";

    /** The device on the network of the running (emulated) process. */
    private static LivingRoomTv device;

    private final Handler main = new Handler(Looper.getMainLooper());

    // the receiver: what it was given and where it is
    private MediaInfo media;
    private int playerState = MediaStatus.PLAYER_STATE_IDLE;
    private int idleReason = MediaStatus.IDLE_REASON_NONE;
    private long position;
    private long since;
    private long duration = MediaInfo.UNKNOWN_DURATION;
    private long[] activeTracks = new long[0];
    private final List<RemoteMediaClient.Callback> callbacks = new ArrayList<>();
    private final Map<RemoteMediaClient.ProgressListener, Long> progressListeners = new LinkedHashMap<>();
    private final Runnable end = this::finish;
    private final Runnable progress = this::reportProgress;

    private LivingRoomTv(Context context) {
        super(context);
    }

    /** The device on the network of the app's media router, offering the receiver application of this category. */
    static LivingRoomTv on(Context context, String category) {
        device = new LivingRoomTv(context.getApplicationContext());
        IntentFilter receiverApplication = new IntentFilter();
        receiverApplication.addCategory(category);
        device.setDescriptor(new MediaRouteProviderDescriptor.Builder()
                .addRoute(new MediaRouteDescriptor.Builder("living-room-tv", NAME)
                        .addControlFilter(receiverApplication)
                        .setPlaybackType(MediaRouter.RouteInfo.PLAYBACK_TYPE_REMOTE)
                        .setDeviceType(MediaRouter.RouteInfo.DEVICE_TYPE_TV)
                        .setEnabled(true)
                        .build())
                .build());
        MediaRouter.getInstance(context).addProvider(device);
        return device;
    }

    static LivingRoomTv get() {
        return device;
    }

    boolean isRoute(MediaRouter.RouteInfo route) {
        return route.getProviderInstance() == this;
    }

    @Override
    public RouteController onCreateRouteController(String routeId) {
        return new RouteController() {
        };
    }

    // ---- the receiver ----

    /** Loads the media; it plays (or waits paused) from the position once the receiver knows its length. */
    ShadowRemoteMediaClient.Answer load(MediaInfo info, boolean autoplay, long from) {
        ShadowRemoteMediaClient.Answer answer = new ShadowRemoteMediaClient.Answer();
        media = info;
        duration = info.getStreamDuration();
        activeTracks = new long[0];
        idleReason = MediaStatus.IDLE_REASON_NONE;
        position = from;
        setState(MediaStatus.PLAYER_STATE_BUFFERING);
        main.post(() -> new ArrayList<>(callbacks).forEach(RemoteMediaClient.Callback::onMetadataUpdated));
        String pid = info.getCustomData() == null ? null : info.getCustomData().optString("pid", null);
        if (info.getStreamType() == MediaInfo.STREAM_TYPE_BUFFERED && duration == MediaInfo.UNKNOWN_DURATION && pid != null) {
            String feed = AppClass.getConfig().getApp().getAppKeys().getMpxFeed();
            new Thread(() -> {
                long length = lengthFromFeed(feed, pid);
                main.post(() -> started(info, length, autoplay, answer));
            }).start();
        } else {
            main.post(() -> started(info, duration, autoplay, answer));
        }
        return answer;
    }

    private void started(MediaInfo info, long length, boolean autoplay, ShadowRemoteMediaClient.Answer answer) {
        if (media != info) {
            answer.complete(false);
            return;
        }
        duration = length;
        setState(autoplay ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED);
        answer.complete(true);
    }

    /** The item's length in ms from the channel's media feed (plfile$duration, in seconds), or unknown. */
    private static long lengthFromFeed(String feed, String pid) {
        try (InputStream in = new URL(feed + "?bypid=" + pid).openStream()) {
            JSONArray entries = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("entries");
            double seconds = entries.getJSONObject(0).getJSONArray("media$content").getJSONObject(0).getDouble("plfile$duration");
            return seconds > 0 ? (long) (seconds * 1000) : MediaInfo.UNKNOWN_DURATION;
        } catch (Exception e) {
            return MediaInfo.UNKNOWN_DURATION;
        }
    }

    void play() {
        if (media != null && playerState != MediaStatus.PLAYER_STATE_IDLE) {
            setState(MediaStatus.PLAYER_STATE_PLAYING);
        }
    }

    void pause() {
        if (media != null && playerState != MediaStatus.PLAYER_STATE_IDLE) {
            setState(MediaStatus.PLAYER_STATE_PAUSED);
        }
    }

    void seek(MediaSeekOptions options) {
        if (media == null) {
            return;
        }
        position = duration > 0 ? Math.min(Math.max(0, options.getPosition()), duration) : Math.max(0, options.getPosition());
        since = SystemClock.uptimeMillis();
        int resume = options.getResumeState();
        setState(resume == MediaSeekOptions.RESUME_STATE_PLAY ? MediaStatus.PLAYER_STATE_PLAYING
                : resume == MediaSeekOptions.RESUME_STATE_PAUSE ? MediaStatus.PLAYER_STATE_PAUSED : playerState);
    }

    /** Stops the media: the receiver is idle, cancelled, and keeps nothing. */
    void stop() {
        if (media != null) {
            position = 0;
            media = null;
            idleReason = MediaStatus.IDLE_REASON_CANCELED;
            setState(MediaStatus.PLAYER_STATE_IDLE);
        }
    }

    void setActiveTracks(long[] trackIds) {
        activeTracks = trackIds.clone();
        notifyStatus();
    }

    private void finish() {
        position = duration;
        idleReason = MediaStatus.IDLE_REASON_FINISHED;
        setState(MediaStatus.PLAYER_STATE_IDLE);
    }

    private void setState(int state) {
        position = position();
        since = SystemClock.uptimeMillis();
        playerState = state;
        main.removeCallbacks(end);
        if (state == MediaStatus.PLAYER_STATE_PLAYING && duration > 0) {
            main.postDelayed(end, Math.max(0, duration - position));
        }
        notifyStatus();
        main.removeCallbacks(progress);
        main.post(progress);
    }

    /** The sender hears of each change as the receiver's status message arrives: later, on its main thread. */
    private void notifyStatus() {
        main.post(() -> new ArrayList<>(callbacks).forEach(RemoteMediaClient.Callback::onStatusUpdated));
    }

    /** Each progress listener hears the position and length at its own period while media is loaded. */
    private void reportProgress() {
        main.removeCallbacks(progress);
        if (media == null || progressListeners.isEmpty()) {
            return;
        }
        // Every listener is called at the shortest period of them all, unlike RemoteMediaClient,
        // which calls each at the period it was added with.
        long period = Long.MAX_VALUE;
        for (Map.Entry<RemoteMediaClient.ProgressListener, Long> listener : new ArrayList<>(progressListeners.entrySet())) {
            listener.getKey().onProgressUpdated(position(), duration);
            period = Math.min(period, listener.getValue());
        }
        main.postDelayed(progress, period);
    }

    long position() {
        if (playerState != MediaStatus.PLAYER_STATE_PLAYING) {
            return position;
        }
        long now = position + SystemClock.uptimeMillis() - since;
        return duration > 0 ? Math.min(now, duration) : now;
    }

    long duration() {
        return duration;
    }

    MediaInfo media() {
        return media;
    }

    int playerState() {
        return playerState;
    }

    /** The receiver's media status, in the cast media protocol's form. */
    MediaStatus status() {
        if (media == null && idleReason == MediaStatus.IDLE_REASON_NONE) {
            return null;
        }
        try {
            JSONObject status = new JSONObject();
            // Always 1 here, unlike a cast receiver, which gives each load a new media session id.
            status.put("mediaSessionId", 1);
            status.put("playbackRate", 1);
            status.put("playerState", new String[] {"UNKNOWN", "IDLE", "PLAYING", "PAUSED", "BUFFERING", "LOADING"}[playerState]);
            if (idleReason != MediaStatus.IDLE_REASON_NONE) {
                status.put("idleReason", new String[] {"NONE", "FINISHED", "CANCELLED", "INTERRUPTED", "ERROR"}[idleReason]);
            }
            status.put("currentTime", position() / 1000.0);
            status.put("supportedMediaCommands", MediaStatus.COMMAND_PAUSE | MediaStatus.COMMAND_SEEK);
            JSONArray tracks = new JSONArray();
            for (long track : activeTracks) {
                tracks.put(track);
            }
            status.put("activeTrackIds", tracks);
            if (media != null) {
                status.put("media", media.toJson());
            }
            return new MediaStatus(status);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    void register(RemoteMediaClient.Callback callback) {
        callbacks.add(callback);
    }

    void unregister(RemoteMediaClient.Callback callback) {
        callbacks.remove(callback);
    }

    void addProgressListener(RemoteMediaClient.ProgressListener listener, long period) {
        progressListeners.put(listener, Math.max(1, period));
        main.removeCallbacks(progress);
        main.post(progress);
    }

    void removeProgressListener(RemoteMediaClient.ProgressListener listener) {
        progressListeners.remove(listener);
    }

    /** The session's sender is gone: its callbacks and listeners hear nothing more. */
    void disconnect() {
        callbacks.clear();
        progressListeners.clear();
        main.removeCallbacks(progress);
    }
}
