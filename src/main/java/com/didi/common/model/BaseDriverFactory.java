/*
 * Copies taxi or car drivers into BaseDriver objects that hold only their coordinate strings,
 * capped at a count the caller gives and in input order.
 */
package com.didi.common.model;

import com.didi.car.model.CarDriver;
import com.didi.taxi.model.TaxiDriver;

import java.util.ArrayList;
import java.util.List;

/**
 * 把出租车、专车司机转成只带位置的司机，用于活动页的地图
 */
public class BaseDriverFactory {

    public static class BaseDriver {

        public String lat;

        public String lng;

        public BaseDriver(String lat, String lng) {
            this.lat = lat;
            this.lng = lng;
        }
    }

    /**
     * 最多取 max 个
     */
    public static List<BaseDriver> createDriverListByTaxi(ArrayList<TaxiDriver> drivers, int max) {
        // A null input gives an empty list, and so does a max of 0 or less. E.g. 5 drivers with
        // max 3 yield the first 3.
        List<BaseDriver> list = new ArrayList<BaseDriver>();
        if (drivers == null) {
            return list;
        }
        for (TaxiDriver driver : drivers) {
            if (list.size() >= max) {
                break;
            }
            list.add(new BaseDriver(driver.lat, driver.lng));
        }
        return list;
    }

    public static List<BaseDriver> createDriverListByCar(ArrayList<CarDriver> drivers, int max) {
        List<BaseDriver> list = new ArrayList<BaseDriver>();
        if (drivers == null) {
            return list;
        }
        // Same cap and null handling as the taxi version; the coordinate string references are
        // shared, not copied.
        for (CarDriver driver : drivers) {
            if (list.size() >= max) {
                break;
            }
            list.add(new BaseDriver(driver.lat, driver.lng));
        }
        return list;
    }
}
