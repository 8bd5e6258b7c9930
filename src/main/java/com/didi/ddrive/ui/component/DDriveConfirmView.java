/*
 * A confirm bar that inflates its own layout into itself and forwards clicks on the confirm text
 * to one registered DDriveConfirmListener.
 */
package com.didi.ddrive.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;

import com.didi.ddrive.listener.DDriveConfirmListener;
import com.garvidor.didi.psnger.R;

import x.TextView;

public class DDriveConfirmView extends RelativeLayout {

	private TextView mConfirm;
	
	private DDriveConfirmListener mListener;
	
	public DDriveConfirmView(Context context) {
		super(context);
		init();
	}

	public DDriveConfirmView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DDriveConfirmView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Runs from every constructor, so mConfirm is set before any setter; inflating with this as
	 * root attaches the layout and returns this, which findViewById then searches.
	 */
	private void init() {
		mConfirm = (TextView) LayoutInflater.from(getContext())
				.inflate(R.layout.ddrive_confirm_layout, this)
				.findViewById(R.id.confirm);
		mConfirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A click is dropped when no listener has been set.
				if(mListener != null) {
					mListener.onDDriveConfirmClicked(v);
				}
			}
		});
	}
	
	public void setDDriveConfirmListener(DDriveConfirmListener l) {
		mListener = l;
	}
	
	/**
	 * resId must be a string resource id, since it goes to setText(int).
	 */
	public void updateConfirmButtonTxt(int resId) {
		if(mConfirm != null) {
			mConfirm.setText(resId);
		}
	}
	
}
