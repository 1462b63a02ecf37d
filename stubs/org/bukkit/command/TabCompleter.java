// Stand-in for org.bukkit.command.TabCompleter of Bukkit's API: holds only what this plug-in names; a real server brings its own.
package org.bukkit.command;

import java.util.List;

public interface TabCompleter {

    List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args);
}
