/*
 * Callback that receives a tip change as its old and new values.
 */
package com.didi.frame.price;

/**
 * 小费变化监听
 */
public interface PriceListener {
    void onPriceChange(int oldPrice, int newPrice);
}
