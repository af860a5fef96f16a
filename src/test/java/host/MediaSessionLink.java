/*
 * Joins Robolectric's separate media session and controller shadows through two process-wide lists
 * that pair them by session token. A session joins its list on its first setCallback, playback
 * state, metadata or event, and posts each change to the main looper for every controller holding
 * its token. A controller joins its list when built, and at once takes the state and metadata its
 * session already holds. Transport controls go from the control object to its outer
 * MediaController, then to the session with that token, then to that session's callback handler.
 * BrowserServices is separate: it creates browser services lazily when the app binds to them and
 * feeds them the intents the app started.
 */
package host;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IInterface;
import android.os.Looper;
import android.os.Process;
import android.service.media.MediaBrowserService;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric plays Android's media session service (host support, not a test). Robolectric's MediaSession and
 * MediaController are not joined: a controller's callbacks never hear its session and its transport controls reach
 * nobody. These shadows join them in this process as the system's session service does on a device: a session's
 * events, playback state and metadata reach the callbacks of the controllers made from its token, and a controller's
 * transport controls reach the session's callback. AppHost and the voice tests use them (@Config shadows), and
 * BrowserServices, which runs the app's media browser services.
 */
public final class MediaSessionLink {
    /**
     * Static, so they outlive a single test in the same JVM: sessions leave only through release
     * and controllers are never removed. Copy-on-write iteration works on a snapshot, so a
     * callback that builds a controller or session while a loop runs does not disturb that loop.
     */
    private static final List<Session> SESSIONS = new CopyOnWriteArrayList<>();
    private static final List<Controller> CONTROLLERS = new CopyOnWriteArrayList<>();

    private MediaSessionLink() {
    }

    /**
     * Identity covers the case where both tokens are null, which then count as the same token.
     */
    private static boolean same(MediaSession.Token a, MediaSession.Token b) {
        return a == b || (a != null && a.equals(b));
    }

    /**
     * Finds only sessions that have already registered, so a session that was only constructed is
     * not found and this returns null. The first equal token in list order wins.
     */
    private static Session session(MediaSession.Token token) {
        for (Session s : SESSIONS) if (same(s.real.getSessionToken(), token)) return s;
        return null;
    }

    /**
     * The app's media browser services as a device runs them: binding to one (MediaBrowser.connect) creates it and
     * hands back its binder, and what the app sends it with startService reaches its onStartCommand. Robolectric's
     * MediaPlayer plays every source as a 60-second stream.
     */
    public static final class BrowserServices {
        /**
         * Keyed by class name, and a null value means the service was found but not yet created.
         * runStarted relies on these placeholders through containsKey.
         */
        private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

        public BrowserServices() {
            Application app = RuntimeEnvironment.getApplication();
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 200));
            // Maps this process's uid to the app's package, so a lookup of packages for the
            // calling uid returns the app.
            shadowOf(app.getPackageManager()).setPackagesForUid(Process.myUid(), app.getPackageName());
            Intent browse = new Intent(MediaBrowserService.SERVICE_INTERFACE).setPackage(app.getPackageName());
            for (ResolveInfo r : app.getPackageManager().queryIntentServices(browse, 0)) {
                ComponentName component = new ComponentName(r.serviceInfo.packageName, r.serviceInfo.name);
                Intent bind = new Intent(MediaBrowserService.SERVICE_INTERFACE).setComponent(component);
                services.put(component.getClassName(), null);
                // The client gets this Binder at bind time, and the service is created only when
                // the client first asks it for a local interface. The answer then comes from the
                // real onBind binder.
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, component, new Binder() {
                    @Override
                    public IInterface queryLocalInterface(String descriptor) {
                        // onBind runs again with the same intent on every query. The service
                        // itself is created only once, through service().
                        return service(component).get().onBind(bind).queryLocalInterface(descriptor);
                    }
                });
            }
        }

        /** The running service (created on first use). */
        public ServiceController<? extends Service> service(ComponentName component) {
            // create() runs onCreate once and the controller is cached after that. A class that is
            // not a Service subclass fails in asSubclass with ClassCastException, and a missing
            // class is rethrown as IllegalStateException.
            if (services.get(component.getClassName()) == null) {
                try {
                    Class<? extends Service> cls = Class.forName(component.getClassName()).asSubclass(Service.class);
                    services.put(component.getClassName(), Robolectric.buildService(cls, new Intent().setComponent(component)).create());
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
            return services.get(component.getClassName());
        }

        /** Hands the next intent the app started a service with to that service (when it is one of these); false when none is left. */
        public boolean runStarted() {
            // Each call takes one intent off the started-service queue, so callers loop until
            // false to drain it. Intents meant for other services are still taken off the queue
            // and dropped, and the call returns true.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (started == null) return false;
            if (started.getComponent() != null && services.containsKey(started.getComponent().getClassName())) {
                System.out.println(">> service " + started.getComponent().getShortClassName() + " " + started.getAction());
                // Every delivery uses flags 0 and startId 1.
                service(started.getComponent()).withIntent(started).startCommand(0, 1);
            }
            return true;
        }
    }

    @Implements(MediaSession.class)
    public static class Session extends ShadowMediaSession {
        @RealObject private MediaSession real;
        private MediaSession.Callback callback;
        private Handler handler;
        private PlaybackState state;
        private MediaMetadata metadata;

        /**
         * Safe to call more than once: a session is added only if it is not already in the list.
         */
        private void register() {
            if (!SESSIONS.contains(this)) SESSIONS.add(this);
        }

        private void toControllers(Consumer<Controller> call) {
            register();
            // Delivery is posted, so controller callbacks run only when the main looper is idled,
            // never inside the session call. Matching happens at delivery time, so a controller
            // built before the looper runs also receives the change.
            new Handler(Looper.getMainLooper()).post(() -> {
                for (Controller c : CONTROLLERS) if (same(c.real.getSessionToken(), real.getSessionToken())) call.accept(c);
            });
        }

        @Implementation
        protected void setCallback(MediaSession.Callback callback) {
            // A null handler makes commands post to the main looper.
            setCallback(callback, null);
        }

        @Implementation
        protected void setCallback(MediaSession.Callback callback, Handler handler) {
            register();
            this.callback = callback;
            this.handler = handler != null ? handler : new Handler(Looper.getMainLooper());
        }

        @Implementation
        protected void sendSessionEvent(String event, Bundle extras) {
            // Events are not stored, so a controller built later never sees past events. State and
            // metadata, by contrast, are replayed to it.
            toControllers(c -> {
                for (MediaController.Callback cb : c.getCallbacks()) cb.onSessionEvent(event, extras);
            });
        }

        @Implementation
        protected void setPlaybackState(PlaybackState state) {
            // Kept so that Controller's constructor can replay it to controllers built after this
            // call.
            this.state = state;
            toControllers(c -> c.executeOnPlaybackStateChanged(state));
        }

        @Implementation
        protected void setMetadata(MediaMetadata metadata) {
            this.metadata = metadata;
            toControllers(c -> c.executeOnMetadataChanged(metadata));
        }

        @Implementation
        protected void release() {
            // Later transport controls find no session and are dropped. Controllers stay in their
            // list, and deliveries already posted still run.
            SESSIONS.remove(this);
        }

        /**
         * Without a callback the command is silently dropped. With one, it runs when the
         * callback's handler looper is idled.
         */
        void control(Consumer<MediaSession.Callback> call) {
            if (callback != null) handler.post(() -> call.accept(callback));
        }
    }

    @Implements(MediaController.class)
    public static class Controller extends ShadowMediaController {
        @RealObject private MediaController real;

        @Override
        @Implementation
        protected void __constructor__(Context context, MediaSession.Token token) {
            super.__constructor__(context, token);
            CONTROLLERS.add(this);
            Session s = session(token);
            // Replay is synchronous, through the shadow's own setters, and happens only when the
            // session has already registered.
            if (s != null && s.state != null) setPlaybackState(s.state);
            if (s != null && s.metadata != null) setMetadata(s.metadata);
        }
    }

    @Implements(MediaController.TransportControls.class)
    public static class Controls {
        @RealObject private MediaController.TransportControls real;

        private void control(Consumer<MediaSession.Callback> call) {
            // TransportControls is an inner class of MediaController, and this$0 is its reference
            // to the outer controller, read by reflection.
            MediaController controller = ReflectionHelpers.getField(real, "this$0");
            Session s = session(controller.getSessionToken());
            if (s != null) s.control(call);
        }

        @Implementation
        protected void play() {
            control(MediaSession.Callback::onPlay);
        }

        @Implementation
        protected void pause() {
            control(MediaSession.Callback::onPause);
        }

        @Implementation
        protected void stop() {
            control(MediaSession.Callback::onStop);
        }

        @Implementation
        protected void seekTo(long position) {
            control(cb -> cb.onSeekTo(position));
        }

        @Implementation
        protected void skipToNext() {
            control(MediaSession.Callback::onSkipToNext);
        }

        @Implementation
        protected void skipToPrevious() {
            control(MediaSession.Callback::onSkipToPrevious);
        }
    }
}
