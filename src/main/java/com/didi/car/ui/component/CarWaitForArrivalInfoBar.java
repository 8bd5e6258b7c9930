/*
 * Drawer panel shown while waiting: it displays a message and, for a car share configuration with
 * an image URL, a share picture loaded through Volley. Taps on the picture or message go to
 * InfoListener together with the current CarSNSConfig. init creates a default configuration with
 * shareType 1 and hides the drawer. showDrawer and showCarDrawer make the drawer visible, refresh
 * the share picture and open the drawer if it is closed.
 */
package com.didi.car.ui.component;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.didi.car.model.CarSNSConfig;
import com.didi.common.base.BaseApplication;
import com.didi.common.base.BaseLayout;
import com.didi.common.richtextview.RichTextView;
import com.didi.common.ui.component.DrawerView;
import com.didi.common.util.BitmapCache;
import com.didi.common.util.LogUtil;
import com.didi.common.util.TextUtil;
import com.didi.common.util.TraceLog;
import com.didi.common.util.WindowUtil;
import com.didi.frame.business.OrderHelper;
import com.didi.frame.driverinfo.DriverCirclePhoto;
import com.garvidor.didi.psnger.R;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 服务提示Bar
 */
public class CarWaitForArrivalInfoBar extends BaseLayout {
	/**
	 * Starts as a default configuration with shareType 1 and no URL until setSNSConfig replaces
	 * it; it may be set to null.
	 */
	private CarSNSConfig snsConfig;
	private InfoListener mListener;

	@ViewInject(id = R.id.drawer)
	private DrawerView mDrawerView;

	@ViewInject(id=R.id.car_share_content)
	private LinearLayout mCarShareLayout;
	
	/**
	 * Looked up in init with findViewById rather than injected.
	 */
	private LinearLayout mShareLayout;
	
	
	@ViewInject(id = R.id.content_tv)
	private RichTextView tvContent;

	private String content;

	@ViewInject(id = R.id.didi_icon)
	private DriverCirclePhoto mDriverCirclePhoto;

	@ViewInject(click = "onShareImageClicked", id = R.id.img_share)
	private NetworkImageView mImgShare;
	/**
	 * Trace-log payload, empty until showCarDrawer sets it from the order id.
	 */
	private String mBiLogOid = "";
	/**
	 * Static, so one loader and request queue serve every instance; it is created lazily on the
	 * first shown share picture.
	 */
	private static ImageLoader sImageLoader;

	public CarWaitForArrivalInfoBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public CarWaitForArrivalInfoBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CarWaitForArrivalInfoBar(Context context) {
		super(context);
		init();
	}
	
	private void closeDrawer(){
		if(mDrawerView.isOpened()){
			mDrawerView.animateClose();
		}
	}

	private void init() {
		snsConfig = new CarSNSConfig();
		snsConfig.shareType = 1;
		mImgShare = (NetworkImageView) findViewById(R.id.img_share);
		mDrawerView.setVisibility(View.GONE);
		mShareLayout = (LinearLayout) findViewById(R.id.share_content);
		LogUtil.d("DrawerHelper init");
	}

	private void openDrawer(){
		if(!mDrawerView.isOpened()){
			mDrawerView.open();
		}
	}
	
	/**
	 * 打车显示分享图片
	 */
	private void showSharePic(){		
		mShareLayout.setVisibility(View.VISIBLE);
		// The car share row appears only for a non-null configuration with shareType 1 and a
		// non-empty URL. Otherwise the outer share layout is shown and the row keeps its current
		// visibility.
		if(snsConfig != null &&
				snsConfig.shareType == 1 && !TextUtil.isEmpty(snsConfig.url)){
			mCarShareLayout.setVisibility(View.VISIBLE);
			TraceLog.addLogByCustom(OrderHelper.getBusinessFlierStr()+"pgxontrip07_sw",mBiLogOid);
			if (sImageLoader == null) {
				// Built from the application context rather than this view's context, because the
				// loader outlives any one instance.
				sImageLoader = new ImageLoader(Volley.newRequestQueue
                        (BaseApplication.getAppContext()), new BitmapCache());
			}
			mImgShare.setImageUrl(snsConfig.url, sImageLoader);
		}
	}

	public void onShareImageClicked(View view) {
		if(mListener != null){
			// The click is logged only when a listener is set.
			TraceLog.addLogByCustom(OrderHelper.getBusinessFlierStr()+"pgxontrip07_ck",mBiLogOid);
			mListener.onInfoImageClicked(snsConfig);
		}
	}

	public void onTellViewClicked(View view) {
		if(mListener != null){
			mListener.onInfoTellClicked(snsConfig);
		}
	}

	@Override
	protected int onInitLayoutResId() {
		return R.layout.car_wait_for_arrival_info_bar;
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
		WindowUtil.resizeRecursively(mShareLayout);
		WindowUtil.resizeRecursively(mCarShareLayout);
		LogUtil.d("DrawerHelper onViewCreated");
	}

	public void setContent(String text) {
		this.content = text;
		// Hides the share layout until showSharePic makes it visible again.
		mShareLayout.setVisibility(View.GONE);
	}

	public void setIcon(int res) {
		mDriverCirclePhoto.setImageResource(res);
	}

	public void setListener(InfoListener listener) {
		this.mListener = listener;
	}

	public void setMobileMsg(String text) {
		// Phone numbers in text set on tvContent become tappable links.
		tvContent.setAutoLinkMask(Linkify.PHONE_NUMBERS);
		this.content = text;
		mShareLayout.setVisibility(View.GONE);
	}

	public void setSNSConfig(CarSNSConfig config) {
		this.snsConfig = config;
	}

	public void showCarDrawer(String oid) {
		// For example, oid "123" gives "[order_id_g=123]", used by both share traces.
		mBiLogOid = "[order_id_g="+oid+"]";
		mDrawerView.setVisibility(View.VISIBLE);
		showSharePic();
		openDrawer();
	}

	/**
	 * 显示抽屉
	 * 
	 * @param text
	 */
	public void showDrawer(CharSequence text) {
		// Null or empty text hides the drawer, yet the share picture refresh and open call still
		// run.
		if (TextUtils.isEmpty(text)) {
			mDrawerView.setVisibility(View.GONE);
		} else {
			tvContent.setText(text);
			mDrawerView.setVisibility(View.VISIBLE);
		}
		showSharePic();
		openDrawer();
	}

	public static interface InfoListener {

		public void onInfoImageClicked(CarSNSConfig config);

		public void onInfoTellClicked(CarSNSConfig config);

	}
}
