/*
 * Binds car hot-city items to the shared hot-city list by reading each item's name from
 * getCityName().
 */
package com.didi.common.ui.citypicker;

import android.content.Context;

import com.didi.common.model.CarHotCity;

import java.util.List;

/**
 * 专车热门城市列表
 */
public class CarHotCityAdapter extends HotCityAdapter<CarHotCity> {

    public CarHotCityAdapter(Context context, List<CarHotCity> list) {
        super(context, list);
    }

    @Override
    protected String getCityName(CarHotCity city) {
        return city.getCityName();
    }
}
