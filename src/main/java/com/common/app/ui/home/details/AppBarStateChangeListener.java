/*
 * Turns the app bar's raw vertical offset into three states and reports only changes of state. An
 * offset of 0 means expanded. An absolute offset at or past the total scroll range means
 * collapsed. Anything in between is idle. Subclasses receive each transition through
 * onStateChanged.
 */
package com.common.app.ui.home.details;

import com.google.android.material.appbar.AppBarLayout;

//一个关于AppBarStateChangeListener的监听器,
//这个监听器可以直接监听到AppBar的三种状态。
public abstract class AppBarStateChangeListener implements AppBarLayout.OnOffsetChangedListener {
    public enum State {
        EXPANDED, //展开状态
        COLLAPSED, //折叠状态
        IDLE //中间状态
    }

    /**
     * Starts as IDLE, so the first offset of 0 reports EXPANDED and the first full collapse
     * reports COLLAPSED.
     */
    private State state = State.IDLE;

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        if (i == 0) {
            if (state != State.EXPANDED) {
                onStateChanged(appBarLayout, State.EXPANDED);
            }
            state = State.EXPANDED;
        } else if (Math.abs(i) >= appBarLayout.getTotalScrollRange()) {
            if (state != State.COLLAPSED) {
                onStateChanged(appBarLayout, State.COLLAPSED);
            }
            state = State.COLLAPSED;
        } else {
            if (state != State.IDLE) {
                onStateChanged(appBarLayout, State.IDLE);
            }
            state = State.IDLE;
        }
    }

    /**
     * Called once per transition, before the stored state is updated.
     */
    public abstract void onStateChanged(AppBarLayout appBarLayout, State state);
}
