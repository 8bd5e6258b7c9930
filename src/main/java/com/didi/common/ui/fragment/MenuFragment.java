/*
 * Builds the side menu, wires each entry to a web page or another fragment, and keeps entry
 * visibility and red-dot badges in line with values stored in Preferences. onCreateView inflates
 * the layout, binds the views and registers a location listener. The first update with nonzero
 * coordinates stores them and sends the game-config and menu-biz-config requests, whose responses
 * are saved to Preferences and then redraw the game and "found" entries. resetViews reapplies all
 * Preferences-driven state, attaches the click listeners and adds extra rows parsed from a stored
 * JSON string, so it needs the views bound by onCreateView first. Failed config requests are
 * retried after 5 seconds on a shared one-thread scheduler, with a capped count. Login and
 * user-info listeners are added on resume and creation and removed on pause and destroy.
 */
package com.didi.common.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.didi.common.config.Preferences;
import com.didi.common.handler.UiThreadHandler;
import com.didi.common.helper.ImageFetcher;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.helper.VoucherHelper;
import com.didi.common.listener.ListenerHub;
import com.didi.common.listener.LoginListener;
import com.didi.common.model.ActivityData;
import com.didi.common.model.CommonBizConfig;
import com.didi.common.model.CommonGame;
import com.didi.common.model.CommonVirtualMobile;
import com.didi.common.net.CommonRequest;
import com.didi.common.net.ResponseListener;
import com.didi.common.ui.userinfo.UserInfo;
import com.didi.common.ui.userinfo.UserInfoHelper;
import com.didi.common.ui.userinfo.UserInfoView;
import com.didi.common.ui.webview.MessageListActivity;
import com.didi.common.ui.webview.WalletWebActivity;
import com.didi.common.ui.webview.WebActivity;
import com.didi.common.ui.webview.WebViewModel;
import com.didi.common.util.CollectionUtil;
import com.didi.common.util.Constant;
import com.didi.common.util.LogUtil;
import com.didi.common.util.TextUtil;
import com.didi.common.util.TraceDebugLog;
import com.didi.common.util.TraceLog;
import com.didi.common.util.Utils;
import com.didi.common.util.WindowUtil;
import com.didi.ddrive.managers.DriveAccountManager;
import com.didi.ddrive.preferences.KDPreferenceDrive;
import com.didi.frame.FragmentMgr;
import com.didi.frame.MainActivity;
import com.didi.game.activity.FoundWebActivity;
import com.didi.game.common.utils.O2OUtils;
import com.didi.soso.location.ListenerCollection;
import com.didi.soso.location.LocationController;
import com.didi.soso.location.LocationInterface;
import com.garvidor.didi.psnger.R;
import com.tencent.map.geolocation.TencentLocation;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.didi.common.util.ImageUtil;

import x.ImageView;

/**
 * Every view field below stays null until onCreateView runs initViews, so the set* and listener
 * methods depend on that call having happened.
 */
public class MenuFragment extends SlideFragment {

	// 我的订单
	private LinearLayout mMyOrderLayout;

	// 我的钱包
	private RelativeLayout mWalletLayout;

	// 我的商城
	private LinearLayout mallLayout;

    //悬赏广告
    private ImageView imgviewBussiness;

	// 系统设置
	private RelativeLayout mSettingLayout;
	private ImageView imgWallet;
	private ImageView imgOrderIcon;
	// 广告图片
	private ImageView imgBottom;
	private TextView mPhone;
	private ImageView imgInvite;
	// 推荐好友
	private RelativeLayout mRelativeInvite;
	private TextView mTxtInvite;
	private View mViewInviteLine;
	private RelativeLayout view;
	/**
	 * Becomes true once a location with nonzero coordinates has been handled; later updates only
	 * unregister the listener.
	 */
	private boolean isLocation;
	// 游戏
	private RelativeLayout mGameLayout;
	private ImageView imgGame;
	private TextView mGameTitle;
	// 消息提醒
	private View messagelist_layout;

	// 消息提醒红色点
	private android.widget.ImageView imgMessageRedPoi;

	// 游戏红色点
	private android.widget.ImageView imgGameRedPoi;
	
	private TextView mTxtGame;//游戏下边的字体

	private UserInfoView userView;// 个人中心
	
	// 乘客端发现入口
	private RelativeLayout foundLayout;
	private TextView tvFound;
	// 子菜单: 吃喝
	private RelativeLayout found_submenu_one_layout;
	private ImageView subMenuOneIcon;
	private TextView tvMenuOne;

	// 子菜单： 好玩
	private RelativeLayout found_submenu_two_layout;
	private ImageView subMenuTwoIcon;
	private TextView tvMenuTwo;
	
	/**
	 * Static, so every instance shares it; its single pool thread runs the delayed config retries.
	 */
	private static final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
	/**
	 * Compared with '>' in both reload methods, so retries are allowed while a counter is 0 or 1:
	 * at most two retries per request type per fragment instance.
	 */
	private static int MAX_REQ_COUNT = 1;
	/**
	 * Retry counter for the menu biz config request; it is never reset, so the cap holds for this
	 * instance's lifetime.
	 */
	private int getCount = 0;
	
	/**
	 * Retry counter for the game config request, capped the same way as getCount.
	 */
	private int getGameConfingCount = 0;
	
	// 配置菜单是否已加载
	private static boolean isLoadConfigMenu = false;
	
	// FoundSubMenu点击监听器
	private OnClickListener foundSubMenuClickListener = new OnClickListener() {

		// One listener serves the found entry and both of its submenus, choosing its URL, title
		// and parameters by the clicked view id.
		@Override
		public void onClick(View view) {
		    // 防止快速点击多次
			if (Utils.isFastDoubleClick()) {
				return;
			}
			TraceLog.addLog("pxxmenu107_ck");
			// The source, share text and target activity are set before the switch, so they apply
			// to all three entries.
			Intent intent;
			WebViewModel webViewModel = new WebViewModel();
			webViewModel.source = "menu_game";
			webViewModel.rightTextResId = R.string.webview_share_txt;
			intent = new Intent(getActivity(), FoundWebActivity.class);
			switch (view.getId()) {
			// 发现
			case R.id.found_layout:
				TraceLog.addLogByCustom("menu_found_click", "[pager_id=1][channel_id=201][show_id=1]");
				// Both builders get 0 and channel 201; the stored isNewFoundUrl flag chooses which
				// one builds the query string for the main found page.
				String taxiBizParams = "";
				if (Preferences.getInstance().isNewFoundUrl()) {
					taxiBizParams = O2OUtils.getTaxiBizParams(0, 201);
				} else {
					taxiBizParams = O2OUtils.getBizParams(0, 201);
				}
				
				// The parameters are joined with '&' when the stored URL already has a query, else
				// with '?': "page?a=1" becomes "page?a=1&" + params, "page" becomes "page?" +
				// params.
				if (Preferences.getInstance().getFoundMenuH5Url().contains("?")) {
					webViewModel.url = Preferences.getInstance().getFoundMenuH5Url() + "&" + taxiBizParams;
				}else{
					webViewModel.url = Preferences.getInstance().getFoundMenuH5Url() + "?" + taxiBizParams;
				}
				webViewModel.canChangeWebViewTitle = true;//设置该页面能够设置标题
				// The main found page carries its parameters in the URL, while both submenus pass
				// them through customparams with isPostBaseParams on.
				webViewModel.isPostBaseParams = false;
				webViewModel.isFromBuiness = true;//是否是商业化
				webViewModel.title = Preferences.getInstance().getFoundMenuTitle();
				
				intent = new Intent(getActivity(), FoundWebActivity.class);
				break;
			// 吃喝
			case R.id.found_submenu_one_layout:
				TraceLog.addLogByCustom("menu_found_food_click", "[pager_id=2][channel_id=202][show_id=2]");
				webViewModel.url = Preferences.getInstance().getMenuBizFoodUrl();
				webViewModel.title = Preferences.getInstance().getMenuBizFoodTitle();
				// Channel 202 marks the food submenu; the game submenu below uses 203.
				webViewModel.customparams = O2OUtils.getBizParams(0, 202);
				webViewModel.isPostBaseParams = true;
				intent = new Intent(getActivity(), FoundWebActivity.class);
				break;
			// 好玩
			case R.id.found_submenu_two_layout:
				TraceLog.addLogByCustom("menu_found_game_click", "[pager_id=2][channel_id=203][show_id=3]");
				webViewModel.url = Preferences.getInstance().getMenuBizGameUrl();
				webViewModel.title = Preferences.getInstance().getMenuBizGameTitle();
				webViewModel.customparams = O2OUtils.getBizParams(0, 203);
				webViewModel.isPostBaseParams = true;
				intent = new Intent(getActivity(), FoundWebActivity.class);
				break;
			default:
				break;
			}

			// An id outside the three cases leaves url null, so nothing is launched; the same
			// holds when a stored URL is empty.
			if (!TextUtil.isEmpty(webViewModel.url)) {
				
				LogUtil.d("---------------------biz h5:"+webViewModel.toString());
				webViewModel.isSupportCache = false;
				intent.putExtra("data_model", webViewModel);
				startActivity(intent);
				
			}

		}
	};

	// 发现入口相关控件初始化
	private void initFoundMenuAndListener(View view) {
		// Only binds the found views; their click and touch listeners are attached later in
		// setListeners.
		tvFound = (TextView) view.findViewById(R.id.tvFound);
		foundLayout = (RelativeLayout) view.findViewById(R.id.found_layout);
		found_submenu_one_layout = (RelativeLayout) view.findViewById(R.id.found_submenu_one_layout);
		found_submenu_two_layout = (RelativeLayout) view.findViewById(R.id.found_submenu_two_layout);
		subMenuOneIcon = (ImageView) view.findViewById(R.id.submenu_one_icon);
		subMenuTwoIcon = (ImageView) view.findViewById(R.id.submenu_two_icon);
		tvMenuOne = (TextView) view.findViewById(R.id.tvMenuOne);
		tvMenuTwo = (TextView) view.findViewById(R.id.tvMenuTwo);
	}
	
	OnTouchListener foundSubMenuTouchListener=new OnTouchListener() {
		
		// Returns false so the touch is not consumed and the click listener still fires after the
		// pressed-style feedback.
		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			if (view.getId() == R.id.found_submenu_one_layout) {
				onTouchFoodSubMenuStyle(view,motionEvent);
			}else if(view.getId() == R.id.found_submenu_two_layout){
				onTouchGameSubMenuStyle(view, motionEvent);
			}
			return false;
		}
	};

	// 发现入口子菜单:吃喝按下的触摸反馈
	private void onTouchFoodSubMenuStyle(View view,MotionEvent motionEvent) {
		// ACTION_DOWN switches the icon, text style and background to the pressed look; ACTION_UP
		// and ACTION_CANCEL restore the normal look; other actions such as moves change nothing.
		int action = motionEvent.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			subMenuOneIcon.setImageResource(R.drawable.menu_icon_food_pressed);
			tvMenuOne.setTextAppearance(getActivity(), R.style.Found_SubMenu_TextView_PressedColor);
			view.setBackgroundResource(R.drawable.menu_icn_food_pressed);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			subMenuOneIcon.setImageResource(R.drawable.menu_icn_food);
			tvMenuOne.setTextAppearance(getActivity(),R.style.Found_SubMenu_TextView_NormalColor);
			view.setBackgroundResource(R.drawable.menu_icn_food_normal);
			break;
		default:
			break;
		}
	}
	
	// 发现入口子菜单:好玩按下的触摸反馈
	private void onTouchGameSubMenuStyle(View view,MotionEvent motionEvent) {
		int action = motionEvent.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			subMenuTwoIcon.setImageResource(R.drawable.menu_icon_game_pressed);
			tvMenuTwo.setTextAppearance(getActivity(),R.style.Found_SubMenu_TextView_PressedColor);
			// Both submenus share the same pressed and normal background drawables; only the icon
			// differs.
			view.setBackgroundResource(R.drawable.menu_icn_food_pressed);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			subMenuTwoIcon.setImageResource(R.drawable.menu_sub_icn_game);
			tvMenuTwo.setTextAppearance(getActivity(),R.style.Found_SubMenu_TextView_NormalColor);
			view.setBackgroundResource(R.drawable.menu_icn_food_normal);
			break;
		default:
			break;
		}
	}


	//左侧菜单
	private OnClickListener userInfoListener = new OnClickListener() {
		public void onClick(View v) {
		    // 没有有效的用户信息时不打开个人中心
		    UserInfo userInfo = UserInfoHelper.getUserInfo();
		    // With no user info, or one carrying a nonzero error code, the click is ignored and
		    // the menu stays open.
		    if (userInfo == null || userInfo.getErrorCode() != 0) {
		        return;
		    }
		    
			FragmentMgr.getInstance()
					.showUserInfoFragment(FragmentMgr.UserInfoFrom.MENU);
			// The menu switch is posted after the user-info fragment has been requested.
			closeFragmentDelayed();
		}
	};

	OnClickListener imgClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			// An empty picture URL means no banner has been loaded into the shared
			// Constant.actyData, so the click does nothing.
			if (TextUtil.isEmpty(Constant.actyData.picUrl)) {
				return;
			}
			TraceLog.addLog("menu_banner_click");
			// Title and target come from the activity data that getActivityData copied into
			// Constant.actyData.
			WebViewModel webViewModel = new WebViewModel(true);
			webViewModel.title = Constant.actyData.activityTitle;
			webViewModel.url = Constant.actyData.redirect;
			webViewModel.source = "menu_banner";
			webViewModel.rightTextResId = R.string.webview_share_txt;
			Intent intent = new Intent(getActivity(), WebActivity.class);
			intent.putExtra("data_model", webViewModel);
			startActivity(intent);
			
		}
	};

	/**
	 * Both callbacks just redraw the user header from UserInfoHelper's current data.
	 */
	private UserInfoHelper.UserInfoListener infoListener = new UserInfoHelper.UserInfoListener() {
		@Override
		public void onGetInfo() {
			initUserView();
		}

		@Override
		public void onUserInfoChanged() {
			initUserView();
		}
	};

	private void initUserView() {
		// Guards against a callback that arrives while userView is still unbound.
		if (userView == null) {
			return;
		}
		userView.initView(UserInfoHelper.getUserInfo());
		// The click listener is set again on each redraw; setting the same listener twice has no
		// extra effect.
		userView.setOnClickListener(userInfoListener);
	}

	/** anim complete runnable */
	private Runnable mAnimCompleteRunnable = new Runnable() {
		@Override
		public void run() {
			MainActivity.getActivity().switchLeftView(1);
		}
	};

	/**
	 * Posts the runnable 500 ms later on the UI thread handler; each call posts it again, so fast
	 * repeated clicks queue several runs.
	 */
	private void closeFragmentDelayed() {
		UiThreadHandler.postDelayed(mAnimCompleteRunnable,
				500L);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtil.d("leftMenuShownCreat=");
		// The returned view is also kept in the field, which resetViews passes to setConfigView.
		view = (RelativeLayout) inflater.inflate(R.layout.menu, container,
				false);
		// Cleared for each new view so setConfigView adds the config rows to this view once.
		isLoadConfigMenu = false;
		initViews(view);
		//如果弹出菜单，更新定位
		ListenerCollection.addLocationLister(locationInterface);
		return view;
	}

	private LocationInterface locationInterface = new LocationInterface() {
		
		@Override
		public void onLocationUpdate(TencentLocation location) {
			// 如果已经拿到过定位数据之后不再拿
			if (isLocation) {
				ListenerCollection.removeLocationListener(locationInterface);
				return;
			}
			// A zero latitude or longitude counts as no fix; the method returns with the listener
			// still registered, waiting for the next update.
			if (location.getLatitude() == 0 
					|| location.getLongitude() == 0) {
				return;
			}
			isLocation = true;
			// The coordinates are stored in LocationController before the two config requests are
			// sent.
			LocationController.getInstance().setLat(location.getLatitude());
			LocationController.getInstance().setLng(location.getLongitude());
			getGameConfig();
			getMenuCommonBizConfig();
			if (Preferences.getInstance().isMenuGameShow()) {
				TraceLog.addLogByCustom("pxxmenu01_sw", "[menu_type=1]");
			}else {
				TraceLog.addLogByCustom("pxxmenu01_sw ", "[menu_type=0]");
			}
			//拿到有效的地理位置信息后，移除监听。
			ListenerCollection.removeLocationListener(locationInterface);
			
		}
	};

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Scales the inflated tree once; rows added later in buildConfigView are scaled on their
		// own because they did not exist yet here.
		WindowUtil.resizeRecursively(view);
	}

	private void initViews(RelativeLayout view) {
		userView = (UserInfoView) view.findViewById(R.id.user_info_view);
		// Registered here and removed in onDestroy, so user-info changes redraw the header for the
		// whole fragment lifetime.
		UserInfoHelper.addListener(infoListener);
		initUserView();
		mMyOrderLayout = (LinearLayout) view.findViewById(R.id.my_order_layout);
		mSettingLayout = (RelativeLayout) view.findViewById(R.id.setting_layout);
		mWalletLayout = (RelativeLayout) view.findViewById(R.id.wallet_layout);

		mRelativeInvite = (RelativeLayout) view.findViewById(R.id.relativeInvite);
		messagelist_layout = view.findViewById(R.id.messagelist_layout);
		mallLayout = (LinearLayout) view.findViewById(R.id.mall_layout);
		
		mTxtInvite = (TextView) view.findViewById(R.id.txtInvite);

		imgWallet = (ImageView) view.findViewById(R.id.wallet_icon);
		

		imgBottom = (ImageView) view.findViewById(R.id.bottom_img_logo);

		imgInvite = (ImageView) view.findViewById(R.id.imgInvite);

		mGameLayout = (RelativeLayout) view.findViewById(R.id.gamelist_layout);
		imgGame = (ImageView) view.findViewById(R.id.game_title_img);
		mGameTitle = (TextView) view.findViewById(R.id.game_titile);

		imgMessageRedPoi = (android.widget.ImageView) view.findViewById(R.id.imgMessage);

		imgGameRedPoi = (android.widget.ImageView) view.findViewById(R.id.imgGame);
		mTxtGame = (TextView) view.findViewById(R.id.txtGame);
		imgviewBussiness = (ImageView) view.findViewById(R.id.imgviewBussiness);
		imgOrderIcon = (ImageView) view.findViewById(R.id.my_order_icon);

		messagelist_layout = view.findViewById(R.id.messagelist_layout);
		// 设置红点
		setRedPoint();
		// 发现入口相关初始化
		initFoundMenuAndListener(view);

	}

	/**
	 * Visibility of every entry other than the found menu and user header is only applied when
	 * resetViews or the game config response calls these set* methods.
	 */
	private void setGameLayout() {
		// The game entry is shown only when the game menu is enabled and the biz found menu is
		// not; when both are enabled, the found menu wins.
		if (Preferences.getInstance().isMenuGameShow() && !Preferences.getInstance().isShowMenuBiz()) {
			show(mGameLayout);

			// With no custom menu text, the text from the layout stays.
			if (!TextUtils.isEmpty(Preferences.getInstance().getGameMenuText())) {
				mTxtGame.setText(Preferences.getInstance().getGameMenuText());
			}
			if (Preferences.getInstance().getMenuGameInfoShow()) {
				final int menuGameShowType = Preferences.getInstance()
						.getMenuGameShowType();
				LogUtil.d("---menuGameShowType", menuGameShowType + "");
				// Type 0 shows the title alone, type 1 the title plus a rounded icon fetched from
				// the stored URL, type 2 hides the title; any other value leaves the views as they
				// were.
				switch (menuGameShowType) {
				case 0:
					show(mGameTitle);
					hide(imgGame);
					mGameTitle.setText(Preferences.getInstance().getGameTitle());
					break;
				case 1:
					show(mGameTitle);
					show(imgGame);
					mGameTitle.setText(Preferences.getInstance().getGameTitle());
					ImageFetcher.fetch(Preferences.getInstance().getGameIcon(),
							new ImageFetcher.ImageloadCallback() {
								@Override
								public void onSuccess(Bitmap bitmap) {
									Bitmap image = ImageUtil
											.round(bitmap, 45, true);
									imgGame.setImageBitmap(image);
								}
							}, ImageUtil.getDefaultOptions());

					break;
				case 2:
					hide(mGameTitle);
					break;
				}
			} else {
				hide(mGameTitle);
				hide(imgGame);
			}
		} else {
			hide(mGameLayout);
		}
	}

	// 设置发现乘客入口及其子菜单的显示
	private void setFoundMenuLayout() {
		LogUtil.d("---------biz config:"+Preferences.getInstance().getFoundConfigVersion());
		// All three flags are read from Preferences, which saveMenuCommonBizConfig fills from the
		// server response.
		boolean isShowMenuBiz = Preferences.getInstance().isShowMenuBiz();
		boolean isShowBizFood = Preferences.getInstance().isShowMenuBizFood();
		boolean isShowBizGame = Preferences.getInstance().isShowMenuBizGame();
		// With the biz menu off, the found entry is hidden and neither submenu is touched or
		// logged.
		if (!isShowMenuBiz) {
			hide(foundLayout);
			return;
		}
		TraceLog.addLog("menu_found_show", "[pager_id=1][channel_id=201][show_id=1]");
		setFoundMenuDisplay(isShowMenuBiz);
		setFoundSubMenuOneDisplay(isShowBizFood);
		setFoundSubMenuTwoDisplay(isShowBizGame);
		// When food is the only submenu shown, it is moved to the right edge.
		if (isShowBizFood && !isShowBizGame) {
			setSubMenuOneLayout();
		}
		if (isShowBizFood) {
			TraceLog.addLog("menu_found_food_show", "[pager_id=2][channel_id=202][show_id=2]");
		}
		if (isShowBizGame) {
			TraceLog.addLog("menu_found_game_show", "[pager_id=2][channel_id=203][show_id=3]");
		}
	}

	// 设置发现乘客显示或隐藏，标题为空时隐藏
	private void setFoundMenuDisplay(boolean isShowFoundMenu) {
		// The entry stays visible only when it is enabled and has a nonempty stored title;
		// otherwise it falls through to hide().
		if (isShowFoundMenu) {
			show(foundLayout);
			String foundMenuTitle = Preferences.getInstance().getFoundMenuTitle();
			if (!TextUtil.isEmpty(foundMenuTitle)) {
				tvFound.setText(foundMenuTitle);
				return;
			}
		}
		hide(foundLayout);
	}

	// 设置子菜单第1项: 吃喝是否显示，标题为空时不显示
	private void setFoundSubMenuOneDisplay(boolean isShowFoundSubMenuOne) {
		// A submenu that is enabled but has an empty title is made invisible after first being
		// shown.
		if (isShowFoundSubMenuOne) {
			show(found_submenu_one_layout);
			String MenuBizFoodTitle = Preferences.getInstance().getMenuBizFoodTitle();
			if (!TextUtil.isEmpty(MenuBizFoodTitle)) {
				tvMenuOne.setText(MenuBizFoodTitle);
				return;
			}
		}
		invisible(found_submenu_one_layout);
	}

	// 设置子菜单第2项: 好玩是否显示，标题为空时不显示
	private void setFoundSubMenuTwoDisplay(boolean isShowFoundSubMenuTwo) {
		if (isShowFoundSubMenuTwo) {
			show(found_submenu_two_layout);
			String MenuBizGameTitle = Preferences.getInstance().getMenuBizGameTitle();
			if (!TextUtil.isEmpty(MenuBizGameTitle)) {
				tvMenuTwo.setText(MenuBizGameTitle);
				return;
			}
		}
		invisible(found_submenu_two_layout);
	}

	// 只显示吃喝入口时，将其靠右对齐
	private void setSubMenuOneLayout() {
		// Adds ALIGN_PARENT_RIGHT to the existing params; no code here removes the rule, so it
		// stays on this view's params.
		RelativeLayout.LayoutParams walletLayoutParams = (RelativeLayout.LayoutParams) found_submenu_one_layout
				.getLayoutParams();
		walletLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		found_submenu_one_layout.setLayoutParams(walletLayoutParams);
	}

	private void setMallLayout() {
		// Utils.isShowMall alone decides whether the mall entry is shown.
		boolean hasChina = Utils.isShowMall();
		if (hasChina) {
			show(mallLayout);

		} else {
			hide(mallLayout);
		}
	}

	private void setInviteFriendLayout() {
		boolean isinviteswitch = Preferences.getInstance().isInviteSwitch();
		// The invite entry needs both the stored switch and a nonempty invite URL, since the click
		// opens that URL.
		boolean isSwhoInvite = isinviteswitch
				&& !TextUtil.isEmpty(Preferences.getInstance()
						.getInviteSwitchUrl());
		LogUtil.d("menu", "isinviteswitch:" + isinviteswitch
				+ "  isSwhoInvite:" + isSwhoInvite);
		if (isSwhoInvite) {
			show(mRelativeInvite);
			show(mViewInviteLine);

			String inviteSwitchTile = Preferences.getInstance()
					.getInviteSwitchTitle();
			String title = inviteSwitchTile;
			// An empty stored title falls back to the invite_friend string resource.
			if (TextUtil.isEmpty(inviteSwitchTile)) {
				title = getResources().getString(R.string.invite_friend);
			}
			mTxtInvite.setText(title);
		} else {
			hide(mRelativeInvite);
			hide(mViewInviteLine);
		}
	}

	private void loadActivityImg() {
		// With no cached picture URL, the activity data is requested; its success handler calls
		// back into this method only when a picture URL arrived, so the retry goes to the fetch
		// branch.
		if (TextUtil.isEmpty(Constant.actyData.picUrl)) {
			getActivityData();
		} else {
			if (Constant.actyData != null) {
				if (!TextUtil.isEmpty(Constant.actyData.picUrl)) {
					ImageFetcher.fetch(Constant.actyData.picUrl,new ImageFetcher.ImageloadCallback() {
								@Override
								public void onSuccess(Bitmap bitmap) {
									// On a loaded bitmap the rounded banner replaces the bottom
									// logo image; until then the logo stays.
									if (bitmap != null) {
										imgviewBussiness.setImageBitmap(ImageUtil.round(bitmap, 5, true));
										imgviewBussiness.setVisibility(View.VISIBLE);
										imgBottom.setVisibility(View.GONE);
										TraceLog.addLog("pxxmenu_banner_ck");
									}
								}
							}, ImageUtil.getDefaultOptions());
				}
			}

		}
	}

	// 公告消息
	private void setNoticationMessage() {
		// Shows or hides the message entry from the stored notice flag on each resetViews.
		boolean isMessage = Preferences.getInstance().isNoticationMessage();
		if (isMessage) {
			messagelist_layout.setVisibility(View.VISIBLE);
		} else {
			messagelist_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置红点
	 */
	private void setRedPoint() {
		// A value of 1 selects the red wallet icon; any other value selects the normal one.
		int redPoint = VoucherHelper.getVoucherRedPointFromNative();
		if (redPoint == 1) {
			imgWallet.setImageResource(R.drawable.menu_icn_wallet_red);
		} else {
			imgWallet.setImageResource(R.drawable.menu_icn_wallet);
		}

		// The invite, message and game badges each follow their own stored boolean flag.
		boolean isShowInviteRed = Preferences.getInstance().isInviteRedPoint();

		LogUtil.d("menu", "isShowInviteRed:" + isShowInviteRed);

		// 邀请红点
		if (isShowInviteRed) {
			imgInvite.setImageResource(R.drawable.menu_icn_invitation_red);
		} else {
			imgInvite.setImageResource(R.drawable.menu_icn_invitation);
		}

		// 消息红点
		boolean isShowRed = Preferences.getInstance().getMessageHasNew();
		if (isShowRed) {
			imgMessageRedPoi.setImageResource(R.drawable.menu_icn_message_red);
		} else {
			imgMessageRedPoi.setImageResource(R.drawable.menu_icn_message);
		}
		//游戏红点控制
		boolean isShowGameRed = Preferences.getInstance().isMenuGameRedPoint();
		if (isShowGameRed) {
			imgGameRedPoi.setImageResource(R.drawable.menu_icn_game_new);
		}else {
			imgGameRedPoi.setImageResource(R.drawable.menu_icn_game);
		}
		// 订单IM未读红点
		checkIMUnread();
	}
	
	/**
	 * Only turns the order badge on; it is turned off by the my-order click, which also clears the
	 * stored flag.
	 */
	public void checkIMUnread() {
		
		try {
			boolean isIMUnread = Preferences.getInstance().getIMUnreadFlag();
			if (isIMUnread) {
				imgOrderIcon.setImageResource(R.drawable.menu_icn_order_redpoint);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reapplies every stored setting to the bound views; setConfigView runs last and adds rows
	 * only on its first call for each view.
	 */
	public void resetViews() {
		setGameLayout();
		setFoundMenuLayout();
		setMallLayout();
		setInviteFriendLayout();
		loadActivityImg();
		setListeners();
		setRedPoint();
		setNoticationMessage();
		setConfigView(view);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with removal in onPause, so login callbacks reach the menu only while it is
		// resumed.
		ListenerHub.addLoginListener(mLoginListener);
		updatePhone();
		// The virtual mobile number is requested again on each resume and stored in Constant.
		getVirtualMobile();
	}

	/**
	 * Each call replaces the listeners, so repeated resetViews calls do not stack them.
	 */
	private void setListeners() {
		imgviewBussiness.setOnClickListener(imgClickListener);

		// 我的订单
		mMyOrderLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The order list is opened only when the manager exists; the menu is still closed
				// and the badge cleared either way.
				if (FragmentMgr.getInstance() != null) {
					FragmentMgr.getInstance().showMyOrdersFragment();
				}
				closeFragmentDelayed();
				// Opening the orders clears the stored IM unread flag and resets the icon at once,
				// without waiting for setRedPoint.
				Preferences.getInstance().setIMUnreadFlag(false);
				imgOrderIcon.setImageResource(R.drawable.menu_icn_order);
				TraceLog.addLog("pxxmenu101_ck");
			}
		});

		// 我的钱包
		mWalletLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				TraceLog.addLog("pxxmenu102_ck");
				// The voucher flag is stored before the page opens; setRedPoint at the end then
				// redraws the icons.
				Preferences.getInstance().setVoucherPointFlag(2);
				String url = CommonRequest.getMyWallet();
				KDPreferenceDrive.User user = DriveAccountManager.getInstance().user;
				// The pid and token are appended only when the driving-account user exists and has
				// a nonempty token, e.g. base + "?daijia_pid=7&daijia_token=abc".
				if (user != null) {
					if (!TextUtil.isEmpty(user.pid + "")
							&& !TextUtil.isEmpty(user.token)) {
						url = url + "?daijia_pid=" + user.pid
								+ "&daijia_token=" + user.token;
					}
				}
				String title = ResourcesHelper.getString(R.string.wallet_title);
				WebViewModel model = new WebViewModel();
				model.isSupportCache = false;
				model.title = title;
				model.isPostBaseParams = true;
				model.url = url;
				model.isShowCloseView = false;
				Intent intent = new Intent(getActivity(), WalletWebActivity.class);
				intent.putExtra("data_model", model);
				startActivity(intent);

				setRedPoint();
			}
		});

		// 推荐好友
		mRelativeInvite.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				String title = ResourcesHelper
						.getString(R.string.tellfriend_title);
				WebViewModel model = new WebViewModel();
				model.isSupportCache = false;
				model.title = title;
				TraceLog.addLog("pxxmenu105_ck");
				model.url = Preferences.getInstance().getInviteSwitchUrl();
				Intent intent = new Intent(getActivity(), WebActivity.class);
				intent.putExtra("data_model", model);
				startActivity(intent);
				// Opening the invite page clears its stored badge flag, and setRedPoint then
				// redraws the plain icon.
				Preferences.getInstance().setInviteRedPoint(false);
				setRedPoint();

			}
		});

		// 我的商城
		mallLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				TraceLog.addLog("pxxmenu104_ck");

				// The mall always opens the fixed release URL from Constant.
				String url = Constant.MY_MALL_WEB_URL_RELEASE;

				WebViewModel model = new WebViewModel();
				model.isSupportCache = false;
				model.url = url;
				model.title = ResourcesHelper.getString(R.string.my_mall);
				Intent intent = new Intent(getActivity(), WebActivity.class);
				intent.putExtra("data_model", model);
				startActivity(intent);
			}
		});

		// 系统设置
		mSettingLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				TraceLog.addLog("pxxmenu108_ck");
				FragmentMgr.getInstance().showSetupFragment();
				closeFragmentDelayed();
			}
		});

		// 消息提醒列表
		messagelist_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				TraceLog.addLog("pxxmenu103_ck");
				WebViewModel model = new WebViewModel();
				model.title = ResourcesHelper
						.getString(R.string.my_messagelist);
				model.url = Constant.NOTICE_MESSAGELIST_URL;
				Intent intent = new Intent(getActivity(),
						MessageListActivity.class);
				intent.putExtra("data_model", model);
				startActivity(intent);

				// Only the icon is reset here; the stored new-message flag is not changed, so the
				// next setRedPoint draws the icon from the stored value again.
				imgMessageRedPoi.setImageResource(R.drawable.menu_icn_message);
			}
		});

		mGameLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Ignores a second tap that comes too soon, so one click does not open the game
				// page twice.
				if (Utils.isFastDoubleClick()) {
					return;
				}
				
				TraceLog.addLog("menu_game_click");
				String url = Preferences.getInstance().getGameH5Url();
				LogUtil.d("------game url:" + url);
				WebViewModel model = new WebViewModel();
				model.isSupportCache = false;
				model.url = url;
				model.source = "menu_game";
				model.title = ResourcesHelper.getString(R.string.menu_gamelist);
				Intent intent = null;
				// The stored game flag picks the page: false opens WebActivity, true opens
				// FoundWebActivity and records that class as the redirect target.
				if (!Preferences.getInstance().getMenuShowGame()) {
					intent = new Intent(getActivity(), WebActivity.class);
				}else {
					model.redirectClassName = FoundWebActivity.class.getName();
					intent = new Intent(getActivity(), FoundWebActivity.class);
				}
				intent.putExtra("data_model", model);
				startActivity(intent);

				// The game badge flag is cleared and the icons redrawn after the page is started.
				Preferences.getInstance().setMenuGameRedPoint(false);
				setRedPoint();
			}
		});
		
		// 发现乘客入口设置
		foundLayout.setOnClickListener(foundSubMenuClickListener);
		// 设置子菜单：吃喝点击监听器
		found_submenu_one_layout.setOnClickListener(foundSubMenuClickListener);
		// 设置子菜单：好玩点击监听器
		found_submenu_two_layout.setOnClickListener(foundSubMenuClickListener);
		// 设置子菜单：吃喝触摸监听器
		found_submenu_one_layout.setOnTouchListener(foundSubMenuTouchListener);
		//设置子菜单：好玩触摸监听器
		found_submenu_two_layout.setOnTouchListener(foundSubMenuTouchListener);
	}

	private LoginListener mLoginListener = new LoginListener() {

		@Override
		public void onLogin(int step, String msg, String phone) {
			updatePhone(phone);
		}

		/**
		 * 用于设置乘客端乘客菜单上红色点
		 */
		@Override
		public void onRedPoint(int redpoint) {
			// Any red-point event redraws every badge from the stored flags; the redpoint argument
			// is not read.
			setRedPoint();
			LogUtil.d("---redpoint--mLoginListener--:"
					+ Preferences.getInstance().getVoucherPointFlag());
			TraceDebugLog.debugLog("MenuFragment mLoginListener RedPoint:"
					+ Preferences.getInstance().getVoucherPointFlag());
		}
	};

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onPause() {
		super.onPause();
		ListenerHub.removeLoginListener(mLoginListener);
	}

	@Override
	public void onDestroy() {
		// Removes both listeners registered at creation; the location listener may still be
		// present if no usable fix arrived.
		UserInfoHelper.removeListener(infoListener);
		ListenerCollection.removeLocationListener(locationInterface);
		super.onDestroy();
	}

	/**
	 * With no argument the stored phone is shown; otherwise the first argument is used and the
	 * rest are ignored.
	 */
	public void updatePhone(String... phones) {
		// Returns early while the phone view is unbound.
		if (mPhone == null) {
			return;
		}

		String phonenum = null;
		if (CollectionUtil.isEmpty(phones)) {
			phonenum = Preferences.getInstance().getPhone();
		} else {
			phonenum = phones[0];
		}
		mPhone.setText(phonenum);
	}

	private void getActivityData() {
		// 没有token时不请求
		if (TextUtil.isEmpty(Preferences.getInstance().getToken())) {
			return;
		}
		CommonRequest
				.doGetActivityInfo(new ResponseListener<ActivityData>() {

					@Override
					public void onSuccess(ActivityData data) {
						super.onSuccess(data);
						// The response is copied field by field into the shared Constant.actyData,
						// which the banner click listener also reads.
						Constant.actyData.activityTitle = data.activityTitle;
						Constant.actyData.code = data.code;
						Constant.actyData.picUrl = data.picUrl;
						Constant.actyData.redirect = data.redirect;
						// Stopping on an empty picture URL keeps loadActivityImg from calling
						// getActivityData again and looping requests.
						if (TextUtil.isEmpty(Constant.actyData.picUrl)) {
							return;
						}
						loadActivityImg();
					}
				});
	}

	private void getVirtualMobile() {
		CommonRequest
				.getVirtualMobile(new ResponseListener<CommonVirtualMobile>() {

					@Override
					public void onSuccess(CommonVirtualMobile virutalMobile) {
						super.onSuccess(virutalMobile);
						Constant.virutalMobile = virutalMobile;
					}
				});
	}

	private void getGameConfig() {
		// Both onFail and onError schedule a retry; onSuccess saves the config and redraws the
		// game entry.
		CommonRequest.getGameConfig(new ResponseListener<CommonGame>() {

			@Override
			public void onFail(CommonGame obj) {
				super.onFail(obj);
				reloadGameConfing();
			}
			@Override
			public void onError(CommonGame obj) {
				super.onError(obj);
				reloadGameConfing();
			}

			@Override
			public void onSuccess(final CommonGame game) {
				LogUtil.d("----------getgameconfig:" + game.toString());
				TraceDebugLog.debugLog("-------game config:"+ game.toString());

				saveGame(game);
			}

			private void saveGame(final CommonGame game) {
                if (game != null) {
                    // The config is saved only when its version differs from the stored one:
                    // stored "3" and received "3" means no writes and no redraw.
                    if (!Preferences.getInstance().getGameVersion().equals(game.gameVersion)) {
                        TraceDebugLog.debugLog("-------game saved---");

                        Preferences.getInstance().setGameVersion(game.gameVersion);
                        Preferences.getInstance().setGameTitle(game.gameTitle);
                        Preferences.getInstance().setGameH5Url(game.gameh5_url);
                        Preferences.getInstance().setGameIcon(game.gameIconurl);

                        // The game menu counts as shown only when gameMenuShow is 1 and the H5 URL
                        // is nonempty.
                        boolean isMenuGameShow = (game.gameMenuShow == 1 && !TextUtils.isEmpty(game.gameh5_url)) ? true : false;

                        Preferences.getInstance().setMenuGameShow(isMenuGameShow);
					    // Game info display is switched on by every saved config; the show type
					    // then decides what is drawn.
					    Preferences.getInstance().setMenuGameInfoShow(true);
					    Preferences.getInstance().setMenuGameShowType(game.gameShowType);
					    // 游戏动态入口数据存储
					    Preferences.getInstance().setGameFootBarShowTips(game.gameFootBarShowTips);
						// 游戏菜单标题
						Preferences.getInstance().setGameMenuText(game.gameMenuText);
                        Preferences.getInstance().setMenuShowGame(game.isGame);
                        if (isMenuGameShow) {
                        	TraceDebugLog.debugLog("-------game saved---isMenuGameShow"+isMenuGameShow);
                        	
                            // 设置游戏是否有更新
                        	boolean isHasNew = false;
                        	// With no stored game id the badge is turned on; otherwise it is
                        	// turned on only when the id changed, e.g. stored "a" and received
                        	// "b".
                        	if (TextUtils.isEmpty(Preferences.getInstance().getGameID())) {
                        		Preferences.getInstance().setMenuGameRedPoint(true);
							}else {
								
								if (!Preferences.getInstance().getGameID().equals(game.gameId)) {
									isHasNew = true;
								}
								if (isHasNew) {
	                                Preferences.getInstance().setMenuGameRedPoint(true);
	                            }
							}
                            // The new id is stored after the comparison, so the same id in the
                            // next config does not raise the badge again.
                            Preferences.getInstance().setGameID(game.gameId);
                            Preferences.getInstance().setGameShow4FootBar(game.gameShow4FootBar == 1 ? true : false);
                        }
                        
                        // Redraws the entry from the values just stored; an unchanged version
                        // skips this.
                        setGameLayout();

                    }
                }
            }
		});

	}

	private void reloadGameConfing(){
        // With MAX_REQ_COUNT 1 the counter goes 0 to 1 to 2 and the third failure stops: at most
        // two retries.
        if(getGameConfingCount > MAX_REQ_COUNT){
            return;
        }
        
        getGameConfingCount ++;
        // The retry runs 5 seconds later on the shared scheduler's thread, not directly in the
        // failure callback.
        scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                getGameConfig();
            }
        }, 5, TimeUnit.SECONDS);
        
    }
	/**
	 * 发现
	 */
	private void getMenuCommonBizConfig() {
		LogUtil.d("--------------------bize---------");
		// onError and onFail schedule a retry, onSuccess saves the config, and onFinish redraws
		// the found entries from Preferences.
		CommonRequest.getMenuCommonBizConfig(new ResponseListener<CommonBizConfig>() {

			@Override
			public void onError(CommonBizConfig obj) {
				reloadMenuCommonBizConfig();// 失败的时候重新请求
			}

			@Override
			public void onFail(CommonBizConfig obj) {
				reloadMenuCommonBizConfig();
			}
			
			@Override
			public void onFinish(CommonBizConfig obj) {
				setFoundMenuLayout();
			}

			@Override
			public void onSuccess(CommonBizConfig bizInfo) {
				saveMenuCommonBizConfig(bizInfo);
			}
		});
	}

	private void reloadMenuCommonBizConfig(){
        // The same cap as the game config: at most two retries for this instance, each 5 seconds
        // after a failure.
        if(getCount > MAX_REQ_COUNT){
            return;
        }
        
        getCount ++;
        scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                getMenuCommonBizConfig();
            }
        }, 5, TimeUnit.SECONDS);
        
    }

	private void saveMenuCommonBizConfig(CommonBizConfig obj) {
		if (obj != null) {
			Preferences config = Preferences.getInstance();
			LogUtil.d("---------biz config:"+obj.toString()+" v:"+config.getFoundConfigVersion());
			// Every field is overwritten together, and only when the server version differs from
			// the stored one; the same version leaves all stored values as they were.
			if (!config.getFoundConfigVersion().equals(obj.version)) {
				config.setFoundConfigVersion(obj.version);
				
				config.setFoundMenuH5Url(obj.menuBizUrl);
				config.setFoundMenuTitle(obj.menuBizTitle);
				
				config.setFoundMenuIsShow(obj.isShowMenuBiz);
				
				config.setIsNewFoundUrl(obj.isNewTaxiFind);//设置url是新的
				
				//乘客端吃喝
				config.setMenuBizFoodIcon(obj.menuBizFoodIcon);
				config.setMenuBizFoodTitle(obj.menuBizFoodTitle);
				config.setShowMenuBizFood(obj.isShowMenuBizFood);
				config.setMenuBizFoodUrl(obj.menuBizFoodUrl);
				//乘客端好玩
				config.setMenuBizGameIcon(obj.menuBizGameIcon);
				config.setMenuBizGameTitle(obj.menuBizGameTitle);
				config.setShowMenuBizGame(obj.isShowMenuBizGame);
				config.setMenuBizGameUrl(obj.menuBizGameUrl);
				
                // 是否显示底部发现图标
                config.setIsNewFound(obj.isShowFootBarTaxi);
                
                // 底部发现图标类型
                boolean showGame = (obj.footbarTaxiType == 1) ? true : false;
                config.setBizShow4FootBar(showGame);
                
                // 显示类型
                config.setBizFootBarShowType(obj.footbarTaxiTipType);
                
                // 提示文字
                config.setBizFootBarShowTips(obj.footbarTaxiTip);
                
                // 提示图标地址
                config.setBizGameIcon(obj.footbarTaxiTipIcon);
                
                config.setBizGameH5Url(obj.footbarTaxiUrl);
                //FootBar上图标指定
                config.isShowFootBarFood(obj.isShowFootBarFood);
				config.setFootbarFoodIcon(obj.footbarFoodIcon);
				config.setFootbarFoodTip(obj.footbarFoodTip);
				config.setFootbarFoodTitle(obj.footbarFoodTitle);
				config.setFootbarFoodUrl(obj.footbarFoodUrl);
				
				config.isShowFootBarGame(obj.isShowFootBarGame);
				config.setFootbarGameIcon(obj.footbarGameIcon);
				config.setFootbarGameTip(obj.footbarGameTip);
				config.setFootbarGameTitle(obj.footbarGameTitle);
				config.setFootbarGameUrl(obj.footbarGameUrl);
			}
		}
	}
	/**
     * 设置左侧菜单
     */
    private void setConfigView(RelativeLayout rootView){
        // Reads the stored JSON array; an empty string means no extra rows.
        String cData = Preferences.getInstance().getPublicize();
        if(TextUtil.isEmpty(cData)){
            return;
        }
        // The static flag is set before parsing, so rows are added at most once per inflated
        // view; onCreateView clears it. A string that fails to parse is not tried again for that
        // view.
        if(rootView == null || isLoadConfigMenu){
            return;
        }
        isLoadConfigMenu = true;
        JSONArray array = null;
        try {
            // A string that is not a JSON array is logged and skipped, and the flag above is
            // already set.
            array = new JSONArray(cData);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        if(array == null){
            return;
        }
        for(int i = array.length() - 1;i >= 0; i--){
            JSONObject jo = array.optJSONObject(i);
            if(jo == null){
                continue;
            }
            // optInt returns 0 when "is_show" is missing, so entries without it are skipped like
            // entries set to 0.
            if(jo.optInt("is_show") == 0){
                continue;
            }
            String icon = jo.optString("icon");
            String title = jo.optString("title");
            String url = jo.optString("url");
            // The array index is passed on to give each row's icon a view id.
            buildConfigView(rootView, icon,title,url, i);
        }
    }
    /**
     * 添加内容到根view，插在推荐好友之后
     */
    private void buildConfigView(RelativeLayout rootView, String icon, String title, final String url, int index){
        // Rows are built in code with pixel sizes: 120 px high, 50 px side margins, 17 px top
        // margin, a 60 x 60 icon and 46 px title text.
        LinearLayout llList = (LinearLayout) rootView.findViewById(R.id.mlist);

        RelativeLayout.LayoutParams rlParams0 = null;
        RelativeLayout.LayoutParams rlParams1 = null;

        RelativeLayout rLayForIcon = new RelativeLayout(getActivity());
        rLayForIcon.setBackgroundResource(R.drawable.menu_item_selector);
        LinearLayout.LayoutParams llParams0 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 120);
        llParams0.leftMargin = 50;
        llParams0.rightMargin = 50;
        llParams0.topMargin = 17;
        llParams0.gravity = Gravity.CENTER_VERTICAL;
        rLayForIcon.setLayoutParams(llParams0);
        // A row click opens its URL in WebActivity with caching off and no title set.
        rLayForIcon.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                WebViewModel model = new WebViewModel();
                model.url = url;
                model.isSupportCache = false;
                
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("data_model", model);
                getActivity().startActivity(intent);
            }
        });
        
        ImageView ivIcon = new ImageView(getActivity());
        // The id is index + 1, so index 0 gives id 1 and no row icon gets 0; the title uses it for
        // its RIGHT_OF rule inside the same row.
        ivIcon.setId(index + 1);
        rlParams0 = new RelativeLayout.LayoutParams(60, 60);
        rlParams0.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
        rlParams0.addRule(RelativeLayout.CENTER_VERTICAL, 1);
        rlParams0.leftMargin =34;
        ivIcon.setLayoutParams(rlParams0);
        ImageFetcher.fetch(icon, ivIcon);
        TextView tvTitle = new TextView(getActivity());
        rlParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlParams1.addRule(RelativeLayout.CENTER_VERTICAL, 1);
        rlParams1.leftMargin = 32;
        rlParams1.addRule(RelativeLayout.RIGHT_OF, ivIcon.getId());
        tvTitle.setText(title);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 46);
        tvTitle.setTextColor(getResources().getColor(R.color.dark_gray));
        tvTitle.setLayoutParams(rlParams1);

        rLayForIcon.addView(ivIcon);
        rLayForIcon.addView(tvTitle);

        // indexOfChild returns -1 when the invite row is not a direct child of mlist; the insert
        // index is then 0 and the row goes to the top. Every row is inserted right after the
        // invite row, so later calls land above earlier ones; setConfigView therefore passes the
        // entries last to first to keep their configured order.
        int imRelative = llList.indexOfChild(mRelativeInvite);
        
        // The row is scaled here because onViewCreated scaled the tree before this row existed.
        WindowUtil.resizeRecursively(rLayForIcon);

        if(imRelative + 1>llList.getChildCount()){
            llList.addView(rLayForIcon, imRelative);
        }else{
            llList.addView(rLayForIcon, imRelative + 1);
        }
    }
}
