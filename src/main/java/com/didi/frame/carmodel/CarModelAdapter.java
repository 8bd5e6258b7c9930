/*
 * Holds the car models of the current estimate as one process-wide list, which setCarModels
 * replaces whole and the index readers use to give each content pin its name and price text. Index
 * reads go straight to the list, so callers must stay below getCount.
 */
package com.didi.frame.carmodel;

import com.didi.car.model.CarModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 车型数据: the car models of the current estimate, one content pin each.
 */
public class CarModelAdapter {

    private static CarModelAdapter instance;

    private final ArrayList<CarModel> mCarModels = new ArrayList<CarModel>();

    private CarModelAdapter() {
    }

    public static CarModelAdapter getInstance() {
        if (instance == null) {
            instance = new CarModelAdapter();
        }
        return instance;
    }

    public void setCarModels(List<CarModel> carModels) {
        // Cleared first so that a null list leaves the adapter empty instead of keeping the
        // previous models.
        mCarModels.clear();
        if (carModels != null) {
            mCarModels.addAll(carModels);
        }
    }

    public int getCount() {
        return mCarModels.size();
    }

    public CarModel getItem(int index) {
        return mCarModels.get(index);
    }

    /**
     * 车型名称: the level name before its colon ("舒适型 : 5座" gives "舒适型")
     */
    public String getName(int index) {
        CarModel model = mCarModels.get(index);
        // A non-empty type name wins; otherwise the level name is cut at its first colon and
        // trimmed, e.g. "A : B" gives "A", and a level name with no colon is returned whole.
        if (model.cTypeName != null && model.cTypeName.length() > 0) {
            return model.cTypeName;
        }
        if (model.cLevelName == null) {
            return "";
        }
        int colon = model.cLevelName.indexOf(':');
        return colon < 0 ? model.cLevelName : model.cLevelName.substring(0, colon).trim();
    }

    public String getPrice(int index) {
        CarModel model = mCarModels.get(index);
        return model.cPrice == null ? "" : model.cPrice;
    }
}
