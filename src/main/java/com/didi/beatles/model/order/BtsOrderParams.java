/*
 * Carries what a passenger order needs before it is sent: two Address objects, a departure time
 * string with its display backup, and a message. It is filled either through the setters or by
 * copying an existing detail or pending order through buildBtsOrderParams. The getters flatten the
 * addresses into the strings a request needs and return empty strings while an address is unset.
 */
package com.didi.beatles.model.order;

import com.didi.common.model.Address;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 乘客下单参数：起终点、出发时间和留言。出发时间保存为 "yyyy-MM-dd HH:mm:ss"
 */
public class BtsOrderParams implements Serializable {

    private static final long serialVersionUID = -1426706707101136591L;

    private static final String SETUP_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private Address startAddress;
    private Address endAddress;
    /**
     * Holds the formatted time from setSetupTime or a copied setup_time, and stays null until one
     * of them sets it.
     */
    private String setupTime;
    /** 出发时间的显示文字（如 "今天 08:30"），去微信支付校验前保存 */
    private String setupTimeBackup;
    private String extraInfo;
    /** 重新发起的历史订单号 */
    public String old_oid;

    /**
     * 用已有订单的起终点、时间和留言重新下单，old_oid 为原订单号
     */
    public static BtsOrderParams buildBtsOrderParams(BtsOrderPassenger order) {
        BtsOrderParams params = new BtsOrderParams();
        // A null order yields empty params: both addresses and all strings stay null, so the
        // address getters return empty strings and getSetupTime returns null.
        if (order == null) {
            return params;
        }
        // The detail order keeps coordinates as doubles, so they are turned into text: 39.9
        // becomes "39.9", and a missing coordinate parsed as 0 becomes "0.0".
        params.startAddress = buildAddress(order.from_name, order.from_address,
                String.valueOf(order.from_lat), String.valueOf(order.from_lng), order.from_city_id);
        params.endAddress = buildAddress(order.to_name, order.to_address,
                String.valueOf(order.to_lat), String.valueOf(order.to_lng), order.to_city_id);
        params.setupTime = order.setup_time;
        params.extraInfo = order.extra_info;
        params.old_oid = order.order_id;
        return params;
    }

    public static BtsOrderParams buildBtsOrderParams(BtsOrderPassengerPending order) {
        BtsOrderParams params = new BtsOrderParams();
        if (order == null) {
            return params;
        }
        // The pending item already keeps coordinates as strings, so they are copied unchanged.
        params.startAddress = buildAddress(order.from_name, order.from_address, order.from_lat,
                order.from_lng, order.from_city_id);
        params.endAddress = buildAddress(order.to_name, order.to_address, order.to_lat, order.to_lng,
                order.to_city_id);
        params.setupTime = order.setup_time;
        // The pending item has no extra_info, so its message field supplies this text.
        params.extraInfo = order.message;
        params.old_oid = order.order_id;
        return params;
    }

    /**
     * Fills a new Address with the given values as they are, without checks; null arguments are
     * stored as null.
     */
    private static Address buildAddress(String name, String address, String lat, String lng, String cityId) {
        Address result = new Address();
        result.displayName = name;
        result.address = address;
        result.lat = lat;
        result.lng = lng;
        result.cityId = cityId;
        return result;
    }

    public Address getStartAddress() {
        return startAddress;
    }

    public void setStartAddress(Address startAddress) {
        this.startAddress = startAddress;
    }

    public Address getEndAddress() {
        return endAddress;
    }

    public void setEndAddress(Address endAddress) {
        this.endAddress = endAddress;
    }

    public String getFromLat() {
        // Each address getter returns an empty string while its address is null, and otherwise
        // passes through whatever the Address holds, which can itself be null.
        return startAddress == null ? "" : startAddress.lat;
    }

    public String getFromLng() {
        return startAddress == null ? "" : startAddress.lng;
    }

    public String getToLat() {
        return endAddress == null ? "" : endAddress.lat;
    }

    public String getToLng() {
        return endAddress == null ? "" : endAddress.lng;
    }

    public String getFromName() {
        return startAddress == null ? "" : startAddress.getDisplayName();
    }

    public String getFromAdress() {
        return startAddress == null ? "" : startAddress.address;
    }

    public String getToName() {
        return endAddress == null ? "" : endAddress.getDisplayName();
    }

    public String getToAddress() {
        return endAddress == null ? "" : endAddress.address;
    }

    /**
     * 出发地城市id
     */
    public String getFromId() {
        return startAddress == null ? "" : startAddress.cityId;
    }

    public String getToId() {
        return endAddress == null ? "" : endAddress.cityId;
    }

    public String getSetupTime() {
        return setupTime;
    }

    /**
     * 出发时间，毫秒
     */
    public void setSetupTime(long timeMillis) {
        // A new formatter per call avoids sharing a SimpleDateFormat, which is not thread-safe;
        // the time uses the device's default zone and the 24-hour HH field, so 8:30 in the evening
        // is written as 20:30:00.
        setupTime = new SimpleDateFormat(SETUP_TIME_FORMAT, Locale.CHINA).format(new Date(timeMillis));
    }

    public String getSetupTimeBackup() {
        return setupTimeBackup;
    }

    public void setSetupTimeBackup(String setupTimeBackup) {
        // Stored apart from setupTime, which holds only the formatted value.
        this.setupTimeBackup = setupTimeBackup;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }
}
