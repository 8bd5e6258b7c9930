/*
 * Thin SoSoMapView subclass for order pages whose only addition is an empty onRestart that the
 * hosting page calls along with its other lifecycle callbacks.
 */
package com.didi.beatles.map;

import android.content.Context;
import android.util.AttributeSet;

import com.didi.common.ui.component.SoSoMapView;

/**
 * 顺风车订单页中的地图，生命周期由所在页面转交
 */
public class BtsMapView extends SoSoMapView {

    public BtsMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 页面重新回到前台；地图的恢复在随后的 onStart、onResume 中完成，这里无需处理
     */
    public void onRestart() {
    }
}
