/*
 * Passenger booking form that shows the start and end addresses, the departure time, a remark, a
 * price and an agreement link. Click handlers bound through ViewInject forward to a
 * BtsBookingListener given by setListener, so the listener must be set before the user can tap
 * anything. Picking a time passes a Message aimed at mHandler to BtsBookingDatePicker; the handler
 * stores the chosen text, refreshes the time labels and reports milliseconds to the listener. The
 * setters store the Address objects that the from/to swap later reads back.
 */
package com.didi.beatles.ui.activity.passenger;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.didi.beatles.helper.BtsSharedPrefsMgr;
import com.didi.beatles.ui.component.BtsBookingDatePicker;
import com.didi.beatles.ui.component.BtsTitleBar;
import com.didi.common.base.BaseLayout;
import com.didi.common.helper.DialogHelper;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.model.Address;
import com.didi.common.ui.component.UiHelper;
import com.didi.common.ui.webview.WebActivity;
import com.didi.common.ui.webview.WebViewModel;
import com.didi.common.util.TextUtil;
import com.didi.common.util.TraceLog;
import com.didi.common.util.Utils;
import com.garvidor.didi.psnger.R;

import net.tsz.afinal.annotation.view.ViewInject;

public class BtsBookingView extends BaseLayout {

	@ViewInject(id = R.id.bts_passenger_book_title)
	private BtsTitleBar mTitleBar;

	/**
	 * Each click value must match the name of a public method of this class that takes a View, or
	 * the tap is not wired.
	 */
	@ViewInject(click = "selectStartAddress", id = R.id.booking_btn_start_address_picker)
	private TextView mBtnFrom;

	@ViewInject(click = "selectEndAddress", id = R.id.booking_btn_end_address_picker)
	private TextView mBtnTo;

	@ViewInject(id = R.id.valuation, click = "jumpWeb")
	private BtsRichTextView valuationText;

	@ViewInject(id = R.id.extra_info)
	private BtsRichTextView mExtra_info;

	@ViewInject(id = R.id.bookingLayout)
	private RelativeLayout mLayoutBooking;

	@ViewInject(id = R.id.booking_layout_time_picked,click = "selectTime")
	private RelativeLayout mLayoutPickedTime;

	@ViewInject(id = R.id.booking_txt_time_date)
	private TextView mTxtPickedDate;

	@ViewInject(id = R.id.booking_txt_time_day)
	private TextView mTxtPickedDay;

	@ViewInject(id = R.id.booking_txt_time_hour_minute)
	private TextView mTxtPickedHourMinute;

	@ViewInject(id = R.id.booking_btn_show_time_picker,click = "selectTime")
	private View mBtnTimePicker;
	
	@ViewInject(id = R.id.bts_appointment_switch,click="switchFromAndTo")
	private ImageView mswitchBtn;

	@ViewInject(id = R.id.booking_message, click = "remarkMessage")
	private TextView mRemark;

	@ViewInject(id = R.id.booking_order_btn, click = "nowBookingOrder")
	private TextView mBookingBtn;

	@ViewInject(id = R.id.order_price)
	private TextView mOrderPrice;

	/**
	 * Last Address given to setToText; switchFromAndTo swaps it with startAdress.
	 */
	private Address endAdress;

	private Address startAdress ;

	private final Context mContext;
	
	/**
	 * Chosen time as text; mTime holds its milliseconds, and stays 0 until a time is picked or
	 * setBookingTime runs.
	 */
	private String mTimeTxt;
	private long mTime = 0;


	public interface BtsBookingListener {

		/** 点击叫车按钮 */
		void onSubmitClicked();

		/** 选择出发点 */
		void onFromSelected();

		/** 选择目的地 */
		void onToSelected();

		void onPriceSelected();

		/** 获取预约时间 */
		void onGetOrderTime(long time);

        void onSwitchAdress(Address startAdress,Address endAdress);
	}
	
	/**
	 * Every click handler calls this without a null check.
	 */
	private BtsBookingListener mBookingListener;
	
	public void setListener(BtsBookingListener l){
		mBookingListener = l;
	}

	public BtsBookingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	public BtsBookingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public BtsBookingView(Context context) {
		super(context);
		mContext = context;

	}

	@Override
	protected void onInit() {
		UiHelper.shieldTouchEvent(mLayoutBooking);
	}

	@Override
	protected int onInitLayoutResId() {
		return R.layout.bts_booking_layout;
	}

	/** 选择开始时间 */
	private static final int MSG_TYPE_DATE_TIME = 1;
	
	/** 选择出发地 */
	public void selectStartAddress(View view){
		mBookingListener.onFromSelected();
	};

	/** 选择目的地 */
	public void selectEndAddress(View view){
		mBookingListener.onToSelected();
	};

	/** 留言 */
	public void remarkMessage(View view){
		mBookingListener.onPriceSelected();
	};

	/** 预约叫车 */
	public void nowBookingOrder(View view){
		// Drops a rapid second tap so the submit callback fires once.
		if (Utils.isFastDoubleClick()) {
			return;
		}
		  mBookingListener.onSubmitClicked();
	};
	
	
	public void selectTime(View view) {
			// The message already targets mHandler with MSG_TYPE_DATE_TIME, and handleMessage
			// expects its obj to be the chosen time String.
			Message msg = Message.obtain(mHandler);
			msg.what = MSG_TYPE_DATE_TIME;
			// The cast requires the view to have been built with an Activity context.
			BtsBookingDatePicker picker = new BtsBookingDatePicker((Activity)mContext, this, msg);
			picker.showDialog();
	}

	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			DialogHelper.removeLoadingDialog();

			switch (msg.what) {
			case MSG_TYPE_DATE_TIME:
				// The text is stored first because setBookTime reads the field, and the
				// milliseconds reported next come from the same text.
				mTimeTxt = (String) msg.obj;
				setBookTime();
				
				mTime = Utils.getTimeMillis(mTimeTxt) ;
				mBookingListener.onGetOrderTime(mTime);
				
				break;
			}
		}
	};

	/** 处理预约时间 */
	private void setBookTime() {
		// A null or empty time leaves the labels as they are.
		if (!TextUtil.isEmpty(mTimeTxt)) {
			setTime(Utils.getDay(mTimeTxt), Utils.getDate(mContext, mTimeTxt), Utils.getTime(mTimeTxt));
		}
	}
	

	private void setTime(String day, String date, String time) {
		
		UiHelper.show(mLayoutPickedTime);
		
		mTxtPickedDay.setText(day);
		// Splits the date on the month string and zero-pads both parts. With a separator "M",
		// "3M5d" becomes ["3","5d"], then "03" and "05d", which gives "03M05d". The second part is
		// padded below three characters because it still holds its trailing suffix.
		String[] strings = date.split(ResourcesHelper.getString(R.string.month));
		if(strings.length > 0){
			if(strings[0].length() < 2){
				strings[0] = "0" + strings[0];
			}
			if(strings[1].length() < 3){
				strings[1] = "0" + strings[1];
			}
			date = strings[0] + ResourcesHelper.getString(R.string.month) + strings[1];
			mTxtPickedDate.setText(date);
			mTxtPickedHourMinute.setText(time);
		}
	}

	/**
	 * Recomputes from the stored text on every call instead of returning mTime.
	 */
	public Long getTimeTxt() {
		return Utils.getTimeMillis(mTimeTxt);
	}

	public String getViewTimeTxt() {
		return mTimeTxt;
	}

	/**
	 * Refreshes the labels but not mTime, so getBookingTime keeps its old value until
	 * setBookingTime is called.
	 */
	public void setTimeTxt(String timeTxt) {
		mTimeTxt = timeTxt;
		 setBookTime();
	}

	public String getFromText() {
		return mBtnFrom.getText().toString();
	}

	/**
	 * Keeps the Address as well as its display name so a later swap can hand whole addresses back.
	 */
	public void setFromText(Address fromText , int color) {
		startAdress = fromText ;
		mBtnFrom.setText(fromText.getDisplayName());
		mBtnFrom.setTextColor(color);
	}

	public String getToText() {
		return mBtnTo.getText().toString();
	}

	public void setToText(Address toText , int color){
		endAdress = toText;
		mBtnTo.setText(toText.getDisplayName());
		mBtnTo.setTextColor(color);
	}

	public void changeRemarkState(String remarkContent){
		initRemarkView(remarkContent);
	}

	public BtsRichTextView getValuation(){
		return valuationText;
	}

	// 初始化留言
	public void initRemarkView(String remark) {
		// Defaults for an empty remark are gray text, the placeholder tip and the normal icon and
		// background. A non-empty remark switches all four to the orange set and shows the remark
		// itself.
		int tvColor = ResourcesHelper.getColor(R.color.dark_gray) ; 
		int imageSource = R.drawable.bts_appointment_message_n ;
		int bgResoures = R.drawable.bts_remark_bg_n_selector ;
		String remarkTip = ResourcesHelper.getString(R.string.bts_passenger_order_message);
		
		if (!Utils.isTextEmpty(remark)) {
			tvColor = ResourcesHelper.getColor(R.color.orange) ;
			imageSource= R.drawable.bts_appointment_message_p ;
			bgResoures = R.drawable.bts_remark_bg_p_selector ;
			remarkTip = remark ;
		}
		mRemark.setText(remarkTip) ;
		mRemark.setTextColor(tvColor);
		Drawable msgDrawable = getResources().getDrawable(imageSource);
		// setCompoundDrawables draws nothing unless the drawable has bounds, so they are set to
		// its minimum size.
		msgDrawable.setBounds(0, 0, msgDrawable.getMinimumWidth(), msgDrawable.getMinimumHeight());
		mRemark.setCompoundDrawables(msgDrawable, null, null, null);
		mRemark.setBackgroundResource(bgResoures) ;
	}

	public long getBookingTime(){
		return mTime ;
	}

	public void setBookingTime(){
		mTime = Utils.getTimeMillis(mTimeTxt);
	}
	
	public void jumpWeb(View view){
		// The web page opens only when a stored link exists; WebActivity receives the model under
		// the "data_model" key.
		String url = BtsSharedPrefsMgr.getInstance().getCreationLink();
		if (!Utils.isEmpty(url)) {

			WebViewModel model = new WebViewModel();
			model.title = "相关协议-顺风车";
			model.url = url ;

			Intent intent = new Intent(mContext, WebActivity.class);
			intent.putExtra("data_model", model);

			mContext.startActivity(intent);
		}
	};
	
	public TextView getPriceTextView(){
		return mOrderPrice;
	};
	
	public BtsTitleBar getTitleBar(){
		return mTitleBar;
	};
	

	public BtsRichTextView getExtraInfoTextView(){
		return mExtra_info;
	};
	
	
	public void switchFromAndTo(View view){

		// Swapping only happens when both address buttons already show text.
		if(Utils.isEmpty(mBtnFrom.getText().toString()) || Utils.isEmpty(mBtnTo.getText().toString())) {
			return ;
		}

		TraceLog.addLog("pbp1orderpage02_ck");

		// Both addresses are captured before setFromText overwrites startAdress. Otherwise
		// setToText would receive the new start, and both sides would end up as the old
		// destination.
		Address endAddress = endAdress ;
		Address startAddress = startAdress ;

		setFromText(endAddress , ResourcesHelper.getColor(R.color.text_color_yellow));
		setToText(startAddress , ResourcesHelper.getColor(R.color.text_color_yellow));

		// The listener receives the addresses in their swapped order, new start first.
		mBookingListener.onSwitchAdress(endAddress , startAddress);

	}

}
