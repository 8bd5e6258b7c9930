/*
 * Shows a mini-game inside a full-screen web activity, backed by a native game engine runtime
 * chosen by plugin name. onCreate reads the game from the intent: either a serialized H5game or
 * the flat string extras a desktop shortcut carries. It builds a signed web view model and stores
 * it back in the intent before super.onCreate runs, then sets orientation, layout and a draggable
 * floating menu, and starts the engine one second later. Lifecycle calls are forwarded to the
 * shared mGameEngineRuntime. An engine error falls back to GameActivity, and the menu can exit or
 * save a desktop shortcut that reopens this activity.
 */
package com.didi.game.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.didi.common.config.Preferences;
import com.didi.common.helper.SUUIDHelper;
import com.didi.common.helper.ToastHelper;
import com.didi.common.ui.webview.WebActivity;
import com.didi.common.ui.webview.WebViewModel;
import com.didi.common.util.Constant;
import com.didi.common.util.ImageUtil;
import com.didi.common.util.LogUtil;
import com.didi.common.util.MD5;
import com.didi.common.util.MarketChannelHelper;
import com.didi.common.util.TextUtil;
import com.didi.common.util.TraceLog;
import com.didi.common.util.Utils;
import com.didi.common.util.WindowUtil;
import com.didi.game.model.GameBusiness;
import com.didi.game.model.H5game;
import com.didi.game.plugin.egret.EgretGameEngineRuntime;
import com.didi.game.plugin.laya.LayaGameEngineRuntime;
import com.didi.game.plugin.runtime.GameEngineRuntime;
import com.didi.game.plugin.service.IGameEnginRuntimeListener;
import com.garvidor.didi.psnger.R;

import net.tsz.afinal.http.AjaxParams;

/**
 * 小游戏界面展示
 *
 */
public class GameEngineRuntimeActivity extends WebActivity
{

    /**
     * Intent extra keys. GAME_EXTRA carries the serialized H5game written by startActivity. The
     * other keys are flat string extras written by createDesktopShortcut and read back by
     * getIntentExtra only when no serialized game is present.
     */
    public static final String GAME_EXTRA = "game";
    public static final String GAME_ID = "ID";
    public static final String GAME_NAME = "name";
    public static final String GAME_URL = "url";
    public static final String GAME_ICON = "icon";
    public static final String GAME_SHARE_URL = "shareUrl";
    public static final String GAME_PLUGIN_NAME = "pname";
    public static final String GAME_PLUGIN_ID = "gameId";
    /**
     * This is an extra key whose text equals ORIENTATION_LANDSCAPE. That constant, by contrast, is
     * compared against the extra's value in setScrrenOrientation.
     */
    public static final String GAME_ORIENTATION = "landscape";
    public static final String GAME_LOAD_URL = "egret_game_load_url";
    public static final String GAME_UPDATE_URL = "egret_game_update_url";

    public static final String ORIENTATION_LANDSCAPE = "landscape";

    /**
     * Created by showProgressDialog and dismissed through cancelProgressDialog, which the engine
     * listener calls on start and on error; null until a dialog is first shown.
     */
    ProgressDialog mEntryProgressDialog;

    private H5game mGame;
    /**
     * mainHandler only delays the engine start; mHandler below handles the delayed edge-snap
     * messages of the floating icon.
     */
    Handler mainHandler = new Handler();

    private Handler mHandler;

    /**
     * View id given to the floating icon so the drawer's LEFT_OF, RIGHT_OF and ALIGN_TOP rules can
     * anchor to it, and so the shared click listener can tell icon clicks from R.id menu items.
     */
    private static final int ICON_ID = 1;

    public static GameEngineRuntimeActivity sNewActivity = null;

    private View menuDrawer;
    private ImageView menuIcon;
    private View menuLeftArrow;
    private View menuRightArrow;

    /**
     * Duration in milliseconds of the drawer's scale animations.
     */
    protected static final int MENU_SCALE_INTERVAL = 300;
    /**
     * Posted by the icon's touch listener when it is released near a side edge; arg1 carries the
     * top margin to keep.
     */
    protected static final int MSG_HIDE_FLOAT_MENU_TO_LEFT = 101;
    protected static final int MSG_HIDE_FLOAT_MENU_TO_RIGHT = 102;
    protected static final int ALIGNPARENT_COUNTDOWN_TIME = 5000;//浮窗默认吸附到两侧边缘的时间

    private FrameLayout mGamePlayerContainer;
    private ViewGroup mRootLayout;
    private GameEngineRuntime mGameEngineRuntime;
    private EgretGameEngineRuntime mEgretGameEnginRuntime;
    private LayaGameEngineRuntime mLayaGameEnginRuntime;
    private String mGamePluginName;
    private GameBusiness mGameBusiness;

    /**
     * mHandler is built with the no-argument Handler constructor, so its messages run on the
     * looper of the thread that constructs the activity.
     */
    public GameEngineRuntimeActivity(){

        mHandler = new Handler(){

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch (msg.what){
                    case MSG_HIDE_FLOAT_MENU_TO_LEFT:
                        // Snaps the icon to the left edge with fresh params, which drops any right
                        // alignment left over from dragging. A negative left margin of half the
                        // width tucks half the icon off screen: a width of 80 gives -40, leaving
                        // 40 px visible. The drawer is hidden at the same time.
                        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                        p.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                        p.topMargin = msg.arg1;
                        p.leftMargin = - menuIcon.getWidth()/2;
                        menuIcon.setLayoutParams(p);
                        menuDrawer.setVisibility(View.GONE);
                        break;
                    case MSG_HIDE_FLOAT_MENU_TO_RIGHT:
                        // Mirror of the left case: the icon is aligned right and a negative right
                        // margin of half its width pushes half of it past the right edge.
                        RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                        p2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                        p2.topMargin = msg.arg1;
                        p2.rightMargin = - menuIcon.getWidth()/2;
                        menuIcon.setLayoutParams(p2);
                        menuDrawer.setVisibility(View.GONE);
                        break;
                }


            }
        };
    }

    /**
     * Passed to whichever engine runtime is started. onError dismisses the dialog and replaces
     * this screen with the plain H5 GameActivity. onStart only dismisses the dialog, and onSuccess
     * only logs.
     */
    IGameEnginRuntimeListener mGameEnginRuntimeListener = new IGameEnginRuntimeListener() {
        @Override
        public void onError(String error) {
            LogUtil.d("------------>GameEngineRuntimeActivity onError");
            cancelProgressDialog();
            redirectH5GameActivity();
            return;
        }

        @Override
        public void onStart() {
            LogUtil.d("------------>GameEngineRuntimeActivity onStart");
            cancelProgressDialog();
        }

        @Override
        public void onSuccess() {
            LogUtil.d("------------>GameEngineRuntimeActivity onSuccess");
        }
    };

    /**
     * Opens the game with the whole H5game as a serializable extra, which getIntentExtra checks
     * before the flat shortcut extras.
     */
    public static void startActivity(Context context, H5game game)
    {
        Intent intent = new Intent(context, GameEngineRuntimeActivity.class);
        intent.putExtra(GAME_EXTRA, game);
        context.startActivity(intent);
    }

    /**
     * 转换EgretGame格式的Url
     *
     * @param url
     * @param params
     * */
    public static String appendParamsToUrl(String url, AjaxParams params) {
        // A null url or null params returns the url unchanged.
        if (url == null || params == null) {
            return url;
        }

        StringBuilder urlappend = new StringBuilder(url);
        // 如果URL中含有符号"?"，则需要在后面附加参数
        if (url.contains("?")) {
            if (!url.endsWith("?") && !url.endsWith("&")) {// 如果没有以"?"和"&"结尾
                urlappend.append("&");
            }
        } else {
            urlappend.append("?");
        }

        urlappend.append(params.toString());

        return urlappend.toString();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    /**
     * Pending snap messages are removed so the handler never touches menu views after destruction.
     * Any runtime still held is then stopped; after an exit from the menu it is already null.
     * System.gc only requests a collection.
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();

        mHandler.removeMessages(MSG_HIDE_FLOAT_MENU_TO_LEFT);
        mHandler.removeMessages(MSG_HIDE_FLOAT_MENU_TO_RIGHT);

        if (mLayaGameEnginRuntime != null){
            mLayaGameEnginRuntime.onDestroy();
        }

        if (mGameEngineRuntime != null){

            mGameEngineRuntime.stop();

        }

        System.gc();
    }

    /**
     * Forwards the pause to the engine runtime. The runtime is created one second after onCreate,
     * so it can still be null here.
     */
    @Override
    protected void onPause() {
        super.onPause();


        if (mGameEngineRuntime != null){
            mGameEngineRuntime.onPause();
        }

        if (mGameEngineRuntime != null){
            mGameEngineRuntime.onPause();
        }
    }

    /**
     * Forwards the resume to the engine runtime. It is null on the first onResume because the
     * engine starts one second after onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (mGameEngineRuntime != null){
            mGameEngineRuntime.onResume();
        }

        if (mGameEngineRuntime != null){
            mGameEngineRuntime.onResume();
        }

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Dismisses only a dialog that exists and is showing, so it is harmless when none was created
     * or it is already closed.
     */
    @Override
    protected void cancelProgressDialog() {
        if (mEntryProgressDialog != null && mEntryProgressDialog.isShowing())
        {
            mEntryProgressDialog.dismiss();
        }
    }

    /**
     * Indeterminate dialog that the back key can cancel but a touch outside cannot. Its cancel
     * listener is empty, so cancelling only closes the dialog and does not stop loading.
     */
    @Override
    protected void showProgressDialog(final String title, final String message)
    {
        mEntryProgressDialog = ProgressDialog.show(this, title, message, true, true);
        mEntryProgressDialog.setCanceledOnTouchOutside(false);
        mEntryProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {

            @Override
            public void onCancel(DialogInterface dialog)
            {
            }
        });
        mEntryProgressDialog.show();
    }

    /**
     * Copies title, url and share fields from the game, then appends the signed query parameters
     * to the url. appId is read from mGame, not the argument; the one caller passes mGame, so
     * getIntentExtra must have run first.
     */
    private WebViewModel genGameWebViewModel(H5game game)
    {
        WebViewModel model = new WebViewModel();
        model.title = game.getName();
        model.url = game.getUrl();
        model.share_title = game.getName();
        model.share_content = "Acme游戏-" + game.getName();
        model.share_icon_url = game.getIconUrl();
        model.share_url = game.getShareUrl();
        model.source = game.getSource();

        String susid = SUUIDHelper.getDiDiSUUID();
        AjaxParams params = new AjaxParams();
        params.put("appId", mGame.getID());
        params.put("token", Preferences.getInstance().getToken());
        params.put("channel", MarketChannelHelper.getChannelID());
        params.put("suuid", susid);
        params.put("platform", "1");
        params.put("datatype", "1");
        params.put("appversion", Utils.getCurrentVersion());
        // The signature is the MD5 of the suuid followed by Constant.SIGN_KEY, with its first
        // three characters dropped and the rest lower-cased.
        String md5 = MD5.toMD5(susid + Constant.SIGN_KEY);
        params.put("susig", md5.substring(3).toLowerCase());
        model.url = appendParamsToUrl(model.url, params);
        model.isPostBaseParams = false; //父类中添加的参数不需要

        return model;
    }

    /**
     * A serialized H5game wins. Otherwise the game is rebuilt from the flat extras a desktop
     * shortcut carries and marked with source "shortcut_game", which initGameData checks.
     */
    private void getIntentExtra()
    {
        mGame = (H5game) getIntent().getSerializableExtra(GAME_EXTRA);
        if (mGame == null){
            mGame = new H5game();
            mGame.setID(getIntent().getStringExtra(GAME_ID));
            mGame.setName(getIntent().getStringExtra(GAME_NAME));
            mGame.setUrl(getIntent().getStringExtra(GAME_URL));
            mGame.setIconUrl(getIntent().getStringExtra(GAME_ICON));
            mGame.setShareUrl(getIntent().getStringExtra(GAME_SHARE_URL));
            mGame.setSource("shortcut_game");
            mGame.setScrrenOrientation(getIntent().getStringExtra(GAME_ORIENTATION));
            mGame.setGameId(getIntent().getStringExtra(GAME_PLUGIN_ID));
            mGame.setPluginName(getIntent().getStringExtra(GAME_PLUGIN_NAME));
            mGame.setEgretGameLoadUrl(getIntent().getStringExtra(GAME_LOAD_URL));
            mGame.setEgretGameUpdateUrl(getIntent().getStringExtra(GAME_UPDATE_URL));
        }

        // Cached for the delayed engine switch and the back-key handling.
        mGamePluginName = mGame.getPluginName();

    }

    /**
     * Runs before super.onCreate in onCreate, so the model is already in this activity's intent
     * under "data_model" when the parent's creation runs.
     */
    private void initGameData()
    {
        // 获取小游戏数据
        getIntentExtra();

        WebViewModel model = genGameWebViewModel(mGame);
        // 快捷方式的地址可能来自别的应用：不在可信域名内时不带登录参数打开，页面随即关闭
        if ("shortcut_game".equals(mGame.getSource()) && !isInTrustedDomain(mGame.getUrl())) {
            // The trust check looks at the raw game url, not the signed url built above.
            model.url = null;
        }

        getIntent().putExtra("data_model", model);
    }

    /**
     * Replaces the content view with the game layout. The player container is later handed to the
     * engine. setMenuLayout needs mRootLayout, so it must come after the lookups.
     */
    private void initGameView()
    {
        setContentView(R.layout.game_plugin_layout);

        mRootLayout = (ViewGroup)findViewById(R.id.gameLayoutRoot);
        mGamePlayerContainer = (FrameLayout) findViewById(R.id.gamePlayerContainer);

        setMenuLayout();
    }

    /**
     * Portrait only when the stored value is non-empty and not "landscape": "portrait" gives
     * portrait, while null, "" or "landscape" give landscape. With no game loaded, landscape is
     * the default.
     */
    private void setScrrenOrientation()
    {
        if (mGame != null) {
            String orientation = mGame.getScrrenOrientation();
            if(!TextUtils.isEmpty(orientation) && !orientation.equals(ORIENTATION_LANDSCAPE)) {
                //竖屏
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }else{
                //横屏
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }else {
            //默认设置横屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

    }

    /**
     * requestWindowFeature must be called before any content view is set, which is why onCreate
     * calls this before super.onCreate and initGameView.
     */
    private void setWindowFeature()
    {
        requestWindowFeature(Window.FEATURE_NO_TITLE); //不显示标题栏

        //不显示状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * The order matters: window features before any content is set, intent data before
     * super.onCreate, then orientation and views, and the engine last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //过渡动画
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

        //不显示标题栏
        setWindowFeature();

        //初始化web数据
        initGameData();

        super.onCreate(savedInstanceState);

        //设置屏幕方向
        setScrrenOrientation();

        initGameView();

        //启动引擎
        switchGameEnginRuntime();
    }

    /**
     * Waits 1000 ms on the main thread, then starts the engine named by the plugin. A plugin name
     * other than "egret" or "laya" starts no engine.
     */
    private void switchGameEnginRuntime(){

        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                //切换引擎
                if (mGamePluginName.equals("egret")){

                    startEgretGameRuntime();

                }else if (mGamePluginName.equals("laya")){

                    startLayaGameRuntime();

                }

            }
        }, 1000);


    }

    /**
     * Gives the runtime the player container, the game and the shared listener, then runs it.
     * Progress and errors come back through mGameEnginRuntimeListener.
     */
    private void startEgretGameRuntime(){

        LogUtil.d("-------->GameEngineRuntimeActivity startEgretGameRuntime");

        mGameEngineRuntime = new EgretGameEngineRuntime(this, mGamePlayerContainer, mGame, mGameEnginRuntimeListener);
        mGameEngineRuntime.run();

    }

    /**
     * Stored in the shared mGameEngineRuntime field, so pause, resume, stop and exit apply to
     * whichever engine was started.
     */
    private void startLayaGameRuntime(){

        mGameEngineRuntime = new LayaGameEngineRuntime(this, mGamePlayerContainer, mGame, mGameEnginRuntimeListener);
        mGameEngineRuntime.run();

    }

    /**
     * 控制浮窗的显示
     */
    private void changeMenuDrawerVisibility() {
        // Compares the icon's centre with half the window width. Example: a width of 1080, left
        // 900 and icon width 80 give 540 - 900 - 40 < 0, so the icon is on the right.
        boolean isOnRightOfWindow = false;
        if (WindowUtil.getWindowWidth()/2-menuIcon.getLeft()- menuIcon.getWidth()/2 <0) {
            isOnRightOfWindow = true;
        }
        //收起
        if (menuDrawer.getVisibility() == View.VISIBLE) {
            Animation a;
            if (isOnRightOfWindow) {
                a = new ScaleAnimation(1.0f, 0.0f, 1.0f, 1.0f,
                        Animation.RELATIVE_TO_SELF, 1.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f);
            } else {
                a = new ScaleAnimation(1.0f, 0.0f, 1.0f, 1.0f);
            }
            a.setDuration(MENU_SCALE_INTERVAL);
            a.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    menuDrawer.setVisibility(View.GONE);
                }
            });
            menuDrawer.startAnimation(a);
        } else {
            //展开
            Animation a;
            if (isOnRightOfWindow) {
                a = new ScaleAnimation(0.0f, 1.0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            } else {
                a = new ScaleAnimation(0.0f, 1.0f, 1.0f, 1.0f);
            }
            a.setDuration(MENU_SCALE_INTERVAL);
            menuDrawer.setVisibility(View.VISIBLE);
            menuDrawer.startAnimation(a);
            menuDrawer.requestLayout();
        }
    }

    /**
     * Used when the icon is in the right half: the drawer sits left of the icon, and only the
     * right arrow is shown. As a side effect it changes arrow visibility. The top margin centres
     * the drawer on the icon: heights 80 and 120 give -20; unmeasured views give 0.
     */
    private RelativeLayout.LayoutParams getMenuLeftLayoutParams() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.LEFT_OF, ICON_ID);
        layoutParams.addRule(RelativeLayout.ALIGN_TOP,ICON_ID);
        menuLeftArrow.setVisibility(View.GONE);
        menuRightArrow.setVisibility(View.VISIBLE);
        layoutParams.topMargin = menuIcon.getHeight()/2-menuDrawer.getHeight()/2;
        return layoutParams;
    }

    /**
     * Mirror for an icon in the left half: the drawer sits right of the icon and only the left
     * arrow shows.
     */
    private RelativeLayout.LayoutParams getMenuRightLayoutParams() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.RIGHT_OF, ICON_ID);
        layoutParams.addRule(RelativeLayout.ALIGN_TOP,ICON_ID);
        menuLeftArrow.setVisibility(View.VISIBLE);
        menuRightArrow.setVisibility(View.GONE);
        layoutParams.topMargin = menuIcon.getHeight()/2-menuDrawer.getHeight()/2;
        return layoutParams;
    }

    /**
     * Starting position: left edge, 40 px from the top. From setMenuLayout the icon is not
     * measured yet, so getWidth is 0 and the icon starts fully visible, with a left margin of 0.
     */
    private RelativeLayout.LayoutParams getMenuIconParams() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        layoutParams.topMargin = 40;
        layoutParams.leftMargin = - menuIcon.getWidth()/2;
        return layoutParams;
    }

    /**
     * The icon is added first with ICON_ID so the drawer's rules can point at it. The drawer is
     * inflated without attaching, given right-side params, and added as INVISIBLE. INVISIBLE
     * differs from VISIBLE, so the first toggle expands it.
     */
    private void setMenuLayout() {
        menuIcon = new ImageView(this);
        menuIcon.setId(ICON_ID);
        menuIcon.setImageResource(R.drawable.game_float_menu);
        mRootLayout.addView(menuIcon, getMenuIconParams());

        LayoutInflater inflater = LayoutInflater.from(this);
        menuDrawer = inflater.inflate(R.layout.float_menu, mRootLayout,false);
        menuLeftArrow = menuDrawer.findViewById(R.id.left_arrow);
        menuRightArrow = menuDrawer.findViewById(R.id.right_arrow);
        menuDrawer.setLayoutParams(getMenuRightLayoutParams());
        menuDrawer.setVisibility(View.INVISIBLE);
        mRootLayout.addView(menuDrawer);

        // Only exit and collect get the listener. The share item is hidden when there is no share
        // url, but it gets no click handler here.
        menuDrawer.findViewById(R.id.exit).setOnClickListener(onMenuItemClickListener);
        menuDrawer.findViewById(R.id.collect).setOnClickListener(onMenuItemClickListener);

        if (TextUtil.isEmpty(mGame.getShareUrl())) {
            menuDrawer.findViewById(R.id.share).setVisibility(View.GONE);
        }

        menuIcon.setClickable(true);
        menuIcon.setOnClickListener(onMenuItemClickListener);

        // Consumes every touch on the icon. DOWN cancels any pending snap. MOVE starts a drag once
        // the press is older than 100 ms. UP without a drag performs a click, and a release near
        // an edge schedules a snap after ALIGNPARENT_COUNTDOWN_TIME.
        menuIcon.setOnTouchListener(new View.OnTouchListener() {

            boolean isMove = false;
            long downTime = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downTime = System.currentTimeMillis();
                        //remove if exist
                        mHandler.removeMessages(MSG_HIDE_FLOAT_MENU_TO_LEFT);
                        mHandler.removeMessages(MSG_HIDE_FLOAT_MENU_TO_RIGHT);
                        return true;
                    case MotionEvent.ACTION_UP:

                        if (!isMove) {
                            v.performClick();
                        }else {

                            isMove = false;
                        }

                        boolean setDelay = false;
                        Message message = null;
                        // With a window width of 1080, a release left of 270 snaps left and one
                        // right of 810 snaps right. A release in the middle half schedules
                        // nothing.
                        if (event.getRawX()<WindowUtil.getWindowWidth()/4) {
                            setDelay = true;
                            message = Message.obtain();
                            message.what = MSG_HIDE_FLOAT_MENU_TO_LEFT;
                        } else if (event.getRawX()>WindowUtil.getWindowWidth() *3/4){
                            setDelay = true;
                            message = Message.obtain();
                            message.what = MSG_HIDE_FLOAT_MENU_TO_RIGHT;
                        }
                        if (setDelay ) {
                            // The same vertical centring as moveMenuIcon but without its clamp, so
                            // the snapped icon keeps roughly the height it was dropped at.
                            message.arg1 = (int)event.getRawY()-v.getHeight()/2;
                            mHandler.sendMessageDelayed(message, ALIGNPARENT_COUNTDOWN_TIME);
                            return true;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:

                        // Drag detection is based on time since DOWN, not distance moved: even a
                        // still finger held over 100 ms counts as a drag and suppresses the click.
                        if (!isMove && System.currentTimeMillis()- downTime >100) {
                            isMove = true;
                        }

                        if (isMove) {
                            moveMenuIcon(v, event.getRawX(), event.getRawY());
                            return true;
                        }
                        break;
                }
                return true;
            }
        });
    }

    /**
     * A tucked icon, with a negative margin, is first pulled fully into view, so the first tap
     * does not open the drawer. A fully visible icon toggles the drawer. Exit and collect log a
     * trace event before acting.
     */
    private View.OnClickListener onMenuItemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case ICON_ID:
                    RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) v.getLayoutParams();
                    if (p.leftMargin < 0) {
                        p.leftMargin = 0;
                        v.setLayoutParams(p);
                    }else if (p.rightMargin < 0) {
                        Log.i("msg", "onMenuItemClickListener-onClick-2");
                        p.rightMargin = 0;
                        v.setLayoutParams(p);
                    }else {
                        changeMenuDrawerVisibility();
                    }
                    break;
                case R.id.exit:

                    TraceLog.addLog("game_plugin_exit");

                    // Stops and drops the runtime before finish, so onDestroy finds it null and
                    // does not stop it again.
                    releaseEgretGameEngin();

                    finish();
                    break;
                case R.id.collect:

                    TraceLog.addLog("game_plugin_collect");

                    // The toast below is shown right away, without waiting for the background
                    // thread or its result.
                    createDesktopShortcut();

                    ToastHelper.showShortInfo("收藏成功!\n您可以从桌面直接打开\n");

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Builds fresh params on each move event. Vertically, the icon is centred on the finger and
     * clamped to [0, window height - icon height]. Horizontally, it aligns to the nearer half and
     * the drawer moves to the opposite side. Example: a width of 1080, x = 1000 and icon width 80
     * give a right margin of 40; x = 1060 gives -20, clamped to 0.
     */
    private void moveMenuIcon(View v, float x, float y) {
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        p.topMargin = (int)y - v.getHeight()/2;
        if (p.topMargin < 0) {
            p.topMargin = 0;
        }else if(p.topMargin > WindowUtil.getWindowHeight() - v.getHeight()) {
            p.topMargin = WindowUtil.getWindowHeight() - v.getHeight();
        }

        boolean isOnRightOfWindow = false;
        if (x > WindowUtil.getWindowWidth()/2) {
            isOnRightOfWindow = true;
        }
        if (isOnRightOfWindow) {
            menuDrawer.setLayoutParams(getMenuLeftLayoutParams());
            p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            p.rightMargin = WindowUtil.getWindowWidth() - (int)x - v.getWidth()/2;
            if (p.rightMargin <0) {
                p.rightMargin = 0;
            }
        }else {
            menuDrawer.setLayoutParams(getMenuRightLayoutParams());
            p.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            p.leftMargin = (int)x - v.getWidth()/2;
            if (p.leftMargin <0) {
                p.leftMargin = 0;
            }
        }
        v.setLayoutParams(p);
    }

    /**
     * 创建游戏的桌面快捷方式
     */
    private void createDesktopShortcut() {
        new Thread(new Runnable() {
            public void run() {

                if (TextUtil.isEmpty(mGame.getIconUrl()) || TextUtil.isEmpty(mGame.getUrl())) {
                    return;
                }

                Bitmap iconBmp = ImageUtil.fetchBitmap(mGame.getIconUrl());
                if (iconBmp != null) {

                    Intent intent = new Intent(GameEngineRuntimeActivity.this, GameEngineRuntimeActivity.class);
                    intent.putExtra(GAME_ID, mGame.getID());//主键
                    intent.putExtra(GAME_NAME, mGame.getName());//游戏名称
                    intent.putExtra(GAME_URL, mGame.getUrl());//游戏地址
                    intent.putExtra(GAME_ICON, mGame.getIconUrl());//活动图标
                    intent.putExtra(GAME_SHARE_URL, mGame.getShareUrl());
                    intent.putExtra(GAME_PLUGIN_NAME, mGame.getPluginName());//游戏插件名称
                    intent.putExtra(GAME_PLUGIN_ID, mGame.getGameId());//游戏ID
                    intent.putExtra(GAME_ORIENTATION, mGame.getScrrenOrientation());//游戏屏幕方向
                    intent.putExtra(GAME_LOAD_URL, mGame.getEgretGameLoadUrl());//游戏加载地址
                    intent.putExtra(GAME_UPDATE_URL, mGame.getEgretGameUpdateUrl());//游戏更新地址

                    Intent shortcut = new Intent();
                    shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
                    shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, mGame.getName());
                    shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, iconBmp);

                    // 是否允许程序创建重复桌面图标
                    shortcut.putExtra("duplicate", false);
                    // The shortcut is requested from the launcher by broadcast; nothing here
                    // confirms that it was created.
                    shortcut.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                    sendBroadcast(shortcut);

                }
            }
        }).start();
    }

    /**
     * 退出清理游戏引擎资源
     */
    private void releaseEgretGameEngin(){

        if (mGameEngineRuntime != null){

            mGameEngineRuntime.stop();

        }

        mGameEngineRuntime = null;

    }

    /**
     * Back finishes the activity for every plugin. For "laya" it also calls onDestroy on
     * mLayaGameEnginRuntime when that field is set. Other keys go straight to the parent.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:

                if (mGamePluginName.equals("egret")){


                }else if (mGamePluginName.equals("laya")){


                    if (mLayaGameEnginRuntime != null){
                        mLayaGameEnginRuntime.onDestroy();
                    }


                }

                finish();
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Fallback used on engine error: opens the plain GameActivity with the same game and closes
     * this screen.
     */
    private void redirectH5GameActivity()
    {
        GameActivity.startActivity(this, mGame);
        finish();
    }
}
