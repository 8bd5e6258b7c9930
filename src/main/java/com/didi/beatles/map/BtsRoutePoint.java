package com.didi.beatles.map;

/**
 * 车主订单地图上的一个点。type：1 路线起点，2 路线终点，3 乘客上车点，4 乘客下车点
 */
public class BtsRoutePoint {
    public String name;
    public String addr;
    public double lat;
    public double lng;
    public int type;
}
