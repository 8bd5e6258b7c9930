/*
 * A crosshair button that, when clicked, notifies a registered ChangeListener and then hides
 * itself. It can only be shown while a listener is set. Both setBottomMargin overloads reuse one
 * RelativeLayout.LayoutParams object: the float form places the view from the top as a fraction of
 * the window height, and the int form pins it to the parent's bottom. Either way the view is left
 * clickable but hidden until showView is called.
 */
package com.didi.soso.location.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.didi.common.util.Utils;
import com.didi.common.util.WindowUtil;
import com.didi.frame.MainActivity;
import com.garvidor.didi.psnger.R;

/**
 * 定位按钮
 */
public class LocationView extends ImageView {
	private RelativeLayout.LayoutParams layout;
	private ChangeListener change;

	public LocationView(Context context) {
		super(context);
		init();
	}

	public LocationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public LocationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// Sized at 106 by 107 scaled units; both placement methods edit and reapply this one
		// object, so each call overwrites the margins and bottom rule set by the other.
		layout = new RelativeLayout.LayoutParams(
				WindowUtil.computeScaledSize(106),
				WindowUtil.computeScaledSize(107));
		setImageResource(R.drawable.home_map_btn_crosshair);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener a click does nothing, and the view stays visible.
				if (change == null) {
					return;
				}
				change.onchange();
				hideView();// TODO:点击以后是否应该隐藏图标
			}
		});
	}

	public void hideView() {
		setVisibility(INVISIBLE);
	}

	public void removeChangeListener() {
		if (change != null) {
			change = null;
		}
	}

	// 上边距按窗口高度的比例设置
	public void setBottomMargin(float height) {
		// For example, height 0.5 on a 1920-pixel window gives a top margin of 960 pixels.
		int displayHeight = Utils.getWindowHeight(MainActivity.getActivity());
		layout.setMargins(WindowUtil.computeScaledSize(20),
				(int) (displayHeight * height),
				0, 0);
		// Passing 0 as the subject removes the parent-bottom alignment left by the int overload,
		// so the top margin decides the position.
		layout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
		setLayoutParams(layout);
		setClickable(true);
		hideView();
	}

	// 贴住父布局底部，按给定距离设置下边距
	public void setBottomMargin(int distance) {
		layout.setMargins(WindowUtil.computeScaledSize(20),
				0,
				0, WindowUtil.computeScaledVerticalSize(distance));
		layout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		setLayoutParams(layout);
		setClickable(true);
		hideView();
	}

	public void setChangeListener(ChangeListener l) {
		this.change = l;
	}

	/**
	 * Ignored while no listener is set, which keeps a button with no click effect off screen.
	 */
	public void showView() {
		if (change != null) {
			setVisibility(VISIBLE);
		}
	}

	public interface ChangeListener {
		public void onchange();
	}
}
