/*
 * Static registry of price listeners, with no nulls and no duplicates, that passes each tip change
 * to all of them as an old and a new value.
 */
package com.didi.frame.price;

import java.util.ArrayList;

/**
 * 小费变化的监听集合
 */
public class PriceHelper {

    private static final ArrayList<PriceListener> sListeners = new ArrayList<PriceListener>();

    public static void addPriceListener(PriceListener listener) {
        if (listener != null && !sListeners.contains(listener)) {
            sListeners.add(listener);
        }
    }

    public static void removePriceListener(PriceListener listener) {
        sListeners.remove(listener);
    }

    /**
     * Listeners may remove themselves while they are told.
     */
    public static void notifyPriceChange(int oldPrice, int newPrice) {
        // Listeners are told in the order they were added.
        for (PriceListener listener : new ArrayList<PriceListener>(sListeners)) {
            listener.onPriceChange(oldPrice, newPrice);
        }
    }
}
