// Stands in for RongCloud IM: one button of the chat input's plugin panel.
package io.rong.imkit.plugin;

import android.content.Context;

public interface IPluginModule {
    String obtainTitle(Context context);
}
