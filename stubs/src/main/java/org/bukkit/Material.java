// Stand-in of the Bukkit server API.
package org.bukkit;

public enum Material {
    AIR, NETHERITE_AXE, REDSTONE, NETHERITE_BLOCK, BLAZE_ROD, HEAVY_CORE;

    public boolean isAir() {
        return this == AIR;
    }

    /** Null when no material has the name. */
    public static Material getMaterial(String name) {
        try {
            return valueOf(name);
        } catch (IllegalArgumentException unknown) {
            return null;
        }
    }
}
