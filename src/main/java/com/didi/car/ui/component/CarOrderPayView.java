/*
 * Builds a vertical list of payment and deduction rows, with one CarOrderPayItemView appended for
 * each call to either addPayItemView overload, in call order. Each call turns a KEY_PAY_ITEM_*
 * code into a row label through getPayItemStrByKey, wraps the amount in the order_pay_yuan format
 * for most types, and creates the row through generatePayItemView. Balance and ticket rows are
 * also kept in mMaps, so resetPayItemView can rewrite their amount later. Rows of any other type
 * can't be changed once added.
 */
package com.didi.car.ui.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.didi.common.helper.ResourcesHelper;
import com.didi.common.util.WindowUtil;
import com.garvidor.didi.psnger.R;

import java.util.HashMap;

public class CarOrderPayView extends LinearLayout{

    /**
     * Row type codes passed as payType. They select the label in getPayItemStrByKey and decide
     * whether the amount gets formatted.
     */
    public static final int KEY_PAY_ITEM_WX = 1001;
    public static final int KEY_PAY_ITEM_BALANCE = 1002;
    public static final int KEY_PAY_ITEM_FIXED = 1003;
    public static final int KEY_PAY_ITEM_COUPON = 1004;
    public static final int KEY_PAY_ITEM_TICKET = 1005;
    public static final int KEY_PAY_ITEM_TICKET_NO_VALUE = 1006;
    public static final int KEY_PAY_ITEM_SPECAIL = 1007;
    public static final int KEY_PAY_ITEM_OTHER = 1010;

    private Context mContext;
    
    /**
     * Keyed by payType and holds only KEY_PAY_ITEM_BALANCE and KEY_PAY_ITEM_TICKET rows. A second
     * row of the same type replaces the earlier entry, so resetPayItemView reaches only the latest
     * one.
     */
    private HashMap<Integer, CarOrderPayItemView> mMaps = new HashMap<Integer, CarOrderPayItemView>();

    public CarOrderPayView(Context context) {
        super(context);
        init(context);
    }

    public CarOrderPayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Fills the row, rescales it with WindowUtil and appends it as the last child, so rows appear
     * in the order they were added.
     */
    private CarOrderPayItemView generatePayItemView(String key, String value) {
        CarOrderPayItemView payItem = new CarOrderPayItemView(mContext);
        payItem.fillData(key, value);
        WindowUtil.resizeRecursively(payItem);
        addView(payItem);
        return payItem;
    }

    /**
     * Label rules: the WX, balance, fixed and coupon types use fixed resources. Tickets get the
     * voucher-available text formatted with specialKey, or the plain voucher-use text when
     * specialKey is empty. The special and other types use specialKey verbatim. Any unknown code
     * keeps the hard-coded default.
     */
    private String getPayItemStrByKey(final int key, String specialKey) {
        String str = "其他优惠"; 
        switch(key) {
        case KEY_PAY_ITEM_WX:
            str = getString(R.string.detail_deduction_wx_yuan); 
            break;
        case KEY_PAY_ITEM_BALANCE:
            str = getString(R.string.detail_deduction_balance_yuan);
            break;
        case KEY_PAY_ITEM_FIXED:
            str = getString(R.string.detail_deduction_fixed_yuan);
            break;
        case KEY_PAY_ITEM_COUPON:
            str = getString(R.string.detail_deduction_coupon_yuan);
            break;
        case KEY_PAY_ITEM_TICKET:
            if(TextUtils.isEmpty(specialKey))
                str = getString(R.string.detail_car_voucher_use);
            else
                str = getString(R.string.detail_car_voucher_available, specialKey);
            break;
        case KEY_PAY_ITEM_SPECAIL:
            str = specialKey;
            break;
        case KEY_PAY_ITEM_OTHER:
            str = specialKey;
            break;
        }
        return str;
    }

    private void init(Context context) {
        mContext = context;
        setOrientation(VERTICAL);
    }
    
    /**
     * 
     * @param payType 支付类型
     * @param arrowType 为 KEY_PAY_ITEM_TICKET 时显示箭头
     * @param specialKey 字符串（可选）
     * @param amount 付款金额
     * @param listener 余额/车票 详情
     * 可以自定义详情类型
     */
    public void addPayItemView(final int payType, int arrowType, String specialKey, String amount, OnClickListener listener) {
        String key = getPayItemStrByKey(payType, specialKey);
        // Ticket and special rows show the amount exactly as passed. Every other type is wrapped
        // in order_pay_yuan; for example, KEY_PAY_ITEM_BALANCE with "12.5" shows that resource
        // formatted with "12.5".
        if(payType != KEY_PAY_ITEM_TICKET &&  payType != KEY_PAY_ITEM_SPECAIL) {
            amount = getString(R.string.order_pay_yuan, amount);
        }
        CarOrderPayItemView payItem = generatePayItemView(key, amount);
        payItem.setCarOderPayItemClickListener(listener);
        // The arrow follows arrowType, not payType, so passing KEY_PAY_ITEM_TICKET as arrowType
        // puts an arrow on a row of any type.
        if (arrowType == KEY_PAY_ITEM_TICKET) {
            payItem.showArrowImage(true);
        } else {
            payItem.showArrowImage(false);
        }
        if(payType == KEY_PAY_ITEM_BALANCE || payType == KEY_PAY_ITEM_TICKET) {
            mMaps.put(payType, payItem);
            // A ticket row always ends with its arrow shown, even when arrowType asked for none.
            if(payType == KEY_PAY_ITEM_TICKET) {
                payItem.showArrowImage(true);
            }
        }
    }
    
    /**
     * 注册其他支付类型
     * @param payType : KEY_PAY_ITEM_*
     * @param amount
     */
    public void addPayItemView(final int payType, String amount) {
        // This form has no specialKey, so ticket rows get the plain voucher-use label and special
        // or other rows get an empty label. KEY_PAY_ITEM_TICKET_NO_VALUE shows the car_ticket
        // label with the raw amount in light gray. All other types get a formatted amount in
        // orange.
        CarOrderPayItemView payItem;
        String key;
        if(payType == KEY_PAY_ITEM_TICKET_NO_VALUE) {
            payItem = generatePayItemView(getString(R.string.car_ticket), amount);
            payItem.getCarOrderPayItemValue().setTextColor(ResourcesHelper.getColor(R.color.light_gray));
        } else {
            key = getPayItemStrByKey(payType, "");
            amount = getString(R.string.order_pay_yuan, amount);
            payItem = generatePayItemView(key, amount);
            payItem.getCarOrderPayItemValue().setTextColor(ResourcesHelper.getColor(R.color.orange));
        }
        if (payType == KEY_PAY_ITEM_BALANCE || payType == KEY_PAY_ITEM_TICKET) {
            mMaps.put(payType, payItem);
        }
    }

    private String getString(int resId) {
        return getResources().getString(resId);
    }
    
    /**
     * The varargs form formats args into the resource's placeholders through the view's own
     * Resources.
     */
    private String getString(int resId, Object... args) {
        return getResources().getString(resId, args);
    }
    
    /**
     * Only balance and ticket rows are found here; any other type, or a type never added, does
     * nothing. The new amount is always yuan-formatted. A ticket row's label is reset to the plain
     * voucher-use text, replacing any label built from specialKey.
     */
    public void resetPayItemView(final int payType, String amount) {
        CarOrderPayItemView payItem = mMaps.get(payType);
        if(payItem != null) {
            amount = getString(R.string.order_pay_yuan, amount);
            payItem.updateItemView(amount);
            if(payType == KEY_PAY_ITEM_TICKET) {
                payItem.updateItemViewKey(getString(R.string.detail_car_voucher_use));
            }
        }
    }
}
