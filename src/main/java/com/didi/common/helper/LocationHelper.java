/*
 * Holds the app-wide location state in static fields: the located point, the address list received
 * for it, the current, start, end, home, company and bts addresses, and the current and order city
 * ids. Location results come in through updateAddressList or updateAddress. Each takes the list
 * head as the current address, stamps it with the current point's coordinates and passes the city
 * name to updateCity. updateCity resolves a city id and, unless booking is in progress, makes it
 * the order city, which can switch the business panel, restyle the bottom bar and notify
 * registered CityChangeListener objects. Getters fall back to empty strings, nulls or stored
 * preferences when nothing is set.
 */
package com.didi.common.helper;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.didi.beatles.ui.fragment.view.BtsBottomBarHelper;
import com.didi.common.config.Preferences;
import com.didi.common.database.CityListHelper;
import com.didi.common.model.Address;
import com.didi.common.model.AddressList;
import com.didi.common.model.City;
import com.didi.common.model.CommonHotDragAddress;
import com.didi.common.util.Constant;
import com.didi.common.util.LogUtil;
import com.didi.common.util.TextUtil;
import com.didi.common.util.TraceDebugLog;
import com.didi.common.util.Utils;
import com.didi.ddrive.helper.DriveAbilityHelper;
import com.didi.frame.FragmentMgr;
import com.didi.frame.MainActivity;
import com.didi.frame.O2OWebToActivity;
import com.didi.frame.business.Business;
import com.didi.frame.business.OrderHelper;
import com.didi.frame.business.redirector.RedirectEngine;
import com.didi.frame.departure.DepartureHelper;
import com.didi.frame.realtime.RealTimeCallViewHelper;
import com.didi.frame.recovery.RecoveryHelper;
import com.didi.map.MapController;
import com.didi.soso.location.LocationController;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import java.lang.ref.SoftReference;
import java.util.Collection;
import java.util.HashMap;

public class LocationHelper {

    @SuppressLint("UseSparseArrays")
    private static HashMap<Integer, SoftReference<CityChangeListener>> cityListeners = new HashMap<Integer, SoftReference<CityChangeListener>>();

    private static Address startAddress;
    private static Address endAddress;
    private static Address currentAddress;

    /**
     * Snapshot of the list head and the point at the last address change; shouldUpdateAddress
     * measures movement from lastModifiedPoint.
     */
    private static Address lastModifiedAddress;
    private static LatLng lastModifiedPoint;

    private static Address homeAddress;
    private static Address companyAddress;

    private static Address btsStartAddress;

    private static Address btsEndAddress;

    private static String currentCityId;//当前城市
    private static String orderCityId;//下单城市

    private static LatLng currentPoint;
    private static AddressList addressList;

    //beatles
    private static boolean isOnPushOpenBeatles = false;
    //flier
    private static boolean isOnPushOpenCar = false;
    /**
     * getCotype returns this value only when neither the current nor the start address exists.
     */
    private static int cotype = -1;

    public static boolean addressGot() {
        LogUtil.d("addressGot() currentAddress : " + currentAddress);
        // A current address with an empty display name counts as not yet resolved, the same as a
        // null one.
        if (currentAddress == null || TextUtil.isEmpty(currentAddress.getDisplayName())) {
            return false;
        }

        return true;
    }

    public static void addCityListener(CityChangeListener listener) {
        if(listener == null) {
            return;
        }
        LogUtil.d("addCityListener : " + listener);
        // Registering the same listener twice keeps a single entry, because the key is its hash
        // code.
        cityListeners.put(listener.hashCode(), new SoftReference<CityChangeListener>(listener));
    }

    public static boolean checkMoved(LatLng curPoint) {
        // A point counts as moved only when the distance is strictly greater than 250, so a move
        // of exactly 250 returns false and 300 returns true.
        if (MapController.lineDistance(currentPoint, curPoint) > 250) {
            return true;
        }

        return false;
    }

    public static Address getBtsStartAddress() {
        return btsStartAddress;
    }

    public static void setBtsStartAddress(Address start) {
        LocationHelper.btsStartAddress = start;
    }

    public static Address getBtsEndAddress() {
        return btsEndAddress;
    }

    public static void setBtsEndAddress(Address end) {
        LocationHelper.btsEndAddress = end;
    }

    public static Address getCompanyAddress() {
        return companyAddress;
    }

    public static String getCompanyAddressTitle() {
        Address address = getCompanyAddress();
        if (address == null) {
            return "";
        } else {
            return address.getDisplayName();
        }
    }

    public static int getCotype() {
        // Prefers the current address's cotype, then the start address's, then the static
        // fallback.
        if (currentAddress != null) {
            return currentAddress.cotype;
        }
        if (startAddress != null) {
            return startAddress.cotype;
        }
        return cotype;
    }

    /*
     * 当前地址
     * 当前位置[GPS位置，人工选择位置].
     */
    public static Address getCurrentAddress() {
        return currentAddress;
    }

    /**
     * get current address
     */
    public static String getCurrentAddressDetail() {
        Address address = getCurrentAddress();
        return (address == null ? "" : address.getAddress());
    }

    public static AddressList getCurrentAddressList() {
        return addressList;
    }

    /**
     * get current address title
     */
    public static String getCurrentAddressTitle() {
        Address address = getCurrentAddress();
        if (address == null) {
            return "";
        } else {
            TraceDebugLog.debugLog("Address=" + address.toString());
            return address.getDisplayName();
        }
    }

    public static String getCurrentCity() {
        // The city name comes from the last stored address list, not from currentCityId.
        return (addressList == null ? "" : addressList.city);
    }

    public static String getCurrentCityId() {
        return currentCityId;
    }

    public static String getCurrentLatitudeString() {
        return LocationController.getInstance().getLatString();
    }

    public static String getCurrentLongitudeString() {
        return LocationController.getInstance().getLngString();
    }

    public static LatLng getCurrentPoint() {
        return currentPoint;
    }

    public static Address getEndAddress() {
        return endAddress;
    }

    public static String getEndAddressString() {
        Address address = getEndAddress();
        // Unlike the title getters, the address-string and coordinate getters return null rather
        // than an empty string when no address is set.
        return (address == null ? null : address.getAddress());
    }

    public static String getEndAddressTitle() {
        Address address = getEndAddress();
        return (address == null ? "" : address.getDisplayName());
    }

    public static String getEndLatitude() {
        Address address = getEndAddress();
        return (address == null ? null : address.lat);
    }

    public static String getEndLongitude() {
        Address address = getEndAddress();
        return (address == null ? null : address.lng);
    }

    /*
     * 家庭地址.
     */
    public static Address getHomeAddress() {
        return homeAddress;
    }

    public static String getHomeAddressTitle() {
        Address address = getHomeAddress();
        if (address == null) {
            return "";
        } else {
            return address.getDisplayName();
        }
    }

    public static Address getLastModifiedAddress() {
        return lastModifiedAddress;
    }

    public static String getLatitudeString() {
        String latitudeString = getCurrentLatitudeString();
        // Falls back to the coordinates last persisted by saveCurrentPoint when the live location
        // controller has none.
        if (TextUtil.isEmpty(latitudeString)) {
            latitudeString = Preferences.getInstance().getLatitudeString();
        }
        return latitudeString;
    }

    public static String getLongitudeString() {
        String longitudeString = getCurrentLongitudeString();
        if (TextUtil.isEmpty(longitudeString)) {
            longitudeString = Preferences.getInstance().getLongitudeString();
        }
        return longitudeString;
    }


    public static String getOrderCity() {
        // The name is resolved from orderCityId on every call rather than cached.
        return Utils.getCityName(orderCityId);
    }


    /*
    * 下单城市.
    */
    public static String getOrderCityId() {
        return orderCityId;
    }

    public static Address getStartAddress() {
        // Lazily adopts the current address when no start was chosen. Once set, the start stays
        // even if the current address changes later, until reset or setStartAddress replaces it.
        if (startAddress == null) {
            startAddress = getCurrentAddress();
        }

        return startAddress;
    }

    public static String getStartAddressString() {
        Address address = getStartAddress();
        return (address == null ? null : address.getAddress());
    }

    public static String getStartAddressTitle() {
        Address address = getStartAddress();
        return (address == null ? "" : address.getDisplayName());
    }

    public static String getStartLatitude() {
        Address address = getStartAddress();
        return (address == null ? null : address.lat);
    }

    public static String getStartLongitude() {
        Address address = getStartAddress();
        return (address == null ? null : address.lng);
    }

    /*
    * 是否设置过起点.
    */
    public static boolean hasStartAddressSelected() {
        // Goes through getStartAddress, so an unset start combined with a named current address
        // still counts as selected.
        String address = getStartAddressTitle();
        LogUtil.d("hasStartAddressSelected() getStartAddress : " + address);

        if (TextUtil.isEmpty(address)) {
            return false;
        }

        return true;
    }

    public static boolean isLocated() {
        if (currentPoint == null) {
            return false;
        }

        return true;
    }

    public static void modifyCurrentAddress(Address address) {
        // Does nothing until an address list has been received through updateAddressList.
        if (address == null || addressList == null || addressList.getList() == null) {
            return;
        }

        /**
         *  1. 地址列表中可能包含, 也可能不包含
         *  2. 被选中的地址, 可能需要提到第一位（最近一条记录）
         *
         *  PS : 选自定义的地址,其经纬度不能更新
         */
        if (addressList.contains(address)) {
            // An address already in the list is moved to the front, and the list's own entry
            // becomes current.
            currentAddress = addressList.reorderToFirst(address);

        } else {// 新选择的地址
            // A custom address is not added to the list. Only the name and address text of the
            // existing current address are overwritten and its type is set to 2, so its lat and
            // lng keep the located values.
            if (address.isCustom()) {// 自选地址, 只更新地址 ?
                if (currentAddress != null) {
                    currentAddress.setName(address.getDisplayName());
                    currentAddress.setAddress(address.getAddress());
                    currentAddress.setType(2);
                }

            } else {

                // A new non-custom address joins the list and becomes the current address.
                addressList.add(address);
                currentAddress = address;
            }
        }

        // Records the list head and the point of this change, which restarts the distance window
        // used by shouldUpdateAddress.
        lastModifiedAddress = addressList.peek();
        lastModifiedPoint = currentPoint;
    }

    public static void notifyCityChange(String oldCityId, String newCityId) {
        Collection<SoftReference<CityChangeListener>> values = cityListeners.values();
        for (SoftReference<CityChangeListener> reference : values) {
            if (reference == null) {
                continue;
            }

            // Entries whose listener was reclaimed are skipped; they stay in the map.
            CityChangeListener listener = reference.get();
            if (listener == null) {
                continue;
            }

            LogUtil.d("notifyCityChange : " + listener);
            listener.onChange(oldCityId, newCityId);
        }
    }

    public static void removeCityListener(CityChangeListener listener) {
        if(listener == null) {
            return;
        }
        // Removal is by hash code, so any object with the same hash code removes the entry.
        cityListeners.remove(listener.hashCode());
    }

    /**
     * 重置 , 设置新的起点数据 .
     */
    public static void reset() {
        LogUtil.d("reset");
        // Makes the current address the new start, discarding any start chosen earlier.
        startAddress = getCurrentAddress();
    }

    public static void resetOrderCityId() {
        if (!TextUtil.isEmpty(orderCityId)) {
            orderCityId = null;
        }
    }

    public static void saveCurrentPoint() {
        String lat = getCurrentLatitudeString();
        String lng = getCurrentLongitudeString();
        LogUtil.d("latlng=" + lat + "," + lng);

        // Persists the live coordinates so getLatitudeString and getLongitudeString can return
        // them when the controller has none.
        Preferences.getInstance().setLatitudeString(lat);
        Preferences.getInstance().setLongitudeString(lng);
    }

    public static void seSwitchPannel() {
        // Recovery is scheduled on every call, whichever branch follows.
        RecoveryHelper.getInstance().startRecoveryDelayed(4000);

        // A pending push for Car takes priority over one for Beatles. Each flag is cleared once
        // consumed, so a push redirect happens only once. With neither flag set, BusinessHelper
        // picks the business.
        if (isOnPushOpenCar) {
            RedirectEngine.switchForOut(OrderHelper.getBusiness(), Business.Car);
            OrderHelper.switchTo(Business.Car);
            isOnPushOpenCar = false;
            return;
        }

        if (isOnPushOpenBeatles) {
            RedirectEngine.switchForOut(OrderHelper.getBusiness(), Business.Beatles);
            OrderHelper.switchTo(Business.Beatles);
            isOnPushOpenBeatles = false;
            return;
        }

        BusinessHelper.toBusiness();
    }

    public static void setCompanyAddress(Address address) {
        LocationHelper.companyAddress = address;
        // The address must be non-null, because its name, address text and coordinates are written
        // to preferences right away.
        Preferences.getInstance().setCompanyAddr(address.getAddress());
        Preferences.getInstance().setCompanyName(address.getDisplayName());
        Preferences.getInstance().setCompanyLongitude(address.lng);
        Preferences.getInstance().setCompanyLatitude(address.lat);
    }

    public static void setCompanyAddress(String address) {
        // Creates an empty Address on demand and sets only its name; unlike the Address overload,
        // this writes nothing to preferences.
        if (LocationHelper.companyAddress == null) {
            LocationHelper.companyAddress = new Address();
        }

        LocationHelper.companyAddress.setName(address);
    }

    public static void setCurrentAddress(Address currentAddress) {
        LocationHelper.currentAddress = currentAddress;
    }

    public static void setCurrentCity() {
        // Promotes the located city id to the order city through the full switch in
        // setOrderCityIdReal.
        setOrderCityIdReal(currentCityId);
    }

    public static void setCurrentPoint(LatLng currentPoint) {
        LocationHelper.currentPoint = currentPoint;
    }

    public static void setEndAddress(Address end) {
        LocationHelper.endAddress = end;
    }

    /*
    * 家庭地址.
    */
    public static void setHomeAddress(Address home) {
        LocationHelper.homeAddress = home;
        // The home address must be non-null; its fields are persisted the same way as the company
        // address.
        Preferences.getInstance().setHomeAddr(home.getAddress());
        Preferences.getInstance().setHomeName(home.getDisplayName());
        Preferences.getInstance().setHomeLongitude(home.lng);
        Preferences.getInstance().setHomeLatitude(home.lat);
    }

    public static void setHomeDisplayName(String displayName) {
        // Creates an empty home Address on demand and sets only its name, without persisting it.
        if (LocationHelper.homeAddress == null) {
            LocationHelper.homeAddress = new Address();
        }

        LocationHelper.homeAddress.setName(displayName);
    }

    public static void setOnPushOpenBeatles(boolean status) {
        isOnPushOpenBeatles = status;
    }

    public static void setOnPushOpenCar(boolean status) {
        isOnPushOpenCar = status;
    }

    /**
     * Notifies listeners only when the id changes, even when the new id is empty or null. Unlike
     * setOrderCityIdReal, it neither switches panels nor restyles the bottom bar.
     */
    public static void setOrderCityId(String cityId) {
        String origin = LocationHelper.orderCityId;
        LocationHelper.orderCityId = cityId;

        if (!TextUtil.equals(origin, LocationHelper.orderCityId)) {
            notifyCityChange(origin, cityId);
        }
    }

    /**
     * 城市切换.
     */
    private static void setOrderCityIdReal(String cityId) {

        String origin = LocationHelper.orderCityId;
        LocationHelper.orderCityId = cityId;

        // Nothing else happens when the id is unchanged or the new id is empty. In the empty case
        // the field is still overwritten, so a later non-empty id counts as a change again.
        if (!TextUtil.equals(origin, LocationHelper.orderCityId)) {
            if (!TextUtil.isEmpty(LocationHelper.orderCityId)) {
                // A switch coming from the HTML entry consumes the isFromHtml flag instead of
                // switching panels, but the bottom bar is still restyled and listeners are still
                // notified.
                if(MainActivity.isFromHtml) {
                    MainActivity.isFromHtml = false;
                }else {
                    seSwitchPannel();
                }
                setTaxiBottomStyle(LocationHelper.orderCityId);

                notifyCityChange(origin, cityId);
            }
        }
    }

    public static void setStartAddress(Address address) {
        LocationHelper.startAddress = address;
    }

    /**
     * 设置底部按钮的样式.
     */
    private static void setTaxiBottomStyle(String cityId) {
        int orderStyleServer = Utils.getCityType(cityId);
        int orderStyleLocal = Preferences.getInstance().getCreateOrderStyle();

        LogUtil.d("orderStyleServer=" + orderStyleServer);
        LogUtil.d("orderStyleLocal=" + orderStyleLocal);

        // Only the taxi business compares the server city type with the locally stored order
        // style.
        if (OrderHelper.getBusiness() == Business.Taxi) {
            if (orderStyleServer != orderStyleLocal) {
                // The server style replaces the local one on first boot, when the server style is
                // 1, or when the local style is 1 and the server's is not. For example, local 2
                // and server 3 outside first boot keeps 2, while local 1 and server 3 stores 3.
                if ((Preferences.getInstance().isFirstBoot()) || (orderStyleServer == 1) || ((orderStyleLocal == 1) && (orderStyleServer != 1))) {
                    Preferences.getInstance().setCreateOrderStyle(orderStyleServer);
                }

                LogUtil.d("orderStyleNew=" + orderStyleLocal);
                // The bar is reset to the stored style, which is still the local one when it was
                // kept.
                RealTimeCallViewHelper.resetBottomStyle(Preferences.getInstance().getCreateOrderStyle());
            }
        } else if(OrderHelper.getBusiness() == Business.Car) {
            RealTimeCallViewHelper.checkBottomBarToCar();
        } else if(OrderHelper.getBusiness() == Business.Beatles) {
            BtsBottomBarHelper.refreshTab();
        }
    }

    /**
     * should update
     */
    public static boolean shouldUpdateAddress() {
        // Always updates when no change has been recorded yet or when only the name should update.
        // Otherwise it updates only after the point has moved more than 50 from where the last
        // change happened.
        if (lastModifiedAddress == null || lastModifiedPoint == null) {
            return true;

        } else if (DepartureHelper.isOnlyUpdateName()) {
            return true;

        } else if (MapController.lineDistance(currentPoint, lastModifiedPoint) > 50) {// 50米
            return true;
        }

        return false;
    }

    public static LatLng toLatLng() {
        // Builds a fresh point from the live controller coordinates, independent of the stored
        // currentPoint.
        return new LatLng(LocationController.getInstance().getLat(), LocationController.getInstance().getLng());
    }

    public static void updateAddress(CommonHotDragAddress address) {
        // Unlike updateAddressList, this path does not check shouldUpdateAddress and keeps the
        // existing addressList, taking the current address from its head after the city update.
        lastModifiedAddress = address.getAddress4Location();
        // Refreshes availability for the car, flier, drive and topic services from the new
        // location before the city is updated.
        CityListHelper.setCarAvailable(address.isWanliuAvailable);
        CityListHelper.checkFlierIsOpen();
        DriveAbilityHelper.checkDDriveIsOpen();
        CityListHelper.checkTopicIsOpen();
        updateCity(address.city);
        currentAddress = addressList.peek();

        if (currentAddress != null) {
            TraceDebugLog.debugLog("CurrentAddress=" + currentAddress.toString());

            // The current address takes the located point's coordinates, overwriting whatever the
            // list entry held.
            currentAddress.lat = String.valueOf(currentPoint.latitude);
            currentAddress.lng = String.valueOf(currentPoint.longitude);
        }
    }

    /**
     * update address
     *
     * @param address
     */
    public static void updateAddressList(AddressList address) {
        // When only the name should change, shouldUpdateAddress returns true but the second test
        // still returns here, so that case never replaces the list.
        if (!shouldUpdateAddress() || DepartureHelper.isOnlyUpdateName()) {
            return;
        }

        if (addressList != null && !addressList.isEmpty()) {
            // Keeps the old head as the last modified address before the list is replaced.
            lastModifiedAddress = addressList.peek();// 记下上次的地址
        }

        CityListHelper.setCarAvailable(address.isWanliuAvailable);
        CityListHelper.checkFlierIsOpen();

        DriveAbilityHelper.checkDDriveIsOpen();
        CityListHelper.checkTopicIsOpen();

        // The list is assigned before updateCity and peek so that both read the new data.
        addressList = address;
        updateCity(addressList.city);
        currentAddress = addressList.peek();

        if (currentAddress != null) {// 很有可能为null, 重点
            TraceDebugLog.debugLog("CurrentAddress=" + currentAddress.toString());

            currentAddress.lat = String.valueOf(currentPoint.latitude);
            currentAddress.lng = String.valueOf(currentPoint.longitude);
        }
    }

    public static void updateCity(String cityName) {
        LogUtil.d("SwitcherCity=" + cityName);

        TraceDebugLog.debugLog("LocationHelper updateCity:" + cityName);

        // An empty name leaves the city id and the stored preference unchanged.
        if (TextUtil.isEmpty(cityName)) {
            return;
        }

        Preferences.getInstance().setCurrentCity(Utils.getSimpleCityName(cityName));

        String ID = Utils.getCityIdString(cityName);
        // When the name lookup gives no usable id (empty, -1 or Not Found), the taxi city list is
        // searched by name. If that also fails, the unusable value is still stored as
        // currentCityId.
        if (TextUtil.isEmpty(ID) || "-1".equals(ID) || "Not Found".equals(ID)) {
            City city = CityListHelper.getCityByName(Business.Taxi, cityName);
            if (city != null) {
                ID = city.cityID + "";
            }
        }
        currentCityId = ID; //ID是cityID,而不是orderID.
        TraceDebugLog.debugLog("LocationHelper updateCity ID:" + currentCityId);

        LogUtil.d("SwitcherCityId=" + ID);

        // A pending O2O entry shows the login fragment with the O2O url, clears the flag and skips
        // the order city switch for this update only.
        if (Constant.isFromO2o) {
            Bundle argsBundle = new Bundle();
            argsBundle.putBoolean("isFromO2O", true);
            argsBundle.putString("O2Ourl", O2OWebToActivity.URL);
            FragmentMgr.getInstance().showLoginFragment(argsBundle);
            Constant.isFromO2o = false;
            return;
        }

        // currentCityId has already been updated here, so a later setCurrentCity can still apply
        // it as the order city.
        if (!OrderHelper.isBooking()) {//下单中 不能切换 业务
            setOrderCityIdReal(ID);
        }
    }

    public static void updateCurrentAddress(String address) {

    }

    public static void updateCurrentPoint(LatLng latlng) {
        LocationHelper.currentPoint = latlng;
    }

    /**
     * Receives the old and new order city ids from notifyCityChange.
     */
    public interface CityChangeListener {
        void onChange(String oldCityId, String newCityId);
    }
}
