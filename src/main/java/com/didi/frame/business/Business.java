/*
 * Enum tying each business line to a fixed number and a string resource, both set once in the
 * constructor. getText resolves the name through the application context at call time, and
 * getBusinessByProduct maps protobuf product ids back to constants.
 */
package com.didi.frame.business;

import com.didi.common.base.BaseApplication;
import com.didi.frame.protobuffer.Product;
import com.garvidor.didi.psnger.R;

/**
 * 业务线<br/>
 * 
 * The int value is the business number that travels in intents, marketing links and logs
 * (0 taxi, 1 car, 2 flier, 3 beatles, 4 ddrive, 5 topic, 6 activity).
 */
public enum Business {
    Taxi(0, R.string.channel_taxi),
    Car(1, R.string.channel_car),
    Flier(2, R.string.channel_flier),
    Beatles(3, R.string.bts_channel_name),
    DDrive(4, R.string.channel_ddrive),
    Topic(5, R.string.channel_topic),
    Activity(6, R.string.channel_activity);

    private final int intValue;

    private final int textResId;

    private Business(int intValue, int textResId) {
        this.intValue = intValue;
        this.textResId = textResId;
    }

    /**
     * 根据产品线id获取业务, 未知的产品线返回null
     */
    public static Business getBusinessByProduct(int productId) {
        // Only the taxi, private and fast product ids map to a business; any other id gives null,
        // so callers must check the result.
        if (productId == Product.ProductTaxi.getValue()) {
            return Taxi;
        } else if (productId == Product.ProductPrivate.getValue()) {
            return Car;
        } else if (productId == Product.ProductFast.getValue()) {
            return Flier;
        }
        return null;
    }

    public int getIntValue() {
        return intValue;
    }

    /**
     * 业务名称
     */
    public String getText() {
        // Resolved on each call through the application context, so that context must exist when
        // the name is asked for.
        return BaseApplication.getAppContext().getString(textResId);
    }

    public int getTextResId() {
        return textResId;
    }
}
