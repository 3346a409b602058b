// Stand-in for lifecycle-process's ProcessLifecycleOwner (served only as an AAR, not here), on the
// real lifecycle-common types. Its Initializer, a provider in the manifest as the real start-up
// provider is, follows the app's activities: the first one resumed gives ON_START, ON_RESUME, the
// last one stopped ON_PAUSE, ON_STOP; an observer added later gets the events up to the state.
package androidx.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class ProcessLifecycleOwner implements LifecycleOwner {
    private static final ProcessLifecycleOwner INSTANCE = new ProcessLifecycleOwner();
    private Registry registry = new Registry();
    private int started;

    public static LifecycleOwner get() {
        return INSTANCE;
    }

    @Override
    public Lifecycle getLifecycle() {
        return registry;
    }

    /** A new application is a new process: its owner starts over. */
    private void attach(Application app) {
        registry = new Registry();
        started = 0;
        registry.moveTo(Lifecycle.State.CREATED);
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle state) { }
            public void onActivityStarted(Activity activity) { started++; }
            public void onActivityResumed(Activity activity) { }
            // After the activity's own resume callbacks, as the real one does from API 29 on.
            public void onActivityPostResumed(Activity activity) { registry.moveTo(Lifecycle.State.RESUMED); }
            public void onActivityPaused(Activity activity) { }
            public void onActivityStopped(Activity activity) {
                if (--started == 0) registry.moveTo(Lifecycle.State.CREATED);
            }
            public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
            public void onActivityDestroyed(Activity activity) { }
        });
    }

    private static class Registry extends Lifecycle {
        private final Map<LifecycleObserver, LifecycleEventObserver> observers = new LinkedHashMap<>();
        private State state = State.INITIALIZED;

        @Override
        public void addObserver(LifecycleObserver observer) {
            LifecycleEventObserver target = Lifecycling.lifecycleEventObserver(observer);
            observers.put(observer, target);
            for (State s = State.INITIALIZED; s.compareTo(state) < 0; ) {
                Event event = Event.upFrom(s);
                s = event.getTargetState();
                target.onStateChanged(INSTANCE, event);
            }
        }

        @Override
        public void removeObserver(LifecycleObserver observer) {
            observers.remove(observer);
        }

        @Override
        public State getCurrentState() {
            return state;
        }

        void moveTo(State target) {
            while (state != target) {
                Event event = state.compareTo(target) < 0 ? Event.upFrom(state) : Event.downFrom(state);
                state = event.getTargetState();
                Log.i("ProcessLifecycleOwner", event.name());
                for (LifecycleEventObserver observer : new ArrayList<>(observers.values())) {
                    observer.onStateChanged(INSTANCE, event);
                }
            }
        }
    }

    /** Attaches the owner to the application before its activities start. */
    public static class Initializer extends ContentProvider {
        @Override
        public boolean onCreate() {
            INSTANCE.attach((Application) getContext().getApplicationContext());
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
