/*
 * Plain Serializable holder filled field by field in NearDrivers.parse; locationInfo starts as an
 * empty list and keeps points in the order they are added.
 */
package com.didi.common.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 地图上的一个司机：id、车型和最近的位置点
 */
public class Driver implements Serializable {

    private static final long serialVersionUID = 1L;

    public String did = "";

    public int type;

    public ArrayList<LocationInfo> locationInfo = new ArrayList<LocationInfo>();

    @Override
    public String toString() {
        return "Driver [did=" + did + ", type=" + type + ", locationInfo=" + locationInfo + "]";
    }
}
