/*
 * Reads an order's price object into totals, URLs, fee items and discounts; the passenger detail,
 * driver detail and strive classes call parse with their nested price object and get null when it
 * is absent. Amounts stay as the text the server sends. Both lists start empty and are never
 * replaced, so the getters never return a null list.
 */
package com.didi.beatles.model.order;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 订单费用：总价、费用明细、优惠和实付金额（金额均为服务端给出的文字，单位元）
 */
public class BtsPrice implements Serializable {

    private static final long serialVersionUID = 5390385207718929473L;

    private String total_price;
    private String real_price;
    /** 选择优惠券页面的地址 */
    public String coupon_url;
    /** 计费详情页面的地址 */
    public String detail_url;
    /**
     * Private and created empty here; parse only adds to them.
     */
    private ArrayList<PriceItem> priceItems = new ArrayList<PriceItem>();
    private ArrayList<DiscountPrice> discountPriceList = new ArrayList<DiscountPrice>();

    /**
     * json 为 null 时返回 null
     */
    public static BtsPrice parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        BtsPrice price = new BtsPrice();
        price.total_price = json.optString("total_price");
        price.real_price = json.optString("real_price");
        price.coupon_url = json.optString("coupon_url");
        price.detail_url = json.optString("detail_url");
        JSONArray items = json.optJSONArray("items");
        if (items != null) {
            // Items keep the server's order; entries that are not objects are skipped, and a
            // missing items array leaves the list empty.
            for (int i = 0; i < items.length(); i++) {
                JSONObject obj = items.optJSONObject(i);
                if (obj != null) {
                    PriceItem item = new PriceItem();
                    item.name = obj.optString("name");
                    item.value = obj.optString("value");
                    price.priceItems.add(item);
                }
            }
        }
        JSONArray discounts = json.optJSONArray("discounts");
        if (discounts != null) {
            for (int i = 0; i < discounts.length(); i++) {
                JSONObject obj = discounts.optJSONObject(i);
                if (obj != null) {
                    DiscountPrice discount = new DiscountPrice();
                    // A missing id or type reads as 0, so a discount without a type is not taken
                    // for a coupon, which is type 1.
                    discount.id = obj.optLong("id");
                    discount.type = obj.optInt("type");
                    discount.name = obj.optString("name");
                    discount.value = obj.optString("value");
                    price.discountPriceList.add(discount);
                }
            }
        }
        return price;
    }

    public String getTotalPrice() {
        return total_price;
    }

    /**
     * 扣除优惠后的实付金额
     */
    public String getRealPrice() {
        return real_price;
    }

    public List<PriceItem> getPriceItems() {
        // Returns the list itself rather than a copy, so changes made by the caller show up in
        // this object.
        return priceItems;
    }

    public List<DiscountPrice> getDiscountPriceList() {
        // Also returns the list itself, not a copy.
        return discountPriceList;
    }

    public static class PriceItem implements Serializable {
        private static final long serialVersionUID = 1L;
        public String name;
        public String value;
    }

    /**
     * 一项优惠，type 1 为红包（优惠券），id 为其编号
     */
    public static class DiscountPrice implements Serializable {
        private static final long serialVersionUID = 1L;
        public long id;
        public int type;
        public String name;
        public String value;
    }
}
