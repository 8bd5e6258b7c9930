/*
 * Bill and payment panel for one order. setOrderTotalCount takes an OrderBill and the order state
 * and fills, in order, the total, the fee rows (not for cancelled orders), the voucher row, the
 * payment channel list and the pay button label. The preselected channel is also handed to the
 * PaymentManager singleton. Pay and voucher clicks are forwarded to a CostDetailListener;
 * setListener also passes that listener to the pay method view as its selection listener.
 */
package com.didi.ddrive.ui.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.didi.common.base.BaseLayout;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.util.Utils;
import com.didi.ddrive.model.OrderState;
import com.didi.ddrive.net.http.response.FeeItem;
import com.didi.ddrive.net.http.response.OrderBill;
import com.didi.ddrive.net.http.response.OrderBill.PayChannelItem;
import com.didi.ddrive.payment.PaymentManager;
import com.didi.ddrive.ui.component.DDriveCostDetailItemsView.Item;
import com.didi.ddrive.ui.component.SingleSelectionListView.OnSelectListener;
import com.garvidor.didi.psnger.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import x.Button;

public class DDriveCostDetailView extends BaseLayout {

    private CostDetailListener mListener;

    @ViewInject(id = R.id.cost_detail_txt)
    private DDriveCostDetailItemsView mViewDetailItems;

    private FeeItem[] mFeeItems;

    @ViewInject(id = R.id.detail_type_tip)
    private TextView mDetailTypeTip;

    @ViewInject(id = R.id.cost_detail_txt_tips)
    private TextView mTotalTip;

    @ViewInject(id = R.id.cost_detail_txt_cost)
    private TextView mTxtCost;

    @ViewInject(id = R.id.cost_pay)
    private DDriveOrderPayView mViewOrderPay;
    
    @ViewInject(id = R.id.pay_method_view)
    private DDriveOrderPayMethodView mPayMethodView;

    @ViewInject(click = "onPayClicked", id = R.id.cost_detail_btn_pay)
    private Button mBtnPay;
    
    @ViewInject(id = R.id.ddrive_order_pay_line)
    private View voucherLine;

    public DDriveCostDetailView(Context context) {
        super(context);
        init();
    }

    public DDriveCostDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DDriveCostDetailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    /**
     * Formats a string resource with arguments; for example ddrive_pay_btn takes the amount string
     * built in updatePayBtnInformation.
     */
    private String getString(int resId, Object... args) {
    	return getResources().getString(resId, args);
    }


    /**
     * Captures the item type so each click reports the type of the row it was attached to.
     */
    private OnClickListener getItemClickListener(final String stringItemType) {
        return new OnClickListener() {

            @Override
            public void onClick(View v) {
                onPayItemViewClicked(v, stringItemType);
            }
        };
    }

    /**
     * Captures ids for onCostDetailCouponsClicked; the voucher rows built in this class pass null.
     */
    private OnClickListener getTicketClickListener(final String ids) {
        return new OnClickListener() {

            @Override
            public void onClick(View v) {
                onPayCouponsViewClicked(v, ids);
            }
        };
    }

    private void init() {
    }
    
    /**
     * Any non-zero amount is valid, negative ones included; the comparison is exact, with no
     * tolerance.
     */
    private boolean isValid(double total) {
    	return total != 0.0;
    }

    public void setOrderDetailTitle(String title) {
        mDetailTypeTip.setText(title);
    }

    private void setText(TextView textView, String text) {
        if (!TextUtils.isEmpty(text)) {
            textView.setText(text);
        }
    }

    /**
     * The cast throws ClassCastException unless the listener also implements OnSelectListener; a
     * null listener passes the cast.
     */
    public void setListener(CostDetailListener listener) {
        mListener = listener;
        
        mPayMethodView.setOnSelectionListener((OnSelectListener) listener);
    }

    public void onPayCouponsViewClicked(View v, String ids) {
        if (mListener != null) {
            mListener.onCostDetailCouponsClicked(ids);
        }
    }

    public void onPayItemViewClicked(View v, String stringItemType) {
        if (mListener != null) {
            mListener.onItemTypeChecked(stringItemType);
        }
    }

    /**
     * Named in mBtnPay's ViewInject click attribute, so this name and its (View) signature are
     * what bind the pay button.
     */
    public void onPayClicked(View v) {
        if (mListener != null) {
            mListener.onCostDetailPayClicked();
        }
    }

    public void onPayTypeChecked(View v) {
        if (mListener != null) {
            mListener.onCostDetailPayTypeChecked();
        }
    }

    public void onInstructionClicked(View v) {
        if (mListener != null) {
            mListener.onCostDetailInstructionClicked();
        }
    }

    @Override
    protected int onInitLayoutResId() {
        return R.layout.ddrive_cost_detail_view;
    }
    
    /**
     * Rows are built only for non-zero fees; if none qualify, setItems is skipped and the view
     * keeps its previous rows.
     */
    private void updateFeeItem(FeeItem[] feeItems) {
        List<Item> items = new ArrayList<DDriveCostDetailItemsView.Item>();
        String yuan = getString(R.string.pay_yuan);
        
        if (null != feeItems) {
            for (FeeItem item : feeItems) {
            	 
                if (isValid(item.money)) {
                    String cost = Utils.transferToTwoDicmal((float) item.money);
                    items.add(new Item(item.label + item.detail , cost + yuan));
                }
            }
        }
        if (items.size() > 0) {
            mViewDetailItems.setItems(items);
        }
    }
    
    /**
     * Only channels with type 2 or lower are listed; the selection is applied after the data so it
     * refers to the new list.
     */
    private void updatePayMethodView(PayChannelItem[] channelItems ,PayChannelItem channelChoosed) {
    	
    	List<PayChannelItem> list = new ArrayList<OrderBill.PayChannelItem>();
    	
    	if (channelItems != null) {
    		for (PayChannelItem item : channelItems) {
    			if(	item.type <= 2) {
    			    list.add(item);
    			}
			}
    	}
    	mPayMethodView.setData(list);
    	mPayMethodView.setSelection(channelChoosed);
    }
   
	/**
	 * The chosen channel is computed once and shared by PaymentManager, the method list and the
	 * pay button, so all three show the same channel.
	 */
	public void setOrderTotalCount(OrderBill bill , OrderState state) {

		setText(mTxtCost, Utils.transferToTwoDicmal((float) bill.totalMoney));

		if(state != OrderState.CANCEL){
			mFeeItems = bill.feeItems;
			updateFeeItem(mFeeItems);
			mTotalTip.setText(ResourcesHelper.getString( R.string.ddrive_detail_total_cost));
		}else {
			mTotalTip.setText(ResourcesHelper.getString( R.string.waiting_fee));
		}
		updateVoucherView(state, bill.voucherId, bill.voucherAmount);

		PayChannelItem channelChoosed = getChannelChoosed(bill);
    	PaymentManager.getInstance().setPayChannel(channelChoosed);
		updatePayMethodView(bill.channelItems,channelChoosed);
		
		updatePayBtnInformation(bill, channelChoosed);
	}
	
	/**
	 * A new bill has no preselected channel (null); otherwise the first channel in the bill's
	 * array is taken, and an empty or null array also gives null.
	 */
	private PayChannelItem getChannelChoosed(OrderBill orderBill) {
		PayChannelItem channel = null;
		if (!orderBill.isNew && orderBill.channelItems != null && orderBill.channelItems.length > 0) {
			channel = orderBill.channelItems[0];
		}
		return channel;
	}
	
	/**
	 * An amount of exactly 0 shows "0"; others are formatted. With no channel the generic label is
	 * used; type 1 and CHANNEL_WX pick their own labels, and any other type leaves the button text
	 * unchanged.
	 */
	public void updatePayBtnInformation(OrderBill bill, PayChannelItem currentChannel) {

		String factPrice = bill.shouldPayFee == 0?"0":Utils.transferToTwoDicmal((float) bill.shouldPayFee);
		
		if (currentChannel == null) {
			setText(mBtnPay, getString(R.string.ddrive_pay_btn, factPrice));
		} else {
			if (currentChannel.type == 1) { // ali
				setText(mBtnPay, getString(R.string.ddrive_ali_pay_btn, factPrice));
			} else if (currentChannel.type == PaymentManager.CHANNEL_WX) { // weixin
				setText(mBtnPay, getString(R.string.ddrive_wx_pay_btn, factPrice));
			}
		}
	}
	
	
	/**
	 * Old voucher rows are removed first so repeated calls do not stack them. For orders that are
	 * not cancelled, an id of 0 adds a row with no amount, an id above 0 adds a row with the
	 * formatted amount, and other negative ids besides -1 show the separator with no row.
	 */
	private void updateVoucherView(OrderState state , long userVoucherId, double paymVoucherAmount) {
		
		mViewOrderPay.removeAllViews();
		
		if(state == OrderState.CANCEL){
		    //cancelled order does not display voucher
			hide(voucherLine);
		} else {
			//voucher id -1 hides the voucher line
			if (userVoucherId == -1) {
				hide(voucherLine);
			} else {
				show(voucherLine);
			}
			//handle usable voucher
			if(userVoucherId == 0) {
		        mViewOrderPay.addPayItemView(getString(R.string.ddrive_voucher_deduction), null,
		                getTicketClickListener(null));
			} else if (userVoucherId > 0) {
				String disCount = Utils.transferToTwoDicmal(paymVoucherAmount);
				mViewOrderPay.addPayItemView(getString(R.string.ddrive_voucher_deduction), disCount,
		                getTicketClickListener(null));
			}
		}
	}

    /**
     * Callbacks for this panel; onItemTypeChecked and onCostDetailPayTypeChecked fire only when
     * the matching public handlers are invoked.
     */
    public interface CostDetailListener {
        public void onItemTypeChecked(String stringItemType);

        public void onCostDetailPayTypeChecked();

        public void onCostDetailInstructionClicked();

        public void onCostDetailCouponsClicked(String ids);

        public void onCostDetailPayClicked();
    }
}
