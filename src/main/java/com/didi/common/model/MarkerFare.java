/*
 * Holds the estimated fare shown on the start-point bubble; it adds no parse step, so its fields
 * are set directly.
 */
package com.didi.common.model;

import java.util.ArrayList;

/**
 * 地图起点气泡上的预估价信息
 */
public class MarkerFare extends BaseObject {

    /**
     * 预估价的标签（如动态调价）
     */
    public static class PriceTag implements java.io.Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * PriceTag is Serializable so a MarkerFare holding tags can still be serialized.
         */
        public int priceTagId;
        public String priceTagDesc;
    }

    private static final long serialVersionUID = 1L;

    /** 预估价文字 */
    public String estimateFare;

    /** 预估失败时的文字 */
    public String estimateDefault;

    /** 预估时间 */
    public String estimateTime;

    /** 预估价的标签 */
    public ArrayList<PriceTag> estimateTagList;
}
