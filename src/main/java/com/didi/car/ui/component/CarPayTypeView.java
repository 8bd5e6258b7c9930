/*
 * Lists payment channels as checkable rows and tracks which one is selected. addPayItemView
 * appends a row to the container and records it in mMaps by payment code. onItemClick keeps at
 * most one mapped row checked and stores its code in mCurrentSelectPayMode, which getPayMentMode
 * reports. A separate balance row lives only in mBalanceItemView at the top of the list and is not
 * part of mMaps.
 */
package com.didi.car.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.didi.common.util.LogUtil;
import com.didi.common.util.WindowUtil;
import com.garvidor.didi.psnger.R;

import java.util.HashMap;
import java.util.Map;

public class CarPayTypeView extends RelativeLayout {

    /**
     * Kept outside mMaps, so getPayMentSize, showAllPayType and the unchecking in onItemClick
     * never include it.
     */
    public CarPayTypeItemView mBalanceItemView;
    
    public static final int PAYMENTMODE_ENTERPRISE = 11002;

    /**
     * Stays 0 until a row is added or checked.
     */
    private int mCurrentSelectPayMode = 0;
	private Context mContext;
    private LinearLayout mContainerPayType;
    private HashMap<Integer, CarPayTypeItemView> mMaps = new HashMap<Integer, CarPayTypeItemView>();

    public CarPayTypeView(Context context) {
        super(context);
        init(context);
    }

    public CarPayTypeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CarPayTypeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private CarPayTypeItemView generatePayItemView(int tag, String iconUrl, String title, String ext) {
        CarPayTypeItemView payItem = new CarPayTypeItemView(mContext);
        payItem.fillData(tag, iconUrl, title, ext);
        WindowUtil.resizeRecursively(payItem);
        mContainerPayType.addView(payItem);
        return payItem;
    }

    private void init(Context context) {
        mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.car_pay_type_view, this);
        mContainerPayType = (LinearLayout) view.findViewById(R.id.car_pay_type_view_container);
    }

    public CarPayTypeItemView addPayItemView(int key, String iconUrl, String title, String ext) {
        CarPayTypeItemView payItem = generatePayItemView(key, iconUrl, title, ext);
        mMaps.put(key, payItem);
        // Size is checked after put, so a row is selected whenever the map holds only its entry.
        // This also happens for the first row after removeAllPayType, or when the only key is
        // added again.
        if (mMaps.size() == 1) { // first one is selected
            payItem.setChecked(true);
            mCurrentSelectPayMode = key;
        }
        return payItem;
    }

    public LinearLayout getContainerPayTypeLayout() {
        return mContainerPayType;
    }

    public int getPayMentMode() {
    	return mCurrentSelectPayMode;
    }
    
    public int getPayMentSize() {
        return mMaps.size();
    }
    
    /**
     * Toggles first, then acts only if the row became checked: its tag becomes the mode and every
     * other mapped row is unchecked. Turning a checked row off leaves the mode at that row's code.
     * For example, with rows 1 and 2 and row 1 checked, clicking row 2 sets the mode to 2 and
     * unchecks row 1.
     */
    public void onItemClick(CarPayTypeItemView itemView) {
        itemView.toogle();
        if (itemView.isChecked()) { // current change to selected state
            mCurrentSelectPayMode = Integer.parseInt(itemView.getTag().toString());
            for (Map.Entry<Integer, CarPayTypeItemView> entrys : mMaps.entrySet()) {
                // Comparing the Integer key with an int unboxes it, so this compares values.
                if(entrys.getKey() != mCurrentSelectPayMode) {
                    entrys.getValue().setChecked(false);
                }
            }
        }
    }
    
    /**
     * Clears both the list and the map so the next addPayItemView selects its row;
     * mCurrentSelectPayMode keeps its old value until then.
     */
    public void removeAllPayType() {
        mContainerPayType.removeAllViews();
        mMaps.clear();
        mBalanceItemView = null;
    }
    
    /**
     * Removes only the balance row; mapped rows and the current mode are untouched.
     */
    public void removeBalancePayType() {
        LogUtil.d("-----------removeBalancePayType-------");
        if(mBalanceItemView != null) {
            mContainerPayType.removeView(mBalanceItemView);
            mBalanceItemView = null;
        }
    }
    
    public void showAllPayType() {
        for (Map.Entry<Integer, CarPayTypeItemView> entrys : mMaps.entrySet()) {
            CarPayTypeItemView tmp = entrys.getValue();
            // isShown is also false when an ancestor is hidden, so rows can be set VISIBLE here
            // even if they themselves were not hidden.
            if (!tmp.isShown()) {
                tmp.setVisibility(View.VISIBLE);
            }
        }
   }

    /**
     * Creates the balance row once, inserted at index 0 so it sits above the channels, then
     * refills it on every call. The resource form of fillData hides its checkbox and shows
     * payinfo_ext as a value.
     */
    public void updateBalancePayType(int tag, String actionInfo, String payinfo_title, String payinfo_ext) {
        LogUtil.d("-----------updateBalancePayType-------");
        if(mBalanceItemView == null) {
            LogUtil.d("-----------updateBalancePayType---mBalanceItemView == null----");
            mBalanceItemView = new CarPayTypeItemView(mContext);
            WindowUtil.resizeRecursively(mBalanceItemView);
            mContainerPayType.addView(mBalanceItemView, 0);
        }
        mBalanceItemView.fillData(tag, R.drawable.common_icn_pay_balance, payinfo_title, payinfo_ext);
    }
}
