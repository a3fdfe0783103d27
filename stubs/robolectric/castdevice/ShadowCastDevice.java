/*
 * Stand-in for the cast framework's CastDevice (part of the cast device stand-in, see LivingRoomTv): the one device on
 * the network, by its name.
 */
package castdevice;

import com.google.android.gms.cast.CastDevice;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(CastDevice.class)
public class ShadowCastDevice {

    @Implementation
    protected String getFriendlyName() {
        // The same name for every CastDevice here, unlike the cast framework, which gives each
        // device its own friendly name.
        return LivingRoomTv.NAME;
    }
}
