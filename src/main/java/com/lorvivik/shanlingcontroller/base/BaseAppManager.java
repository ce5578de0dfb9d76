/*
 * Keeps one process-wide list of the app's live activities, which BaseAppCompatActivity fills in
 * onCreate and empties in onDestroy; every access is synchronized.
 */
package com.lorvivik.shanlingcontroller.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's open screens, oldest first.
 */
public class BaseAppManager {
    private static BaseAppManager instance;
    private final List<Activity> activities = new ArrayList<>();

    public static synchronized BaseAppManager getInstance() {
        if (instance == null) {
            instance = new BaseAppManager();
        }
        return instance;
    }

    public synchronized void addActivity(Activity activity) {
        // A screen that is already listed is not added twice.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /** Closes every open screen of that class. */
    public synchronized void finishActivityclass(Class<?> clazz) {
        // Iterates over a copy, since finish may lead to removeActivity changing the list.
        for (Activity activity : new ArrayList<>(activities)) {
            // Matches the exact class only; subclasses of clazz stay open.
            if (activity.getClass() == clazz) {
                activity.finish();
            }
        }
    }

    /** Closes every screen; with killProcess the process ends as well. */
    public synchronized void exit(boolean killProcess) {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
        if (killProcess) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
