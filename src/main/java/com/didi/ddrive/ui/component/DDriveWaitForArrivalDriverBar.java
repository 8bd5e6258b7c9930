/*
 * Driver card shown while waiting for a designated driver. setDriver fills in the name, photo,
 * grade, driving age and service count from a DriverBriefInfo and records the phone and the driver
 * id. The phone button runs call, which logs the tap and then either opens the dialer or, when
 * timeout is true, switches to the service phone and shows a dialog whose confirm button dials it
 * and reports the contact. The avatar opens a driver-detail web page. setDriver should run before
 * call or redirect, because both use mPhone and mDid.
 */
package com.didi.ddrive.ui.component;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.didi.car.model.CarOrder;
import com.didi.car.net.CarRequest;
import com.didi.car.ui.component.CarDriverBarHalfStarView;
import com.didi.common.base.BaseLayout;
import com.didi.common.base.DidiApp;
import com.didi.common.config.Preferences;
import com.didi.common.handler.UiThreadHandler;
import com.didi.common.helper.DialogHelper;
import com.didi.common.helper.ImageFetcher;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.ui.component.CommonDialog;
import com.didi.common.ui.webview.WebActivity;
import com.didi.common.ui.webview.WebViewModel;
import com.didi.common.util.LogUtil;
import com.didi.common.util.TextUtil;
import com.didi.common.util.TraceLog;
import com.didi.common.util.Utils;
import com.didi.ddrive.managers.DriveAccountManager;
import com.didi.ddrive.managers.DriverBarManager;
import com.didi.ddrive.model.DDriveOrder;
import com.didi.ddrive.net.http.response.DriverBriefInfo;
import com.didi.ddrive.preferences.KDPreferenceManager;
import com.didi.ddrive.util.DDriveH5Util;
import com.didi.frame.MainActivity;
import com.didi.frame.Sendable;
import com.didi.frame.business.Business;
import com.didi.frame.business.OrderHelper;
import com.didi.frame.driverinfo.DriverCirclePhoto;
import com.didi.taxi.net.TaxiRequest;
import com.garvidor.didi.psnger.R;

import net.tsz.afinal.annotation.view.ViewInject;

import x.ImageView;
import x.RelativeLayout;

/**
 * 显示接单司机信息(组件对象)
 * 
 */
public class DDriveWaitForArrivalDriverBar extends BaseLayout {

	public interface CallListener {
		public void callBack(String phone);
	}

	private CarOrder carOrder;
	private boolean isFromHistory = false;
	private String mDid;
	private String mPhone;
	private DriverBarManager mDriverBarManager;

	private CallListener callListener;

	@ViewInject(id = R.id.driver_profile_layout)
	private RelativeLayout mDriverLayout;
	@ViewInject(id = R.id.driver_profile_avatar, click = "redirect")
	private DriverCirclePhoto mImgAvatar;
	@ViewInject(id = R.id.driver_profile_avatar_frame)
	private ImageView mImgAvaBG;
	@ViewInject(id = R.id.driver_profile_phone, click = "call")
	private ImageView mImgBtnPhone;
	@ViewInject(id = R.id.driver_profile_grade_value)
	private TextView mGradeValue;
	@ViewInject(id = R.id.driver_profile_order_count)
	private TextView mTxtOrderCount;
	@ViewInject(id = R.id.driver_profile_name)
	private TextView mTxtName;
	@ViewInject(id = R.id.driver_profile_company)
	private TextView mTxtCompany;
	@ViewInject(id = R.id.driver_profile_grade_ratingbar)
	private CarDriverBarHalfStarView mRatingBar;
	@ViewInject(id = R.id.driver_profile_plateboard)
	private TextView mTxtPlateboard;
	private Context context;
	private boolean timeout = false;
	private String url;

	public DDriveWaitForArrivalDriverBar(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public DDriveWaitForArrivalDriverBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public DDriveWaitForArrivalDriverBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	/**
	 * ACTION_DIAL opens the dialer with the number rather than calling it; the online log is sent
	 * only when a sendable and its common attributes exist.
	 */
	private void actionCall(String phone) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_DIAL);
		intent.setData(Uri.parse("tel:" + phone));
		MainActivity.getActivity().startActivity(intent);
		Sendable sendable = OrderHelper.getSendable();
		if (sendable != null && sendable.getCommonAttri() != null)
			TaxiRequest.sendOnlineLog(sendable.getOid(), phone);
	}

	private void expiredDialog() {

		// A new dialog is built on each call, and its confirm action is handled by the listener
		// field below.
		final DialogHelper dialogHelper = new DialogHelper(context);
		dialogHelper.setIconType(CommonDialog.IconType.INFO);
		dialogHelper.setTitleContent(ResourcesHelper.getString(R.string.expired_phone_title),
				ResourcesHelper.getString(R.string.expired_phone_content));
		dialogHelper.setButtonType(CommonDialog.ButtonType.TWO);
		dialogHelper.setSubmitBtnText(ResourcesHelper.getString(R.string.connect_custom_service));
		dialogHelper.setCancelBtnText(ResourcesHelper.getString(R.string.close));
		dialogHelper.setListener(listener);
		dialogHelper.show();
	}

	private void getDriverPhoto(String strImgUrl) {

		// An empty URL leaves the current avatar unchanged.
		if (TextUtil.isEmpty(strImgUrl)) {
			return;
		}

		// 利用封装过的ImageFetcher类加载图片
		ImageFetcher.fetch(strImgUrl, new ImageFetcher.ImageloadCallback() {
			@Override
			public void onSuccess(final Bitmap bitmap) {
				// Null or zero-height bitmaps are ignored, and valid ones are applied on the UI
				// thread after a 1000 ms delay.
				if (bitmap != null && bitmap.getHeight() > 0) {
					UiThreadHandler.postDelayed(new Runnable() {
						public void run() {
							mImgAvatar.setImageBitmap(bitmap);
						}
					}, 1000);
				}
			}
		});
	}

	private void init() {
		mDriverBarManager = new DriverBarManager();
		setClickable(true);
	}

	DialogHelper.DialogHelperListener listener = new DialogHelper.DialogHelperListener() {

		@Override
		public void submit() {
			super.submit();
			// mPhone has already been replaced with the service phone by call before this dialog
			// appears; a null order id is sent as an empty string.
			actionCall(mPhone);
			String id;
			if (OrderHelper.getOid() == null) {
				id = "";
			} else {
				id = OrderHelper.getOid();
			}
			CarRequest.communicateService(id, mDid);
			TraceLog.addLog(OrderHelper.getBusinessFlierStr() + "dgxtelptkf_ck");
		}
	};

	/**
	 * The same value drives both the numeric label and the star bar.
	 */
	private void showGrade(float f) {
		mGradeValue.setText(Float.toString(f));
		mRatingBar.setLevel(f);
	}

	/**
	 * Defaults to true, so until setTripCancel is called the taps log the wait-for-pickup event
	 * codes.
	 */
	private boolean tripCancel = true;

	public void call(View v) {
		if (tripCancel) {
			TraceLog.addLog("pdjxwfp_06_ck", "[dj_orderid=" + OrderHelper.getOid() + "]");
		} else {
			TraceLog.addLog("pdjxontrip_06_ck", "[dj_orderid=" + OrderHelper.getOid() + "]");
		}
		// The contact report and the click sound happen even when no phone number is known.
		mDriverBarManager.contactDriver();
		DidiApp.getInstance().playSound(R.raw.sfx_click);

		if (TextUtil.isEmpty(mPhone)) {
			return;
		}

		if (timeout) {
			// This overwrites mPhone, so later taps use the service number instead of the
			// driver's.
			mPhone = Preferences.getInstance().getServicePhone();
			expiredDialog();
		} else {
			actionCall(mPhone);
		}
	}

	@Override
	protected void onInit() {
	}

	@Override
	protected int onInitLayoutResId() {
		return R.layout.ddrive_ar_wait_for_arrival_driver_bar;
	}

	/**
	 * 跳转到司机详细信息页面
	 * 
	 * @param v
	 */
	public void redirect(View v) {
		if (tripCancel) {
			TraceLog.addLog("pdjxwfp_05_ck", "[dj_orderid=" + OrderHelper.getOid() + "]");
		} else {
			TraceLog.addLog("pdjxontrip_05_ck", "[dj_orderid=" + OrderHelper.getOid() + "]");
		}
		WebViewModel webViewModel = new WebViewModel();
		// The pid is turned into a string by concatenation, and the account's user must be
		// non-null here.
		webViewModel.url = DDriveH5Util.getDriverDetailUrl(DriveAccountManager.getInstance().user.pid + "", mDid,
				DriveAccountManager.getInstance().user.token, KDPreferenceManager.getInstance()
						.getKDPreferenceDrive().getDriveCountHideFlag());

		Intent i = new Intent(MainActivity.getActivity(), WebActivity.class);
		i.putExtra("data_model", webViewModel);
		MainActivity.getActivity().startActivity(i);
	}

	public void setCallListener(CallListener l) {
		this.callListener = l;
	}

	public void setDriver(DriverBriefInfo driver) {

		mDriverLayout.setVisibility(View.VISIBLE);
		LogUtil.d("morning", "driver starLevel ==" + driver.driveringAge + "driver.driveringAge is =="
				+ driver.driveringCount);
		mPhone = driver.mob;

		// The sendable for this business must be a non-null DDriveOrder, or the cast or the did
		// access fails.
		DDriveOrder order = (DDriveOrder) OrderHelper.getSendableByBusiness(Business.DDrive);
		mDid = order.did + "";

		getDriverPhoto(driver.headTitleUrl);

		mTxtName.setText(driver.name);

		// Levels at or below 4.0 are raised to 4.0, so 3.5 shows as 4.0 and 4.6 stays 4.6; this
		// changes the caller's object.
		if (driver.starLevel <= 4.0f) {
			driver.starLevel = 4.0f;
		}
		showGrade(driver.starLevel);
		mTxtOrderCount.setVisibility(View.GONE);
		// 设置司机驾龄
		mTxtCompany.setText(ResourcesHelper.getString(R.string.driver_wait_for_arrival_driver_age,
				driver.driveringAge + ""));

		// 2 表示隐藏司机服务单量
		if (KDPreferenceManager.getInstance().getKDPreferenceDrive().getDriveCountHideFlag() == 2) {
			// Flag 2 hides the count while INVISIBLE keeps its space, and the age margin is reset
			// to zero.
			mTxtPlateboard.setVisibility(View.INVISIBLE);
			LayoutParams lp = (LayoutParams) mTxtCompany.getLayoutParams();
			lp.setMargins(0, 0, 0, 0);
			mTxtCompany.setLayoutParams(lp);
		} else {
			mTxtPlateboard.setVisibility(View.VISIBLE);
			// 设置司机服务单量
			mTxtPlateboard.setText(ResourcesHelper.getString(R.string.driver_wait_for_arrival_driver_count,
					driver.driveringCount + ""));
		}

		// On Christmas Day the card gets the wreath background and the avatar frame, and on other
		// days the plain background with the frame hidden.
		if (Utils.isInChristmasDay()) {
			mDriverLayout.setBackgroundResource(R.drawable.driver_bg_wreath);
			mImgAvaBG.setVisibility(View.VISIBLE);
		} else {
			mDriverLayout.setBackgroundResource(R.color.driver_profile_content_bg);
			mImgAvaBG.setVisibility(View.GONE);
		}
		
		mImgBtnPhone.setBackgroundResource(R.drawable.phone_btn_normal);
	}

	public void setFromHistory(boolean isFromHistory) {
		LogUtil.d("setFromHistory :" + isFromHistory);
		this.isFromHistory = isFromHistory;
	}

	public void setTripCancel(boolean tripCancel) {
		this.tripCancel = tripCancel;
	}

}
