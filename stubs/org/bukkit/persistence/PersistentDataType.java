// Stand-in for org.bukkit.persistence.PersistentDataType of Bukkit's API: holds only what this plug-in names; a real server brings its own.
package org.bukkit.persistence;

public interface PersistentDataType<P, C> {

    PersistentDataType<String, String> STRING = new PersistentDataType<>() {
    };
}
