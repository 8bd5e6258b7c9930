/*
 * Binds taxi hot-city items to the shared hot-city list by reading each name from the cityName
 * field.
 */
package com.didi.common.ui.citypicker;

import android.content.Context;

import com.didi.common.model.TaxiHotCity;

import java.util.List;

/**
 * 出租车热门城市列表
 */
public class TaxiHotCityAdapter extends HotCityAdapter<TaxiHotCity> {

    public TaxiHotCityAdapter(Context context, List<TaxiHotCity> list) {
        super(context, list);
    }

    @Override
    protected String getCityName(TaxiHotCity city) {
        return city.cityName;
    }
}
