// Stand-in of the Bukkit server API.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Recipe;
import org.bukkit.scheduler.BukkitScheduler;

/** Static access to the one running server. */
public final class Bukkit {
    private static Server server;

    private Bukkit() {
    }

    public static Server getServer() {
        return server;
    }

    public static void setServer(Server running) {
        // Replaces any earlier server; Bukkit throws once one is set.
        server = running;
    }

    /** XSeries reads the game version from the "(MC: x.y.z)" part. */
    public static String getVersion() {
        // Fixed text, where Bukkit reports the running server's version.
        return "stand-in (MC: 1.21.1)";
    }

    public static String getBukkitVersion() {
        return "1.21.1-R0.1-SNAPSHOT";
    }

    public static boolean addRecipe(Recipe recipe) {
        return server.addRecipe(recipe);
    }

    public static boolean removeRecipe(NamespacedKey key) {
        return server.removeRecipe(key);
    }

    public static BukkitScheduler getScheduler() {
        return server.getScheduler();
    }

    public static Collection<Player> getOnlinePlayers() {
        return server.getOnlinePlayers();
    }

    public static Player getPlayer(UUID id) {
        return server.getPlayer(id);
    }

    public static World getWorld(UUID id) {
        return server.getWorld(id);
    }
}
