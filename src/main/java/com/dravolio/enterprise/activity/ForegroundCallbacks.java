package com.dravolio.enterprise.activity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.dravolio.enterprise.LandLordApplication;
import com.dravolio.enterprise.common.Config;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows the app's activities and tells the listeners when the app comes to the foreground (its
 * first activity starts) and goes to the background (its last one stops; a rotation counts as
 * neither). Going to the background stores the time, which the pattern lock compares against.
 */
public class ForegroundCallbacks implements Application.ActivityLifecycleCallbacks {

    private static ForegroundCallbacks instance;

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final Set<Activity> started = new HashSet<>();
    /**
     * Set when an activity stops for a configuration change. The recreated activity's start is
     * then not reported as coming to the foreground.
     */
    private boolean changingConfig;

    /**
     * Registers with the application on first use; activities started before that are not seen.
     */
    public static ForegroundCallbacks get() {
        // Needs LandLordApplication.onCreate to have run first, or getInstance() is null.
        if (instance == null) {
            instance = new ForegroundCallbacks();
            LandLordApplication.getInstance().registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    /**
     * Keeps one listener per class: a listener of a class already listening (the same screen code
     * adding it again) replaces the earlier one.
     */
    public void addListener(Listener listener) {
        for (Listener old : listeners) {
            // Removing while iterating is allowed on a CopyOnWriteArrayList because the loop walks
            // a snapshot.
            if (old.getClass() == listener.getClass()) listeners.remove(old);
        }
        listeners.add(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Checked before adding. The app was in the background only if no activity was started.
        boolean wasBackground = started.isEmpty();
        started.add(activity);
        if (wasBackground && !changingConfig) {
            for (Listener listener : listeners) {
                listener.onBecameForeground();
            }
        }
        // Cleared on every start, so the flag covers only the one start after a
        // configuration-change stop.
        changingConfig = false;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // An activity started before registration is not counted when it stops either.
        if (!started.remove(activity)) return;
        // Recorded on every counted stop, even when other activities are still started.
        changingConfig = activity.isChangingConfigurations();
        if (started.isEmpty() && !changingConfig) {
            // Stored before the listeners run, so a listener reading it sees this stop's time.
            Config.setDestoryTime(System.currentTimeMillis());
            for (Listener listener : listeners) {
                listener.onBecameBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    public interface Listener {
        void onBecameForeground();

        void onBecameBackground();
    }
}
