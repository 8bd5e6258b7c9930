/*
 * On/off switch view that draws a background bitmap and a knob bitmap itself and handles its own
 * touches. init loads and scales the bitmaps, and setXprefValue derives the pixel offsets and
 * thresholds from the two sizes it is given. onTouch updates nowX, onSliping and mCurrStatus and
 * then invalidates, and onDraw turns that state into the knob's x position. A state change by
 * touch is reported to OnChangedListener, while setChecked changes the state silently.
 */
package com.didi.common.ui.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewParent;
import android.widget.ImageView.ScaleType;

import com.didi.common.util.WindowUtil;
import com.garvidor.didi.psnger.R;

import com.didi.common.util.ImageUtil;

/**
 * <p>开关按钮</p>
 */
public class SwitchBar extends View implements OnTouchListener {

    /** 滑动阈值系数 */
    private static final double THRESHOLD_PREF_PARAMS = 0.11;

    /** 按下时间阈值 */
    private static final int THRESHOLD_TIME = 200;

    /** 当前状态 */
    private boolean mCurrStatus = false;

    /** 滑动阈值位置 */
    private float mThreshold;

    /** 右侧折断的长度 */
    private static final double X_PREF_PARAMS = (double) 5 / 2000;

    /** 顶端偏离的高度 */
    public static final double Y_PREF_PARAMS = 0.0074;

    /** 右侧折断的长度 */
    private float mXPrefValue;

    /** 顶端偏离的高度 */
    private float mYPrefValue;

    /**
     * Used three ways: as the knob's top y offset, as the extra x shift at the right end, and as
     * the minimum drag distance in onTouch. It is 6 until setXprefValue replaces it.
     */
    private float THRESHOLD_VALUE = 6;

    /**
     * Half of how much the square knob exceeds the background height, subtracted in setXprefValue;
     * for example a knob 60 wide over a background 40 high gives 10.
     */
    private float mHeightDiff;

    // 用户拖动前的点击坐标
    private float downX;

    // 点击时间，用于判断是否是用户快速点击
    private long downTime;

    // 是否正在滑动
    private boolean onSliping = false;

    // 当前触摸的坐标
    private float nowX;

    // 滑动监听
    private OnChangedListener listener;

    // 背景资源引用
    private Bitmap bg_on;

    // 背景资源引用
    private Bitmap bg_off;

    // 开关资源引用
    private Bitmap switch_btn;

    // 开关ON资源引用
    private Bitmap switch_on_btn;

    // 开关OFF资源引用
    private Bitmap switch_off_btn;

    public SwitchBar(Context context) {
        super(context);
        init();
    }

    public SwitchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * 让 Parent 放弃拦截 Touch 事件
     */
    private void attemptClaimDrag() {
        // Called on ACTION_DOWN so a scrolling parent does not take over the gesture while the
        // knob is being dragged.
        ViewParent parent = this.getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * 初始化数据
     */
    public void init() {
        // 分别通过ID获得背景与开关的Bitmap对象
        bg_on = BitmapFactory.decodeResource(getResources(),
                R.drawable.setting_btn_switch_open);
        bg_off = BitmapFactory.decodeResource(getResources(),
                R.drawable.setting_btn_switch_close);
        switch_on_btn = BitmapFactory.decodeResource(getResources(),
                R.drawable.setting_btn_switch);
        switch_off_btn = BitmapFactory.decodeResource(getResources(),
                R.drawable.setting_btn_switch);

        // The background is scaled to its width and height dimens, and each knob to a square of
        // the knob width dimen.
        float nWidth = WindowUtil.computeScaledDimenByBalancedRatio(R.dimen.setting_switch_bg_width);
        float nHeight = WindowUtil.computeScaledDimenByBalancedRatio(R.dimen.setting_switch_bg_height);
        float nBtnWidth = WindowUtil.computeScaledDimenByBalancedRatio(R.dimen.setting_switch_width);
        mHeightDiff = (nBtnWidth - nHeight) / 2;

        bg_on = ImageUtil.scale(bg_on, nWidth, nHeight, ScaleType.FIT_XY, true);
        bg_off = ImageUtil.scale(bg_off, nWidth, nHeight, ScaleType.FIT_XY, true);
        switch_on_btn = ImageUtil.scale(switch_on_btn, nBtnWidth, nBtnWidth, ScaleType.FIT_XY, true);
        switch_off_btn = ImageUtil.scale(switch_off_btn, nBtnWidth, nBtnWidth, ScaleType.FIT_XY, true);

        setOnTouchListener(this);
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Paint paint = new Paint();
        float left = 0;

        // 如果控件没有监听事件 则直接画图并返回
        if (listener == null) {
            canvas.drawBitmap(bg_off, 0, mYPrefValue, paint);
            switch_btn = switch_off_btn;
            canvas.drawBitmap(switch_btn, 0, THRESHOLD_VALUE, paint);
            return;
        }

        // 根据开关的状态，绘制背景，并且调整开关按钮的Left坐标
        if (!mCurrStatus) {
            canvas.drawBitmap(bg_off, 0, mYPrefValue, paint);
            switch_btn = switch_off_btn;
        } else {
            canvas.drawBitmap(bg_on, 0, mYPrefValue, paint);
            switch_btn = switch_on_btn;
        }

        // 判断当前是否正在滑动（手指是否在屏幕上）
        if (onSliping) {
            if (nowX >= bg_on.getWidth()) {
                // 首先处理滑到最右端的情况
                left = bg_on.getWidth() - switch_btn.getWidth() / 2;
            } else if (nowX >= mThreshold) {

                if (mCurrStatus) {
                    // 开向关
                    left = 0;
                    canvas.drawBitmap(bg_off, 0, mYPrefValue, paint);
                    switch_btn = switch_off_btn;
                } else {
                    left = bg_on.getWidth() - switch_btn.getWidth()
                            + THRESHOLD_VALUE;
                }
            } else {
                left = nowX - switch_btn.getWidth() / 2;
            }
        } else {
            if (mCurrStatus) {
                left = bg_on.getWidth() - switch_btn.getWidth() + THRESHOLD_VALUE;
            } else {
                left = 0;
            }
        }

        // 处理最左端的情况
        if (left > 0.0) {
            if (left > bg_on.getWidth() - switch_btn.getWidth()) {
                left = bg_on.getWidth() - switch_btn.getWidth() + THRESHOLD_VALUE;
            }
        } else {
            left = -mXPrefValue;
        }

        // 画开关按钮
        canvas.drawBitmap(switch_btn, left, THRESHOLD_VALUE, paint);

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                // downTime and downX are recorded before the bounds check; a press outside the
                // background bitmap returns false, so the gesture's later events skip this view.
                attemptClaimDrag();
                downTime = System.currentTimeMillis();
                downX = event.getX();
                if (event.getX() > bg_off.getWidth()
                        || event.getY() > bg_off.getHeight()) {
                    return false;
                }
                onSliping = true;
                nowX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                nowX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                // 背景资源有效判断
                if (bg_on != null && switch_btn != null) {

                    onSliping = false;

                    // A press longer than 200 ms that moved more than THRESHOLD_VALUE is decided
                    // by where it was released relative to the background's middle; anything else
                    // counts as a tap and flips the state. Example: with a background 100 wide, a
                    // 300 ms drag released at x 60 switches on. If THRESHOLD_VALUE is negative the
                    // distance test always passes.
                    if (System.currentTimeMillis() - downTime > THRESHOLD_TIME
                            && Math.abs(event.getX() - downX) > THRESHOLD_VALUE) { // 慢速拖动才需要判断
                        if (event.getX() >= (bg_on.getWidth() / 2)) {
                            mCurrStatus = true;
                            nowX = bg_on.getWidth() - switch_btn.getWidth();
                        } else {
                            mCurrStatus = false;
                            nowX = 0;
                        }

                    } else {
                        if (mCurrStatus) {
                            mCurrStatus = false;
                            nowX = 0;
                        } else {
                            // 判断当前的开关按钮所处的状态，切换开关按钮所处的状态
                            nowX = bg_on.getWidth() - switch_btn.getWidth();
                            mCurrStatus = true;
                        }
                    }
                            //触发OnChangeListener的OnChanged方法
                            if (listener != null) {
                                listener.OnChanged(SwitchBar.this,mCurrStatus);
                            }
                    }
                break;
            default:
                break;
        }
        // 刷新绘图
        invalidate();

        // Returning true keeps the gesture's ACTION_MOVE and ACTION_UP events coming to this view.
        return true;
    }

    /**
     * 根据外部传入值设定当前状态
     *
     * @param checked
     *            外部状态
     */
    public void setChecked(boolean checked) {
        // 刷新绘图
        if (checked) {
            // onSliping is false here, so onDraw places the knob from mCurrStatus alone; no
            // listener is called.
            nowX = bg_off.getWidth();
        } else {
            nowX = 0;
        }
        mCurrStatus = checked;
        invalidate();
    }

    /**
     * 设定滑动状态监听
     *
     * @param listener
     *            监听事件
     */
    public void setOnChangedListener(OnChangedListener listener) {
        this.listener = listener;
    }

    /**
     * 滑动状态监听接口
     */
    public interface OnChangedListener {

        /**
         * 设定状态回调
         *
         * @param checked
         *            状态
         */
        public void OnChanged(SwitchBar v, boolean checked);
    }

    /**
     * d scales the horizontal offset and the drag threshold, h the vertical offset. Example: d
     * 720, h 1280 and mHeightDiff 10 give mYPrefValue 9.472, mXPrefValue 1.8, mThreshold 79.2 and
     * THRESHOLD_VALUE -0.528. Until this runs, the first three are 0 and THRESHOLD_VALUE is 6.
     */
    public void setXprefValue(int d, int h) {
        this.mYPrefValue = (float) (h * Y_PREF_PARAMS);
        this.mXPrefValue = (float) (d * X_PREF_PARAMS);
        this.mThreshold = (float) (d * THRESHOLD_PREF_PARAMS);
        THRESHOLD_VALUE = mYPrefValue - mHeightDiff;
    }
}
