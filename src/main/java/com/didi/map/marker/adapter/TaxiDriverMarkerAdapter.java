/*
 * Shows a taxi driver card in a marker bubble: name, card and company, order count and star level,
 * all read from the TaxiDriver passed to setDriver. The portrait is set on its own through
 * setPhoto. setInfo writes into whatever root it receives. setPhoto writes to both the normal and
 * the pressed views, so both must already exist.
 */
package com.didi.map.marker.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.didi.common.base.BaseApplication;
import com.didi.common.ui.component.FiveStar;
import com.didi.taxi.model.TaxiDriver;
import com.garvidor.didi.psnger.R;

public class TaxiDriverMarkerAdapter extends BaseInfoAdapter{

    private TaxiDriver mDriver;

    public TaxiDriverMarkerAdapter() {
        setLayout(R.layout.pop_driver_info);
    }

    public void setDriver(TaxiDriver taxiDriver) {
        mDriver = taxiDriver;
    }
    @Override
    protected void setInfo(View root) {
        // Without a driver the root keeps whatever it showed before.
        if(mDriver == null) {
            return;
        }
        TextView driverName = (TextView)root.findViewById(R.id.driver_name);
        driverName.setText(mDriver.name);
        TextView carInfo = (TextView)root.findViewById(R.id.car_info);
        // Card and company are joined with a single space.
        carInfo.setText(mDriver.card + " " + mDriver.company);
        TextView driverOrderCount = (TextView)root.findViewById(R.id.driver_order_cnt);
        // The order count is formatted into the driver_profile_order_count string resource.
        driverOrderCount.setText(BaseApplication.getAppContext().getString(R.string.driver_profile_order_count,
                mDriver.orderCount));
        FiveStar starView = (FiveStar)root.findViewById(R.id.five_star);
        starView.setLevel(mDriver.level);

    }

    public void setPhoto(Bitmap bm) {
        ImageView iview = (ImageView)mWindow.findViewById(R.id.driver_portrait);
        iview.setImageBitmap(bm);
        iview = (ImageView)mPress.findViewById(R.id.driver_portrait);
        iview.setImageBitmap(bm);
    }

}
