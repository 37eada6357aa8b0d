// Stand-in for the Bukkit API (stubs/), written from the plug-in's calls; not the real server.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

/** Runs tasks by their delay and period as the server's ticks advance (20 a second). */
public class BukkitScheduler {
    private static final class Task {
        final Runnable run;
        final long period;
        long due;

        Task(Runnable run, long due, long period) { this.run = run; this.due = due; this.period = period; }
    }

    private final List<Task> tasks = new ArrayList<>();
    private long now;

    public void runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) { tasks.add(new Task(task, now + Math.max(1, delay), period)); }

    public void runTaskLater(JavaPlugin plugin, Runnable task, long delay) { tasks.add(new Task(task, now + Math.max(1, delay), 0)); }

    public void clear() { tasks.clear(); }

    /** Advances the given number of ticks; a task runs on the next tick at the soonest. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            now++;
            for (Task t : new ArrayList<>(tasks)) {
                if (t.due > now) continue;
                if (t.period > 0) t.due += t.period; else tasks.remove(t);
                t.run.run();
            }
        }
    }
}
