/*
 * Plays a list of drawable resources as a frame animation on a background thread, forward when the
 * view is made visible and backward when it is hidden, ending in GONE. setFrames loads the frames
 * and interval, setVisibility sets the direction and start frame and wakes the thread, and the
 * thread posts one update message per frame to mHandler, which sets the background. The thread and
 * setVisibility share mStart, mReverse and mFrameCount and hand off through the thread's monitor.
 */
package com.didi.common.ui.component;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Vector;

/**
 * 帧动画控件
 *
 */
public class FrameAnimView extends ImageView {
    /**
     * One background thread per view is started in the constructor. It loops until the view is
     * detached from its window and waits on its own monitor when idle.
     */
    private Thread mAnimThread;
    private static final int MSG_TYPE_UPDATE = 1;
    private static final int MSG_TYPE_GONE = 2;
    
    /**
     * Frame resource ids; setFrames copies the list size into mTotalFrame, which bounds forward
     * playback.
     */
    private Vector<Integer> mDrawables = new Vector();
    private long mInterval = 5;
    private volatile boolean mStart = false;
    private volatile boolean mReverse = false;
    /**
     * Index of the next frame to show; forward play runs it from 0 up to mTotalFrame, reverse play
     * from mTotalFrame - 1 down to -1.
     */
    private volatile int mFrameCount = 0;
    private int mTotalFrame = 0;
    private static final long MIN_INTERVAL = 5;
    
    public FrameAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        //初始化一些状态值
        mStart = false;
        mFrameCount = 0;
        mReverse = false;
        mAnimThread = new Thread() {
            public void run() {
                while (true) {
                    //顺序播放
                    if (true == mStart && false == mReverse
                            && mFrameCount < mTotalFrame) {
                        // Each frame is posted, then the thread sleeps mInterval before stepping,
                        // so 10 frames at 50ms take about half a second.
                        mHandler.sendEmptyMessage(MSG_TYPE_UPDATE);
                        try {
                            Thread.sleep(mInterval);
                        } catch (InterruptedException e) {
                            return;
                        }
                        mFrameCount++;
                    } //逆序播放
                    else if (true == mStart && 
                            true == mReverse && 
                            mFrameCount >= 0) {
                        mHandler.sendEmptyMessage(MSG_TYPE_UPDATE);
                        try {
                            Thread.sleep(mInterval);
                        } catch (InterruptedException e) {
                            return;
                        }
                        mFrameCount--;
                    } else {
                        try {
                            // Here this is the thread object itself, the same monitor
                            // setVisibility locks and notifies; rechecking the state under the
                            // lock keeps a wake-up that lands between the outer checks and wait()
                            // from being lost.
                            synchronized (this) {
                                if (true == mStart && (mReverse ? mFrameCount >= 0
                                        : mFrameCount < mTotalFrame)) {
                                    continue;
                                }
                                // A reverse run that reached -1 ends by hiding the view; a
                                // finished forward run just idles.
                                if (true == mReverse) {
                                    mHandler.sendEmptyMessage(MSG_TYPE_GONE);
                                }
                                mStart = false;
                                wait();
                            }
                        } catch (InterruptedException e) {
                            return;
                        } catch (IllegalMonitorStateException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        mAnimThread.start();
    }
    
    /**
     * Created with no Looper argument, so it runs on the thread that constructs the view and all
     * resource changes happen there. The count is read when a message is handled, not when it was
     * sent, so the bounds check drops values that have moved past either end meanwhile.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TYPE_UPDATE:
                    if (mFrameCount >= 0 && mFrameCount < mDrawables.size()) {
                        setBackgroundResource(mDrawables.get(mFrameCount));
                    }
                    break;
                case MSG_TYPE_GONE:
                    // Calls the superclass directly so the override below does not start another
                    // reverse run.
                    FrameAnimView.super.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };
    
    /**
     * Reflection helper: finds the public constructor matching parTypes and calls it with pars; a
     * missing constructor or any of the caught failures yields null instead of an exception.
     */
    static public Object getInstance(Class<?> cls, Class<?>[] parTypes, Object[] pars) {
        Constructor<?> constructor = null;
        Object obj = null;
        try {
            constructor = cls.getConstructor(parTypes);
        } catch (NoSuchMethodException e) {
            return null;
        } catch (SecurityException e) {
            return null;
        }
        try {
            obj = constructor.newInstance(pars);
            return obj;
        } catch (InstantiationException e) {
            return null;
        } catch (IllegalAccessException e) {
            return null;
        } catch (IllegalArgumentException e) {
            return null;
        } catch (InvocationTargetException e) {
            return null;
        }
    }
    
    /**
     * Stops playback and replaces the frames; the new set plays from the next setVisibility call.
     * An interval of 5ms or less becomes 5, so 2 becomes 5.
     */
    public void setFrames(Vector<Integer> drawables, long interval) {
        mStart = false;
        mTotalFrame = drawables.size();
        mDrawables.clear();
        mDrawables.addAll(drawables);
        if (interval <= MIN_INTERVAL) {
            interval = MIN_INTERVAL;
        }
        mInterval = interval;
        
    }
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Ends the animation thread whether it is sleeping or waiting; after this, setVisibility
        // calls only change the counters.
        mAnimThread.interrupt();
    }

    /**
     * VISIBLE shows the view at once and plays frames from 0 to the last; any other value keeps
     * the view shown and plays back from the last frame, and the thread sets GONE at the end. With
     * 10 frames, hiding shows frames 9 down to 0.
     */
    public void setVisibility(int visibility) {
        synchronized (mAnimThread) {
        if (View.VISIBLE == visibility) {
            super.setVisibility(visibility);
            //顺序播放
            mReverse = false;
            //FrameCount等于总帧数时，表示播放完毕
            mFrameCount = 0;
        }
        else {
            //逆序播放
            mReverse = true;
            mFrameCount = mTotalFrame - 1;
        }
        mStart = true;
            try {
                mAnimThread.notifyAll();
            } catch (IllegalMonitorStateException e) {
                e.printStackTrace();
            }
        }
    }
}
