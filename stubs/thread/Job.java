/*
 * Stand-in for the job class of the thread library (thread.Job): a piece of background work. run()
 * runs on a worker thread of the executor the job is submitted to, then onPostRun() on the main
 * looper; a job cancelled before either step skips it.
 */
package thread;

import android.os.Handler;
import android.os.Looper;

import thread.pool.JobManager;

import java.util.concurrent.Executor;

public abstract class Job {

    private static Handler sMainHandler;

    private volatile boolean mCancelled;

    /** The background work. */
    protected abstract void run();

    /** Called on the main looper after run(). */
    protected void onPostRun() {
    }

    /** Queues the job on the JobManager; returns it so that the caller can cancel it later. */
    public Job start() {
        JobManager.submit(this);
        return this;
    }

    public void cancel() {
        mCancelled = true;
    }

    /** Runs the job on the executor, then posts onPostRun to the main looper. */
    public void executeOn(Executor executor) {
        executor.execute(new Runnable() {

            @Override
            public void run() {
                if (mCancelled) {
                    return;
                }
                Job.this.run();
                mainHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        if (!mCancelled) {
                            onPostRun();
                        }
                    }
                });
            }
        });
    }

    private static synchronized Handler mainHandler() {
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        return sMainHandler;
    }
}
