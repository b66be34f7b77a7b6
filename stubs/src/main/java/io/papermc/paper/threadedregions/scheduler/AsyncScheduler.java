// Stand-in for the Paper server API, written for ProTPA: only what it calls.
package io.papermc.paper.threadedregions.scheduler;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.bukkit.plugin.Plugin;

/** Runs tasks on timer threads, away from the server's main thread. */
public class AsyncScheduler {

    private final ScheduledExecutorService timers;

    public AsyncScheduler(ScheduledExecutorService timers) {
        this.timers = timers;
    }

    public ScheduledTask runDelayed(Plugin plugin, Consumer<ScheduledTask> task, long delay, TimeUnit unit) {
        ScheduledTask scheduled = new ScheduledTask(task);
        timers.schedule(scheduled, delay, unit);
        return scheduled;
    }

    public ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task, long initialDelay, long period, TimeUnit unit) {
        ScheduledTask scheduled = new ScheduledTask(task);
        timers.scheduleAtFixedRate(scheduled, initialDelay, period, unit);
        return scheduled;
    }
}
