/*
 * Builds the settings screen as a fragment: it inflates the setup layout, binds each row, wires
 * one shared click listener that dispatches on view id, and fills in the version label. Most rows
 * either open a WebActivity with a WebViewModel in the "data_model" extra or ask FragmentMgr to
 * show another fragment. Some rows are shown or hidden from stored flags, and others are revealed
 * by network replies. onCreateView fixes the call order: the title bar, then initViews to assign
 * the fields, then setListeners and initData, which both read those fields. Logging out goes
 * through a confirmation dialog whose submit handler clears local state and shows the login
 * screen.
 */
package com.didi.common.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.didi.beatles.helper.BtsSharedPrefsMgr;
import com.didi.beatles.notification.BtsNotificationUtils;
import com.didi.car.helper.CarNotificationCountHelper;
import com.didi.common.base.DidiApp;
import com.didi.common.config.Preferences;
import com.didi.common.config.TaxiPreferences;
import com.didi.common.config.preference.PreferenceEditorProxy;
import com.didi.common.database.CityListHelper;
import com.didi.common.download.UpdateHelper;
import com.didi.common.download.UpdateHelper.UpdatedListener;
import com.didi.common.handler.UiThreadHandler;
import com.didi.common.helper.DialogHelper;
import com.didi.common.helper.LocationHelper;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.helper.UserHelper;
import com.didi.common.model.CommonVirtualMobile;
import com.didi.common.model.UserProperty;
import com.didi.common.net.CommonRequest;
import com.didi.common.net.ResponseListener;
import com.didi.common.ui.component.CommonDialog.ButtonType;
import com.didi.common.ui.component.CommonDialog.CommonDialogListener;
import com.didi.common.ui.component.SwitchBar;
import com.didi.common.ui.component.SwitchBar.OnChangedListener;
import com.didi.common.ui.component.UiHelper;
import com.didi.common.ui.userinfo.UserInfo;
import com.didi.common.ui.userinfo.UserInfoHelper;
import com.didi.common.ui.webview.FeekBackWebActivity;
import com.didi.common.ui.webview.WebActivity;
import com.didi.common.ui.webview.WebViewModel;
import com.didi.common.util.Constant;
import com.didi.common.util.LogUtil;
import com.didi.common.util.MarketChannelHelper;
import com.didi.common.util.Utils;
import com.didi.common.util.WindowUtil;
import com.didi.ddrive.managers.DriveAccountManager;
import com.didi.ddrive.managers.DriveRealtimeManager;
import com.didi.ddrive.util.DDriveH5Util;
import com.didi.frame.FragmentMgr;
import com.didi.frame.MainActivity;
import com.didi.frame.push.PushHelper;
import com.didi.frame.titlebar.TitleBar;
import com.didi.frame.titlebar.TitleBarHelper;
import com.didi.soso.location.LocationController;
import com.didi.taxi.net.TaxiRequest;
import com.garvidor.didi.psnger.R;

import thread.Job;

public class SetupFragment extends SlideFragment {

	private RelativeLayout layoutRefund;
	private RelativeLayout layoutBinding;
	private RelativeLayout layoutUserItem;
	private RelativeLayout layoutAddr;
	private RelativeLayout layoutGuidebookTaxi;
	private RelativeLayout layoutGuidebookCar;
	private RelativeLayout layoutGuidebookBeatles;
	private RelativeLayout layoutGuideDaiJia;
	private RelativeLayout layoutFeedback;
	private RelativeLayout layoutLawTerms;
	private RelativeLayout layoutAbout;
	private RelativeLayout layoutExit;
	private RelativeLayout layoutPayNoPwd;
	private RelativeLayout layoutUserGuideFlier;
	private RelativeLayout layoutUpdate;
	private RelativeLayout layoutVirtualSwitch;
	private ImageView lineVirtualSwitch;
	private ImageView lineCarRefund;
	private SwitchBar mSwitchBar;
	private DialogHelper dialogHelper;
	private ScrollView scrollView;
	private TextView tvVersion;
	private ImageView lineFlierValuation;
	/**
	 * Handle to the update check started from the update row, kept so onDestroyView can cancel it.
	 */
	private Job updatejob;
	private View line_pay_nopwd;

	private OnClickListener backListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			back();
		}
	};
	/**
	 * Confirmation dialog callbacks for logging out. The dialog is shown with ButtonType.TWO, and
	 * only submit and cancel do anything here.
	 */
	private CommonDialogListener listener = new CommonDialogListener() {

		@Override
		public void thirdClick() {
		}

		@Override
		public void submitOnly() {
		}

		@Override
		public void submit() {
			// Dismissing first closes the confirmation before local state is cleared and the login
			// fragment is shown.
			if (dialogHelper != null) {
				dialogHelper.dismiss();
			}

			Context ctx = getActivity();
			// 关闭通知栏
			BtsNotificationUtils.cancleAllNotification();
			CarNotificationCountHelper countHelper = new CarNotificationCountHelper(ctx);
			countHelper.resetNotification();
			// 注销IM
			PushHelper.disconnPush();
			// 清除首选项设置
			Preferences.getInstance().reset();
			BtsSharedPrefsMgr.getInstance().reset();
			// This commit runs after both preference stores have been reset, so it follows the
			// cleared state.
			PreferenceEditorProxy.getInstance().commitImmediately(null);
			// 注销切换登录页面
			FragmentMgr.getInstance().showLoginFragment();
			// 代驾本地数据需要清除
			DriveAccountManager.getInstance().clear();
			// 代驾需要从新拉取实时数据，用于重新判断地址是否开通
			DriveRealtimeManager.getInstance()
					.getSupportCity(null,
							LocationController.getInstance().getLat(),
							LocationController.getInstance().getLng());
		}

		@Override
		public void secondClick() {
		}

		@Override
		public void firstClick() {
		}

		@Override
		public void cancel() {
			dialogHelper.dismiss();
		}
	};

	/**
	 * One click handler is shared by every row. It switches on the clicked view's id, and unknown
	 * ids fall to default and do nothing.
	 */
	private OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.layout_virtual_switch:
				Intent virIntent = new Intent(getActivity(),CommonVirtualMobileActivity.class);
				startActivity(virIntent);
				break;
			case R.id.layout_address:
				FragmentMgr.getInstance().showCommonAddrFragment(FragmentMgr.FROM_SET_UP, 0);
				break;

			// Login
			case R.id.layout_binding:
				FragmentMgr.getInstance().showBindFragment();
				break;
			case R.id.layout_car_pay_nopwd:
				FragmentMgr.getInstance().showCarWxAgentFragment();
				break;
			case R.id.layout_update:
				// The returned job is stored so onDestroyView can cancel it. updatedListener runs
				// when the update helper calls back.
				updatejob = UpdateHelper.update(getActivity(), true, updatedListener, false);
				break;

			// Help
			case R.id.layout_guidebook_taxi:
				WebViewModel taxiGuideModel = new WebViewModel();
				String tag = "0";
				// tag is "1" under new server management, else "0". This gives
				// "guankong=0&notice=notice1", with "&is_join=1" appended when trip sharing is
				// open.
				if (Preferences.getInstance().isNewServerManageMent()) {
					tag = "1";
				}
				taxiGuideModel.title = ResourcesHelper.getString(R.string.guide_taxi);
				taxiGuideModel.url = CommonRequest.getNoticeUrl();
				taxiGuideModel.isShowCloseView = false;
				taxiGuideModel.isPostBaseParams = true;
				taxiGuideModel.customparams = "guankong=" + tag + "&" + "notice"
						+ "=notice1";
				String share = "";
				if (TaxiPreferences.getInstance().isOpenShareTrip()) {
					share = "&is_join=1";
					taxiGuideModel.customparams += share;
				}
				Intent taxiGuideIntent = new Intent(getActivity(), WebActivity.class);
				taxiGuideIntent.putExtra("data_model", taxiGuideModel);
				startActivity(taxiGuideIntent);
				break;
			case R.id.layout_guidebook_car:
				WebViewModel carGuideModel = new WebViewModel();
				carGuideModel.title = ResourcesHelper.getString(R.string.guide_car);

				carGuideModel.url = Constant.SETUP_GUIDEBOOK_CAR;
				carGuideModel.isShowCloseView = false;
				carGuideModel.isPostBaseParams = true;
				// The car and flier guides differ only in flier=0 versus flier=1, each followed by
				// the current version; for example, version 3.0 gives "&flier=0&version=3.0".
				carGuideModel.customparams = "&flier=0" + "&version="
						+ Utils.getCurrentVersion();
				Intent carGuideIntent = new Intent(getActivity(), WebActivity.class);
				carGuideIntent.putExtra("data_model", carGuideModel);
				startActivity(carGuideIntent);
				break;
			case R.id.user_guide_flier_area:
				WebViewModel flierGuideModel = new WebViewModel();
				flierGuideModel.title = ResourcesHelper.getString(R.string.guide_flier);
				flierGuideModel.url = Constant.SETUP_GUIDEBOOK_FLIER;
				flierGuideModel.isShowCloseView = false;
				flierGuideModel.isPostBaseParams = true;

				flierGuideModel.customparams = "&flier=1" + "&version="
						+ Utils.getCurrentVersion();
				Intent flierGuideIntent = new Intent(getActivity(), WebActivity.class);
				flierGuideIntent.putExtra("data_model", flierGuideModel);
				startActivity(flierGuideIntent);
				break;
			case R.id.layout_guidebook_beatles:
				WebViewModel webModel = new WebViewModel();
				webModel.title = ResourcesHelper.getString(R.string.guide_beatles);
				webModel.url = Constant.STATIC_HOST + "carpool/hybrid/pages/help/help-homePage.html";
				webModel.isShowCloseView = false;
				// Unlike the taxi, car and flier guides, this page gets no base parameters and no
				// custom parameters.
				webModel.isPostBaseParams = false;
				Intent beatlesGuideIntent = new Intent(getActivity(), WebActivity.class);
				beatlesGuideIntent.putExtra("data_model", webModel);
				startActivity(beatlesGuideIntent);
				break;
			case R.id.layout_guidebook_daijia:
				WebViewModel dj = new WebViewModel();
				dj.isSupportCache = false;
				dj.isShowCloseView = false;
				// The current latitude and longitude strings are built into the guide URL, so the
				// page is requested for where the user is at the time of the tap.
				dj.url = DDriveH5Util.getUserGuideUrl(
						LocationHelper.getCurrentLatitudeString(),
						LocationHelper.getCurrentLongitudeString());
				dj.title = getString(R.string.guide_daijia);
				Intent daijiaGuideIntent = new Intent(getActivity(), WebActivity.class);
				daijiaGuideIntent.putExtra("data_model", dj);
				startActivity(daijiaGuideIntent);
				break;

			case R.id.layout_refund_item:
				WebViewModel model = new WebViewModel();
				model.isSupportCache = false;
				model.isPostBaseParams = false;
				model.isShowCloseView = false;
				model.url = CommonRequest.getRefundUrl();
				model.title = getString(R.string.paid_my_refund_rules);
				Intent intent = new Intent(getActivity(), WebActivity.class);
				intent.putExtra("data_model", model);
				startActivity(intent);
				break;
			case R.id.layout_feedback:
				UserInfo info = UserInfoHelper.getUserInfo();
				// palName stays empty when no user info is stored. Otherwise it is the phone
				// number when getUserNickname is empty, and the value of getNickname when it is
				// not.
				String palName = "";
				if (info != null) {
					if ("".equals(info.getUserNickname())) {
						palName = info.getPhone();
					} else {
						palName = info.getNickname();
					}
				}

				WebViewModel feedbackModel = new WebViewModel();
				feedbackModel.title = getResources().getString(R.string.feedback);
				// Uri.encode escapes the name so characters such as spaces or '&' do not break the
				// query string. An empty name yields "customer_name=" with no value.
				feedbackModel.url = Constant.STATIC_HOST + "webapp/pages/passenger-feedback/home.html?customer_name=" + Uri.encode(palName);
				feedbackModel.isPostBaseParams = true;
				Intent feedbackIntent = new Intent(getActivity(), FeekBackWebActivity.class);
				feedbackIntent.putExtra("data_model", feedbackModel);
				startActivity(feedbackIntent);
				break;
			case R.id.layout_lawterms:
				Intent itTerms = new Intent(getActivity(), WebActivity.class);
				WebViewModel lawTermsModel = new WebViewModel();
				lawTermsModel.title = ResourcesHelper.getString(R.string.lawterms);
				lawTermsModel.url = Constant.LAW_ITEMS_WEB_URL;
				lawTermsModel.isShowCloseView = false;
				itTerms.putExtra("data_model", lawTermsModel);
				startActivity(itTerms);

				break;
			// About + Exit
			case R.id.layout_about:
				FragmentMgr.getInstance().showAboutFragment();
				break;
			case R.id.layout_exit:
				DidiApp.getInstance().playSound(R.raw.sfx_error);
				// The error sound plays on every tap, but the confirmation dialog is built and
				// shown only when a user is logged in. Otherwise the tap does nothing more.
				if (UserHelper.checkLogin()) {
					dialogHelper.setTitleContent(null, getString(R.string.exit_tips));
					dialogHelper.setButtonType(ButtonType.TWO);
					dialogHelper.setSubmitBtnText(ResourcesHelper.getString(R.string.confirm));
					dialogHelper.setCancelBtnText(ResourcesHelper.getString(R.string.cancel));
					dialogHelper.setListener(listener);
					dialogHelper.show();
				}
				break;
			default:
				break;
			}
		}
	};

	private void back() {
		MainActivity.getActivity().switchLeftView(0);
		// The fragment change is posted to run 500 ms after the left view is switched to index 0,
		// so the two steps happen in separate passes on the UI thread.
		UiThreadHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				FragmentMgr.getInstance().backToPreFragment();

			}
		}, 500);
	}

	/**
	 * Persists the sound setting on every change, and plays the click sound through playMustSound
	 * only when the switch is turned on.
	 */
	private OnChangedListener switchListener = new OnChangedListener() {

		@Override
		public void OnChanged(SwitchBar swb, boolean isCheck) {
			Preferences.getInstance().setSoundsSwitch(isCheck);

			if (isCheck) {
				DidiApp.getInstance().playMustSound(R.raw.sfx_click);
			}
		}

	};

	/**
	 * 用于需返显内容从网络获取
	 */
	private void getShowContentFromNet() {

		//获取虚拟号码配置
		CommonRequest.getVirtualMobile(new ResponseListener<CommonVirtualMobile>() {
			@Override
			public void onSuccess(CommonVirtualMobile virualMobiles) {
				super.onSuccess(virualMobiles);

				Constant.virutalMobile = virualMobiles;

				// The reply replaces the shared Constant.virutalMobile. The row, its divider and
				// its click listener are turned on only when the new value says to show it;
				// otherwise the row is left as it was.
				if (Constant.virutalMobile.isShow()) {
					layoutVirtualSwitch.setVisibility(View.VISIBLE);
					lineVirtualSwitch.setVisibility(View.VISIBLE);
					layoutVirtualSwitch.setOnClickListener(onClickListener);

				}

			}
		});

		// VIP用户显示退款规则入口
		TaxiRequest.checkUserProperty(new ResponseListener<UserProperty>(){
			@Override
			public void onSuccess(UserProperty responseData) {
				super.onSuccess(responseData);

				// Only isVip equal to 1 reveals the refund row and its divider and attaches the
				// click listener. Any other value leaves them as laid out.
				if (responseData.isVip == 1) {
					layoutRefund.setVisibility(View.VISIBLE);
					lineCarRefund.setVisibility(View.VISIBLE);
					layoutRefund.setOnClickListener(onClickListener);
				}
			}

		});

	}


	private void setListeners() {	


		layoutAddr.setOnClickListener(onClickListener);
		layoutBinding.setOnClickListener(onClickListener);


		mSwitchBar.setOnChangedListener(switchListener);

		// virtual call
		if (Constant.virutalMobile.isShow()) {
			// This is attached only if the value already held in Constant.virutalMobile says to
			// show the row, before this screen's own request replies. The request's success
			// handler attaches it again when the fresh value allows it.
			layoutVirtualSwitch.setOnClickListener(onClickListener);

		}
		// Help
		layoutGuidebookTaxi.setOnClickListener(onClickListener);
		layoutGuidebookCar.setOnClickListener(onClickListener);
		layoutGuidebookBeatles.setOnClickListener(onClickListener);
		layoutGuideDaiJia.setOnClickListener(onClickListener);
		layoutFeedback.setOnClickListener(onClickListener);
		layoutLawTerms.setOnClickListener(onClickListener);
		// About + Exit
		layoutAbout.setOnClickListener(onClickListener);
		layoutExit.setOnClickListener(onClickListener);

		layoutPayNoPwd.setOnClickListener(onClickListener);

		layoutUserItem.setOnClickListener(onClickListener);

		layoutUpdate.setOnClickListener(onClickListener);

		layoutUserGuideFlier.setOnClickListener(onClickListener);

	}

	/**
	 * Looks up every row and divider the other methods use, so it must run before setListeners and
	 * initData. It also seeds the sound switch from preferences and sets the visibility of rows
	 * driven by stored flags.
	 */
	private void initViews(View view) {

		layoutBinding = (RelativeLayout) view.findViewById(R.id.layout_binding);

		layoutVirtualSwitch = (RelativeLayout) view
				.findViewById(R.id.layout_virtual_switch);
		lineVirtualSwitch = (ImageView) view
				.findViewById(R.id.line_virtual_switch);
		lineFlierValuation = (ImageView) view.findViewById(R.id.img_line3511);
		
		lineCarRefund = (ImageView) view.findViewById(R.id.line_car_refund);

		scrollView = (ScrollView) view.findViewById(R.id.scrollView);

		layoutAddr = (RelativeLayout) view.findViewById(R.id.layout_address);

		mSwitchBar = (SwitchBar) view.findViewById(R.id.switchbar);
		mSwitchBar.setChecked(Preferences.getInstance().getSoundsSwtich());

		// Help
		layoutGuidebookTaxi = (RelativeLayout) view
				.findViewById(R.id.layout_guidebook_taxi);
		layoutGuidebookCar = (RelativeLayout) view
				.findViewById(R.id.layout_guidebook_car);
		layoutGuidebookBeatles = (RelativeLayout) view
				.findViewById(R.id.layout_guidebook_beatles);
		layoutGuideDaiJia = (RelativeLayout) view
				.findViewById(R.id.layout_guidebook_daijia);
		layoutFeedback = (RelativeLayout) view
				.findViewById(R.id.layout_feedback);
		layoutLawTerms = (RelativeLayout) view
				.findViewById(R.id.layout_lawterms);
		// About + Exit
		layoutAbout = (RelativeLayout) view.findViewById(R.id.layout_about);
		layoutExit = (RelativeLayout) view.findViewById(R.id.layout_exit);
		layoutPayNoPwd = (RelativeLayout) view
				.findViewById(R.id.layout_car_pay_nopwd);
		line_pay_nopwd = view.findViewById(R.id.line_pay_nopwd);
		
		layoutUserGuideFlier = (RelativeLayout) view
				.findViewById(R.id.user_guide_flier_area);

		layoutUserItem = (RelativeLayout) view
				.findViewById(R.id.layout_user_item);

		layoutUpdate = (RelativeLayout) view.findViewById(R.id.layout_update);

		tvVersion = (TextView) view
				.findViewById(R.id.tv_setting_app_version);

		layoutRefund = (RelativeLayout) view.findViewById(R.id.layout_refund_item);

		// The no-password pay row and its divider show only when the stored flag is exactly 1; any
		// other value hides both.
		if (Preferences.getInstance().getShowWxAgentFlag() == 1) {
			layoutPayNoPwd.setVisibility(View.VISIBLE);
			line_pay_nopwd.setVisibility(View.VISIBLE);
		}else{
			layoutPayNoPwd.setVisibility(View.GONE);
			line_pay_nopwd.setVisibility(View.GONE);
		}

		// The flier guide row and its divider follow CityListHelper.isOpenFlier: shown when it is
		// true, hidden when false.
		if (CityListHelper.isOpenFlier()) {
			layoutUserGuideFlier.setVisibility(View.VISIBLE);
			lineFlierValuation.setVisibility(View.VISIBLE);
		} else {
			layoutUserGuideFlier.setVisibility(View.GONE);
			lineFlierValuation.setVisibility(View.GONE);
		}
	}

	private void initData() {
		// Created after initViews. The exit row and the logout listener both use this one helper.
		dialogHelper = new DialogHelper(getActivity());
		UiHelper.shieldTouchEvent(scrollView);
		Utils.enlargeHitRect(mSwitchBar, 200);
		// The version label joins "V" and the version name, version code and channel id with
		// underscores; for example, name 3.0, code 42 and channel abc give "V3.0_42_abc".
		this.tvVersion.setText("V" + Utils.getCurrentVersion() + "_"
				+ Utils.getVersionCode() + "_" + MarketChannelHelper.getChannelID());

		// Network requests start last, because their success handlers touch rows that initViews
		// assigns.
		getShowContentFromNet();
	}

	private void setTitlebar() {
		TitleBarHelper.showTitleBar();
		TitleBar titleBar = TitleBarHelper.getTitleBar();
		titleBar.setLeftDrawable(R.drawable.common_title_bar_btn_back_selector,
				backListener);
		titleBar.hideRight();
		titleBar.setTitle(R.string.setting);
	}

	/**
	 * Returns true after starting back(), so the back press counts as handled by this fragment.
	 */
	@Override
	public boolean onBackPressed() {
		back();
		return true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.setup, null);
		setTitlebar();
		initViews(view);
		setListeners();
		initData();

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The job exists only if the update row was tapped during this view's life. It is
		// cancelled here so that update is stopped when the view goes away.
		if(null != updatejob){
			updatejob.cancel();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Screen width and height in pixels are read again on each resume and passed to the switch
		// bar.
		mSwitchBar.setXprefValue(dm.widthPixels, dm.heightPixels);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Any open exit dialog is dismissed when the fragment stops. The null check covers a stop
		// before initData has created the helper.
		if (dialogHelper != null) {
			dialogHelper.dismiss();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Resizes the whole inflated view tree once it is created, as the search adapter does for
		// each newly inflated list row.
		WindowUtil.resizeRecursively(view);
	}
	
	private UpdatedListener updatedListener = new UpdatedListener() {
		@Override
		public void callback() {
			// After an update callback, the first-boot flag is set before the app version is
			// checked again.
			Preferences.getInstance().setFirstBoot(true);
			LogUtil.d("appVersion4=");
			DidiApp.checkAppVersion();
		}
	};

}
