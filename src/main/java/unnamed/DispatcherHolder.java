/*
 * Creates one static Scheduler when the class loads; its pool size is the processor count at that
 * moment.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds the shared scheduler that ScheduledDispatcher hands its blocks to.
 */
final class DispatcherHolder {
    static final Scheduler scheduler = new Scheduler();

    /**
     * Runs each block on a pool of daemon worker threads, one per core. The flags and the tail
     * dispatch hint do not change where a block runs.
     */
    static final class Scheduler {
        /**
         * Daemon workers do not keep the JVM alive; blocks beyond the pool size wait in the
         * executor's queue.
         */
        private final ExecutorService pool = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors(), block -> {
            Thread worker = new Thread(block, "scheduler-worker");
            worker.setDaemon(true);
            return worker;
        });

        void schedule(Runnable block, int flags, boolean tailDispatch) {
            pool.execute(block);
        }
    }
}
