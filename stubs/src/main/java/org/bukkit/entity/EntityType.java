// Stand-in of the Bukkit server API.
package org.bukkit.entity;

public enum EntityType {
    SPIDER, CAVE_SPIDER, SILVERFISH, ENDERMITE, ZOMBIE, SKELETON, WITHER
}
