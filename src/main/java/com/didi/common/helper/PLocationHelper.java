/*
 * Keeps a per-order relation with the server in step by repeatedly sending create or delete
 * requests on a single background scheduler until the server confirms. A lazily created singleton
 * records which order ids have had a create or a delete started, so each id gets at most one of
 * each, and no create starts for an id already deleted. Each RelationTask resends every 3 seconds
 * and cancels its own future once the reply succeeds or carries the timeout code; if cancelling
 * fails, the executor is replaced. release shuts the scheduler down and drops the singleton, so
 * the next obtain starts with empty records.
 */
package com.didi.common.helper;

import com.didi.common.model.BaseObject;
import com.didi.common.net.ResponseListener;
import com.didi.common.util.LogUtil;
import com.didi.common.util.TextUtil;
import com.didi.frame.protobuffer.CdntSvrDownReq;
import com.didi.taxi.model.TaxiDriver;
import com.didi.taxi.model.TaxiOrderState;
import com.didi.taxi.net.TaxiRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class PLocationHelper {

    public static final int MSG_CLOSE_CONN = 821;

    public static final int TIME_CLOSE_DELAY = 10 * 60 * 1000;

    private static PLocationHelper sInstance;

    /**
     * Order ids for which a delete has started; any later create or delete for them is ignored.
     */
    private List<String> mHasCanceledList;

    /**
     * Order ids already handled by a create call, including those that got no task because the
     * order had arrived.
     */
    private List<String> mHasBuildedList;

    private CdntSvrDownReq mCdntDown;

    private ScheduledExecutorService mRelationUpdateExecutor;

    private PLocationHelper() {
        // A single thread runs every relation task, so requests go out one at a time.
        mRelationUpdateExecutor = Executors.newScheduledThreadPool(1);
        mHasCanceledList = new ArrayList<>();
        mHasBuildedList = new ArrayList<>();
    }

    public static void buildRelationIfNeed(TaxiOrderState taxiOrderState, TaxiDriver driver, String oid) {
        // Only drivers flagged for pushed relations trigger a create; a null driver does nothing.
        if (driver != null && driver.pushRelationFlag) {
            buildRelationIfNeed(taxiOrderState, oid);
        }
    }

    public static void buildRelationIfNeed(TaxiOrderState taxiOrderState, String oid) {
        PLocationHelper.obtain().buildRelationIfNeed(oid, taxiOrderState);
    }

    public static PLocationHelper obtain() {
        // The class-level lock makes creation and release atomic with respect to each other.
        synchronized (PLocationHelper.class) {
            if (sInstance == null) {
                sInstance = new PLocationHelper();
            }
            return sInstance;
        }
    }

    public static void release() {
        synchronized (PLocationHelper.class) {
            if (null != sInstance) {
                sInstance.mRelationUpdateExecutor.shutdown();
                // The next obtain builds a new instance with empty id lists and a new executor.
                sInstance = null;
            }
        }
    }

    public void buildRelationIfNeed(String oid, TaxiOrderState orderState) {
        synchronized (PLocationHelper.this) {
            if (TextUtil.isEmpty(oid) || mHasCanceledList.contains(oid) || mHasBuildedList.contains(oid)) {
                return;
            }
            mHasBuildedList.add(oid);
            // An order that has already arrived is marked as built but gets no task, so later
            // calls for it do nothing.
            if (!orderState.isArrieved) {
                RelationTask task = new RelationTask(this, oid, RelationTask.TYPE_CREATE);
                // The first run is immediate, then the next run follows 3 seconds after the
                // previous one ends. The returned future is kept on the task so the task can
                // cancel its own repeats.
                task.mFuture = mRelationUpdateExecutor.scheduleWithFixedDelay(task, 0, 3, TimeUnit.SECONDS);
            }
        }
    }

    public void cancelRelationIfNeed(String oid) {
        synchronized (this) {
            if (TextUtil.isEmpty(oid) || mHasCanceledList.contains(oid)) {
                return;
            }

            mHasCanceledList.add(oid);

            RelationTask task = new RelationTask(this, oid, RelationTask.TYPE_DELETE);
            task.mFuture = mRelationUpdateExecutor.scheduleWithFixedDelay(task, 0, 3, TimeUnit.SECONDS);
        }
    }

    public void resetScheduleExecutor() {
        synchronized (this) {
            if (mRelationUpdateExecutor != null) {
                // Shutting down a scheduled pool cancels the periodic repeats of every task on it,
                // not just the one that failed to cancel; later tasks run on the fresh executor.
                mRelationUpdateExecutor.shutdown();
            }
            mRelationUpdateExecutor = Executors.newScheduledThreadPool(1);
        }
    }

    private static class RelationTask implements Runnable {

        public static final int TYPE_DELETE = 0;

        public static final int TYPE_CREATE = 1;

        /**
         * Error code that is treated like success, ending the repeats.
         */
        private static final int sErrorTimeOut = 103;

        private ScheduledFuture mFuture;

        private PLocationHelper mPContext;

        private String mOrderId;

        private int mType;

        public RelationTask(PLocationHelper context, String orderId, int type) {
            mOrderId = orderId;
            mType = type;
            mPContext = context;
        }

        @Override
        public void run() {
            if (TYPE_CREATE == mType) {
                LogUtil.d("=========TYPE_CREATE_RELATION run----------");
            } else {
                LogUtil.d("=========TYPE_DELETE_RELATION run----------");
            }
            // The type is sent in string form: "1" for create and "0" for delete.
            TaxiRequest.updateRelation(mOrderId, String.valueOf(mType), new ResponseListener<BaseObject>() {
                @Override
                public void onFinish(BaseObject object) {
                    // 成功或超时错误码都视为任务完成，停止重复上报
                    boolean isTaskFinished = false;
                    // Any other error keeps the task repeating after the next 3-second delay.
                    if (object.isAvailable() || (object.getErrorCode() == sErrorTimeOut)) {
                        isTaskFinished = true;
                    }
                    // When the future is still pending but cannot be cancelled, the whole executor
                    // is replaced so the repeat stops.
                    if (isTaskFinished && !mFuture.isDone() && !mFuture.cancel(true)) {
                        LogUtil.d("=========== task cancel ===========");
                        mPContext.resetScheduleExecutor();
                    }
                }
            });
        }
    }
}
