/*
 * Supplies car pricing to the shared price framework: a lazily created single instance answers
 * price-list and trigger-label lookups from CityListHelper's car city data, keyed by city id.
 */
package com.didi.car.price;

import com.didi.common.database.CityListHelper;
import com.didi.common.model.City;
import com.didi.common.util.TextUtil;
import com.didi.frame.business.Business;
import com.didi.frame.price.PriceAdapter;

import java.util.ArrayList;

public class CarPriceAdapter extends PriceAdapter
{

    private static CarPriceAdapter instance;

    protected CarPriceAdapter()
    {
        super(Business.Car);
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static CarPriceAdapter getInstance()
    {
        if (instance == null)
        {
            instance = new CarPriceAdapter();
        }
        return instance;
    }

    @Override
    public ArrayList<Integer> getPriceList(String cityId)
    {
        // An empty or null city id skips the lookup and yields null.
        if (!TextUtil.isEmpty(cityId))
        {
            return CityListHelper.getCarCityPriceById(cityId);
        }
        return null;
    }

    @Override
    public String getPriceTriggerText(String cityId)
    {
        City city = CityListHelper.getCarCityById(cityId);
        // Falls back to a fixed label when the city is unknown or its wanliuTitle is empty.
        if (city == null || TextUtil.isEmpty(city.wanliuTitle))
        {
            return "小费";
        }
        return city.wanliuTitle;
    }

}
