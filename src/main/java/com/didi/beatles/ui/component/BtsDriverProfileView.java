/*
 * Fills the shared profile view from a passenger-side order, with driver_id as the profile to
 * open, the driver role, the owner mark and car_desc as the description. The verified flag is true
 * only when car_auth_status is the string "2"; a null order passes nulls and false.
 */
package com.didi.beatles.ui.component;

import android.content.Context;
import android.util.AttributeSet;

import com.didi.beatles.model.order.BtsOrderPassenger;
import com.didi.beatles.ui.activity.h5.BtsProfileWebActivity;
import com.garvidor.didi.psnger.R;

/**
 * 乘客订单页上的车主信息：头像、昵称、性别、车辆与认证，及电话、IM 按钮
 */
public class BtsDriverProfileView extends BtsProfileView {

    public BtsDriverProfileView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * headListener 为 null 时点击头像打开车主主页
     */
    public void setDriverData(BtsOrderPassenger order, OnClickListener headListener) {
        setData(order, headListener, order == null ? null : order.driver_id, BtsProfileWebActivity.ROLE_DRIVER,
                order != null && "2".equals(order.car_auth_status), R.drawable.bts_mark_the_owner, order == null ? null : order.car_desc);
    }
}
