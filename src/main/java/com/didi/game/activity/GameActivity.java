/*
 * Shows an H5 game full screen in the inherited web page host and floats a draggable menu icon
 * over it. onCreate sets the window flags and puts the page model into the intent as data_model
 * before calling super. After super it hides the title bar, adds a native login function to the JS
 * bridge, builds the menu and builds the share channel list. The icon docks half off screen
 * through delayed mHandler messages and toggles a drawer with exit, share and shortcut buttons.
 * The shortcut intent stores the game as plain extras, and handleIntent reads them back when no
 * serialized game is passed.
 */
package com.didi.game.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OneKeyShareModel;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.didi.common.config.Preferences;
import com.didi.common.helper.SUUIDHelper;
import com.didi.common.helper.ToastHelper;
import com.didi.common.ui.component.UiHelper;
import com.didi.common.ui.webview.JSBridgeCallBack;
import com.didi.common.ui.webview.JavascriptBridge;
import com.didi.common.ui.webview.JavascriptBridge.Function;
import com.didi.common.ui.webview.WebActivity;
import com.didi.common.ui.webview.WebViewModel;
import com.didi.common.ui.webview.WebViewToolDialog;
import com.didi.common.ui.webview.WebViewToolModel;
import com.didi.common.util.Constant;
import com.didi.common.util.DiDiShareUtil;
import com.didi.common.util.ImageUtil;
import com.didi.common.util.LogUtil;
import com.didi.common.util.MD5;
import com.didi.common.util.MarketChannelHelper;
import com.didi.common.util.TextUtil;
import com.didi.common.util.TraceDebugLog;
import com.didi.common.util.TraceLog;
import com.didi.common.util.TraceNetLog;
import com.didi.common.util.Utils;
import com.didi.common.util.WindowUtil;
import com.didi.frame.MainActivity;
import com.didi.frame.business.OrderHelper;
import com.didi.game.common.listener.EsGameOnDriverPositionReceivedListener;
import com.didi.game.model.H5game;
import com.didi.taxi.helper.TaxiPushHelper;
import com.garvidor.didi.psnger.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * The menu icon and the three drawer buttons are all handled in the single onClick switch below.
 */
public class GameActivity extends WebActivity implements OnClickListener {
	/** Activity标签 */
	protected static final String TAG = GameActivity.class.getSimpleName();
	/* 隐藏菜单图标停靠时间间隔 */
	protected static final int ALIGNPARENT_COUNTDOWN_TIME = 5000;
	/** 菜单变大小的动画时间 */
	protected static final int MENU_SCALE_INTERVAL = 300;
	/** 隐藏菜单图标 */
	protected static final int MSG_HIDE_FLOAT_MENU_TO_LEFT = 101;
	/**
	 * Both hide messages carry the icon's top margin in arg1, and every pending one is removed
	 * before a new touch, a rotation or teardown.
	 */
	protected static final int MSG_HIDE_FLOAT_MENU_TO_RIGHT = 102;
	/* 在intent中传递H5game对象 */
	public static final String GAME_EXTRA = "game";
	/* 快捷启动对应的请求关键字 */
	public static final String INTENT_H5_ACTION = "didi.psnger.intent.action.OPEN_H5_GAME";
	/**
	 * Extra keys written into the shortcut intent; handleIntent reads the same keys back when no
	 * serialized game is present.
	 */
	public static final String GAME_ID = "ID";
	public static final String GAME_NAME = "name";
	public static final String GAME_URL = "url";
	public static final String GAME_ICON = "icon";
	public static final String GAME_SHARE_URL = "shareUrl";

	/**
	 * Fixed view id for the floating icon, so the drawer can be laid out LEFT_OF or RIGHT_OF it
	 * and onClick can recognise it.
	 */
	private static final int ICON_ID = 1;

	/** 传递的游戏对象 */
	private H5game mGame;

	/** webviewModel内数据 */
	private List<WebViewToolModel> mWebViewToolModel;

	private JavascriptBridge mJsBridge;

	/**
	 * CHANNEL_ARRAY, CHANNEL_TYPE, CHANNEL_ICON and CHANNEL_NAME are parallel arrays read with one
	 * index in initShare, so all four must keep the same length and order.
	 */
	private static final String[] CHANNEL_ARRAY = { WechatMoments.NAME,
			Wechat.NAME, QQ.NAME, QZone.NAME, SinaWeibo.NAME };

	private static final String[] CHANNEL_TYPE = { "share_weixin_timeline",
			"share_weixin_appmsg", "share_qq_appmsg", "share_qzone",
			"share_sina_weibo" };

	private static final int[] CHANNEL_ICON = { R.drawable.share_btn_weixincircle_normal,
			R.drawable.share_btn_weixin_normal,
			R.drawable.share_btn_qq_normal, R.drawable.share_btn_qzone_normal,
			R.drawable.share_btn_weibo_normal };

	private static final String[] CHANNEL_NAME = { "微信朋友圈", "微信好友", "QQ", "QQ空间",
			"新浪微博" };

	private ImageView mMenuIcon;
	private View mMenuDrawer;
	private View mMenuLeftArrow;
	private View mMenuRightArrow;

	/** 隐藏按钮相关的handler */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Docks the icon to the chosen edge with half its width past the screen and the top
			// taken from arg1, then hides the drawer; a 100 px wide icon gets a margin of -50.
			switch (msg.what) {
			case MSG_HIDE_FLOAT_MENU_TO_LEFT:
				LayoutParams params = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
				params.topMargin = msg.arg1;
				params.leftMargin = -mMenuIcon.getWidth() / 2;
				mMenuIcon.setLayoutParams(params);
				mMenuDrawer.setVisibility(View.GONE);
				break;
			case MSG_HIDE_FLOAT_MENU_TO_RIGHT:
				params = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				params.topMargin = msg.arg1;
				params.rightMargin = -mMenuIcon.getWidth() / 2;
				mMenuIcon.setLayoutParams(params);
				mMenuDrawer.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Callback for the share dialog; only showShareView acts, opening the share sheet and logging
	 * one event per known platform, while every other callback is empty.
	 */
	private JSBridgeCallBack mJsCallback = new JSBridgeCallBack() {
		@Override
		public void webRedirect(WebViewToolModel webViewToolModel) {

		}

		@Override
		public void showShareView(OneKeyShareModel floatShareView) {
			DiDiShareUtil.show(GameActivity.this, floatShareView, null);
			// A platform outside these five is still shared but logs no event.
			if (WechatMoments.NAME.equals(floatShareView.mPlatform)) {
				TraceLog.addLog("h5game_share_wechatmoments");
			} else if (Wechat.NAME.equals(floatShareView.mPlatform)) {
				TraceLog.addLog("h5game_share_wechat");
			} else if (QQ.NAME.equals(floatShareView.mPlatform)) {
				TraceLog.addLog("h5game_share_QQ");
			} else if (QZone.NAME.equals(floatShareView.mPlatform)) {
				TraceLog.addLog("h5game_share_qzone");
			} else if (SinaWeibo.NAME.equals(floatShareView.mPlatform)) {
				TraceLog.addLog("h5game_share_sinaweibo");
			}
		}
	
		
		@Override
		public void showShareDialogEntrance() {}
		@Override
		public void showEntrance() {}
		@Override
		public void setWebViewToolData(List<WebViewToolModel> dataList,
				String CallbackMethodName) {}
		@Override
		public void refresh() {}
		@Override
		public void onLoginTokenValidate(WebViewModel callBack) {}
		@Override
		public void invokeEntrance() {}
		@Override
		public void hideEntrance() {}
		@Override
		public void selectPic(int maxCount, int type, int callBackId) {}
		@Override
		public void close() {}
	};

	/** 添加JS功能 */
	private void addJavaScriptInterfaces() {
		// Opens MainActivity, then one second later closes its drawer, prompts login with this
		// game in the bundle and the isFromGame flag, and finishes this activity.
		mJsBridge.addFunction("callNativeLogin", new Function() {
			@Override
			public String execute(JSONObject params) {
				
				Intent intent = new Intent(GameActivity.this, MainActivity.class);
				GameActivity.this.startActivity(intent);
				
				// The runnable calls MainActivity.getActivity() on the activity just started, so
				// it runs 1000 ms later instead of right away.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						MainActivity.getActivity().closeDrawer();
						Bundle bundle = new Bundle();
						bundle.putBoolean("isFromGame", true);
						bundle.putSerializable(GAME_EXTRA, mGame);
						UiHelper.promptLoginDialog(getResources().getString(R.string.login_fail), bundle);
						
						GameActivity.this.finish();
					}
				}, 1000);
				
				// Returns null, so no value is handed back to the page.
				return null;
			}
		});

	}

	/**
	 * 用于生成URL
	 */
	public static String appendParamsToUrl(String url, AjaxParams params) {
		// A null url yields null, and null params return the url unchanged.
		if (url == null) {
			return null;
		}

		if (params != null) {
			StringBuilder sb = new StringBuilder();
			sb.append(url);
			// Adds a separator only when needed: "a?x=1" gets "&", while "a?" and "a?x=1&" get
			// none, and "a" gets "?".
			if (url.contains("?")) {
				if (!url.endsWith("?") && !url.endsWith("&")) {
					sb.append("&");
				}
			} else {
				sb.append("?");
			}

			sb.append(params.toString());
			return sb.toString();
		}

		return url;
	}

	/** 设置是否显示游戏菜单栏面板 */
	private void changeMenuDrawerVisibility() {
		// True when the icon's centre is right of the screen midline: width 1080, left 900 and
		// icon 100 give 540 - 900 - 50 = -410, so isRight.
		boolean isRight = ((WindowUtil.getWindowWidth() / 2 - mMenuIcon
				.getLeft() - mMenuIcon.getWidth() / 2) < 0 ? true : false);
		if (mMenuDrawer.getVisibility() == View.VISIBLE) {
			Animation animation;
			if (isRight) {
				// On the right side the drawer shrinks toward its own right edge, otherwise toward
				// the default pivot at its left edge; it becomes GONE only once the animation
				// ends.
				animation = new ScaleAnimation(1, 0, 1, 1, Animation.RELATIVE_TO_SELF,
						1, Animation.RELATIVE_TO_SELF, 0);
			} else {
				animation = new ScaleAnimation(1, 0, 1, 1);
			}
			animation.setDuration(MENU_SCALE_INTERVAL);
			animation.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					mMenuDrawer.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
			mMenuDrawer.startAnimation(animation);

		} else {
			Animation animation;
			if (isRight) {
				animation = new ScaleAnimation(0, 1, 1, 1,
						Animation.RELATIVE_TO_SELF, 1,
						Animation.RELATIVE_TO_SELF, 0);
			} else {
				animation = new ScaleAnimation(0, 1, 1, 1);
			}
			animation.setDuration(MENU_SCALE_INTERVAL);
			// Visibility is set first, so the drawer is drawn while it grows from zero width.
			mMenuDrawer.setVisibility(View.VISIBLE);
			mMenuDrawer.startAnimation(animation);
		}
	}

	/**
	 * 创建桌面快捷方式
	 */
	private void createDesktopShortcut() {
			// Runs on a worker thread because the icon bitmap is fetched from its URL; with no
			// icon URL, no game URL or no bitmap, it returns without creating a shortcut.
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (TextUtil.isEmpty(mGame.getIconUrl())
							|| TextUtil.isEmpty(mGame.getUrl())) {
						return;
					}
					Bitmap bitmap = ImageUtil.fetchBitmap(mGame.getIconUrl());
					if (bitmap == null) {
						return;
					}

					// The launch intent carries only the game's string fields, which handleIntent
					// uses to rebuild the game.
					Intent gameIntent = new Intent(INTENT_H5_ACTION);
					gameIntent.putExtra(GAME_ID, mGame.getID());
					gameIntent.putExtra(GAME_NAME, mGame.getName());
					gameIntent.putExtra(GAME_URL, mGame.getUrl());
					gameIntent.putExtra(GAME_ICON, mGame.getIconUrl());
					gameIntent.putExtra(GAME_SHARE_URL, mGame.getShareUrl());

					Intent shortcut = new Intent();
					shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, gameIntent);
					shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,
							mGame.getName());
					shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
					// The duplicate flag false asks the launcher not to add a second shortcut with
					// the same name.
					shortcut.putExtra("duplicate", false);

					shortcut.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
					sendBroadcast(shortcut);
				}
			}).start();
	}

	/**
	 * Copies the game's title, URL and share fields into a page model, appends the signed query
	 * parameters to the URL and turns isPostBaseParams off.
	 */
	private WebViewModel genGameWebViewModel(H5game game) {
		WebViewModel model = new WebViewModel();
		model.title = game.getName();
		model.url = game.getUrl();
		model.share_title = game.getName();
		model.share_content = "滴滴游戏-" + game.getName();
		model.share_icon_url = game.getIconUrl();
		model.share_url = game.getShareUrl();
		model.source = game.getSource();

		String suuid = SUUIDHelper.getDiDiSUUID();
		AjaxParams params = new AjaxParams();
		params.put("appId", mGame.getID());
		params.put("token", Preferences.getInstance().getToken());
		params.put("channel", MarketChannelHelper.getChannelID());
		params.put("suuid", suuid);
		params.put("platform", "1");
		params.put("datatype", "1");
		params.put("appversion", Utils.getCurrentVersion());
		// susig is the MD5 of suuid joined with Constant.SIGN_KEY, with the first three characters
		// dropped and the rest lower-cased.
		params.put("susig", MD5.toMD5(suuid + Constant.SIGN_KEY).substring(3)
				.toLowerCase());
		model.url = appendParamsToUrl(model.url, params);
		model.isPostBaseParams = false;
		return model;
	}

	
	private void hideTitileBar() {
		// Looks the title bar up by id, so it runs only after super.onCreate in onCreate.
		findViewById(R.id.web_title_bar).setVisibility(View.GONE);
	}
	/** 菜单初始化参数 */
	private LayoutParams getMenuIconLayoutInitParams() {
		LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		// Start spot is 40 px from the top with half the icon hidden past the left edge; before
		// the first layout pass getWidth() is 0, so the margin is then 0.
		params.topMargin = 40;
		params.leftMargin = -mMenuIcon.getWidth() / 2;
		return params;
	}

	/** 抽屉在图标左侧打开时的布局参数 */
	private LayoutParams getMenuInLeftLayoutParams() {
		LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Opens the drawer left of the icon; this also shows the right arrow and hides the left
		// one, so calling it changes the drawer even before the params are applied.
		params.addRule(RelativeLayout.LEFT_OF, ICON_ID);
		params.addRule(RelativeLayout.ALIGN_TOP, ICON_ID);
		mMenuLeftArrow.setVisibility(View.GONE);
		mMenuRightArrow.setVisibility(View.VISIBLE);
		// Centres the drawer on the icon vertically: an icon 100 high and a drawer 60 high give 50
		// - 30 = 20.
		params.topMargin = mMenuIcon.getHeight() / 2 - mMenuDrawer.getHeight()
				/ 2;
		return params;
	}

	/** 抽屉在图标右侧打开时的布局参数 */
	private LayoutParams getMenuInRightLayoutParams() {
		LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Mirror of getMenuInLeftLayoutParams, showing the left arrow and placing the drawer right
		// of the icon.
		params.addRule(RelativeLayout.RIGHT_OF, ICON_ID);
		params.addRule(RelativeLayout.ALIGN_TOP, ICON_ID);
		mMenuLeftArrow.setVisibility(View.VISIBLE);
		mMenuRightArrow.setVisibility(View.GONE);
		params.topMargin = mMenuIcon.getHeight() / 2 - mMenuDrawer.getHeight()
				/ 2;
		return params;
	}

	private void handleIntent() {
		// A serialized game takes priority; only without it is the game rebuilt from shortcut
		// extras and tagged shortcut_game, which the check below tests.
		mGame = (H5game) getIntent().getSerializableExtra(GAME_EXTRA);
		if (mGame == null) {	//由桌面快捷方式启动
			mGame = new H5game();
			mGame.setID(getIntent().getStringExtra(GAME_ID));
			mGame.setName(getIntent().getStringExtra(GAME_NAME));
			mGame.setUrl(getIntent().getStringExtra(GAME_URL));
			mGame.setIconUrl(getIntent().getStringExtra(GAME_ICON));
			mGame.setShareUrl(getIntent().getStringExtra(GAME_SHARE_URL));
			mGame.setSource("shortcut_game");
		}

		WebViewModel model = genGameWebViewModel(mGame);
		// 快捷方式的地址可能来自别的应用：不在可信域名内时不带登录参数打开，页面随即关闭
		if ("shortcut_game".equals(mGame.getSource()) && !isInTrustedDomain(mGame.getUrl())) {
			model.url = null;
		}
		// The model is put into the intent before super.onCreate runs, since onCreate calls
		// handleIntent first.
		getIntent().putExtra("data_model", model);
	}

	/** 初始化浮动菜单UI和逻辑 */
	private void initMenuView() {
		// The icon is created in code with ICON_ID and added to the page root, and the drawer is
		// inflated without attaching so its layout params can be set first.
		ViewGroup rootLayout = (ViewGroup) findViewById(R.id.webLayoutRoot);
		mMenuIcon = new ImageView(this);
		mMenuIcon.setId(ICON_ID);
		mMenuIcon.setImageResource(R.drawable.game_float_menu);
		rootLayout.addView(mMenuIcon, getMenuIconLayoutInitParams());

		mMenuDrawer = LayoutInflater.from(this).inflate(R.layout.float_menu,
				rootLayout, false);
		mMenuLeftArrow = mMenuDrawer.findViewById(R.id.left_arrow);
		mMenuRightArrow = mMenuDrawer.findViewById(R.id.right_arrow);
		mMenuDrawer.setLayoutParams(getMenuInRightLayoutParams()); // 默认出现在右侧
		// INVISIBLE rather than GONE keeps the drawer in layout, so getHeight() has a value for
		// the top margin sums above.
		mMenuDrawer.setVisibility(View.INVISIBLE);
		rootLayout.addView(mMenuDrawer);

		mMenuDrawer.findViewById(R.id.exit).setOnClickListener(this);
		mMenuDrawer.findViewById(R.id.share).setOnClickListener(this);
		mMenuDrawer.findViewById(R.id.collect).setOnClickListener(this);
		// With no share URL the share button is hidden, matching initShare, which then builds no
		// channel list.
		if (TextUtil.isEmpty(mGame.getShareUrl())) {
			mMenuDrawer.findViewById(R.id.share).setVisibility(View.GONE);
		}

		mMenuIcon.setOnClickListener(this);
		mMenuIcon.setOnTouchListener(new OnTouchListener() {
			// Drag state lives in the listener: a MOVE becomes a drag only after more than 100 ms
			// since DOWN, so a quick tap still reaches performClick.
			boolean isMove = false;
			long downTime = 0;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					downTime = System.currentTimeMillis();
					// Touching the icon cancels any pending dock, so it doesn't jump while held.
					mHandler.removeMessages(MSG_HIDE_FLOAT_MENU_TO_LEFT);
					mHandler.removeMessages(MSG_HIDE_FLOAT_MENU_TO_RIGHT);
					break;
				case MotionEvent.ACTION_MOVE:
					long now = System.currentTimeMillis();
					if (!isMove && (now - downTime > 100)) {
						isMove = true;
					}

					if (isMove) {
						moveMenuIconWithFinger(v, event.getRawX(),
								event.getRawY());
					}
					return true;
				case MotionEvent.ACTION_UP:
					// An UP that never became a drag is turned into a click, and a drag ends by
					// clearing isMove.
					if (!isMove) {
						v.performClick();
					} else {
						isMove = false;
					}

					boolean isHide = false;
					Message msg = null;
					// Releasing in an outer quarter schedules docking to that edge after
					// ALIGNPARENT_COUNTDOWN_TIME: on a 1080 px screen x below 270 docks left,
					// above 810 docks right, and in between nothing is scheduled.
					if (event.getRawX() < WindowUtil.getWindowWidth() / 4) { // 左靠
						msg = Message.obtain();
						msg.what = MSG_HIDE_FLOAT_MENU_TO_LEFT;
						isHide = true;
					} else if (event.getRawX() > WindowUtil.getWindowWidth() * 3 / 4) { // 右靠
						msg = Message.obtain();
						msg.what = MSG_HIDE_FLOAT_MENU_TO_RIGHT;
						isHide = true;
					}
					if (isHide) {
						// Top margin that centres the icon on the finger, e.g. y 500 and height
						// 100 give 450.
						msg.arg1 = (int) event.getRawY() - v.getHeight() / 2; // 保存top margin
						mHandler.sendMessageDelayed(msg,
								ALIGNPARENT_COUNTDOWN_TIME);
					}
					break;
				}
				// The touch is always consumed, so the icon's click listener runs only through the
				// performClick call above.
				return true;
			}
		});
	}

	
	/** 初始化分享模块 */
	private void initShare() {
		// Without a game share URL mWebViewToolModel stays null and the share button does nothing.
		if (mGame == null || TextUtil.isEmpty(mGame.getShareUrl())) {
			return;// 不能分享,没数据
		}
		ShareSDK.initSDK(this);
		List<WebViewToolModel> list = new ArrayList<WebViewToolModel>();
		for (int i = 0; i < CHANNEL_ARRAY.length; i++) {
			OneKeyShareModel mOnkKeyShareModel = new OneKeyShareModel(ShareSDK.getPlatform(CHANNEL_ARRAY[i]));
			// Every channel shares the same url, image, title and content taken from the inherited
			// mWebViewModel.
			mOnkKeyShareModel.url = mWebViewModel.share_url;
			mOnkKeyShareModel.imgUrl = mWebViewModel.share_icon_url;
			mOnkKeyShareModel.title = mWebViewModel.share_title;
			mOnkKeyShareModel.content = mWebViewModel.share_content;
			
			WebViewToolModel model = new WebViewToolModel();
			model.name = CHANNEL_NAME[i];
			model.resId = CHANNEL_ICON[i];
			model.type = CHANNEL_TYPE[i];
			model.onkKeyShareModel = mOnkKeyShareModel;
			
			list.add(model);
		}
		mWebViewToolModel = list;
	}

	/**
	 * Keeps the icon under the finger with its top clamped inside the window, anchors it to the
	 * half the finger is in, and moves the drawer to the opposite side so it opens toward the
	 * centre.
	 */
	private void moveMenuIconWithFinger(View v, float x, float y) {
		LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.topMargin = (int) y - v.getHeight() / 2;

		if (params.topMargin < 0) // 限定边界
			params.topMargin = 0;
		else if (params.topMargin > WindowUtil.getWindowHeight() - v.getHeight())
			params.topMargin = WindowUtil.getWindowHeight() - v.getHeight();

		boolean isRight = (x > WindowUtil.getWindowWidth() / 2) ? true : false;
		if (isRight) {
			mMenuDrawer.setLayoutParams(getMenuInLeftLayoutParams());
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			// Puts the icon centre under the finger from the right: width 1080, x 900 and icon 100
			// give 1080 - 900 - 50 = 130.
			params.rightMargin = WindowUtil.getWindowWidth() - (int) x
					- v.getWidth() / 2;

			if (params.rightMargin < 0)
				params.rightMargin = 0;

		} else {
			mMenuDrawer.setLayoutParams(getMenuInRightLayoutParams());
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			params.leftMargin = (int) x - v.getWidth() / 2; // 中线对手指

			// Keeps the icon from leaving the left edge while dragged, e.g. x 20 with icon 100
			// would give -30 and becomes 0.
			if (params.leftMargin < 0)
				params.leftMargin = 0;
		}
		v.setLayoutParams(params);
	}

	private void setFullScreen() {
		// requestWindowFeature must come before content is set, which is why onCreate calls this
		// before super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * In-app entry point; the game travels serialized under GAME_EXTRA, which handleIntent checks
	 * first.
	 */
	public static void startActivity(Context context, H5game game) {
		Intent intent = new Intent(context, GameActivity.class);
		intent.putExtra(GAME_EXTRA, game);
		context.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case ICON_ID:
			// 图标半隐藏时先完全露出，否则切换菜单面板
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v
					.getLayoutParams();
			// A docked icon has a negative margin, so the first tap only brings it fully on screen
			// and a second tap toggles the drawer.
			if (layoutParams.leftMargin < 0) {
				layoutParams.leftMargin = 0;
				v.setLayoutParams(layoutParams);
				return;
			} else if (layoutParams.rightMargin < 0) {
				layoutParams.rightMargin = 0;
				v.setLayoutParams(layoutParams);
				return;
			}
			changeMenuDrawerVisibility();
			break;
		case R.id.exit:
			TraceLog.addLog("h5game_exit");
			finish();
			break;
		case R.id.share:
			TraceLog.addLog("h5game_share");
			// The list exists only when initShare found a share URL.
			if (mWebViewToolModel != null && mWebViewToolModel.size() > 0) {
				new WebViewToolDialog().show(GameActivity.this, mWebViewToolModel, mJsCallback);
			}
			break;
		case R.id.collect:
			TraceLog.addLog("h5game_collect");
			// The shortcut is built on a worker thread while the toast uses the title of the
			// inherited page model.
			createDesktopShortcut();
			ToastHelper.showShortInfo("收藏成功!\n您可以从桌面直接打开《"
					+ mWebViewModel.title + "》\n");
			break;
		default:
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// After a configuration change the icon returns to its start spot and the drawer is
		// hidden, as margins saved for the old size would place them wrongly.
		mHandler.removeMessages(MSG_HIDE_FLOAT_MENU_TO_LEFT);
		mHandler.removeMessages(MSG_HIDE_FLOAT_MENU_TO_RIGHT);
		mMenuIcon.setLayoutParams(getMenuIconLayoutInitParams());
		mMenuDrawer.setLayoutParams(getMenuInRightLayoutParams());
		mMenuDrawer.setVisibility(View.GONE);
	}

	@Override
	protected void onCreate(Bundle icicle) {
		// Window features and the data_model extra must be in place before super.onCreate, and the
		// title bar, bridge and menu steps look up views after it.
		setFullScreen();
		handleIntent();
		super.onCreate(icicle);
		hideTitileBar();	//隐藏标题栏
		mJsBridge = getJavascriptBridge();
		addJavaScriptInterfaces();
		initMenuView();
		initShare();
		parseUrl(mGame.getUrl());
		
		//注册司机位置定时信息监听器
		TaxiPushHelper.registerPositionPushListener(
				EsGameOnDriverPositionReceivedListener.getInstance(this.getClass().getName()), OrderHelper.getOid());		
	}

	@Override
	protected void onDestroy() {
		// Pending dock messages are dropped so mHandler does not touch the icon afterwards, and
		// the position listener is removed under the class-name key used in onCreate.
		mHandler.removeMessages(MSG_HIDE_FLOAT_MENU_TO_LEFT);
		mHandler.removeMessages(MSG_HIDE_FLOAT_MENU_TO_RIGHT);
		
		EsGameOnDriverPositionReceivedListener.removeListener(this.getClass().getName());
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Saves trace logs only when MainActivity.isInvalid() is true; TraceLog.saveLog runs on a
		// new thread, the others on this one.
		if (MainActivity.isInvalid()) {
			TraceNetLog.saveLog();
			if (LogUtil.isDebugMode()) {
				TraceDebugLog.saveDebugLog();
			}
			new Thread() {

				@Override
				public void run() {
					TraceLog.saveLog();
				}
			}.start();
		}
	}
	
}
