/*
 * Shows a horizontal strip of product items that the user can tap or swipe to change the active
 * business. setAdapter rebuilds one SwitcherItem per adapter entry, or hides the strip when there
 * are fewer than two. It then has init post a select of the current order's business, which
 * centers that item and marks it active without starting a switch. Taps and swipes in onTouchEvent
 * pass through canSwitchTo, which may show a dialog and refuse. They then reach switchTo, whose
 * move animates the strip and, if the animation starts, sets currentIndex and posts a
 * SwitcherHelper.switchTo. The strip's left edge is kept in switcherOffsetLeft so that onLayout
 * can restore it, and the switching flag blocks further switches and selects for 650 ms after each
 * switch.
 */
package com.didi.frame.switcher;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import com.didi.beatles.business.order.BtsPassengerPendingOrderActivity;
import com.didi.beatles.database.BtsOrderWaitingTable;
import com.didi.beatles.model.BtsConfig;
import com.didi.common.base.BaseLayout;
import com.didi.common.handler.UiThreadHandler;
import com.didi.common.helper.TouchHelper;
import com.didi.common.ui.component.CommonDialog;
import com.didi.common.ui.component.UiHelper;
import com.didi.common.util.AnimationUtil;
import com.didi.common.util.LogUtil;
import com.didi.common.util.TraceDebugLog;
import com.didi.common.util.TraceLog;
import com.didi.common.util.WindowUtil;
import com.didi.frame.business.Business;
import com.didi.frame.business.OrderHelper;
import com.didi.frame.carpool.CarPoolOperator;
import com.didi.frame.controlpanel.ControlPanel;
import com.didi.frame.price.PriceOperator;
import com.didi.frame.wait.WaitOperator;
import com.garvidor.didi.psnger.R;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 切换器面板<br/>
 * 
 * 1、面板初始化后选中当前订单所属的产品。<br/>
 * 2、点击产品后，切换到所点击的产品。<br/>
 * 3、面板同样支持左右两边滑动的操作行为，手势操作后同样也会触发业务切换。<br/>
 * 4、当存在等待中的顺风车订单时，切换到其它产品需要弹出提示界面。<br/>
 * 
 */
public class SwitcherPanel extends BaseLayout {

    /**
     * Bound by its ViewInject id; this class only hands it out through getControlPanel.
     */
    @ViewInject(id = R.id.control_panel)
    private ControlPanel mControlPanel;
    
    /**
     * The sliding strip of items, moved sideways as a whole; child i is built from adapter entry
     * i, so child position and adapter index match.
     */
    @ViewInject(id = R.id.switcher_panel_layout_content)
    private LinearLayout mLayoutSwitcherContent;

	/**
	 * Background behind the strip, made transparent when the adapter has fewer than two entries
	 * and translucent white otherwise.
	 */
	@ViewInject(id = R.id.switcher_panel_layout_content_bg)
	private View mLayoutSwitcherBg;


	/**
	 * Width of one item in pixels, set in onInit; select and move both turn index differences into
	 * pixel distances with it.
	 */
	private int itemWidth;

	/**
	 * Left edge last given to the strip by select or move; onLayout re-applies it only while it is
	 * nonzero, so zero means "leave the layout's own position".
	 */
	private int switcherOffsetLeft;

    /**
     * Stays -1 until the first select, and setAdapter does not reset it when the strip is rebuilt.
     */
    private int currentIndex = -1;

    /**
     * Down position of the current gesture; ACTION_MOVE measures its deltas from it.
     */
    private float downX;

    private float downY;

    /**
     * Set at the start of switchTo and cleared 650 ms later; while true, both switchTo and select
     * return at once.
     */
    private boolean switching;

    /**
     * Set once a move has fired a swipe, so the rest of that gesture, including ACTION_UP, does
     * nothing more.
     */
    private boolean consumed;

    /**
     * While true, onTouchEvent swallows every event before any gesture state is touched.
     */
    private boolean locked;

    /**
     * Item found under the finger at ACTION_DOWN; a tap switches only if ACTION_UP still lands
     * inside mIntersectedView.
     */
    private int intersectedIndex;

    private View mIntersectedView;

    /**
     * Obtained at ACTION_DOWN and recycled at ACTION_UP or ACTION_CANCEL, so it is null between
     * gestures.
     */
    private VelocityTracker mVelocityTracker;

    private SwitcherAdapter adapter;

    public SwitcherPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SwitcherPanel(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public SwitcherPanel(Context context) {
        super(context);
    }

    /**
     * Marks the item at index active and every other item inactive; an out-of-range index leaves
     * all of them inactive.
     */
    private void activate(int index) {
        int count = mLayoutSwitcherContent.getChildCount();

        for (int i = 0; i < count; i++) {
        	SwitcherItem item = (SwitcherItem) mLayoutSwitcherContent.getChildAt(i);

            if (i == index) {
                item.activate(null);
            } else {
                item.deactivate();
            }
        }
    }

    /**
     * Out-of-range indices give false and the current index gives true; any other target may still
     * be refused by the waiting-order check below.
     */
    private boolean canSwitchTo(int index) {

        if (index < 0 || index >= adapter.getCount()) {
            return false;
        }

        if (currentIndex == index) {
            return true;
        }

		// Index 0 is exempt; any other target is refused while a waiting order is stored and the
		// switch_tab config is open.
		if(index != 0){
			if (BtsOrderWaitingTable.hasWaitingItem(getContext())
					&& BtsConfig.getInstance().switch_tab.is_open == 1) {

				CommonDialog dialog = new CommonDialog(getContext());

				dialog.setButtonType(CommonDialog.ButtonType.TWO);
				dialog.setTitleContent(null, BtsConfig.getInstance().switch_tab.text);
				dialog.setCancelBtnText(BtsConfig.getInstance().switch_tab.cancel_button);
				dialog.setSubmitBtnText(BtsConfig.getInstance().switch_tab.confirm_button);
				// Confirming opens the pending-order screen; every other button does nothing.
				dialog.setListener(new CommonDialog.CommonDialogListener() {

					@Override
					public void submitOnly() {
					}

					@Override
					public void submit() {
						Intent intent = new Intent(getContext(), BtsPassengerPendingOrderActivity.class);
						getContext().startActivity(intent);
					}

					@Override
					public void firstClick() {}

					@Override
					public void cancel() {}

					@Override
					public void thirdClick() {}

					@Override
					public void secondClick() {}

				});

				dialog.show();

				// The switch is refused whichever button the user picks, so the strip stays on the
				// current item.
				return false;
			}
		}

        return true;
    }

    /**
     * Copies the event and shifts x into the strip's frame, e.g. a touch at x=300 with the strip's
     * left at -120 becomes x=420, which is what item bounds inside the strip are compared with.
     */
    private MotionEvent getInternalEvent(MotionEvent event) {
        MotionEvent internalEvent = MotionEvent.obtain(event);

        float offsetX = event.getX() - mLayoutSwitcherContent.getLeft();
        float y = event.getY();

        internalEvent.setLocation(offsetX, y);

        return internalEvent;
    }

    /**
     * 获取所点击的View的下标
     */
    private int getIntersectedView(MotionEvent e) {

        // Returns the index stored on the hit item and records that view in mIntersectedView; when
        // nothing is hit, it returns -1 and the view keeps whatever the caller set.
        MotionEvent internalEvent = getInternalEvent(e);

        for (int i = 0; i < mLayoutSwitcherContent.getChildCount(); i++) {
        	SwitcherItem view = (SwitcherItem) mLayoutSwitcherContent.getChildAt(i);

            if (WindowUtil.intersects(view, internalEvent)) {
                mIntersectedView = view;
                return view.getIndex();
            }
        }

        return -1;
    }

    private void init() {
        // After 10 ms on the UI thread, centers the strip on the business of the current order,
        // without triggering a switch.
        UiThreadHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                Business biz = OrderHelper.getBusiness();
                select(biz);
            }
        }, 10);
    }

    private int move(int toIndex) {
        // Positive when moving to a lower index, because the strip slides right; e.g. from 1 to 3
        // with itemWidth 100, distance is -200 and duration is 80 ms.
        int distance = (currentIndex - toIndex) * itemWidth;
        int duration = Math.abs(currentIndex - toIndex) * 40;

        // Saved before the animation so that a relayout during or after it puts the strip at its
        // final position.
        switcherOffsetLeft = mLayoutSwitcherContent.getLeft() + distance;

        // currentIndex and the business switch change only if AnimationUtil.move reports that the
        // animation started.
        if (AnimationUtil.move(mLayoutSwitcherContent, distance, 0, duration, new DecelerateInterpolator())) {
            setCurrentIndex(toIndex, true);
        }

        return duration;
    }

    /**
     * The parameter shadows the field of the same name; only move passes true, so select only
     * updates the index.
     */
    private void setCurrentIndex(int index, boolean switching) {
        currentIndex = index;
        
        TraceDebugLog.debugLog("SwitcherPanel--setCurrentIndex trigger:" + switching);
        
        if (switching) {
            triggerSwitch(index);
        }
    }

    /**
     * left is true when the finger moved right; the strip follows the finger and goes to the
     * previous item.
     */
    private void swipe(boolean left) {
        if (left) {
            if (canSwitchTo(currentIndex - 1)) {
                switchToPrev();
            }
        } else if (canSwitchTo(currentIndex + 1)) {
            switchToNext();
        }
    }

    private void triggerSwitch(final int index) {

        // Runs on the next UI loop turn; the bound check uses the adapter's count at that moment.
        UiThreadHandler.postDelayed(new Runnable() {

            @Override
            public void run() {

                if (index >= adapter.getCount()) {
                    return;
                }

                Business business = adapter.getBusiness(index);

                SwitcherHelper.switchTo(business);
            }
        }, 0);
    }

    public ControlPanel getControlPanel() {
        return mControlPanel;
    }

    public Business getCurrentBusiness() {
        if (adapter == null) {
            return null;
        }

        return adapter.getBusiness(currentIndex);
    }

    public SwitcherItem getCurrentItem() {
        return getItem(currentIndex);
    }

    /**
     * ViewGroup.getChildAt gives null for an out-of-range index, so this is null before the first
     * select.
     */
    public SwitcherItem getItem(int index) {
        return (SwitcherItem) mLayoutSwitcherContent.getChildAt(index);
    }

    public SwitcherItem getItemByBusiness(Business biz) {
        int index = getItemIndex(biz);

        return getItem(index);
    }

    public int getItemIndex(Business business) {
        return adapter.getIndexByBusinexx(business);
    }

    public int getLayoutSwitcherHeight() {
        if (mLayoutSwitcherContent == null) {
            return 0;
        }

        return mLayoutSwitcherContent.getHeight();
    }

    public void lock() {
        locked = true;
    }

    public void notifyChanged() {
        // Rebuilds every item with resizing and, through init, reselects the current order's
        // business.
        setAdapter(adapter);
    }

    @Override
    protected void onInit() {
        itemWidth = (int) WindowUtil.computeScaledDimenByBalancedRatio(R.dimen.switcher_item_width);
    }

    @Override
    protected int onInitLayoutResId() {
        return R.layout.switcher_panel_layout;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // After the normal layout, restores the strip at its remembered left edge and keeps its
        // measured width, so a relayout does not snap it back.
        super.onLayout(changed, left, top, right, bottom);

        if (switcherOffsetLeft != 0) {
            View child = mLayoutSwitcherContent;

            int width = child.getMeasuredWidth();
            child.layout(switcherOffsetLeft, child.getTop(), switcherOffsetLeft + width, child.getBottom());
        }
    }

	@Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes events without handling them, so no gesture starts while locked.
        if (locked) {
            return true;
        }

        super.onTouchEvent(event);

        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();

        // On ACTION_DOWN the tracker is created only below, so a fresh tracker never receives that
        // DOWN event itself.
        if (mVelocityTracker != null) {
            mVelocityTracker.addMovement(event);
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                mVelocityTracker = VelocityTracker.obtain();

                consumed = false;
                mIntersectedView = null;
                intersectedIndex = getIntersectedView(event);

                // 记录按下坐标
                downX = x;
                downY = y;

                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (consumed) {
                    break;
                }

                float deltaX = x - downX;
                float deltaY = y - downY;

                //在滑动门限内不触发左右滑动操作
				if ((Math.abs(deltaX) < TouchHelper.getTouchSlop() && Math.abs(deltaY) < TouchHelper.getTouchSlop())) {
					break;
				}

                //忽略上下滑动事件
                if (Math.abs(deltaX) < Math.abs(deltaY)) {
                    break;
                }
                
				//计算滑动速度
				mVelocityTracker.computeCurrentVelocity(100);
				//判断手指滑动速度由左向右,或者由右向左滑动时不低于最小滑动速度时执行操作
				if (Math.abs(mVelocityTracker.getXVelocity()) < TouchHelper.getScaledMinimumFlingVelocity()) {
					break;
				}
                
                // Marks the gesture as used before switching, so later moves and the closing UP
                // are ignored.
                consumed = true;
                swipe(deltaX > 0);

                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {

                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }

                // 隐藏价格,等待列表气泡UI
                PriceOperator.getInstance().hideContentPins();
                WaitOperator.getInstance().hideContentPins();
                CarPoolOperator.getInstance().hideContentPins();

                if (consumed) {
                    break;
                }

                // A tap counts only when the finger lifts inside the same item it went down on.
                if (WindowUtil.intersects(mIntersectedView, getInternalEvent(event))) {

                    if (canSwitchTo(intersectedIndex)) {
                        switchTo(intersectedIndex);
                    }

                    return true;
                }

                break;
            }
            default:
                break;
        }

        return true;
    }

    /**
     * 选中指定下标的item
     * 
     * @param itemIndex
     */
    public void select(int itemIndex) {

        // Centers item itemIndex on screen, e.g. window 1080, itemWidth 200, strip left 0 and
        // index 2 give distance 540-100-400=40, so the item spans 440..640 with its center at 540.
        if (switching) {
            return;
        }

        int distance = WindowUtil.getWindowWidth() / 2 - (itemWidth / 2)
                - (mLayoutSwitcherContent.getLeft() + itemIndex * itemWidth);

        // 移动到新位置
        int left = mLayoutSwitcherContent.getLeft() + distance;
        int top = mLayoutSwitcherContent.getTop();
        int right = mLayoutSwitcherContent.getRight() + distance;
        int bottom = mLayoutSwitcherContent.getBottom();

        switcherOffsetLeft = left;
        mLayoutSwitcherContent.layout(left, top, right, bottom);

        // 切换为选中状态
        activate(itemIndex);

        // Passes false, so selecting only moves and marks the item and never starts a business
        // switch.
        setCurrentIndex(itemIndex, false);
    }

    /**
     * 选中指定产品
     * 
     * @param biz
     */
    public void select(Business biz) {

    	// biz must not be null, since getText is called before the index lookup.
    	TraceDebugLog.debugLog("SwitcherPanel---select---biz:" + biz.getText());
    	
        int index = getItemIndex(biz);
        select(index);
    }

    public void setAdapter(SwitcherAdapter adapter) {
        setAdapter(adapter, true);
    }

    public void setAdapter(SwitcherAdapter adapter, boolean resized) {
        // Clears the old items first; with fewer than two entries it returns before init, so
        // nothing is selected and currentIndex keeps its old value.
        mLayoutSwitcherContent.removeAllViews();

        this.adapter = adapter;
        
		LogUtil.d("SwitcherCityAdapter=" + adapter.getCount());
		if(adapter.getCount() < 2){
			LogUtil.d("SwitcherCityAdapterInvisible");
			mLayoutSwitcherBg.setBackgroundResource(R.color.transparent);
			UiHelper.invisible(mLayoutSwitcherContent);
			return;
		}
		mLayoutSwitcherBg.setBackgroundResource(R.color.translunt_white);
		LogUtil.d("SwitcherCityAdapterShow=" + adapter.getCount());
		UiHelper.show(mLayoutSwitcherContent);
		
        for (int i = 0; i < adapter.getCount(); i++) {
        	SwitcherItem switcherItem = new SwitcherItem(getContext());
        	// Activity and Topic entries take their icon from a URL, and all others from a
        	// resource id.
        	if(adapter.getBusiness(i) == Business.Activity || adapter.getBusiness(i) == Business.Topic){
				switcherItem.setIcon(adapter.getIconResUrl(i));
			}else{
				switcherItem.setIcon(adapter.getIconResId(i));
			}

            switcherItem.setText(adapter.getText(i));
            switcherItem.setIndex(i);
            // SwitcherView's first attach passes false, while notifyChanged passes true.
            if(resized) {
                WindowUtil.resizeRecursively(switcherItem);
            }
            mLayoutSwitcherContent.addView(switcherItem);
        }
        // The strip is as wide as all its items, past the screen's edge, so that none is squeezed.
        mLayoutSwitcherContent.getLayoutParams().width = itemWidth * adapter.getCount();

        // Re-centers on the current order's business after every rebuild.
        init();
    }

    public void switchTo(int index) {

        // Repeated taps on the current item, and taps during the 650 ms after a switch, are
        // ignored.
        if (currentIndex == index || switching) {
            return;
        }

        // 切换状态
        switching = true;

        SwitcherItem fromItem = getCurrentItem();
        SwitcherItem toItem = getItem(index);

        if (toItem == null) {
            return;
        }

        if (fromItem != null) {
            fromItem.deactivate();
        }
        
        // move updates currentIndex and posts the business switch, but only when its animation
        // starts.
        move(index);
        
        // 切换完成
        UiThreadHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				switching = false;
			}
		}, 650);
        // The target is shown active right away, even though the business switch is still posted.
        toItem.activate(null);

        // Logs a position event for indexes 0 and 1, then one product event for the first business
        // whose index matches.
        if (index == 0) {
            TraceLog.addLog("pxxg_ck");
        }else if (index == 1) {
			TraceLog.addLog("pxxt_ck");
		}
        
        if (adapter.getIndexByBusinexx(Business.Beatles) == index) {
			TraceLog.addLog("tab_beatles_click");
		}else if (adapter.getIndexByBusinexx(Business.Flier) == index) {
			TraceLog.addLog("tab_flier_click");
		}else if (adapter.getIndexByBusinexx(Business.Taxi) == index) {
			TraceLog.addLog("tab_taxi_click");
		}else if (adapter.getIndexByBusinexx(Business.Car) == index) {
			TraceLog.addLog("tab_car_click");
		}
    }

    public void switchToNext() {
        // With currentIndex -1, this goes to index 0.
        if (currentIndex + 1 >= adapter.getCount()) {
            return;
        }

        switchTo(currentIndex + 1);
    }

    public void switchToPrev() {
        // Also returns while nothing is selected, when currentIndex is -1.
        if (currentIndex <= 0) {
            return;
        }

        switchTo(currentIndex - 1);
    }

    public void unlock() {
        locked = false;
    }
}
