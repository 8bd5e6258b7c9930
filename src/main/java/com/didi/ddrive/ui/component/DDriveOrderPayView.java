/*
 * Vertical stack of payment-item rows that addPayItemView appends in call order. Each row is built
 * as a DDriveOrderPayItemView, scaled with WindowUtil and added, then gets an orange value, an
 * optional click listener and a visible arrow, and is recorded in a map keyed by its title. Rows
 * are never removed.
 */
package com.didi.ddrive.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.didi.common.helper.ResourcesHelper;
import com.didi.common.util.WindowUtil;
import com.garvidor.didi.psnger.R;

import java.util.HashMap;

/**
 * 钱包／微信／支付宝／优惠券列表等view
 */
public class DDriveOrderPayView extends LinearLayout {
    private Context mContext;
    // 存放不同支付项的集合列表
    private HashMap<String, DDriveOrderPayItemView> mMaps = new HashMap<String,DDriveOrderPayItemView>();


    public DDriveOrderPayView(Context context) {
        super(context);

        init(context);
    }

    public DDriveOrderPayView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    /**
     *
     * @param title     item标题
     * @param itemValue item内容信息;
     * @return 创建的PayItem项
     */
    private DDriveOrderPayItemView generatePayItemView(String title, String itemValue) {

        // This adds the row to the layout itself, so callers must not add the returned view again.
        DDriveOrderPayItemView item = new DDriveOrderPayItemView(mContext);
        item.fillData(title, itemValue);

        WindowUtil.resizeRecursively(item);
        addView(item);

        return item;
    }

    private void init(Context context) {
        mContext = context;

        setOrientation(VERTICAL);
    }

    /**
     *
     * @param typeTitle item信息（title）
     * @param typeInfo item内容信息
     * @param listener item的点击监听器
     */
    public void addPayItemView(String typeTitle, String typeInfo, OnClickListener listener){
        DDriveOrderPayItemView item = generatePayItemView(typeTitle, typeInfo);
        item.getPayItemValue().setTextColor(ResourcesHelper.getColor(R.color.orange));
        if (listener != null) {
            item.setPayItemClickListener(listener);
        }
        // 以标题为key存放item
        mMaps.put(typeTitle, item);
        item.showArrowImage(true);
    }
}
