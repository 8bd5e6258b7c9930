/*
 * Coordinates are kept as the server's strings and turned into doubles or a map LatLng only on
 * request. Equality rests on the display name plus those strings, and AddressList relies on this
 * to find and reorder entries. Home and company entries are recognised by type or by localized
 * name, and save copies them into Preferences.
 */
package com.didi.common.model;

import android.text.TextUtils;

import com.didi.common.config.Preferences;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.util.NumberUtil;
import com.didi.common.util.TextUtil;
import com.garvidor.didi.psnger.R;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import org.json.JSONObject;

/**
 * 地址（POI）：检索结果、逆地址、常用地址、订单起终点都用它
 */
public class Address extends BaseObject {

    private static final long serialVersionUID = 1L;

    /** 类型：7 家，8 公司，其它为检索来源 */
    public static final int TYPE_HOME = 7;
    public static final int TYPE_COMPANY = 8;

    /** 显示的名称 */
    public String displayName = "";

    /** 详细地址 */
    public String address = "";

    /**
     * Latitude is kept as text and equals compares it as text, so "39.9" and "39.90" count as
     * different addresses.
     */
    public String lat = "";

    public String lng = "";

    public String uid = "";

    /** 城市名 */
    public String city = "";

    public String cityId = "";

    /** 坐标类型 */
    public int cotype;

    /** 上车点来源标记：ps 定位点，cf_first 推荐上车点，rengong 人工 ... */
    public String srctag = "";

    /** 热门上车点的名称 */
    public String hotName = "";

    /** 检索结果的标签 */
    public String tag = "";

    /** 常用地址的名称（家、公司） */
    private String name = "";

    /**
     * Set by callers through setType, not by parse; isHome and isCompany check it first.
     */
    private int type;

    /** 检索来源 */
    private String source = "";

    /** 检索时输入的关键词 */
    private String keyword = "";

    /** 用户自己输入的地址 */
    private boolean custom;

    /** 在列表中被选中 */
    private boolean select;

    @Override
    protected void parse(JSONObject json) {
        super.parse(json);
        displayName = json.optString("displayname");
        address = json.optString("address");
        lat = json.optString("lat");
        lng = json.optString("lng");
        uid = json.optString("uid");
        // city, cityid and source overwrite only when present, so values copied from a template
        // survive items that omit them.
        if (json.has("city")) {
            city = json.optString("city");
        }
        if (json.has("cityid")) {
            cityId = json.optString("cityid");
        }
        cotype = json.optInt("cotype");
        srctag = json.optString("srctag");
        hotName = json.optString("hotname");
        tag = json.optString("tag");
        // Fills the private name, which isHome and isCompany match against; setName and getName
        // use displayName instead.
        name = json.optString("name");
        if (json.has("source")) {
            source = json.optString("source");
        }
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * 设置显示的名称
     */
    public void setName(String name) {
        displayName = name;
    }

    public String getName() {
        return displayName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSource() {
        return source;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public boolean isCustom() {
        return custom;
    }

    public void setCustom(boolean custom) {
        this.custom = custom;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    /**
     * Converts the stored latitude string through NumberUtil on every call; no value is cached.
     */
    public double getLatDouble() {
        return NumberUtil.strToDouble(lat);
    }

    public double getLngDouble() {
        return NumberUtil.strToDouble(lng);
    }

    /**
     * Builds a new LatLng from the two parsed values on every call.
     */
    public LatLng getLatLng() {
        return new LatLng(getLatDouble(), getLngDouble());
    }

    /**
     * Null leaves the coordinates unchanged. Otherwise each double becomes its decimal string,
     * e.g. 39.9 becomes "39.9".
     */
    public void setLatLng(LatLng latLng) {
        if (latLng == null) {
            return;
        }
        lat = String.valueOf(latLng.latitude);
        lng = String.valueOf(latLng.longitude);
    }

    /**
     * 常用地址“家”：类型为家，或常用地址名称是“家”
     */
    public boolean isHome() {
        // Either test suffices: a type of 7, or a parsed name equal to the localized home string.
        return type == TYPE_HOME || (!TextUtil.isEmpty(name)
                && name.equals(ResourcesHelper.getString(R.string.addr_home_home)));
    }

    /**
     * 常用地址“公司”
     */
    public boolean isCompany() {
        return type == TYPE_COMPANY || (!TextUtil.isEmpty(name)
                && name.equals(ResourcesHelper.getString(R.string.addr_company_company)));
    }

    /**
     * 家或公司的地址存到首选项
     */
    public void save() {
        // Only displayName, address and coordinates are written. A place that passes both the home
        // and the company test is saved as home only.
        Preferences pref = Preferences.getInstance();
        if (isHome()) {
            pref.setHomeName(displayName);
            pref.setHomeAddr(address);
            pref.setHomeLatitude(lat);
            pref.setHomeLongitude(lng);
        } else if (isCompany()) {
            pref.setCompanyName(displayName);
            pref.setCompanyAddr(address);
            pref.setCompanyLatitude(lat);
            pref.setCompanyLongitude(lng);
        }
    }

    @Override
    public Address clone() {
        // Shallow copy from BaseObject. This class's own fields are primitives or immutable
        // strings, so the copy can be edited without touching the original.
        return (Address) super.clone();
    }

    /**
     * 名称和坐标都相同的是同一个地址
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Address)) {
            return false;
        }
        Address other = (Address) o;
        // address, uid, city and type are ignored, so the same name at the same coordinate strings
        // matches even when it comes from a different source.
        return TextUtils.equals(displayName, other.displayName) && TextUtils.equals(lat, other.lat)
                && TextUtils.equals(lng, other.lng);
    }

    @Override
    public int hashCode() {
        // Built from the same three fields as equals: hash(displayName) times 31, plus hash(lat)
        // times 17, plus hash(lng), with null counting as 0.
        return (displayName == null ? 0 : displayName.hashCode()) * 31
                + (lat == null ? 0 : lat.hashCode()) * 17 + (lng == null ? 0 : lng.hashCode());
    }

    @Override
    public String toString() {
        return "Address [displayName=" + displayName + ", address=" + address + ", lat=" + lat + ", lng=" + lng
                + ", uid=" + uid + ", city=" + city + ", cityId=" + cityId + ", type=" + type + ", srctag="
                + srctag + "]";
    }
}
