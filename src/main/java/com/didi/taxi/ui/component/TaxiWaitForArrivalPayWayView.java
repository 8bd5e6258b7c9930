/*
 * Shows up to four payment-channel rows, each a slot described by a DataHolder, and tracks one
 * checked row as the current pay way. initPayWayItems fills the slots from a list: ways with
 * showType 1 become visible rows, and the rest become hidden but valid rows that the expand item
 * reveals through showAllValidPayWayViews. A row tap moves the check mark and mCurrentHolder, then
 * tells the listener whether channel 125 (the one given the enterprise icon) is now selected.
 * disableEnterprisePayWay and enableEnterprisePayWay hide or restore the 125 row, and
 * getCurrentPayChannelId returns 0 when nothing is selected.
 */
package com.didi.taxi.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.didi.common.util.TextUtil;
import com.didi.taxi.model.TaxiPayWay;
import com.garvidor.didi.psnger.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 付款方式UI显示
 */
public class TaxiWaitForArrivalPayWayView extends RelativeLayout implements View.OnClickListener {

    /**
     * Implemented by the host to learn, after each row tap that changes the selection, whether
     * channel 125 is now the selected one.
     */
    public interface OnEnterprisePayWayChangedListener {
        /**
         * 当付款方式改变时，回调此函数
         *
         * @param isEnterprisePayWay 是否为企业付款
         */
        public void onEnterPrisePayWayChanged(boolean isEnterprisePayWay);
    }

    /**
     * Views and state of one pay-way slot; the holder is stored as its row's tag so a click can be
     * mapped back to it.
     */
    private static class DataHolder {
        public ViewGroup mPayWayItem;
        public ImageView mPayWayIcon;
        public TextView mPayWayName;
        public TextView mPayWayActivityText;
        public CheckBox mPayWayCheckBox;
        /**
         * Every slot is given a real id in initViews, so -1 is only the value before that.
         */
        public int mChannelId = -1;
        /**
         * True when the slot carries no usable pay way; such rows stay hidden even when all ways
         * are expanded.
         */
        public boolean mInvalid;
    }

    /**
     * Four slots in layout order; initPayWayItems never reads more list entries than there are
     * slots.
     */
    private DataHolder[] mHolders;

    /**
     * Holder whose checkbox marks the selected way; null after initPayWayItems finds no checked
     * way, or after the selected 125 row is disabled.
     */
    private DataHolder mCurrentHolder;

    /**
     * Expand row, shown by initPayWayItems when hidden valid ways exist and hidden again by
     * showAllValidPayWayViews.
     */
    private ViewGroup mPayWayExtendItem;

    private OnEnterprisePayWayChangedListener mListener;
    private static final int sPayIconWeixinId = R.drawable.common_icn_pay_weixin;
    private static final int sPayIconEnterpriseId = R.drawable.common_icn_pay_company;
    private static final int sPayIconQQId = R.drawable.common_icn_pay_qqwallet;
    private static final int sPayIconZhifubaoId = R.drawable.common_icn_pay_zhifubao;

    public TaxiWaitForArrivalPayWayView(Context context) {
        super(context);
        init();
    }

    public TaxiWaitForArrivalPayWayView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public TaxiWaitForArrivalPayWayView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        init();
    }

    private void init() {
        initViews();
    }

    /**
     * Binds one pay way into a slot and marks it valid; visiable decides whether the row shows now
     * or only after expanding.
     */
    private void initHolder(TaxiPayWay payway, DataHolder holder, int visiable) {
        //图标
        initIconByChannelId(payway.getChannelId(), holder);

        //名称
        holder.mPayWayName.setText(payway.getName());
        //ID
        holder.mChannelId = payway.getChannelId();

        holder.mPayWayItem.setVisibility(visiable);
        holder.mInvalid = false;
        // Only a non-empty activity text is written and made visible; an empty one leaves the text
        // view untouched.
        if (!TextUtil.isEmpty(payway.getActivityText())) {
            holder.mPayWayActivityText.setText(payway.getActivityText());
            holder.mPayWayActivityText.setVisibility(View.VISIBLE);
        }

    }

    // 127: 微信, 132: QQ钱包, 128: 支付宝, 125: 企业支付
    private void initIconByChannelId(int id, DataHolder holder) {
        // Ids other than these four leave the icon as it was.
        if (127 == id) {
            holder.mPayWayIcon.setBackgroundResource(sPayIconWeixinId);
        }
        if (132 == id) {
            holder.mPayWayIcon.setBackgroundResource(sPayIconQQId);
        }
        if (128 == id) {
            holder.mPayWayIcon.setBackgroundResource(sPayIconZhifubaoId);
        }
        if (125 == id) {
            holder.mPayWayIcon.setBackgroundResource(sPayIconEnterpriseId);
        }
    }

    private void initViews() {
        // Inflating with this view as root attaches the layout here, so the lookups below search
        // that inflated content.
        View normalPayView = inflate(getContext(), R.layout.taxi_pay_way, this);

        // Defaults before any list is bound: slot 1 holds 125 and is hidden and invalid, slot 2
        // holds 127 and is visible and selected, and slots 3 and 4 are hidden and invalid.
        mHolders = new DataHolder[4];
        DataHolder holder = new DataHolder();
        holder.mPayWayItem = (ViewGroup) normalPayView.findViewById(R.id.pay_way_item1);
        holder.mPayWayItem.setOnClickListener(this);
        holder.mPayWayIcon = (ImageView) normalPayView.findViewById(R.id.pay_way_icon1);
        holder.mPayWayIcon.setBackgroundResource(sPayIconEnterpriseId);
        holder.mPayWayName = (TextView) normalPayView.findViewById(R.id.pay_way_name1);
        holder.mPayWayActivityText = (TextView) normalPayView.findViewById(R.id.pay_way_activity_text1);
        holder.mPayWayCheckBox = (CheckBox) normalPayView.findViewById(R.id.pay_way_cb1);
        // The checkbox is not clickable, so taps reach the row and the checked state changes only
        // through this view's own code.
        holder.mPayWayCheckBox.setClickable(false);
        // The tag lets onPayWayItemViewClicked recover this holder from the clicked view.
        holder.mPayWayItem.setTag(holder);
        holder.mChannelId = 125;
        holder.mPayWayItem.setVisibility(View.GONE);
        holder.mInvalid = true;
        mHolders[0] = holder;


        holder = new DataHolder();
        holder.mPayWayItem = (ViewGroup) normalPayView.findViewById(R.id.pay_way_item2);
        holder.mPayWayItem.setOnClickListener(this);
        holder.mPayWayIcon = (ImageView) normalPayView.findViewById(R.id.pay_way_icon2);
        holder.mPayWayIcon.setBackgroundResource(sPayIconWeixinId);
        holder.mPayWayName = (TextView) normalPayView.findViewById(R.id.pay_way_name2);
        holder.mPayWayActivityText = (TextView) normalPayView.findViewById(R.id.pay_way_activity_text2);
        holder.mPayWayCheckBox = (CheckBox) normalPayView.findViewById(R.id.pay_way_cb2);
        holder.mPayWayCheckBox.setClickable(false);
        holder.mPayWayCheckBox.setChecked(true);
        holder.mPayWayItem.setTag(holder);
        holder.mChannelId = 127;
        mHolders[1] = holder;

        // Slot 2 starts as the selection, matching its checked box.
        mCurrentHolder = holder;

        holder = new DataHolder();
        holder.mPayWayItem = (ViewGroup) normalPayView.findViewById(R.id.pay_way_item3);
        holder.mPayWayItem.setOnClickListener(this);
        holder.mPayWayIcon = (ImageView) normalPayView.findViewById(R.id.pay_way_icon3);
        holder.mPayWayIcon.setBackgroundResource(sPayIconZhifubaoId);
        holder.mPayWayName = (TextView) normalPayView.findViewById(R.id.pay_way_name3);
        holder.mPayWayActivityText = (TextView) normalPayView.findViewById(R.id.pay_way_activity_text3);
        holder.mPayWayCheckBox = (CheckBox) normalPayView.findViewById(R.id.pay_way_cb3);
        holder.mPayWayCheckBox.setClickable(false);
        holder.mPayWayItem.setTag(holder);
        holder.mChannelId = 128;
        holder.mPayWayItem.setVisibility(View.GONE);
        holder.mInvalid = true;
        mHolders[2] = holder;

        holder = new DataHolder();
        holder.mPayWayItem = (ViewGroup) normalPayView.findViewById(R.id.pay_way_item4);
        holder.mPayWayItem.setOnClickListener(this);
        holder.mPayWayIcon = (ImageView) normalPayView.findViewById(R.id.pay_way_icon4);
        holder.mPayWayIcon.setBackgroundResource(sPayIconQQId);
        holder.mPayWayName = (TextView) normalPayView.findViewById(R.id.pay_way_name4);
        holder.mPayWayActivityText = (TextView) normalPayView.findViewById(R.id.pay_way_activity_text4);
        holder.mPayWayCheckBox = (CheckBox) normalPayView.findViewById(R.id.pay_way_cb4);
        holder.mPayWayCheckBox.setClickable(false);
        holder.mPayWayItem.setTag(holder);
        holder.mChannelId = 132;
        holder.mPayWayItem.setVisibility(View.GONE);
        holder.mInvalid = true;
        mHolders[3] = holder;

        mPayWayExtendItem = (ViewGroup) normalPayView.findViewById(R.id.pay_way_extend);
        mPayWayExtendItem.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // The expand row is matched by id; every other click is a pay-way row resolved through its
        // tag.
        switch (v.getId()) {
            case R.id.pay_way_extend:
                showAllValidPayWayViews();
                break;
            default:
                onPayWayItemViewClicked(v);
                break;
        }
    }

    /**
     * Reached only after a row tap has set mCurrentHolder, so it is non-null here; reports true
     * only for channel 125.
     */
    private void notifyListenerIfNeed() {
        if (null != mListener) {
            if (mCurrentHolder.mChannelId != 125) {
                mListener.onEnterPrisePayWayChanged(false);
            } else {
                mListener.onEnterPrisePayWayChanged(true);
            }
        }
    }

    private void onPayWayItemViewClicked(View v) {
        Object tag = v.getTag();
        if (null == tag || !(tag instanceof DataHolder)) {
            return;
        }

        DataHolder holder = (DataHolder) tag;

        // Tapping the row that is already checked does nothing and sends no callback.
        if (holder.mPayWayCheckBox.isChecked()) {
            return;
        }

        holder.mPayWayCheckBox.setChecked(true);
        if (mCurrentHolder != null) {
            mCurrentHolder.mPayWayCheckBox.setChecked(false);
        }

        mCurrentHolder = holder;

        //notify listener
        notifyListenerIfNeed();
    }

    /**
     * Requires a non-null holder; the old selection is unchecked first so that, when holder is
     * already current, it still ends checked.
     */
    private void setCurrentHolder(DataHolder holder) {
        if (mCurrentHolder != null) {
            mCurrentHolder.mPayWayCheckBox.setChecked(false);
        }

        mCurrentHolder = holder;

        mCurrentHolder.mPayWayCheckBox.setChecked(true);
    }

    public void disableEnterprisePayWay() {

        // When the 125 row is the selection, hiding it also clears mCurrentHolder, so
        // getCurrentPayChannelId then returns 0.
        if (mCurrentHolder != null && mCurrentHolder.mChannelId == 125) {
            mCurrentHolder.mPayWayItem.setVisibility(View.GONE);
            mCurrentHolder.mInvalid = true;
            mCurrentHolder = null;
        } else {
            // Otherwise only the first slot holding 125 is hidden, and the selection is unchanged.
            for (DataHolder holder : mHolders) {
                if (holder.mChannelId == 125) {
                    holder.mPayWayItem.setVisibility(View.GONE);
                    holder.mInvalid = true;
                    break;
                }
            }
        }
    }

    /**
     * 启用企业支付
     *
     * @param isCurrent 是否使用企业支付
     */
    public void enableEnterprisePayWay(boolean isCurrent) {
        // Only a slot holding 125 that is currently invalid is restored; if there is none, the
        // call changes nothing.
        DataHolder targetHolder = null;
        for (DataHolder holder : mHolders) {
            if (holder.mChannelId == 125 && holder.mInvalid) {
                targetHolder = holder;
                break;
            }
        }

        if (targetHolder != null) {
            targetHolder.mPayWayItem.setVisibility(View.VISIBLE);
            // With isCurrent false the row is shown unchecked and the selection stays where it
            // was.
            targetHolder.mPayWayCheckBox.setChecked(isCurrent);
            targetHolder.mInvalid = false;
        }

        // Moves the selection to the restored row and unchecks the previous one.
        if (null != targetHolder && isCurrent) {
            if (mCurrentHolder != null) {
                mCurrentHolder.mPayWayCheckBox.setChecked(false);
            }
            mCurrentHolder = targetHolder;
        }

    }

    public int getCurrentPayChannelId() {
        if (mCurrentHolder != null) {
            return mCurrentHolder.mChannelId;
        }
        return 0;
    }

    public void initPayWayItems(List<TaxiPayWay> payways) {
        // A null or empty list returns at once and keeps the current slots and selection.
        int count = payways == null ? 0 : payways.size();

        if (0 == count) {
            return;
        }

        int index = 0;
        // 已用于常显支付方式的holder数量
        int usedCount = 0;
        // The selection is rebuilt from the list's checked flags; if no entry is checked it stays
        // null.
        mCurrentHolder = null;

        List<TaxiPayWay> moreWays = new ArrayList<TaxiPayWay>();

        // Only the first mHolders.length entries are read, so shown plus deferred ways never
        // exceed the slot count and the second loop stays in bounds. Example: [A shown, B
        // deferred, C shown and checked, D deferred, E] puts A in slot 0 and C in slot 1 as
        // current, then B and D in slots 2 and 3; E is never read.
        for (; index < count; ++index) {
            if (index > mHolders.length - 1) {
                break;
            }

            TaxiPayWay way = payways.get(index);

            DataHolder holder = mHolders[usedCount];
            // The slot at usedCount is unchecked even when this entry is deferred; the same slot
            // is then reused by the next shown way or by the second loop.
            holder.mPayWayCheckBox.setChecked(false);

            // showType 1 means the row is shown at once; any other value defers the way behind the
            // expand row.
            if (way.getShowType() != 1) {
                moreWays.add(way);
                continue;
            }

            usedCount++;
            initHolder(way, holder, View.VISIBLE);
            // If several entries are checked, the last one processed stays selected, and deferred
            // ways are processed after all shown ones.
            if (way.getChecked() == 1) {
                setCurrentHolder(holder);
            }
        }

        int moreWaysCount = moreWays.size();
        int startIndex = usedCount;
        index = startIndex;

        // Deferred ways fill the slots after the shown ones and are bound hidden but valid, so
        // showAllValidPayWayViews can reveal them.
        for (; index < startIndex + moreWaysCount; ++index) {
            TaxiPayWay way = moreWays.get(index - startIndex);
            DataHolder holder = mHolders[index];
            holder.mPayWayCheckBox.setChecked(false);
            initHolder(way, holder, View.GONE);
            if (way.getChecked() == 1) {
                setCurrentHolder(holder);
            }
        }

        //show arrow
        if (moreWaysCount > 0) {
            mPayWayExtendItem.setVisibility(VISIBLE);
        }

        // Slots past the used ones are marked invalid and hidden, so neither the collapsed nor the
        // expanded view shows rows from an earlier binding.
        index = startIndex + moreWays.size();

        if (index < mHolders.length) {
            for (; index < mHolders.length; ++index) {
                mHolders[index].mInvalid = true;
                mHolders[index].mPayWayItem.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 显示所有有效的支付方式
     */
    public void showAllValidPayWayViews() {
        // Reveals every valid slot, deferred ones included, then hides the expand row since
        // nothing is left to expand.
        for (DataHolder holder : mHolders) {
            if (!holder.mInvalid) {
                holder.mPayWayItem.setVisibility(VISIBLE);
            }
        }

        mPayWayExtendItem.setVisibility(GONE);

    }

    /**
     * Replaces any earlier listener; passing null stops the callbacks.
     */
    public void setListener(OnEnterprisePayWayChangedListener listener) {
        mListener = listener;
    }

}
