/*
 * Shows a taxi fare breakdown and the payment panel under it: fee lines, a total, a coupon row, a
 * balance-deduction row, an enterprise-account checkbox, a pay-way picker and a confirm button.
 * setTaxiFeeDetail fills the list and total, then peformPaySaleInfo reads the current taxi order's
 * prepay info and asks the server for pay-sale info. Each reply goes to updateCompanyInfo, which
 * redraws the coupon, enterprise, confirm and deduction rows. Later changes to the checkbox or pay
 * way, or a cheating report, go through updateConfirmButton, which repeats the request. taxiOrder,
 * ticketId, enterpriseStatus, mTicketStateFlag and firstRequstPayInfo carry state between these
 * calls.
 */
package com.didi.taxi.ui.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.didi.common.helper.ResourcesHelper;
import com.didi.common.net.ResponseListener;
import com.didi.common.ui.component.UiHelper;
import com.didi.common.util.NumberUtil;
import com.didi.common.util.WindowUtil;
import com.didi.frame.business.Business;
import com.didi.frame.business.OrderHelper;
import com.didi.taxi.model.TaxiCoupon;
import com.didi.taxi.model.TaxiFeeDetail;
import com.didi.taxi.model.TaxiFeeDetail.TaxiFeeDetailItem;
import com.didi.taxi.model.TaxiLivePaySale;
import com.didi.taxi.model.TaxiOrder;
import com.didi.taxi.model.TaxiPrePayInfo;
import com.didi.taxi.net.TaxiRequest;
import com.garvidor.didi.psnger.R;

import java.util.ArrayList;

import x.Button;
import x.ImageView;

/**
 * Inflates its layout into itself, so this view is both the container and the root of
 * taxi_cost_detail.
 */
public class TaxiCostDetailItemsView extends RelativeLayout {

    private ListView taxiFeeDetailListView;
    private TextView tvTaxiTotalFeeName;
    private TextView tvTaxiTotalFee;
    private x.RelativeLayout rlTaxiTicket;
    private View imgTicketArrow;
    private TextView tvTaxiTicket;
    private x.RelativeLayout rlTaxiDeduction;
    private TextView tvTaxiDeduction;
    private ImageView line ; 
    private CheckBox cbCompanyAccout;
    private TextView tvCompanyPayInfo;
    private Button btPayConfirm;

    private TaxiFeeDetail taxiFeeDetail;

    private TaxiCostDetailListener mListener;
    
    private ViewGroup payWayLineLayout;
    private TaxiWaitForArrivalPayWayView payWayLayout;
    
    /**
     * Both flags are bits of mTicketStateFlag; they don't overlap, so adding them equals OR-ing
     * them (0x1000 + 0x01 = 0x1001).
     */
    private static final int PAY_TICKET_CLOSE = 0x01; // 优惠券使用状态
    private static final int PAY_TICKET_CHEAT = 0x1000; // 解决防作弊时,界面优惠券的显示
    
    /**
     * Starts at 0, so the coupon row follows the server flags until onTicketCheatingFound assigns
     * it; nothing in this class resets it afterwards.
     */
    private int mTicketStateFlag;
    /**
     * Copied from the order's prepay info before each request, and from the server reply while the
     * enterprise account is not in effect; sent as the ticket to price.
     */
    private String ticketId = null;
    /**
     * Loaded from the order's prepay info before each request; updateConfirmButton sends it only
     * while the checkbox is checked.
     */
    private int enterpriseStatus = 0; // 0-非企业用户， 1-正常的企业用户,展示，并且默认选中 2-欠费的企业用户(false)
    
    /**
     * Fetched again from OrderHelper at the start of every request; updateCompanyInfo and
     * onTicketCheatingFound read this stored copy.
     */
    private TaxiOrder taxiOrder;

    public TaxiCostDetailItemsView(Context context) {
        super(context);
        init();
    }

    public TaxiCostDetailItemsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TaxiCostDetailItemsView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Stays true until the first server reply is handled; it gates the one-time checkbox default
     * in peformPaySaleInfo and the one-time checkbox visibility in updateCompanyInfo.
     */
    private boolean firstRequstPayInfo = true;

    private void init() {
        initViews();
        setListeners();
    }

    private void initViews() {

        LayoutInflater inflater =LayoutInflater.from(getContext());
        // With this view passed as root, the inflated children are attached to it and the returned
        // view is this view, so the lookups below search this view's tree.
        View view = inflater.inflate(R.layout.taxi_cost_detail,this);

        taxiFeeDetailListView = (ListView) view.findViewById(R.id.taxi_fee_detail_list);

        tvTaxiTotalFeeName = (TextView) view.findViewById(R.id.taxi_total_fee_name);

        tvTaxiTotalFee = (TextView) view.findViewById(R.id.taxi_total_fee_count);

        rlTaxiTicket = (x.RelativeLayout) view.findViewById(R.id.taxi_ticket_rl);

        imgTicketArrow = view.findViewById(R.id.taxi_cost_ticket_arrow);

        tvTaxiTicket = (TextView) view.findViewById(R.id.taxi_ticket_count);

        cbCompanyAccout = (CheckBox) view.findViewById(R.id.taxi_cost_pay_checkbox);

        tvCompanyPayInfo = (TextView) view.findViewById(R.id.taxi_cost_pay_tv);

        btPayConfirm = (Button) view.findViewById(R.id.taxi_cost_pay_confirm);
        
        rlTaxiDeduction = (x.RelativeLayout) view.findViewById(R.id.taxi_deduction_rl);
        tvTaxiDeduction = (TextView) view.findViewById(R.id.taxi_deduction_count);
        
        line = (ImageView) view.findViewById(R.id.taxi_ticket_line_top);
        
        payWayLineLayout = (ViewGroup) view.findViewById(R.id.pay_way_line_layout);
        payWayLayout = (TaxiWaitForArrivalPayWayView) view.findViewById(R.id.pay_way_layout);
        
        // 屏蔽touch事件
        UiHelper.shieldTouchEvent(view);

    }


    private void setListeners(){

        btPayConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // mListener must be set through setListener before the user can tap the button or
                // the coupon row.
                mListener.onPaySubmit();
            }
        });

        rlTaxiTicket.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mListener.onTicketClicked();
            }
        });

        tvCompanyPayInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggling the box fires its change listener, so tapping the text also sends a new
                // pay-sale request.
                cbCompanyAccout.setChecked(!cbCompanyAccout.isChecked());
            }
        });
        
        cbCompanyAccout.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                // Any change of the enterprise checkbox re-prices the order with the new
                // enterprise status.
                updateConfirmButton();
            }
        });
        
        payWayLayout.setListener(new TaxiWaitForArrivalPayWayView.OnEnterprisePayWayChangedListener() {
            
            @Override
            public void onEnterPrisePayWayChanged(boolean flag) {
                updateConfirmButton(); 
                // When the checkbox is hidden (status 1 hides it), the pay-way picker drives its
                // checked state so getEnterpriseStatus still follows the user's choice. The
                // request above runs first with the old state; if setChecked changes it, the
                // checkbox listener sends a second request.
                if (!cbCompanyAccout.isShown()) {
                    cbCompanyAccout.setChecked(flag);
                }
            }
        });
    }

    /**
     * Callbacks for the two actions this view leaves to its owner: confirming payment and opening
     * coupon selection.
     */
    public interface TaxiCostDetailListener {
        void onPaySubmit();

        void onTicketClicked();
    }

    public void setListener(TaxiCostDetailListener listener) {
        mListener = listener;
    }

    public void setTaxiFeeDetail(TaxiFeeDetail taxiFeeDetail) {
        setTaxiFeeDetail(taxiFeeDetail, true);
    }

    /**
     * With isRequestPayInfo false only the list and total are refreshed and no server request is
     * made.
     */
    public void setTaxiFeeDetail(TaxiFeeDetail taxiFeeDetail,boolean isRequestPayInfo) {
        this.taxiFeeDetail = taxiFeeDetail;
        // The breakdown list is shown only with more than one item; a null, empty or one-item list
        // hides it and swaps the header text, e.g. one item gives GONE and the no-detail label.
        if (taxiFeeDetail.mTaxiFeeItems != null && taxiFeeDetail.mTaxiFeeItems.size() > 1) {
            taxiFeeDetailListView.setVisibility(View.VISIBLE);
            TaxiFeeDetailAdatpter taxiCostDetailAdatpter = new TaxiFeeDetailAdatpter(getContext(), taxiFeeDetail.mTaxiFeeItems);
            taxiFeeDetailListView.setAdapter(taxiCostDetailAdatpter);
            // 总费用明细 
            tvTaxiTotalFeeName.setText(ResourcesHelper.getString(R.string.detail_total_cost));
        } else {
            taxiFeeDetailListView.setVisibility(View.GONE);
            // 总费用明细
            tvTaxiTotalFeeName.setText(ResourcesHelper.getString(R.string.detail_total_cost_detail_none));
        }
        // Runs in both branches, after the adapter and visibility are set.
        UiHelper.setListViewHeightBasedOnChildren(taxiFeeDetailListView); 

        // 总费用
        tvTaxiTotalFee.setText(NumberUtil.changeF2Y(taxiFeeDetail.mTotal));

        // The request also reads the current order and pay ways, so the coupon and confirm rows
        // are redrawn from its reply.
        if(isRequestPayInfo){
            peformPaySaleInfo(taxiFeeDetail);
        }
    }

    /**
     * 判断企业账户是否可用
     */
    private boolean isEnterpriseAvaible(TaxiLivePaySale paySale) {
        // True only when the box is checked and the server reports status 1; an unchecked box or
        // status 0 or 2 counts as not in effect.
        if (cbCompanyAccout.isChecked() && paySale.enterpriseStatus == 1) {
            return true;
        }
        return false;
    }

    public boolean isEnterpriseChecked(){
        return cbCompanyAccout.isChecked();
    }
    
    /**
     * Maps the picker's current channel id to a confirm-button label; any id not listed returns 0,
     * which the caller swaps for the generic label.
     */
    private int getPayConfirmLabel() {
        int resId = 0;
        int payWay = payWayLayout.getCurrentPayChannelId();
        switch (payWay) {
            case 125:
                resId = R.string.pay_confirm_per_yuan_txt;
                break;
            case 127:
                resId = R.string.pay_confirm_wx_yuan_txt;
                break;
            case 128:
                resId = R.string.pay_confirm_zfb_yuan_txt;
                break;
            case 132:
                resId = R.string.pay_confirm_qq_yuan_txt;
                break;
            default:
                break;
        }
        return resId;
    }

    private void updateCompanyInfo(TaxiLivePaySale mPaySale) { 
        // Creates prepay info when the coupon has none, so the writes below have an object to
        // fill.
        if(taxiOrder.getCoupon()!=null && taxiOrder.getCoupon().mPreInfo == null){
            
            taxiOrder.getCoupon().mPreInfo = new TaxiPrePayInfo();
        }
        
        // Without the enterprise account in effect, the ticket chosen by the server is stored on
        // the order and in ticketId so the next request sends it; with it in effect the stored
        // ticket is left unchanged.
        if(!isEnterpriseAvaible(mPaySale)){
            taxiOrder.getCoupon().mPreInfo.ticketId = mPaySale.ticketId;
            taxiOrder.getCoupon().mPreInfo.ticketFlag = mPaySale.ticketFlag;
            taxiOrder.getCoupon().mPreInfo.ticketPageUrl = mPaySale.ticketPageUrl;
            taxiOrder.getCoupon().mPreInfo.ticketAmount = mPaySale.ticketAmount;
            ticketId = taxiOrder.getCoupon().mPreInfo.ticketId;
        }

        // 处理优惠券显示的逻辑
        if ((mTicketStateFlag & TaxiCostDetailItemsView.PAY_TICKET_CHEAT) != 0) {
            // 防作弊检查不通过，使用状态提示“不可用”
            rlTaxiTicket.setVisibility(View.VISIBLE);
            // Set by onTicketCheatingFound: 0x1001 (CLOSE bit set) shows the cheating text, makes
            // the row unclickable and hides the arrow; 0x1000 shows the select text and keeps the
            // row clickable.
            if ((mTicketStateFlag & TaxiCostDetailItemsView.PAY_TICKET_CLOSE) != 0){
                tvTaxiTicket.setTextColor(getResources().getColor(R.color.black));
                tvTaxiTicket.setText(ResourcesHelper.getString(R.string.pay_ticket_cheating));
                rlTaxiTicket.setClickable(false);
                imgTicketArrow.setVisibility(View.INVISIBLE);
            } else {
                // 带出默认的优惠券
                tvTaxiTicket.setText(ResourcesHelper.getString(R.string.selection));
                rlTaxiTicket.setClickable(true);
                imgTicketArrow.setVisibility(View.VISIBLE);
            }
        } else if (mPaySale.ticketFlag!= 0 && !isEnterpriseAvaible(mPaySale)) {
            rlTaxiTicket.setVisibility(View.VISIBLE);
            // 0---没有券 1---有券，没有最优解 2---有券，有最优解
            if (TextUtils.isEmpty(mPaySale.ticketId)) {
                tvTaxiTicket.setText(ResourcesHelper.getString(R.string.selection));
            } else {
                // Flag 2 with a ticket removes the click listener, and nothing in this class
                // attaches it again, so the row stays inert from then on.
                if (mPaySale.ticketFlag == 0x02) {
                    // 如果有最有解
                    tvTaxiTicket.setTextColor(getResources().getColor(R.color.black));
                    rlTaxiTicket.setOnClickListener(null);
                    imgTicketArrow.setVisibility(View.INVISIBLE);
                }
                // The ticket amount is shown with a leading minus sign and the currency unit, as a
                // deduction from the total.
                tvTaxiTicket.setText("-" + NumberUtil.changeF2Y(mPaySale.ticketAmount) +ResourcesHelper.getString(R.string.account_unit));
            }
        } else {
            rlTaxiTicket.setVisibility(View.GONE);
        }

        // 企业支付显示逻辑
        if(firstRequstPayInfo){
            // On the first reply only: status 0 hides the checkbox and its text, any other status
            // shows them and checks the box, which fires its listener and sends another request.
            if(mPaySale.enterpriseStatus == 0){
                cbCompanyAccout.setVisibility(View.INVISIBLE);
                tvCompanyPayInfo.setVisibility(View.INVISIBLE);
            } else {
                cbCompanyAccout.setVisibility(View.VISIBLE);
                tvCompanyPayInfo.setVisibility(View.VISIBLE);
                cbCompanyAccout.setChecked(true);
            }
            // Later replies leave the visibility and checked state to the user and the code below.
            firstRequstPayInfo = false;
        }
        // The description is only replaced when the reply has a non-empty one, so the previous
        // text stays otherwise.
        if(tvCompanyPayInfo.getVisibility() == View.VISIBLE){
            if (!TextUtils.isEmpty(mPaySale.enterpriseDesc)) {
                tvCompanyPayInfo.setText(mPaySale.enterpriseDesc);
            }
        }
        // 如果有折扣信息
        if (mPaySale.payAmount > 0) {
            // A positive payAmount takes priority over enterpriseFee: it uses the label for the
            // current pay channel with the formatted amount; without either amount the plain
            // confirm text is used.
            int resId = getPayConfirmLabel();
            if (resId == 0) {
                resId = R.string.pay_confirm_yuan_txt;
            }
            String fmt = getResources().getString(resId, NumberUtil.changeF2Y(mPaySale.payAmount));
            btPayConfirm.setText(fmt);
        } else if(mPaySale.enterpriseFee > 0){
            String fmt = getResources().getString(R.string.pay_confrim_ent_yuan_txt,NumberUtil.changeF2Y(mPaySale.enterpriseFee ));
            btPayConfirm.setText(fmt);
        }else{
            String fmt = getResources().getString(R.string.pay_confirm_txt);
            btPayConfirm.setText(fmt);
        }
        
        // 满足条件（企业付费有效、展示支付方式）：隐藏余额抵扣   正常呼车：显示余额结果
        if(isEnterpriseAvaible(mPaySale)){
            // Only the deduction row is hidden here; the divider above it keeps its last
            // visibility.
            rlTaxiDeduction.setVisibility(View.GONE);
        } else {
            // A positive balance shows the divider and the deduction row with the amount; zero or
            // a negative amount hides both.
            if ( mPaySale.balanceAmount > 0) {
                line.setVisibility(View.VISIBLE);
                rlTaxiDeduction.setVisibility(View.VISIBLE);
                tvTaxiDeduction.setText(NumberUtil.changeF2Y(mPaySale.balanceAmount) +ResourcesHelper.getString(R.string.account_unit));
                
            } else {
                line.setVisibility(View.GONE);
                // 显示余额抵扣结果,如果没有,隐藏
                rlTaxiDeduction.setVisibility(View.GONE);
            }
        }
        
        // Uses the field loaded from the order, not the reply, and runs after the first-reply
        // block, so for status 1 it hides the checkbox again and hands its checked state to the
        // picker; status 2 shows it and limits the picker to non-enterprise pay ways.
        if(enterpriseStatus == 1){
            cbCompanyAccout.setVisibility(View.INVISIBLE);
            tvCompanyPayInfo.setVisibility(View.INVISIBLE);
            payWayLayout.enableEnterprisePayWay(cbCompanyAccout.isChecked());
        }else if(enterpriseStatus == 2){
            // 欠费企业用户 
            cbCompanyAccout.setVisibility(View.VISIBLE);
            tvCompanyPayInfo.setVisibility(View.VISIBLE);
            payWayLayout.disableEnterprisePayWay();
            payWayLayout.showAllValidPayWayViews();
        }
    }

    /**
     * Re-requests with the last fee detail; does nothing before setTaxiFeeDetail has been called.
     */
    public void peformPaySaleInfo() {
        if (taxiFeeDetail != null) {
            peformPaySaleInfo(taxiFeeDetail);
        }
    }

    /**
     * 根据新的账单明细信息，查询是否可以使用优惠券
     * 
     * @param taxiCost
     */
    private void peformPaySaleInfo(TaxiFeeDetail taxiCost) {
        // 底部“确认支付"按钮初始化
        taxiOrder = (TaxiOrder) OrderHelper.getSendableByBusiness(Business.Taxi);
        // Prepay info supplies the ticket, the enterprise status and the pay ways; the picker is
        // shown only with more than one pay way and is not hidden again here.
        if(taxiOrder != null && taxiOrder.getCoupon()!=null && taxiOrder.getCoupon().mPreInfo!=null){
            ticketId = taxiOrder.getCoupon().mPreInfo.ticketId;
            enterpriseStatus = taxiOrder.getCoupon().mPreInfo.enterpriseStatus;
            payWayLayout.initPayWayItems(taxiOrder.getCoupon().mPreInfo.payWays);
            if(taxiOrder.getCoupon().mPreInfo.payWays.size()>1){
                payWayLayout.setVisibility(VISIBLE);
                payWayLineLayout.setVisibility(View.VISIBLE);
            }
            if(enterpriseStatus == 1){
                cbCompanyAccout.setVisibility(View.INVISIBLE);
                tvCompanyPayInfo.setVisibility(View.INVISIBLE);
            }
        }
        // An empty coupon is attached so the request can read its couponId and updateCompanyInfo
        // can store prepay info on it.
        if(taxiOrder != null && taxiOrder.getCoupon() == null){
            taxiOrder.setCoupon(new TaxiCoupon());
        }

        if (taxiOrder != null) {

            // Before the first reply, any enterprise user starts checked; if the box was unchecked
            // this fires its listener and sends a second request from updateConfirmButton.
            if(firstRequstPayInfo){
                // 如果是第一次请求
                if(enterpriseStatus !=0 ){
                    // 如果是企业用户
                    // 如果是正常状态，勾选上
                    // 如果是异常状态，也需要勾选上，这里不特殊处理
                    cbCompanyAccout.setChecked(true);
                }
            } else {
                // 如果不是第一次请求，修改单个支付项的逻辑需要修改
                getEnterpriseStatus();
            }

            // Sends the stored enterpriseStatus even when the box is unchecked, unlike
            // updateConfirmButton, which sends getEnterpriseStatus().
            TaxiRequest.getPaySaleInfo(taxiOrder.getOid(),taxiCost.mTotal,taxiOrder.getCoupon().couponId,ticketId,enterpriseStatus, new ResponseListener<TaxiLivePaySale>() {

                @Override
                public void onSuccess(TaxiLivePaySale respone) {
                    super.onSuccess(respone);
                    updateCompanyInfo(respone);
                }

            });
        }
    }

    /**
     * Two row layouts: items whose isTitle is 1 use the title layout, all others the normal item
     * layout.
     */
    private class TaxiFeeDetailAdatpter extends BaseAdapter {
        private final int ITEM_TYPE_TITLE  = 0;
        private final int ITEM_TYPE_ITEM   = 1;

        public Context mContext;

        public ArrayList<TaxiFeeDetailItem> mTaxiFeeItems;

        private TaxiFeeDetailAdatpter(Context context,ArrayList<TaxiFeeDetailItem> mTaxiFeeItems) {
            mContext = context;
            this.mTaxiFeeItems = mTaxiFeeItems;
        }
        
        private View createViewByType(int type){
            View convertView = null;
            if (type==ITEM_TYPE_TITLE) {
                // With a null root the inflated row's own layout params are ignored, and the
                // ListView adds the row itself.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.taxi_cost_detail_list_title_item, null); 
            } else {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.taxi_cost_detail_list_item, null);
            }
            return convertView;
        }

        @Override
        public int getCount() {
            return mTaxiFeeItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mTaxiFeeItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
        
        @Override
        public int getViewTypeCount() {
            // Must equal the number of distinct values getItemViewType can return, so the ListView
            // keeps a recycle pool per layout.
            return 2;
        }
        
        @Override
        public int getItemViewType(int position) {
            // A null item falls back to the normal item type.
            if(mTaxiFeeItems != null){
                TaxiFeeDetailItem item = mTaxiFeeItems.get(position);
                if(item != null && item.isTitle == 1){
                    return ITEM_TYPE_TITLE;
                }
            }
            return ITEM_TYPE_ITEM;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            final TaxiFeeDetailItem taxiFeeItem = mTaxiFeeItems.get(position);

            // The ListView only passes back a recycled view of the same type, so the holder in its
            // tag matches the layout; both layouts must contain the two text ids.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = createViewByType(getItemViewType(position));
                holder.tvDetailName = (TextView) convertView.findViewById(R.id.taxi_cost_detail_item_name);
                holder.tvDetailCount = (TextView) convertView.findViewById(R.id.taxi_cost_detail_item_count);
                // Resizing runs once per newly inflated row, not on each reuse.
                WindowUtil.resizeRecursively(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tvDetailName.setText(taxiFeeItem.feeItemName);
            // Each row shows the formatted fee value followed by the currency unit.
            holder.tvDetailCount.setText(NumberUtil.changeF2Y(taxiFeeItem.feeItemValue)+ResourcesHelper.getString(R.string.account_unit));

            return convertView;
        }

    }


    /**
     * Caches a row's name and amount views so getView skips findViewById on reused rows.
     */
    public static final class ViewHolder {
        TextView tvDetailName;
        TextView tvDetailCount;
    }

    /**
     * 对于防作弊的处理
     */
    public void onTicketCheatingFound(boolean valid) {
        // valid true sets 0x1001 (coupon shown as unusable), false sets 0x1000 (coupon
        // selectable); either way the stored ticket is cleared so the next request sends no
        // ticket.
        if(valid){
            mTicketStateFlag = PAY_TICKET_CHEAT + PAY_TICKET_CLOSE ;
        }else{
             mTicketStateFlag = PAY_TICKET_CHEAT;
        }
        
        taxiOrder.getCoupon().mPreInfo.ticketId = null;
        updateConfirmButton();
    }
    
    public int getPayChannelId(){
        return  payWayLayout.getCurrentPayChannelId();
    }
    
    /**
     * Returns the stored status only while the box is checked; otherwise 0, so the request is
     * priced as a non-enterprise order.
     */
    public int getEnterpriseStatus(){
        if(cbCompanyAccout.isChecked()){
            return enterpriseStatus;
        }else{
            return 0;
        }
    }
    
    /**
     * Returns the total of the last fee detail, or 0 before any has been set.
     */
    public int getFinalPayTotal(){
        if(taxiFeeDetail == null){
            return 0;
        } else {
           return taxiFeeDetail.mTotal; 
        }
    }
    
    /**
     * Unlike peformPaySaleInfo, it neither rebuilds the pay-way picker nor applies the
     * first-request default, and it reads taxiFeeDetail.mTotal, so setTaxiFeeDetail must have run
     * first.
     */
    public void updateConfirmButton(){
        taxiOrder = (TaxiOrder) OrderHelper.getSendableByBusiness(Business.Taxi);
        if(taxiOrder != null && taxiOrder.getCoupon() == null){
            taxiOrder.setCoupon(new TaxiCoupon());
        }
        if(taxiOrder != null && taxiOrder.getCoupon().mPreInfo != null){
            ticketId = taxiOrder.getCoupon().mPreInfo.ticketId;
            enterpriseStatus = taxiOrder.getCoupon().mPreInfo.enterpriseStatus;
        }
        if (taxiOrder != null) {
            TaxiRequest.getPaySaleInfo(taxiOrder.getOid(),taxiFeeDetail.mTotal,taxiOrder.getCoupon().couponId,ticketId,getEnterpriseStatus(), new ResponseListener<TaxiLivePaySale>() {

                @Override
                public void onSuccess(TaxiLivePaySale respone) {
                    super.onSuccess(respone);
                    updateCompanyInfo(respone);
                }

            });
        }
    }
    
    public void updateConfirmButtonErrorHandle(){
        // If the order's prepay info reports status 0, the enterprise controls are hidden and the
        // enterprise pay way disabled before re-requesting.
        if(taxiOrder.getCoupon().mPreInfo.enterpriseStatus==0){           
            cbCompanyAccout.setVisibility(View.INVISIBLE);
            tvCompanyPayInfo.setVisibility(View.INVISIBLE);
            payWayLayout.disableEnterprisePayWay();
        }
        updateConfirmButton();
    }

  
}
