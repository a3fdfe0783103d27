/*
 * Stand-in for the cast framework's CastContext (part of the cast device stand-in, see LivingRoomTv): the shared
 * instance, built from the CastOptions of the OptionsProvider that the app's manifest names; the route selector for
 * its receiver application, under which "Living Room TV" is on the network; the cast state and its listeners; the
 * session manager.
 */
package castdevice;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.mediarouter.media.MediaRouteSelector;

import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionManager;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

@Implements(CastContext.class)
public class ShadowCastContext {

    /** The shared instance of the running (emulated) process, and that process's application. */
    private static CastContext shared;
    private static Context sharedApp;

    private CastOptions options;
    private MediaRouteSelector selector;
    private SessionManager sessionManager;
    private final List<CastStateListener> stateListeners = new ArrayList<>();
    private int castState = CastState.NO_DEVICES_AVAILABLE;

    @Implementation
    protected static CastContext getSharedInstance(Context context) {
        // No main-thread check here, unlike CastContext.getSharedInstance(Context), which throws
        // IllegalStateException when called off the main thread.
        Context app = context.getApplicationContext();
        if (shared == null || sharedApp != app) {
            CastContext castContext = Shadow.newInstanceOf(CastContext.class);
            ShadowCastContext shadow = Shadow.extract(castContext);
            shadow.options = optionsProvider(app).getCastOptions(app);
            String category = CastMediaControlIntent.categoryForCast(shadow.options.getReceiverApplicationId());
            shadow.selector = new MediaRouteSelector.Builder().addControlCategory(category).build();
            shadow.sessionManager = Shadow.newInstanceOf(SessionManager.class);
            LivingRoomTv.on(app, category);
            ((ShadowSessionManager) Shadow.extract(shadow.sessionManager)).watch(app, shadow.selector, shadow);
            shared = castContext;
            sharedApp = app;
        }
        return shared;
    }

    @Implementation
    protected static CastContext getSharedInstance() {
        return shared;
    }

    private static OptionsProvider optionsProvider(Context app) {
        try {
            String name = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString(CastContext.OPTIONS_PROVIDER_CLASS_NAME_KEY);
            return (OptionsProvider) Class.forName(name).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("Failed to initialize CastContext.", e);
        }
    }

    @Implementation
    protected CastOptions getCastOptions() {
        return options;
    }

    @Implementation
    protected MediaRouteSelector getMergedSelector() {
        return selector;
    }

    @Implementation
    protected SessionManager getSessionManager() {
        return sessionManager;
    }

    @Implementation
    protected int getCastState() {
        return castState;
    }

    @Implementation
    protected void addCastStateListener(CastStateListener listener) {
        stateListeners.add(listener);
    }

    @Implementation
    protected void removeCastStateListener(CastStateListener listener) {
        stateListeners.remove(listener);
    }

    void setCastState(int state) {
        if (state != castState) {
            castState = state;
            new ArrayList<>(stateListeners).forEach(listener -> listener.onCastStateChanged(state));
        }
    }

}
