/*
 * Shows the fare breakdown, discount rows, payment-method choices and the pay button of a car
 * order, and forwards taps to a CostDetailListener. setCarOrderTotalCount is the main entry point:
 * it stores the FeeDetail in mCarFeeDetail and then fills each section in turn. Two data shapes
 * are supported: a CarFeeDetail with one named field per fee, and a CarNewFeeDetail with generic
 * label/value item lists. The updateCarOrderTotalCount overloads later redraw the pay rows and the
 * button from the stored or a replacement detail. Each redraw clears its container before adding
 * rows, so repeated calls do not pile up duplicates.
 */
package com.didi.car.ui.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.didi.car.model.CarFeeDetail;
import com.didi.car.model.CarFeeItemInfo;
import com.didi.car.model.CarNewFeeDetail;
import com.didi.car.model.CarOpreratActInfo;
import com.didi.car.model.CarPayment;
import com.didi.car.model.CarVoucherInfo;
import com.didi.car.model.FeeDetail;
import com.didi.common.base.BaseLayout;
import com.didi.common.util.LogUtil;
import com.didi.common.util.NumberUtil;
import com.didi.common.util.TextUtil;
import com.didi.common.util.TraceLog;
import com.didi.common.util.WindowUtil;
import com.didi.frame.business.OrderHelper;
import com.garvidor.didi.psnger.R;

import java.util.LinkedHashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import x.Button;

public class CarWaitForArrivalCostDetailView extends BaseLayout {

    /**
     * Callbacks through which the view reports user actions; every call site checks for a null
     * listener first, so an unset listener just drops the events.
     */
    public interface CostDetailListener {
        /**
         * 收款金额说明
         */
        void onCoseDetailInstructionClicked();

        /**
         * 点击立即支付
         */
        void onCostDetailPayClicked();

        /**
         * Receives the voucher URL bound to the coupon-selection row when that row was built.
         */
        void onCostDetailCouponsClicked(String url);

        /**
         * Receives the URL of a new-flow discount row; rows without a URL pass an empty string
         * rather than null.
         */
        void onItemTypeChecked(String url);

        /**
         * This view always passes 1 as feeType, together with the mode the pay-type container
         * reports after the selection changed.
         */
        void onPayTypeItemClicked(int feeType, int paymentMode);
    }

    @ViewInject(id = R.id.wait_for_arrival_car_cost_detail_txt_tips)
    private TextView mTxtCostTitle;
    @ViewInject(id = R.id.wait_for_arrival_car_cost_detail_txt_cost)
    private TextView mTxtCost;
    @ViewInject(id = R.id.wait_for_arrival_car_cost_detail_txt)
    private CarPayBasicFeeView mViewDetailItems;
    /**
     * The annotation also binds the button's click to onPayClicked by method name, so renaming
     * that method breaks the wiring.
     */
    @ViewInject(click = "onPayClicked", id = R.id.wait_for_arrival_car_cost_detail_btn_pay)
    private Button mBtnPay;
    @ViewInject(id = R.id.wait_for_arrival_car_cost_favour_txt_tips)
    private TextView mTxtFavourTitle;
    @ViewInject(id = R.id.wait_for_arrival_car_cost_detail_txt_favour)
    private TextView mTxtFavourValue;
    @ViewInject(id = R.id.wait_for_arrival_car_cost_pay)
    private CarOrderPayView mViewOrderPay;
    @ViewInject(id = R.id.wait_for_arrival_car_cost_pay_type)
    private CarPayTypeView mViewPayTypeContainer;
    @ViewInject(id = R.id.wait_for_arrival_car_pay_tips)
    private TextView mTxtCarPayTips;
    private CostDetailListener mListener;
    /**
     * Last detail passed in; the update overloads and updatePayBtnInformation read it, so it must
     * be set before they run.
     */
    private FeeDetail mCarFeeDetail;

    public CarWaitForArrivalCostDetailView(Context context) {
        super(context);
    }

    public CarWaitForArrivalCostDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CarWaitForArrivalCostDetailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int onInitLayoutResId() {
        return R.layout.car_wait_for_arrival_cost_detail;
    }

    /**
     * Empty or null text is ignored, so the view keeps whatever it showed before rather than being
     * blanked.
     */
    private void setText(TextView txt, String str) {
        if (!TextUtils.isEmpty(str)) {
            txt.setText(str);
        }
    }

    /**
     * Rejects empty text and the literal strings "0" and "0.0" only; the comparison is textual, so
     * "0.00" still counts as a value.
     */
    private boolean isValid(String str) {
        return !TextUtil.isEmpty(str) && !"0".equals(str) && !"0.0".equals(str);
    }

    /**
     * Parses the amount, converts it to hundredths and truncates: "0.5" gives 50 and is valid,
     * "0.001" gives 0.1, truncated to 0, and is not.
     */
    private boolean isValidNew(String str) {
        boolean valid;
        float value = NumberUtil.strToFloat(str);
        int fen = (int) (value * 100);
        if (fen != 0) {
            valid = true;
        } else {
            valid = false;
        }
        return valid;
    }

    /**
     * 费用明细（非新流程）
     */
    private void updateFeeItem(CarFeeDetail feeDetail) {
        // LinkedHashMap keeps insertion order, so rows appear in the order of the checks below; a
        // repeated label replaces the earlier row's value.
        Map<String, String> items = new LinkedHashMap<String, String>();
        String unit = getString(R.string.pay_yuan);
        if (isValid(feeDetail.startFee)) {// 起步价
            items.put(getString(R.string.detail_fee_start), feeDetail.startFee + unit);
        }
        if (isValid(feeDetail.drivingFee)) {// 里程费
            // The driving distance is passed as a format argument, so the label text embeds it.
            items.put(getString(R.string.detail_fee_driving, feeDetail.drivingDistance), feeDetail.drivingFee + unit);
        }
        if (isValid(feeDetail.slowSpeedFee)) {// 慢速费
            items.put(getString(R.string.detail_fee_slow, feeDetail.lowSpeedTime), feeDetail.slowSpeedFee + unit);
        }
        if (isValid(feeDetail.highwayFee)) {// 高速费
            items.put(getString(R.string.detail_fee_highway), feeDetail.highwayFee + unit);
        }
        if (isValid(feeDetail.parkFee)) {// 停车费
            items.put(getString(R.string.detail_fee_park), feeDetail.parkFee + unit);
        }
        if (isValid(feeDetail.reparationFee)) {// 乘客赔付
            items.put(getString(R.string.detail_fee_reparation), feeDetail.reparationFee + unit);
        }
        if (isValid(feeDetail.cancelReparationFee)) {// 取消赔付
            items.put(getString(R.string.detail_fee_cancel_reparation), feeDetail.cancelReparationFee + unit);
        }
        if (isValid(feeDetail.emptyFee)) {// 空驶费
            items.put(getString(R.string.detail_fee_empty, feeDetail.emptyDistance), feeDetail.emptyFee + unit);
        }
        if (isValid(feeDetail.nightFee)) {// 夜间费
            items.put(getString(R.string.detail_fee_night, feeDetail.nightDistance), feeDetail.nightFee + unit);
        }
        if (isValid(feeDetail.bridgeFee)) {// 路桥费
            items.put(getString(R.string.detail_fee_bridge), feeDetail.bridgeFee + unit);
        }
        if (isValid(feeDetail.dynamicPriceValue)) {// 动态调价
            // The title here comes from the data, not a resource, so it becomes the row label as
            // sent.
            items.put(feeDetail.dynamicPriceTitle, feeDetail.dynamicPriceValue + unit);
        }
        if (isValid(feeDetail.otherFee)) {// 其他费用
            items.put(getString(R.string.detail_fee_other), feeDetail.otherFee + unit);
        }

        if (isValid(feeDetail.extraFee)) {// 额外费用
            items.put(getString(R.string.detail_fee_extra), feeDetail.extraFee + unit);
        }
        if (isValid(feeDetail.specialValue)) {
            // The special value is used as sent, without the currency unit appended to the other
            // rows.
            items.put(feeDetail.specialTitle, feeDetail.specialValue);
        }
        mViewDetailItems.setItems(items);
    }

    /**
     * Forwards the varargs as format arguments to the resource string.
     */
    private String getString(int resId, Object... obj) {
        return getResources().getString(resId, obj);
    }

    /**
     * 费用明细（新流程）
     */
    private void updateFeeItem(CarNewFeeDetail feeDetail) {
        Map<String, String> items = new LinkedHashMap<String, String>();
        String unit = getString(R.string.pay_yuan);
        // Rows keep the server's label and value as given; items whose value fails isValid are
        // dropped.
        for (CarFeeItemInfo info : feeDetail.basicFeeItemInfos) {
            if (isValid(info.feeValue)) {
                items.put(info.feeLabel, info.feeValue);
            }
        }
        mViewDetailItems.setItems(items);
    }

    /**
     * 更新支付方式
     */
    private void updatePayTypeLayout(FeeDetail feeDetail) {
        // Existing pay-type items are cleared first so a second call rebuilds the list instead of
        // appending to it.
        mViewPayTypeContainer.removeAllPayType();
        if (feeDetail.carPayments == null || feeDetail.carPayments.size() == 0) {
            mViewPayTypeContainer.setVisibility(View.GONE);
        } else {
            mViewPayTypeContainer.setVisibility(View.VISIBLE);
            if (feeDetail != null && feeDetail.carPayments != null) {
                boolean single = false;
                for (CarPayment carpay : feeDetail.carPayments) {
                    LogUtil.d("----updatePayTypeLayout:" + carpay.toString());
                    CarPayTypeItemView v = mViewPayTypeContainer
                            .addPayItemView(carpay.paymentMode, carpay.paymentIconUrl,
                                    carpay.paymentName, carpay.paymentExtMsg);
                    v.setOnClickListener(getPayTypeItemClickListener(v));
                    // The mode is read back from the container after each add, so the check below
                    // sees the state including the item just added.
                    int paymentMode = mViewPayTypeContainer.getPayMentMode();
                    // 只有一种支付方式时显示展开入口，其余支付方式隐藏
                    if (paymentMode == 11002
                            && mViewPayTypeContainer.getPayMentSize() == 1) {
                        single = true;
                        View singleView = LayoutInflater.from(getContext())
                                .inflate(R.layout.car_single_item, null);
                        WindowUtil.resizeRecursively(singleView);
                        // Tapping the expander removes it and reveals the items that were hidden
                        // above.
                        singleView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mViewPayTypeContainer.getContainerPayTypeLayout()
                                        .removeView(singleView);
                                mViewPayTypeContainer.showAllPayType();
                            }
                        });
                        mViewPayTypeContainer.getContainerPayTypeLayout().addView(singleView);
                    } else {
                        if(single) {
                            v.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }

    private View.OnClickListener getPayTypeItemClickListener(final CarPayTypeItemView view) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the item that is already checked does nothing, so the listener is not
                // notified twice for the same choice.
                if (view.isChecked()) {
                    return;
                }
                // The container updates the selection first, so the mode read on the next line is
                // the newly chosen one.
                mViewPayTypeContainer.onItemClick(view);
                onPayTypeItemViewClicked(mViewPayTypeContainer.getPayMentMode());
            }
        };
    }

    public void onPayTypeItemViewClicked(int paymentMode) {
        if (mListener != null) {
            mListener.onPayTypeItemClicked(1, paymentMode);
        }
    }

    private View.OnClickListener getItemClickListener(final String url) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPayItemViewClicked(v, url);
            }
        };
    }

    public void onPayItemViewClicked(View v, String url) {
        if (mListener != null) {
            mListener.onItemTypeChecked(url);
        }

    }

    /**
     * 更新支付信息
     */
    private void updatePayItemInformation(CarFeeDetail feeDetail, CarVoucherInfo ticket) {
        // The pay rows are rebuilt from scratch; the order of the adds below is the order they are
        // displayed.
        mViewOrderPay.removeAllViews();
        if (isValid(feeDetail.favourFeeValue)) {
            mTxtFavourTitle.setText(feeDetail.favourFeeTitle);
            mTxtFavourValue.setText(feeDetail.favourFeeValue);
            mTxtFavourTitle.setVisibility(View.VISIBLE);
            mTxtFavourValue.setVisibility(View.VISIBLE);
        } else {
            mTxtFavourTitle.setVisibility(View.GONE);
            mTxtFavourValue.setVisibility(View.GONE);
        }
        if (isValid(feeDetail.wxPayTip)) {
            mViewOrderPay.addPayItemView(1001,
                    feeDetail.wxPayTip);
        }
        if (isValid(feeDetail.fixedPriceTip)) {
            mViewOrderPay.addPayItemView(1003,
                    feeDetail.fixedPriceTip);
        }
        if (isValid(feeDetail.couponTip)) {
            mViewOrderPay.addPayItemView(1004,
                    feeDetail.couponTip);
        }
        if (feeDetail.mCouponInfos != null && feeDetail.mCouponInfos.size() > 0) {
            for (CarOpreratActInfo info : feeDetail.mCouponInfos) {
                mViewOrderPay.addPayItemView(1010, 0, info.getCouponText(), info.getCoupenValue(),
                        null);
            }
        }
        // The count is turned into text so that the same zero checks apply; a zero count falls
        // through to the voucher description.
        if (isValid(String.valueOf(feeDetail.voucherCnt))) {
            mViewOrderPay.addPayItemView(1005, 0,
                    feeDetail.voucherCnt + "", getString(R.string.selection),
                    getTicketClickListener(feeDetail.voucherUrl));
            // Logs that the coupon row was shown, tagged with the order id and count.
            TraceLog.addLogByCustom(OrderHelper.getBusinessFlierStr()
                            + "pgxpay07_sw",
                    "[order_id=" + feeDetail.oid + "][conpon_count=" + feeDetail.voucherCnt + "]");

            // The reset must follow the add of row 1005 above, since it targets that row to show
            // the chosen ticket's amount instead of the count; zero amounts keep the count.
            if (ticket != null && isValidNew(ticket.ticketAmount)) {
                mViewOrderPay.resetPayItemView(
                        1005, ticket.ticketAmount);
            }
        } else if (!TextUtils.isEmpty(feeDetail.voucherDesc)) {
            mViewOrderPay.addPayItemView(1006,
                    feeDetail.voucherDesc);
        }
        if (isValid(feeDetail.balancePayTip)) {
            mViewOrderPay.addPayItemView(1002,
                    feeDetail.balancePayTip);
        }
    }

    private View.OnClickListener getTicketClickListener(final String url) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPayCouponsViewClicked(v, url);
            }
        };
    }

    public void onPayCouponsViewClicked(View v, String url) {
        if (mListener != null) {
            mListener.onCostDetailCouponsClicked(url);
        }
    }

    /**
     * Joins tips with a single space: a non-empty tip is prefixed with a space only when the
     * builder already holds text, and empty tips add nothing.
     */
    private void appendPayTip(String tip, StringBuilder builder) {
        boolean isAppend = !TextUtil.isEmpty(tip);
        if (isAppend && !TextUtil.isEmpty(builder.toString())) {
            builder.append(" ");
        }
        if (isAppend && builder != null) {
            builder.append(tip);
        }
    }

    /**
     * 更新支付信息（新流程）
     */
    private void updatePayItemInformation(CarNewFeeDetail feeDetail) {
        // Same favour header handling as the old flow, but the rows come from the generic item
        // list.
        mViewOrderPay.removeAllViews();
        if (isValid(feeDetail.favourFeeValue)) {
            mTxtFavourTitle.setText(feeDetail.favourFeeTitle);
            mTxtFavourValue.setText(feeDetail.favourFeeValue);
            mTxtFavourTitle.setVisibility(View.VISIBLE);
            mTxtFavourValue.setVisibility(View.VISIBLE);
        } else {
            mTxtFavourTitle.setVisibility(View.GONE);
            mTxtFavourValue.setVisibility(View.GONE);
        }
        for (CarFeeItemInfo info : feeDetail.favourFeeItemInfos) {
            // Items of type 1 are never turned into rows here.
            if (info.feeType != 1) {
                // Type 1005 rows open the coupon callback with their URL as is; other types go to
                // onItemTypeChecked with a null URL replaced by an empty string.
                if (info.feeType != 1005) {
                    mViewOrderPay.addPayItemView(1007,
                            info.feeType,
                            info.feeLabel, info.feeValue,
                            getItemClickListener(TextUtils.isEmpty(info.feeUrl) ? "" : info.feeUrl));
                } else {
                    mViewOrderPay.addPayItemView(1007,
                            info.feeType, info.feeLabel, info.feeValue,
                            getTicketClickListener(info.feeUrl));
                }
            }
        }
    }

    /**
     * 更新支付按钮信息
     */
    private void updatePayBtnInformation(FeeDetail feeDetail) {
        // The pay type is read from the stored mCarFeeDetail while the texts come from the
        // argument; every caller passes the stored detail, so both refer to the same object. The
        // tip line is shown only for pay type 10 and hidden otherwise.
        if (mCarFeeDetail.payType == 10) {
            mTxtCarPayTips.setVisibility(View.VISIBLE);
            setText(mTxtCarPayTips, feeDetail.extraMsg);
        } else {
            if (21 == mCarFeeDetail.payType
                    || 20 == mCarFeeDetail.payType
                    || 23 == mCarFeeDetail.payType
                    || 22 == mCarFeeDetail.payType) {
                mTxtCarPayTips.setVisibility(View.GONE);
            } else {
                mTxtCarPayTips.setVisibility(View.GONE);
            }
        }
        // New-flow details supply a ready-made button label; if it is empty, setText leaves the
        // previous label.
        if (feeDetail instanceof CarNewFeeDetail) {
            setText(mBtnPay, feeDetail.payButtonTitleLabel);
        } else {
            // The old flow formats the amount into the button label; a zero amount falls back to
            // "0.01" when pennyFlag is 1, otherwise to "0.0".
            if (isValidNew(feeDetail.payButtonTitle)) {
                setText(mBtnPay,
                        getString(R.string.detail_fee_confirm_pay_btn_label,
                                feeDetail.payButtonTitle));
            } else if (feeDetail.pennyFlag == 1) {
                setText(mBtnPay,
                        getString(R.string.detail_fee_confirm_pay_btn_label, "0.01"));
            } else {
                setText(mBtnPay,
                        getString(R.string.detail_fee_confirm_pay_btn_label, "0.0"));
            }
        }
    }

    /**
     * Returns 0 when the pay-type container was not bound.
     */
    public int getPayMentMode() {
        int type = 0;
        if (mViewPayTypeContainer != null) {
            type = mViewPayTypeContainer.getPayMentMode();
        }
        return type;
    }

    public void setListener(CostDetailListener listener) {
        mListener = listener;
    }

    /**
     * The newFlow flag picks the cast for the fee items, so it must match the runtime type of
     * feeDetail or the cast fails; the pay rows instead choose by instanceof.
     */
    public void setCarOrderTotalCount(FeeDetail feeDetail, boolean newFlow, CarVoucherInfo ticket) {
        setText(mTxtCostTitle, feeDetail.basicFeeTitle);
        setText(mTxtCost, feeDetail.basicFeeValue);
        mCarFeeDetail = feeDetail;
        if (newFlow) {
            updateFeeItem((CarNewFeeDetail) mCarFeeDetail);
        } else {
            updateFeeItem((CarFeeDetail) mCarFeeDetail);
        }
        // For pay type 21 the pay rows are not rebuilt, so rows from any earlier call stay as they
        // were.
        if (feeDetail.payType != 21) {
            if (feeDetail instanceof CarNewFeeDetail) {
                updatePayItemInformation((CarNewFeeDetail) mCarFeeDetail);
            } else {
                updatePayItemInformation((CarFeeDetail) mCarFeeDetail, ticket);
            }
        }
        // Pay types are rebuilt after the pay rows, and the balance entry is applied after the
        // rebuild so the clear inside updatePayTypeLayout does not drop it.
        updatePayTypeLayout(mCarFeeDetail);
        if (feeDetail.balancePayment != null) {
            mViewPayTypeContainer.updateBalancePayType(feeDetail.balancePayment.paymentMode,
                    feeDetail.balancePayment.paymentIconUrl,
                    feeDetail.balancePayment.paymentName, feeDetail.balancePayment.paymentExtMsg);
        }
        // Runs last because it reads mCarFeeDetail, which was replaced above.
        updatePayBtnInformation(mCarFeeDetail);
    }

    /**
     * Redraws only the pay rows and the button from the stored detail with a new ticket; fee items
     * and pay types are left untouched. It depends on setCarOrderTotalCount having stored a detail
     * first.
     */
    public void updateCarOrderTotalCount(CarVoucherInfo ticket) {
        if (mCarFeeDetail instanceof CarNewFeeDetail) {
            updatePayItemInformation((CarNewFeeDetail) mCarFeeDetail);
        } else {
            updatePayItemInformation((CarFeeDetail) mCarFeeDetail, ticket);
        }
        updatePayBtnInformation(mCarFeeDetail);
    }

    /**
     * Replaces the stored detail and redraws the pay rows; updatePay decides whether the pay-type
     * list is rebuilt too.
     */
    public void updateCarOrderTotalCount(CarVoucherInfo ticket, FeeDetail feeDetail, boolean newFlow1, boolean updatePay) {
        mCarFeeDetail = feeDetail;
        if (newFlow1) {
            updatePayItemInformation((CarNewFeeDetail) mCarFeeDetail);
        } else {
            updatePayItemInformation((CarFeeDetail) mCarFeeDetail, ticket);
        }
        if (updatePay) {
            updatePayTypeLayout(mCarFeeDetail);
        }
        if (feeDetail.balancePayment != null) {
            mViewPayTypeContainer.updateBalancePayType(feeDetail.balancePayment.paymentMode,
                    feeDetail.balancePayment.paymentIconUrl,
                    feeDetail.balancePayment.paymentName, feeDetail.balancePayment.paymentExtMsg);
        } else {
            // Unlike setCarOrderTotalCount, an absent balance payment removes any balance entry
            // shown before.
            mViewPayTypeContainer.removeBalancePayType();
        }
        updatePayBtnInformation(mCarFeeDetail);
    }

    /**
     * Forwards the tap on the fee explanation to the listener; the view argument is not read.
     */
    @SuppressWarnings("UnusedParameters")
    public void onInstructionClicked(View view) {
        if (mListener != null) {
            mListener.onCoseDetailInstructionClicked();
        }
    }

    /**
     * Bound to the pay button through the annotation on mBtnPay; it only notifies the listener.
     */
    @SuppressWarnings("UnusedParameters")
    public void onPayClicked(View view) {
        if (mListener != null) {
            mListener.onCostDetailPayClicked();
        }
    }
}
