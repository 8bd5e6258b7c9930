/*
 * Builds a cost breakdown screen: a title bar with back and right actions, a list of fee rows, a
 * second list of orange deduction rows, a total and a price-instruction entry. One setup overload
 * takes an estimate response and shows whole-yuan rounded figures; the other takes a paid bill's
 * fee items, deductions and payment type. Clicks on the title bar sides and on the instruction
 * layout are forwarded to CostDetailControllerListener. setListener should be called before the
 * title bar is usable, because the title handlers call the listener without a null check.
 */
package com.didi.ddrive.ui.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.didi.common.base.BaseLayout;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.util.Utils;
import com.didi.ddrive.net.http.response.DrivePrePriceResponse;
import com.didi.ddrive.net.http.response.FeeItem;
import com.didi.ddrive.ui.component.DDriveCostDetailItemsView.Item;
import com.didi.frame.titlebar.TitleBar;
import com.garvidor.didi.psnger.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * Cost detail page
 */
public class DDriveCostDetailControllerView extends BaseLayout implements OnClickListener {

    @ViewInject(id = R.id.total_cost_view)
    private ViewGroup mTotalCost;
    
    @ViewInject(id = R.id.cost_detail_paied_yuan)
    private View mYuan;

    @ViewInject(id = R.id.cost_detail_items_txt)
    private DDriveCostDetailItemsView mViewItems;

    @ViewInject(id = R.id.cost_detail_coupon_items_txt)
    private DDriveCostDetailItemsView mViewCouponItems;
    
    @ViewInject(id = R.id.cost_detail_txt_cost)
    private TextView mTotalCostFee;

    @ViewInject(id = R.id.cost_detail_paid_txt_cost)
    private TextView mTxtPaidCost;

    @ViewInject(id = R.id.cost_detail_price_instruction_layout)
    private ViewGroup mLayoutInstruction;

    @ViewInject(id = R.id.cost_detail_tips)
    private TextView mTxtTips;
    
    @ViewInject(id = R.id.detail_type_tip)
    private TextView mTypeTip;
    
    @ViewInject(id = R.id.cost_detail_title_bar)
    private TitleBar mTitleBar;

    /**
     * Current dispute state; it starts at NO_DISSENT, whose label is the one put on the title
     * bar's right side in init.
     */
    private Dissent mDissent = Dissent.NO_DISSENT;

    private CostDetailControllerListener mListener;

    /**
     * Each constant carries the string resource id used as the title bar's right label;
     * HANDLED_DISSENT carries 0 instead of an id.
     */
    enum Dissent {
    	NO_DISSENT(R.string.detail_fee_dissent),HAS_DISSENT(R.string.detail_fee_dissent_confirm)
    	                      ,CONFIRM_DISSENT(R.string.detail_fee_dissent_handled),HANDLED_DISSENT(0);
    	private int mTextId;
    	Dissent(int res) {
    		mTextId = res;
    	}
    	
    	public int getTextId() {
    		return mTextId;
    	}
    	
    	/**
    	 * Steps NO_DISSENT to HAS_DISSENT to CONFIRM_DISSENT to HANDLED_DISSENT; calling it on
    	 * HANDLED_DISSENT returns null, so callers must handle null after the last step.
    	 */
    	public Dissent next() {
    		switch (this) {
			case NO_DISSENT:
				return HAS_DISSENT;
			case HAS_DISSENT:
				return CONFIRM_DISSENT;
            case CONFIRM_DISSENT:
            	return HANDLED_DISSENT;
			default:
				break;
			}
    		return null;
    	}
    }
    
    public DDriveCostDetailControllerView(Context context) {
        super(context);
        init();
    }

    public DDriveCostDetailControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DDriveCostDetailControllerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    protected int onInitLayoutResId() {
        return R.layout.ddrive_cost_detail;
    }

    private String getString(int resId) {
        return getResources().getString(resId);
    }

    /**
     * Uses mTitleBar and mLayoutInstruction right after super() returns, so those fields must
     * already be set during base-class construction or these calls throw NullPointerException.
     */
    private void init() {
    	final TitleBar title = mTitleBar;
    	title.setTitle(R.string.paid_detail);
    	title.showLeftBackDrawable(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                onTitleLeftClicked(v);
            }
        });
    	// The right action is wired with the NO_DISSENT label and then hidden at once, so it
    	// appears only if something shows it again.
    	title.setRightText(Dissent.NO_DISSENT.getTextId(), new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                onTitleRightClicked(v);
            }
        });
    	title.hideRight();
        mLayoutInstruction.setOnClickListener(this);
    }
    
    /**
     * No null check: a click before setListener throws NullPointerException; the same holds for
     * the right-side handler below.
     */
    protected void onTitleLeftClicked(View v) {
        mListener.onTitleLeftClicked(v);
    }

    protected void onTitleRightClicked(View v) {
    	mListener.onTitleRightClicked(v);
    }
    
    /**
     * Empty or null text leaves the view's previous text in place.
     */
    private void setText(TextView textView, String text) {
        if (!TextUtils.isEmpty(text)) {
            textView.setText(text);
        }
    }

    public void hideRuleEntrance() {
        mLayoutInstruction.setVisibility(View.GONE);
    }

    /**
     * Estimate view: fees and total are rounded to whole yuan, while the voucher limit goes
     * through Utils.transferToTwoDicmal and has no minus sign.
     */
    public void setup(DrivePrePriceResponse response) {
        mTypeTip.setText(ResourcesHelper.getString(R.string.ddrive_estimate_detail_cost));
    
        // Math.round on a double gives a long, cast to int; for example 87.4 becomes 87 and 87.5
        // becomes 88.
        int totalPrice = (int) Math.round(response.totalMoney);

        String yuan = getString(R.string.pay_yuan);

        List<Item> items = new ArrayList<DDriveCostDetailItemsView.Item>();
        
        final FeeItem[] feeItems = response.feeItems;
        if (null != feeItems) {
	        for (FeeItem item : feeItems) {
	            // Only positive fees get a row; zero and negative amounts are dropped.
	            if (item.money > 0) {
	                int k = (int) Math.round(item.money);
	                items.add(new Item(item.label, k + yuan));
	            }
	        }
        }

        mViewItems.setItems(items);

        List<Item> couponItems = new ArrayList<DDriveCostDetailItemsView.Item>();
        if (response.voucherLimit > 0) {
            String couponPrice = Utils.transferToTwoDicmal(response.voucherLimit);
            Item item = new Item(getString(R.string.ddrive_voucher_deduction), couponPrice + yuan);
            item.color = R.color.orange;
            couponItems.add(item);
        }

        // The deduction list is hidden when there is no voucher row, so an earlier setup's rows do
        // not stay visible.
        if (couponItems.size() > 0) {
            mViewCouponItems.setItems(couponItems);
            mViewCouponItems.setVisibility(View.VISIBLE);
        } else {
            mViewCouponItems.setVisibility(View.GONE);
        }
        
        // Concatenating with "" turns the int into its decimal string, for example "88".
        mTotalCostFee.setText("" + totalPrice);
        mTotalCost.setVisibility(View.VISIBLE);
    }

    /**
     * 
     * @param feeItems
     *            费用项
     * @param totalCost
     *            实付总费用
     * @param couponDeduction
     *            抵用券总费用
     *            
     */

    public void setup(FeeItem[] feeItems, double totalCost, double couponDeduction, double payExtraType,
            double payExtraAmount) {

        // Paid-bill view: every non-zero fee gets a row, negative ones included, labelled with the
        // item label followed by its detail text.
        setText(mTxtPaidCost, Utils.transferToTwoDicmal((float) totalCost));
        String yuan = getString(R.string.pay_yuan);
        List<Item> items = new ArrayList<DDriveCostDetailItemsView.Item>();
        if (null != feeItems) {
            for (FeeItem item : feeItems) {
                if (item.money != 0) {
                    String price = Utils.transferToTwoDicmal((float) item.money);
                    items.add(new Item(item.label + item.detail, price + yuan));
                }
            }
        }
        mViewItems.setItems(items);

        List<Item> couponItems = new ArrayList<DDriveCostDetailItemsView.Item>();
        // Deductions are shown with a leading minus, for example "-" + formatted amount + the yuan
        // string.
        if (couponDeduction > 0) {
            String price = Utils.transferToTwoDicmal((float) couponDeduction);
            Item item = new Item(getString(R.string.ddrive_voucher_deduction), "-" + price + yuan);
            item.color = R.color.orange;
            couponItems.add(item);
        }
        // payExtraType values 1, 2 and 3 pick the ali, wx and cash description strings; any other
        // value leaves payType null, so no row is added even when the amount is positive.
        if (payExtraAmount > 0) {
            String payType = null;
            if (payExtraType == 1) {
                payType = ResourcesHelper.getString(R.string.ddrive_ali_pay_des);
            } else if (payExtraType == 2) {
                payType = ResourcesHelper.getString(R.string.ddrive_wx_pay_des);
            } else if (payExtraType == 3) {
                payType = ResourcesHelper.getString(R.string.ddrive_cash_pay_des);
            }

            if (!TextUtils.isEmpty(payType)) {
                String price = Utils.transferToTwoDicmal((float) payExtraAmount);
                Item item = new Item(payType, "-" + price + yuan);
                item.color = R.color.orange;
                couponItems.add(item);
            }
        }
        // Unlike the estimate setup, this never changes the deduction list's visibility, and with
        // no deduction rows the list keeps whatever it showed before.
        if (couponItems.size() > 0) {
            mViewCouponItems.setItems(couponItems);
        }
    }

    /**
     * Hides the paid amount text and its yuan unit view.
     */
    public void showTotalCost() {
        mTxtPaidCost.setVisibility(View.GONE);
        mYuan.setVisibility(View.GONE);
    }
    
    public void hideTitle() {
    	if(mTitleBar != null) {
    		mTitleBar.setVisibility(View.GONE);
    	}
    }

    public void setListener(CostDetailControllerListener listener) {
        mListener = listener;
    }

    /**
     * Only the instruction layout registers this class as its click listener, in init; other views
     * reaching here are ignored.
     */
    @Override
    public void onClick(View v) {
        if (v == mLayoutInstruction) {
            if (mListener != null) {
                mListener.onCostDetailInstructionClicked(v);
            }
        }
    }
    
    /**
     * Overrides the tip text that setup(DrivePrePriceResponse) writes.
     */
    public void setTipText(String text) {
    	mTypeTip.setText(text);
    }
    
    public interface CostDetailControllerListener {
        public void onCostDetailInstructionClicked(View v);

        public void onTitleLeftClicked(View v);
        
        public void onTitleRightClicked(View v);
    }
}
