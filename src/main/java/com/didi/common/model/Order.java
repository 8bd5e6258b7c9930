/*
 * Holds one ride order as public text and number fields. It is filled from a server JSON object by
 * parse, from an Android Parcel through CREATOR, or by the setters for the start and end Address
 * objects. writeToParcel and the private Parcel constructor move the same thirteen values in the
 * same order, so the two must change together. The Double getters turn the text coordinates into
 * numbers and give 0.0 for empty text. The start and end texts come from the stored Address
 * objects: each prefers either the full address or the display name and falls back to the other.
 */
package com.didi.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.didi.common.util.TextUtil;
import com.didi.common.util.Utils;

import java.io.File;
import java.io.Serializable;

import org.json.JSONObject;

/**
 * 订单对象
 */

public class Order extends BaseObject implements Serializable {

    private static final long serialVersionUID = 387112827961374895L;

    public String token = "";

    /**
     * 起点
     */
    public String from = "";

    /**
     * 终点
     */
    public String to = "";

    /**
     * 语音文件路径
     */
    public String __x_voice;
    public float voicetime;
    public int input = 0;
    /*定位使用的经纬度*/
    public String lat = "";
    /**
     * Read by getLngDouble; empty text there gives 0.0 rather than an error.
     */
    public String lng = "";
    /*起点经纬度*/
    public String fromlng = "";

    public String fromlat = "";
    /*终点经度纬度*/
    public String tolng = "";

    public String tolat = "";

    /**
     * 订单ID
     */
    public String oid = "";

    /**
     * 行政区域的name, 不是id
     */
    public String city = "";

    public String bookTime = "";
    /**
     * 时间戳（毫秒）
     */
    public long time;
    /**
     * 小费
     */
    public int tip;
    /**
     * 订单类型
     */
    public int type = 0;

    public String appTime = "";

    /**
     * 区域
     */
    public String area = "";

    /**
     * 起点地址
     */
    private Address startAddress;
    /**
     * 终点地址
     */
    private Address toLocation;

    public int mRank = 0;


    /**
     * 优先呼叫车型类型
     * -1为默认
     */
    public int fcotype = -1;


    /**
     * 优先呼叫车型类型
     * -1为默认
     */
    public int tcotype = -1;


    public String fuid = "";

    public String tuid = "";

    public String uid = "";

    /**
     * 扩展信息
     */
    public String extraInfo = "";

    private String address = "";

    public String fromAddress = "";

    public String tlat = "";
    public String tlng = "";

    /**
     * Leaves the fields at their initial values (empty text for most, null for the voice path, -1
     * for the two car types). parse, the Parcel constructor or the setters fill them in later.
     */
    public Order() {
    }

    /**
     * Reads values in exactly the order writeToParcel writes them: oid, from, to, fromAddress,
     * extraInfo, time, tip, type, then the four coordinates and city. Fields outside that list,
     * such as token, lat, lng and both Address objects, keep their initial values.
     */
    private Order(Parcel source) {
        oid = source.readString();
        from = source.readString();
        to = source.readString();
        fromAddress = source.readString();
        extraInfo = source.readString();
        time = source.readLong();
        tip = source.readInt();
        type = source.readInt();
        fromlng = source.readString();
        fromlat = source.readString();
        tolng = source.readString();
        tolat = source.readString();
        city = source.readString();
    }

    @Override
    public Order clone() {
        // Casts the result of BaseObject.clone to Order so callers need no cast.
        return (Order) super.clone();
    }

    public int describeContents() {
        return 0;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Prefers the end Address's full address and falls back to its display name when that is
     * empty. With no end Address set it returns an empty string.
     */
    public String getEndAddress() {
        if (toLocation == null) {
            return "";
        }
        String address = toLocation.getAddress();
        if (TextUtil.isEmpty(address)) {
            address = toLocation.getDisplayName();
        }

        return address;
    }

    /**
     * Same as getEndAddress with the order of preference reversed: display name first, then
     * address.
     */
    public String getEndAddressTitle() {
        if (toLocation == null) {
            return "";
        }
        String address = toLocation.getDisplayName();
        if (TextUtil.isEmpty(address)) {
            address = toLocation.getAddress();
        }

        return address;
    }

    /**
     * When TextUtil.isEmpty reports lat empty the result is 0.0. Otherwise Double.parseDouble is
     * used, e.g. "39.9" gives 39.9, and text that is not a number throws NumberFormatException.
     */
    public Double getLatDouble() {
        if (TextUtil.isEmpty(lat))
            return 0.0;
        else
            return Double.parseDouble(lat);
    }

    /**
     * This and the four getters below apply the same empty-to-0.0 rule as getLatDouble, to
     * fromlat, tolat, lng, fromlng and tolng.
     */
    public Double getLatFromDouble() {
        if (TextUtil.isEmpty(fromlat))
            return 0.0;
        else
            return Double.parseDouble(fromlat);
    }

    public Double getLatToDouble() {
        if (TextUtil.isEmpty(tolat))
            return 0.0;
        else
            return Double.parseDouble(tolat);
    }

    public Double getLngDouble() {
        if (TextUtil.isEmpty(lng))
            return 0.0;
        else
            return Double.parseDouble(lng);
    }

    public Double getLngFromDouble() {
        if (TextUtil.isEmpty(fromlng))
            return 0.0;
        else
            return Double.parseDouble(fromlng);
    }

    public Double getLngToDouble() {
        if (TextUtil.isEmpty(tolng))
            return 0.0;
        else
            return Double.parseDouble(tolng);
    }

    /**
     * Gives one line of text with both coordinate pairs, e.g. "from lat : 39.9 lng : 116.3 to lat
     * : 40.0 to lng : 116.4".
     */
    public String getLocationString() {

        StringBuffer sb = new StringBuffer();

        sb.append("");
        sb.append("from lat : ").append(this.fromlat).append(" lng : ").append(this.fromlng);
        sb.append(" to lat : ").append(this.tolat).append(" to lng : ").append(this.tolng);
        sb.append("");

        return sb.toString();
    }

    /**
     * Prefers the start Address's full address and falls back to its display name. With no start
     * Address set it returns an empty string.
     */
    public String getStartAddress() {
        if (startAddress == null) {
            return "";
        }
        String address = startAddress.getAddress();
        if (TextUtil.isEmpty(address)) {
            address = startAddress.getDisplayName();
        }

        return address;
    }

    /**
     * Display name first, then address; the reverse of getStartAddress.
     */
    public String getStartAddressTitle() {
        if (startAddress == null) {
            return "";
        }
        String address = startAddress.getDisplayName();
        if (TextUtil.isEmpty(address)) {
            address = startAddress.getAddress();
        }

        return address;
    }

    /**
     * @return 终点地址对象
     */
    public Address getToLocation() {
        return toLocation;
    }

    /**
     * Returns null when no voice path is set, otherwise a File for that path. It does not check
     * that the file exists.
     */
    public File getVoiceFile() {
        if (TextUtil.isEmpty(__x_voice)) {
            return null;
        }
        return new File(__x_voice);
    }


    /**
     * @return 出发地地址对象
     */
    public Address getstartAddress() {
        return startAddress;
    }

    public File isCreatedByVoice() {
        return null;
    }

    @Override
    public void parse(JSONObject jsonObject) {
        // Reads the server's short keys (flng, flat, tlng, tlat) into the coordinate fields.
        // Missing keys give empty text or 0 through optString and optInt. token, lat, lng and the
        // Address objects are not touched.
        this.oid = jsonObject.optString("oid");
        this.from = jsonObject.optString("from");
        this.to = jsonObject.optString("to");
        // The time text is turned into milliseconds by Utils.converDateToMillisecond before it is
        // stored.
        this.time = Utils.converDateToMillisecond(jsonObject.optString("time"));
        this.tip = jsonObject.optInt("tip");
        this.type = jsonObject.optInt("type");
        this.fromlng = jsonObject.optString("flng");
        this.fromlat = jsonObject.optString("flat");
        this.tolng = jsonObject.optString("tlng");
        this.tolat = jsonObject.optString("tlat");
        this.city = jsonObject.optString("area");
        // The raw area value is replaced by what Utils.getCityName gives for it, so city ends up
        // holding that result rather than the raw value.
        this.city = Utils.getCityName(this.city);
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setEndAddress(Address toLocation) {
        this.toLocation = toLocation;
    }

    /**
     * A non-null Address also overwrites from with its display name. Passing null clears
     * startAddress but leaves from as it was.
     */
    public void setStartAddress(Address startAddress) {
        if (startAddress != null)
            this.from = startAddress.getDisplayName();
        this.startAddress = startAddress;
    }


    @Override
    public String toString() {
        return "Order [token=" + token + ", from=" + from + ", to=" + to
                + ", fromlng=" + fromlng + ", fromlat=" + fromlat + ", tolng="
                + tolng + ", tolat=" + tolat + ", startAddress=" + startAddress
                + ", toLocation=" + toLocation + "]";
    }

    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the Parcel constructor; a new field has to go in at the
        // same position in both.
        dest.writeString(oid);
        dest.writeString(from);
        dest.writeString(to);
        dest.writeString(fromAddress);
        dest.writeString(extraInfo);
        dest.writeLong(time);
        dest.writeInt(tip);
        dest.writeInt(type);
        dest.writeString(fromlng);
        dest.writeString(fromlat);
        dest.writeString(tolng);
        dest.writeString(tolat);
        dest.writeString(city);
    }

    /**
     * Lets Android rebuild an Order from a Parcel through the private constructor; newArray only
     * allocates an empty array.
     */
    public static final Parcelable.Creator<Order> CREATOR = new Parcelable.Creator<Order>() {

        @Override
        public Order createFromParcel(Parcel source) {
            return new Order(source);
        }

        @Override
        public Order[] newArray(int size) {
            return new Order[size];
        }
    };
}
