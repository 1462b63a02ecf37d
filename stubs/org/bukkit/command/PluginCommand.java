// Stand-in for org.bukkit.command.PluginCommand of Bukkit's API: holds only what this plug-in names; a real server brings its own.
package org.bukkit.command;

public class PluginCommand extends Command {
}
