/*
 * Process-wide singleton list of activities, in the order they were added. Lookups match the exact
 * class with getClass() ==, so a subclass never matches. The bulk finish methods loop over a copy,
 * because finishActivity removes entries while the loop runs. finishAll and exitApp do not use
 * their Context.
 */
package com.common.app.common.util;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's open activities, oldest first, kept by BaseActivity.
 */
public class ActivityStack {
    private static final ActivityStack INSTANCE = new ActivityStack();
    private final List<Activity> activities = new ArrayList<>();

    public static ActivityStack getInstance() {
        return INSTANCE;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public void removeActivity(Class<?> cls) {
        // Finishes every instance of the class as well as removing it from the list.
        finishActivity(cls);
    }

    /**
     * Returns the oldest match, or null when none is listed.
     */
    public Activity getActivity(Class<?> cls) {
        for (Activity activity : activities) {
            if (activity.getClass() == cls) {
                return activity;
            }
        }
        return null;
    }

    public boolean containsActivity(Class<?> cls) {
        return getActivity(cls) != null;
    }

    public void finishActivity(Activity activity) {
        if (activity != null) {
            activities.remove(activity);
            // Removed from the list even when already finishing; finish() is only skipped then.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    public void finishActivity(Class<?> cls) {
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.getClass() == cls) {
                finishActivity(activity);
            }
        }
    }

    public void finishAllExcept(Class<?> cls) {
        for (Activity activity : new ArrayList<>(activities)) {
            // Every instance of cls survives, however many there are.
            if (activity.getClass() != cls) {
                finishActivity(activity);
            }
        }
    }

    public void finishAll(Context context) {
        for (Activity activity : new ArrayList<>(activities)) {
            finishActivity(activity);
        }
    }

    public void exitApp(Context context) {
        finishAll(context);
    }
}
