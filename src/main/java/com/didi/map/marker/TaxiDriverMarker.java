/*
 * Shows one taxi driver on the map as a drop-shaped pin and, when it is tapped, a bubble with the
 * driver's photo. upDateMarker stores the driver and then either creates the pin or moves it.
 * setMarker, onMarkerClick and onInfoWindowClick all read mDriver, so upDateMarker must run first.
 * The info-window adapter is built on the first tap and reused after that.
 */
package com.didi.map.marker;

import android.graphics.Bitmap;

import com.didi.car.ui.activity.CarDriverInfoActivity;
import com.didi.common.helper.ImageFetcher;
import com.didi.common.ui.component.UiHelper;
import com.didi.common.util.LogUtil;
import com.didi.frame.MainActivity;
import com.didi.map.MapController;
import com.didi.map.marker.adapter.TaxiDriverMarkerAdapter;
import com.didi.taxi.model.TaxiDriver;
import com.didi.taxi.ui.activity.TaxiDriverInfoActivity;
import com.garvidor.didi.psnger.R;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptor;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;

public class TaxiDriverMarker extends BaseMarker {

    /**
     * Built on the first tap, and setDriver is called only at that moment. It also holds the photo
     * set by the fetch callback and by upDateDriverPhoto.
     */
    private TaxiDriverMarkerAdapter mAdapter;
    
    /**
     * Set by upDateMarker. It supplies the trip flag for the icon, the avatar URL and the did
     * passed to the detail screen.
     */
    private TaxiDriver mDriver;
    
    @Override
    public boolean onMarkerClick(Marker marker) {
        if (mAdapter == null) {
            mAdapter = new TaxiDriverMarkerAdapter();
            mAdapter.setDriver(mDriver);
        }
        // Other markers replace the map's adapter with their own, so this one is installed again
        // on every tap before any bubble can show.
        MapController.getMap().setInfoWindowAdapter(mAdapter);
        // 加载司机头像，加载成功再弹出气泡
        ImageFetcher.fetch(mDriver.avatarUrl, new ImageFetcher.ImageloadCallback() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                LogUtil.d("bitmap=" + bitmap);
                // A null bitmap leaves the adapter without a photo, and no bubble opens.
                if (null != bitmap) {
                    mAdapter.setPhoto(bitmap);
                    // The photo can arrive after the user has tapped another pin. The bubble opens
                    // only if this pin is still the listener's current marker.
                    if (MapController.getMapListener() != null
                            && MapController.getMapListener().getCurrentMarker() == TaxiDriverMarker.this.marker) {
                        showInfoWindow();
                    }
                }
            }
        });
        // Returns false, so the tap is not reported as consumed.
        return false;
    }
    
    @Override
    public void setMarker(double lat, double lng) {
        BitmapDescriptor icon = null;
        // Trip drivers get their own drop icon. The choice is made only here, when the pin is
        // created.
        if (mDriver.isTripDriver) {
            icon = BitmapDescriptorFactory.fromResource(R.drawable.taxi_map_waterdrop_trip);
        } else {
            icon = BitmapDescriptorFactory.fromResource(R.drawable.taxi_map_waterdrop);
        }
        MarkerOptions options = new MarkerOptions().title("driver")
                .position(new LatLng(lat, lng)).icon(icon);
        show(options, 1);
    }

    /**
     * Left empty because the icon is always picked from mDriver, so a resource passed by the
     * caller is ignored.
     */
    @Override
    public void setMarker(double lat, double lng, int res) {
    }
    
    @Override
    public void onInfoWindowClick(Marker marker) {
        // Opens the driver detail screen with the driver's did under the key "did". Both the taxi
        // and the car detail activity classes are handed to UiHelper.
        UiHelper.jumpActivity(MainActivity.getActivity(), TaxiDriverInfoActivity.class,
                CarDriverInfoActivity.class, "did", mDriver.did, null, null);
        super.onInfoWindowClick(marker);
    }

    /**
     * Does nothing until a tap has built the adapter and the pin exists. Otherwise it swaps in the
     * new photo and redraws the bubble.
     */
    public void upDateDriverPhoto(Bitmap bp) {
        if (mAdapter == null || marker == null) {
            return;
        }
        mAdapter.setPhoto(bp);
        showInfoWindow();
    }

    /**
     * The first call creates the pin; later calls only move it. Double.parseDouble throws
     * NumberFormatException for non-numeric coordinates and NullPointerException for null ones.
     */
    public void upDateMarker(TaxiDriver driver) {
        mDriver = driver;
        if (marker == null) {
            setMarker(Double.parseDouble(driver.lat), Double.parseDouble(driver.lng));
        } else {
            updatePositoin(Double.parseDouble(driver.lat), Double.parseDouble(driver.lng));
        }
    }

    /**
     * A special icon from initSpecialMarkerIcon(SPECIAL_ICON_LIGHT) wins over res, and res is used
     * only when that returns null. Does nothing before the pin exists.
     */
    public void upDateMarkerIcon(int res) {
    	if(marker == null) {
    		return;
    	}

    	BitmapDescriptor bitmap = initSpecialMarkerIcon(SPECIAL_ICON_LIGHT);
    	if(bitmap != null) {
    		marker.setIcon(bitmap);
    		return;
    	}

        marker.setIcon(BitmapDescriptorFactory.fromResource(res));
    }
}
