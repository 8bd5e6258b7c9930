/*
 * A share panel that sends a red packet through WeChat friends or WeChat Moments only; the
 * layout's Tencent and Sina entries are hidden. The owner calls setRedInfo to supply the packet's
 * title, text, link and picture URL, and the picture is fetched in the background into mIcon.
 * Tapping either WeChat item builds a share model from that info and opens the share dialog. Every
 * click, cancel included, is then passed on to the RedListener.
 */
package com.didi.taxi.ui.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OneKeyShareModel;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.didi.car.model.CarRedRecordInfo;
import com.didi.common.helper.ImageFetcher;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.ui.component.PayShareItemView;
import com.didi.common.util.DiDiShareUtil;
import com.didi.common.util.LogUtil;
import com.garvidor.didi.psnger.R;

/**
 * 发红包的分享面板，只有微信好友和朋友圈。每次点击（包括取消）都告诉 RedListener
 */
public class RedView extends LinearLayout implements View.OnClickListener {

    public interface RedListener {
        void onRedClicked(View v);
    }

    private RedListener mListener;
    private CarRedRecordInfo mRedInfo;
    /**
     * Stays null until a picture fetch succeeds. Until then, shares fall back to the bundled
     * red_icon.
     */
    private Bitmap mIcon;

    public RedView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Passing this as the root attaches share_layout inside this LinearLayout, so myView is
        // this view itself.
        View myView = LayoutInflater.from(getContext()).inflate(R.layout.share_layout, this);
        myView.setBackgroundColor(ResourcesHelper.getColor(R.color.share_bg_color));

        PayShareItemView friend = (PayShareItemView) myView.findViewById(R.id.share_by_weixin);
        friend.setInfo(R.drawable.share_btn_weixin_selector,
                getContext().getString(R.string.share_weixin_firends_txt));
        PayShareItemView circle = (PayShareItemView) myView.findViewById(R.id.share_by_weixin_circle);
        circle.setInfo(R.drawable.share_btn_weixincircle_selector,
                getContext().getString(R.string.share_weixin_circle_txt));
        myView.findViewById(R.id.share_by_tencent).setVisibility(View.GONE);
        myView.findViewById(R.id.share_by_sina).setVisibility(View.GONE);

        friend.setOnClickListener(this);
        circle.setOnClickListener(this);
        myView.findViewById(R.id.share_btn_cancel).setOnClickListener(this);
    }

    public void setListener(RedListener listener) {
        mListener = listener;
    }

    /**
     * 红包图标异步加载，加载完成前分享用默认的 red_icon
     */
    public void setRedInfo(CarRedRecordInfo info) {
        mRedInfo = info;
        // A null info makes later share taps do nothing and starts no fetch.
        if (info == null) {
            return;
        }
        ImageFetcher.fetch(info.mRedPicUrl, new ImageFetcher.ImageloadCallback() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                if (bitmap != null && bitmap.getHeight() > 0) {
                    mIcon = bitmap;
                }
            }
        });
    }

    /**
     * A value of 0 shares to WeChat friends; any other value shares to Moments. Nothing happens
     * when no red info is set. The fallback icon is decoded on each share while mIcon is null.
     */
    private void sendRedWx(int to) {
        if (mRedInfo == null) {
            return;
        }
        Bitmap icon = mIcon;
        if (icon == null) {
            icon = BitmapFactory.decodeResource(getResources(), R.drawable.red_icon);
        }
        OneKeyShareModel model;
        if (to == 0) {
            model = new OneKeyShareModel(ShareSDK.getPlatform(Wechat.NAME));
        } else {
            model = new OneKeyShareModel(ShareSDK.getPlatform(WechatMoments.NAME));
        }
        model.title = mRedInfo.mRedTitle;
        model.content = mRedInfo.mRedContent;
        model.bitmap = icon;
        model.url = mRedInfo.mRedUrl;
        DiDiShareUtil.show(getContext(), model, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.share_by_weixin:
            sendRedWx(0);
            break;
        case R.id.share_by_weixin_circle:
            sendRedWx(1);
            break;
        }
        // The listener is told after the share dialog is opened. It also hears about cancel and
        // any other view routed here.
        LogUtil.d("RedView onClick redInfo:" + mRedInfo + " mListener:" + mListener);
        if (mListener != null) {
            mListener.onRedClicked(v);
        }
    }
}
