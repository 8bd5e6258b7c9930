/*
 * Holds one activity order's request state for the Sendable contract: places, tip, remark, ids and
 * a CommonAttributes object carrying city, area, times, voice data and the order and input types.
 * Accessors tolerate a missing commonAttri or place by returning a neutral value such as "", -1, 0
 * or null, and setters that write into commonAttri do nothing until setCommonAttri, setSendable or
 * parse supplies one. Change tracking works in pairs: setSent copies tip and remark into lastTip
 * and lastRemark, isModified compares the two sides, and setUnSent resets the last side. An order
 * counts as sent once its oid is non-empty, and from then on retreiveLatestAddress leaves the
 * places alone.
 */
package com.didi.activity.model;

import com.didi.car.business.CarOrderTerminator;
import com.didi.common.helper.LocationHelper;
import com.didi.common.model.Address;
import com.didi.common.model.BaseObject;
import com.didi.common.model.CommonAttributes;
import com.didi.common.util.LogUtil;
import com.didi.common.util.TextUtil;
import com.didi.common.util.Utils;
import com.didi.frame.Sendable;
import com.didi.frame.business.InputType;
import com.didi.frame.business.OrderType;
import com.didi.frame.business.terminator.OrderTerminator;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import java.io.File;

import org.json.JSONObject;

public class ActivityOrder extends BaseObject implements Sendable {

    /**
     * tip and lastTip start at -1 for "no tip"; isTipModified and getTipParam treat any value up
     * to 0 the same way.
     */
    public ActivityOrder() {
        tip = -1;
        lastTip = -1;
        historyDistrict = "";
        substatus = 0;
        driverNum = 0;
        isFromRecovery = false;
        createTime = 0;
    }

    private String overdraftOid;

    private String oid;

    private int tip = -1;

    /**
     * Tip recorded by setSent at the last successful send; setUnSent puts it back to -1.
     */
    private int lastTip = -1;

    private String remark;

    /**
     * Remark recorded by setSent; isModified compares remark against it.
     */
    private String lastRemark;

    private boolean timeout;

    /**
     * 通知过司机数量
     */
    private int driverCountNotified;

    /**
     * Shared attribute object; setSendable assigns another Sendable's instance by reference, so
     * both orders then see the same attributes.
     */
    private CommonAttributes commonAttri;

    private Address startPlace;

    private Address endPlace;

    /**
     * Starts as "" from the constructor, so getHistoryDistrict returns null only after
     * setHistoryDistrict(null).
     */
    private String historyDistrict;

    private boolean isUseDepart;

    private int substatus;

    /**
     * Separate from driverCountNotified: parse fills that field from the JSON key "driverNum",
     * while this one changes only through setDriverNum.
     */
    private int driverNum;

    private String sid;

    private boolean isFromRecovery;

    private long createTime;

    /**
     * 清理请求参数
     *
     * @see com.didi.frame.Sendable#clear
     */
    @Override
    public void clear() {
        // Resets only the oid, and only when attributes exist; with a null commonAttri the oid
        // stays and hasBeenSent keeps its previous answer.
        if (commonAttri == null) {
            return;
        }
        setOid(null);
    }

    /**
     * 获取订单发起城市
     *
     * @see com.didi.frame.Sendable#getCity
     */
    @Override
    public String getCity() {
        if (commonAttri == null) {
            return "";
        }
        return commonAttri.city;
    }

    /**
     * 获取订单发起区域
     */
    public String getArea() {
        if (commonAttri == null) {
            return "";
        }
        return commonAttri.area;
    }

    /**
     * 获取出发时间
     */
    public String getDepartureTime() {
        if (commonAttri == null) {
            return "";
        }
        return commonAttri.departureTime;
    }

    /**
     * 订单历史区域
     */
    public String getHistoryDistrict() {
        return historyDistrict;
    }

    /**
     * 获取录音的时长
     */
    public float getVoiceTime() {
        // -1 marks "no attributes", distinct from a recorded duration of 0.
        if (commonAttri == null) {
            return -1;
        }
        return commonAttri.voiceTime;
    }

    /**
     * 判断当前订单是否已经发送
     *
     * @see com.didi.frame.Sendable#hasBeenSent
     */
    @Override
    public boolean hasBeenSent() {
        LogUtil.d("hasBeenSent : oid  " + getOid());
        // Sent means the oid is non-empty; setOverdraftOid also sets oid, so an order holding an
        // overdraft id counts as sent too.
        if (!TextUtil.isEmpty(getOid())) {
            return true;
        }
        return false;
    }

    /**
     * 获取当前订单是否是预约单
     *
     * @see com.didi.frame.Sendable#isBooking
     */
    @Override
    public boolean isBooking() {
        // A missing commonAttri gives a null order type, which is not Booking.
        if (getOrderType() == OrderType.Booking) {
            return true;
        }
        return false;
    }

    /**
     * 返回当前预约单时间
     */
    public long getTransportTime() {
        if (commonAttri == null) {
            return 0;
        }
        return commonAttri.transportTime;
    }

    public void setTransportTime(long transportTime) {
        if (commonAttri == null) {
            return;
        }
        commonAttri.transportTime = transportTime;
    }

    /**
     * 用于判断当前的请求参数是否已经改变
     *
     * @see com.didi.frame.Sendable#isModified
     */
    @Override
    public boolean isModified() {
        // Modified when the tip changed by isTipModified's rule or the remark differs; remarks
        // that TextUtil.isEmpty judges empty on both sides count as unchanged even if equals
        // fails, e.g. remark "" against lastRemark null.
        if (isTipModified() || !(TextUtil.equals(remark, lastRemark) || (TextUtil.isEmpty(remark) && TextUtil.isEmpty(lastRemark)))) {
            return true;
        }
        return false;
    }

    /**
     * 获取终点纬度
     */
    @Override
    public double getEndLatDouble() {
        // Without an end place the coordinate falls back to 0; the start getters below behave the
        // same way.
        if (endPlace == null) {
            return 0D;
        }
        return endPlace.getLatDouble();
    }

    /**
     * 获取终点经度
     */
    @Override
    public double getEndLngDouble() {
        if (endPlace == null) {
            return 0D;
        }
        return endPlace.getLngDouble();
    }

    /**
     * 获取起点纬度
     */
    @Override
    public double getStartLatDouble() {
        if (startPlace == null) {
            return 0D;
        }
        return startPlace.getLatDouble();
    }

    /**
     * 获取起点经度
     */
    @Override
    public double getStartLngDouble() {
        if (startPlace == null) {
            return 0D;
        }
        return startPlace.getLngDouble();
    }

    public String getRemark() {
        return remark;
    }


    public boolean isTimeout() {
        return timeout;
    }

    @Override
    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    @Override
    public String getSid() {
        return sid;
    }

    @Override
    public void setUseDepart(boolean isUse) {
        isUseDepart = isUse;
    }

    @Override
    public boolean getUseDepart() {
        return isUseDepart;
    }

    @Override
    public OrderTerminator getTerminator() {
        // Order termination is handed to the shared CarOrderTerminator instance.
        return CarOrderTerminator.getInstance();
    }

    /**
     * 获得录音对象
     */
    public File getVoiceFile() {
        if (commonAttri == null) {
            return null;
        }
        return commonAttri.getVoiceFile();
    }

    public int getTip() {
        return tip;
    }

    public void setTip(int tip) {
        this.tip = tip;
    }

    /**
     * 判断当前费用是否已经改变
     */
    public boolean isTipModified() {
        // Both values must differ and at least one must be positive. Example: tip -1, lastTip 0
        // gives false; tip 5, lastTip -1 gives true; tip 0, lastTip 5 gives true.
        if (tip != lastTip && (tip > 0 || lastTip > 0)) {
            return true;
        }
        return false;
    }

    /**
     * 清理上次订单请求参数
     */
    public void setUnSent() {
        // After this, any positive tip or a remark that is non-empty counts as a modification on
        // the next isModified call.
        lastTip = -1;
        lastRemark = null;
    }

    /**
     * 获取订单公共属性
     */
    @Override
    public CommonAttributes getCommonAttri() {
        return commonAttri;
    }

    /**
     * 备注
     */
    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * 上一次备注
     */
    public void setLastRemark(String remark) {
        this.lastRemark = remark;
    }


    /**
     * 获取上次发送时的费用
     */
    public int getLastTip() {
        return lastTip;
    }

    public void setLastTip(int lastTip) {
        this.lastTip = lastTip;
    }

    public void setTimeout(boolean timeout) {
        this.timeout = timeout;
    }

    public void setCommonAttri(CommonAttributes commonAttri) {
        this.commonAttri = commonAttri;
    }

    public void setOrderType(OrderType orderType) {
        if (commonAttri == null) {
            return;
        }
        commonAttri.orderType = orderType;
    }

    public void setVoiceTime(long voiceTime) {
        if (commonAttri == null) {
            return;
        }
        commonAttri.voiceTime = voiceTime;
    }

    public void setVoicePath(String voicePath) {
        if (commonAttri == null) {
            return;
        }
        commonAttri.voiceFilePath = voicePath;
    }

    public void setInputType(InputType inputType) {
        if (commonAttri == null) {
            return;
        }
        commonAttri.inputType = inputType;
    }

    /**
     * 发送成功保存当前请求参数，为之后是否修改参数用
     */
    public void setSent() {
        // Snapshot taken after a successful send; later setTip or setRemark calls then show up in
        // isModified.
        lastTip = tip;
        lastRemark = remark;
    }

    public int getInputTypeInt() {
        // -1 stands for "no input type", either because commonAttri is null or the type was never
        // set; getOrderTypeInt follows the same rule.
        InputType inputType = getInputType();
        if (inputType == null) {
            return -1;
        }
        return inputType.getIndexValue();
    }

    public InputType getInputType() {
        if (commonAttri == null) {
            return null;
        }
        return commonAttri.inputType;
    }

    public OrderType getOrderType() {
        if (commonAttri == null) {
            return null;
        }
        return commonAttri.orderType;
    }

    /**
     * 获得发起时间
     */
    public long getCreateTime() {
        return createTime;
    }


    public int getOrderTypeInt() {
        OrderType orderType = getOrderType();
        if (orderType == null) {
            return -1;
        }
        return orderType.getIntValue();
    }

    /**
     * 获取当前的终点
     */
    @Override
    public Address getEndPlace() {
        return endPlace;
    }

    /**
     * 获取当前起点
     */
    @Override
    public Address getStartPlace() {
        return startPlace;
    }

    /**
     * 获取当前终点经纬度
     */
    @Override
    public LatLng getEndLatLng() {
        if (endPlace == null) {
            return null;
        }
        return endPlace.getLatLng();
    }

    /**
     * 获取当前终点的显示名称
     */
    public String getEndDisplayName() {
        if (endPlace == null) {
            return null;
        }
        return endPlace.getDisplayName();
    }

    /**
     * 获取当前终点地址
     */
    public String getEndAddress() {
        if (endPlace == null) {
            return null;
        }
        return endPlace.getAddress();
    }

    /**
     * 获取当前起点经纬度
     */
    @Override
    public LatLng getStartLatLng() {
        if (startPlace == null) {
            return null;
        }
        return startPlace.getLatLng();
    }

    /**
     * 获取当前起点的显示名称
     */
    public String getStartDisplayName() {
        if (startPlace == null) {
            return null;
        }
        return startPlace.getDisplayName();
    }

    /**
     * 获取当前起点地址
     */
    public String getStartAddress() {
        if (startPlace == null) {
            return null;
        }
        return startPlace.getAddress();
    }


    /**
     * 设置终点
     */
    @Override
    public void setEndPlace(Address endAddress) {
        this.endPlace = endAddress;
    }

    /**
     * 设置起点
     */
    @Override
    public void setStartPlace(Address startAddress) {
        this.startPlace = startAddress;
    }
    
    /**
     * 检测是否设置过起点或终点
     */
    public boolean hasAddressBeenSet() {
        // True when either place is set, so a lone start or a lone end is enough.
        if(startPlace == null && endPlace == null){
            return false;
        }
        return true;
    }

    /**
     * 订单未发送时，从LocationHelper取最新的起点和终点
     */
    public void retreiveLatestAddress() {
        // Only an unsent order follows LocationHelper; once an oid exists the places stay as they
        // were sent.
        if (!hasBeenSent()) {
            Address start = LocationHelper.getStartAddress();
            Address end = LocationHelper.getEndAddress();

            if (start != null) {
                // Stores a clone rather than the helper's object, and a null helper address keeps
                // the current place.
                startPlace = start.clone();
            }

            if (end != null) {
                endPlace = end.clone();
            }

        }
    }

    /**
     * 从请求中重新构造sendable对象
     */
    public void setSendable(Sendable sendable) {
        // Copies only the attributes; tip, remark, places and ids of this order are left as they
        // were, and a null sendable throws.
        commonAttri = sendable.getCommonAttri();
    }

    public int getTipParam() {
        // Both the -1 default and 0 map to 0, so the request never carries a negative tip.
        if (tip <= 0) {
            return 0;
        }
        return tip;
    }

    /**
     * 设置服务端查询金额获取的订单ID
     *
     * @param oid
     */
    public void setOverdraftOid(String oid) {
        // The overdraft id doubles as the order id, which makes hasBeenSent return true for any id
        // that TextUtil.isEmpty judges non-empty.
        overdraftOid = oid;
        setOid(oid);
    }

    /**
     * 获取服务端查询金额获取的订单ID
     */
    public String getOverdraftOid() {
        return overdraftOid;
    }

    public int getSubstatus() {
        return substatus;
    }

    public void setSubstatus(int substatus) {
        this.substatus = substatus;
    }

    public int getDriverCountNotified() {
        return driverCountNotified;
    }

    public void setDriverCountNotified(int driverCountNotified) {
        this.driverCountNotified = driverCountNotified;
    }

    public String getLastRemark() {
        return lastRemark;
    }

    public void setHistoryDistrict(String historyDistrict) {
        this.historyDistrict = historyDistrict;
    }

    @Override
    public String toString() {
        return "ActivityOrder{" +
                "oid='" + oid + '\'' +
                ", overdraftOid='" + overdraftOid + '\'' +
                ", tip=" + tip +
                ", lastTip=" + lastTip +
                ", remark='" + remark + '\'' +
                ", lastRemark='" + lastRemark + '\'' +
                ", timeout=" + timeout +
                ", driverCountNotified=" + driverCountNotified +
                ", commonAttri=" + commonAttri +
                ", startPlace=" + startPlace +
                ", endPlace=" + endPlace +
                ", historyDistrict='" + historyDistrict + '\'' +
                ", substatus=" + substatus +
                ", driverNum=" + driverNum +
                ", isFromRecovery=" + isFromRecovery +
                ", createTime=" + createTime +
                ", isUseDepart=" + isUseDepart +
                ", sid='" + sid + '\'' +
                '}';
    }

    public void setDriverNum(int driverNum) {
        this.driverNum = driverNum;
    }

    public int getDriverNum() {
        return driverNum;
    }

    public boolean isFromRecovery() {
        return isFromRecovery;
    }

    public void setFromRecovery(boolean fromRecovery) {
        isFromRecovery = fromRecovery;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    @Override
    public void parse(JSONObject jsonObject) {
        // optString and optInt give "" and 0 for missing keys, so a parsed order without "tip"
        // ends with tip 0 rather than -1.
        overdraftOid = jsonObject.optString("overdraftOid");
        tip = jsonObject.optInt("tip");
        remark = jsonObject.optString("extraInfo");
        // The JSON key "driverNum" fills driverCountNotified, not driverNum.
        driverCountNotified = jsonObject.optInt("driverNum");
        timeout = (jsonObject.optInt("timeout") != 0);
        // Attributes are created on demand so the fields below can be written; an existing
        // instance is reused and keeps values this method does not touch.
        if (null == commonAttri) {
            commonAttri = new CommonAttributes();
        }
        // The same "time" string is stored both as milliseconds in transportTime and as raw text
        // in departureTime.
        long time = Utils.converDateToMillisecond(jsonObject.optString("time"));
        commonAttri.transportTime = time;
        setOid(jsonObject.optString("oid"));
        commonAttri.departureTime = jsonObject.optString("time");
        commonAttri.area = jsonObject.optString("area");
        commonAttri.isArrived = jsonObject.optInt("isArrivedLimited") != 0;
        int status = jsonObject.optInt("status");
        commonAttri.status = (status > 0) ? status : jsonObject.optInt("status");
        Address startPlace = new Address();
        startPlace.setName(jsonObject.optString("fromName"));
        startPlace.setAddress(jsonObject.optString("fromAddress"));
        startPlace.lng = jsonObject.optString("flng");
        startPlace.lat = jsonObject.optString("flat");
        Address endPlace = new Address();
        endPlace.setName(jsonObject.optString("toName"));
        endPlace.setAddress(jsonObject.optString("toAddress"));
        endPlace.lng = jsonObject.optString("tlng");
        endPlace.lat = jsonObject.optString("tlat");
        setStartPlace(startPlace);
        setEndPlace(endPlace);
    }

}
