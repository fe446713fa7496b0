// Stand-in of the Bukkit server API.
package org.bukkit;

public enum Particle {
    DUST, DRIPPING_LAVA, SOUL, CLOUD;

    public record DustOptions(Color color, float size) {
    }
}
