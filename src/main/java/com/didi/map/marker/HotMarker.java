/*
 * Draws a hot pickup point whose icon is the layout_hotmarker view with the point's name. The view
 * is measured, laid out and drawn into a bitmap that becomes the icon. mHotName must be set before
 * the first setMarker.
 */
package com.didi.map.marker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.didi.common.base.BaseApplication;
import com.garvidor.didi.psnger.R;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;

/**
 * 出发点附近的热门上车点，图标上写着热点名称（layout_hotmarker）
 */
public class HotMarker extends BaseMarker {

    /**
     * Used for the icon text and the title, and read only when the marker is first drawn.
     */
    public String mHotName;

    @Override
    public void setMarker(double lat, double lng) {
        // An existing marker only moves; a changed name is not redrawn.
        if (marker != null) {
            updatePositoin(lat, lng);
            return;
        }
        View view = LayoutInflater.from(BaseApplication.getAppContext()).inflate(R.layout.layout_hotmarker, null);
        ((TextView) view.findViewById(R.id.pop_txt_title)).setText(mHotName);
        // UNSPECIFIED lets the view take its natural size.
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // At least one pixel each way, because Bitmap.createBitmap rejects a zero width or height.
        Bitmap icon = Bitmap.createBitmap(Math.max(1, view.getMeasuredWidth()), Math.max(1, view.getMeasuredHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(icon));
        MarkerOptions options = new MarkerOptions().position(new LatLng(lat, lng)).title(mHotName)
                .icon(BitmapDescriptorFactory.fromBitmap(icon));
        show(options, ANIMATION_ALPHA);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // The click is consumed without a bubble.
        return true;
    }
}
