/*
 * Lets the user pick one of three match-degree levels stored in the BtsRoleSetting passed in as
 * the intent extra "setting", and saves the pick to the server. startActivity packs the setting
 * and opens this screen for a result. onCreate reads the setting back in parseIntent and closes at
 * once if it is missing, then builds the title bar and the three choice rows. setChoice draws the
 * checkmark and, when asked to save, sends the whole setting through BtsRequest.saveRoleSetting. A
 * successful save closes the screen; a failed one rolls the value back.
 */
package com.didi.beatles.business.route;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.didi.beatles.model.BtsBaseObject;
import com.didi.beatles.model.event.BtsRouteSettingEvent;
import com.didi.beatles.model.role.BtsRoleSetting;
import com.didi.beatles.net.BtsRequest;
import com.didi.beatles.net.BtsResponseListener;
import com.didi.beatles.ui.activity.base.BtsBaseAc;
import com.didi.beatles.ui.component.BtsTitleBar;
import com.didi.beatles.utils.BtsCommonDefine;
import com.didi.common.helper.DialogHelper;
import com.didi.common.helper.ToastHelper;
import com.didi.common.util.TraceLog;
import com.didi.common.util.Utils;
import com.garvidor.didi.psnger.R;

/**
 * 智能匹配程度设置
 */
public class BtsRouteMatchDegreeSettingActivity extends BtsBaseAc {
	private BtsTitleBar mTitleBar;
	private BtsRoleSetting mBtsRoleSetting;
	private View mLoadingLayout;
	
	/**
	 * Each row layout is the click target and its ImageView shows the check background; rows 1, 2
	 * and 3 stand for push_direct_degree values 3, 2 and 1.
	 */
	private View mChoice1Layout;
	private ImageView mImage1;
	
	private View mChoice2Layout;
	private ImageView mImage2;
	
	private View mChoice3Layout;
	private ImageView mImage3;

	/**
	 * Taps that Utils.isFastDoubleClick reports as repeats are dropped, so a double tap cannot
	 * call finish twice.
	 */
	private OnClickListener backListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (Utils.isFastDoubleClick()) {
				return;
			}
			finish();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bts_route_match_degree_setting);
		
		// parseIntent must run before bindUI, because bindUI reads mBtsRoleSetting; the return
		// after finish keeps the rest of onCreate from touching a null setting.
		boolean isAvail = parseIntent();
		if (!isAvail) {
			finish();
			return;
		}
		
		setTitlebar();
		
		bindUI();
	}
	
	private void bindUI() {
		mLoadingLayout = findViewById(R.id.loadingLayout);
		mLoadingLayout.setVisibility(View.GONE);
		
		mChoice1Layout = findViewById(R.id.choice_1_layout);
		mImage1 = (ImageView) findViewById(R.id.image_1);
		mChoice1Layout.setOnClickListener(choiceListener);
		
		mChoice2Layout = findViewById(R.id.choice_2_layout);
		mImage2 = (ImageView) findViewById(R.id.image_2);
		mChoice2Layout.setOnClickListener(choiceListener);
		
		mChoice3Layout = findViewById(R.id.choice_3_layout);
		mImage3 = (ImageView) findViewById(R.id.image_3);
		mChoice3Layout.setOnClickListener(choiceListener);
		
		// Shows the stored value with save false, so opening the screen never sends a save
		// request.
		setChoice(mBtsRoleSetting.push_direct_degree, false);
	}
	
	private boolean parseIntent() {
		Intent intent = getIntent();
		if (intent == null) {
			return false;
		}
		
		// A null result makes onCreate finish the screen before any view is bound.
		mBtsRoleSetting = (BtsRoleSetting)intent.getSerializableExtra("setting");
        if (mBtsRoleSetting == null) {
        	Log.e("error", "route is null");
            return false;
        }
        return true;
	}
	
	/**
	 * Clears all three backgrounds, then marks the row for item: 3 marks row 1, 2 marks row 2, 1
	 * marks row 3, and any other value leaves every row clear. With save false it stops after
	 * drawing; with save true it updates the setting and sends it to the server behind a loading
	 * dialog.
	 */
	@SuppressLint("NewApi")
	private void setChoice(int item, boolean save) {
		mImage1.setBackgroundDrawable(null);
		mImage2.setBackgroundDrawable(null);
		mImage3.setBackgroundDrawable(null);
		
		if (item == 3) {
			mImage1.setBackgroundResource(R.drawable.common_checkbox_pressed);
		} else if (item == 2) {
			mImage2.setBackgroundResource(R.drawable.common_checkbox_pressed);
		} else if (item == 1) {
			mImage3.setBackgroundResource(R.drawable.common_checkbox_pressed);
		}
		
		if (save == false) {
			return;
		}
		
		// The old value is kept before it is overwritten, so a failed save can restore both the
		// field and the checkmark.
		final int lastState = mBtsRoleSetting.push_direct_degree;
		
		mBtsRoleSetting.push_direct_degree = item;
		// Any dialog still showing is removed first, so only one loading dialog is on screen.
		DialogHelper.removeLoadingDialog();
		DialogHelper.loadingDialog(this, getString(R.string.bts_order_process), true, null);
		TraceLog.addLog("pbdxpushset04_ck");
		BtsRequest.saveRoleSetting(mBtsRoleSetting, new BtsResponseListener<BtsBaseObject>() {
			@Override
			public void onFinish(BtsBaseObject obj) {
				DialogHelper.removeLoadingDialog();
				if (obj.isAvailable()) {
					BtsRouteSettingEvent event = new BtsRouteSettingEvent();
					// On success a BtsRouteSettingEvent is posted under "BTS_ROUTE_SETTING_EVENT"
					// before the screen closes.
					Utils.postBtsEvent(event, "BTS_ROUTE_SETTING_EVENT");
					finish();
				} else {
					mBtsRoleSetting.push_direct_degree = lastState;
					// Redraws with save false, so the failure path only repaints and never sends a
					// second request.
					setChoice(lastState, false);
					ToastHelper.showLongError(obj.getFullErrorMsg());
				}
			}
		});
	}
	
	/**
	 * Maps row ids to values in reverse order: choice_1_layout sends 3 and choice_3_layout sends
	 * 1.
	 */
	private OnClickListener choiceListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.choice_1_layout) {
				setChoice(3, true);
			} else if (v.getId() == R.id.choice_2_layout) {
				setChoice(2, true);
			} else if (v.getId() == R.id.choice_3_layout) {
				setChoice(1, true);
			}
		}
	};
	
	/**
	 * The left button closes the screen through backListener, and the right side of the bar is
	 * hidden.
	 */
	private void setTitlebar() {
		mTitleBar = (BtsTitleBar)findViewById(R.id.title_bar);
		mTitleBar.setLeftDrawable(
				R.drawable.common_title_bar_btn_back_selector,
				backListener);
		mTitleBar.setTitle(R.string.bts_route_match_degree_setting);
		mTitleBar.hideRight();
	}
	
	/**
	 * 启动匹配程度设置界面
	 */
	public static void startActivity(Activity activity, BtsRoleSetting entity) {
		// A null entity is logged and nothing is launched; an exception from
		// startActivityForResult is caught and printed, so the caller then gets no result.
		Intent intent = new Intent(activity, BtsRouteMatchDegreeSettingActivity.class);
		if (entity == null) {
        	Log.e("error", "route is null");
            return;
        }
		intent.putExtra("setting", entity);
		try {
			activity.startActivityForResult(intent, BtsCommonDefine.BTS_ROUTE_MATCH_DEGREE_REQUEST_CODE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
