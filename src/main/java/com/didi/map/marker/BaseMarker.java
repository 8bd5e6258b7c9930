package com.didi.map.marker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.didi.common.handler.UiThreadHandler;
import com.didi.common.helper.IconHelper;
import com.didi.common.util.LogUtil;
import com.didi.common.util.TextUtil;
import com.didi.frame.business.Business;
import com.didi.frame.business.OrderHelper;
import com.didi.map.MapController;
import com.garvidor.didi.psnger.R;
import com.tencent.tencentmap.mapsdk.maps.model.AlphaAnimation;
import com.tencent.tencentmap.mapsdk.maps.model.Animation;
import com.tencent.tencentmap.mapsdk.maps.model.AnimationListener;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptor;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.maps.model.ScaleAnimation;

import java.util.List;

/**
 * 地图标志物基类。marker is null until the first show and again after remove, so isRemove is true
 * in both cases and the next set call draws a new marker. While drawn, the marker is registered
 * with the map listener, which hands it the clicks and gestures.
 */
public abstract class BaseMarker {

    /** 出现动画：弹出 */
    public static final int ANIMATION_SCALE = 0;
    /** 出现动画：渐显 */
    public static final int ANIMATION_ALPHA = 1;

    /** 特殊图标：活动图标 */
    public static final int SPECIAL_ICON_ACTIVITY = 0;
    /** 特殊图标：司机普通图标 */
    public static final int SPECIAL_ICON_NORMAL = 1;
    /** 特殊图标：司机高亮图标 */
    public static final int SPECIAL_ICON_LIGHT = 2;

    private static final int APPEAR_DURATION = 300;
    /** 沿轨迹移动时每一步的间隔，毫秒 */
    private static final int MOVE_STEP_DURATION = 200;

    protected Marker marker;

    public abstract void setMarker(double lat, double lng);

    public void setMarker(double lat, double lng, int res) {
        setMarker(lat, lng);
    }

    /**
     * Draws the marker with the appear animation of the given type; without a map nothing is
     * drawn and marker stays null.
     */
    protected void show(MarkerOptions options, int animationType) {
        if (MapController.getMap() == null) {
            return;
        }
        marker = MapController.getMap().addMarker(options);
        appearAnimation(animationType, false);
        addListener();
    }

    protected void appearAnimation(int animationType, final boolean showInfoWindow) {
        if (marker == null) {
            return;
        }
        Animation animation;
        if (animationType == ANIMATION_ALPHA) {
            animation = new AlphaAnimation(0f, 1f);
        } else {
            animation = new ScaleAnimation(0f, 1f, 0f, 1f);
        }
        animation.setDuration(APPEAR_DURATION);
        marker.setAnimation(animation);
        marker.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart() {
            }

            @Override
            public void onAnimationEnd() {
                if (showInfoWindow && marker != null) {
                    showInfoWindow();
                }
            }
        });
        marker.startAnimation();
    }

    /** 注册到地图监听，接收点击和手势 */
    protected void addListener() {
        if (marker != null) {
            MapController.getMapListener().addMarkerListener(marker, this);
        }
    }

    protected void showInfoWindow() {
        if (marker == null) {
            return;
        }
        marker.showInfoWindow();
        MapController.getMapListener().setCurrentMarker(marker);
    }

    public void hideInfoWindow() {
        if (marker == null) {
            return;
        }
        marker.hideInfoWindow();
    }

    public void updatePositoin(double lat, double lng) {
        if (marker == null) {
            return;
        }
        marker.setPosition(new LatLng(lat, lng));
    }

    /** 沿轨迹逐点移动，最后停在轨迹终点 */
    protected void moveAlong(List<LatLng> path) {
        for (int i = 0; i < path.size(); i++) {
            final LatLng point = path.get(i);
            UiThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (marker != null) {
                        marker.setPosition(point);
                    }
                }
            }, (long) i * MOVE_STEP_DURATION);
        }
    }

    /** 按当前业务线选择俯视车辆图标 */
    protected static int getBearingIcon() {
        Business business = OrderHelper.getBusiness();
        if (business == Business.Taxi) {
            return R.drawable.taxi_bearing;
        } else if (business == Business.DDrive) {
            return R.drawable.ddrive_driver_icon_fxp;
        }
        return R.drawable.fastcar_bearing;
    }

    public void remove() {
        if (marker == null) {
            return;
        }
        MapController.getMapListener().removeMarkerListener(marker);
        marker.remove();
        marker = null;
    }

    public boolean isRemove() {
        return marker == null;
    }

    public Marker getmMarker() {
        return marker;
    }

    /**
     * 服务端下发的特殊图标（见 IconHelper），没有时返回 null。
     * The driver icons follow the current business: taxi icons for Taxi, car icons otherwise.
     */
    protected BitmapDescriptor initSpecialMarkerIcon(int type) {
        Bitmap bitmap = null;
        boolean isTaxi = OrderHelper.getBusiness() == Business.Taxi;
        if (type == SPECIAL_ICON_ACTIVITY) {
            String path = IconHelper.getActivityMapIconPath();
            if (!TextUtil.isEmpty(path)) {
                bitmap = BitmapFactory.decodeFile(path);
            }
        } else if (type == SPECIAL_ICON_NORMAL) {
            bitmap = isTaxi ? IconHelper.getTaxiMapIcon(null) : IconHelper.getCarMapIcon(null);
        } else if (type == SPECIAL_ICON_LIGHT) {
            bitmap = isTaxi ? IconHelper.getTaxiMapLightIcon(null) : IconHelper.getCarMapLightIcon(null);
        }
        if (bitmap == null) {
            return null;
        }
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * false lets the map open the info window of its current adapter; markers without a window
     * return true.
     */
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    public void onInfoWindowClick(Marker marker) {
        LogUtil.d("onInfoWindowClick " + marker.getTitle());
    }

    /**
     * @param x       点击位置在气泡内的横坐标，像素
     * @param y       点击位置在气泡内的纵坐标，像素
     * @param width   气泡宽度，像素
     * @param density 屏幕密度
     */
    public void onInfoWindowClickLocation(int x, int y, int width, int density) {
    }

    public void onMapClick(LatLng latLng) {
    }

    /** 地图手势，event 为 MotionEvent.ACTION_DOWN 或 ACTION_UP */
    public void onMapTouchEvent(int event) {
    }

    public void onMapScroll() {
    }

    public void onMapStable() {
    }
}
