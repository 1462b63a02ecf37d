// Stand-in for org.bukkit.persistence.PersistentDataContainer of Bukkit's API: holds only what this plug-in names; a real server brings its own.
package org.bukkit.persistence;

public interface PersistentDataContainer {
}
