package com.didi.map.marker.adapter;

import android.view.LayoutInflater;
import android.view.View;

import com.didi.common.base.BaseApplication;
import com.garvidor.didi.psnger.R;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;

/**
 * 气泡适配器基类。mWindow is the normal bubble and mPress the pressed one; both are inflated from
 * the same layout by setLayout, which subclasses call in their constructor.
 */
public abstract class BaseInfoAdapter implements TencentMap.InfoWindowAdapter {

    protected View mWindow;
    protected View mPress;

    protected void setLayout(int layoutId) {
        LayoutInflater inflater = LayoutInflater.from(BaseApplication.getAppContext());
        mWindow = inflater.inflate(layoutId, null);
        mPress = inflater.inflate(layoutId, null);
        mPress.setBackgroundResource(R.drawable.map_bg_bubble_pressed);
    }

    @Override
    public View getInfoWindow(Marker marker) {
        setInfo(marker);
        setInfo(mWindow);
        setDefaultInfo();
        return mWindow;
    }

    @Override
    public View getInfoWindowPressState(Marker marker) {
        setInfo(marker);
        setInfo(mPress);
        return mPress;
    }

    /** 按标志物设置内容，默认不需要 */
    protected void setInfo(Marker marker) {
    }

    /** 普通与按下两个气泡共用的内容 */
    protected void setInfo(View root) {
    }

    /** 只在普通气泡上设置的内容 */
    protected void setDefaultInfo() {
    }
}
