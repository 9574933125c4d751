/*
 * Callback that receives the Anchor whose name or row was tapped.
 */
package com.common.app.ui.live.broadcast;

import com.common.app.network.response.Anchor;

public interface OnLookUserListener {
    void onLookUser(Anchor anchor);
}
