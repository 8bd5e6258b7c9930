/*
 * Subclasses the Tencent map MapView with its two standard constructors and adds no behaviour of
 * its own.
 */
package com.didi.common.ui.component;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.tencentmap.mapsdk.maps.MapView;

/**
 * 地图页使用的地图控件
 */
public class SoSoMapView extends MapView {

    public SoSoMapView(Context context) {
        super(context);
    }

    public SoSoMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
