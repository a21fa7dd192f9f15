// Stands in for the Paper API: a scheduled task.
package org.bukkit.scheduler;

public class BukkitTask {
    private final Runnable task;
    private final long period;
    long next;
    boolean cancelled;

    BukkitTask(Runnable task, long next, long period) { this.task = task; this.next = next; this.period = period; }

    void run() {
        task.run();
        if (period > 0) next += period; else cancelled = true;
    }

    public void cancel() { cancelled = true; }
}
