// Stand-in of the Bukkit server API.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.bukkit.plugin.Plugin;

/** Driven by ticks: what falls due in a tick runs in the order it was scheduled. */
public class BukkitScheduler {
    public static final class Task {
        private final Plugin plugin;
        private final Runnable action;
        private final long period;
        private long due;
        private boolean cancelled;

        private Task(Plugin plugin, Runnable action, long due, long period) {
            this.plugin = plugin;
            this.action = action;
            this.due = due;
            this.period = period;
        }

        public void cancel() {
            cancelled = true;
        }
    }

    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;

    /** Runs on the next tick. */
    public Task runTask(Plugin plugin, Runnable action) {
        return runTaskLater(plugin, action, 1);
    }

    public Task runTaskLater(Plugin plugin, Runnable action, long delay) {
        return schedule(plugin, action, delay, 0);
    }

    public Task runTaskTimer(Plugin plugin, Runnable action, long delay, long period) {
        // A negative period repeats every tick here, while Bukkit runs such a task once.
        return schedule(plugin, action, delay, Math.max(1, period));
    }

    private Task schedule(Plugin plugin, Runnable action, long delay, long period) {
        Task task = new Task(plugin, action, currentTick + Math.max(1, delay), period);
        tasks.add(task);
        return task;
    }

    public void cancelTasks(Plugin plugin) {
        tasks.stream().filter(task -> task.plugin == plugin).forEach(Task::cancel);
    }

    public void advance(long ticks) {
        for (long count = 0; count < ticks; count++) {
            currentTick++;
            for (Task task : new ArrayList<>(tasks)) {
                if (task.cancelled || task.due > currentTick) {
                    continue;
                }
                // Only runtime exceptions are caught, while Bukkit logs any Throwable from a task.
                try {
                    task.action.run();
                } catch (RuntimeException exception) {
                    Logger.getLogger("Server").log(Level.SEVERE, "Task threw", exception);
                }
                task.due += task.period;
                task.cancelled |= task.period == 0;
            }
            tasks.removeIf(task -> task.cancelled);
        }
    }
}
