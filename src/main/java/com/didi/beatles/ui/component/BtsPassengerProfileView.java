/*
 * Fills the shared profile view from a driver-side order, with passenger_id as the profile to
 * open, the passenger role and mark, and extra_info as the description. The verified flag is true
 * only when auth_status is the string "2".
 */
package com.didi.beatles.ui.component;

import android.content.Context;
import android.util.AttributeSet;

import com.didi.beatles.model.order.BtsOrderDriver;
import com.didi.beatles.ui.activity.h5.BtsProfileWebActivity;
import com.garvidor.didi.psnger.R;

/**
 * 车主订单页上的乘客信息：头像、昵称、性别、认证，及电话、IM 按钮
 */
public class BtsPassengerProfileView extends BtsProfileView {

    public BtsPassengerProfileView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * headListener 为 null 时点击头像打开乘客主页
     */
    public void setPassengerData(BtsOrderDriver order, OnClickListener headListener) {
        setData(order, headListener, order == null ? null : order.passenger_id, BtsProfileWebActivity.ROLE_PASSENGER,
                order != null && "2".equals(order.auth_status), R.drawable.bts_mark_passengers, order == null ? null : order.extra_info);
    }
}
