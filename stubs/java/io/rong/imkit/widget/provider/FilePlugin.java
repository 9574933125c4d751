// Stands in for RongCloud IM: the send-a-file plugin of the chat input.
package io.rong.imkit.widget.provider;

import android.content.Context;

import io.rong.imkit.plugin.IPluginModule;

public class FilePlugin implements IPluginModule {

    @Override
    public String obtainTitle(Context context) {
        return "File";
    }
}
