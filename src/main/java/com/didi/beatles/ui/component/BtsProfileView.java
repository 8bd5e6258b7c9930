/*
 * Shows the other party of an order with avatar, name, gender and verify marks, a description, and
 * phone and IM buttons. init inflates the layout and wires the two buttons once. setData, called
 * by the driver and passenger subclasses, stores the order those handlers read at tap time, so the
 * buttons act on the latest order. updateMessageStatus toggles the IM red dot through
 * RedTipTextView's special visibility value.
 */
package com.didi.beatles.ui.component;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.didi.beatles.im.BtsConversationActivity;
import com.didi.beatles.imageloader.BtsImageLoader;
import com.didi.beatles.model.order.BtsOrder;
import com.didi.beatles.net.BtsRequest;
import com.didi.beatles.ui.activity.h5.BtsProfileWebActivity;
import com.didi.beatles.utils.BtsIMSessionUtils;
import com.didi.common.helper.ToastHelper;
import com.didi.common.util.Utils;
import com.garvidor.didi.psnger.R;

/**
 * 订单页上对方的信息：头像、昵称、性别、说明与认证，及电话、IM 按钮
 */
public class BtsProfileView extends RelativeLayout {

    private ImageView mHead;
    private ImageView mSex;
    private TextView mName;
    private ImageView mVerify;
    private TextView mDesc;
    private ImageView mPhone;
    private RedTipTextView mIm;
    /**
     * This is the order last given to setData. While it is null, both contact buttons do nothing.
     */
    private BtsOrder mOrder;

    public BtsProfileView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must run before setData, which uses the bound views without null checks; updateMessageStatus
     * tolerates being called earlier.
     */
    public void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.bts_profile_view, this, true);
        mHead = (ImageView) findViewById(R.id.head);
        mSex = (ImageView) findViewById(R.id.sex);
        mName = (TextView) findViewById(R.id.name);
        mVerify = (ImageView) findViewById(R.id.verify);
        mDesc = (TextView) findViewById(R.id.desc);
        mPhone = (ImageView) findViewById(R.id.phone);
        mIm = (RedTipTextView) findViewById(R.id.im);
        mPhone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOrder == null || Utils.isFastDoubleClick()) {
                    return;
                }
                // When calling is disabled, a tap only shows the server's message, if there is
                // one.
                if (!mOrder.can_call) {
                    if (!TextUtils.isEmpty(mOrder.call_disabled_msg)) {
                        ToastHelper.showShortInfo(mOrder.call_disabled_msg);
                    }
                    return;
                }
                // ACTION_DIAL opens the dialer with the number filled in rather than placing the
                // call; the tap is then reported through BtsRequest.getApm with the order id.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mOrder.phone_num));
                getContext().startActivity(intent);
                BtsRequest.getApm(1, "12", mOrder.order_id, null);
            }
        });
        mIm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOrder == null || Utils.isFastDoubleClick()) {
                    return;
                }
                if (!mOrder.can_im) {
                    if (!TextUtils.isEmpty(mOrder.im_disabled_msg)) {
                        ToastHelper.showShortInfo(mOrder.im_disabled_msg);
                    }
                    return;
                }
                // The red dot is cleared before the conversation for this order's session opens.
                updateMessageStatus(false);
                BtsConversationActivity.startActivity(getContext(), mOrder.order_id, mOrder.session_id,
                        mOrder.nick_name);
            }
        });
    }

    /**
     * headListener 为 null 时点击头像打开 userId 的主页（role 为 BtsProfileWebActivity 的角色）；
     * verified 时显示认证图标 verifyRes
     */
    protected void setData(BtsOrder order, final OnClickListener headListener, final String userId,
            final int role, boolean verified, int verifyRes, String desc) {
        // The order is stored before the null check. A null order therefore also silences both
        // buttons, while the views keep their earlier content.
        mOrder = order;
        if (order == null) {
            return;
        }
        BtsImageLoader.displayImageView(order.head_img_url, mHead, R.drawable.bts_general_default_avatar);
        // A caller-supplied listener replaces the default, which opens the profile only for a
        // non-empty user id other than "0".
        mHead.setOnClickListener(headListener != null ? headListener : new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isFastDoubleClick() && !TextUtils.isEmpty(userId) && !"0".equals(userId)) {
                    BtsProfileWebActivity.startProfileWebActivity(getContext(), userId, role);
                }
            }
        });
        mName.setText(order.nick_name);
        // "1" shows bts_mark_boy, "2" shows bts_mark_girl, and any other value, including null,
        // hides the mark.
        if ("1".equals(order.gender)) {
            mSex.setVisibility(View.VISIBLE);
            mSex.setImageResource(R.drawable.bts_mark_boy);
        } else if ("2".equals(order.gender)) {
            mSex.setVisibility(View.VISIBLE);
            mSex.setImageResource(R.drawable.bts_mark_girl);
        } else {
            mSex.setVisibility(View.GONE);
        }
        if (verified) {
            mVerify.setVisibility(View.VISIBLE);
            mVerify.setImageResource(verifyRes);
        } else {
            mVerify.setVisibility(View.GONE);
        }
        mDesc.setText(desc);
        // 对方接单前不能联系
        int contactVisibility = "0".equals(order.status) ? View.GONE : View.VISIBLE;
        mPhone.setVisibility(contactVisibility);
        // The background shows whether calling is allowed, but the button stays tappable and shows
        // the disabled message instead.
        mPhone.setBackgroundResource(order.can_call ? R.drawable.bts_general_phone_n
                : R.drawable.bts_general_phone_failure);
        mIm.setBackgroundResource(order.can_im ? R.drawable.bts_general_im_n : R.drawable.bts_general_im_failure);
        // Unlike setVisibility, setTextViewVisibility leaves the red-dot flag untouched.
        mIm.setTextViewVisibility(contactVisibility);
        // This must run after the visibility is set, because updateMessageStatus does nothing
        // unless the IM button is VISIBLE; for status "0" the dot state is left as it was.
        updateMessageStatus(BtsIMSessionUtils.getInstance().isHasSessionUnread(order.session_id));
    }

    /**
     * 有未读 IM 消息时 IM 按钮带红点
     */
    public void updateMessageStatus(boolean hasMessage) {
        // Skipping a hidden button matters, because passing either visible value to setVisibility
        // would show it.
        if (mIm == null || mIm.getVisibility() != View.VISIBLE) {
            return;
        }
        mIm.setVisibility(hasMessage ? RedTipTextView.RED_TIP_VISIBLE : View.VISIBLE);
    }
}
