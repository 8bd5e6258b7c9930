/*
 * Extends the support-library DrawerLayout so it tracks whether a drawer is moving or open, and
 * passes open and close events to one optional listener. The constructor installs a DrawerListener
 * that keeps the isDragging and isOpen flags in step with the layout. It also installs a touch
 * listener that reads isOpen. Callers poll isDragging() and register a DDDrawerLayoutListener
 * through the setter. Calling setDrawerListener again would replace the listener installed here,
 * and the flags would then stop updating.
 */
package com.didi.common.ui.slidingmenu;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class DDDrawerLayout extends DrawerLayout {
	
	/**
	 * True while the last reported drawer state is anything but STATE_IDLE, which covers dragging
	 * and settling.
	 */
	private boolean isDragging = false;
	
	/**
	 * Set only in the opened and closed callbacks, so it stays false until the first open
	 * animation completes.
	 */
	private boolean isOpen = false;
	
	private DDDrawerLayoutListener mDrawerLayoutListener;
	
	public DDDrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDrawerListener(new DrawerListener() {
			@Override
			public void onDrawerStateChanged(int newState) {
				if (newState == STATE_IDLE) {
					isDragging = false;
				} else {
					isDragging = true;
				}
			}
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {}
			@Override
			public void onDrawerOpened(View drawerView) {
				isOpen = true;
				if (mDrawerLayoutListener != null) {
					mDrawerLayoutListener.onDrawerOpened(drawerView);
				}
			}
			@Override
			public void onDrawerClosed(View drawerView) {
		        isOpen = false;	
		        if (mDrawerLayoutListener != null) {
					mDrawerLayoutListener.onDrawerClosed(drawerView);
				}
			}
		});
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// When no drawer is open, the touch is consumed: the view animation is cleared and
				// closeDrawers is queued to run after the current event.
				if (!isOpen) {
					clearAnimation();
					
					post(new Runnable() {
						@Override
						public void run() {
							closeDrawers();
						}
					});
					
					// Returning true means the layout's own touch handling never receives this
					// event.
					return true;
				}
				
				return false;
			}
		});
	}
	
	public boolean isDragging() {
		return isDragging;
	}

	public void setDrawerLayoutListener(DDDrawerLayoutListener listener) {
		mDrawerLayoutListener = listener;
	}
	
	public interface DDDrawerLayoutListener {
		
		public void onDrawerOpened(View drawerView);
		
		public void onDrawerClosed(View drawerView);
		
	}

}
