/*
 * Stand-in for the cast framework's CastSession (part of the cast device stand-in, see LivingRoomTv): the session with
 * "Living Room TV", its device and its channel to the receiver.
 */
package castdevice;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

@Implements(CastSession.class)
public class ShadowCastSession extends ShadowSession {

    private CastDevice device;
    private RemoteMediaClient client;

    void begin(String id) {
        sessionId = id;
        device = Shadow.newInstanceOf(CastDevice.class);
        client = Shadow.newInstanceOf(RemoteMediaClient.class);
    }

    @Implementation
    protected RemoteMediaClient getRemoteMediaClient() {
        return connected ? client : null;
    }

    @Implementation
    protected CastDevice getCastDevice() {
        return device;
    }
}
