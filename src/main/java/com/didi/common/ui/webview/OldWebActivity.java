/*
 * Hosts one WebView page with a title bar, an error panel, share and menu buttons, and a
 * JavaScript bridge. onCreate runs initViews, which wires the WebView callbacks, and then
 * initData, which takes the WebViewModel from the intent, appends common or custom query
 * parameters or swaps in the stored token, and loads the URL. URLs starting with
 * TICKET_RESULT_SCHEMA end the activity, and an id is returned through setResult when one follows
 * TICKET_ID. The back button, the bridge and page history all go through goBack. For the four
 * traced sources, start and end trace logs are paired, with forwardCnt keeping them in step.
 */
package com.didi.common.ui.webview;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OneKeyShareModel;

import com.didi.common.base.BaseActivity;
import com.didi.common.config.Preferences;
import com.didi.common.helper.ImageFetcher;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.helper.ToastHelper;
import com.didi.common.model.ActivityShare;
import com.didi.common.ui.component.UiHelper;
import com.didi.common.util.DiDiShareUtil;
import com.didi.common.util.LogUtil;
import com.didi.common.util.TraceDebugLog;
import com.didi.common.util.TraceLog;
import com.didi.common.util.WindowUtil;
import com.didi.frame.MainActivity;
import com.didi.taxi.ui.component.ShareView;
import com.garvidor.didi.psnger.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.didi.common.util.TextUtil;

/**
 * webview容器
 */
@SuppressLint("SetJavaScriptEnabled")
public class OldWebActivity extends BaseActivity {
	/**
	 * The bridge's close callback sends this action and mBroadcastReceiver listens for it, so one
	 * broadcast finishes every instance registered in onCreate.
	 */
	public final static  String ACTION_INTENT_BROADCAST_CLOSE = "action_intent_braodcast_close";
	public static final String DATA_MODEL = "data_model";
	private final String TAG= "webactivity";
	public static final String TICKET_ID = "dcq_id";
	/**
	 * URL prefix that marks a result link; shouldOverrideUrlLoading and filterUrl end or step back
	 * the activity on it instead of treating it as a page.
	 */
	public static final  String TICKET_RESULT_SCHEMA = "dcq:";
	OldCommonWebViewEx mCommonWebView;
	protected OldJavaScriptBridge javascriptBridge;
	/**
	 * Starts as an empty model so its fields can be read before initData; it is replaced by the
	 * intent's DATA_MODEL when present.
	 */
	protected WebViewModel mWebViewModel = new WebViewModel();
	List<WebViewToolModel> mDataViewToolModel;//webview右上角菜单的工具数据
	private  View viewError = null;

	ActivityShare activityShare =new ActivityShare();
	/**
	 * Page titles keyed by the URL that was current when the page reported them, so onPageStarted
	 * can restore a title when history revisits that URL.
	 */
	private HashMap<String,String> titleMap=new HashMap<String,String>();
	/**
	 * Set when a result link carries an empty id; once no history is left, goBack then returns
	 * through finishWithResult instead of a plain finish.
	 */
	private boolean isCanceled=false;  //选择了劵界面直接返回的
	private String ticketId;
	private String itemTitle="";//当前链接的title 
	private String itemPosition="";//当前链接的posintion 
	/**
	 * Only initEntryTraceLog sets this, and only for the four traced sources; other sources leave
	 * it at 0, and exitEntryTraceLog does not log them.
	 */
	private long startInitTime=0;//进入底部战力栏的入口时间
	private long startInternalTime=0;//进入内部webview的时间
	/**
	 * Depth of traced inner navigation. internalEntryTraceLog raises it from 0 to 1,
	 * gobackTraceLog lowers it on every goBack, and the end event is logged once it reaches 0 or
	 * below.
	 */
	private int forwardCnt=0;//跳转次数
	ProgressDialog mProgressDialog;
	/**
	 * Last URL seen by shouldOverrideUrlLoading, first set from the model in initData; changeTitle
	 * files titles under it.
	 */
	private String currentWebUrl;//当前webview的URL链接
	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			OldWebActivity.this.finish();
		}
	};
	
	private View btnClose;
	
	/**
	 * 离开时打点
	 */
	private void exitEntryTraceLog(){
		// Logs the end event for the entry source, with the stay length in whole seconds. For
		// example, startInitTime 10000 ms and a current time of 75500 ms give time_interval 65;
		// stays under one second floor to 0.
		LogUtil.d("-----------------soure2:"+mWebViewModel.source+" time:"+startInitTime);
		if ("menu_game".equals(mWebViewModel.source)) {
			TraceLog.addLogByCustom("pxxmenu03_sw", "[menu_type=1][pxxgame_source=menu][pxxmenu_endtime="+System.currentTimeMillis()+"][time_interval="+(System.currentTimeMillis()-startInitTime)/1000+"]");
		}else if ("footbar_game".equals(mWebViewModel.source)) {
			TraceLog.addLogByCustom("pexwfp03_sw", "[menu_type=1][pxxgame_source=footbar][pexwfp_endtime="+System.currentTimeMillis()+"][time_interval="+(System.currentTimeMillis()-startInitTime)/1000+"]");
		}else if ("shortcut_game".equals(mWebViewModel.source)) {
			TraceLog.addLogByCustom("pexwsc03_sw", "[menu_type=1][pxxgame_source=shortcut][pexwshortcut_endtime="+System.currentTimeMillis()+"][time_interval="+(System.currentTimeMillis()-startInitTime)/1000+"]");
		}else if ("footbar_food".equals(mWebViewModel.source)) {
			TraceLog.addLogByCustom("pexwsc03_sw", "[menu_type=1][pxxgame_source=footfood][pexwshortcut_endtime="+System.currentTimeMillis()+"][time_interval="+(System.currentTimeMillis()-startInitTime)/1000+"]");
		}
	}
	
	/**
	 * 处理订票券的url
	 * 
	 * @param view
	 * @param url
	 * @return
	 */
	private boolean filterUrl(WebView view,String url){
		LogUtil.d("WebView filterUrl:" + url);
		// Returns true when the URL was a result link and the activity is ending or stepping back.
		// Returns false after loading any other URL into the given view.
		if (url.startsWith(TICKET_RESULT_SCHEMA)) {
			if(url.contains(TICKET_ID)){
				// Takes everything after TICKET_ID plus one separator character. For dcq:dcq_id=42
				// the match is at index 4, so the substring starts at 4+6+1=11 and yields 42.
				ticketId = url.substring(url.indexOf(TICKET_ID)
						+ TICKET_ID.length() + 1, url.length());
				
				// An empty id, as in dcq:dcq_id=, counts as a cancel: isCanceled makes goBack end
				// with finishWithResult once history runs out.
				if(!TextUtil.isEmpty(ticketId)){
					finishWithResult();
				}else{
					isCanceled=true;
					goBack();
				}
				LogUtil.d("WebView filterUrl ticketId:" + ticketId);
				return true;
			}else{
				LogUtil.d("WebView filterUrl finish:");
				finish();
				return true;
			}
		}else{
			LogUtil.d("WebView filterUrl loadUrl:" + url);
			view.loadUrl(url);
			return false;
		}
	}

	/**
	 * 选择券成功后，返回订单界面。
	 */
	private void finishWithResult() {
		// Returns the id from the last result link to the starting activity with RESULT_OK; after
		// a cancel that id is empty.
		Intent data = new Intent();
		data.putExtra("taxi_ticket", ticketId);
		this.setResult(RESULT_OK, data);
		finish();
	}

	@SuppressLint("NewApi")
	private void goBack(){
		// The menu entrance is hidden because only the bridge shows it again for the next page.
		// The trace step runs on every call, even when the activity then finishes.
		if(mJsBridgeCallBack!=null){
			mJsBridgeCallBack.hideEntrance();
		}
		LogUtil.d("--------------------------webview goback--------"+currentWebUrl);
		gobackTraceLog();
		if (mCommonWebView.canGoBack()) {
				// While the error panel is up, back closes the activity rather than revealing the
				// previous page behind the error.
				if(viewError.getVisibility() == View.VISIBLE){
					this.finish();
				}else{
					mCommonWebView.goBack();
					// After leaving the rules page the title reverts to the list title. Further
					// down, an empty title falls back to the model title.
					if( txtTitle.getText().toString().equals(ResourcesHelper.getString(R.string.my_ticket_rules))){
						setWebTitle(getResources().getString(
								R.string.my_ticket_title));
					}
					setTitleBarRightCloseTxt();
					if(com.didi.common.util.TextUtil.isEmpty(txtTitle.getText().toString())){
						setWebTitle(mWebViewModel.title);
					}
				}
		} else {
			// With no history left, a cancelled selection still reports back through
			// finishWithResult, so the caller gets RESULT_OK.
			if(isCanceled==true){
				finishWithResult();
			}else{
				this.finish();
			}
			
		}
	}
	
	/**
	 * 后退打点
	 */
	private void gobackTraceLog(){
		// The count is lowered before the test. An inner visit opened once (count 1) logs its end
		// on the first back (count 0), and a count already at 0 goes negative and still logs if
		// itemPosition is set. time_interval is in seconds since startInternalTime.
		forwardCnt--;
		LogUtil.d("------webview-gobackTraceLog: title:"+itemTitle+" position:"+itemPosition+" forwordcnt:"+forwardCnt);
		if (forwardCnt<=0&&!TextUtil.isEmpty(itemPosition)) {
			if ("menu_game".equals(mWebViewModel.source)) {
				TraceLog.addLogByCustom("pxxmenu04_sw", "[menu_type=1][pxxgame_source=menu][pxxmenu_endtime="+System.currentTimeMillis()+"][time_interval="+(System.currentTimeMillis()-startInternalTime)/1000+"][name="+itemTitle+"][position="+itemPosition+"]");
			}else if ("footbar_game".equals(mWebViewModel.source)) {
				TraceLog.addLogByCustom("pexwfp04_sw", "[menu_type=1][pxxgame_source=footbar][pexwfp_endtime="+System.currentTimeMillis()+"][time_interval="+(System.currentTimeMillis()-startInternalTime)/1000+"][name="+itemTitle+"][position="+itemPosition+"]");
			}else if ("shortcut_game".equals(mWebViewModel.source)) {
				TraceLog.addLogByCustom("pexwsc04_sw", "[menu_type=1][pxxgame_source=shortcut][pexwshortcut_endtime="+System.currentTimeMillis()+"][time_interval="+(System.currentTimeMillis()-startInternalTime)/1000+"][name="+itemTitle+"][position="+itemPosition+"]");
			}else if ("footbar_food".equals(mWebViewModel.source)) {
				TraceLog.addLogByCustom("pexwsc04_sw", "[menu_type=1][pxxgame_source=footfood][pexwshortcut_endtime="+System.currentTimeMillis()+"][time_interval="+(System.currentTimeMillis()-startInternalTime)/1000+"][name="+itemTitle+"][position="+itemPosition+"]");
			}
		}	
		
	}
	
	/**
	 * 初始化js调用端内，端内调用js的一些参数。
	 * 给javascriptbirdge设置一些方法的回调接口
	 */
	private void initData() {
		//init javascriptbridge
		javascriptBridge = OldJavaScriptBridge.getInstance(mCommonWebView);
		// Hands this activity, whose callHandler methods carry @JavascriptInterface, to the
		// WebView under that name. This needs mCommonWebView from initViews, so initViews must run
		// first.
		mCommonWebView.addJavaScriptBridgerInterface(this, "DidiJSBridge");
		javascriptBridge.registeJsFunctions();
		// These callbacks are how the bridge reaches this activity's buttons, dialogs and WebView;
		// setJsBridgeCallBack below hands them to the bridge.
		mJsBridgeCallBack = new JSBridgeCallBack() {
			@Override
			public void showShareDialogEntrance() {
				btnShare.setVisibility(View.VISIBLE);
				btnShare.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showShareDialog();

					}
				});

			}
			@Override
			public void showEntrance() {
				// The menu icon appears only after setWebViewToolData has stored a non-empty tool
				// list.
				if(mDataViewToolModel != null && mDataViewToolModel.size() > 0){
					imgMenu.setVisibility(View.VISIBLE);
					imgMenu.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							invokeEntrance();
						}
					});
				}
			}
			
			@Override
			public void selectPic(int count, int height, int width) {
			}
			
			@Override
			public void setWebViewToolData(List<WebViewToolModel> tools, String imgUrl) {
				mDataViewToolModel = tools;
				LogUtil.d(TAG,"entranceIcon:"+imgUrl);
				if(!TextUtil.isEmpty(imgUrl)){
					ImageFetcher.fetch(imgUrl,  new ImageFetcher.ImageloadCallback() {
						
						@Override
						public void onSuccess(Bitmap bitmap) {
							if (bitmap != null) {
								Matrix matrix = new Matrix();
								// Scales the icon by screen density over 3, so it keeps its pixel
								// size at density 3.0, and a 90 px icon becomes 60 px at density
								// 2.0.
								final float density = mCommonWebView.getResources().getDisplayMetrics().density/3;
								matrix.postScale(density, density);
								Bitmap bitmap2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
								imgMenu.setImageBitmap(bitmap2);
							}
						}
					});
				}
			}
			
			@Override
			public void showShareView(OneKeyShareModel model) {
				DiDiShareUtil.show(OldWebActivity.this, model, null);
			}
			
			@Override
			public void refresh() {
			    // onPageFinished or onReceiveError dismisses this dialog when the reload ends.
			    OldWebActivity.this.showProgressDialog("", "正在刷新，请耐心等待...");
				mCommonWebView.reload();
			}
			
			@Override
			public void onLoginTokenValidate(WebViewModel model) {
			    Intent intent=new Intent(OldWebActivity.this,  MainActivity.class);
			    startActivity(intent);
                final WebViewModel finalModel=model;
			    // Waits 1000 ms after starting MainActivity before using
			    // MainActivity.getActivity(). It then shows the login prompt with the model under
			    // DATA_MODEL and finishes this page. The Handler is bound to the thread that runs
			    // this callback.
			    new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.getActivity().closeDrawer();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable(DATA_MODEL, finalModel);
                        UiHelper.promptLoginDialog(getResources().getString(R.string.login_fail),
                                        bundle);
                        OldWebActivity.this.finish(); 
                    }
                }, 1000);
            }

			@Override
			public void invokeEntrance() {
				// Without tools, the entrance acts as a close button.
				if(mDataViewToolModel != null && mDataViewToolModel.size() > 0){
					new WebViewToolDialog().show(OldWebActivity.this,mDataViewToolModel,mJsBridgeCallBack);	
					return;
				}
				OldWebActivity.this.finish();
			}
			
			@Override
			public void hideEntrance() {
				imgMenu.setVisibility(View.GONE);
			}
			
			@Override
			public void close() {
				// Broadcasts instead of calling finish(), so every instance registered on
				// ACTION_INTENT_BROADCAST_CLOSE closes, this one included.
				Intent intent = new Intent();
				intent.setAction(ACTION_INTENT_BROADCAST_CLOSE);
				OldWebActivity.this.sendBroadcast(intent);
			}
			
			@Override
			public void webRedirect(WebViewToolModel model) {
				mCommonWebView.loadUrl(model.redirect_url);
			}
		};
		javascriptBridge.setJsBridgeCallBack(mJsBridgeCallBack);
		// A model in the intent replaces the default and sets the first title.
		if (getIntent().getSerializableExtra(DATA_MODEL) != null) {
			mWebViewModel = (WebViewModel) getIntent().getSerializableExtra(DATA_MODEL);
			txtTitle.setText(mWebViewModel.title);

		}

		mCommonWebView.setWebViewModel(mWebViewModel);
		currentWebUrl=mWebViewModel.url;
		// An empty URL ends the activity before any dialog or load; onCreate still registers the
		// receiver afterwards.
		if (TextUtil.isEmpty(mWebViewModel.url)) {
			this.finish();
			return;
		}
		showProgressDialog("", "正在加载,请稍候...");
		String tempUrl = mWebViewModel.url;
		LogUtil.d(TAG,"source Url:" + mWebViewModel.url+"isPostBaseParams:"+ mWebViewModel.isPostBaseParams+"  customparams:"+ mWebViewModel.customparams);

		// 将公参和自定义参数拼接
		if(mWebViewModel.isPostBaseParams){
			String customparams = mCommonWebView.getWebViewCommonParams();
			if(!TextUtil.isEmpty(mWebViewModel.customparams)){
				// Custom params are joined with exactly one &, whether or not they already start
				// with one.
				if(mWebViewModel.customparams.startsWith("&")){
					customparams += mWebViewModel.customparams;
				}else{
					customparams += "&" + mWebViewModel.customparams;
				}
			
			}
			/*添加链接参数*/
			if (tempUrl.endsWith("?")) {
				// 直接拼接
				tempUrl += customparams;
			} else if (tempUrl.indexOf("?") > 1){
				// 判断最后字符是否为&
				if (tempUrl.endsWith("&")) {
					tempUrl += customparams;
				} else {
					tempUrl += "&"+customparams;
				}
			}else {
				tempUrl += "?"+customparams;
			}
		}else{
			// Without common params, each token=value up to the next & is rewritten with the
			// stored token, unless isFromBuiness is set. For example, ?token=abc&x=1 becomes
			// ?token=<stored>&x=1.
			if(tempUrl.contains("token") && !mWebViewModel.isFromBuiness){ //非h5合作模式，本地token替换
				tempUrl = tempUrl.replaceAll("(token=[^&]*)", "token="+Preferences.getInstance().getToken());
			}
		}
		// The entry trace runs just before the load, so startInitTime marks the page opening.
		initEntryTraceLog();
		LogUtil.d(TAG,"loadUrl:"+ tempUrl);
		mCommonWebView.loadUrl(tempUrl);
	}

	/**
	 * 进入战力栏时打点
	 */
	private void initEntryTraceLog(){
		
		// Only the four listed sources set startInitTime and log a start. exitEntryTraceLog checks
		// the same sources, so each logged start gets an end in onDestroy.
		if ("menu_game".equals(mWebViewModel.source)) {
			startInitTime = System.currentTimeMillis();
			TraceLog.addLogByCustom("pxxmenu03_sw", "[menu_type=1][pxxgame_source=menu][pxxmenu_starttime="+startInitTime+"]");
		}else if ("footbar_game".equals(mWebViewModel.source)) {
			startInitTime = System.currentTimeMillis();
			TraceLog.addLogByCustom("pexwfp03_sw", "[menu_type=1][pxxgame_source=footbar][pexwfp_starttime="+startInitTime+"]");
		}else if ("shortcut_game".equals(mWebViewModel.source)) {
			startInitTime = System.currentTimeMillis();
			TraceLog.addLogByCustom("pexwsc03_sw", "[menu_type=1][pxxgame_source=shortcut][pexwshortcut_starttime="+startInitTime+"]");
		}else if ("footbar_food".equals(mWebViewModel.source)) {
			startInitTime = System.currentTimeMillis();
			TraceLog.addLogByCustom("pexwsc03_sw", "[menu_type=1][pxxgame_source=footfood][pexwshortcut_starttime="+startInitTime+"]");
		}
		LogUtil.d("-----------------soure:"+mWebViewModel.source+" time:"+startInitTime);
	}
	
	/**
	 * 初始化控件和绑定监听事件
	 */
	@SuppressLint("NewApi")
	private void initViews() {
		// Views must be bound before initData, which writes txtTitle and loads into
		// mCommonWebView.
		mCommonWebView = (OldCommonWebViewEx) findViewById(R.id.webView);
		txtTitle = (TextView) findViewById(R.id.title_bar_txt_title);
		
		//navigationbar left button 初始化
		btnBack = (Button) findViewById(R.id.title_bar_btn_left);
		// The left title button acts as back: it goes through goBack, not straight to finish.
		btnBack.setOnClickListener(mOnLoginListener);
		//右边closeview
		btnClose=findViewById(R.id.btnClose);
		//右边menuview控件
		imgMenu = (ImageView) findViewById(R.id.imgMenu);
		//右边分享控件
		btnShare = (Button) findViewById(R.id.btnShare);
		
		//webviewerror错误界面显示
		viewError = findViewById(R.id.errorView);
		imgError = (ImageView) findViewById(R.id.imgError);
		txtError = (TextView) findViewById(R.id.txtError);
		
		//设置回调接口
		mCommonWebView.setWebViewCallBack(new OldCommonWebViewEx.WebViewCallBack() {
			
			@Override
			public void shouldOverrideUrlLoading(WebView view, String url) {
				// The URL is stored before anything else, result links included, so a later
				// changeTitle files its title under this URL.
				currentWebUrl = url;
				LogUtil.d("---------------------loading url:"+url);

					LogUtil.d("--------------------------webview urlloading --------"+url);
				// Same result-link handling as filterUrl, but it only returns, and the trace
				// parsing below is skipped for such links.
				if (url.startsWith(TICKET_RESULT_SCHEMA)) {
					if(url.contains(TICKET_ID)){
						ticketId = url.substring(url.indexOf(TICKET_ID)
								+ TICKET_ID.length() + 1, url.length());
						
						if(!TextUtil.isEmpty(ticketId)){
							finishWithResult();
						}else{
							isCanceled=true;
							goBack();
						}
						LogUtil.d("WebView filterUrl ticketId:" + ticketId);
						return ;
					}else{
						LogUtil.d("WebView filterUrl finish:");
						finish();
						return ;
					}
				}

				// Each of the four traced sources parses title and position from the URL. Every
				// URL, from any source, is also checked for cellname and cellid.
				if ("menu_game".equals(mWebViewModel.source)) {
					//获取游戏的名称和位置，在底部战力栏
					parseUrl(url);
				}else if ("footbar_game".equals(mWebViewModel.source)) {
					//游戏的名称和位置。在点击游戏的更多的时候
					parseUrl(url);
				}else if ("shortcut_game".equals(mWebViewModel.source)) {
					//游戏的名称和位置
					parseUrl(url);
				}else if ("footbar_food".equals(mWebViewModel.source)) {
					//游戏的名称和位置。在点击游戏的更多的时候
					parseUrl(url);
				}
				//首页里面的东西
				parseInnerUrl(url);
			}
			
			@Override
			public void onReceiveError(WebView view, int errorCode, String description, String failingUrl) {
				// The progress dialog closes on both error and finish, so a failed load never
				// leaves it spinning.
				cancelProgressDialog();
				showError(view, errorCode, description, failingUrl);
			}
			
			@Override
			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				if(mJsBridgeCallBack!=null){
					mJsBridgeCallBack.hideEntrance();
				}
				LogUtil.d("--------------------------webview onpagestarted--------"+url);
				//有可能是浏览加载的网页，这个时候就需要显示网页的抬头
				String titleStr=titleMap.get(url);
				// Prefers a title that changeTitle cached for this URL, otherwise the model title;
				// setWebTitle may still replace either.
				if (!TextUtil.isEmpty(titleStr)) {
					setWebTitle(titleStr);
				}else{
					setWebTitle(mWebViewModel.title);
				}
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				cancelProgressDialog();
			}
			
			@Override
			public void onGoBack() {
				LogUtil.d("--------------------------webview ongoback--------");
				goBack();
			}
			
			@Override
			public void changeTitle(WebView view, String title) {
				//当前url为空时不更新title
				if(currentWebUrl!=null){
					// Titles are cached even while the error panel hides them. The second check
					// fills an empty title bar whether or not the error panel is showing.
					titleMap.put(currentWebUrl, title);
					if(OldWebActivity.this.viewError.getVisibility() != View.VISIBLE){
						setWebTitle(title);
					}
					//标题为空时使用新的title
					if(TextUtil.isEmpty(txtTitle.getText().toString()))
						setWebTitle(title);
				}
				
			}

			/**
			 * 显示加载错误界面
			 * @param view
			 * @param errorCode
			 * @param description
			 * @param failingUrl
			 */
			private void showError(WebView view, int errorCode, String description, String failingUrl) {
				LogUtil.d(TAG, "showerror    errorcode:"+errorCode+"  description:"+description+"  failingurl:"+failingUrl);
				// The source check and its trace run before the isFinishing check, so an error
				// during finish is still counted.
				if("found".equals(mWebViewModel.source)){
					TraceLog.addLog("wa_discover_content_click_req_error");
				}
				if (OldWebActivity.this.isFinishing()) {
					return;
				}
				setWebTitle(mWebViewModel.title);
				viewError.setVisibility(View.VISIBLE);
				// Connection errors make the panel tap-to-retry through onClickListenerReload.
				// File-not-found and timeout clear the listener, so taps do nothing. Any other
				// code is treated like a connection failure.
				if (errorCode == WebViewClient.ERROR_FILE_NOT_FOUND) {
					imgError.setImageResource(R.drawable.icon_webview_error_notfound);
					txtError.setText(R.string.webview_error_notfound);
					viewError.setOnClickListener(null);
				} else if(errorCode == WebViewClient.ERROR_HOST_LOOKUP || errorCode == WebViewClient.ERROR_CONNECT || errorCode == WebViewClient.ERROR_PROXY_AUTHENTICATION){
				    imgError.setImageResource(R.drawable.icon_webview_error_connectfail);
                    txtError.setText(R.string.webview_error_connectfail);
                    viewError.setOnClickListener(onClickListenerReload);
				} else if (errorCode == WebViewClient.ERROR_TIMEOUT) {
					imgError.setImageResource(R.drawable.icon_webview_error_busy);
					txtError.setText(R.string.webview_error_busy);
					viewError.setOnClickListener(null);
				} else {
					imgError.setImageResource(R.drawable.icon_webview_error_connectfail);
					txtError.setText(R.string.webview_error_connectfail);
					viewError.setOnClickListener(onClickListenerReload);
				}
				txtError.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				ToastHelper.showLongInfo(R.string.net_fail_tip);
			}
		});
		
		
	}

	
	
	/**
	 * 一次跳转的数据统计
	 * 1、moudul_name
	 * 2、moudul_id
	 */
	private void internalEntryTraceLog(){
		LogUtil.d("-----------------soure:"+mWebViewModel.source+" itemPosition:"+itemPosition+" forwardCnt:"+forwardCnt+" title:"+itemTitle);
		TraceDebugLog.debugLog("-----------------soure:"+mWebViewModel.source+" itemPosition:"+itemPosition+" forwardCnt:"+forwardCnt+" title:"+itemTitle);
		// Logs a start only for the first traced inner page, when the position is known and
		// forwardCnt is 0. The count then becomes 1, so two taps then one back give one start and
		// one end.
		if (TextUtil.isEmpty(itemPosition)||forwardCnt>0)return;
		
		if ("menu_game".equals(mWebViewModel.source)) {
			startInternalTime = System.currentTimeMillis();
			//菜单栏里面
			TraceLog.addLogByCustom("pxxmenu04_sw", "[menu_type=1][pxxgame_source=menu][pxxmenu_starttime="+startInternalTime+"][name="+itemTitle+"][position="+itemPosition+"]");
		}else if ("footbar_game".equals(mWebViewModel.source)) {
			startInternalTime = System.currentTimeMillis();
			//战力栏里面---更多点击
			TraceLog.addLogByCustom("pexwfp04_sw", "[menu_type=1][pxxgame_source=footbar][pexwfp_starttime="+startInternalTime+"][name="+itemTitle+"][position="+itemPosition+"]");
		}else if ("shortcut_game".equals(mWebViewModel.source)) {
			//战力栏里面的具体的游戏
			startInternalTime = System.currentTimeMillis();
			TraceLog.addLogByCustom("pexwsc04_sw", "[menu_type=1][pxxgame_source=shortcut][pexwshortcut_starttime="+startInternalTime+"][name="+itemTitle+"][position="+itemPosition+"]");
		}else if ("footbar_food".equals(mWebViewModel.source)) {
			//战力栏里面---更多点击
			startInternalTime = System.currentTimeMillis();
			TraceLog.addLogByCustom("pexwsc04_sw", "[menu_type=1][pxxgame_source=footfood][pexwshortcut_starttime="+startInternalTime+"][name="+itemTitle+"][position="+itemPosition+"]");
		}
		// Sent on every call that passes the early return, whichever source branch ran.
		forwardCnt++;
		LogUtil.d("------webview-gobackTraceLog: title:"+itemTitle+" position:"+itemPosition+" forwordcnt:"+forwardCnt);
		// 点击里面内容后，发送的log
		TraceLog.addLogByCustom("pxxwfp01_sw", "[menu_type=1][name="
				+ itemTitle + "][position=" + itemPosition + "]");

	}

	/**
	 * WebView设置标题右侧关闭
	 */
	private void setTitleBarRightCloseTxt() {

		// Visibility follows isShowCloseView on each call. The button finishes directly, skipping
		// goBack and its trace step.
		if (mWebViewModel.isShowCloseView)
			btnClose.setVisibility(View.VISIBLE);
		else
			btnClose.setVisibility(View.GONE);
		btnClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}
	
	/**
	 * webview设置标题显示
	 */
	private void setWebTitle(String sTitle) {
		try {
			  Matcher m;
			  Pattern p;
			if (!TextUtil.isEmpty(sTitle)) {
				// [0-9]* matches only all-digit strings, so titles like 404 fall back to the model
				// title. So do titles containing NOT FOUND in any case, and all titles when
				// canChangeWebViewTitle is false. Any exception leaves the title unchanged.
				p = Pattern.compile("[0-9]*"); 
			    m = p.matcher(sTitle);
				if (mWebViewModel.canChangeWebViewTitle && (!m.matches()) && !sTitle.toUpperCase().toString().contains("NOT FOUND")) {
					txtTitle.setText(sTitle);
				}else {
					txtTitle.setText(mWebViewModel.title);
				}
			}else {
				txtTitle.setText(mWebViewModel.title);
			}
		} catch (Exception e) {  
	    }
	}

	private OnClickListener mOnLoginListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
				goBack();
		}
	};
	private TextView txtTitle,txtError;
	protected Button btnBack;
	protected Button btnShare;
	private ImageView imgError;
	private ShareView mShareView;
	protected ImageView imgMenu;
	
	private OnClickListener onClickListenerReload = new OnClickListener() {
		private long mLastClickTime = 0;
		@Override
		public void onClick(View v) {
			//按钮防抖动处理
			long time = System.currentTimeMillis();
			// Taps within 3000 ms of the last accepted tap are ignored, and the first tap always
			// passes because mLastClickTime starts at 0. An accepted tap goes back if history
			// exists, otherwise reloads, and hides the panel at once.
			if (time - mLastClickTime > 3000) {
				if (mCommonWebView.canGoBack()) {
					mCommonWebView.goBack();
				}else {
					mCommonWebView.reload();
				}
				OldWebActivity.this.viewError.setVisibility(View.GONE);
				mLastClickTime = time;
			}else {
				return;
			}
		}
	};

	JSBridgeCallBack mJsBridgeCallBack;

	@Override
	public void finish() {
		// Every finish path, including the broadcast and result paths, plays the slide-back
		// transition.
		super.finish();
		LogUtil.d("--------------------------webview finish--------");
		overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onPause() {
		super.onPause();
		LogUtil.d("--------------------------webview onpause--------");
		mCommonWebView.clearAnimation();
		// WebView.onPause and onResume exist from API 11, hence the version check here and in
		// onResume.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mCommonWebView.onPause();
		}
		
	}

	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.d("--------------------------webview onresume--------");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mCommonWebView.onResume();
		}
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
		setContentView(R.layout.old_activity_web);
		// initViews must come first, since initData uses the views and the WebView bound there.
		initViews();
		initData();
		final IntentFilter filter = new IntentFilter(ACTION_INTENT_BROADCAST_CLOSE);
		// The receiver is registered even if initData has already called finish; onDestroy
		// unregisters it.
		registerReceiver(mBroadcastReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		LogUtil.d("--------------------------webview ondstroy--------");
		super.onDestroy();
		((ViewGroup)mCommonWebView.getParent()).removeView(mCommonWebView);
		mCommonWebView.removeAllViews();
		mCommonWebView.destroy();
		// forwardCnt is zeroed so that gobackTraceLog's decrement yields -1, which still passes
		// its <= 0 test. An open inner page (count 1) thus gets its end event when the activity
		// dies.
		boolean internalOpen = forwardCnt>0;
		forwardCnt=0;
		
		exitEntryTraceLog();
		if (internalOpen) {
			gobackTraceLog();
		}
		unregisterReceiver(mBroadcastReceiver);
	}
	
	public OldCommonWebViewEx getmCommonWebView() {
		return mCommonWebView;
	}
	public void setmCommonWebView(OldCommonWebViewEx mCommonWebView) {
		this.mCommonWebView = mCommonWebView;
	}

	public OldJavaScriptBridge getJavascriptBridge() {
		return javascriptBridge;
	}
	public void setJavascriptBridge(OldJavaScriptBridge javascriptBridge) {
		this.javascriptBridge = javascriptBridge;
	}

	protected void showProgressDialog(String title, String msg) {
		cancelProgressDialog();
		// Dismisses any dialog already showing, so only one is tracked. The new one closes with
		// Back but not on an outside touch.
		mProgressDialog = ProgressDialog.show(this, title, msg, true, true);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		mProgressDialog.show();
	}
	
	protected void cancelProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
	
	/**
	 * 配置活动分享dialog的内容
	 */
	final void showShareDialog() {
		// The dialog is shown first so that its window exists; the window content is then replaced
		// by a ShareView filled from activityShare.
		AlertDialog alertDialog = new AlertDialog.Builder(this).show();
		final AlertDialog dialog =alertDialog;
		Window window = dialog.getWindow();
		mShareView = new ShareView(getApplicationContext());
		WindowUtil.resizeRecursively(mShareView);
		mShareView.setShare(activityShare);
		mShareView.setBackgroundColor(getResources().getColor(R.color.transparent));
		window.setContentView(mShareView);
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT, giving full width and content height. The
		// centered gravity takes effect through onWindowAttributesChanged at the end.
		window.setLayout(-1, -2);
		WindowManager.LayoutParams params = window.getAttributes();
               params.gravity = Gravity.CENTER;
		LogUtil.d("WebView showShareDialog : --- title:"+activityShare.titleWX+" content:"+
				activityShare.contentWX+" url:"+activityShare.picWXUrl+" picurl:"+activityShare.picWX+
				" localimg:"+activityShare.localImg+" isloadimig:"+activityShare.isLoadNetImg);
		mShareView.setListener(new ShareView.ShareListener() {

			@Override
			public void onShareClicked(View view) {
				dialog.dismiss();
			}
		});
		dialog.onWindowAttributesChanged(params);
	}
	
	/**
	 * 访问webview前端的
	 * @param handlerName
	 * @param data
	 * @param callback
	 * @return
	 */
	@JavascriptInterface
	public String callHandler(String handlerName, String data,
			Object callback) {
		// Page script calls land here and are forwarded to the bridge; with no bridge yet, each
		// overload returns null.
		if(javascriptBridge != null){
			return javascriptBridge.callHandler(handlerName, data, callback);
		}
		return null;
	}
	
	@JavascriptInterface
	public String callHandler(String handlerName, String data) {
		String result = null;
		if(javascriptBridge != null){
			// The shorter overloads pass null for the missing data and callback.
			result = javascriptBridge.callHandler(handlerName, data, null);
		}
		
		return result;
	}
	
	@JavascriptInterface
	public String callHandler(String handlerName) {
		String result = null;
		if(javascriptBridge != null){
			result = javascriptBridge.callHandler(handlerName, null, null);
		}
		return result;
	}
	
	public String getCustomParams(){
		return mWebViewModel.customparams;
	}
	
	protected void parseUrl(String sUrl) {
		// Reads the text after title= and position= up to the next &. For example,
		// ?title=Go%20Game&position=3&x=1 gives title Go Game after URL decoding, and position 3.
		// A missing key gives an empty string.
		int len1 = "title=".length();
		int titleIndex = sUrl.indexOf("title=");
		String title = titleIndex < 0 ? "" : sUrl.substring(titleIndex + len1);
		if (title.contains("&")) {
			title = title.substring(0, title.indexOf('&'));
		}
		
		int len3 = "position=".length();
		int positionIndex = sUrl.indexOf("position=");
		// itemPosition is overwritten on every call, even with an empty value. itemTitle changes
		// only when a new, non-empty title appears.
		itemPosition = positionIndex < 0 ? "" : sUrl.substring(positionIndex+len3);
		if (itemPosition.contains("&")) {
			itemPosition = itemPosition.substring(0, itemPosition.indexOf('&'));
		}
		
		try {
			if (!TextUtil.isEmpty(title)) {
				title = URLDecoder.decode(title, "utf-8");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// A repeat of the current title logs nothing, so revisiting the same page adds no start
		// event.
		if (!com.didi.common.util.TextUtil.isEmpty(title)&&!title.equals(itemTitle)) {
			itemTitle = title;
			//log统计
			internalEntryTraceLog();
			LogUtil.d("------webview-find url:"+sUrl+" title:"+itemTitle+" position:"+itemPosition);
		}
	}
	
	/**
	 * 解析首页里面的url
	 * @param sUrl
	 */
	protected void parseInnerUrl(String sUrl) {
		// Same extraction for cellname and cellid: ?cellname=News&cellid=7 logs cellname News and
		// cell 7. Nothing is logged without a cellname, or when the decoded name equals the id. No
		// state is kept, so each matching URL logs again.
		int len1 = "cellname=".length();
		int nameIndex = sUrl.indexOf("cellname=");
		String title = nameIndex < 0 ? "" : sUrl.substring(nameIndex + len1);
		if (title.contains("&")) {
			title = title.substring(0, title.indexOf('&'));
		}
		
		int len2 = "cellid=".length();
		int idIndex = sUrl.indexOf("cellid=");
		String cellid = idIndex < 0 ? "" : sUrl.substring(idIndex + len2);
		if (cellid.contains("&")) {
			cellid = cellid.substring(0, cellid.indexOf('&'));
		}
		
		try {
			if (!TextUtil.isEmpty(title)) {
				title = URLDecoder.decode(title, "utf-8");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (!com.didi.common.util.TextUtil.isEmpty(title)&&!title.equals(cellid)) {
			TraceLog.addLogByCustom("pexwsc05_sw", "[cellname="+title+"][cell="+cellid+"]");
			LogUtil.d("------webview-pexwsc05_sw url:"+sUrl+" cellname:"+title+" cell:"+cellid);
		}
	}
}
