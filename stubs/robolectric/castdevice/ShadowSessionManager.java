/*
 * Stand-in for the cast framework's SessionManager (part of the cast device stand-in, see LivingRoomTv): a cast
 * session starts when the viewer selects "Living Room TV" in the media router (the cast button's route chooser) and
 * ends when the route is unselected (the cast button's "stop casting") or the app ends it. Its listeners hear each
 * step on the main thread, as the framework's do.
 */
package castdevice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.CastStatusCodes;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

@Implements(SessionManager.class)
public class ShadowSessionManager {

    private final List<SessionManagerListener> listeners = new ArrayList<>();
    private MediaRouter router;
    private ShadowCastContext castContext;
    private CastSession current;
    private int sessions;

    void watch(Context app, MediaRouteSelector selector, ShadowCastContext castContext) {
        this.castContext = castContext;
        router = MediaRouter.getInstance(app);
        router.addCallback(selector, new MediaRouter.Callback() {
            @Override
            public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
                if (LivingRoomTv.get().isRoute(route)) {
                    start();
                }
            }

            @Override
            public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route, int reason) {
                if (LivingRoomTv.get().isRoute(route)) {
                    end(reason == MediaRouter.UNSELECT_REASON_STOPPED);
                }
            }
        });
        castContext.setCastState(CastState.NOT_CONNECTED);
    }

    @SuppressWarnings("unchecked")
    private void start() {
        CastSession session = Shadow.newInstanceOf(CastSession.class);
        ShadowCastSession state = Shadow.extract(session);
        state.begin("session-" + ++sessions);
        current = session;
        castContext.setCastState(CastState.CONNECTING);
        new ArrayList<>(listeners).forEach(listener -> listener.onSessionStarting(session));
        // Connecting always succeeds on the next main-thread turn, and onSessionStartFailed is
        // never called, though the framework can call it.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (current == session) {
                state.connected = true;
                castContext.setCastState(CastState.CONNECTED);
                new ArrayList<>(listeners).forEach(listener -> listener.onSessionStarted(session, state.sessionId));
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void end(boolean stopCasting) {
        CastSession session = current;
        if (session == null) {
            return;
        }
        new ArrayList<>(listeners).forEach(listener -> listener.onSessionEnding(session));
        if (stopCasting) {
            LivingRoomTv.get().stop();
        }
        LivingRoomTv.get().disconnect();
        ((ShadowCastSession) Shadow.extract(session)).connected = false;
        current = null;
        castContext.setCastState(CastState.NOT_CONNECTED);
        new ArrayList<>(listeners).forEach(listener -> listener.onSessionEnded(session, CastStatusCodes.SUCCESS));
    }

    @Implementation
    protected Session getCurrentSession() {
        return current;
    }

    @Implementation
    protected CastSession getCurrentCastSession() {
        return current;
    }

    @Implementation
    protected void endCurrentSession(boolean stopCasting) {
        if (current != null) {
            router.unselect(stopCasting ? MediaRouter.UNSELECT_REASON_STOPPED : MediaRouter.UNSELECT_REASON_DISCONNECTED);
        }
    }

    @Implementation
    protected void addSessionManagerListener(SessionManagerListener<Session> listener) {
        addSessionManagerListener(listener, Session.class);
    }

    @Implementation
    protected <T extends Session> void addSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        // sessionClass is ignored, so every listener hears every session. The framework calls a
        // listener only for sessions of the class it was added with.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Implementation
    protected void removeSessionManagerListener(SessionManagerListener<Session> listener) {
        listeners.remove(listener);
    }

    @Implementation
    protected <T extends Session> void removeSessionManagerListener(SessionManagerListener<T> listener, Class sessionClass) {
        listeners.remove(listener);
    }
}
