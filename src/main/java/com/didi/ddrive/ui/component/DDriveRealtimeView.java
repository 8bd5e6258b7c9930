/*
 * Container that inflates the realtime layout into itself in every constructor and keeps the
 * DDriveBottomBar found there for callers.
 */
package com.didi.ddrive.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.garvidor.didi.psnger.R;

public class DDriveRealtimeView extends RelativeLayout {

	private DDriveBottomBar bottom;
	
	public DDriveRealtimeView(Context context) {
		super(context);
		init();
	}
	
	public DDriveRealtimeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public DDriveRealtimeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View v = inflater.inflate(R.layout.ddrive_realtime_layout, this);
		// The cast assumes this id is a DDriveBottomBar in the layout; if the id is absent,
		// getBottomView returns null.
		bottom = (DDriveBottomBar) v.findViewById(R.id.ddrive_bottom_bar);
	}

	public DDriveBottomBar getBottomView() {
		return bottom;
	}
	
}
