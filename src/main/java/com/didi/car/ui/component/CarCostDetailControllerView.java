/*
 * Renders the fare breakdown screen of a car order, with a title bar and two dotted price lists:
 * one for charges and one for deductions and payments. A fee model goes into
 * setCarOrderTotalCount, which picks one of two builders by its runtime type. Each builder fills
 * ordered label→amount maps, drops zero or empty amounts, and hands them to CarCostDetailItemsView
 * for layout. Title-bar and instruction clicks are forwarded to the listener set through
 * setListener, which must be set before any click arrives.
 */
package com.didi.car.ui.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.didi.car.model.CarFeeDetail;
import com.didi.car.model.CarFeeItemInfo;
import com.didi.car.model.CarNewFeeDetail;
import com.didi.car.model.CarOpreratActInfo;
import com.didi.car.model.FeeDetail;
import com.didi.common.base.BaseLayout;
import com.didi.common.util.TextUtil;
import com.didi.frame.titlebar.TitleBar;
import com.garvidor.didi.psnger.R;

import java.util.LinkedHashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

public class CarCostDetailControllerView extends BaseLayout {
    public interface CarCostDetailControllerListener {
        public void onCostDetailInstructionClicked(View view);

        public void onTitleLeftClicked(View view);

        public void onTitleRightClicked(View view);
    }

    /**
     * Stages of a fare dispute, each tied to the string shown on the title bar's right button;
     * HANDLED_DISSENT carries 0, meaning no string resource.
     */
    enum Dissent {
        NO_DISSENT(R.string.detail_fee_dissent),
        HAS_DISSENT(R.string.detail_fee_dissent_confirm),
        CONFIRM_DISSENT(R.string.detail_fee_dissent_handled),
        HANDLED_DISSENT(0);

        private int mTextId;

        private Dissent(int textId) {
            mTextId = textId;
        }

        public int getTextId() {
            return mTextId;
        }

        /**
         * Steps forward one stage: NO_DISSENT → HAS_DISSENT → CONFIRM_DISSENT → HANDLED_DISSENT.
         * HANDLED_DISSENT falls through the switch, so the result is null.
         */
        public Dissent next() {
            switch (this) {
                case NO_DISSENT:
                    return HAS_DISSENT;
                case HAS_DISSENT:
                    return CONFIRM_DISSENT;
                case CONFIRM_DISSENT:
                    return HANDLED_DISSENT;
            }
            return null;
        }
    }

    @ViewInject(id = R.id.cost_detail_coupon_items_txt)
    private CarCostDetailItemsView mViewCouponItems;
    @ViewInject(id = R.id.cost_detail_items_txt)
    private CarCostDetailItemsView mViewItems;
    @ViewInject(id = R.id.cost_detail_paid_txt_cost)
    private TextView mTxtPaidCost;

    @ViewInject(id = R.id.cost_detail_tips)
    private TextView mTxtTips;

    @ViewInject(id = R.id.cost_detail_title_bar)
    private TitleBar mTitleBar;
    @ViewInject(
            click = "onCostDetailInstructionClicked",
            id = R.id.cost_detail_price_instruction_layout
    )
    private ViewGroup mLayoutInstruction;
    /**
     * Starts at NO_DISSENT, which matches the right-button text that init sets.
     */
    private Dissent mDissent = Dissent.NO_DISSENT;
    private CarCostDetailControllerListener mListener;

    public CarCostDetailControllerView(Context context) {
        super(context);

        init();
    }

    private String getString(int resId) {
        return getResources().getString(resId);
    }

    private String getString(int resId, Object... formatArgs) {
        return getResources().getString(resId, formatArgs);
    }

    public CarCostDetailControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public CarCostDetailControllerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    /**
     * Runs after the BaseLayout superclass constructor, so the injected mTitleBar must already be
     * bound by then, or these calls throw. Both buttons call the overridable onTitle*Clicked hooks
     * rather than mListener directly.
     */
    private void init() {
        mTitleBar.setTitle(R.string.paid_detail);
        mTitleBar.showLeftBackDrawable(new OnClickListener() {

            @Override
            public void onClick(View view) {
                onTitleLeftClicked(view);
            }

        });
        mTitleBar.setRightText(Dissent.NO_DISSENT.getTextId(), new OnClickListener() {

            @Override
            public void onClick(View view) {
                onTitleRightClicked(view);
            }

        });
    }

    /**
     * Only exact string matches count as zero. For example "0", "0.0" and "0.00" give false, but
     * "0.000", "00" and "0.50" give true. Null and empty also give false.
     */
    private boolean isValid(String fee) {
        if (TextUtil.isEmpty(fee) || "0".equals(fee) || "0.0".equals(fee) || "0.00".equals(fee)) {
            return false;
        }
        return true;
    }

    /**
     * Leaves the view's current text unchanged when the value is null or empty, so the layout's
     * default text remains.
     */
    private void setText(TextView view, String value) {
        if (!TextUtils.isEmpty(value)) {
            view.setText(value);
        }
    }

    public void onCostDetailInstructionClicked(View view) {
        mListener.onCostDetailInstructionClicked(view);
    }

    @Override
    protected int onInitLayoutResId() {
        return R.layout.car_cost_detail;
    }

    protected void onTitleLeftClicked(View view) {
        mListener.onTitleLeftClicked(view);
    }

    protected void onTitleRightClicked(View view) {
        mListener.onTitleRightClicked(view);
    }

    /**
     * Any detail that is not a CarFeeDetail is cast to CarNewFeeDetail, so a third FeeDetail
     * subtype would raise ClassCastException.
     */
    public void setCarOrderTotalCount(FeeDetail detail) {
        if (detail instanceof CarFeeDetail) {
            this.setCarOrderTotalCountByCarFee((CarFeeDetail) detail);
        }else{
            this.setCarOrderTotalCountByFlierFee((CarNewFeeDetail) detail);
        }
    }

    /**
     * Label texts come from string resources. Some resources take a distance or time argument,
     * e.g. detail_fee_driving formatted with drivingDistance. Each amount gets the currency suffix
     * from pay_yuan.
     */
    public void setCarOrderTotalCountByCarFee(CarFeeDetail detail) {

        setText(mTxtPaidCost, detail.payTitle);

        String yuan = getString(R.string.pay_yuan);
        // LinkedHashMap keeps insertion order, so rows show in the order of these checks. A
        // repeated label replaces the earlier amount but keeps its original row position.
        Map<String, String> items = new LinkedHashMap<String, String>();
        if (isValid(detail.startFee)) {
            items.put(getString(R.string.detail_fee_start), detail.startFee + yuan);
        }
        if (isValid(detail.drivingFee)) {
            items.put(getString(R.string.detail_fee_driving, detail.drivingDistance),
                    detail.drivingFee + yuan);
        }
        if (isValid(detail.slowSpeedFee)) {
            items.put(getString(R.string.detail_fee_slow, detail.lowSpeedTime), detail.slowSpeedFee
                    + yuan);
        }
        if (isValid(detail.highwayFee)) {
            items.put(getString(R.string.detail_fee_highway), detail.highwayFee + yuan);
        }
        if (isValid(detail.parkFee)) {
            items.put(getString(R.string.detail_fee_park), detail.parkFee + yuan);
        }
        if (isValid(detail.reparationFee)) {
            items.put(getString(R.string.detail_fee_reparation), detail.reparationFee + yuan);
        }
        if (isValid(detail.cancelReparationFee)) {
            items.put(getString(R.string.detail_fee_cancel_reparation),
                    detail.cancelReparationFee + yuan);
        }
        if (isValid(detail.emptyFee)) {
            items.put(getString(R.string.detail_fee_empty, detail.emptyDistance), detail.emptyFee
                    + yuan);
        }
        if (isValid(detail.nightFee)) {
            items.put(getString(R.string.detail_fee_night, detail.nightDistance), detail.nightFee
                    + yuan);
        }
        if (isValid(detail.bridgeFee)) {
            items.put(getString(R.string.detail_fee_bridge), detail.bridgeFee + yuan);
        }
        // The label comes from the server-sent dynamicPriceTitle, not from a resource.
        if (isValid(detail.dynamicPriceValue)) {
            items.put(detail.dynamicPriceTitle, detail.dynamicPriceValue + yuan);
        }
        if (isValid(detail.otherFee)) {
            items.put(getString(R.string.detail_fee_other), detail.otherFee + yuan);
        }
        if (isValid(detail.extraFee)) {
            items.put(getString(R.string.detail_fee_extra), detail.extraFee + yuan);
        }


        // Unlike the other rows, specialValue is stored without the currency suffix.
        if(isValid(detail.specialValue)){
        	items.put(detail.specialTitle, detail.specialValue);
        }

        mViewItems.setItemsByBigFixedDistance(items);

        // The deduction list fills in this order: fixed price, coupon, each red-packet entry,
        // voucher, balance or company payment, then the payment button row.
        Map<String, String> couponItems = new LinkedHashMap<String, String>();
        if (isValid(detail.fixedPriceTip)) {
            couponItems.put(getString(R.string.detail_deduction_fixed),
                    detail.fixedPriceTip + yuan);
        }
        if (isValid(detail.couponTip)) {
            couponItems.put(getString(R.string.detail_deduction_coupon), detail.couponTip + yuan);
        }
        //红包信息
        if (detail.mCouponInfos != null && detail.mCouponInfos.size() > 0){
            // Each red-packet entry with a non-zero value adds its own row. Entries with the same
            // coupon text collapse into one row holding the last value.
            for (CarOpreratActInfo couponInfo : detail.mCouponInfos){
                if (isValid(couponInfo.getCoupenValue())){
                    couponItems.put(couponInfo.getCouponText(),couponInfo.getCoupenValue() + yuan);
                }
            }
        }


        // 个人券/企业券抵扣
        if (isValid(detail.voucherPay)) {
            couponItems.put(getString(R.string.detail_car_voucher_deduction), detail.voucherPay
                    + yuan);
        }


        if (isValid(detail.balancePayTipForDetail)) {
        	
        	// payType 21 labels the balance deduction as a company payment; any other payType
        	// labels it as personal balance.
        	if(21 == detail.payType){
        		  couponItems.put(getString(R.string.detail_deduction_company),
                          detail.balancePayTipForDetail + yuan);
        	}else{
        		  couponItems.put(getString(R.string.detail_deduction_balance),
                          detail.balancePayTipForDetail + yuan);
        	}
          
        }
        // The row label is paymentName while the amount is payButtonTitle; the row shows only if
        // payButtonTitle passes isValid.
        if (isValid(detail.payButtonTitle)) {
            couponItems.put(detail.paymentName, detail.payButtonTitle + yuan);
        }

        mViewCouponItems.setItemsByBigFixedDistance(couponItems);
    }


    /**
     * Server-built items already carry their labels and formatted values, so no currency suffix is
     * added. Only items whose feeValue is non-zero are kept.
     */
    public void setCarOrderTotalCountByFlierFee(CarNewFeeDetail detail) {

        setText(mTxtPaidCost, detail.payTitle);

        String yuan = getString(R.string.pay_yuan);
        Map<String, String> items = new LinkedHashMap<String, String>();
        for(CarFeeItemInfo feeItem : detail.basicFeeItemInfos){
            if(isValid(feeItem.feeValue)){
                items.put(feeItem.feeLabel, feeItem.feeValue);
            }
        }
        mViewItems.setItemsByBigFixedDistance(items);

        //优惠区
        Map<String, String> couponItems = new LinkedHashMap<String, String>();
        for(CarFeeItemInfo feeItem : detail.favourFeeItemInfos){
            if(isValid(feeItem.feeValue)){
                couponItems.put(feeItem.feeLabel, feeItem.feeValue);
            }
        }

        mViewCouponItems.setItemsByBigFixedDistance(couponItems);
    }

    /**
     * Both click forwarders call mListener without a null check, so this must be called before the
     * view can receive clicks.
     */
    public void setListener(CarCostDetailControllerListener listener) {
        mListener = listener;
    }
}
