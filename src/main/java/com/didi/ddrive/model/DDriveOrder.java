/*
 * Holds one order's state and exposes it through the Sendable interface, where a zero oid marks an
 * order not yet sent. The accessors that read commonAttri or an address guard against null and
 * fall back to null, zero or an empty string instead of throwing. retreiveLatestAddress fills
 * start and end from the last chosen addresses only while the order is unsent, and clear resets
 * the identity fields.
 */
package com.didi.ddrive.model;

import com.didi.common.helper.LocationHelper;
import com.didi.common.model.Address;
import com.didi.common.model.BaseObject;
import com.didi.common.model.CommonAttributes;
import com.didi.frame.Sendable;
import com.didi.frame.business.InputType;
import com.didi.frame.business.OrderType;
import com.didi.frame.business.terminator.OrderTerminator;
import com.didi.frame.departure.DepartureHelper;
import com.didi.ddrive.net.http.response.DrivePrePriceResponse;
import com.didi.ddrive.net.http.response.OrderDetailInfo;
import com.didi.car.model.CarServiceMessage;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

/**
 * 代驾订单。oid 为 0 表示还没有发单。
 */
public class DDriveOrder extends BaseObject implements Sendable {
    private static final long serialVersionUID = 1L;

    /**
     * This is zero until the server assigns an id; getOid and hasBeenSent both key off this value.
     */
    public long oid;
    public long did;
    /**
     * clear resets this together with oid and did.
     */
    public Driver driver;
    /**
     * 订单来源渠道，2 表示需要代驾长连接
     */
    public int channel;
    /**
     * 取消方：1、2 为乘客取消，3 为司机取消，0 为未取消
     */
    public int canceller;
    /**
     * It starts as NONE rather than null, so callers can compare it without a null check.
     */
    public PayState payState = PayState.NONE;
    /**
     * 已支付金额
     */
    public double payed;

    public CommonAttributes commonAttri;
    public Address startPlace;
    public Address endPlace;
    public boolean isUseDepart;
    public boolean isFromRecovery;

    // 评价
    public int evaluateMark;
    public int evaluateScore;
    public String evaluateContent;

    // 预估价格
    public DrivePrePriceResponse ddriveEstimatePrice;
    public DrivePrePriceResponse predictPrice;

    public OrderDetailInfo orderDetail;
    public CarServiceMessage carServiceMessage;

    @Override
    public void clear() {
        // Without commonAttri nothing is reset, so oid, did and driver keep their values; with it,
        // the order reads as unsent afterwards.
        if (commonAttri == null) {
            return;
        }
        oid = 0;
        did = 0;
        driver = null;
    }

    @Override
    public boolean isBooking() {
        // A null commonAttri gives a null order type, which is not equal to Booking, so the result
        // is false.
        return getOrderType() == OrderType.Booking;
    }

    @Override
    public CommonAttributes getCommonAttri() {
        return commonAttri;
    }

    public void setOrderType(OrderType orderType) {
        // The setters silently do nothing until commonAttri exists.
        if (commonAttri == null) {
            return;
        }
        commonAttri.orderType = orderType;
    }

    public OrderType getOrderType() {
        if (commonAttri == null) {
            return null;
        }
        return commonAttri.orderType;
    }

    public void setInputType(InputType inputType) {
        if (commonAttri == null) {
            return;
        }
        commonAttri.inputType = inputType;
    }

    @Override
    public String getSid() {
        // This order type always returns null here.
        return null;
    }

    @Override
    public Address getEndPlace() {
        return endPlace;
    }

    @Override
    public Address getStartPlace() {
        return startPlace;
    }

    @Override
    public void setEndPlace(Address address) {
        this.endPlace = address;
    }

    @Override
    public void setStartPlace(Address address) {
        this.startPlace = address;
    }

    @Override
    public boolean getUseDepart() {
        return isUseDepart;
    }

    @Override
    public void setUseDepart(boolean depart) {
        this.isUseDepart = depart;
    }

    /**
     * 代驾订单没有小费、备注等可修改项
     */
    @Override
    public boolean isModified() {
        return false;
    }

    @Override
    public LatLng getStartLatLng() {
        // A missing address yields null here, unlike the numeric getters, which return 0.
        if (startPlace == null) {
            return null;
        }
        return startPlace.getLatLng();
    }

    @Override
    public LatLng getEndLatLng() {
        if (endPlace == null) {
            return null;
        }
        return endPlace.getLatLng();
    }

    @Override
    public double getStartLngDouble() {
        // Zero stands for a missing start place, so a caller cannot tell it apart from a real 0
        // coordinate.
        if (startPlace == null) {
            return 0;
        }
        return startPlace.getLngDouble();
    }

    @Override
    public double getStartLatDouble() {
        if (startPlace == null) {
            return 0;
        }
        return startPlace.getLatDouble();
    }

    @Override
    public double getEndLngDouble() {
        if (endPlace == null) {
            return 0;
        }
        return endPlace.getLngDouble();
    }

    @Override
    public double getEndLatDouble() {
        if (endPlace == null) {
            return 0;
        }
        return endPlace.getLatDouble();
    }

    @Override
    public String getCity() {
        // This returns an empty string, not null, when commonAttri is missing; commonAttri.city
        // itself may still be null.
        if (commonAttri == null) {
            return "";
        }
        return commonAttri.city;
    }

    /**
     * null while the order has not been sent.
     */
    @Override
    public String getOid() {
        // For example, oid 12345 gives "12345", while 0 gives null.
        if (oid == 0) {
            return null;
        }
        return String.valueOf(oid);
    }

    @Override
    public boolean hasBeenSent() {
        return oid != 0;
    }

    /**
     * 代驾订单由 CancelManager 取消，没有终止器
     */
    @Override
    public OrderTerminator getTerminator() {
        return null;
    }

    /**
     * 未发单时取最近选择的起终点
     */
    public void retreiveLatestAddress() {
        // A sent order keeps its addresses; only an unsent order follows the latest selection.
        if (hasBeenSent()) {
            return;
        }
        Address lastStartAddr = LocationHelper.getStartAddress();
        Address lastEndAddr = LocationHelper.getEndAddress();
        if (lastStartAddr != null) {
            // A null last address leaves the current place untouched rather than clearing it.
            startPlace = lastStartAddr.clone();
        }
        if (lastEndAddr != null) {
            endPlace = lastEndAddr.clone();
        }
        // This is refreshed even when neither address was found.
        isUseDepart = DepartureHelper.isUseDepart();
    }

    @Override
    public String toString() {
        return "DDriveOrder [oid=" + oid + ", did=" + did + ", channel=" + channel
                + ", canceller=" + canceller + ", payState=" + payState + "]";
    }
}
