package com.didi.common.ui.citypicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.didi.common.model.TaxiHotCity;
import com.didi.common.util.WindowUtil;
import com.garvidor.didi.psnger.R;

import java.util.List;

/**
 * 出租车热门城市列表
 */
public class TaxiHotCityAdapter extends BaseAdapter {

    private Context mContext;
    private List<TaxiHotCity> mList;

    public TaxiHotCityAdapter(Context context, List<TaxiHotCity> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.hot_city_item, null);
            WindowUtil.resizeRecursively(view);
        }
        TaxiHotCity city = mList.get(position);
        ((TextView) view.findViewById(R.id.hot_city_name)).setText(city.cityName);
        return view;
    }
}
