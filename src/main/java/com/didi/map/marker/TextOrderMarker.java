/*
 * Shows a location pin whose bubble, when tapped, opens the fare-estimate screen for booking
 * orders and calls FragmentMgr.modifyStart for any other order type. Unlike the fare markers, it
 * adds itself to the map directly, anchored at the bottom and scaled in with an animation, and it
 * prefers a special activity icon over the given resource. showInfoWindow creates the adapter, so
 * setWindowUnClick has no effect before setMarker has run. hideMarker hides the pin after 500 ms.
 */
package com.didi.map.marker;

import android.content.Intent;

import com.didi.car.ui.activity.CarEstimatePriceActivity;
import com.didi.common.base.BaseApplication;
import com.didi.common.handler.UiThreadHandler;
import com.didi.frame.FragmentMgr;
import com.didi.frame.MainActivity;
import com.didi.frame.business.OrderHelper;
import com.didi.frame.business.OrderType;
import com.didi.map.MapController;
import com.didi.map.marker.adapter.TextOrderMarkerAdapter;
import com.garvidor.didi.psnger.R;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptor;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;

public class TextOrderMarker extends BaseMarker {

    private TextOrderMarkerAdapter mAdapter;
    
    /**
     * When true, onInfoWindowClick ignores taps. Only setWindowUnClick changes it.
     */
    private boolean isUnClick;

    @Override
    public void onMapClick(LatLng latLng) {
        // 点击地图空白处，如果并没有消失，显示提示框
        if (!isRemove()) {
            showInfoWindow();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Other markers replace the map's adapter, so this one is installed again on each tap.
        MapController.getMap().setInfoWindowAdapter(mAdapter);
        return super.onMarkerClick(marker);
    }

    @Override
    public void setMarker(double lat, double lng) {
        setMarker(lat, lng, R.drawable.ic_map_location);
    }
    
    @Override
    public void setMarker(double lat, double lng, int res) {

        if (marker == null) {
            MarkerOptions options = new MarkerOptions().position(new LatLng(lat, lng))
                    .title("text").icon(BitmapDescriptorFactory.fromResource(res));
            // Anchor (0.5, 1) puts the bottom centre of the icon on the coordinate, and rotation
            // is fixed at 0.
            options.anchor(0.5f, 1f);
            options.rotateAngle(0f);
            // The special icon from initSpecialMarkerIcon(SPECIAL_ICON_ACTIVITY) replaces res only
            // when the pin is created. The else branch always uses res.
            BitmapDescriptor bitmap = initSpecialMarkerIcon(SPECIAL_ICON_ACTIVITY);
            if(bitmap != null) {
            	options.icon(bitmap);
            }
            // Without a map the method returns before marker is set, so the visibility and bubble
            // steps below are skipped as well.
            if (MapController.getMap() == null) {
                return;
            }
            // Added straight to the map instead of through show, then animated in and hooked to
            // the listeners.
            marker = MapController.getMap().addMarker(options);
            appearAnimation(ANIMATION_SCALE, false);
            addListener();
        }  else {
            marker.setIcon(BitmapDescriptorFactory.fromResource(res));
            updatePositoin(lat, lng);
        }
        // Both paths end here, which undoes an earlier hideMarker and shows the bubble again.
        marker.setVisible(true);
        showInfoWindow();
    }
    
    public void hideMarker() {
        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (marker != null) {
                    MapController.getMap().setInfoWindowStillVisible(true);
                    marker.setVisible(false);
                }
            }
        }, 500);
    }

    @Override
    public void onInfoWindowClick(final Marker marker) {
        // A disabled bubble ignores taps and also skips the super handler.
        if (isUnClick) {
            return;
        }
        if (OrderHelper.getOrderType() == OrderType.Booking) {
            Intent intent = new Intent(MainActivity.getActivity(), CarEstimatePriceActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is needed because the start comes from the application
            // context. The slide animation is then applied through the main activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("display_type", CarEstimatePriceActivity.FROM_TAXI);
            BaseApplication.getAppContext().startActivity(intent);
            MainActivity.getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        } else {
            FragmentMgr.getInstance().modifyStart();
        }
        super.onInfoWindowClick(marker);
    }

    @Override
    protected void showInfoWindow() {
        if (mAdapter == null) {
            mAdapter = new TextOrderMarkerAdapter();
        }
        MapController.getMap().setInfoWindowAdapter(mAdapter);
        super.showInfoWindow();
    }
    
    public void setWindowUnClick(boolean isUnClick) {
        // The flag is stored only when the pin and adapter exist. An earlier call leaves clicks
        // enabled.
        if (marker == null || mAdapter == null) {
            return;
        }
        if (isUnClick) {
            mAdapter.hideArrow();
        } else {
            mAdapter.showArrow();
        }
        this.isUnClick = isUnClick;
        showInfoWindow();
    }

}
