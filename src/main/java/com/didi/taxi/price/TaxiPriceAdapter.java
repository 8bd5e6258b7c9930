/*
 * A lazily created single PriceAdapter for Business.Taxi that reads a city's tip tiers from
 * CityListHelper.
 */
package com.didi.taxi.price;

import com.didi.common.database.CityListHelper;
import com.didi.common.util.TextUtil;
import com.didi.frame.business.Business;
import com.didi.frame.price.PriceAdapter;

import java.util.ArrayList;

/**
 * 出租车的小费档位，按城市取
 */
public class TaxiPriceAdapter extends PriceAdapter {

    private static TaxiPriceAdapter instance;

    protected TaxiPriceAdapter() {
        super(Business.Taxi);
    }

    public static TaxiPriceAdapter getInstance() {
        if (instance == null) {
            instance = new TaxiPriceAdapter();
        }
        return instance;
    }

    @Override
    public ArrayList<Integer> getPriceList(String cityId) {
        // An empty cityId returns null rather than an empty list, so callers need a null check.
        if (!TextUtil.isEmpty(cityId)) {
            return CityListHelper.getTaxiCityPriceById(cityId);
        }
        return null;
    }

    @Override
    public String getPriceTriggerText(String cityId) {
        // The label is the same for every city, and cityId is ignored.
        return "小费";
    }
}
