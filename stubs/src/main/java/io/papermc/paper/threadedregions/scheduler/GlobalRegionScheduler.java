// Stand-in for the Paper server API, written for ProTPA: only what it calls.
package io.papermc.paper.threadedregions.scheduler;

import java.util.concurrent.Executor;
import java.util.function.Consumer;

import org.bukkit.plugin.Plugin;

/** Runs tasks on the server's main thread. */
public class GlobalRegionScheduler {

    private final Executor mainThread;

    public GlobalRegionScheduler(Executor mainThread) {
        this.mainThread = mainThread;
    }

    public ScheduledTask run(Plugin plugin, Consumer<ScheduledTask> task) {
        ScheduledTask scheduled = new ScheduledTask(task);
        mainThread.execute(scheduled);
        return scheduled;
    }
}
