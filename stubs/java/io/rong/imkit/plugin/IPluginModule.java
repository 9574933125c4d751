// Stands in for RongCloud IM: one button of the chat input's plugin panel.
package io.rong.imkit.plugin;

public interface IPluginModule {
}
