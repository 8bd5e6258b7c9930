/*
 * Sends queued comments one at a time through TaxiRequest.comment. The static queue and the
 * sSending flag are shared under the class lock, so at most one request is in flight. A task
 * leaves the queue when the server answers with either success or error. If the task is still at
 * the head when the request finishes, it stays there until the next addQueue call starts sending
 * again.
 */
package com.didi.common.queue;

import com.didi.common.model.BaseObject;
import com.didi.common.net.ResponseListener;
import com.didi.common.util.LogUtil;
import com.didi.taxi.net.TaxiRequest;

import java.util.LinkedList;

/**
 * 提交失败的评价排队补发：加入队列后依次提交，失败的留在队列里，下次加入时再试
 */
public class TaskQueue {

    private static final LinkedList<Task> sQueue = new LinkedList<Task>();

    private static boolean sSending;

    public static synchronized void addQueue(Task task) {
        if (task == null) {
            return;
        }
        sQueue.add(task);
        sendNext();
    }

    /**
     * Only the head task is sent, and it stays in the queue until a callback removes it.
     */
    private static synchronized void sendNext() {
        if (sSending || sQueue.isEmpty()) {
            return;
        }
        final Task task = sQueue.peek();
        sSending = true;
        TaxiRequest.comment(task.getOid(), task.getLevle(), task.getContent(), new ResponseListener<BaseObject>() {
            @Override
            public void onSuccess(BaseObject response) {
                synchronized (TaskQueue.class) {
                    sQueue.remove(task);
                }
            }

            @Override
            public void onError(BaseObject response) {
                // 服务端拒绝，不再重试
                LogUtil.d("TaskQueue", "comment rejected: " + response.errmsg);
                synchronized (TaskQueue.class) {
                    sQueue.remove(task);
                }
            }

            @Override
            public void onFinish(BaseObject response) {
                boolean failed;
                synchronized (TaskQueue.class) {
                    sSending = false;
                    // If the task is still at the head here, neither onSuccess nor onError removed
                    // it, so sending stops instead of resending the same task in a loop.
                    failed = sQueue.peek() == task;
                }
                // 网络失败时留在队列里，等下次加入时再发
                if (!failed) {
                    sendNext();
                }
            }
        });
    }
}
