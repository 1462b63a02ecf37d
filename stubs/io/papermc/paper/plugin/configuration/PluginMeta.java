// Stand-in for io.papermc.paper.plugin.configuration.PluginMeta of Paper's API: holds only what this plug-in names; a real server brings its own.
package io.papermc.paper.plugin.configuration;

public interface PluginMeta {

    String getVersion();
}
