/*
 * Backs a list of a passenger's pending ride orders, with one row per order or a single "no
 * orders" view when the list is empty. Data enters through mergeData, which upserts, or
 * mergeData2, which replaces the list. getView then inflates or recycles a row and hands it to
 * fillUI, which fills the texts and icons and rewires every click listener for that order.
 * refreshButtonState maps the order's status and sub_status to the action button's label, style
 * and handler. Several click paths open the waiting-for-car screen when status is "0" and the
 * waiting-for-driver screen otherwise.
 */
package com.didi.beatles.business.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.didi.beatles.common.BtsCommonListeners;
import com.didi.beatles.database.BtsOrderWaitingTable;
import com.didi.beatles.im.BtsConversationActivity;
import com.didi.beatles.imageloader.BtsImageLoader;
import com.didi.beatles.model.BtsBaseObject;
import com.didi.beatles.model.event.BtsOrderEvent;
import com.didi.beatles.model.order.BtsOrderParams;
import com.didi.beatles.model.order.BtsOrderPassengerPending;
import com.didi.beatles.net.BtsRequest;
import com.didi.beatles.net.BtsResponseListener;
import com.didi.beatles.ui.activity.h5.BtsProfileWebActivity;
import com.didi.beatles.ui.activity.passenger.BtsPassengerBookingActivity;
import com.didi.beatles.ui.activity.passenger.BtsPassengerWaitingForCarActivity;
import com.didi.beatles.ui.activity.passenger.BtsPassengerWaitingForDriverActivity;
import com.didi.beatles.ui.component.RedTipTextView;
import com.didi.beatles.utils.BtsCommonDefine;
import com.didi.beatles.utils.BtsIMSessionUtils;
import com.didi.common.helper.DialogHelper;
import com.didi.common.helper.ToastHelper;
import com.didi.common.richtextview.RichTextView;
import com.didi.common.ui.component.CommonDialog;
import com.didi.common.util.TraceLog;
import com.didi.common.util.Utils;
import com.didi.frame.MainActivity;
import com.garvidor.didi.psnger.R;

import java.util.ArrayList;

public class BtsPassengerPendingOrderAdapter extends BaseAdapter {
	private Context mContext;
	private View mFooterView;

	/**
	 * The empty-state view is inflated and set up once here, and getView returns that same
	 * instance whenever the list is empty.
	 */
	public BtsPassengerPendingOrderAdapter(Context context) {
		super();
		mContext = context;
		mFooterView = LayoutInflater.from(mContext).inflate(R.layout.bts_no_content_layout, null);
		setNoContentLayout(mFooterView);
	}

	/**
	 * Rows come from this list by position. After mergeData2 it is the caller's own list object,
	 * so the caller's later edits show up on the next notifyDataSetChanged.
	 */
	private ArrayList<BtsOrderPassengerPending> mList = new ArrayList<BtsOrderPassengerPending>();

	/**
	 * Upserts by equals: an incoming order that matches an existing entry replaces it in place,
	 * and any other is appended. For example, [A, B] merged with [B', C], where B' equals B, gives
	 * [A, B', C]. A null or empty input returns before notifying.
	 */
	public void mergeData(ArrayList<BtsOrderPassengerPending> al) {
		if (al == null || al.size() == 0) {
			return;
		}

		for (int i = 0; i < al.size(); i++) {
			int j = mList.indexOf(al.get(i));
			if (j == -1) {// 不存在，追加
				mList.add(al.get(i));
			} else {
				// 存在，更新
				mList.set(j, al.get(i));
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Replaces the whole list rather than merging. An empty list is accepted and shows the
	 * empty-state view, but null is ignored.
	 */
	public void mergeData2(ArrayList<BtsOrderPassengerPending> al) {
		if (al == null) {
			return;
		}

		mList = al;
		notifyDataSetChanged();
	}

	/**
	 * Caches a row's views plus per-row flags. The im and phone click listeners read those flags
	 * when clicked, so they follow the order most recently bound to the row.
	 */
	public class ViewHolder {
		public boolean isImCanUse;
		public boolean isPhoneCanUse;
		public String im_disable_msg, call_disable_msg;
		public View profile;
		public View bts_xingcheng_layout;
		public ImageView head, sex;
		public TextView name;
		public ImageView verify;
		public RichTextView desc;
		public ImageView phone;
		public RedTipTextView im;
		public TextView day, hour, from, to, fee;
		public RichTextView passenger_msg;
		public Button submit;
		public View root;
	}

	/**
	 * Runs only when a row is first inflated, so findViewById is not repeated on recycled rows.
	 */
	private void bindUI(View v, ViewHolder holder) {
		holder.profile = v.findViewById(R.id.bts_passenger_profile_avatar_layout);

		holder.head = (ImageView) v.findViewById(R.id.head);
		holder.sex = (ImageView) v.findViewById(R.id.sex);
		holder.name = (TextView) v.findViewById(R.id.name);
		holder.verify = (ImageView) v.findViewById(R.id.verify);
		holder.desc = (RichTextView) v.findViewById(R.id.desc);
		holder.phone = (ImageView) v.findViewById(R.id.phone);
		holder.im = (RedTipTextView) v.findViewById(R.id.im);

		holder.day = (TextView) v.findViewById(R.id.bts_day_textview_1);
		holder.hour = (TextView) v.findViewById(R.id.bts_day_textview_2);

		holder.from = (TextView) v.findViewById(R.id.bts_from_value_textview);
		holder.to = (TextView) v.findViewById(R.id.bts_to_value_textview);

		holder.fee = (TextView) v.findViewById(R.id.bts_xingcheng_fee);
		holder.passenger_msg = (RichTextView) v.findViewById(R.id.passenger_msg);

		holder.bts_xingcheng_layout = v.findViewById(R.id.bts_xingcheng_layout);

		holder.root = v.findViewById(R.id.root);

		holder.submit = (Button) v.findViewById(R.id.submit);

	}

	// Splits "day|hour" into the two text views
	private void setSetUpTime(TextView day, TextView hour, String text_setup_time) {
		day.setText("");
		hour.setText("");

		if (TextUtils.isEmpty(text_setup_time)) {
			return;
		}
		int index = text_setup_time.indexOf("|");
		if (index == -1) {
			return;
		}
		int i = text_setup_time.indexOf("|");
		if (i != -1) {
			String d = text_setup_time.substring(0, i);
			String h = text_setup_time.substring(i + 1, text_setup_time.length());
			day.setText(d);
			hour.setText(h);
		}
	}

	/**
	 * Re-enables the button that refreshButtonState disabled and makes it open the order's detail
	 * screen. Which screen opens depends on the status at click time, not at bind time.
	 */
	private void checkOrderEventHandler(Button button, final BtsOrderPassengerPending order) {
		button.setEnabled(true);
		button.setText(R.string.bts_order_state_checkorder_driver);
		button.setBackgroundResource(R.drawable.bts_btn_orange_box_selector);
		button.setTextColor(mContext.getResources().getColor(R.color.button_orange_box_nor));
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Utils.isFastDoubleClick()) {
					return;
				}
				if ("0".equals(order.status)) {
					BtsPassengerWaitingForCarActivity.startActivity((Activity) mContext, order.order_id);
				} else {
					BtsPassengerWaitingForDriverActivity.startActivity((Activity) mContext, order.order_id);
				}
			}
		});
	}

	/**
	 * Opens the waiting-for-driver screen and passes an extra 101 argument alongside the order id.
	 */
	private void commentOrderEventHandler(Button button, final BtsOrderPassengerPending order) {
		button.setEnabled(true);
		button.setText(R.string.bts_order_state_comment_driver);
		button.setBackgroundResource(R.drawable.bts_btn_orange_box_selector);
		button.setTextColor(mContext.getResources().getColor(R.color.button_orange_box_nor));
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Utils.isFastDoubleClick()) {
					return;
				}
				TraceLog.addLog("pbpxwhorder04_ck");
				BtsPassengerWaitingForDriverActivity.startActivity((Activity) mContext, order.order_id,
						101);
			}
		});
	}

	/**
	 * Uses the solid orange style with white text, unlike the boxed styles of the other actions.
	 */
	private void payOrderEventHandler(Button button, final BtsOrderPassengerPending order) {
		button.setEnabled(true);
		button.setText(R.string.bts_order_try_to_pay);
		button.setBackgroundResource(R.drawable.bts_btn_orange_selector);
		button.setTextColor(mContext.getResources().getColor(R.color.white));
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Utils.isFastDoubleClick()) {
					return;
				}
				TraceLog.addLog("pbpxwhorder01_ck");
				BtsPassengerWaitingForDriverActivity.startActivity((Activity) mContext, order.order_id);
			}
		});
	}

	/**
	 * The dialog's cancel() callback sends the cancellation request, while submit() only closes
	 * the dialog. A loading dialog covers the request.
	 */
	private void showCancelOrderEventHandle(final Button button, final BtsOrderPassengerPending order) {
		button.setEnabled(true);
		button.setText(R.string.bts_order_cancel);
		button.setBackgroundResource(R.drawable.bts_btn_gray_box_selector);
		button.setTextColor(mContext.getResources().getColor(R.color.button_gray_box_nor));
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Utils.isFastDoubleClick()) {
					return;
				}
				TraceLog.addLog("pbpxwhorder02_ck");
				final DialogHelper mDialogHelper = initCommonDialog();
				mDialogHelper.setListener(new DialogHelper.DialogHelperListener() {
					@Override
					public void cancel() {
						super.submit();
						DialogHelper.removeLoadingDialog();
						DialogHelper.loadingDialog(mContext,
								mContext.getString(R.string.bts_order_process), true, null);
						BtsRequest.getCancelOrderForPassenger(order.order_id,
								new BtsResponseListener<BtsBaseObject>() {

									@Override
									public void onFinish(BtsBaseObject response) {
										// The loading dialog is removed before the availability
										// check, so it closes on failure as well. A failed
										// response only shows the server's error message.
										DialogHelper.removeLoadingDialog();
										if (!response.isAvailable()) {
											ToastHelper.showLongError(response
													.getFullErrorMsg());
											return;
										}
										// 删除同步表
										BtsOrderWaitingTable.deleteItem(mContext, order.order_id);
										TraceLog.addLog("pbp1wfr02_sw");
										ToastHelper
												.showShortInfo(R.string.bts_order_cancel_success);
										// Setting status to "5" and rerunning refreshButtonState
										// turns this row's button into the invalid-state label
										// without reloading the list. The posted event tells other
										// listeners that an order changed.
										button.setEnabled(false);
										order.status = "5";
										refreshButtonState(button, order);
										Utils.postBtsEvent(new BtsOrderEvent(),
												"BTS_ORDER_EVENT");
									}
								});
						mDialogHelper.cancel();
					}

					@Override
					public void submit() {
						super.cancel();
						mDialogHelper.cancel();
					}
				});
				mDialogHelper.show();
			}
		});
	}

	/**
	 * The click behaviour comes entirely from the shared cancel listener, which receives the order
	 * id, the literal 4 and the passenger role.
	 */
	private void cancelOrderEventHandler(Button button, final BtsOrderPassengerPending order) {
		button.setEnabled(true);
		button.setText(R.string.bts_order_cancel);
		button.setBackgroundResource(R.drawable.bts_btn_gray_box_selector);
		button.setTextColor(mContext.getResources().getColor(R.color.button_gray_box_nor));
		button.setOnClickListener(BtsCommonListeners.getCancelOrderListener(
				(Activity) mContext, order.order_id, 4, BtsCommonDefine.BTS_ROLE_PASSENGER,
				null));
	}

	/**
	 * Starts the booking screen prefilled from this order's parameters, tagged as coming from the
	 * order list.
	 */
	private void resentOrderEventHandler(Button button, final BtsOrderPassengerPending order) {
		button.setEnabled(true);
		button.setText(R.string.bts_passenger_resend_order);
		button.setBackgroundResource(R.drawable.bts_btn_gray_box_selector);
		button.setTextColor(mContext.getResources().getColor(R.color.button_gray_box_nor));
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Utils.isFastDoubleClick()) {
					return;
				}
				TraceLog.addLog("pbpxwhorder05_ck");
				BtsPassengerBookingActivity.startActivity((Activity) mContext,
						BtsOrderParams.buildBtsOrderParams(order), BtsCommonDefine.BTS_PASSENGER_OLD_ORDER_FROM_LIST);
			}
		});
	}

	/**
	 * The button starts disabled, and each handler re-enables it. Statuses "4" and "5" only change
	 * the label and leave it disabled. Status "0" with a sub_status other than "0" or "1", and any
	 * unknown status, leave the label and listener from the row's previous binding.
	 */
	private void refreshButtonState(Button button, final BtsOrderPassengerPending order) {
		String orderStatus = order.status;
		String orderSubStatus = order.sub_status;
		button.setEnabled(false);
		if ("0".equals(orderStatus)) {
			if ("0".equals(orderSubStatus)) {
				checkOrderEventHandler(button, order);
			} else if ("1".equals(orderSubStatus)) {
				resentOrderEventHandler(button, order);
			}
		} else if ("1".equals(orderStatus)) {
			checkOrderEventHandler(button, order);
		} else if ("2".equals(orderStatus)) {
			payOrderEventHandler(button, order);
		} else if ("3".equals(orderStatus)) {
			commentOrderEventHandler(button, order);
		} else if ("4".equals(orderStatus)) {
			button.setText(R.string.bts_order_state_finish);
		} else if ("5".equals(orderStatus)) {
			button.setText(R.string.bts_order_state_invalid);
		}
	}

	/**
	 * Runs after fillUI has set the im visibility, so for status "0" it overrides that and hides
	 * both the im and phone controls.
	 */
	private void refreshIMPhoneState(ViewHolder holder, final BtsOrderPassengerPending order) {

		if ("0".equals(order.status)) {
			holder.im.setTextViewVisibility(View.GONE);
			holder.phone.setVisibility(View.GONE);
		} else {
			holder.im.setTextViewVisibility(View.VISIBLE);
			holder.phone.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * ACTION_DIAL opens the dialer with the number filled in and does not place the call itself.
	 */
	private void actionCall(String phoneNum) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_DIAL);
		Uri data = Uri.parse("tel:" + phoneNum);
		intent.setData(data);
		mContext.startActivity(intent);
	}

	/**
	 * The tips3 view is cast to TextView, so the no-content layout must use a TextView at that id.
	 */
	private void setNoContentLayout(View v) {

		View iv = v.findViewById(R.id.tips_im_2);
		iv.setBackgroundResource(R.drawable.bts_xexception_noorder);
		iv = v.findViewById(R.id.tips3);
		((TextView) iv).setText(R.string.bts_order_non_pending_order);
		iv = v.findViewById(R.id.tips4);
		iv.setVisibility(View.INVISIBLE);
	}

	/**
	 * Every listener is recreated on each bind so that it captures this order and holder. A
	 * recycled row therefore never acts on the order it showed before.
	 */
	private void fillUI(final ViewHolder holder, final BtsOrderPassengerPending order) {
		BtsImageLoader.displayImageView(order.head_img_url, holder.head,
				R.drawable.bts_general_default_avatar);

		holder.head.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Utils.isFastDoubleClick()) {
					return;
				}
				// The profile opens only for a non-empty driver id other than "0". Otherwise the
				// click does nothing.
				if (!TextUtils.isEmpty(order.driver_id)
						&& !TextUtils.equals("0", order.driver_id)) {
					BtsProfileWebActivity.startProfileWebActivity(mContext, order.driver_id,
							1);
				}
			}
		});

		// Gender "1" and "2" choose an icon, and any other value hides the mark. Visibility is
		// reset to VISIBLE first because a recycled row may have hidden it.
		holder.sex.setVisibility(View.VISIBLE);
		if ("1".equals(order.gender)) {
			holder.sex.setImageResource(R.drawable.bts_mark_boy);
		} else if ("2".equals(order.gender)) {
			holder.sex.setImageResource(R.drawable.bts_mark_girl);
		} else {
			holder.sex.setVisibility(View.GONE);
		}

		holder.name.setText(order.title);
		holder.verify.setVisibility(View.VISIBLE);
		// A car-owner verification ("2") takes precedence over passenger verification. If neither
		// is "2", the mark is hidden.
		if ("2".equals(order.car_auth_status)) {// 车主认证
			holder.verify.setImageResource(R.drawable.bts_mark_the_owner);
		} else if ("2".equals(order.auth_status)) {
			holder.verify.setImageResource(R.drawable.bts_mark_passengers);
		} else {
			holder.verify.setVisibility(View.GONE);
		}

		holder.im.setVisibility(View.VISIBLE);
		// The disabled message is stored only when IM is unavailable. When it is available,
		// im_disable_msg keeps whatever was there before but is never read.
		if (!order.can_im) {
			holder.isImCanUse = false;
			holder.im.setBackgroundResource(R.drawable.bts_general_im_failure);
			holder.im_disable_msg = order.im_disabled_msg;
		} else {
			holder.isImCanUse = true;
			holder.im.setBackgroundResource(R.drawable.bts_general_im_n);
			if (BtsIMSessionUtils.getInstance().isHasSessionUnread(order.session_id)
					|| order.isHasMessage) {
				holder.im.setVisibility(1);
			} else {
				holder.im.setVisibility(View.VISIBLE);
			}
		}

		// The call flag and message are copied in both branches, and the click listener checks the
		// flag before dialing.
		if (!order.can_call) {
			holder.isPhoneCanUse = false;
			holder.call_disable_msg = order.call_disabled_msg;
			holder.phone.setBackgroundResource(R.drawable.bts_general_phone_failure);
		} else {
			holder.isPhoneCanUse = true;
			holder.call_disable_msg = order.call_disabled_msg;
			holder.phone.setBackgroundResource(R.drawable.bts_general_phone_n);
		}

		holder.desc.setText(order.sub_title);
		setSetUpTime(holder.day, holder.hour, order.text_setup_time);
		holder.from.setText(order.from_name);
		holder.to.setText(order.to_name);

		holder.fee.setText(order.price);
		holder.passenger_msg.setText(order.message);
		refreshButtonState(holder.submit, order);

		refreshIMPhoneState(holder, order);

		holder.im.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (!Utils.isFastDoubleClick()) {
					// When IM is disabled, the click shows the stored message as a toast, or does
					// nothing if that message is empty.
					if (holder.isImCanUse) {
						TraceLog.addLog("pbpxwhorder07_ck");
						TraceLog.addLog("pbpim_ck", "[driverid=" + order.driver_id
								+ "][orderid=" + order.order_id + "][im_session_id="
								+ order.session_id + "]");
						holder.im.setVisibility(View.VISIBLE);
						BtsConversationActivity.startActivity(MainActivity.getActivity(),
								order.order_id, order.session_id, order.title);
					} else {
						if (!TextUtils.isEmpty(holder.im_disable_msg)) {
							ToastHelper.showShortInfo(holder.im_disable_msg);
						}
					}
				}
			}
		});

		holder.phone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (!Utils.isFastDoubleClick()) {
					// After dialing, an APM request is sent with the order id.
					if (holder.isPhoneCanUse) {
						TraceLog.addLog("pbpphone_ck", "[driverid="
								+ order.driver_id + "][orderid=" + order.order_id
								+ "][im_session_id=" + order.session_id + "]");
						actionCall(order.phone_num);
						BtsRequest.getApm(1, "12", order.order_id, null);
					} else {
						if (!TextUtils.isEmpty(holder.call_disable_msg)) {
							ToastHelper.showShortInfo(holder.call_disable_msg);
						}
					}
				}

			}
		});

		// The trip area and the whole row both open the same status-dependent detail screen as the
		// "check order" button.
		holder.bts_xingcheng_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (Utils.isFastDoubleClick()) {
					return;
				}
				if ("0".equals(order.status)) {
					BtsPassengerWaitingForCarActivity.startActivity((Activity) mContext, order.order_id);
				} else {
					BtsPassengerWaitingForDriverActivity.startActivity((Activity) mContext, order.order_id);
				}
			}
		});

		holder.root.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (Utils.isFastDoubleClick()) {
					return;
				}
				if ("0".equals(order.status)) {
					BtsPassengerWaitingForCarActivity.startActivity((Activity) mContext, order.order_id);
				} else {
					BtsPassengerWaitingForDriverActivity.startActivity((Activity) mContext, order.order_id);
				}
			}
		});

	}

	/**
	 * Builds a two-button dialog whose title is empty and whose body is the cancel description.
	 * The caller attaches the listener before showing it.
	 */
	private DialogHelper initCommonDialog() {
		DialogHelper mDialogHelper = new DialogHelper(mContext);
		mDialogHelper.setTitleContent("", mContext.getString(R.string.bts_order_cancel_desc_2));
		mDialogHelper.setButtonType(CommonDialog.ButtonType.TWO);
		mDialogHelper.setSubmitBtnText(R.string.bts_order_cancel_button_title_1);
		mDialogHelper.setCancelBtnText(R.string.bts_order_ok_button_title_1);
		return mDialogHelper;
	}

	/**
	 * Type 0 is the empty-state view and type 1 is an order row. Keeping them apart stops the list
	 * from passing one kind of view as the convertView for the other.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		if (mList.size() == 0 && position == 0) {
			return 0;
		}
		return 1;
	}

	/**
	 * Gives the true number of orders, whereas getCount reports 1 when the list is empty so that
	 * the empty-state view has a slot.
	 */
	public int getRealCount() {
		return mList.size();
	}

	@Override
	public int getCount() {
		if (mList.size() == 0) {
			return 1;
		}
		return mList.size();
	}

	/**
	 * Returns null for the placeholder row shown when the list is empty and for any out-of-range
	 * position.
	 */
	@Override
	public Object getItem(int position) {
		if (mList.size() == 0 || position < 0 || position >= getCount()) {
			return null;
		}
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The empty case returns before any recycling, so the shared footer view is never tagged
		// or filled.
		if (mList.size() == 0) {
			return mFooterView;
		}

		ViewHolder holder = null;
		// A view without a tag is treated as unusable and a fresh row is inflated, since only
		// inflated order rows carry a ViewHolder tag.
		if (convertView == null || convertView.getTag() == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.bts_passenger_pending_order_item, null);
			bindUI(convertView, holder);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Guards against a position beyond the current list. In that case the row is returned
		// without being refilled.
		if (position < mList.size()) {
			BtsOrderPassengerPending item = mList.get(position);
			fillUI(holder, item);
		}

		return convertView;
	}

}
