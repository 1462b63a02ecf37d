// Stand-in for org.bukkit.command.CommandExecutor of Bukkit's API: holds only what this plug-in names; a real server brings its own.
package org.bukkit.command;

public interface CommandExecutor {

    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
