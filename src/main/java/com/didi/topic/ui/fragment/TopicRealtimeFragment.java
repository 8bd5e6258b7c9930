/*
 * Shows the topic variant of the real-time call screen, with a web cover page over the standard
 * call view. onCreateView builds the view and loads the cover page, wiring in a JavaScript bridge,
 * a page client and a chrome client. onViewCreated registers the location, redirect and city
 * listeners, and onDestroyView removes them and releases the shared static bridge. The static
 * callHandler methods let page script, or other code holding a WebView, run commands registered on
 * that bridge. Page file uploads go through a camera or gallery menu, and the chosen image comes
 * back through onActivityResult to the stored upload callback.
 */
package com.didi.topic.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OneKeyShareModel;

import com.didi.car.model.CarOrder;
import com.didi.car.webview.InjectedChromeClient;
import com.didi.car.webview.JsCallback;
import com.didi.common.config.DidiFileConfig;
import com.didi.common.config.Preferences;
import com.didi.common.database.CityListHelper;
import com.didi.common.handler.UiThreadHandler;
import com.didi.common.helper.DialogHelper;
import com.didi.common.helper.LocationHelper;
import com.didi.common.helper.PopupHelper;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.helper.SoundHelper;
import com.didi.common.helper.ToastHelper;
import com.didi.common.helper.UserHelper;
import com.didi.common.ui.fragment.SlideFragment;
import com.didi.common.ui.userinfo.BottomListMenu;
import com.didi.common.ui.webview.CommonWebViewEx;
import com.didi.common.ui.webview.JSBridgeCallBack;
import com.didi.common.ui.webview.JavascriptBridge;
import com.didi.common.ui.webview.WebActivity;
import com.didi.common.ui.webview.WebViewModel;
import com.didi.common.ui.webview.WebViewToolModel;
import com.didi.common.util.DiDiShareUtil;
import com.didi.common.util.LogUtil;
import com.didi.common.util.TraceLog;
import com.didi.common.util.Utils;
import com.didi.common.util.WindowUtil;
import com.didi.frame.MainActivity;
import com.didi.frame.business.Business;
import com.didi.frame.business.OrderHelper;
import com.didi.frame.business.OrderType;
import com.didi.frame.business.redirector.Index;
import com.didi.frame.business.redirector.RedirectEngine;
import com.didi.frame.business.redirector.RedirectListener;
import com.didi.frame.departure.DepartureHelper;
import com.didi.frame.realtime.RealTimeCallView;
import com.didi.frame.realtime.RealTimeCallViewHelper;
import com.didi.frame.realtime.RealtimeCallViewListener;
import com.didi.frame.switcher.SwitcherHelper;
import com.didi.map.MapController;
import com.didi.map.marker.MarkerController;
import com.didi.soso.location.LocationController;
import com.didi.soso.location.LocationViewHelper;
import com.didi.soso.location.view.LocationView;
import com.garvidor.didi.psnger.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import com.didi.common.util.TextUtil;

/**
 * 实时叫车Frame
 * 专题
 */
public class TopicRealtimeFragment extends SlideFragment {
	/**
	 * Earliest time, in epoch milliseconds, at which redirectToActivity will open the page again.
	 * A click at time t sets it to t + 3000, so further clicks before then are ignored.
	 */
	private long toSearchClickTime = 0;
	/**
	 * 搜索等待时间
	 */
	private static final int SEARCH_WAIT_SECOND = 3;
	private RealTimeCallView mView;

	private CommonWebViewEx webViewEx;
	/**
	 * Retry handler for the error view. Taps less than 3000 ms after the last accepted one are
	 * ignored. An accepted tap goes back if the cover has history, or reloads it otherwise, and
	 * swaps the error view for the web view.
	 */
	private View.OnClickListener onClickListenerReload = new View.OnClickListener() {

		private long mLastClickTime;

		@Override
		public void onClick(View v) {
			long time = System.currentTimeMillis();
			if (time - mLastClickTime > 3 * 1000) {
				if (webViewEx.canGoBack()) {
					webViewEx.goBack();
				} else
					webViewEx.reload();
				webViewEx.setVisibility(View.VISIBLE);
				viewError.setVisibility(View.GONE);
				mLastClickTime = time;
			}
		}
	};

	private View viewError;
	private ImageView imgError;
	private TextView txtError;
	private ImageView loading;
	private RelativeLayout wrap;
	private BottomListMenu mAvatarMenu; // 获取摄像头的菜单
	private File mAvatarOriginFile; // 头像原图
	private ValueCallback<Uri> mCallBack;
	/**
	 * Static so the static callHandler methods can reach it. It is set in initData and cleared in
	 * onDestroyView only while its callback is still this fragment's.
	 */
	public static JavascriptBridge javascriptBridge;

	private JSBridgeCallBack mJsBridgeCallBack;
	
	/**
	 * Needs mView to exist, so it runs from onCreateView after the view is built. The bridge is
	 * attached in initData before loadUrl, so script on the first page can already find
	 * DidiJSBridge.
	 */
	private void initCover() {
		webViewEx = (CommonWebViewEx)mView.findViewById(R.id.topic_cover_webview);
		wrap = (RelativeLayout)mView.findViewById(R.id.topic_cover_webview_wrap);
		wrap.setVisibility(View.VISIBLE);
		// 是否显示缩放按钮，默认false
		webViewEx.getSettings().setBuiltInZoomControls(false);
		// 是否支持缩放
		webViewEx.getSettings().setSupportZoom(false);
		
		initData(webViewEx);
		
		viewError = wrap.findViewById(R.id.errorView);
		imgError = (ImageView)wrap.findViewById(R.id.imgError);
		txtError = (TextView)wrap.findViewById(R.id.txtError);
		loading = (ImageView)wrap.findViewById(R.id.car_estimate_web_progress);
		
		// The chrome client injects the bridge script as the page loads, and the page client sends
		// link taps to a separate screen.
		webViewEx.setWebChromeClient(new WebChromeClientEx("DidiJSBridge", TopicRealtimeFragment.class));

		webViewEx.setWebViewClient(new WebViewClientEx());
		
		webViewEx.loadUrl(checkUrl(Preferences.getInstance().getTopicHomeUrl()));
	}
	
	private String checkUrl(String url) {
		String extUrl = webViewEx.getWebViewCommonParams();
		String retUrl = null;
		if( url.endsWith("?")) {
			retUrl = url + extUrl;
		}else {
			if( url.indexOf("?") > 1 ) { //带有其他参数
				if( url.endsWith("&")) {
					retUrl = url + extUrl;
				}
				else {
					retUrl = url + "&" + extUrl;
				}
			}else {
				retUrl = url + "?" + extUrl;
			}
		}
		
		return retUrl;
	}

	/**
	 * Binds the shared bridge to this web view and registers this fragment under the name
	 * DidiJSBridge. It then installs a callback for the few page requests this screen handles:
	 * redirect, share and refresh. The other requests are accepted and do nothing.
	 */
	private void initData(CommonWebViewEx mCommonWebView) {
		// init JSInterface
		javascriptBridge = JavascriptBridge.getInstance(mCommonWebView);

		javascriptBridge.setCommonWebView(mCommonWebView);
		mCommonWebView.addJavaScriptBridgerInterface(this, "DidiJSBridge");
		javascriptBridge.registeJsFunctions();

		// 为了和h5交互我们要实现这个接口就和android里面的回调一样h5鼓励我们去主动掉他们定义的js接口
		mJsBridgeCallBack = new JSBridgeCallBack() {
			@Override
			public void showEntrance() {
			}

			@Override
			public void setWebViewToolData(List<WebViewToolModel> list,
					String extParams) {
			}

			@Override
			public void onLoginTokenValidate(WebViewModel mode) {
			}

			@Override
			public void invokeEntrance() {
			}

			@Override
			public void hideEntrance() {
			}

			@Override
			public void close() {
			}

			@Override
			public void webRedirect(WebViewToolModel model) {
				// Loads the redirect target in the cover view itself rather than opening a new
				// screen.
				mCommonWebView.loadUrl(model.redirect_url);
			}

			@Override
			public void selectPic(int maxWidth, int maxHeight, int imageCount) {

			}

			@Override
			public void showShareView(OneKeyShareModel model) {
				DiDiShareUtil.show(TopicRealtimeFragment.this.getActivity(),
						model, null);
			}

			@Override
			public void showShareDialogEntrance() {

			}

			@Override
			public void refresh() {
				mCommonWebView.reload();
			}
		};

		javascriptBridge.setJsBridgeCallBack(mJsBridgeCallBack);

	}

	private void checkIMUnread() {
		// Only when an unread flag is set. The title-bar change is posted to the UI thread and
		// swaps in the red menu button, which opens the side menu.
		if( Preferences.getInstance().getIMUnreadFlag() ) { //有未读消息
			UiThreadHandler.post(new Runnable() {
				@Override
				public void run() {
					MainActivity.setTitleBar(mSwitchLeftClickListener, R.drawable.common_title_bar_btn_menu_red_selector);
				}
			});
		}
	}
	
	private void initDeparture() {
		// Places the departure marker only when a departure point is in use.
		if( DepartureHelper.isUseDepart() ) {
			double lat = DepartureHelper.getLat();
			double lng = DepartureHelper.getLng();
			MarkerController.setDepartMarker(lat, lng);
		}
	}

	private LocationView.ChangeListener changeListener = new LocationView.ChangeListener() {
		@Override
		public void onchange() {
			// Recenters the map, north up, on the current location each time the location view
			// reports a change.
			MapController.setMapNorth(LocationController.getInstance().getLat(), LocationController.getInstance().getLng());
		}
	};
	
	private void setLocationView() {
		// Positions the location button for the current city. It is called again from cityListener
		// whenever the city changes.
		LocationViewHelper.setViewMargin(LocationHelper.getCurrentCityId());
		LocationViewHelper.setChangeListener(changeListener);
	}
	
	private void removeLocationView() {
		LocationViewHelper.removeChangeListener();
		LocationViewHelper.hideLocation();
	}
	
	/**
	 * These WebView overloads ignore the handler argument and go through the static bridge. They
	 * return null when no bridge is set.
	 */
	public static String callHandler(WebView handler, String cmd) {
		return callHandler(handler, cmd, "", null);
	}

	public static String callHandler(WebView handler, String cmd, String data) {
		return callHandler(handler, cmd, data, null);
	}

	public static String callHandler(WebView handler, String cmd, String data,
			Object params) {
		if (TopicRealtimeFragment.javascriptBridge != null)
			return javascriptBridge.callHandler(cmd, data, params);
		return null;
	}
	
	public static String callHandler(WebView handler, String cmd ,JSONObject obj) {
		// A null object is sent as an empty data string.
		return callHandler(handler, cmd, obj == null ? "" : obj.toString(), null);
	}
	
	/**
	 * Runs the command only if the page passes a domain check. The allowed list is the third-party
	 * domains followed by the root domains from Preferences. An empty list, or a page with no url,
	 * passes. The command runs later on the UI thread, so this method returns null on every path.
	 */
	public static String callHandler(WebView handler, final String  cmd , final JSONObject params, final JsCallback jsCallback) {
		if (TopicRealtimeFragment.javascriptBridge != null){
			String[] thirdDomain = Preferences.getInstance().getThirdDomain();
			String[] rootDomain = Preferences.getInstance().getRootDomain();
			
			List<String> domainList = new ArrayList<String>();
			if( thirdDomain != null ) {
				for( int i=0;i<thirdDomain.length;i++ ) {
					domainList.add(thirdDomain[i]);
				}
			}
			
			if( rootDomain != null ) {
				for( int i=0;i<rootDomain.length;i++ ) {
					domainList.add(rootDomain[i]);
				}
			}
			
			boolean checked = false;
			
			if( domainList.isEmpty() ) { //如果为空。直接执行，
				checked = true;
			}else {
				for( String domain : domainList ) {
					// The page url is read on each pass, so a check made off the UI thread sees
					// the url current at that moment.
					String url = handler.getUrl();
					if( TextUtil.isEmpty(url) ) {//如果为空。当作通过校验处理
						checked = true;
						break;
					}
					
					if( isHostInDomain(url, domain) ) {
						checked = true;
						break;
					}
				}
			}
			
			if( !checked ) return null;
			
			// A one-element array so the posted Runnable can store the function's result.
			final String[] result = {""}; 
			UiThreadHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						// Null or empty params call the registered function with null. An unknown
						// cmd does nothing.
						if( params == null || TextUtil.isEmpty(params.toString())) {
							JavascriptBridge.Function function = javascriptBridge.getJavaMethodMap().get(cmd);
							if( function == null ) return ;
							result[0] = function.execute(null);
						}else {
							JavascriptBridge.Function function = javascriptBridge.getJavaMethodMap().get(cmd);
							if( function == null ) return ;
							result[0] = function.execute(params);
						}
						// jsCallback is only called when the function returns text, and that text
						// must parse as a JSON object. Parse failures and callback failures are
						// printed and dropped.
						if( result[0] == null || TextUtil.isEmpty(result[0]) ) {
							return ;
						}
						
						JSONObject retObj = new JSONObject(result[0]);
						jsCallback.apply(retObj);
					} catch (JsCallback.JsCallbackException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			return null;
		}
		return null;
	}

	/**
	 * Matches the url's host to the domain or to any subdomain of it, ignoring case, a leading dot
	 * and surrounding spaces. For example, with domain ".Example.com", host "m.example.com"
	 * matches by suffix and "example.com" matches exactly, while "badexample.com" does not. An
	 * empty domain, a url with no host, or a domain that is only "." never matches.
	 */
	private static boolean isHostInDomain(String url, String domain) {
		if (TextUtil.isEmpty(domain)) {
			return false;
		}
		String host = Uri.parse(url).getHost();
		if (host == null) {
			return false;
		}
		host = host.toLowerCase(Locale.US);
		String d = domain.trim().toLowerCase(Locale.US);
		if (d.startsWith(".")) {
			d = d.substring(1);
		}
		if (d.length() == 0) {
			return false;
		}
		return host.equals(d) || host.endsWith("." + d);
	}

	@JavascriptInterface
	public static String callHandler(String cmd) {
		return callHandler(cmd, "", null);
	}

	@JavascriptInterface
	public static String callHandler(String cmd, String data) {
		return callHandler(cmd, data, null);
	}

	@JavascriptInterface
	public static String callHandler(String cmd, String data, Object params) {
		if (TopicRealtimeFragment.javascriptBridge != null)
			return javascriptBridge.callHandler(cmd, data, params);
		return null;
	}
	
	private void setRedirectListener() {
		RedirectEngine.addRedirectListener(redirectListener);
	}
	
	/**
	 * Clears every driver marker from the map on each page redirect, whichever pages are involved.
	 */
	private RedirectListener redirectListener = new RedirectListener() {
		@Override
		public void redirecting(Class<? extends SlideFragment> prev,
				Class<? extends SlideFragment> current, Index fromIndex,
				Index toIndex) {
			MarkerController.removeAllDriverMarkerList();
		}
	};
	
	private void addCityListener() {
		LocationHelper.addCityListener(cityListener);
	}
	
	private LocationHelper.CityChangeListener cityListener = new LocationHelper.CityChangeListener() {
		@Override
		public void onChange(String city, String cityId) {
			setLocationView();
		}
	};
	
	private void showPopoupAnnouncement(final View rootView) {
		// Shows the announcement popup for the Activity business 1000 ms after the view is
		// created.
		UiThreadHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				PopupHelper.getDialogHelper(getActivity()).setAnnouncementState(rootView, Business.Activity);
			}
		}, 1*1000);
	}
	
	/**
	 * Checks run in order, and the first failure stops the flow. If the city has the activity
	 * closed, a tip is shown and the app goes home to Taxi. If location has not been fixed, a
	 * toast is shown. If there is no current city name, the out-of-service dialog is shown. Only
	 * after all three pass is the page opened.
	 */
	protected void jumpToActivity() {
		SoundHelper.playClick();
		if (!CityListHelper.isOpenActivity()) {
			ToastHelper.showLongError(R.string.setvice_wander_tip);
			RedirectEngine.home();
			SwitcherHelper.switchTo(Business.Taxi);
			return;
		}
		if (!Utils.isLocated()) {
			ToastHelper.showLongError(R.string.located_failed_txt);
			return;
		}

		if (!isValidCity()) {
			showInvalidServiceDialog();
			return;
		}
		
		redirectToActivity();
	}
	
	private void setSwitcher() {
		SwitcherHelper.setContentViewAnimated(mView.getBottomView());
	}
	
	private boolean isValidCity() {
		// Any non-empty current city name counts as valid.
		String city = LocationHelper.getCurrentCity();
		if (Utils.isTextEmpty(city)) {
			return false;
		} else {
			return true;
		}
	}
	
	private void showInvalidServiceDialog() {
		String content = Utils.getString(R.string.city_out_of_service);

		DialogHelper helper = new DialogHelper(getActivity());
		helper.setTitleContent(null, content);
		helper.show();
	}
	private void redirectToActivity() {
		long nowTime = System.currentTimeMillis();
		// Throttles clicks using toSearchClickTime. It passes an empty url, so WebActivity decides
		// what to show.
		if (toSearchClickTime < nowTime) {
			toSearchClickTime = nowTime + SEARCH_WAIT_SECOND * 1000;
			gotoHtml("");
		}
	}

	private View.OnClickListener mSwitchLeftClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			MainActivity.getActivity().showMenu();
		}
	};
	
	private void gotoHtml(String url) {
		// A user who is not logged in is only prompted to log in, and no page opens.
		if(!UserHelper.hasLogin()) {			
			UserHelper.checkLogin();
			return;
		}
		// The model asks WebActivity to post base parameters and to skip its cache.
		WebViewModel model = new WebViewModel();
		model.isPostBaseParams = true;
		model.isSupportCache = false;
		model.title = "";
		model.url = url;
		Intent intent = new Intent(getActivity(), WebActivity.class);
		intent.putExtra("data_model", model);
		getActivity().startActivity(intent);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A new RealTimeCallView is built on every call, and initCover looks up the cover views
		// inside it.
		mView = new RealTimeCallView(getActivity());
		
		initCover();
		mView.setFragmentListener(this.listener);
		
		OrderHelper.resetSendable();
		LocationHelper.setCurrentCity();
		SwitcherHelper.checkSwitcher(Business.Topic);
		
		TraceLog.addLog("pgacthome_sw");
		return mView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Scales the view tree for the screen, then shows the topic bottom bar and sets the voice
		// notice times.
		WindowUtil.resizeRecursively(view);
		RealTimeCallViewHelper.checkBottomBarToTopic();
		RealTimeCallViewHelper.setVoiceNoticeChangeTime(8L, 3L);
		
		// Each listener registered here is removed in onDestroyView. Without that step, the
		// location, redirect and city listeners would keep pointing at this fragment.
		setLocationView();
		setRedirectListener();
		addCityListener();
		initDeparture();
		checkIMUnread();
		MainActivity.getActivity().setUserLogo();
		showPopoupAnnouncement(view);
	}

	
	@Override
	public void onResume() {
		super.onResume();
		setSwitcher();
		RealTimeCallViewHelper.setEditViewEnble();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		MapController.hideMapLogo();
		removeLocationView();
		wrap.setVisibility(View.GONE);
		RedirectEngine.removeRedirectListener(redirectListener);
		LocationHelper.removeCityListener(cityListener);
		// The shared bridge is released only if it still holds this fragment's callback. A bridge
		// already taken over by another screen is left alone.
		if (javascriptBridge != null && javascriptBridge.getJsBridgeCallBack() == mJsBridgeCallBack) {
			javascriptBridge.setCommonWebView(null);
			javascriptBridge.setJsBridgeCallBack(null);
			javascriptBridge = null;
		}
	}
	
	@Override
	public void doInBack() {
	}

	private RealtimeCallViewListener listener = new RealtimeCallViewListener() {
		@Override
		public void onUp() {
			// 检验用户是否登录
			UserHelper.checkLogin();
			CarOrder order = (CarOrder) OrderHelper
					.getSendableByBusiness(Business.Car);
			order.setOrderType(OrderType.Realtime);
		}

		@Override
		public void onTextEditClick() {
			jumpToActivity();
		}

		@Override
		public void onRightBtnClick() {
		}

		@Override
		public void onTopicClick(int topicId) {
			// Each of the two topic guide buttons opens its own URL from Preferences. Other ids do
			// nothing.
			if( topicId == R.id.bottom_bar_topic_guide_tv1 ) {
				gotoHtml(Preferences.getInstance().getTopicButtonUrl1());
			}
			if( topicId == R.id.bottom_bar_topic_guide_tv2 ) {
				gotoHtml(Preferences.getInstance().getTopicButtonUrl2());
			}
		}
		
	};
	
	
	private class WebViewClientEx extends WebViewClient {

		@Override
		public void doUpdateVisitedHistory(WebView view, String url,
				boolean isReload) {
			super.doUpdateVisitedHistory(view, url, isReload);
		}

		/**
		 * Every navigation started inside the cover opens in WebActivity through gotoHtml.
		 * Returning true keeps the cover on its current page.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			gotoHtml(url);
			return true;
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			loading.setVisibility(View.VISIBLE);
			((AnimationDrawable) loading.getDrawable()).start();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Allows network images once the page has finished.
			view.getSettings().setBlockNetworkImage(false);
			((AnimationDrawable) loading.getDrawable()).stop();
			loading.setVisibility(View.GONE);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Hides the page and shows an error view. The error view only retries on tap for host
			// lookup, connect, proxy-authentication and unlisted errors. File-not-found and
			// timeout get their own icon and text and no tap action.
			webViewEx.setVisibility(View.GONE);
			viewError.setVisibility(View.VISIBLE);
			if (errorCode == WebViewClient.ERROR_FILE_NOT_FOUND) {
				imgError
						.setImageResource(R.drawable.icon_webview_error_notfound);
				txtError.setText(R.string.webview_error_notfound);
				viewError.setOnClickListener(null);
			} else if (errorCode == WebViewClient.ERROR_HOST_LOOKUP
					|| errorCode == WebViewClient.ERROR_CONNECT
					|| errorCode == WebViewClient.ERROR_PROXY_AUTHENTICATION) {
				imgError
						.setImageResource(R.drawable.icon_webview_error_connectfail);
				txtError.setText(R.string.webview_error_connectfail);
				viewError.setOnClickListener(onClickListenerReload);
			} else if (errorCode == WebViewClient.ERROR_TIMEOUT) {
				imgError.setImageResource(R.drawable.icon_webview_error_busy);
				txtError.setText(R.string.webview_error_busy);
				viewError.setOnClickListener(null);
			} else {
				imgError
						.setImageResource(R.drawable.icon_webview_error_connectfail);
				txtError.setText(R.string.webview_error_connectfail);
				viewError.setOnClickListener(onClickListenerReload);
			}
			txtError.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			ToastHelper.showLongInfo(R.string.net_fail_tip);
		}

	}
	
	/**
	 * 专门处理WebVIew对javaScript各种事件的响应
	 * 
	 */
	private class WebChromeClientEx extends InjectedChromeClient {
		/**
		 * @param mJsCallJavaObjectName
		 *            : js调用是java的方法名
		 * @param mJsCallJava
		 *            : js调用是java的对象
		 */
		public WebChromeClientEx(String mJsCallJavaObjectName, Class mJsCallJava) {
			super(mJsCallJavaObjectName, mJsCallJava);
		}

		@Override
		public final void onReceivedTitle(WebView view, String title) {
		}

		@Override
		public final void onProgressChanged(WebView view, int progress) {
			if (progress <= 25) {
				mIsInjectedJS = false;
			} else {
				if (!mIsInjectedJS) {
					// 注入js方法
					view.loadUrl(mJsCallJava.getPreloadInterfaceJS());
					mIsInjectedJS = true;
					
					LogUtil.d("onProgressChanged inject js interface completely on progress "
							+ progress);
				}
			}
			super.onProgressChanged(view, progress);
		}

		/**
		 * js的弹窗alrt消息的处理
		 */
		@Override
		public boolean onJsAlert(WebView webView, String url, String message,
				JsResult result) {
			return showAlert(webView.getContext(), "", message, result);
		}
		
		private DialogHelper mDialogHelper;
		/**
		 * Only one alert dialog is open at a time, because an earlier one is dismissed first. The
		 * JsResult is confirmed right away, so the script continues without waiting for the
		 * dialog. Returning true stops WebView from showing its own alert.
		 */
		private boolean showAlert(Context context, String title, String message,
				final JsResult result) {
			if (mDialogHelper != null && mDialogHelper.isShowing()) {
				mDialogHelper.dismiss();
			}
			mDialogHelper = new DialogHelper(context);
			mDialogHelper.setTitleContent("", message);
			mDialogHelper.setSubmitBtnText(ResourcesHelper
					.getString(R.string.me_known));
			mDialogHelper.show();
			result.confirm();
			return true;
		}

		/**
		 * js的弹窗confirm消息的处理
		 */
		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				JsResult result) {
			return super.onJsConfirm(view, url, message, result);
		}

		/**
		 * js的弹窗prompt消息的处理
		 */
		@Override
		public final boolean onJsPrompt(WebView view, String url,
				String message, String defaultValue, JsPromptResult result) {
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}

		// 扩展浏览器上传文件
		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType) {
			mCallBack = uploadMsg;
			editAvatar();
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			mCallBack = uploadMsg;
			editAvatar();
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType, String capture) {
			mCallBack = uploadMsg;
			editAvatar();
		}
	}
	
	/**
	 * The menu is built once and reused. Item 0 starts the camera, writing to a new photo file
	 * kept in mAvatarOriginFile. Item 1 opens a picker for any image type.
	 */
	private void editAvatar() {
		if (mAvatarMenu == null) {
			mAvatarMenu = new BottomListMenu(getActivity(), mRootView,
					com.didi.common.util.TextUtil.getStringArray(R.array.avatar_menu));
			
			mAvatarMenu.setListMenuListener(new BottomListMenu.ListMenuListener() {
				@Override
				public void onItemSelected(int position, String value) {
					if (position == 0) {
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						mAvatarOriginFile = DidiFileConfig.getPhotoOutputFile();
						intent.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(mAvatarOriginFile));
						startActivityForResult(intent, WebActivity.REQUEST_CODE_CAPTURE_PIC);
					} else if (position == 1) {
						Intent intent = new Intent();
						intent.setType("image/*");
						intent.setAction(Intent.ACTION_GET_CONTENT);
						startActivityForResult(intent, WebActivity.REQUEST_CODE_SELECT_PIC);
					}
				}

			});
			mAvatarMenu.setDismissListener(new BottomListMenu.OnDismissListener() {
				@Override
				public void dismiss() {
					// Dismissing the menu reports a capture result with no data. The stored
					// callback gets the photo file's Uri if one is set, or null, and the pending
					// upload is ended.
					onActivityResult(WebActivity.REQUEST_CODE_CAPTURE_PIC, Activity.RESULT_OK, null);
				}
			});
		}
		mAvatarMenu.showDialog();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The gallery result takes the returned data string as a Uri, and the camera result takes
		// the stored photo file. The callback always gets a value, possibly null, and afterwards
		// the callback and the photo file are both cleared.
		Uri result = null;
		// 1005: 相册, 1006: 拍照
		if (requestCode == WebActivity.REQUEST_CODE_SELECT_PIC
				&& resultCode == Activity.RESULT_OK) {
			String filePath = data.getDataString();
			if (filePath != null) {
				result = Uri.parse(filePath);
			}
		}
		if (requestCode == WebActivity.REQUEST_CODE_CAPTURE_PIC
				&& resultCode == Activity.RESULT_OK) {
			if (mAvatarOriginFile != null) {
				result = Uri.fromFile(mAvatarOriginFile);
			}
		}
		if (mCallBack != null) {
			mCallBack.onReceiveValue(result);
		}
		mCallBack = null;
		mAvatarOriginFile = null;
	}
	
	@Override
	public boolean onBackPressed() {
		// Never consumes the back key.
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key opens the side menu. Other keys go to the default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
			MainActivity.getActivity().showMenu();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
