/*
 * Bottom share panel: it holds share items for WeChat friends, WeChat Moments, Sina Weibo, Tencent
 * Weibo, QQ and QZone, plus a cancel button, and publishes content through ShareSDK when an item
 * is tapped. A host first calls one of the setShare or setRedShare overloads. These copy titles,
 * texts, icon and image sources and jump URLs into per-channel fields that the share methods read
 * later, so content must be set before any tap. onClick dispatches by view id to a share method
 * and then notifies the optional ShareListener. Each share path writes trace logs, and once
 * setReportModel has supplied a model it also writes a public report log tagged with a channel
 * code.
 */
package com.didi.taxi.ui.component;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OneKeyShareModel;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.didi.beatles.model.BtsShareMode;
import com.didi.car.helper.CarDynamicLogHelper;
import com.didi.car.model.CarPayShare;
import com.didi.car.model.CarShareCouponInfo;
import com.didi.common.config.PhoneStatusConfig;
import com.didi.common.config.Preferences;
import com.didi.common.handler.UiThreadHandler;
import com.didi.common.helper.DialogHelper;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.helper.ToastHelper;
import com.didi.common.model.ActivityShare;
import com.didi.common.ui.component.PayShareItemView;
import com.didi.common.util.DiDiShareUtil;
import com.didi.common.util.LogUtil;
import com.didi.common.util.TraceLog;
import com.didi.frame.MainActivity;
import com.didi.frame.business.Business;
import com.didi.frame.business.OrderHelper;
import com.didi.frame.dialog.ShareEditDialog;
import com.didi.taxi.model.TaxiPayShare;
import com.didi.taxi.model.TaxiRedRecordInfo;
import com.garvidor.didi.psnger.R;
import com.garvidor.didi.psnger.wxapi.WXEntryActivity;

import java.util.HashMap;

import com.didi.common.util.ImageUtil;

import x.Button;

@SuppressLint("NewApi")
public class ShareView extends LinearLayout implements OnClickListener {
    //图片类型
    public static final int SHARE_BIG_IMAGE_TYPE = 1; //大图
    /**
     * Only this value is compared by the setShare overloads, against mShareTypeNew or mShareType;
     * when it matches, a screenshot is captured into the shared bitmap fields.
     */
    public static final int SHARE_SCREEN_IMAGE_TYPE = 2; //截屏
    public static final int SHARE_SMALL_URL_TYPE = 3; //小图

	private PayShareItemView mWxCircleView;

    private PayShareItemView mWxFirendsView;

    private PayShareItemView mSinaView;
    
    /**
     * The QQ and QZone items stay in whatever visibility the layout gives them. setRedShare is the
     * only method here that changes it, and it only ever makes them visible.
     */
    protected PayShareItemView mQqView;

    protected PayShareItemView mQzoneView;
    
    private PayShareItemView mTxView;

	private Button mBtnCancel;

	protected Context mContext;

	private ShareEditDialog mShareEditDialog;

	/**
	 * Only the TaxiPayShare overload sets this. When it equals 1, both WeChat paths share a
	 * picture with no title or link. The other overloads leave the last value in place, so a later
	 * setShare call can inherit it.
	 */
	private int mWxModleId = 0;

    /**
     * Fields read by shareWeixin, and also by shareQQ and shareQZone, which reuse the friends
     * title, text, icon URL and jump URL.
     */
    private String mWxTitle;
    private String mWxContent;
    private String mWxIconUrl;
    private Bitmap mWxIconDraw;
    private String mWxJumpUrl;
    private String mWxImageUrl;
    private Bitmap mWxImageDraw;

    /**
     * Fields read only by shareWeixinCircle; most setters fill them with the same values as the
     * friends fields.
     */
    private String mWxMomentsTitle;
    private String mWxMomentsContent;
    private String mWxMomentsIconUrl;
    private Bitmap mWxMomentsIconDraw;
    private String mWxMomentsJumpUrl;
    private String mWxMomentsImageUrl;
    private Bitmap mWxMomentsImageDraw;

    private String mWbTitle;
    private String mWbContent;
    private String mWbPic;
    private String mWbUrl;
    /**
     * This bitmap holds the screenshot or a fallback resource image. shareQQ and shareQZone also
     * use it and decode the fallback into it when it is null, so whichever image is decoded first
     * stays for later taps on any of these three items.
     */
    private Bitmap mWbDraw;

    /**
     * Query key that gets a channel digit appended. For example, a jump URL "/r" becomes
     * "/r?share_channel=1" for WeChat friends, while "/r?id=7" becomes "/r?id=7&share_channel=1",
     * because the share methods pick "&" when a "?" is already present.
     */
    private String redShareChannelParam = "share_channel=";

    /**
     * The report model is optional. While it is null, addAppSharePublicLog returns without logging
     * anything.
     */
    private ShareReportModel mReportModel; //用于app公共分享日志上报

	/**
	 * 点击分享按钮的监听事件
	 */
	private ShareListener mListener;

	/**
	 * Receives every click handled by onClick, after the share call for that id has returned. The
	 * cancel button does nothing else here, so any dismissal of the panel is left to this
	 * listener.
	 */
	public interface ShareListener {
		void onShareClicked(View v);
	}

	/**
	 * Each constructor stores the context and calls init, so all child views are found and wired
	 * as soon as construction ends.
	 */
	@TargetApi(11)
	public ShareView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	public ShareView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public ShareView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	/**
	 * Inflates share_layout into this view and gives each item its icon selector and label. It
	 * then registers this view as the click listener for every item and the cancel button. These
	 * ids must match the case labels in onClick, or taps reach the listener without sharing.
	 */
	private void init() {
		View v = LayoutInflater.from(getContext()).inflate(R.layout.share_layout, this);
		v.setBackgroundColor(ResourcesHelper.getColor(R.color.share_bg_color));
		mWxCircleView = (PayShareItemView) v.findViewById(R.id.share_by_weixin_circle);
		mWxCircleView.setInfo(R.drawable.share_btn_weixincircle_selector, getContext()
		        .getString(R.string.share_weixin_circle_txt));

		mWxFirendsView = (PayShareItemView) v.findViewById(R.id.share_by_weixin);
		mWxFirendsView.setInfo(R.drawable.share_btn_weixin_selector, getContext().getString(R.string.share_weixin_firends_txt));

		mSinaView = (PayShareItemView) v.findViewById(R.id.share_by_sina);
		mSinaView.setInfo(R.drawable.share_btn_weibo_selector, getContext().getString(R.string.share_sina_txt));

		mTxView = (PayShareItemView) v.findViewById(R.id.share_by_tencent);
		mTxView.setInfo(R.drawable.share_btn_txweibo_selector, getContext().getString(R.string.share_tencent_txt));

		mBtnCancel = (Button) v.findViewById(R.id.share_btn_cancel);
		mBtnCancel.setOnClickListener(this);

		mWxCircleView.setOnClickListener(this);
		mWxFirendsView.setOnClickListener(this);
		mSinaView.setOnClickListener(this);
		mTxView.setOnClickListener(this);

		mQqView = (PayShareItemView) findViewById(R.id.share_by_qq);
		mQzoneView = (PayShareItemView) findViewById(R.id.share_by_qzone);
		mQqView.setInfo(R.drawable.share_btn_qq_selector, ResourcesHelper.getString(R.string.share_qq_txt));
		mQzoneView.setInfo(R.drawable.share_btn_qzone_selector, ResourcesHelper.getString(R.string.share_qzone_txt));
		mQqView.setOnClickListener(this);
		mQzoneView.setOnClickListener(this);
	}

	private void showSinaWeiBo() {
		mSinaView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Overwrites channel and event_id on the shared report model before logging its toString, so
	 * each call replaces the previous values. The channel codes used in this class are 1 for
	 * Moments, 2 for friends, 3 for Sina Weibo, 4 for QZone and 5 for QQ.
	 */
	protected void addAppSharePublicLog(String logTag, String eid, String channel) {
	    //未设置分享上报参数时直接返回
	    if(mReportModel == null) {
	        return;
	    }
	    mReportModel.channel = channel;
	    mReportModel.event_id = eid;
	    TraceLog.addLog(logTag, mReportModel.toString());
	}

	public void hideSinaWeiBo() {
		mSinaView.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_btn_cancel: //取消按钮点击事件
			break;
		case R.id.share_by_weixin_circle: //微信朋友圈
			shareWeixinCircle();
			break;
		case R.id.share_by_weixin: //微信好友
			shareWeixin();
			break;
		case R.id.share_by_sina: //新浪微博
			shareSinaWeibo();
			break;
		case R.id.share_by_tencent: //腾讯微博
			shareTencentWeibo();
			break;
		case R.id.share_by_qq: //qq分享
		    shareQQ();
		    break;
		case R.id.share_by_qzone: //qzone分享
		    shareQZone();
		    break;
		}
		if (mListener != null) {
			mListener.onShareClicked(v);
		}
	}

	public void setListener(ShareListener l) {
		mListener = l;
	}

    /**
     * Friends and Moments receive the same title, text, jump URL and icon URL. The Weibo item is
     * shown only when the weibo text and picture are both non-empty and the weibo-share preference
     * is on. For example, an empty mWeiboSharepic hides it even when the preference is on.
     * mWxModleId is not touched, so a value left by a TaxiPayShare call still applies.
     */
    public void setRedShare(TaxiRedRecordInfo share) {
        mWxTitle = share.mRedTitle;
        mWxMomentsTitle = share.mRedTitle;

        mWxContent = share.mRedContent;
        mWxMomentsContent = share.mRedContent;

        mWxJumpUrl = share.mRedUrl;
        mWxMomentsJumpUrl = share.mRedUrl;

        mWxIconUrl = share.mRedPicUrl;
        mWxMomentsIconUrl = share.mRedPicUrl;

        mWbTitle = share.mRedTitle;
        mWbUrl = share.mRedUrl;
        mWbContent = share.mWeiboContent;
        mWbPic = share.mWeiboSharepic;
        if (!TextUtils.isEmpty(mWbContent)
                && !TextUtils.isEmpty(mWbPic) && Preferences.getInstance().getWeiboShareOpen()) {
            showSinaWeiBo();
        } else {
            hideSinaWeiBo();
        }

        // The QQ and QZone items are made visible only for the Taxi business and only when their
        // preference flags are set. Nothing here hides them again.
        if (OrderHelper.getBusiness() == Business.Taxi) {
            if (Preferences.getInstance().getQqShareOpen()) {
                mQqView.setVisibility(View.VISIBLE);
            }
            if (Preferences.getInstance().getQzoneShareOpen()) {
                mQzoneView.setVisibility(View.VISIBLE);
            }
        }

    }
	
	public void setReportModel(ShareReportModel model) {
	    mReportModel = model;
	}

	/**
	 * The jump URL for both WeChat paths comes from picWXUrl. A localImg value above 1 is passed
	 * to decodeResource as a resource id, and the decoded bitmap is used as the icon of both
	 * WeChat paths; otherwise picWX is used as the icon URL. When isShowSina is set, the weibo
	 * fields replace the titleWB and picWB values assigned a few lines above.
	 */
	public void setShare(BtsShareMode shareMode) {
        mWxTitle = shareMode.titleWX;
        mWxMomentsTitle = shareMode.titleWX;

        mWxContent = shareMode.contentWX;
        mWxMomentsContent = shareMode.contentWX;

        mWxJumpUrl = shareMode.picWXUrl;
        mWxMomentsJumpUrl = shareMode.picWXUrl;

        mWbContent = shareMode.titleWB;
        mWbPic = shareMode.picWB;

        if (shareMode.localImg > 1) {
            mWxIconDraw = BitmapFactory.decodeResource(getResources(),
                    shareMode.localImg);
            mWxMomentsIconDraw = mWxIconDraw;
        } else {
            mWxIconUrl = shareMode.picWX;
            mWxMomentsIconUrl = shareMode.picWX;
        }

        LogUtil.d("ShareView sharemodel:" + shareMode.toString());
        if (shareMode.isShowSina) {
            showSinaWeiBo();
            mWbTitle = shareMode.weiboTitle;
            mWbContent = shareMode.weiboContent;
            mWbPic = shareMode.weiboLogo;
            mWbUrl = shareMode.weiboUrl;

        } else {
            hideSinaWeiBo();
        }
    }

	/**
	 * Replaces the context used for later share calls even when share is null. For the screen
	 * image type the screenshot is taken before the text fields are copied. The Weibo item is
	 * always hidden for this model.
	 */
	public void setShare(CarPayShare share, Context context) {

		mContext = context;
		if (share == null)
			return;

        if (share.mShareTypeNew == SHARE_SCREEN_IMAGE_TYPE) {
            doScreenShot();
        }

        mWxTitle = share.mWxTitle;
        mWxMomentsTitle = share.mWxTitle;

        mWxContent = share.mWxContent;
        mWxMomentsContent = share.mWxContent;

        mWxJumpUrl = share.mWxJumpUrl;
        mWxMomentsJumpUrl = share.mWxJumpUrl;

        mWxIconUrl = share.mWxShareIcon;
        mWxMomentsIconUrl = share.mWxShareIcon;

        mWxImageUrl = share.mWxImageUrl;
        mWxMomentsImageUrl = share.mWxImageUrl;

        mWbContent = share.mWbContent;
        mWbPic = share.mIconUrl;
        
        hideSinaWeiBo();
    }

    /**
     * Type 2 reads the WeChat getters and type 1 reads the pink getters. In either case friends
     * and Moments get separate titles, texts and logos but one shared URL. Any other type leaves
     * every WeChat field as it was, and the Weibo fields change only when isOpenWeibo is set.
     */
    public void setShare(CarShareCouponInfo share) {

        if (share == null) {
            return;
        }
        if(share.getType() == 2) {
            mWxTitle = share.getWxFriendTitle();
            mWxContent = share.getWxFriendText();
            mWxIconUrl = share.getWxFriendLogo();
            
            mWxMomentsTitle = share.getWxShareTitle();
            mWxMomentsContent = share.getWxShareText();
            mWxMomentsIconUrl = share.getWxShareLogo();

            mWxMomentsJumpUrl = share.getShareUrl();
            mWxJumpUrl = share.getShareUrl();
        }else if(share.getType() == 1) {
            mWxTitle = share.getPinkFriendTitle();
            mWxContent = share.getPinkFriendContent();
            mWxIconUrl = share.getPinkFriendLogo();
            
            mWxMomentsTitle = share.getPinkWxTitle();
            mWxMomentsContent = share.getPinkWxContent();
            mWxMomentsIconUrl = share.getPinkWxLogo();

            mWxMomentsJumpUrl = share.getPinkShareUrl();
            mWxJumpUrl = share.getPinkShareUrl();
        }
        
        if (share.isOpenWeibo) {
            showSinaWeiBo();
            mWbTitle = share.weiboTitle;
            mWbContent = share.weiboContent;
            mWbPic = share.weiboLogo;
            mWbUrl = share.weiboUrl;
        } else {
            hideSinaWeiBo();
        }
    }

    /**
     * Works like the BtsShareMode overload, with one difference: isShowSina only toggles the Weibo
     * item. mWbTitle and mWbUrl keep their earlier values.
     */
    public void setShare(ActivityShare shareMode) {
        mWxTitle = shareMode.titleWX;
        mWxMomentsTitle = shareMode.titleWX;

        mWxContent = shareMode.contentWX;
        mWxMomentsContent = shareMode.contentWX;

        mWxJumpUrl = shareMode.picWXUrl;
        mWxMomentsJumpUrl = shareMode.picWXUrl;

        mWbContent = shareMode.titleWB;
        mWbPic = shareMode.picWB;

        if (shareMode.localImg > 1) {
            mWxIconDraw = BitmapFactory.decodeResource(getResources(),
                    shareMode.localImg);
            mWxMomentsIconDraw = mWxIconDraw;
        } else {
            mWxIconUrl = shareMode.picWX;
            mWxMomentsIconUrl = shareMode.picWX;
        }

        LogUtil.d("ShareView sharemodel:" + shareMode.toString());
        if (shareMode.isShowSina) {
            showSinaWeiBo();
        } else {
            hideSinaWeiBo();
        }
    }

    /**
     * This is the only overload that sets mWxModleId and both image URLs from one source. The
     * Weibo item is always shown, while mWbTitle, mWbPic and mWbUrl keep whatever earlier calls
     * left.
     */
    public void setShare(TaxiPayShare share, Context context) {

		mContext = context;
		if (share == null)
			return;

        if (share.mShareType == SHARE_SCREEN_IMAGE_TYPE) {
            doScreenShot();
        }

        mWxModleId = share.mWxModleId;

        mWxTitle = share.mWxTitle;
        mWxMomentsTitle = share.mWxTitle;

        mWxContent = share.mWxContent;
        mWxMomentsContent = share.mWxContent;

        mWxIconUrl = share.mWxIconUrl;
        mWxMomentsIconUrl = share.mWxIconUrl;

        mWxImageUrl = share.mWxImageUrl;
        mWxMomentsImageUrl = share.mWxImageUrl;

        mWxJumpUrl = share.mWxJumpUrl;
        mWxMomentsJumpUrl = share.mWxJumpUrl;

        mWbContent = share.mWbContent;
        showSinaWeiBo();
    }

    // 截取屏幕图片
    private void doScreenShot() {
        // One bitmap object is stored in the Weibo, Moments and friends image fields. Through
        // mWbDraw, QQ and QZone also pick it up.
        Bitmap bmp = ImageUtil.takeScreenShot(MainActivity
                .getActivity());
        mWbDraw = bmp;
        mWxMomentsImageDraw = bmp;
        mWxImageDraw = bmp;
    }

	/*
	 * TAG: share_by_weixin_circle
	 */
	protected void shareWeixinCircle() {
		TraceLog.addLog("activity_friend_circ_click");
		addAppSharePublicLog("g_app_public_log", "pay_share_channel_ck", "1");
		OneKeyShareModel modelWx = new OneKeyShareModel(ShareSDK
                .getPlatform(WechatMoments.NAME));

		// This static value is set before every WeChat share; shareWeixin sets 11 instead of 10.
		WXEntryActivity.from = 10;

		if(Business.Taxi.toString().equals(OrderHelper.getBusiness().name())){
		    TraceLog.addLog("taxi_my_trip_friend_click");
		}

        // The Car and Flier businesses also get a dynamic share log with the same event and
        // channel code as the public report.
        if (Business.Car == OrderHelper.getBusiness() ||
                Business.Flier == OrderHelper.getBusiness()) {
            CarDynamicLogHelper.createShareLog(OrderHelper.getBusiness(),
                    "pay_share_channel_ck", "1");
        }
		// Model id 1 shares only a picture: the Moments image URL and captured bitmap. When both
		// are empty, a bundled raw image is decoded, share_image for Taxi and car_share_image for
		// Car or Flier, and any other business leaves the model with no image.
		if (mWxModleId == 1) {
            modelWx.imgUrl = mWxMomentsImageUrl;
            modelWx.bitmap = mWxMomentsImageDraw;

            if (TextUtils.isEmpty(modelWx.imgUrl) && modelWx.bitmap == null) {

                if (Business.Taxi.toString().equals(
                        OrderHelper.getBusiness().name())) {
                    modelWx.bitmap = BitmapFactory.decodeResource(
                            getResources(), R.raw.share_image);
                } else if (Business.Car.toString().equals(
                        OrderHelper.getBusiness().name())
                        || Business.Flier.toString().equals(
                                OrderHelper.getBusiness().name())) {
                    modelWx.bitmap = BitmapFactory.decodeResource(
                            getResources(), R.raw.car_share_image);
                }
            }
        } else {
            modelWx.imgUrl = mWxMomentsIconUrl;
            modelWx.title = mWxMomentsTitle;
            modelWx.content = mWxMomentsContent;
            // Moments links are tagged with channel digit 2, although the report log above uses
            // code 1. For example, "/r?id=7" becomes "/r?id=7&share_channel=2".
            if (mWxMomentsJumpUrl.indexOf("?") != -1) {
                modelWx.url = mWxMomentsJumpUrl + "&"+redShareChannelParam+ "2";
            } else {
                modelWx.url = mWxMomentsJumpUrl + "?"+redShareChannelParam + "2";
            }
            // The setters always assign mWxIconDraw and mWxMomentsIconDraw together, so the
            // friends icon bitmap is the same one here.
            modelWx.bitmap = mWxIconDraw;
        }

		// Only a completed share writes the success report; errors and cancels are ignored.
		DiDiShareUtil.show(mContext, modelWx, new PlatformActionListener() {

			@Override
			public void onError(Platform sharePlatform, int action, Throwable error) {
			}

			@Override
			public void onComplete(Platform sharePlatform, int action, HashMap<String, Object> result) {
				addAppSharePublicLog("g_app_public_log", "pay_share_suc_channel_ck", "1");
			}

			@Override
			public void onCancel(Platform sharePlatform, int action) {
			}
		});
	}

	/*
	 * TAG: share_by_weixin
	 */
	protected void shareWeixin() {

	    // For the Taxi business this also logs the event named for Moments, while
	    // shareWeixinCircle logs the one named for friends; both events are kept as they are.
	    TraceLog.addLog("activity_friend_click");
		addAppSharePublicLog("g_app_public_log", "pay_share_channel_ck", "2");


		if(Business.Taxi.toString().equals(OrderHelper.getBusiness().name())){
		    TraceLog.addLog("taxi_my_trip_friend_circ_click");
		}

		if (Business.Car == OrderHelper.getBusiness() ||
		        Business.Flier == OrderHelper.getBusiness()) {
		    CarDynamicLogHelper.createShareLog(OrderHelper.getBusiness(),
		            "pay_share_channel_ck", "2");
		}

		WXEntryActivity.from = 11;

		OneKeyShareModel modelWx = new OneKeyShareModel(ShareSDK.getPlatform(Wechat.NAME));

		// Mirrors the Moments logic using the friends fields. In picture mode it falls back to the
		// same raw images; in link mode the URL is tagged with channel digit 1.
		if (mWxModleId == 1) {

			modelWx.imgUrl = mWxImageUrl;
			modelWx.bitmap = mWxImageDraw;

            if (TextUtils.isEmpty(modelWx.imgUrl) && modelWx.bitmap == null) {

                if (Business.Taxi.toString().equals(OrderHelper.getBusiness().name())) {
                    modelWx.bitmap = BitmapFactory.decodeResource(getResources(), R.raw.share_image);
                } else if (Business.Car.toString().equals(OrderHelper.getBusiness().name())
                        || Business.Flier.toString().equals(OrderHelper.getBusiness().name())) {
                    modelWx.bitmap = BitmapFactory.decodeResource(getResources(), R.raw.car_share_image);
                }
            }
        } else {

            modelWx.imgUrl = mWxIconUrl;

            modelWx.title = mWxTitle;
            modelWx.content = mWxContent;
            if (mWxJumpUrl.indexOf("?") != -1) {
                modelWx.url = mWxJumpUrl + "&"+redShareChannelParam + "1";
            } else {
                modelWx.url = mWxJumpUrl + "?"+redShareChannelParam + "1";
            }
            modelWx.bitmap = mWxIconDraw;
        }

        DiDiShareUtil.show(mContext, modelWx, new PlatformActionListener() {

            @Override
            public void onError(Platform sharePlatform, int action, Throwable error) {
            }

            @Override
            public void onComplete(Platform sharePlatform, int action, HashMap<String, Object> result) {
                addAppSharePublicLog("g_app_public_log", "pay_share_suc_channel_ck", "2");
            }

            @Override
            public void onCancel(Platform sharePlatform, int action) {
            }
        });
    }
	
	
	/*
	 * TAG: share_by_sina
	 */
	protected void shareSinaWeibo() {
		TraceLog.addLog("activity_sina_click");
		addAppSharePublicLog("g_app_public_log", "pay_share_channel_ck", "3");
		if(Business.Taxi.toString().equals(OrderHelper.getBusiness().name())){
		    TraceLog.addLog("taxi_my_trip_sina_click");
		}        

        if (Business.Car == OrderHelper.getBusiness() ||
                Business.Flier == OrderHelper.getBusiness()) {
            CarDynamicLogHelper.createShareLog(OrderHelper.getBusiness(),
                    "pay_share_channel_ck", "3");
        }

		// Closes an edit dialog left open by an earlier tap before a new one may be created below.
		if (mShareEditDialog != null && mShareEditDialog.isShowing()) {
			mShareEditDialog.dismiss();
		}

        // The fallback image is decoded once and kept in mWbDraw, so later QQ and QZone shares
        // reuse it.
        if (mWbDraw == null) {
            if (Business.Taxi.toString().equals(OrderHelper.getBusiness().name())) {
                mWbDraw = BitmapFactory.decodeResource(getResources(), R.raw.share_image);
            } else if (Business.Car.toString().equals(OrderHelper.getBusiness().name())
                    || Business.Flier.toString().equals(OrderHelper.getBusiness().name())) {
                mWbDraw = BitmapFactory.decodeResource(getResources(), R.raw.car_share_image);
            }
        }

        final OneKeyShareModel modelsina = new OneKeyShareModel(ShareSDK.getPlatform(SinaWeibo.NAME));
        modelsina.title = mWbTitle;
        modelsina.url = mWbUrl;

        // The default content is the weibo text followed directly by the URL. The submit path
        // below rebuilds it from the user's edited text.
        modelsina.content = mWbContent + "" + mWbUrl;
        modelsina.imgUrl = mWbPic;
        modelsina.bitmap = mWbDraw;

        final Platform platform = ShareSDK.getPlatform(SinaWeibo.NAME);
        // The edit dialog is used only when the stored bind flag for the current phone is set and
        // the platform reports a valid session. If MainActivity has no activity, the method still
        // returns without showing anything. In every other case control falls through to
        // authorization.
        if (PhoneStatusConfig.getInstance().getPhoneBingWeiboStatus(Preferences.getInstance().getPhone()) && platform != null && platform.isValid()) {

            if (MainActivity
                    .getActivity() != null) {
                mShareEditDialog = new ShareEditDialog(mContext);
                mShareEditDialog.setDialog(mWbTitle, mWbContent, mWbPic);
                mShareEditDialog
                        .setListener(new DialogHelper.DialogHelperListener() {

                            @Override
                            public void submit() {
                                // The toast is posted to the UI thread because submit may be
                                // called off it.
                                UiThreadHandler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        ToastHelper.showShortInfo(R.string.share_doing);
                                    }
                                });
                                // The edited text replaces the default content, and the URL is
                                // appended with no separator.
                                StringBuffer sb = new StringBuffer();
                                sb.append(mShareEditDialog.getEditContent());
                                sb.append(mWbUrl);

                                modelsina.content = sb.toString();

                                OnekeyShare biz_share = new OnekeyShare();
                                biz_share
                                        .setCallback(new PlatformActionListener() {
                                            @Override
                                            public void onCancel(
                                                    Platform sharePlatform, int action) {
                                            }

                                            @Override
                                            public void onComplete(
                                                    Platform sharePlatform, int action,
                                                    HashMap<String, Object> result) {

                                                TraceLog.addLog("my_trip_sina_successed");
                                                if (Business.Taxi ==
                                                        OrderHelper.getBusiness()) {
                                                    TraceLog.addLog("taxi_my_trip_sina_successed");
                                                }
                                                addAppSharePublicLog("g_app_public_log", "pay_share_suc_channel_ck", "3");
                                                if (Business.Car == OrderHelper.getBusiness() ||
                                                        Business.Flier == OrderHelper.getBusiness()) {
                                                    CarDynamicLogHelper.createShareLog(
                                                            OrderHelper.getBusiness(), "pay_share_suc_channel_ck", "3");
                                                }

                                                UiThreadHandler.post(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        ToastHelper.showShortCompleted(R.string.share_success);
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onError(
                                                    Platform sharePlatform, int action,
                                                    Throwable error) {
                                                UiThreadHandler.post(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        ToastHelper.showShortCompleted(R.string.share_fail);
                                                    }
                                                });
                                            }
                                        });
                                        // Configures a silent dialog-mode share on the Weibo
                                        // platform, with the share URL as both the title link and
                                        // the link. Success and failure each post a toast; success
                                        // also writes the trace and report logs.
                                        biz_share.setPlatform(modelsina.mPlatform);
                                        biz_share.setDialogMode();
                                        biz_share.setTitleUrl(modelsina.url);
                                        biz_share.setUrl(modelsina.url);
                                        biz_share.setSilent(true);
                                        biz_share.show(MainActivity
                                                .getActivity(),
                                                modelsina);
                            }

                            @Override
                            public void cancel() {

                            }
                        });
                mShareEditDialog.show();
            }
            return;
        }

        // 未绑定微博时先授权，授权成功后恢复原监听并记录绑定状态
        platform.SSOSetting(false);
        // The platform's current listener is saved so it can be put back later; until then this
        // temporary listener receives authorization callbacks. This branch only authorizes and
        // sends nothing, so a second tap is needed to share.
        final PlatformActionListener backListener = platform
                .getPlatformActionListener();
        platform.setPlatformActionListener(new PlatformActionListener() {

            @Override
            public void onError(Platform authPlatform, int action, Throwable error) {
            }

            @Override
            public void onComplete(Platform authPlatform, int action,
                    HashMap<String, Object> result) {
                // Only an action code of 1 restores the saved listener and stores the bind flag
                // for this phone, which lets the next tap pass the check above. Any other code
                // keeps the temporary listener in place.
                if (action == 1) {
                    platform.setPlatformActionListener(backListener);
                    PhoneStatusConfig.getInstance()
                            .setPhoneBingWeiboStatus(
                                    Preferences.getInstance()
                                            .getPhone(), true);
                }
            }

            @Override
            public void onCancel(Platform authPlatform, int action) {
            }
        });
        platform.authorize();
    }

	/*
	 * TAG: share_by_tencent
	 */
	protected void shareTencentWeibo() {

	    // This item only writes a trace log for the Taxi, Car or Flier business and starts no
	    // share.
	    if(Business.Taxi.toString().equals(OrderHelper.getBusiness().name())){
            TraceLog.addLog("my_trip_tencent_click");
            return;
        }
	    
	    if (Business.Car.toString().equals(OrderHelper.getBusiness().name())
                || Business.Flier.toString().equals(OrderHelper.getBusiness().name())) {
            TraceLog.addLog(" wanliu_my_trip_txweibo_click ");
            return;
        }
    }
	
	/**
	 * QQ is reported with channel code 5, while its URL carries channel digit 3.
	 */
	protected void shareQQ() {
	    TraceLog.addLog("activity_qq_click");
	    addAppSharePublicLog("g_app_public_log", "pay_share_channel_ck", "5");

	    if(Business.Taxi.toString().equals(OrderHelper.getBusiness().name())){
            TraceLog.addLog("my_trip_qq_click");
        }else if (Business.Car.toString().equals(OrderHelper.getBusiness().name())
                || Business.Flier.toString().equals(OrderHelper.getBusiness().name())) {
            TraceLog.addLog(" wanliu_my_trip_qq_click ");
        }
	    
	    // 未设置图片时使用默认分享图
	    if (mWbDraw == null) {
            if (Business.Taxi.toString().equals(OrderHelper.getBusiness().name())) {
                mWbDraw = BitmapFactory.decodeResource(getResources(), R.raw.share_image);
            } else if (Business.Car.toString().equals(OrderHelper.getBusiness().name())
                    || Business.Flier.toString().equals(OrderHelper.getBusiness().name())) {
                mWbDraw = BitmapFactory.decodeResource(getResources(), R.raw.car_share_image);
            }
        }

	    // The content is the WeChat friends title, text, icon URL and jump URL, combined with the
	    // bitmap from mWbDraw. For example, "/r" becomes "/r?share_channel=3".
	    final OneKeyShareModel modelQQ = new OneKeyShareModel(ShareSDK.getPlatform(QQ.NAME));
        modelQQ.title = mWxTitle;
        if (mWxJumpUrl.indexOf("?") != -1) {
            modelQQ.url = mWxJumpUrl + "&"+redShareChannelParam + "3";
        } else {
            modelQQ.url = mWxJumpUrl + "?"+redShareChannelParam + "3";
        }
        modelQQ.content = mWxContent;
        modelQQ.imgUrl = mWxIconUrl;
        modelQQ.bitmap = mWbDraw;
        // A completed share writes the QQ trace log and the success report; errors and cancels are
        // ignored.
        DiDiShareUtil.show(mContext, modelQQ, new PlatformActionListener() {		
			@Override
			public void onError(Platform sharePlatform, int action, Throwable error) {

			}
			@Override
			public void onComplete(Platform sharePlatform, int action, HashMap<String, Object> result) {
				TraceLog.addLog("my_trip_qq_successed");
				addAppSharePublicLog("g_app_public_log", "pay_share_suc_channel_ck", "5");
			}
			@Override
			public void onCancel(Platform sharePlatform, int action) {
			}
		});
	 	
	}
	
	
	/**
	 * QZone is reported with channel code 4 and tags its URL with channel digit 4.
	 */
	protected void shareQZone() {
	    TraceLog.addLog("activity_qzone_click");
	    addAppSharePublicLog("g_app_public_log", "pay_share_channel_ck", "4");

	    if(Business.Taxi.toString().equals(OrderHelper.getBusiness().name())){
            TraceLog.addLog("my_trip_qzone_click");
        }else if (Business.Car.toString().equals(OrderHelper.getBusiness().name())
                || Business.Flier.toString().equals(OrderHelper.getBusiness().name())) {
            TraceLog.addLog(" wanliu_my_trip_qzone_click ");
        }
	    
	    // 未设置图片时使用默认分享图
	    if (mWbDraw == null) {
            if (Business.Taxi.toString().equals(OrderHelper.getBusiness().name())) {
                mWbDraw = BitmapFactory.decodeResource(getResources(), R.raw.share_image);
            } else if (Business.Car.toString().equals(OrderHelper.getBusiness().name())
                    || Business.Flier.toString().equals(OrderHelper.getBusiness().name())) {
                mWbDraw = BitmapFactory.decodeResource(getResources(), R.raw.car_share_image);
            }
        }

		// Built the same way as the QQ model. For example, "/r?id=7" becomes
		// "/r?id=7&share_channel=4", with the friends text and icon URL and the bitmap from
		// mWbDraw.
		final OneKeyShareModel modelQZone = new OneKeyShareModel(ShareSDK.getPlatform(QZone.NAME));
		modelQZone.title = mWxTitle;
		if (mWxJumpUrl.indexOf("?") != -1) {
			modelQZone.url = mWxJumpUrl + "&"+redShareChannelParam + "4";
		} else {
			modelQZone.url = mWxJumpUrl + "?"+redShareChannelParam + "4";
		}
		modelQZone.content = mWxContent;
		modelQZone.imgUrl = mWxIconUrl;
		modelQZone.bitmap = mWbDraw;
		DiDiShareUtil.show(mContext, modelQZone, new PlatformActionListener() {		
			@Override
			public void onError(Platform sharePlatform, int action, Throwable error) {

			}
			@Override
			public void onComplete(Platform sharePlatform, int action, HashMap<String, Object> result) {
				TraceLog.addLog("my_trip_qzone_successed");
				addAppSharePublicLog("g_app_public_log", "pay_share_suc_channel_ck", "4");
			}
			@Override
			public void onCancel(Platform sharePlatform, int action) {
			}
		});
	 	
	}
}
