/*
 * Drives a map-based home screen that shows a first-use guide image, a collapsible ad entry with a
 * rotating icon and a shrinking title, and markers for the user and for nearby drivers or
 * passengers. The root view is inflated once and cached, so later visits only detach and reuse it.
 * onViewCreated registers the redirect, city, config, location and map-clear listeners, and
 * onDestroyView removes the same set. onResume resets the map, requests user info and nearby
 * users, and restarts the icon rotation; the isLoad flag stops nearby users from being requested
 * again until the view is destroyed or the map is cleared. Ad state lives in mExpanded and
 * mTitleHided: initWind sets them from the role-specific ad config, and the click handlers and
 * animation listeners flip them as the panel opens and closes.
 */
package com.didi.beatles.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.didi.beatles.helper.BtsSharedPrefsMgr;
import com.didi.beatles.imageloader.BtsImageLoader;
import com.didi.beatles.listener.BtsConfigListener;
import com.didi.beatles.listener.BtsListenerHub;
import com.didi.beatles.listener.BtsMapClearListener;
import com.didi.beatles.locate.BtsLocateHelper;
import com.didi.beatles.map.BtsDriversHelper;
import com.didi.beatles.map.BtsMapHelper;
import com.didi.beatles.model.BtsConfig;
import com.didi.beatles.model.event.BtsChangeRoleEvent;
import com.didi.beatles.model.role.BtsRoleInfo;
import com.didi.beatles.net.BtsRequest;
import com.didi.beatles.net.BtsResponseListener;
import com.didi.beatles.ui.fragment.view.BtsBottomBar;
import com.didi.beatles.ui.fragment.view.BtsBottomBarHelper;
import com.didi.beatles.ui.fragment.view.BtsRealtimeView;
import com.didi.beatles.upload.BtsPicUploadWebActivity;
import com.didi.beatles.utils.BtsCommonDefine;
import com.didi.car.net.CarRequest;
import com.didi.common.config.Preferences;
import com.didi.common.database.CityListHelper;
import com.didi.common.handler.UiThreadHandler;
import com.didi.common.helper.DialogHelper;
import com.didi.common.helper.LocationHelper;
import com.didi.common.helper.PopupHelper;
import com.didi.common.helper.SoundHelper;
import com.didi.common.helper.ToastHelper;
import com.didi.common.net.CommonRequest;
import com.didi.common.ui.fragment.SlideFragment;
import com.didi.common.ui.webview.WebViewModel;
import com.didi.common.util.LogUtil;
import com.didi.common.util.TextUtil;
import com.didi.common.util.Utils;
import com.didi.common.util.WindowUtil;
import com.didi.frame.FragmentMgr;
import com.didi.frame.MainActivity;
import com.didi.frame.business.Business;
import com.didi.frame.business.OrderHelper;
import com.didi.frame.business.redirector.Index;
import com.didi.frame.business.redirector.RedirectEngine;
import com.didi.frame.business.redirector.RedirectListener;
import com.didi.frame.departure.DepartureHelper;
import com.didi.frame.realtime.RealTimeCallViewHelper;
import com.didi.frame.switcher.SwitcherHelper;
import com.didi.map.MapController;
import com.didi.map.marker.MarkerController;
import com.didi.soso.location.ListenerCollection;
import com.didi.soso.location.LocationController;
import com.didi.soso.location.LocationInterface;
import com.didi.soso.location.LocationViewHelper;
import com.didi.soso.location.view.LocationView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.garvidor.didi.psnger.R;
import com.tencent.map.geolocation.TencentLocation;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class BtsRealtimeFragment extends SlideFragment {

    /**
     * Passed to initWind on first build and whenever config arrives; only this state lets the ad
     * panel auto-expand, and only when the config asks for it and the red point is still pending.
     */
    private static final int STATE_INIT = 1;

    /**
     * Passed to initWind after a role-change event or when first use ends; forces the ad panel
     * closed and the mask hidden, whatever auto_expand says.
     */
    private static final int STATE_CHANGE_ROLE = 2;

    /**
     * Root view built once in onCreateView and returned again on later visits, so every widget
     * field below is looked up only against this instance.
     */
    private BtsRealtimeView mView;

    /** 是否创建过视图，不是每次切回来都创建一次，节省开销 */
    private boolean isViewCreated;

    /**
     * Endless rotation of the wind icon. It is kept in a field so that onPause, initRotate and
     * setShowAdRedPoint can cancel the running one before another is started.
     */
    private ObjectAnimator mRotateAnim;

    /** 标记是否展开 */
    private boolean mExpanded = false;

    /** 横向收缩动画前的文字内容的宽度 */
    private int mOriginWidth = 0;

    /** 标题隐藏，只显示广告内容，这时候不启动横向收缩动画 */
    private boolean mTitleHided = false;

    /** 标记出现此Fragment的时候是否使用的缓存 */
    private boolean mUseCacheView = false;

    /**
     * Guide overlay inside mView. It is shown while first use is pending or when the service is
     * off, and hidden by setFirstUse and onDestroyView.
     */
    private RelativeLayout btsguidelayout;

    private ImageView guide;

    /**
     * Mask looked up from the activity rather than from mView, so it sits outside the cached view.
     * It is visible while the ad panel is expanded, and initWind makes a tap on it collapse the
     * panel.
     */
    private RelativeLayout guidelayout;

    /**
     * When the service is open, tapping the guide image only ends first use. Otherwise it opens
     * the configured page in the web activity; a missing or empty url does nothing, and fast
     * double taps are ignored.
     */
    private View.OnClickListener glistener = new View.OnClickListener() {
        public void onClick(View v) {
            if(!Utils.isFastDoubleClick()){
                if (BtsConfig.getInstance().open) {
                    setFirstUse();
                }else{
                    // didialift can be absent from the config, in which case url stays empty and
                    // no page is opened.
                    String url = BtsConfig.getInstance().didialift == null ? "" : BtsConfig.getInstance().didialift.url;
                    LogUtil.d("glClick=" + url);
                    if (!TextUtil.isEmpty(url)) {
                        WebViewModel webViewModel = new WebViewModel();
                        webViewModel.url = url;
                        Intent intent = new Intent(MainActivity.getActivity(), BtsPicUploadWebActivity.class);
                        intent.putExtra("data_model", webViewModel);
                        getActivity().startActivity(intent);
                    }
                }
            }
        }
    };

    private LinearLayout bts_ad_content;

    private ImageView bts_ad_img1;

    private ImageView bts_ad_img2;

    private ImageView bts_ad_img3;

    private TextView bts_more;

    private BtsBottomBar bar;

    private LinearLayout bts_wind_parent;

    private ImageView bts_wind_img;

    private TextView bts_wind_text;

    private ImageView bts_red_point;

    /**
     * A city change re-applies the location control margin for the new city id.
     */
    private LocationHelper.CityChangeListener cityListener = new LocationHelper.CityChangeListener() {
        public void onChange(String oldCityId, String newCityId) {
            setLocationView();
        }
    };

    /**
     * Clears all driver markers whenever the redirect engine moves between screens, so this
     * screen's markers are removed before the next screen takes over.
     */
    private RedirectListener redirectListener = new RedirectListener() {
        public void redirecting(
                Class<? extends SlideFragment> fragmentFrom,
                Class<? extends SlideFragment> fragmentTo,
                Index indexFrom, Index indexTo) {
            MarkerController.removeAllDriverMarkerList();
        }
    };

    /**
     * When the location control reports a change, the map is recentered north-up on the current
     * coordinates.
     */
    private LocationView.ChangeListener changeListener = new LocationView.ChangeListener() {
        public void onchange() {
            MapController.setMapNorth(LocationController.getInstance().getLat(), LocationController.getInstance().getLng());
        }
    };

    /**
     * Opens the side menu. checkIMUnread installs it as the title-bar button together with the red
     * menu icon.
     */
    private View.OnClickListener mSwitchLeftClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            MainActivity.getActivity().showMenu();
        }
    };

    private View.OnClickListener guideListener = new View.OnClickListener() {
        public void onClick(View v) {
            setFirstUse();
        }
    };

    /**
     * Runs when config arrives. The guide and bottom bar are refreshed every time, but user info
     * and the ad entry are reloaded only when the service is open.
     */
    private BtsConfigListener conListener = new BtsConfigListener() {
        @Override
        public void onGetConfig() {
            refreshGuidePicAndBottom();
            if(BtsConfig.getInstance().open){
                getUserInfo();
                initWind(STATE_INIT);
            }
        }
    };

    /**
     * Tapping book on the bottom bar ends first use, which hides the guide and shows the ad entry
     * collapsed.
     */
    private BtsBottomBar.UiListener btsUiListener = new BtsBottomBar.UiListener() {
        @Override
        public void onBookClick() {
            setFirstUse();
        }
    };

    /** 是否拉取附近的人，页面重新显示的时候需要重新拉取 */
    private boolean isLoad;

    /**
     * Background hook that requests both the common config and the car-type config.
     */
    @Override
    public void doInBack() {
        getConfig();
    }

    public BtsRealtimeFragment() {
        super();
    }

    /**
     * 获取通用配置与车型配置
     */
    private void getConfig() {
        // 控制配置信息
        CommonRequest.getConfig(null);
        // 车型数据
        CarRequest.getConfig(Preferences.getInstance().getCarConfigVersion() + "", null);
    }

    /**
     * Returning false leaves the back key to the default handling instead of consuming it here.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Plays the click sound, then checks the city. A city without the activity gets an error
     * toast, a redirect home and a switch to the taxi business. An open city stops with an error
     * when the device is not located or when the current city is empty. When all checks pass,
     * nothing further happens.
     */
    protected void jumpToActivity() {
        SoundHelper.playClick();

        // 城市未开通业务时返回首页并切换到出租车
        if (!CityListHelper.isOpenActivity()) {
            ToastHelper.showLongError(R.string.setvice_wander_tip);
            RedirectEngine.home();
            SwitcherHelper.switchTo(Business.Taxi);
        } else {
            if (!Utils.isLocated()) {
                ToastHelper.showLongError(R.string.located_failed_txt);
                return;
            }
            if (!isValidCity()) {
                showInvalidServiceDialog();
                return;
            }
        }
    }

    /**
     * 展示“当前城市暂未开通服务”的弹框
     */
    private void showInvalidServiceDialog() {
        String title = Utils.getString(R.string.city_out_of_service);
        DialogHelper dialogHelper = new DialogHelper(getActivity());
        dialogHelper.setTitleContent(null, title);
        dialogHelper.show();
    }

    /**
     * 判断当前城市是否有效
     */
    private boolean isValidCity() {
        // Only checks that a current city name exists; any non-empty value counts as valid.
        if (Utils.isTextEmpty(LocationHelper.getCurrentCity())) {
            return false;
        }

        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refreshGuidePicAndBottom();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered on every call, including the cached path, and unregistered in onDestroyView,
        // so each create and destroy pair stays balanced.
        EventBus.getDefault().register(this);
        // 已创建过视图时复用缓存
        if (isViewCreated && mView != null) {
            // A cached view can still be attached to its previous container. Android refuses to
            // add a view that already has a parent, so it must be detached before being returned.
            ViewParent viewParent = mView.getParent();
            if (viewParent != null && viewParent instanceof ViewGroup) {
                ((ViewGroup) viewParent).removeView(mView);
            }
            // Restarts the icon rotation for the reused view, since onPause cancels it when the
            // screen is left.
            initRotate();
            // Tells onViewCreated to skip resizing the bottom bar, which was already resized when
            // the view was first built.
            mUseCacheView = true;
            // 展开状态下恢复遮罩层
            if (mExpanded) {
                guidelayout.setVisibility(View.VISIBLE);
            }
            return mView;
        }
        mView = new BtsRealtimeView(getActivity());
        guide = (ImageView) mView.findViewById(R.id.bts_guide_img);
        guide.setOnClickListener(glistener);
        // Comes from the activity, so it must already exist in the activity layout when the view
        // is first created.
        guidelayout = (RelativeLayout) getActivity().findViewById(R.id.bts_guide_layout);
        btsguidelayout = (RelativeLayout) mView.findViewById(R.id.bts_real_guide_layout);
        // 初始化广告及后台配置动态UI
        initAdUI(mView);
        // 初始化底部bar
        bar = (BtsBottomBar) mView.findViewById(R.id.bts_bottom_bar);
        // Hands the bar and its booking callback to the helper. refreshGuidePicAndBottom later
        // refreshes the tabs through that helper.
        BtsBottomBarHelper.setBtsBottomBar(bar);
        BtsBottomBarHelper.setUiListener(btsUiListener);
        btsguidelayout.setOnClickListener(guideListener);
        // Marks the view as cached. From here on onCreateView takes the reuse path for as long as
        // mView is non-null.
        isViewCreated = true;
        mUseCacheView = false;
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The bar keeps its size across reuse, so resizing it again would scale it a second time.
        if (!mUseCacheView) {
            // 重置分辨率
            WindowUtil.resizeRecursively(bar);
        }

        // Prepares the map for this screen: the plain location marker, the departure marker and
        // the order state are cleared, the current city is stored, and the departure marker is
        // restored only when a departure is in use.
        MarkerController.removeMyMarker();
        OrderHelper.resetSendable();
        LocationHelper.setCurrentCity();
        SwitcherHelper.checkSwitcher(Business.Beatles);
        hideDepartureMarker();
        setLocationView();
        initDeparture();
        checkIMUnread();
        MainActivity.getActivity().setUserLogo();
        showPopoupAnnouncement(view);

        // Each listener added here is removed one for one in onDestroyView. Adding one without
        // removing it there would keep this fragment registered after its view is gone.
        RedirectEngine.addRedirectListener(redirectListener);
        LocationHelper.addCityListener(cityListener);
        BtsListenerHub.addBtsConfigListener(conListener);
        ListenerCollection.addLocationLister(mLocationListener);
        BtsListenerHub.addBtsMapClearListener(mapListener);
    }

    /**
     * 根据本地缓存显示未读消息
     */
    private void checkIMUnread() {
        // The unread flag is read from local preferences. The title-bar change is posted to the UI
        // thread with the red menu icon and a listener that opens the side menu.
        if (Preferences.getInstance().getIMUnreadFlag()) {
            UiThreadHandler.post(new Runnable() {
                public void run() {
                    MainActivity.setTitleBar(mSwitchLeftClickListener, R.drawable.common_title_bar_btn_menu_red_selector);
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        // Undoes the registrations made in onViewCreated, ends first use, hides the guide and the
        // mask, and clears isLoad so the next visit requests nearby users again. The map is then
        // recentered on the departure point.
        super.onDestroyView();
        MarkerController.removeBtsMapUserMarker();
        MapController.hideMapLogo();
        removeLocationView();
        RedirectEngine.removeRedirectListener(redirectListener);
        LocationHelper.removeCityListener(cityListener);
        BtsListenerHub.removeBtsConfigListener(conListener);
        ListenerCollection.removeLocationListener(mLocationListener);
        BtsListenerHub.removeBtsMapClearListener(mapListener);
        // Leaving the screen counts as having seen the guide. This only takes effect while the
        // service is open and first use is still pending.
        setFirstUse();
        if(guidelayout != null){
            guidelayout.setVisibility(View.GONE);
        }
        if(btsguidelayout != null){
            btsguidelayout.setVisibility(View.GONE);
        }
        if(guide != null){
        	guide.setVisibility(View.GONE);
        }
        // Without this reset, getArroundUsers would skip the request on the next visit because the
        // flag would still be set.
        isLoad = false;
        EventBus.getDefault().unregister(this);
        MapController.setMapCenter(DepartureHelper.getLat(), DepartureHelper.getLng());
    }

    private void removeLocationView() {
        LocationViewHelper.removeChangeListener();
        LocationViewHelper.hideLocation();
    }

    /**
     * 清除地图内容
     */
    private void resetMap() {
        // Clears the map and removes the user marker. The marker is added back at the located
        // position only when the service is open, so a closed service leaves the map without it.
        BtsMapHelper.clearMap();
        FragmentMgr.getInstance().resetMap();
        MarkerController.removeBtsMapUserMarker();
        if (BtsConfig.getInstance().open) {
            MarkerController.setBtsMapUserMarker(BtsLocateHelper.getLat(), BtsLocateHelper.getLng());
        }
    }

    /**
     * 设置定位控件与常用配置，设置默认偏移位置
     */
    private void setLocationView() {
        // Applies the margin for the current city id and attaches the north-up recentering
        // listener; removeLocationView detaches it again.
        LocationViewHelper.setViewMargin(LocationHelper.getCurrentCityId());
        LocationViewHelper.setChangeListener(changeListener);
    }

    /**
     * 设置页面底部的标签切换
     */
    private void setSwitcher() {
        // Animates the business switcher onto this view's bottom area; it needs mView, which
        // onCreateView has already set.
        SwitcherHelper.setContentViewAnimated(mView.getBottomView());
    }

    @Override
    public void onResume() {
        super.onResume();
        
        // Runs on every return to the screen. The map is reset before user info and nearby users
        // are requested, so the markers they add are not cleared straight afterwards.
        setSwitcher();
        RealTimeCallViewHelper.setEditViewEnble();
        resetMap();
        getUserInfo();
        // false marks a request that does not come from a location update. It is skipped while
        // isLoad is still set from an earlier request.
        getArroundUsers(false);
        initRotate();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the endless rotation while the screen is not in front; initRotate starts a new one
        // on resume.
        if(mRotateAnim != null && mRotateAnim.isRunning()){
            mRotateAnim.cancel();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 菜单键打开侧边菜单
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            MainActivity.getActivity().showMenu();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 移除出发地marker，并将地图中心移到当前位置
     */
    private void hideDepartureMarker() {
        // Removes the departure marker only if it is still on the map, then centers the map on the
        // current point when one is known.
        if (!MarkerController.isDepartMakerRemove()) {
            MarkerController.removeDepartMarker();
        }
        if (LocationHelper.getCurrentPoint() != null) {
            MapController.setMapCenter(LocationHelper.getCurrentPoint().latitude, LocationHelper.getCurrentPoint().longitude);
        }
    }

    /**
     * 初始化出发地marker
     */
    private void initDeparture() {
        // Restores the departure marker only when a departure is in use.
        if (DepartureHelper.isUseDepart()) {
            MarkerController.setDepartMarker(DepartureHelper.getLat(), DepartureHelper.getLng());
        }
    }

    /**
     * Binds the ad and wind widgets before calling initWind, which dereferences all of them, so
     * this order must be kept.
     */
    private void initAdUI(BtsRealtimeView realTimeView) {
        bts_ad_content = (LinearLayout) realTimeView.findViewById(R.id.bts_ad_content);
        bts_ad_img1 = (ImageView) realTimeView.findViewById(R.id.bts_ad_img1);
        bts_ad_img2 = (ImageView) realTimeView.findViewById(R.id.bts_ad_img2);
        bts_ad_img3 = (ImageView) realTimeView.findViewById(R.id.bts_ad_img3);

        bts_more = (TextView) realTimeView.findViewById(R.id.bts_more);
        
        bts_wind_parent = (LinearLayout) realTimeView.findViewById(R.id.bts_wind_parent);
        bts_wind_text = (TextView) realTimeView.findViewById(R.id.bts_wind_text);
        bts_wind_img = (ImageView) realTimeView.findViewById(R.id.bts_wind_img);
        bts_red_point = (ImageView) realTimeView.findViewById(R.id.bts_red_point);

        initWind(STATE_INIT);
    }

    /**
     * 刷新广告入口
     * @param state 刷新类型（1：初始化/获取配置，2：身份切换，强制收起广告）
     */
    private void initWind(int state) {
        // 根据身份获取广告配置
        int userRoleType = BtsSharedPrefsMgr.getInstance().getUserRoleType();
        // Role 0 selects the passenger config and any other value the driver config. The first
        // assignment is replaced in both branches; the same pattern appears in setShowAdRedPoint
        // and initRotate.
        BtsConfig.AdConfig config = BtsConfig.getInstance().ad_passenger;
        if (userRoleType == 0) {
            config = BtsConfig.getInstance().ad_passenger;
        } else {
            config = BtsConfig.getInstance().ad_driver;
        }

        // 加入疾风开关状态判断
        boolean btsOpen = BtsConfig.getInstance().open;
        // The entry appears only when the config shows it, the service is open and first use has
        // ended. In every other case the else branch hides the entry and the panel.
        if (config.is_show && btsOpen && !BtsSharedPrefsMgr.getInstance().isFirstUse()) {
            // 显示“疾风”入口
            bts_wind_parent.setVisibility(View.VISIBLE);
            // The pending flag is stored per role and config version, and setShowAdRedPoint clears
            // it. It controls auto-expansion, the title text, the red point and the rotation.
            boolean showRedPoint = BtsSharedPrefsMgr.getInstance().getShowAdRedPoint(userRoleType, config.version);
            // 判断是否默认展开广告
            if (state == STATE_INIT) {
                // Auto-expansion needs the flag to be pending. Once the panel has been opened or
                // dismissed, later inits start collapsed.
                if (config.auto_expand && showRedPoint) {
                    bts_ad_content.setVisibility(View.VISIBLE);
                    guidelayout.setVisibility(View.VISIBLE);
                    mExpanded = true;
                    bts_wind_parent.setBackgroundResource(R.drawable.bts_ad_more_white);
                } else {
                    bts_wind_parent.setBackgroundResource(R.drawable.bts_ad_more_nor);
                	bts_ad_content.setVisibility(View.GONE);
                    guidelayout.setVisibility(View.GONE);
                    mExpanded = false;
                }
            } else if (state == STATE_CHANGE_ROLE) { // 身份切换（强制关闭广告）
                bts_wind_parent.setVisibility(View.VISIBLE);
                bts_wind_parent.setBackgroundResource(R.drawable.bts_ad_more_nor);
            	bts_ad_content.setVisibility(View.GONE);
                guidelayout.setVisibility(View.GONE);
                mExpanded = false;
            }

            // 未展开且需要提示时显示标题文字
            String wind_title = config.title;
            // The title shows only when it is non-empty, still pending and the panel is collapsed.
            // Its width is reset to WRAP_CONTENT because getWindAnimate leaves a fixed pixel width
            // behind, down to 0 after a full shrink.
            if(!TextUtil.isEmpty(wind_title) && showRedPoint && !mExpanded){
                bts_wind_text.setText(wind_title);
                bts_wind_text.setVisibility(View.VISIBLE);
                mTitleHided = false;

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bts_wind_text.getLayoutParams();
                params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                bts_wind_text.setLayoutParams(params);
            }else{
                bts_wind_text.setVisibility(View.GONE);
                // With mTitleHided set, a tap on the entry skips the title shrink and animates the
                // panel directly.
                mTitleHided = true;
            }

            initRotate();

            // 小红点的处理
            if (config.show_red_point && showRedPoint) {
                bts_red_point.setVisibility(View.VISIBLE);
            } else {
                bts_red_point.setVisibility(View.GONE);
            }

            // 更多的处理
            bts_more.setText(config.btn_title);
            // The url is copied into a final local, so the listener opens the url taken from the
            // config on this call, even if the config changes later.
            final String url_tmp = config.btn_url;
            bts_more.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (Utils.isFastDoubleClick()) {
                        return;
                    } else {
                        if (!TextUtil.isEmpty(url_tmp)) {
                            WebViewModel webViewModel = new WebViewModel();
                            webViewModel.url = url_tmp;
                            Intent intent = new Intent(MainActivity.getActivity(), BtsPicUploadWebActivity.class);
                            intent.putExtra("data_model", webViewModel);
                            getActivity().startActivity(intent);
                        }
                    }
                }
            });

            // Tapping the mask collapses the panel at once, without animation, and clears the
            // pending flag and the rotation.
            guidelayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    bts_ad_content.setVisibility(View.GONE);
                    guidelayout.setVisibility(View.GONE);
                    mExpanded = false;
                    bts_wind_parent.setBackgroundResource(R.drawable.bts_ad_more_nor);
                    bts_red_point.setVisibility(View.GONE);
                    setShowAdRedPoint();
                }
            });

            // 窗口的点击
            bts_wind_parent.setOnClickListener(new View.OnClickListener() {
                // New animations are built on every tap, so their direction follows the current
                // mExpanded. With a visible title and a collapsed panel, the title shrinks first
                // and its end listener then plays the panel scale. In every other case the panel
                // scale plays at once. Any tap clears the pending flag.
                public void onClick(View view) {
                    if (Utils.isFastDoubleClick()) {
                        return;
                    } else {
                        final ScaleAnimation animation = getAdAnimate();
                        final Animator animator = getWindAnimate(animation);
                        // 标题已隐藏或已展开时直接播放广告动画，否则先收缩标题文字
                        if (mTitleHided) {
                            playBtsAdContentAnimation(animation);
                        } else {
                            if (!mExpanded) {
                                animator.start();
                            } else {
                                playBtsAdContentAnimation(animation);
                            }
                        }
                        setShowAdRedPoint();
                    }
                }
            });

            // Binds up to three images. If the config has fewer pages, the remaining images get
            // null urls: they show the role's default drawable and do nothing when tapped. With
            // two pages, for example, index 2 shows the third default drawable.
            ImageView[] imgs = {bts_ad_img1, bts_ad_img2, bts_ad_img3};
            for (int i = 0; i < imgs.length; i ++) {
                String url = null;
                String img_url = null;
                if (config.pages.size() > i) {
                    url = config.pages.get(i).url;
                    img_url = config.pages.get(i).img_url;
                }

                this.setOnClickListener(url, img_url, imgs[i], getDefaultResID(userRoleType, i));
            }
        } else {
            // Hides the entry, the panel, the mask and the red point, and sets mTitleHided so the
            // title shrink cannot run.
            bts_ad_content.setVisibility(View.GONE);
            guidelayout.setVisibility(View.GONE);
            bts_wind_parent.setVisibility(View.GONE);
            bts_red_point.setVisibility(View.GONE);
            mExpanded = false;
            // 这样就不会执行横向收缩动画
            mTitleHided = true;
        }
    }

    /**
     * Stores the pending flag as false for the current role and config version, then stops the
     * icon rotation so it matches the cleared state.
     */
    private void setShowAdRedPoint() {
        // 根据身份获取广告配置
        int userRoleType = BtsSharedPrefsMgr.getInstance().getUserRoleType();
        BtsConfig.AdConfig config = BtsConfig.getInstance().ad_passenger;
        if (userRoleType == 0) {
            config = BtsConfig.getInstance().ad_passenger;
        } else {
            config = BtsConfig.getInstance().ad_driver;
        }
        BtsSharedPrefsMgr.getInstance().setShowAdRedPoint(userRoleType, config.version, false);
        bts_wind_img.clearAnimation();
        if(mRotateAnim != null && mRotateAnim.isRunning()){
            mRotateAnim.cancel();
        }
    }

    /**
     * Cancels any running rotation, then starts a new one only when the config asks for rotation
     * and the flag is still pending. Calling it repeatedly therefore never stacks animators.
     */
    private void initRotate() {
        // 根据身份获取广告配置
        int userRoleType = BtsSharedPrefsMgr.getInstance().getUserRoleType();
        BtsConfig.AdConfig config = BtsConfig.getInstance().ad_passenger;
        if (userRoleType == 0) {
            config = BtsConfig.getInstance().ad_passenger;
        } else {
            config = BtsConfig.getInstance().ad_driver;
        }
        boolean showRotate = BtsSharedPrefsMgr.getInstance().getShowAdRedPoint(userRoleType, config.version);

        bts_wind_img.clearAnimation();
        if(mRotateAnim != null && mRotateAnim.isRunning()){
            mRotateAnim.cancel();
        }
        if (config.is_round && bts_wind_img != null && showRotate) {
            mRotateAnim = getRotateAnimate();
            mRotateAnim.start();
        }
    }

    /**
     * Acts only while the service is open and first use is pending, so it runs at most once until
     * the flag is set back. It clears the flag, hides the guide and the mask, and re-runs initWind
     * in the role-change state so the entry appears collapsed.
     */
    private void setFirstUse() {
    	BtsSharedPrefsMgr mgr = BtsSharedPrefsMgr.getInstance();
    	RelativeLayout layout_btsguide = btsguidelayout;
        if (BtsConfig.getInstance().open && mgr.isFirstUse()) {
            mgr.setFirstUse(false);
            if(layout_btsguide != null){
            	layout_btsguide.setVisibility(View.GONE);
            }
            if(guidelayout != null){
            	guidelayout.setVisibility(View.GONE);
            }
            initWind(STATE_CHANGE_ROLE);
        }
    }

    /**
     * Loads one ad image and sets its click handler. When a network image url is given, the
     * default resource is replaced with 0; when the url is empty, the default drawable passed by
     * the caller is used.
     */
    private void setOnClickListener(final String url, String img_url, ImageView imageview, int defaultResID) {
        if (!TextUtil.isEmpty(img_url)) {
            defaultResID = 0;
        }
        // 加载图片，如果没有网络图片的话会加载默认的
        BtsImageLoader.displayImageView(img_url, imageview, defaultResID);
        imageview.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (Utils.isFastDoubleClick()) {
                    return;
                } else {
                    if (!TextUtil.isEmpty(url)) {
                        WebViewModel webViewModel = new WebViewModel();
                        webViewModel.url = url;
                        Intent intent = new Intent(MainActivity.getActivity(), BtsPicUploadWebActivity.class);
                        intent.putExtra("data_model", webViewModel);
                        getActivity().startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Maps role and slot to a bundled drawable. Role 0 uses the passenger set and any other role
     * the driver set; an index outside 0 to 2 returns 0.
     */
    private int getDefaultResID(int userRoleType, int index) {
        if (userRoleType == 0) {
            if (index == 0) {
                return R.drawable.bts_ad_passenger_1;
            } else if (index == 1) {
                return R.drawable.bts_ad_passenger_2;
            } else if (index == 2) {
                return R.drawable.bts_ad_passenger_3;
            }
        } else {
            if (index == 0) {
                return R.drawable.bts_ad_driver_1;
            } else if (index == 1) {
                return R.drawable.bts_ad_driver_2;
            } else if (index == 2) {
                return R.drawable.bts_ad_driver_3;
            }
        }

        return 0;
    }

    /**
     * A GONE view is not drawn, so an animation started on it would not play. INVISIBLE keeps it
     * in layout until onAnimationStart makes it visible.
     */
    private void playBtsAdContentAnimation(Animation animation) {
        // 收缩
        if (bts_ad_content.getVisibility() != View.VISIBLE) {
            bts_ad_content.setVisibility(View.INVISIBLE);
        }
        bts_ad_content.clearAnimation();
        bts_ad_content.startAnimation(animation);
    }

    /** 遮罩层淡入动画 */
    private void guideAnimation() {
        // ofFloat with a single value animates from the current alpha to 0.1 over 300 ms, and the
        // mask is made visible as the animation starts.
        ObjectAnimator animator = ObjectAnimator.ofFloat(guidelayout, "alpha", 0.1f).setDuration(300l);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                guidelayout.setVisibility(View.VISIBLE);
            }
        });
        animator.start();
    }

    /** 1.获取icon旋转的动画类 */
    private ObjectAnimator getRotateAnimate() {
        bts_wind_img.clearAnimation();
        // One full turn every 4000 ms, repeated without end and restarting from 0 each time. Only
        // cancel stops it.
        ObjectAnimator animator = ObjectAnimator.ofFloat(bts_wind_img, "rotation", 0, 360);
        animator.setDuration(4 * 1000l);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        return animator;
    }

    /** 2.获取ad内容的动画实体类 */
    private ScaleAnimation getAdAnimate() {
        ScaleAnimation animation = null;
        if (!mExpanded) {
            // Opening scales from 0 to 1 and closing from 1 to 0. The pivot sits at the right edge
            // (x 1.0) and the top (y 0.0), so the panel grows out of the top-right corner.
            animation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
        } else {
            animation = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
        }
        animation.setDuration(500);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // The entry is disabled while the scale runs, so a second tap cannot start an
                // opposite animation halfway through.
                bts_wind_parent.setEnabled(false);
                bts_ad_content.setVisibility(View.VISIBLE);
                if(!mExpanded){
                	guidelayout.setVisibility(View.VISIBLE);
                    bts_wind_parent.setBackgroundResource(R.drawable.bts_ad_more_white);
                }else{
                	guidelayout.setVisibility(View.GONE);
                    bts_wind_parent.setBackgroundResource(R.drawable.bts_ad_more_nor);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bts_red_point.setVisibility(View.GONE);
                // mExpanded still holds the state from before the animation. If the panel was
                // open, it is hidden after shrinking, and only then is the flag flipped; for
                // example, true hides the content and becomes false.
                if (mExpanded) {
                    bts_ad_content.setVisibility(View.GONE);
                }
                bts_wind_parent.setEnabled(true);
                mExpanded = !mExpanded;
            }

        });
        return animation;
    }

    /** 3.返回窗口icon变化（文字收缩）动画实体类 */
    private ValueAnimator getWindAnimate(final Animation animation) {
        // The initial animator is always replaced in the branch below.
        float cur = 1.0f;
        ValueAnimator ret = ValueAnimator.ofFloat(cur, 0.0f).setDuration(1000l);
        // The full title width is captured once, on the first shrink, and reused by later runs. If
        // it is read while the view is unmeasured, 0 is stored and read again next time.
        if (mOriginWidth == 0) {
            mOriginWidth = bts_wind_text.getWidth();
        }
        // A collapsed panel shrinks the title from 1 to 0; an expanded one grows it from 0 to 1.
        // Each run lasts 1000 ms.
        if (mExpanded) {
            ret = ValueAnimator.ofFloat(0.0f, 1.0f).setDuration(1000l);
        } else {
            ret = ValueAnimator.ofFloat(1.0f, 0.0f).setDuration(1000l);
        }
        ret.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                // Layout params are changed inside a post to the title view's queue, which keeps
                // the change on that view's UI thread.
                bts_wind_text.post(new Runnable() {
                    @Override
                    public void run() {
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bts_wind_text.getLayoutParams();
                        // The width is the original width times the animated fraction; with a 200
                        // px title and a value of 0.25, for example, it becomes 50 px.
                        params.width = (int) (mOriginWidth * ((Float) valueAnimator.getAnimatedValue()));
                        bts_wind_text.setLayoutParams(params);
                    }
                });
            }
        });
        ret.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animator) {
                bts_wind_parent.setEnabled(false);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The entry is enabled again and the red point hidden. If the panel is collapsed,
                // the title is hidden for good and mTitleHided is set, so later taps skip the
                // shrink. The panel scale then plays.
                bts_wind_parent.setEnabled(true);
                bts_red_point.setVisibility(View.GONE);

                if (!mExpanded) {
                    bts_wind_text.setVisibility(View.GONE);
                    mTitleHided = true;
                }

                // 文字收缩结束后播放广告内容动画
                playBtsAdContentAnimation(animation);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

        });
        return ret;
    }

    /**
     * Clearing the map drops the nearby-user markers, so isLoad is reset to let the next request
     * fetch them again.
     */
    private BtsMapClearListener mapListener = new BtsMapClearListener() {
        public void onMapClear() {
            isLoad = false;
        }
    };

    /**
     * 显示首页公告弹窗（类似升级弹窗）
     */
    private void showPopoupAnnouncement(final View view) {
        // Waits one second before asking the popup helper to show the announcement for this
        // business.
        UiThreadHandler.postDelayed(new Runnable() {
            public void run() {
                PopupHelper.getDialogHelper(getActivity()).setAnnouncementState(view, Business.Beatles);
            }
        }, 1000l);
    }

    /**
     * Handles the role-change bus event: the ad config is chosen again for the new role and the
     * panel is forced closed.
     */
    @Subscriber(tag = "BTS_CHANGE_ROLE_EVENT")
    public void onEvent(BtsChangeRoleEvent event) {
        initWind(STATE_CHANGE_ROLE);
    }

    /** 获取用户信息 */
    private void getUserInfo() {
        // Nothing is requested while the service is closed.
        if (!BtsConfig.getInstance().open) {
            return;
        }

        BtsRequest.getUserInfo(new BtsResponseListener<BtsRoleInfo>() {
            public void onFinish(final BtsRoleInfo entity) {
                // The result is dropped if the helper is unavailable, the fragment is no longer
                // resumed, or no entity came back.
                if (!BtsDriversHelper.isAvalible() || !isResumed() || entity == null) {
                    return;
                }

                String head_img_url = null;
                head_img_url = BtsRoleInfo.getInstance().getCommonInfo().head_img_url;

                // 更新“我”的marker
                if (MarkerController.isRemoveBtsMapUserMarker()) {
                    MarkerController.setBtsMapUserMarker(BtsLocateHelper.getLat(), BtsLocateHelper.getLng());
                } else {
                    MarkerController.updateBtsMapUserMarker();
                }
                // 更新头像
                MarkerController.updateBtsMapUserMarkerPhoto(head_img_url);
                super.onSuccess(entity);
                super.onFinish(entity);
            }

            // Only a non-null, available entity replaces the stored role info.
            public void onSuccess(BtsRoleInfo entity) {
                if(entity == null || !entity.isAvailable()){
                	return;
                }
                BtsRoleInfo.setInstance(entity);
            }

        });
    }

    /**
     * While resumed with the service open, a location update puts back a missing user marker. The
     * nearby-user request is then posted to the UI thread with isUpdateLocation true, and isLoad
     * can still skip it.
     */
    private LocationInterface mLocationListener = new LocationInterface() {
        public void onLocationUpdate(TencentLocation location) {
            // 更新“我”的位置
            if (isResumed() && BtsConfig.getInstance().open
                    && MarkerController.isRemoveBtsMapUserMarker()) {
                MarkerController.setBtsMapUserMarker(BtsLocateHelper.getLat(), BtsLocateHelper.getLng());
            }

            UiThreadHandler.post(new Runnable() {
                public void run() {
                    getArroundUsers(true);
                }
            });
        }
    };

    /** 4.拉取周边乘客或者司机信息 */
    private void getArroundUsers(boolean isUpdateLocation) {
        if (!BtsConfig.getInstance().open) {
            return;
        }
        LogUtil.d("BtsIsLoad=" + isLoad);
        // Skipped when the current business is not Beatles, when the latitude is exactly 0 (no fix
        // yet) or when a request is already marked as loaded.
        if (OrderHelper.getBusiness() != Business.Beatles ||
                BtsLocateHelper.getLat() == 0 || isLoad) {
            return;
        }
        // The flag is set before the request, so later resumes and location updates do nothing
        // until onDestroyView or a map clear resets it.
        isLoad = true;
        int role = BtsSharedPrefsMgr.getInstance().getUserRoleType();
        // A passenger sees nearby drivers; any other role sees nearby passengers.
        if (role == BtsCommonDefine.BTS_ROLE_PASSENGER) {
            BtsDriversHelper.showBtsArroundDrivers(isUpdateLocation, BtsLocateHelper.getLat(), BtsLocateHelper.getLng());
        } else {
            BtsDriversHelper.showBtsArroundPasngers(isUpdateLocation, BtsLocateHelper.getLat(), BtsLocateHelper.getLng());
        }
    }

    /**
     * After 500 ms the guide fade-in is played with deceleration. The image becomes visible when
     * the animation starts, and each step checks guide for null because the view may not exist
     * yet.
     */
    private void playGuidePicAnimation() {
        UiThreadHandler.postDelayed(new Runnable() {
            public void run() {
                Animation animation = AnimationUtils.loadAnimation(
                        BtsRealtimeFragment.this.getActivity(),
                        R.anim.bts_guideimg_alpha_in);
                animation.setInterpolator(new DecelerateInterpolator());
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        if(guide != null) guide.setVisibility(View.VISIBLE);
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }
                });
                if(guide != null) guide.startAnimation(animation);
            }
        }, 500);
    }

    /**
     * With the service open, the guide and its start image appear only during first use. With the
     * service closed, the guide is always shown: pic_type 1 picks pic_url_2 with the open-guide
     * default, and any other value picks pic_url_1 with the not-open default. The bottom tabs are
     * refreshed in every case.
     */
    private void refreshGuidePicAndBottom(){
        if(BtsConfig.getInstance().open){
            if(BtsSharedPrefsMgr.getInstance().isFirstUse()){
                if(btsguidelayout != null) btsguidelayout.setVisibility(View.VISIBLE);
                if(guide != null) guide.setImageResource(R.drawable.bts_img_newstart);
                playGuidePicAnimation();
            }
        }else{
            if(btsguidelayout != null) btsguidelayout.setVisibility(View.VISIBLE);
            String url = "";
            int defResId = R.drawable.bts_img_notopen_guide;
            if(BtsConfig.getInstance().didialift != null && BtsConfig.getInstance().didialift.pic_type == 1){
                url = BtsConfig.getInstance().didialift == null ? "" :BtsConfig.getInstance().didialift.pic_url_2;
                defResId = R.drawable.bts_img_open_guide;
            }else{
                url = BtsConfig.getInstance().didialift == null ? "" : BtsConfig.getInstance().didialift.pic_url_1;
                defResId = R.drawable.bts_img_notopen_guide;
            }
            if(guide != null){
                BtsImageLoader.displayImageView(url,guide,defResId);
            }
            playGuidePicAnimation();
        }
        BtsBottomBarHelper.refreshTab();
    }
}
