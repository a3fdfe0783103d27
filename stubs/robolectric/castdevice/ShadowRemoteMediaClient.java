/*
 * Stand-in for the cast framework's RemoteMediaClient (part of the cast device stand-in, see LivingRoomTv): the
 * session's channel to the receiver of "Living Room TV". Each request goes to the receiver, and its answer comes back
 * on the main thread as the framework's pending results do.
 */
package castdevice;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.cast.MediaError;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaSeekOptions;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(RemoteMediaClient.class)
public class ShadowRemoteMediaClient {

    private static LivingRoomTv receiver() {
        return LivingRoomTv.get();
    }

    @Implementation
    protected PendingResult<RemoteMediaClient.MediaChannelResult> load(MediaInfo info, boolean autoplay, long position) {
        return receiver().load(info, autoplay, position);
    }

    @Implementation
    protected PendingResult<RemoteMediaClient.MediaChannelResult> play() {
        receiver().play();
        // The answer is a success made here, before the receiver is heard from. The framework's
        // answer comes from the receiver's reply, which can be an error.
        return Answer.done();
    }

    @Implementation
    protected PendingResult<RemoteMediaClient.MediaChannelResult> pause() {
        receiver().pause();
        return Answer.done();
    }

    @Implementation
    protected PendingResult<RemoteMediaClient.MediaChannelResult> seek(MediaSeekOptions options) {
        receiver().seek(options);
        return Answer.done();
    }

    @Implementation
    protected PendingResult<RemoteMediaClient.MediaChannelResult> stop() {
        receiver().stop();
        return Answer.done();
    }

    @Implementation
    protected PendingResult<RemoteMediaClient.MediaChannelResult> setActiveMediaTracks(long[] trackIds) {
        receiver().setActiveTracks(trackIds);
        return Answer.done();
    }

    @Implementation
    protected long getApproximateStreamPosition() {
        return receiver().position();
    }

    @Implementation
    protected long getStreamDuration() {
        return receiver().duration();
    }

    @Implementation
    protected MediaStatus getMediaStatus() {
        return receiver().status();
    }

    @Implementation
    protected MediaInfo getMediaInfo() {
        return receiver().media();
    }

    @Implementation
    protected boolean isPlaying() {
        return receiver().playerState() == MediaStatus.PLAYER_STATE_PLAYING;
    }

    @Implementation
    protected boolean isPaused() {
        return receiver().playerState() == MediaStatus.PLAYER_STATE_PAUSED;
    }

    @Implementation
    protected boolean isBuffering() {
        return receiver().playerState() == MediaStatus.PLAYER_STATE_BUFFERING;
    }

    @Implementation
    protected void registerCallback(RemoteMediaClient.Callback callback) {
        receiver().register(callback);
    }

    @Implementation
    protected void unregisterCallback(RemoteMediaClient.Callback callback) {
        receiver().unregister(callback);
    }

    @Implementation
    protected boolean addProgressListener(RemoteMediaClient.ProgressListener listener, long periodMs) {
        receiver().addProgressListener(listener, periodMs);
        return true;
    }

    @Implementation
    protected void removeProgressListener(RemoteMediaClient.ProgressListener listener) {
        receiver().removeProgressListener(listener);
    }

    /** The receiver's answer to a request: its callbacks run on the main thread once the receiver has answered. */
    static final class Answer extends PendingResult<RemoteMediaClient.MediaChannelResult> {
        private final List<ResultCallback<? super RemoteMediaClient.MediaChannelResult>> waiting = new ArrayList<>();
        private RemoteMediaClient.MediaChannelResult result;

        static Answer done() {
            Answer answer = new Answer();
            answer.complete(true);
            return answer;
        }

        void complete(boolean success) {
            Status status = new Status(success ? CommonStatusCodes.SUCCESS : CommonStatusCodes.INTERRUPTED);
            result = new RemoteMediaClient.MediaChannelResult() {
                @Override
                public Status getStatus() {
                    return status;
                }

                @Override
                public JSONObject getCustomData() {
                    return null;
                }

                @Override
                public MediaError getMediaError() {
                    return null;
                }
            };
            waiting.forEach(this::deliver);
            waiting.clear();
        }

        private void deliver(ResultCallback<? super RemoteMediaClient.MediaChannelResult> callback) {
            RemoteMediaClient.MediaChannelResult answered = result;
            new Handler(Looper.getMainLooper()).post(() -> callback.onResult(answered));
        }

        /**
         * Returns at once, and gives null if the receiver has not answered yet. In Play services,
         * await blocks until the result is set and throws if called on the main thread. The timed
         * form below also ignores its timeout.
         */
        @Override
        public RemoteMediaClient.MediaChannelResult await() {
            return result;
        }

        @Override
        public RemoteMediaClient.MediaChannelResult await(long time, TimeUnit unit) {
            return result;
        }

        /**
         * Cancel is ignored here: callbacks still run and isCanceled stays false. In Play
         * services, a cancelled result never reaches its callback.
         */
        @Override
        public void cancel() {
        }

        @Override
        public boolean isCanceled() {
            return false;
        }

        @Override
        public void setResultCallback(ResultCallback<? super RemoteMediaClient.MediaChannelResult> callback) {
            if (result == null) {
                waiting.add(callback);
            } else {
                deliver(callback);
            }
        }

        @Override
        public void setResultCallback(ResultCallback<? super RemoteMediaClient.MediaChannelResult> callback, long time, TimeUnit unit) {
            setResultCallback(callback);
        }
    }
}
