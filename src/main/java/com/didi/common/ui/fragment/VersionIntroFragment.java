/*
 * Shows a version introduction screen whose enter button plays a sound and switches to the taxi
 * realtime fragment through FragmentMgr. onCreateView inflates the layout and wires the button,
 * and onViewCreated then rescales the whole view tree with WindowUtil. fromSplash is only stored
 * and returned here; callers set it through setFromSplash.
 */
package com.didi.common.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.didi.common.base.DidiApp;
import com.didi.common.util.WindowUtil;
import com.didi.frame.FragmentMgr;
import com.garvidor.didi.psnger.R;

import x.Button;

public class VersionIntroFragment extends SlideFragment {
	
	/**
	 * Written only through setFromSplash and read only through isFromSplash.
	 */
	private boolean fromSplash;

	public boolean isFromSplash() {
		return fromSplash;
	}

	public VersionIntroFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.version_instro_layout, null);
		((Button) mView.findViewById(R.id.btn_enter)).setOnClickListener(mEnterListener);
		return mView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Runs after onCreateView has returned, so the button and every other child are inside the
		// tree being resized.
		WindowUtil.resizeRecursively(view);
	}	

	private View.OnClickListener mEnterListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			DidiApp.getInstance().playSound(R.raw.taxi_driver_coming);
			FragmentMgr.getInstance().showTaxiRealtimeFragment();
		}
	};

	public void setFromSplash(boolean fromSplash) {
		this.fromSplash = fromSplash;
		
	}
}
