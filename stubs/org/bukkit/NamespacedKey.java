// Stand-in for org.bukkit.NamespacedKey of Bukkit's API: holds only what this plug-in names; a real server brings its own.
package org.bukkit;

public final class NamespacedKey {

    private final String namespace;
    private final String key;

    public NamespacedKey(String namespace, String key) {
        this.namespace = namespace;
        this.key = key;
    }
}
