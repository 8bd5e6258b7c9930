/*
 * Shows the cost and payment state of a paid order as a bar that switches between two layouts: an
 * operations row with the cost texts, and a tips layout with two tip lines. The public showPaid
 * methods fill the texts and then pick one layout through the private show/hide helpers. mPayType
 * carries the payment label from showPaidSuccessView into later showPaidUpdateView calls. Clicks
 * on the cost-detail, invoice and refund rows are bound by the ViewInject annotations and
 * forwarded to the PaidListener given to setListener; with no listener set, the clicks do nothing.
 */
package com.didi.car.ui.component;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.didi.car.model.CarWxAgentPayStatus;
import com.didi.common.base.BaseLayout;
import com.didi.common.config.Preferences;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.util.TextUtil;
import com.didi.frame.business.Business;
import com.didi.frame.business.OrderHelper;
import com.garvidor.didi.psnger.R;

import net.tsz.afinal.annotation.view.ViewInject;

import x.ImageView;

public class CarWaitForArrivalPaidView extends BaseLayout {
    /**
     * Each click attribute names the public method with a View parameter that receives the click,
     * so these method names have to stay in step with the annotations.
     */
    @ViewInject(click = "onCostDetailClicked", id = R.id.wait_for_arrival_car_paid_layout_cost_detail)
    private LinearLayout mTxtDetail;
    @ViewInject(click = "onInvoiceClicked", id = R.id.wait_for_arrival_car_paid_layout_invoice)
    private LinearLayout mTxtInvoice;
    @ViewInject(click = "onApplyRefundClicked", id = R.id.wait_for_arrival_car_paid_layout_apply_refund)
    private LinearLayout mLayoutRefund;

    @ViewInject(id = R.id.wait_for_arrival_car_paid_tips_layout)
    private LinearLayout mLayoutPaidTips;
    @ViewInject(id = R.id.wait_for_arrival_car_paid_txt_cost)
    private TextView mTxtCost;
    @ViewInject(id = R.id.wait_for_arrival_car_paid_txt_cost_yuan)
    private TextView mTxtCostYuan;

    @ViewInject(id = R.id.wait_for_arrival_car_op_layout)
    private LinearLayout mLayoutOp;
    @ViewInject(id = R.id.pay_type_tip)
    private TextView mTxtPayTypeTip;
    @ViewInject(id = R.id.wait_for_arrival_car_img_apply_refund)
    private ImageView mImgRefund;

    @ViewInject(id = R.id.pay_tip_first)
    private TextView mTxtPayTipFirst;
    @ViewInject(id = R.id.pay_tip_sencond)
    private TextView mTxtPayTipSecond;

    /**
     * Payment label reused by showPaidUpdateView; it is empty until a showPaid method fills it,
     * and both fall back to the detail_pay_success string when no label is available.
     */
    private String mPayType = "";

    private PaidListener mListener;

    /**
     * onPaidPayClicked is reached only through onPayBtnClicked, which no annotation in this class
     * binds to a view.
     */
    public interface PaidListener {
        void onPaidCostDetailClicked();

        void onPaidPayClicked();

        void onPaidApplyRefund();

        void onPaidInvoiceClicked();
    }

    public CarWaitForArrivalPaidView(Context context) {
        super(context);
        initView();
    }

    public CarWaitForArrivalPaidView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CarWaitForArrivalPaidView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Reads mTxtInvoice directly, so it relies on the injected fields being set by the superclass
     * constructor; the invoice row shows when the flier invoice switch preference is on or the
     * current business is Car, and is gone otherwise.
     */
    private void initView() {
        if (Preferences.getInstance().isFlierInvoiceSwitch() || OrderHelper.getBusiness() == Business.Car) {
            mTxtInvoice.setVisibility(View.VISIBLE);
        } else {
            mTxtInvoice.setVisibility(View.GONE);
        }
    }

    /**
     * Tips state: the tip lines are shown while the operations row and both cost texts are hidden,
     * so a cost already written to mTxtCost stays set but is not visible.
     */
    private void showPaidFailureView() {
        show(mLayoutPaidTips);
        hide(mLayoutOp);
        hide(mTxtCostYuan);
        hide(mTxtCost);
    }

    /**
     * Success state, the exact inverse of the tips state: operations row and cost texts shown,
     * tips hidden.
     */
    private void showPaidSuccessView() {
        show(mLayoutOp);
        show(mTxtCostYuan);
        show(mTxtCost);
        hide(mLayoutPaidTips);
    }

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

    @Override
    protected int onInitLayoutResId() {
        return R.layout.car_wait_for_arrival_paid_bar;
    }

    public void onInvoiceClicked(View view) {
        if (mListener != null) {
            mListener.onPaidInvoiceClicked();
        }
    }

    public void onPayBtnClicked(View view) {
        if (mListener != null) {
            mListener.onPaidPayClicked();
        }
    }

    public void setListener(PaidListener listener) {
        mListener = listener;
    }

    public void setOnPayClicked(View.OnClickListener listener) {
    }

    /**
     * The cost is written even though the tips layout hides it, so it is already in place if a
     * later update switches to the success layout.
     */
    public void showPaidFailureView(String cost) {
        mTxtCost.setText(cost);
        showPaidFailureView();
    }

    /**
     * Example: an empty payment and a null status give the detail_pay_success label and the
     * success layout. A status whose status field is 2 keeps the same label, fills the tips from
     * wxAgentSubject and wxAgentMsg or their default strings, and shows the tips layout instead.
     */
    public void showPaidSuccessView(String cost, String payment, CarWxAgentPayStatus status) {

        if (!TextUtil.isEmpty(payment)) {
            mPayType = payment;
        } else {
            mPayType = ResourcesHelper.getString(R.string.detail_pay_success);
        }
        mTxtCost.setText(cost);
        if (status != null && status.status == 2) {
            mTxtPayTypeTip.setText(mPayType);
            mTxtPayTipFirst.setText(TextUtils.isEmpty(status.wxAgentSubject) ? ResourcesHelper.getString(R.string.wxagent_pay_wait_first_tip) : status.wxAgentSubject);
            mTxtPayTipSecond.setText(TextUtils.isEmpty(status.wxAgentMsg) ? ResourcesHelper.getString(R.string.wxagent_pay_wait_second_tip) : status.wxAgentMsg);
            showPaidFailureView();
        } else {
            mTxtPayTypeTip.setText(mPayType);
            showPaidSuccessView();
        }
    }

    /**
     * Unlike showPaidSuccessView, any non-null status shows the tips layout; the tip texts are
     * replaced only when status.status is 0, otherwise the texts from an earlier call stay. A null
     * status switches to the success layout.
     */
    public void showPaidUpdateView(CarWxAgentPayStatus status) {
        if (TextUtil.isEmpty(mPayType))
            mPayType = ResourcesHelper.getString(R.string.detail_pay_success);
        if (status != null) {
            if (status.status == 0) {
                mTxtPayTipFirst.setText(status.wxAgentTitle);
                mTxtPayTipSecond.setText(status.wxAgentMsg);
            }
            mTxtPayTypeTip.setText(mPayType);
            showPaidFailureView();
        } else {
            // 更新状态为支付成功
            mTxtPayTypeTip.setText(mPayType);
            showPaidSuccessView();
        }
    }

    /**
     * visible takes a View visibility constant such as View.GONE; enable decides whether the
     * refund row reacts to taps.
     */
    public void showRefundLayout(int visible, boolean enable) {
        mLayoutRefund.setVisibility(visible);
        mLayoutRefund.setEnabled(enable);
    }

    /**
     * The resource is decoded into a new bitmap on each call, so resId should point to a bitmap
     * image; BitmapFactory cannot decode XML drawables.
     */
    public void updateRefundImg(int resId) {
        mImgRefund.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                resId));
    }
}
