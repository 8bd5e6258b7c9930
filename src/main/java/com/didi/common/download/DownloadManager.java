/*
 * Runs downloads one at a time through DownloadService and tracks each task's Status in one of
 * three places: the running slot, a FIFO ready queue or a paused list. Callers add, stop, resume
 * and remove tasks by URL, compared without regard to case. The manager sends add_task, stop_task
 * or del_task intents to the service, and the service reports back through local broadcasts. The
 * receiver passes each report to the optional listener. On stop or error it moves the running task
 * to the paused list, on complete or delete it drops it, and in every case it clears the slot and
 * calls offerTask to start the next ready task. getInStance needs a Context on its first call,
 * because the constructor registers the receiver with it.
 */
package com.didi.common.download;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.didi.common.util.LogUtil;
import com.didi.common.util.TextUtil;
import com.garvidor.didi.psnger.R;

import java.io.File;
import java.util.Iterator;
import java.util.Vector;

public class DownloadManager {

    private static DownloadManager mInstance = null;

    /**
     * Taken from the first getInStance call only; later contexts are ignored.
     */
    private static Context mContext;

    /**
     * FIFO queue of waiting tasks; offerTask always takes index 0.
     */
    private Vector<Status> mReadyTasks;

    /**
     * Holds tasks that were stopped or failed until resumeTask, addTask or removeTask takes them
     * out by URL.
     */
    private Vector<Status> mPausedTasks = new Vector<Status>();

    private DownloadService.ProgressReceiver mReceiver;

    private DownloadListener mListener;

    /**
     * At most one task runs at once; null means the slot is free and offerTask may fill it.
     */
    private volatile Status mRunningTask;

    public interface DownloadListener {
        void onProgressUpdate(String url, long totalSize, long downSize);// 更新进度条

        void onError(String url, String errMsg);// 更新失败，提示重新更新

        void onComplete(String url);// 更新完成，提示用户安装

        void onStop(String url);// 暂停任务时的广播

        void onDelete(String url);// 删除任务
    }

    private DownloadManager() {
        mReadyTasks = new Vector<Status>();
        mReceiver = new DownloadService.ProgressReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equalsIgnoreCase("download_progress_action")) {
                    // msg_type defaults to 0 when absent; a type matching none of the branches
                    // changes no state.
                    int msgType = intent.getIntExtra("msg_type", 0);
                    if (msgType == DownloadService.VAL_MSG_UPDATE_PROGRESS) {
                        if (mListener != null) {
                            String url = intent.getStringExtra("down_url");
                            long downloadSize = intent.getLongExtra("task_progress", 0);
                            long totalSize = intent.getLongExtra("task_total", 0);
                            // The extras are read as downloaded size then total, but the listener
                            // receives them as total then downloaded.
                            mListener.onProgressUpdate(url, totalSize, downloadSize);
                        }

                    } else if (msgType == DownloadService.VAL_MSG_TASK_COMPLETE) {
                        if (mListener != null) {
                            String url = intent.getStringExtra("down_url");
                            mListener.onComplete(url);
                        }
                        // The state change applies to mRunningTask, not to the task named by the
                        // broadcast's down_url.
                        mRunningTask.mState = DownloadService.DownloadState.DELETE;//完成下载，删除任务
                        mRunningTask = null;
                        offerTask();// 完成一个任务后，尝试取另一个未完成的任务
                    } else if (msgType == DownloadService.VAL_MSG_TASK_STOP) {
                        if (mListener != null) {
                            String url = intent.getStringExtra("down_url");
                            mListener.onStop(url);
                        }
                        mRunningTask.mState = DownloadService.DownloadState.STOP;
                        mPausedTasks.add(mRunningTask);//注意*************!!!!!!!!!暂停任务时，加入列表
                        mRunningTask = null;
                        offerTask();
                    } else if (msgType == DownloadService.VAL_MSG_TASK_ERR) {
                        if (mListener != null) {
                            String url = intent.getStringExtra("down_url");
                            String errMsg = intent.getStringExtra("err_msg");
                            LogUtil.d("UpdateErrorMsg="+errMsg);
                            mListener.onError(url, errMsg);
                        }
                        // Errors are handled like a stop, so a failed task waits in the paused
                        // list and can be resumed or re-added.
                        mRunningTask.mState = DownloadService.DownloadState.STOP;
                        mPausedTasks.add(mRunningTask);//注意*************!!!!!!!!!暂停任务时，加入列表

                        mRunningTask = null;
                        offerTask();
                    } else if (msgType == DownloadService.VAL_MSG_TASK_DELETE) {
                        if (mListener != null) {
                            String url = intent.getStringExtra("down_url");
                            mListener.onDelete(url);
                        }
                        mRunningTask.mState = DownloadService.DownloadState.DELETE;//删除任务
                        mRunningTask = null;
                        offerTask();// 删除一个任务后，尝试取另一个未完成的任务
                    }
                }
            }
        };
        // Registered once, through LocalBroadcastManager, so only broadcasts sent inside the app
        // process reach the receiver.
        IntentFilter filter = new IntentFilter("download_progress_action");
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiver, filter);

    }

    public static DownloadManager getInStance(Context context) {
        if (mInstance == null) {
            // The context must be stored before construction, because the constructor uses
            // mContext to register the receiver.
            mContext = context;
            mInstance = new DownloadManager();
        }
        return mInstance;
    }

    /**
     * 任务调度器
     */
    private void offerTask() {
        // Starts work only when the slot is free; e.g. with A and B queued, A starts here and B
        // starts when A's complete, stop, error or delete broadcast arrives.
        if (mRunningTask == null && !mReadyTasks.isEmpty()) {
            mRunningTask = mReadyTasks.remove(0);
            // The state is set before the service is started, so status queries see RUNNING while
            // the service is still setting up.
            mRunningTask.mState = DownloadService.DownloadState.RUNNING;// 注意*****这个一定要在通知service之前写，不同步；

            Intent intent = new Intent(mContext, DownloadService.class);
            intent.setAction("add_task");
            intent.putExtra("down_param", mRunningTask.mDownParam);
            mContext.startService(intent);// 没有其他任务在运行，开启下载

        }
    }

    /**
     * Takes the slot unconditionally; each caller checks that mRunningTask is null first.
     */
    private void startTask(Status task) {
        mRunningTask = task;
        mRunningTask.mState = DownloadService.DownloadState.RUNNING;// 注意*****这个一定要在通知service之前写，不同步；

        Intent intent = new Intent(mContext, DownloadService.class);
        intent.setAction("add_task");
        intent.putExtra("down_param", mRunningTask.mDownParam);
        mContext.startService(intent);// 开启下载

    }

    /**
     * 加入任务
     * 
     * @param url
     * @param filePath
     * @return 返回值为null表示成功，否则返回错误信息
     */
    public String addTask(String url, String filePath) {

        // A URL that is running or queued is rejected with an error string; a paused URL is moved
        // back instead of being duplicated.
        if (mRunningTask != null && url.equalsIgnoreCase(mRunningTask.mDownParam.getUrl())) {
            return mContext.getString(R.string.same_task_exists);
        }
        if (!mReadyTasks.isEmpty()) {
            for (Status task : mReadyTasks) {
                if (url.equalsIgnoreCase(task.mDownParam.getUrl())) {
                    return mContext.getString(R.string.same_task_exists);
                }
            }
        }
        if (mPausedTasks.size() > 0) {
            for (Status task : mPausedTasks) {
                if (url.equalsIgnoreCase(task.mDownParam.getUrl())) {
                    // The loop returns right after the removal, so the for-each iterator is never
                    // advanced over the changed vector.
                    mPausedTasks.remove(task);
                    if (mRunningTask == null) {
                        // The existing Status and DownloadParam are reused, so the filePath
                        // argument is ignored when the URL matches a paused task.
                        startTask(task);
                    } else {
                        task.mState = DownloadService.DownloadState.IDLE;
                        mReadyTasks.add(task);
                    }
                    return null;
                }
            }
        }
        
        Status task = new Status();
        task.mDownParam = new DownloadParam(url, filePath);
        
        // A new task starts at once when nothing is running; otherwise it waits at the end of the
        // ready queue.
        if (mRunningTask == null) {
            startTask(task);
        } else {
            mReadyTasks.add(task);
        }
        return null;
    }

    /**
     * 根据任务url查询任务状态，当查不到状态时，返回null
     * 
     * @param url
     */
    public Status getDownloadStatus(String url) {

        // Searches the running slot, then the ready queue, then the paused list, and returns the
        // first match.
        if (mRunningTask != null && url.equalsIgnoreCase(mRunningTask.mDownParam.getUrl())) {
            return mRunningTask;
        }
        if (!mReadyTasks.isEmpty()) {
            for (Status task : mReadyTasks) {
                if (url.equalsIgnoreCase(task.mDownParam.getUrl())) {
                    return task;
                }
            }
        }
        if (!mPausedTasks.isEmpty()) {
            for (Status task : mPausedTasks) {
                if (url.equalsIgnoreCase(task.mDownParam.getUrl())) {
                    return task;
                }
            }
        }
        return null;
    }

    /**
     * 删除指定任务
     * 
     * @param url
     */
    public void removeTask(String url) {

        // For the running task only the service is told; the task leaves the slot later, when the
        // delete broadcast arrives.
        if (mRunningTask != null && url.equalsIgnoreCase(mRunningTask.mDownParam.getUrl())) {
            Intent intent = new Intent(mContext, DownloadService.class);
            intent.setAction("del_task");
            intent.putExtra("down_param", mRunningTask.mDownParam);
            mContext.startService(intent);

        } else {
            if (!mReadyTasks.isEmpty()) {
                Iterator<Status> iter = mReadyTasks.iterator();
                while (iter.hasNext()) {
                    Status entry = iter.next();
                    if (url.equalsIgnoreCase(entry.mDownParam.getUrl())) {
                        iter.remove();
                        // The temp-file path recorded for the URL is looked up; if one exists the
                        // file is deleted and the record removed, otherwise the entry is simply
                        // dropped.
                        String tempPath = DownloadService.getTempFilePath(mContext, entry.mDownParam.getUrl());
                        if (!TextUtil.isEmpty(tempPath)) {
                            File f = new File(tempPath);// 删除临时文件和临时文件路径；
                            f.delete();
                            DownloadService.removeTempFilePath(mContext, url);
                        }
                        return;
                    }
                }
            }

            if (!mPausedTasks.isEmpty()) {
                Iterator<Status> iter = mPausedTasks.iterator();
                while (iter.hasNext()) {
                    Status entry = iter.next();
                    if (url.equalsIgnoreCase(entry.mDownParam.getUrl())) {
                        iter.remove();
                        String tempPath = DownloadService.getTempFilePath(mContext, entry.mDownParam.getUrl());
                        if (!TextUtil.isEmpty(tempPath)) {
                            File f = new File(tempPath);// 删除临时文件和临时文件路径；
                            f.delete();
                            DownloadService.removeTempFilePath(mContext, url);
                        }
                        return;
                    }
                }
            }
        }
    }

    /**
     *  恢复指定暂停的任务
     * @param url下载地址
     */
    public void resumeTask(String url) {
        // Does nothing unless the URL is in the paused list; a resumed task either takes the free
        // slot or joins the end of the ready queue.
        if (!mPausedTasks.isEmpty()) {
            Iterator<Status> iter = mPausedTasks.iterator();
            while (iter.hasNext()) {
                Status entry = iter.next();
                if (url.equalsIgnoreCase(entry.mDownParam.getUrl())) {
                    iter.remove();
                    // When another task is running, the entry is marked IDLE and joins the ready
                    // queue.
                    if (mRunningTask == null) {
                        mRunningTask = entry;
                        mRunningTask.mState = DownloadService.DownloadState.RUNNING;// 注意*****这个一定要在通知service之前写，不同步；

                        Intent intent = new Intent(mContext, DownloadService.class);
                        intent.setAction("add_task");
                        intent.putExtra("down_param", mRunningTask.mDownParam);
                        mContext.startService(intent);// 没有其他任务在运行，开启下载

                    } else {
                        entry.mState = DownloadService.DownloadState.IDLE;
                        mReadyTasks.add(entry);
                    }
                    return;
                }
            }
        }
    }

    /**
     * 设置任务回调接口
     * 
     * @param listener
     */
    public void setDownloadListener(DownloadListener listener) {
        // Only one listener is kept; passing null stops the callbacks, but the receiver still
        // updates task state.
        mListener = listener;
    }

    /**
     * 停止指定任务，暂停，等到下次resumeTask(url)才重新开始下载任务；
     * 
     * @param url
     */
    public void stopTask(String url) {
        // Does nothing while no task is running, even for a URL in the ready queue.
        if (mRunningTask == null) {
            return;
        }
        if (url.equalsIgnoreCase(mRunningTask.mDownParam.getUrl())) {
            // The running task is paused asynchronously; it moves to the paused list when the
            // service broadcasts the stop.
            Intent intent = new Intent(mContext, DownloadService.class);
            intent.setAction("stop_task");
            intent.putExtra("down_param", mRunningTask.mDownParam);
            mContext.startService(intent);

        } else {
            if (!mReadyTasks.isEmpty()) {
                Iterator<Status> iter = mReadyTasks.iterator();
                while (iter.hasNext()) {
                    Status entry = iter.next();
                    if (url.equalsIgnoreCase(entry.mDownParam.getUrl())) {
                        iter.remove();
                        // A queued task is paused locally without contacting the service, since
                        // the service has not been given it yet.
                        entry.mState = DownloadService.DownloadState.STOP;
                        mPausedTasks.add(entry);
                        return;
                    }
                }
            }
        }
    }
}
