/*
 * A touch listener that feeds events to a GestureDetector and turns vertical flings of more than
 * 20 pixels into GestureListener.onGesture calls, true for downward and false for upward; other
 * gestures produce nothing.
 */
package com.didi.common.ui.component;

import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

public class Gesturer implements OnTouchListener, OnGestureListener {
	private GestureListener mListener;
	private static final int MOVE_DISTANCE = 20;
	private static final int MIN_VELOCITY = 0;
	private GestureDetector mGestureDetector;

	public Gesturer(GestureListener listener) {
		mListener = listener;
		mGestureDetector = new GestureDetector(this);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A fling from y=300 to y=250 moves up 50 pixels, over 20, so onGesture(false) is called;
		// a move of exactly 20 pixels or a horizontal fling reports nothing. With MIN_VELOCITY at
		// 0, any nonzero vertical speed passes.
		if (e1 == null || e2 == null)
			return false;
		if (e1.getY() - e2.getY() > MOVE_DISTANCE && Math.abs(velocityY) > MIN_VELOCITY) {
			// 向上滑动
			mListener.onGesture(false);
			return false;
		} else if (e2.getY() - e1.getY() > MOVE_DISTANCE && Math.abs(velocityY) > MIN_VELOCITY) {
			// 向下滑动
			mListener.onGesture(true);
			return false;
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns the detector's result; for the down event that is false because onDown returns
		// false, so the view's own touch handling still runs.
		return mGestureDetector.onTouchEvent(event);
	}

	public interface GestureListener {
		void onGesture(boolean moveDown);
	}

}
