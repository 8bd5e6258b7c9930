/*
 * A lazily created singleton that gives the taxi business's selectable wait times for a city. It
 * reads them from the city list database by city id. An empty or null id returns null instead of a
 * list.
 */
package com.didi.taxi.wait;

import com.didi.common.database.CityListHelper;
import com.didi.common.util.TextUtil;
import com.didi.frame.business.Business;
import com.didi.frame.wait.WaitAdapter;

import java.util.ArrayList;

/**
 * 出租车可选的等待时间档位，按城市取
 */
public class TaxiWaitAdapter extends WaitAdapter {

    private static TaxiWaitAdapter instance;

    protected TaxiWaitAdapter() {
        super(Business.Taxi);
    }

    public static TaxiWaitAdapter getInstance() {
        if (instance == null) {
            instance = new TaxiWaitAdapter();
        }
        return instance;
    }

    @Override
    public ArrayList<Integer> getWaitList(String cityId) {
        if (!TextUtil.isEmpty(cityId)) {
            return CityListHelper.getTaxiCityWaitTimeById(cityId);
        }
        return null;
    }
}
