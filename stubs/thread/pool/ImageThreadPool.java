/*
 * Stand-in for the image pool of the thread library (thread.pool.ImageThreadPool): runs image jobs
 * (fetching, decoding) on their own worker threads, apart from the JobManager queue.
 */
package thread.pool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import thread.Job;

public class ImageThreadPool {

    private static final ExecutorService EXECUTOR =
            Executors.newFixedThreadPool(2, new JobManager.NamedFactory("Image"));

    public static void submit(Job job) {
        job.executeOn(EXECUTOR);
    }
}
