// Stand-in of the Bukkit server API.
package org.bukkit;

public interface Keyed {
    NamespacedKey getKey();
}
