/*
 * Stand-in for the job queue of the thread library (thread.pool.JobManager): runs submitted jobs
 * in order of submission on a small pool of worker threads.
 */
package thread.pool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import thread.Job;

public class JobManager {

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new NamedFactory("Job"));

    public static void submit(Job job) {
        job.executeOn(EXECUTOR);
    }

    /** Worker threads named prefix-N; daemons, so that a queue never keeps the process alive. */
    public static class NamedFactory implements ThreadFactory {

        private final String mPrefix;

        private final AtomicInteger mCount = new AtomicInteger();

        public NamedFactory(String prefix) {
            mPrefix = prefix;
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, mPrefix + "-" + mCount.incrementAndGet());
            t.setDaemon(true);
            return t;
        }
    }
}
