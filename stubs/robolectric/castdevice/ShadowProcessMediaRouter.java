/*
 * Part of the cast device stand-in (see LivingRoomTv): AndroidX's media router keeps the routes of the process in a
 * static, which Robolectric's emulated processes (one a test) do not clear. Here each emulated process starts with a
 * media router of its own, as each process on a device does, so that the network's devices are found by the running
 * app rather than by an ended one.
 */
package castdevice;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;

import androidx.mediarouter.media.MediaRouter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

@Implements(MediaRouter.class)
public class ShadowProcessMediaRouter {

    @Implementation
    protected static MediaRouter getInstance(Context context) {
        Object global = ReflectionHelpers.getStaticField(MediaRouter.class, "sGlobal");
        if (global != null && ReflectionHelpers.getField(global, "mApplicationContext") != context.getApplicationContext()) {
            ReflectionHelpers.setStaticField(MediaRouter.class, "sGlobal", null);
        }
        return reflector(Router.class).getInstance(context);
    }

    @ForType(MediaRouter.class)
    interface Router {
        @Static
        @Direct
        MediaRouter getInstance(Context context);
    }
}
