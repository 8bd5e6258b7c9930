/*
 * Holds one open city with its price notes and service switches, filled by parse from one entry of
 * the citylist array, which CityList runs through JSONHelper. Every int switch defaults to 0 and
 * every string to empty when its key is missing.
 */
package com.didi.common.model;

import org.json.JSONObject;

/**
 * 开通服务的城市及其配置（公共配置下发，存在城市表中）
 */
public class City extends BaseObject {

    private static final long serialVersionUID = 1L;

    public int cityID;

    public String name;

    /** 分组（拼音首字母） */
    public String groupName;

    /** 出租车价格说明的标题和内容 */
    public String tipTitle;
    public String tip;

    /** 出租车等待时间说明 */
    public String waitTime;

    /** 专车价格说明的标题和内容 */
    public String wanliuTitle;
    public String wanliuTip;

    /** 叫车方式：1 只支持文本叫车 */
    public int mType;

    /** 文本叫车的提示 */
    public String mContent;

    /**
     * Coordinates are kept as the raw strings from lat and lng, not parsed to numbers.
     */
    public String cityLat;
    public String cityLng;

    public int limits;

    /**
     * openTaxi and openCar are stored as the ints received from open_taxi and open_car, 0 when
     * missing; nothing here turns them into booleans.
     */
    public int openTaxi;
    public int openCar;

    public int closeInput;
    public int closeRemark;

    /** 拼车是否开通，拼车方式 */
    public int isOpenShareTrip;
    public int share_trip_type;

    @Override
    protected void parse(JSONObject json) {
        // groupName is not set here; it keeps whatever value the object had before parse.
        super.parse(json);
        cityID = json.optInt("cityid");
        name = json.optString("name");
        tipTitle = json.optString("taxi_tip_title");
        tip = json.optString("taxi_tip_price");
        waitTime = json.optString("wait_time");
        wanliuTitle = json.optString("car_tip_title");
        wanliuTip = json.optString("car_tip_price");
        mType = json.optInt("call_type");
        mContent = json.optString("text_call_tip");
        cityLat = json.optString("lat");
        cityLng = json.optString("lng");
        limits = json.optInt("limits");
        openTaxi = json.optInt("open_taxi");
        openCar = json.optInt("open_car");
        closeInput = json.optInt("close_input");
        closeRemark = json.optInt("close_remark");
        isOpenShareTrip = json.optInt("carpool_trip_isopen");
        share_trip_type = json.optInt("carpool_trip_type");
    }

    @Override
    public String toString() {
        // Lists only id, name, coordinates, call type and the two open switches, leaving out the
        // tip texts.
        return "City [cityID=" + cityID + ", name=" + name + ", cityLat=" + cityLat + ", cityLng=" + cityLng
                + ", mType=" + mType + ", openTaxi=" + openTaxi + ", openCar=" + openCar + "]";
    }
}
