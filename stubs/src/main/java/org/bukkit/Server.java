// Stand-in of the Bukkit server API.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Recipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/** An interface, as XSeries calls getClass() on it through one. */
public interface Server {
    PluginManager getPluginManager();

    BukkitScheduler getScheduler();

    Collection<Player> getOnlinePlayers();

    Player getPlayer(UUID id);

    World getWorld(UUID id);

    /** False when a recipe is already registered under the key. */
    boolean addRecipe(Recipe recipe);

    boolean removeRecipe(NamespacedKey key);
}
