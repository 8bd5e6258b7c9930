/*
 * A ListView with a pull-to-refresh header: a text row hidden by a negative top padding equal to
 * its height. When the list is at the top, dragging down brings the header into view at half the
 * finger distance. Releasing once the header is fully shown calls the refresh listener, and the
 * header stays visible until onRefreshComplete. onScroll keeps mAtTop current, so a pull starts
 * only at the top; mState and mStartY carry the gesture from one touch event to the next.
 */
package com.didi.im.component;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.didi.common.util.WindowUtil;
import com.garvidor.didi.psnger.R;

/**
 * 下拉刷新列表: 列表在顶部时向下拉过头部高度后松手, 回调 onRefresh, 刷新完成后调用 onRefreshComplete.
 */
public class PullDownRefreshListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onRefresh();
	}

	/**
	 * Header states: hidden, pulled short of full height, pulled far enough to refresh on release,
	 * and refreshing.
	 */
	private static final int STATE_DONE = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;

	/** 下拉距离与头部移动距离之比 */
	private static final int RATIO = 2;

	private TextView mHeader;

	private View mFooter;

	private int mHeaderHeight;

	private int mState = STATE_DONE;

	private boolean mAtTop = true;

	/**
	 * The Y of the point where the pull started; -1 means no pull is being tracked.
	 */
	private float mStartY = -1;

	private OnRefreshListener mRefreshListener;

	public PullDownRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mHeaderHeight = WindowUtil.dip2px(50);
		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		mHeader.setTextColor(Color.GRAY);
		mHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		mHeader.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		// A top padding of minus the header height pushes the header fully above the list.
		mHeader.setPadding(0, -mHeaderHeight, 0, 0);
		// Added as a non-selectable header, so it takes position 0 and the first data row sits at
		// position 1.
		addHeaderView(mHeader, null, false);
		setOnScrollListener(this);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	/**
	 * 列表底部留出的空白高度(像素), 0 表示不留
	 */
	public void setFooter(int height) {
		// Any earlier footer is removed first, so repeated calls keep at most one spacer.
		if (mFooter != null) {
			removeFooterView(mFooter);
			mFooter = null;
		}
		if (height > 0) {
			mFooter = new View(getContext());
			mFooter.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
			addFooterView(mFooter, null, false);
		}
	}

	/**
	 * 显示刷新中并回调刷新
	 */
	public void autoRefresh() {
		setState(STATE_REFRESHING);
		if (mRefreshListener != null) {
			mRefreshListener.onRefresh();
		}
	}

	public void onRefreshComplete() {
		setState(STATE_DONE);
	}

	private void setState(int state) {
		mState = state;
		switch (state) {
		case STATE_PULL:
			mHeader.setText(R.string.im_pull_to_refresh);
			break;
		case STATE_RELEASE:
			mHeader.setText(R.string.im_release_to_refresh);
			break;
		case STATE_REFRESHING:
			mHeader.setText(R.string.im_refreshing);
			// Zero padding shows the whole header while refreshing.
			mHeader.setPadding(0, 0, 0, 0);
			break;
		default:
			// STATE_DONE and any other unlisted value hide the header again.
			mHeader.setPadding(0, -mHeaderHeight, 0, 0);
			break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mState == STATE_REFRESHING) {
			// While refreshing, touches only scroll the list and no new pull can start.
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A press made away from the top records no start point.
			mStartY = mAtTop ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			// Tracking starts partway through a gesture when scrolling brings the list to the top.
			if (mStartY < 0 && mAtTop) {
				mStartY = ev.getY();
			}
			if (mStartY >= 0) {
				// The cast applies to the distance before the division. With a 100 px header, a
				// 150 px drag gives offset 75, STATE_PULL and padding -25. A 220 px drag gives
				// offset 110, STATE_RELEASE and padding 10.
				int offset = (int) (ev.getY() - mStartY) / RATIO;
				// An upward drag gives an offset of 0 or less and leaves the header as it was.
				if (offset > 0) {
					setState(offset >= mHeaderHeight ? STATE_RELEASE : STATE_PULL);
					mHeader.setPadding(0, offset - mHeaderHeight, 0, 0);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Releasing in STATE_RELEASE starts the refresh; releasing in STATE_PULL hides the
			// header.
			if (mState == STATE_RELEASE) {
				autoRefresh();
			} else if (mState == STATE_PULL) {
				setState(STATE_DONE);
			}
			mStartY = -1;
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Item 0 is the header row, so the list counts as at the top only while that row is the
		// first visible item.
		mAtTop = firstVisibleItem == 0;
	}
}
