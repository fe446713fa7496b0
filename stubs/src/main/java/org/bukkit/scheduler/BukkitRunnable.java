// Stand-in of the Bukkit server API.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {
    private BukkitScheduler.Task task;

    /**
     * Without a schedule this throws NullPointerException, while Bukkit throws
     * IllegalStateException.
     */
    public void cancel() {
        task.cancel();
    }

    public BukkitScheduler.Task runTaskTimer(Plugin plugin, long delay, long period) {
        task = Bukkit.getScheduler().runTaskTimer(plugin, this, delay, period);
        return task;
    }
}
