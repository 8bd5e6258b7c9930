package com.didi.frame;

import com.didi.common.model.Address;
import com.didi.common.model.CommonAttributes;
import com.didi.frame.business.terminator.OrderTerminator;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

/**
 * 可发送的订单. Each business order (taxi, car, flier, ddrive, activity) implements it, and
 * OrderHelper keeps the current one. The CommonAttributes instance is shared between businesses
 * when the user switches.
 */
public interface Sendable {

    /**
     * 清空订单
     */
    void clear();

    /**
     * 订单公共属性(类型、输入方式、城市等)
     */
    CommonAttributes getCommonAttri();

    String getCity();

    String getOid();

    String getSid();

    boolean isBooking();

    boolean hasBeenSent();

    /**
     * 发单后小费、备注等是否被修改
     */
    boolean isModified();

    Address getStartPlace();

    Address getEndPlace();

    void setStartPlace(Address startPlace);

    void setEndPlace(Address endPlace);

    boolean getUseDepart();

    void setUseDepart(boolean useDepart);

    LatLng getStartLatLng();

    LatLng getEndLatLng();

    double getStartLatDouble();

    double getStartLngDouble();

    double getEndLatDouble();

    double getEndLngDouble();

    /**
     * 取消该订单的终止器
     */
    OrderTerminator getTerminator();
}
