/*
 * Holds one row that links an IM chat session id (SID) to a carpool order id and a title, as a
 * serializable bean with plain setters and getters.
 */
package com.didi.beatles.model.order;

import java.io.Serializable;

/**
 * IM 会话与顺风车订单的对应关系（IM 数据库 session_order 表的一行）
 */
public class BtsSessionOrder implements Serializable {

    private static final long serialVersionUID = -8316036049447353150L;

    private int ID;
    /**
     * Session id that orderId is paired with.
     */
    private String SID;
    private String orderId;
    private String title;

    public void setID(int iD) {
        ID = iD;
    }

    public String getSID() {
        return SID;
    }

    public void setSID(String sID) {
        SID = sID;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
