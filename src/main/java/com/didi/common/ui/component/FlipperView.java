/*
 * Shows one child of a FrameLayout at a time and swaps children with a slide-out then slide-in
 * animation. switchNext or switchToChild pick a target index, start runs the out animation on the
 * current child, and the end of that animation posts onSlideOut 200ms later, which hides that
 * child and calls startNext to slide the queued one in. onSlideIn then makes it visible and
 * notifies the shown listener. mCurShownIndex and mNextShownIndex carry this state between the
 * steps, with sInvalidIndex meaning none.
 */
package com.didi.common.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.didi.common.handler.UiThreadHandler;
import com.garvidor.didi.psnger.R;

public class FlipperView extends FrameLayout {
	
	Animation mInAnimation;

	Animation mOutAnimation;

	/**
	 * Index of the child currently shown, or sInvalidIndex before the first switch; getChildAt
	 * returns null for that value, which start uses to skip the out animation.
	 */
	int mCurShownIndex;

	/**
	 * Child queued to slide in once the out animation ends; startNext resets it to sInvalidIndex.
	 */
	int mNextShownIndex;

	private static final int sInvalidIndex = -100;
	
	/**
	 * Id last passed to switchToChild and returned by getCurrentViewIndex; it is kept even when no
	 * child has that id, and switchNext does not change it.
	 */
	int mCurrentId;

	public FlipperView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public FlipperView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		mCurShownIndex = sInvalidIndex;
		mNextShownIndex = sInvalidIndex;
		setInAnimation(context, R.anim.wait_for_arrival_panel_slide_in);
		setOutAnimation(context, R.anim.wait_for_arrival_panel_slide_out);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		return super.dispatchTouchEvent(ev);

	}

	public View getCurrentView() {
		return getChildAt(mCurShownIndex);
	}
	
	public int getCurrentViewIndex() {
		return mCurrentId;
	}

	protected void onSlideIn() {
		ViewShownListener l = mShownListener;
		View v = getCurrentView();
		v.setVisibility(View.VISIBLE);
		v.setAnimation(null);
		if (l != null && v != null) {
			l.onShown(v);
		}
	}

	/**
	 * Runs 200ms after the out animation ends; with nothing queued it returns and the current
	 * child is left as it is.
	 */
	protected void onSlideOut() {
		if (mNextShownIndex == sInvalidIndex) {
			return;
		}
		ViewHiddenListener l = mHiddenListener;
		View v = getCurrentView();
		v.setVisibility(View.INVISIBLE);
		v.setAnimation(null);
		if (l != null && v != null) {
			l.onHidden(v);
		}
		if (mNextShownIndex != sInvalidIndex) {
			startNext();
		}
	}

	private static class BaseAnimationListener implements AnimationListener {

		@Override
		public void onAnimationEnd(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {

		}

	}

	public void setInAnimation(Context context, int resourceID) {
		setInAnimation(AnimationUtils.loadAnimation(context, resourceID));
	}

	/**
	 * The listener belongs to the animation object, so whichever child runs it calls onSlideIn
	 * when it ends.
	 */
	public void setInAnimation(Animation inAnimation) {
		mInAnimation = inAnimation;
		mInAnimation.setAnimationListener(new BaseAnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {

				onSlideIn();


			}

		});
	}

	public void setOutAnimation(Context context, int resourceID) {
		setOutAnimation(AnimationUtils.loadAnimation(context, resourceID));
	}

	public void setOutAnimation(Animation outAnimation) {
		mOutAnimation = outAnimation;
		mOutAnimation.setAnimationListener(new BaseAnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				// If another view was queued to show, queue hide on this view
				// and show the next when finished.

				UiThreadHandler.postDelayed(new Runnable() {
					public void run() {
						onSlideOut();
					}
				}, 200);

			}

		});
	}

	/**
	 * mCurShownIndex moves to the incoming child here, before its animation ends, so onSlideIn and
	 * a later switchNext both see the new index.
	 */
	private void startNext() {
		int index = mNextShownIndex;
		View v = getChildAt(index);
		v.setVisibility(View.VISIBLE);
		v.startAnimation(mInAnimation);
		v.invalidate();
		mCurShownIndex = index;
		mNextShownIndex = sInvalidIndex;
	}

	/**
	 * Turns any int into a valid child index; with three children and child 2 shown, switchNext
	 * passes 3, which wraps to 0.
	 */
	private void switchTo(int showInvisibleViewIndex) {
		int index;
		if (showInvisibleViewIndex == sInvalidIndex) {
			index = 0;
		} else if (showInvisibleViewIndex >= getChildCount()) {// Past the last child: wrap to the first.
			index = 0;
		} else if (showInvisibleViewIndex < 0) { // Before the first child: wrap to the last.
			index = getChildCount() - 1;
		} else {
			index = showInvisibleViewIndex;
		}
		mNextShownIndex = index;
		start();
	}

	/**
	 * With no current child the queued one slides in at once; otherwise only the out animation
	 * starts here and the rest follows from its listener.
	 */
	private void start() {
		final int nch = getChildCount();
		Animation outAnim = mOutAnimation;

		View child = getCurrentView();
		if (child == null) {
			startNext();
		} else {
			child.setVisibility(View.VISIBLE);
			child.clearAnimation();
			child.startAnimation(outAnim);
            
			// Redraws once, 800ms after the out animation's duration has passed.
			UiThreadHandler.postDelayed(new Runnable() {
				public void run() {
					invalidate();
				}
			}, outAnim.getDuration() + 800);
			// Clear all hidden views to save CPU
			for (int i = 0; i < nch; i++) {
				// mCurShownIndex still names the outgoing child here, so the queued child is
				// hidden too until startNext shows it.
				if (i != mCurShownIndex) {
					View view = getChildAt(i);
					view.clearAnimation();
					view.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	public static interface FlipperViewTouchableListener {
		void setTouchableInFlipper(boolean touchable);
	}

	public static interface ViewShownListener {
		public void onShown(View v);
	}

	ViewShownListener mShownListener;

	public static interface ViewHiddenListener {
		public void onHidden(View v);
	}

	ViewHiddenListener mHiddenListener;

	public void switchNext() {
		if (mCurShownIndex == sInvalidIndex) {
			switchTo(sInvalidIndex);
		} else {
			switchTo(mCurShownIndex + 1);
		}
	}

	/**
	 * Returns early if no view has that id or it is already shown. findViewById also finds deeper
	 * descendants; for one of those indexOfChild gives -1, which switchTo turns into the last
	 * child.
	 */
	public void switchToChild(int id) {
		mCurrentId = id;
		
		View view = findViewById(id);
		if (view == null) return;
		
		int index = indexOfChild(view);
		
		if(mCurShownIndex == index) return;
		
		switchTo(index);
	}

}
