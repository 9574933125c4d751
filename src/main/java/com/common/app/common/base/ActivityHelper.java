/*
 * Lets helper classes look up views in the activity given to their constructor, cast to whatever
 * View type the caller assigns the result to.
 */
package com.common.app.common.base;

import android.app.Activity;
import android.view.View;

/**
 * View辅助类，简化View初始化
 */
public abstract class ActivityHelper {
    protected Activity activity;

    public ActivityHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * The cast is unchecked, so a wrong target type fails with ClassCastException where the result
     * is assigned. findViewAlt behaves the same way.
     */
    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int id) {
        return (T) activity.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findViewAlt(int id) {
        return (T) activity.findViewById(id);
    }
}
