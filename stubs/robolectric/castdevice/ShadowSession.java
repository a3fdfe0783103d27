/*
 * Stand-in for the cast framework's Session (part of the cast device stand-in, see LivingRoomTv): whether the session
 * with "Living Room TV" is connected.
 */
package castdevice;

import com.google.android.gms.cast.framework.Session;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Session.class)
public class ShadowSession {

    boolean connected;
    String sessionId;

    @Implementation
    protected boolean isConnected() {
        return connected;
    }
}
