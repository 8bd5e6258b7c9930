/*
 * A selectable reason row made of a title and a check icon; the icon's visibility is the only
 * selection state. Its own click handler toggles the icon and then calls the ReasonItemListener
 * supplied through the two-argument setTitle. A caller that sets another click listener replaces
 * that handler, and the listener is then never called.
 */
package com.didi.frame.complaint;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvidor.didi.psnger.R;

import x.ImageView;

public class ComplaintReasonView extends RelativeLayout {
	private TextView title; // 理由
	private ImageView check; // 选择按钮
	/**
	 * Set only by setTitle(String, ReasonItemListener). The default click handler calls it, so it
	 * must be set before the first tap.
	 */
	private ComplaintView.ReasonItemListener listener;

	public ComplaintReasonView(Context context) {
		super(context);
		init();
	}

	public ComplaintReasonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ComplaintReasonView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();

	}

	private void init() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View v = inflater.inflate(R.layout.complaint_reason_item, this);
		title = (TextView) v.findViewById(R.id.complaint_reason_title);
		check = (ImageView) v.findViewById(R.id.complaint_select_icon);
		setOnClickListener(clickListener);
	}

	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			check();
			listener.onSelect();
		}
	};

	/** 选中或未选中 */
	public void check() {
		// VISIBLE becomes GONE and any other state becomes VISIBLE, so an INVISIBLE icon turns
		// checked.
		if (check.getVisibility() == VISIBLE) {
			check.setVisibility(GONE);
		} else {
			check.setVisibility(VISIBLE);
		}
	}

	public String getTitle() {
		return title.getText().toString();
	}

	public boolean isCheck() {
		// Only VISIBLE counts as checked.
		if (check.getVisibility() == VISIBLE) {
			return true;
		}
		return false;
	}

	public void setTitle(String text) {
		title.setText(text);
	}

	public void setTitle(String text, ComplaintView.ReasonItemListener itemListener) {
		title.setText(text);
		listener = itemListener;
	}

}
