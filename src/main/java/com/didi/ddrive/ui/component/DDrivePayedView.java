/*
 * Post-payment panel that switches between a success state (amount, unit and operation area) and a
 * failure state (two tip lines) by toggling visibility on views injected through ViewInject.
 * Callers choose the state with showPaidSuccessView, showPaidFailureView or showPaidUpdateView.
 * The success variants record a payment-type label in mPayType, which showPaidUpdateView reuses or
 * replaces with the default success string. Click handlers forward to the PayedListener only when
 * one is set.
 */
package com.didi.ddrive.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.didi.car.model.CarWxAgentPayStatus;
import com.didi.common.base.BaseLayout;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.util.TextUtil;
import com.garvidor.didi.psnger.R;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 支付成功界面( View)
 *
 */
public class DDrivePayedView extends BaseLayout {

    /**
     * The click attribute names onCostDetailClicked, so that public method must keep its name and
     * its View parameter.
     */
    @ViewInject(click = "onCostDetailClicked", id = R.id.paid_layout_cost_detail)
    private LinearLayout mTxtDetail;

    @ViewInject(id = R.id.paid_txt_cost)
    private TextView mTxtCost;

    @ViewInject(id = R.id.paid_txt_cost_yuan)
    private TextView mTxtCostYuan;

    @ViewInject(id = R.id.pay_type_tip)
    private TextView mTxtPayTypeTip;

    //-- 支付失败相关View
    @ViewInject(id = R.id.paid_tips_layout)
    private LinearLayout mLayoutPaidTips;

    @ViewInject(id = R.id.pay_tip_first)
    private TextView mTxtPayTipFirst;

    @ViewInject(id = R.id.pay_tip_sencond)
    private TextView mTxtPayTipSecond;

    @ViewInject(id = R.id.op_layout)
    private RelativeLayout mLayoutOp;

    private PayedListener mListener;
    /**
     * Starts empty so that showPaidUpdateView falls back to the default success label until a
     * success variant has set it.
     */
    private String mPayType = "";


    public DDrivePayedView(Context context) {
        super(context);

        initView();
    }

    public DDrivePayedView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public DDrivePayedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
    }

    /**
     * The failure and success helpers toggle the same four views in opposite states.
     */
    private void showPaidFailureView() {
        show(mLayoutPaidTips);
        hide(mLayoutOp);
        hide(mTxtCostYuan);
        hide(mTxtCost);
    }

    private void showPaidSuccessView() {
        show(mLayoutOp);
        show(mTxtCostYuan);
        show(mTxtCost);
        hide(mLayoutPaidTips);
    }


    @Override
    protected int onInitLayoutResId() {
        return R.layout.ddrive_payed_view;
    }

    /**
     * Each of these handlers does nothing when no listener has been set.
     */
    public void onApplyRefundClicked(View view) {
        if (mListener != null) {
            mListener.onPaidApplyRefund();
        }
    }

    public void onCostDetailClicked(View view) {
        if (mListener != null) {
            mListener.onPaidCostDetailClicked();
        }
    }

    public void onInvoiceClicked(View view) {

        if (mListener != null) {
            mListener.onPaidInvoiceClicked();
        }
    }

    public void onPayBtnClicked(View v) {

        if (mListener != null) {
            mListener.onPaidPayClicked();
        }
    }


    public void setListener(PayedListener listener) {
        mListener = listener;
    }

    public void setOnPayClicked(OnClickListener listener) {
    }

    public void showPaidFailureView(String rmi) {
        // The amount text is still written even though the failure state then hides it.
        mTxtCost.setText(rmi);
        showPaidFailureView();
    }

    public void showPaidSuccessView(int payTypeStringId, String rmb) {
        // payTypeStringId must be a string resource id; the resolved label is kept for later
        // showPaidUpdateView calls.
        mPayType = ResourcesHelper.getString(payTypeStringId);
        mTxtCost.setText(rmb);
        mTxtPayTypeTip.setText(mPayType);
        showPaidSuccessView();
    }

    public void showPaidSuccessView(String rmb) {
        mPayType = ResourcesHelper.getString(R.string.detail_pay_success);
        mTxtCost.setText(rmb);
        mTxtPayTypeTip.setText(mPayType);
        showPaidSuccessView();
    }

    public void showPaidUpdateView(CarWxAgentPayStatus status) {
        if (TextUtil.isEmpty(mPayType)) {
            mPayType = ResourcesHelper.getString(R.string.detail_pay_success);
        }
        // A non-null status always leads to the failure state, and only status 0 replaces the two
        // tip texts, so other values keep the previous tips. A null status shows the success
        // state.
        if (status != null) {
            if (status.status == 0) {
                mTxtPayTipFirst.setText(status.wxAgentTitle);
                mTxtPayTipSecond.setText(status.wxAgentMsg);
            }
            mTxtPayTypeTip.setText(mPayType);
            showPaidFailureView();
        } else {
            mTxtPayTypeTip.setText(mPayType);
            showPaidSuccessView();
        }


    }

    public interface PayedListener {

        public void onPaidApplyRefund();
        public void onPaidCostDetailClicked();
        public void onPaidInvoiceClicked();
        public void onPaidPayClicked();

    }
}
