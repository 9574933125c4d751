/*
 * Declares a callback that reports an integer state together with a boolean show flag.
 */
package com.common.app.ui.anchor;

public interface OnStateChangeListener {

    void onStateChanged(int state, boolean show);
}
