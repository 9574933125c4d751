/*
 * Adds RongIM's default chat input plugins for every conversation type, but drops any FilePlugin
 * entries.
 */
package com.common.app.im;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.widget.provider.FilePlugin;
import io.rong.imlib.model.Conversation;

import java.util.List;
import java.util.ListIterator;

public class FilteredExtensionModule extends DefaultExtensionModule {

  @Override
  public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
    List<IPluginModule> modules = super.getPluginModules(conversationType);

    // 过滤掉文件按钮
    ListIterator<IPluginModule> iter = modules.listIterator();
    while (iter.hasNext()) {
      if (iter.next() instanceof FilePlugin) {
        iter.remove();
      }
    }

    return modules;
  }
}
