/*
 * Inflates the complaint layout into this RelativeLayout and keeps its title bar and reason text
 * view. It then registers itself with ComplaintedViewHelper so static callers can reach it. Every
 * constructor runs init, so each new instance replaces the helper's earlier view. setContent shows
 * non-empty text inside curly quotes and clears the field otherwise.
 */
package com.didi.frame.complaint;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.didi.common.util.TextUtil;
import com.didi.frame.titlebar.TitleBar;
import com.garvidor.didi.psnger.R;

public class ComplaintedView extends RelativeLayout {
	private TitleBar titleBar;
	private TextView otherReason;

	public ComplaintedView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ComplaintedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ComplaintedView(Context context) {
		super(context);
		init();
	}

	private void init() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View container = inflater.inflate(R.layout.complainted_view, this);

		titleBar = (TitleBar) container.findViewById(R.id.complainted_title_bar);
		otherReason = (TextView) container.findViewById(R.id.complainted_reason_content);
		
		// Because registration happens during construction, the most recently built view is the
		// one helper calls reach.
		ComplaintedViewHelper.setComplaintedView(this);
	}

	public TitleBar getTitleBar() {
		return titleBar;
	}
	
	/**
	 * Text that TextUtil.isEmpty accepts clears the field instead of leaving an empty pair of
	 * quotes.
	 */
	public void setContent(String orderContent) {
		if (!TextUtil.isEmpty(orderContent)) {
			otherReason.setText("“" + orderContent + "”");
		} else {
			otherReason.setText("");
		}
	}
}
