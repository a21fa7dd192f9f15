// Stands in for the Paper API: runs tasks as server ticks pass.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long now;

    public BukkitTask runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        // A period of 0 means run once here; Paper treats 0 as every tick.
        BukkitTask scheduled = new BukkitTask(task, now + Math.max(delay, 1), period);
        tasks.add(scheduled);
        return scheduled;
    }

    public BukkitTask runTaskLater(JavaPlugin plugin, Runnable task, long delay) {
        return runTaskTimer(plugin, task, delay, 0);
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            now++;
            for (BukkitTask task : List.copyOf(tasks)) if (!task.cancelled && task.next == now) task.run();
            tasks.removeIf(task -> task.cancelled);
        }
    }
}
