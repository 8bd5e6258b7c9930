/*
 * Share panel with two WeChat targets, friend chat and moments, for a CarShareCouponInfo.
 * setShareTicketInfo starts loading the two icons asynchronously and stores the info. A tap on
 * either target then picks the pink or regular texts by info.type and hands title, content, URL
 * and icon to DiDiShareUtil through a OneKeyShareModel. If a download returns nothing, or the tap
 * comes before it finishes, the red_icon drawable is used. Every tap, cancel included, is also
 * passed on to the RedListener.
 */
package com.didi.car.ui.component;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OneKeyShareModel;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.didi.car.model.CarShareCouponInfo;
import com.didi.common.helper.ImageFetcher;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.ui.component.PayShareItemView;
import com.didi.common.util.DiDiShareUtil;
import com.didi.common.util.LogUtil;
import com.didi.common.util.TraceDebugLog;
import com.didi.taxi.ui.component.RedView;
import com.garvidor.didi.psnger.R;

@SuppressLint("NewApi")
public class ShareTicketView extends LinearLayout implements
        View.OnClickListener {
    /**
     * Filled by the image callbacks and null until the matching download completes; mWXDraw goes
     * with moments and mWXFriendDraw with friend chat.
     */
    private Drawable mWXDraw;
    private Drawable mWXFriendDraw;
    private PayShareItemView mFriend;
    private PayShareItemView mCircle;
    private CarShareCouponInfo mShareCouponInfo;
    private RedView.RedListener mListener;

    public ShareTicketView(Context context) {
        super(context);
        init();
    }

    public ShareTicketView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @TargetApi(11)
    public ShareTicketView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * A null bitmap or one with no height is replaced by red_icon, so mWXFriendDraw always holds a
     * drawable once the callback has run.
     */
    private void getWXFriendImage(String url) {
        LogUtil.d("CarShareTicket getWXFriendImage:" + url);
        TraceDebugLog.debugLog("CarShareTicket getWXFriendImage:" + url);
        ImageFetcher.fetch(url, new ImageFetcher.ImageloadCallback() {

            @Override
            public void onSuccess(Bitmap bitmap) {
                if (bitmap == null || bitmap.getHeight() <= 0)
                    bitmap = BitmapFactory.decodeResource(
                            getResources(), R.drawable.red_icon);
                BitmapDrawable d = new BitmapDrawable(bitmap);
                mWXFriendDraw = d;
            }
        });
    }

    /**
     * Same fallback as the friend image; this icon is used for the moments share.
     */
    private void getWXImage(String url) {
        LogUtil.d("CarShareTicket getWXImage:" + url);
        TraceDebugLog.debugLog("CarShareTicket getWXImage:" + url);
        ImageFetcher.fetch(url, new ImageFetcher.ImageloadCallback() {

            @Override
            public void onSuccess(Bitmap bitmap) {
                if (bitmap == null || bitmap.getHeight() <= 0)
                    bitmap = BitmapFactory.decodeResource(
                            getResources(), R.drawable.red_icon);
                BitmapDrawable d = new BitmapDrawable(bitmap);
                mWXDraw = d;
            }
        });
    }

    /**
     * Inflates share_layout into this view and hides the tencent and sina items, so only the two
     * WeChat items show; cancel uses the same onClick handler as those two.
     */
    private void init() {
        View myView = LayoutInflater.from(getContext()).inflate(
                R.layout.share_layout, this);
        myView.setBackgroundColor(ResourcesHelper.getColor(R.color.share_bg_color));

        mFriend = (PayShareItemView) myView
                .findViewById(R.id.share_by_weixin);
        mFriend.setInfo(R.drawable.share_btn_weixin_selector,
                getContext().getString(R.string.share_weixin_firends_txt));
        mCircle = (PayShareItemView) myView
                .findViewById(R.id.share_by_weixin_circle);
        mCircle.setInfo(R.drawable.share_btn_weixincircle_selector,
                getContext().getString(R.string.share_weixin_circle_txt));
        View tencent = myView.findViewById(R.id.share_by_tencent);
        tencent.setVisibility(android.view.View.GONE);
        View sian = myView.findViewById(R.id.share_by_sina);
        sian.setVisibility(android.view.View.GONE);

        mFriend.setOnClickListener(this);
        mCircle.setOnClickListener(this);
        View cancel = myView.findViewById(R.id.share_btn_cancel);
        cancel.setOnClickListener(this);
    }

    /**
     * to selects the target, 0 for Wechat and 1 for WechatMoments; any other value builds no model
     * and shares nothing. draw must be null or a BitmapDrawable, because of the cast below.
     */
    private void sendTicketWx(int to, final String title, String content,
            String url, Drawable draw) {
        Drawable drawable = draw;
        LogUtil.d("CarShareTicket sendTicketWx to :" + to + " title:" + title + " content:" + content + " url:" + url + " drawble:" + drawable);
        TraceDebugLog.debugLog("CarShareTicket sendTicketWx to :" + to + " title:" + title + " content:" + content + " url:" + url + " drawble:" + drawable);
        // Covers a tap that arrives before the icon download has finished.
        if (drawable == null)
            drawable = ResourcesHelper.getDrawable(R.drawable.red_icon);
        Bitmap iconBmp = ((BitmapDrawable) drawable).getBitmap();
        OneKeyShareModel model = null;
        if (to == 0) {
            model = new OneKeyShareModel(ShareSDK.getPlatform(Wechat.NAME));
        } else if (1 == to) {
            model = new OneKeyShareModel(ShareSDK.getPlatform(WechatMoments.NAME));
        }
        if (model != null) {
            model.title = title;
            model.content = content;
            model.bitmap = iconBmp;
            model.url = url;
            DiDiShareUtil.show(getContext(), model, null);
        }

    }

    @Override
    public void onClick(View v) {

        // Example: with type 1, a friend tap sends pinkFriendTitle, pinkFriendContent,
        // pinkShareUrl and the friend icon; with any other type it sends wxFriendTitle,
        // wxFriendText and shareUrl. Both share cases read mShareCouponInfo, so setShareTicketInfo
        // must run first. Cancel matches neither case and goes straight to the listener.
        switch (v.getId()) {
        case R.id.share_by_weixin:
            if (mShareCouponInfo.type == 1) {
                sendTicketWx(0, mShareCouponInfo.pinkFriendTitle,
                        mShareCouponInfo.pinkFriendContent,
                        mShareCouponInfo.pinkShareUrl, mWXFriendDraw);
            } else {
                sendTicketWx(0, mShareCouponInfo.wxFriendTitle,
                        mShareCouponInfo.wxFriendText, mShareCouponInfo.shareUrl,
                        mWXFriendDraw);
            }
            break;
        case R.id.share_by_weixin_circle:
            if (mShareCouponInfo.type == 1) {
                sendTicketWx(1, mShareCouponInfo.pinkWxTitle,
                        mShareCouponInfo.pinkWxContent,
                        mShareCouponInfo.pinkShareUrl, mWXDraw);
            } else {
                sendTicketWx(1, mShareCouponInfo.wxShareTitle,
                        mShareCouponInfo.wxShareText, mShareCouponInfo.shareUrl,
                        mWXDraw);
            }
            break;
        }
        LogUtil.d("CarShareTicket onClick mShareCouponInfo :" + mShareCouponInfo + " mListener:" + mListener);
        TraceDebugLog.debugLog("CarShareTicket onClick mShareCouponInfo :" + mShareCouponInfo + " mListener:" + mListener);
        // Runs after any share call, for taps on either share item or on cancel, and passes on the
        // tapped view.
        if (mListener != null) {
            mListener.onRedClicked(v);
        }

    }

    public void setListener(RedView.RedListener listener) {
        mListener = listener;
    }

    /**
     * Type 1 loads the pink logos and any other type the regular ones. The downloads finish later,
     * so the info is stored at once and the icons may still be null when the first tap arrives.
     */
    public void setShareTicketInfo(CarShareCouponInfo info) {
        LogUtil.d("CarShareTicket setShareTicketInfo:" + info);
        TraceDebugLog.debugLog("CarShareTicket setShareTicketInfo:" + info);
        if (info.type == 1) {
            getWXImage(info.pinkWxLogo);
            getWXFriendImage(info.pinkFriendLogo);
        } else {
            getWXImage(info.wxShareLogo);
            getWXFriendImage(info.wxFriendLogo);
        }
        mShareCouponInfo = info;
    }

}
