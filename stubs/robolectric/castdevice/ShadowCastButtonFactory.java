/*
 * Stand-in for the cast framework's CastButtonFactory (part of the cast device stand-in, see LivingRoomTv): a media
 * route button looks for routes under the CastContext's selector, so its chooser lists "Living Room TV".
 */
package castdevice;

import android.content.Context;

import androidx.mediarouter.app.MediaRouteButton;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(CastButtonFactory.class)
public class ShadowCastButtonFactory {

    @Implementation
    protected static void setUpMediaRouteButton(Context context, MediaRouteButton button) {
        button.setRouteSelector(CastContext.getSharedInstance(context).getMergedSelector());
    }
}
