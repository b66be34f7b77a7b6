// Stand-in for the Paper server API, written for ProTPA: only what it calls.
package io.papermc.paper.threadedregions.scheduler;

import java.util.concurrent.CancellationException;
import java.util.function.Consumer;

/** A task handed to a scheduler; once cancelled it does not run again. */
public class ScheduledTask implements Runnable {

    private final Consumer<ScheduledTask> body;
    private volatile boolean cancelled;

    public ScheduledTask(Consumer<ScheduledTask> body) {
        this.body = body;
    }

    public void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        if (cancelled) {
            // A repeating timer whose run throws is not run again.
            throw new CancellationException();
        }
        try {
            body.accept(this);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
}
