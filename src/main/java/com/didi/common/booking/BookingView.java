/*
 * A booking form panel that forwards taps on its city, start, end and price fields, and on the
 * control-panel confirm button, to one BookingListener. Time picking hands BookingDatePicker a
 * Message aimed at mHandler; when it comes back, the handler renders the chosen text and reports
 * it in milliseconds through onGetOrderTime. City lookups run on a background thread and post
 * their result to the UI thread, and the mCityRequest counter lets only the newest lookup or
 * manual setCity take effect. setListener must be called before any tap, because no handler checks
 * the listener for null.
 */
package com.didi.common.booking;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.didi.common.base.BaseLayout;
import com.didi.common.base.DidiApp;
import com.didi.common.database.CityListHelper;
import com.didi.common.handler.UiThreadHandler;
import com.didi.common.helper.DialogHelper;
import com.didi.common.helper.LocationHelper;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.model.City;
import com.didi.common.richtextview.RichTextView;
import com.didi.common.ui.component.UiHelper;
import com.didi.common.ui.datepicker.BookingDatePicker;
import com.didi.common.util.LogUtil;
import com.didi.common.util.TextUtil;
import com.didi.common.util.Utils;
import com.didi.frame.MainActivity;
import com.didi.frame.business.Business;
import com.didi.frame.business.OrderHelper;
import com.didi.frame.controlpanel.ControlPanelHelper;
import com.didi.frame.price.PriceOperator;
import com.garvidor.didi.psnger.R;

import net.tsz.afinal.annotation.view.ViewInject;

import x.RelativeLayout;

public class BookingView extends BaseLayout {

	public interface BookingListener {
		public void onCitySelected();

		public void onFromSelected();

		public void onToSelected();

		public void onGetOrderTime(long value);

		public void onSubmitClicked();

		public void onPriceSelected();
	}

	@ViewInject(id = R.id.bookingLayout)
	private android.widget.RelativeLayout mLayoutBooking;

	@ViewInject(click = "selectCity", id = R.id.booking_btn_city_picker)
	private TextView mBtnCity;
	@ViewInject(click = "selectStartAddress", id = R.id.booking_btn_start_address_picker)
	private TextView mBtnFrom;
	@ViewInject(click = "selectEndAddress", id = R.id.booking_btn_end_address_picker)
	private TextView mBtnTo;
	@ViewInject(click = "selectTime", id = R.id.booking_btn_show_time_picker)
	private View mBtnTimePicker;
	@ViewInject(click = "selectPrice", id = R.id.booking_layout_fixed_price)
	private RelativeLayout mEstimatePriceLayout;
	@ViewInject(click = "selectTime", id = R.id.booking_layout_time_picked)
	private RelativeLayout mLayoutPickedTime;
	@ViewInject(id = R.id.booking_txt_time_day)
	private x.TextView mTxtPickedDay;
	@ViewInject(id = R.id.booking_txt_time_date)
	private x.TextView mTxtPickedDate;
	@ViewInject(id = R.id.booking_txt_time_hour_minute)
	private x.TextView mTxtPickedHourMinute;
	@ViewInject(click = "selectPrice", id = R.id.booking_txt_price)
	private RichTextView mTxtPrice;

	/**
	 * Receives every user action from this view; set through setListener.
	 */
	private BookingListener mBookingListener;
	private final int MSG_TYPE_DATE_TIME = 1;
	/**
	 * Booking time in milliseconds, 0 until the date picker's message has been handled.
	 */
	private long mTime = 0;
	private String mTimeTxt;
	private String mCity;
	private String mCityId;
	/**
	 * Generation token: each lookup started by doCity and each setCity increments it, and a
	 * CityRunnable drops its result if the value has moved on since it was created.
	 */
	private volatile int mCityRequest;
	/**
	 * Created with the default constructor, so it is bound to the constructing (UI) thread's
	 * looper and handleMessage runs there.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Runs for every message, before the what switch, so any loading dialog is cleared
			// even for unknown types.
			DialogHelper.removeLoadingDialog();
			switch (msg.what) {
			case MSG_TYPE_DATE_TIME:
				mTimeTxt = (String) msg.obj;
				setBookTime();
				// Parsed only after setBookTime has rendered the text; getBookingTime reads this
				// value.
				mTime = Utils.getTimeMillis(mTimeTxt);
				mBookingListener.onGetOrderTime(mTime);
				break;
			}
		}
	};

	/**
	 * The name is stored at once, but mCityId and the button text change only when the background
	 * lookup succeeds; null or empty falls back to the located city.
	 */
	public void initCity(String city) {
		mCity = city;
		doCity(city);
	}

	private void doCity(String city) {
		if (TextUtil.isEmpty(city)) {
			city = Utils.getSimpleCityName(LocationHelper.getCurrentCity());
		}
		// Incremented before CityRunnable is built, so the runnable captures the new value as its
		// token.
		mCityRequest++;
		new Thread(new CityRunnable(city)).start();
	}

	public BookingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BookingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BookingView(Context context) {
		super(context);
	}

	protected int onInitLayoutResId() {
		return R.layout.booking_fragment;
	}

	@Override
	protected void onInit() {
		UiHelper.shieldTouchEvent(mLayoutBooking);
	}

	public void selectCity(View btn) {
		DidiApp.getInstance().playSound(R.raw.sfx_click);
		mBookingListener.onCitySelected();
		PriceOperator.getInstance().hideContentPins();
	}

	public void selectPrice(View btn) {
		mBookingListener.onPriceSelected();
	}

	public void selectStartAddress(View btn) {
		DidiApp.getInstance().playSound(R.raw.sfx_click);
		mBookingListener.onFromSelected();
	}

	public void selectEndAddress(View btn) {
		DidiApp.getInstance().playSound(R.raw.sfx_click);
		mBookingListener.onToSelected();
	}

	public void selectTime(View btn) {
		DidiApp.getInstance().playSound(R.raw.sfx_click);
		// obtain(mHandler) sets the message target, so the picker can send it back with the chosen
		// time text in obj.
		Message msg = Message.obtain(mHandler);
		msg.what = MSG_TYPE_DATE_TIME;
		new BookingDatePicker(MainActivity.getActivity(), this, msg).showDialog();
	}

	public void setListener(BookingListener listener) {
		mBookingListener = listener;
	}

	/**
	 * Empty text leaves the layout untouched, so the time picker button stays visible.
	 */
	private void setBookTime() {
		if (!TextUtil.isEmpty(mTimeTxt)) {
			String day = Utils.getDay(mTimeTxt);
			String date = Utils.getDate(MainActivity.getActivity(), mTimeTxt);
			String time = Utils.getTime(mTimeTxt);

			setTime(day, date, time);
		}
	}

	private void setTime(String day, String date, String time) {
		UiHelper.show(mLayoutPickedTime);
		UiHelper.hide(mBtnTimePicker);

		mTxtPickedDay.setText(day);

		// Zero-pad the month and day parts around the month separator
		String[] datearr = date.split(ResourcesHelper.getString(R.string.month));
		// For example, with a separator "M" a date "3M5D" splits into "3" and "5D" and becomes
		// "03M05D"; parts already long enough pass through unchanged.
		if (datearr != null && datearr.length > 0) {
			if (datearr[0].length() < 2) {
				datearr[0] = "0" + datearr[0];
			}
			if (datearr[1].length() < 3) {
				datearr[1] = "0" + datearr[1];
			}
			date = datearr[0] + ResourcesHelper.getString(R.string.month) + datearr[1];

			mTxtPickedDate.setText(date);
			mTxtPickedHourMinute.setText(time);
		}

	}

	public long getBookingTime() {
		return mTime;
	}

	public String getTimeTxt() {
		return mTimeTxt;
	}

	/**
	 * Updates only the display; mTime and getBookingTime keep their previous value.
	 */
	public void setTimeTxt(String timeTxt) {
		mTimeTxt = timeTxt;
		setBookTime();
	}

	public String getFromText() {
		return mBtnFrom.getText().toString();
	}

	public void setFromText(String text, int color) {
		mBtnFrom.setText(text);
		mBtnFrom.setTextColor(color);
	}

	public String getToText() {
		return mBtnTo.getText().toString();
	}

	public void setToText(String text, int color) {
		mBtnTo.setText(text);
		mBtnTo.setTextColor(color);
	}

	// Resolves the city id off the UI thread, then shows the city on the UI thread
	class CityRunnable implements Runnable {
		final String cityName;
		/**
		 * Snapshot of mCityRequest taken on the caller's thread when the runnable is built.
		 */
		final int request;

		CityRunnable(String city) {
			this.cityName = city;
			this.request = mCityRequest;
		}

		public void run() {
			// When neither condition holds, nothing is posted and the city button keeps its old
			// text.
			boolean isOpen = OrderHelper.getBusiness() == Business.Taxi || CityListHelper.isCarAvailable();
			if (TextUtil.isEmpty(cityName) == false && isOpen) {
				String cityId = Utils.getCityId(cityName) + "";
				LogUtil.d("---------------city id properties:" + cityId + " city:" + cityName);
				// "-1" is the sentinel string for a miss in the first lookup; the Taxi city list
				// is tried next, and if that also misses, "-1" is applied as the id.
				if ("-1".equals(cityId)) {
					City city = CityListHelper.getCityByName(Business.Taxi, cityName);
					if (city != null) {
						LogUtil.d("---------------city id db:" + city.cityID + " city:" + city.name);
						cityId = city.cityID + "";
					}
				}
				// Copied into a final local so the posted Runnable can capture it.
				final String resolvedId = cityId;
				UiThreadHandler.post(new Runnable() {

					@Override
					public void run() {
						// A newer doCity or setCity has run since this lookup began, so this
						// result is dropped.
						if (request != mCityRequest) {
							return;
						}
						mCity = cityName;
						mCityId = resolvedId;
						mBtnCity.setText(cityName);
						LocationHelper.setOrderCityId(mCityId);
						CityListHelper.setOpenCarForBookingCity(mCityId);
					}
				});
			}

		}
	}

	/**
	 * With isReset, the start and end fields are cleared to grey placeholders; otherwise their
	 * text is kept and turned yellow. An empty city starts a fresh location-based lookup, and the
	 * cityID passed in stays in effect until that lookup lands.
	 */
	public void setCity(String city, String cityID, boolean isReset) {
		if (isReset) {
			mBtnFrom.setText(null);
			mBtnTo.setText(null);
			mBtnFrom.setTextColor(ResourcesHelper.getColor(R.color.light_gray));
			mBtnTo.setTextColor(ResourcesHelper.getColor(R.color.light_gray));
		} else {
			mBtnFrom.setTextColor(ResourcesHelper.getColor(R.color.text_color_yellow));
			mBtnTo.setTextColor(ResourcesHelper.getColor(R.color.text_color_yellow));

		}
		// Bumped so that any lookup still in flight cannot overwrite this explicit choice.
		mCityRequest++;
		mCity = city;
		mCityId = cityID;
		mBtnCity.setText(city);
		LocationHelper.setOrderCityId(mCityId);
		mBtnCity.setTextColor(ResourcesHelper.getColor(R.color.text_color_yellow));
		if (TextUtil.isEmpty(city)) {
			initCity(null);
		}
	}

	public String getCityId() {
		return mCityId;
	}

	public void showEstimatePriceLayout(String priceTxt) {
		mEstimatePriceLayout.setVisibility(View.VISIBLE);
		mTxtPrice.setText(priceTxt);
	}

	public String getCity() {
		return mCity;
	}

	/**
	 * Attached to the control panel's confirm button by initControlPanel.
	 */
	private OnClickListener mSubmitListener = new OnClickListener() {

		public void onClick(View v) {
			mBookingListener.onSubmitClicked();
		}
	};

	/**
	 * The confirm listener is attached last, after the panel has shown its default content and
	 * started the delayed flip.
	 */
	public void initControlPanel() {
		ControlPanelHelper.showDefaultContent();
		ControlPanelHelper.flipConfirmUpDelayed(); // the switcher rises above the whole panel, its confirm on the screen
		ControlPanelHelper.setOnConfirmClickListener(mSubmitListener);
	}
}
