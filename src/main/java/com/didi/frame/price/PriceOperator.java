/*
 * Drives the tip pin on the control panel. The trigger shows a title taken from the business's
 * PriceAdapter, plus the order's current tip. The content pins list the tip choices for the order
 * city. checkPriceList loads those choices into mPrices and builds the labels in the same order,
 * so a pin's index selects its price. A click stores the new tip in OrderHelper and broadcasts it
 * through PriceHelper; the operator's own listener, once added by registerListeners, then
 * refreshes the trigger.
 */
package com.didi.frame.price;

import com.didi.common.helper.LocationHelper;
import com.didi.common.helper.ResourcesHelper;
import com.didi.frame.business.OrderHelper;
import com.didi.frame.controlpanel.ControlPanel;
import com.didi.frame.controlpanel.ControlPanelHelper;
import com.didi.frame.controlpanel.PinOperator;
import com.didi.frame.controlpanel.pin.PinBaseView;
import com.garvidor.didi.psnger.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 小费操作: the trigger shows the tip of the order, its choices are the tips the city offers
 * for the current business.
 */
public class PriceOperator extends PinOperator {

    /**
     * Every constructor overwrites this, so it holds the most recently created operator;
     * getInstance uses it only when no ControlPanel is current.
     */
    private static PriceOperator sInstance;

    /**
     * Tip values in the same order as the content pin labels; only checkPriceList fills it.
     */
    private final ArrayList<Integer> mPrices = new ArrayList<Integer>();

    /**
     * Ignores both arguments and rereads the tip from OrderHelper inside updateTrigger.
     */
    private final PriceListener mPriceListener = new PriceListener() {
        @Override
        public void onPriceChange(int oldPrice, int newPrice) {
            updateTrigger();
        }
    };

    public PriceOperator() {
        sInstance = this;
    }

    /**
     * The operator of the current control panel; before any panel is set, the last one created.
     */
    public static PriceOperator getInstance() {
        // When a panel exists its operator is returned even if that is null; sInstance is not
        // consulted then.
        ControlPanel panel = ControlPanelHelper.get();
        if (panel != null) {
            return panel.getOperationArea().getPriceOperator();
        }
        return sInstance;
    }

    /**
     * 小费选项是否打开
     */
    public static boolean isOpen() {
        PriceOperator operator = getInstance();
        return operator != null && operator.isContentShown();
    }

    /**
     * 订单小费被改动后刷新
     */
    public static void initPrice() {
        PriceOperator operator = getInstance();
        if (operator != null) {
            operator.updateTrigger();
        }
    }

    private static String getPriceText(int price) {
        // Zero or a negative tip shows the none text; for example, 5 is formatted into
        // pin_price_value instead.
        if (price <= 0) {
            return ResourcesHelper.getString(R.string.pin_price_none);
        }
        return ResourcesHelper.getString(R.string.pin_price_value, price);
    }

    @Override
    protected void updateTrigger() {
        // Nothing to update before the trigger view exists.
        if (mTrigger == null) {
            return;
        }
        PriceAdapter adapter = PriceAdapter.getAdapter(OrderHelper.getBusiness());
        // A missing adapter or a null text falls back to pin_price_title on the next line.
        String title = adapter == null ? null : adapter.getPriceTriggerText(LocationHelper.getOrderCityId());
        mTrigger.showAboveText();
        mTrigger.setAboveText(title == null ? ResourcesHelper.getString(R.string.pin_price_title) : title);
        mTrigger.setBelowText(getPriceText(OrderHelper.getTip()));
    }

    /**
     * 按当前业务和城市读取小费选项; the trigger works only when there are any.
     */
    public void checkPriceList() {
        PriceAdapter adapter = PriceAdapter.getAdapter(OrderHelper.getBusiness());
        ArrayList<Integer> prices = adapter == null ? null : adapter.getPriceList(LocationHelper.getOrderCityId());
        mPrices.clear();
        if (prices != null) {
            mPrices.addAll(prices);
        }
        // Labels are built from mPrices index by index, which lets onContentPinClick map a pin
        // index back to a price.
        List<String> above = new ArrayList<String>();
        for (Integer price : mPrices) {
            above.add(getPriceText(price));
        }
        setContentPins(above, null);
        // An empty or absent list disables the trigger.
        enableTrigger(!mPrices.isEmpty());
    }

    @Override
    protected void onContentPinClick(int index, PinBaseView pin) {
        int oldPrice = OrderHelper.getTip();
        int newPrice = mPrices.get(index);
        // Pins close on every click, even when nothing changes below.
        hideContentPins();
        // Picking the same tip, or having no sendable order, leaves the tip untouched and sends no
        // notification.
        if (oldPrice == newPrice || OrderHelper.getSendable() == null) {
            return;
        }
        // The tip is stored before notifying, so listeners that read OrderHelper.getTip, such as
        // mPriceListener, see the new value.
        OrderHelper.setTip(newPrice);
        PriceHelper.notifyPriceChange(oldPrice, newPrice);
    }

    @Override
    public void registerListeners() {
        PriceHelper.addPriceListener(mPriceListener);
    }

    @Override
    public void unregisterListeners() {
        // Removes the same listener instance that registerListeners added.
        PriceHelper.removePriceListener(mPriceListener);
    }
}
