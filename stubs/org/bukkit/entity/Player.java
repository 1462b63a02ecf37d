// Stand-in for org.bukkit.entity.Player of Bukkit's API: holds only what this plug-in names; a real server brings its own.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public interface Player extends HumanEntity, CommandSender {
}
