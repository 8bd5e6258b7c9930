/*
 * Chooses the departure point while the user drags the map. When the map settles, onMapStable
 * decides whether a lookup is due. getSubHotPoi then requests the address under the centre,
 * stamped with a timestamp, and applies only the reply that carries the latest stamp. An applied
 * reply replaces the shared sub-POI list, sets the departure and may open a one-time confirm
 * dialog. adsorb snaps the centre onto a nearby sub-POI and sets isLastAdsorb, so the next stable
 * event sends no request and any reply still in flight is discarded. All of this state is static
 * and shared across instances.
 */
package com.didi.map;

import android.annotation.SuppressLint;
import android.graphics.Point;

import com.didi.common.config.Preferences;
import com.didi.common.handler.UiThreadHandler;
import com.didi.common.helper.DialogHelper;
import com.didi.common.helper.LocationHelper;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.model.Address;
import com.didi.common.model.AddressList;
import com.didi.common.net.CommonRequest;
import com.didi.common.net.ResponseListener;
import com.didi.common.ui.component.CommonDialog;
import com.didi.common.util.LogUtil;
import com.didi.common.util.TraceLog;
import com.didi.common.util.Utils;
import com.didi.common.util.WindowUtil;
import com.didi.frame.FragmentMgr;
import com.didi.frame.MainActivity;
import com.didi.frame.MapFragment;
import com.didi.frame.departure.DepartureHelper;
import com.didi.map.marker.DepartureMarker;
import com.didi.map.marker.MarkerController;
import com.garvidor.didi.psnger.R;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import com.didi.common.util.TextUtil;

public class MapDragListener implements IMapDragListener {

    protected boolean isMoving = false;

    /**
     * Minimum camera zoom for snapping; below 17, adsorb returns at once.
     */
    public final static int ZOOM_AUTO_SUBPOI = 17;

    /**
     * Uid of the top address in the first applied reply. It is set only while still empty and is
     * compared against later replies in onSuccess.
     */
    public static String mFirstPositionUid = "";

    /**
     * Snap candidates shared by all instances. addAll, clearAll and getSubPoiList lock on the
     * class object.
     */
    private static ArrayList<Address> mSubPoiList = new ArrayList<Address>();

    /**
     * Centre that the next stable event is measured against; null until the first stable event.
     */
    private static LatLng mLastOnMapStableLatLng = null;

    /**
     * When true, getSubHotPoi sends its request even if the map fragment's first load is not in
     * the loaded state.
     */
    public static boolean isMoved = false;

    /**
     * Set by adsorb after it recentres the map. The next onMapStable clears it, and while it is
     * set onSuccess drops the reply.
     */
    public static boolean isLastAdsorb = false;

    /**
     * Stamp of the newest request, echoed back as currentTimeMills. For example, with requests
     * stamped t1 then t2, a late reply for t1 fails the equality check and is ignored.
     */
    private static long mLastRequestTimeMill = 0;

    DialogHelper dialog;

    /**
     * Nothing in this class resets it, so the confirm dialog appears at most once while the class
     * stays loaded.
     */
    private static boolean hashShowConfirmDialog = false;

    /**
     * Appends without clearing; onSuccess calls clearAll first.
     */
    public static void addAll(ArrayList<Address> mSubPoiList) {
        synchronized (MapDragListener.class) {
            MapDragListener.mSubPoiList.addAll(mSubPoiList);
        }
    }

    public static void clearAll() {
        synchronized (MapDragListener.class) {
            MapDragListener.mSubPoiList.clear();
        }
    }

    /**
     * Returns the live list itself, which later replies clear and refill.
     */
    public static ArrayList<Address> getSubPoiList() {
        synchronized (MapDragListener.class) {
            return mSubPoiList;
        }
    }

    @Override
    public void onMapTouchEvent(int event) {
        // 仅在按下时隐藏首次加载的出发点引导
        if (event != 0) {
            return;
        }
        Preferences.getInstance().setIsFirstLoadDepartNoticatoin(false);
        MarkerController.hideDepartFirstGuid();
    }

    @Override
    public boolean onMapStable() {
        LogUtil.d("maplistener", "onmapstable触发 了");
        LatLng mLatLng = DepartureMarker.getDepartCenterLatLng();
        if (mLastOnMapStableLatLng != null) {
            LogUtil.d("maplistener", "last:" + mLastOnMapStableLatLng.latitude + "  "
                    + mLastOnMapStableLatLng.longitude + "  " + "current :"
                    + mLatLng.latitude + "　　" + mLatLng.longitude);
            // 若距离上一次onMapStable经纬度坐标距离小于10，则不进行请求
            if (Utils.distance(mLatLng.latitude, mLatLng.longitude
                    , mLastOnMapStableLatLng.latitude, mLastOnMapStableLatLng.longitude) < 10) {
                // The reference point is not moved on this early return, so several small drags
                // that together pass 10 still trigger a request. A near stable event also consumes
                // a pending adsorb.
                MapDragListener.isLastAdsorb = false;
                return false;
            }
        }

        // The reference is updated before the adsorb check, so a snapped centre becomes the point
        // that later drags are measured from.
        mLastOnMapStableLatLng = mLatLng;
        // 吸附不触发请求
        if (MapDragListener.isLastAdsorb) {
            MapDragListener.isLastAdsorb = false;
            return false;
        }

        return true;
    }

    /**
     * Turns the departure anchor (half the map width, marker Y) into a LatLng, then measures each
     * sub-POI's on-screen pixel distance to it. The first one within 0.045 of the window width
     * wins. Example: at width 1080 the limit is 48.6 px, so a POI at dx 30, dy 40 (50 px, ratio
     * about 0.046) is not taken.
     */
    protected void adsorb() {
        float zoom = MapController.getMap().getCameraPosition().zoom;
        if (zoom < ZOOM_AUTO_SUBPOI) {
            return;
        }

        int xWidth = MapController.getMap().getMapView().getWidth() / 2;
        int yHeight = DepartureMarker.getDepartCenterY();
        LatLng latLng = MapController.getMap().getProjection().fromScreenLocation(new Point(xWidth, yHeight));
        List<Address> poiList = getSubPoiList();
        LogUtil.d("maplistener", "二级poi个数:" + poiList.size());
        for (Address addRess : poiList) {
            Point p1 = MapController.getMap().getProjection().toScreenLocation(addRess.getLatLng());
            // p2 comes from the same latLng on every pass, so it is identical for each POI.
            Point p2 = MapController.getMap().getProjection().toScreenLocation(latLng);
            int distanceX = Math.abs(p1.x - p2.x);
            int distanceY = Math.abs(p1.y - p2.y);
            double distance = Math.sqrt(Math.pow(distanceX, 2) + Math.pow(distanceY, 2));
            LogUtil.d("maplistener", "吸附距离:" + distance + "  dis/width:" + distance / WindowUtil.getWindowWidth() + " zoom:" + zoom);
            if (distance / WindowUtil.getWindowWidth() <= 0.045) {
                // A new Address is built so that appending hotName to displayName leaves the list
                // entry unchanged.
                Address temp = new Address();
                temp.address = addRess.address;

                temp.displayName = addRess.displayName;
                if (!TextUtil.isEmpty(addRess.hotName)) {
                    temp.displayName += "-" + addRess.hotName;
                }
                temp.hotName = addRess.hotName;
                temp.uid = addRess.uid;
                temp.cotype = addRess.cotype;
                temp.srctag = "cf_first_other";
                temp.lat = addRess.lat;
                temp.lng = addRess.lng;
                temp.cityId = addRess.cityId;

                DepartureHelper.setDepart(temp);

                // The info window opens 150 ms later, via postOnceDelayed, rather than in the same
                // pass that sets the departure.
                UiThreadHandler.postOnceDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MarkerController.showDepartWindow();
                    }
                }, 150);
                MapController.setMapCenter(Double.valueOf(addRess.lat), Double.valueOf(addRess.lng));
                // The recentring triggers another stable event, and this flag stops that event
                // from sending a request.
                MapDragListener.isLastAdsorb = true;
                return;
            }
        }

        // Nothing was in range while the flag from a previous snap is still set, so the current
        // departure is retagged.
        if (isLastAdsorb && DepartureHelper.getDepart() != null) {
            DepartureHelper.getDepart().srctag = "chongxin";
        }
    }

    /**
     * Moves the departure to the map centre, then requests addresses around it. The request is
     * sent only after the first load has finished or once isMoved is true.
     * DepartureHelper.getDepart() must be non-null here.
     */
    protected void getSubHotPoi() {
        final LatLng mLatLng = DepartureMarker.getDepartCenterLatLng();
        LogUtil.d("faban", "mapdrag lat :" + mLatLng.latitude + " lng:" + mLatLng.longitude);
        // The previous position is saved before it is overwritten, so the dialog's cancel button
        // can move the map back to it.
        DepartureHelper.setLastLatLng(DepartureHelper.getLatLng());
        DepartureHelper.getDepart().setLatLng(mLatLng);

        if (MapFragment.getFirstLoadState() == MapFragment.FIRST_LOAD_STATE_LOADED || isMoved) {
            mLastRequestTimeMill = System.currentTimeMillis();

            CommonRequest.getHotSubPoi(mLastRequestTimeMill, LocationHelper.getCurrentLatitudeString(), LocationHelper.getCurrentLongitudeString(), mLatLng.latitude + "", mLatLng.longitude + "", new ResponseListener<AddressList>() {
                @Override
                public void onSuccess(AddressList response) {
                    // This runs before the null and stamp checks, so even a stale reply fills the
                    // location address list when no current address exists.
                    if (null == LocationHelper.getCurrentAddress()) {
                        LocationHelper.updateAddressList(response);
                    }
                    if (response == null || mLastRequestTimeMill != response.currentTimeMills) {
                        return;
                    }
                    LogUtil.d("maplistener", "final :" + mLastRequestTimeMill + "  addd time:" + response.currentTimeMills);
                    if (MapDragListener.isLastAdsorb) {
                        return;
                    }

                    LogUtil.d("maplistener", response.mDrapTip + "");
                    // 每次返回数据都先清除吸附点
                    MapDragListener.clearAll();
                    if (null != response.mSubPoiList) {
                        MapDragListener.addAll(response.mSubPoiList);
                    }

                    if (TextUtil.isEmpty(mFirstPositionUid) && response.peek() != null) {
                        mFirstPositionUid = response.peek().uid;
                    }
                    // The top address takes the drag centre's coordinates, so the departure sits
                    // exactly under the marker rather than at the POI's own position.
                    if (response.peek() != null) {
                        response.peek().lat = mLatLng.latitude + "";
                        response.peek().lng = mLatLng.longitude + "";
                        if (!response.peek().srctag.equals("rengong")) {
                            response.peek().srctag = "chongxin";
                        }
                    }

                    // When the departure source is "10" and the top uid differs from the first uid
                    // seen, the top address gets the same tag that adsorb uses.
                    if (response.peek() != null && DepartureHelper.getFSource().equals("10")
                            && !response.peek().uid.equals(mFirstPositionUid)) {
                        response.peek().srctag = "cf_first_other";
                    }
                    showDepartureInfoWindow(response.peek());

                    // The confirm dialog is shown only when the reply carries a tip whose isOut is
                    // true.
                    if (response.mDrapTip == null || !response.mDrapTip.isOut) {
                        return;
                    }

                    showConfirmDialog(response.mDrapTip.title);
                }

                @Override
                public void onFail(AddressList response) {
                    super.onFail(response);
                    // Returns early for an available or stale reply. Otherwise the departure falls
                    // back to a plain address at the drag centre with a fixed display name.
                    if (response.isAvailable() || mLastRequestTimeMill != response.currentTimeMills) {
                        return;
                    }
                    Address temp = new Address();
                    temp.setLatLng(mLatLng);
                    temp.displayName = "当前位置";

                    MarkerController.updateDepartMarker("");
                    showDepartureInfoWindow(temp);
                }

                @Override
                @SuppressLint("ShowToast")
                public void onFinish(AddressList response) {
                    super.onFinish(response);
                    // Same fallback as onFail, but with srctag also set. Both callbacks can run
                    // for one reply and apply the fallback twice.
                    if (response.isAvailable() || mLastRequestTimeMill != response.currentTimeMills) {
                        return;
                    }
                    Address temp = new Address();
                    temp.setLatLng(mLatLng);
                    temp.srctag = "chongxin";
                    temp.displayName = "当前位置";

                    MarkerController.updateDepartMarker("");

                    showDepartureInfoWindow(temp);
                }
            });
        }

    }

    /**
     * Shows the dialog only on one of the three realtime fragments, only if it was never shown
     * before and only if no earlier dialog is still open. It cannot be dismissed by back or
     * outside touch. Submit only logs, while cancel recentres the map on the position saved in
     * getSubHotPoi.
     */
    private void showConfirmDialog(String tip) {
        if ((FragmentMgr.getInstance().isFlierRealtimeFragment() || FragmentMgr.getInstance()
                .isTaxiRealtimeFragment() || FragmentMgr.getInstance().isCarRealtimeFragment())
                && !hashShowConfirmDialog && (null == dialog || !dialog.isShowing())) {
            dialog = new DialogHelper(MainActivity.getActivity());
            dialog.setSubmitBtnText(ResourcesHelper.getString(R.string.confirm_txt));
            dialog.setButtonType(CommonDialog.ButtonType.TWO);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setTitleContent(null, tip);
            dialog.setCancelBtnText(ResourcesHelper.getString(R.string.cancel_txt));
            dialog.setListener(new CommonDialog.CommonDialogListener() {

                @Override
                public void thirdClick() {

                }

                @Override
                public void submitOnly() {

                }

                @Override
                public void submit() {
                    TraceLog.addLog("pxxbeyong_alter01_ck", "[phone=" + Preferences.getInstance().getPhone() + "]");
                }

                @Override
                public void secondClick() {

                }

                @Override
                public void firstClick() {

                }

                @Override
                public void cancel() {
                    // The last LatLng may be null when getSubHotPoi found no earlier position, and
                    // in that case the map stays where it is.
                    if(DepartureHelper.getLastLatLng() == null){
                        return;
                    }
                    MapController.setMapCenter(DepartureHelper.getLastLatLng().latitude, DepartureHelper.getLastLatLng().longitude);
                    TraceLog.addLog("pxxbeyong_alter02_ck", "[phone=" + Preferences.getInstance().getPhone() + "]");
                }
            });
            dialog.setCloseDialogVisiblity(false);
            dialog.show();
            hashShowConfirmDialog = true;
        }
    }

    /**
     * Makes the address the active departure and redraws the marker. Callers pass either the
     * reply's top address or a fallback address.
     */
    private void showDepartureInfoWindow(Address address) {
        DepartureHelper.setDepart(address);
        DepartureHelper.setUseDepart(true);
        MarkerController.updateDepartMarker();
    }
}
