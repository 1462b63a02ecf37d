// Stand-in for org.bukkit.event.player.PlayerSwapHandItemsEvent of Bukkit's API: holds only what this plug-in names; a real server brings its own.
package org.bukkit.event.player;

public class PlayerSwapHandItemsEvent {
}
