/*
 * Backs a list of a driver's pending car-pool orders: each order becomes a row showing the
 * passenger, trip time, route, fee and message, plus a status button, and an empty list shows a
 * single placeholder row. Data comes in through mergeData, which adds or replaces orders one by
 * one, or mergeData2, which swaps the whole list; both then trigger a refresh. getView reuses row
 * views through a ViewHolder, and fillUI rebinds every field and click listener for the row's
 * order. refreshButtonState maps the order's status and sub-status to the button text, and enables
 * the button only for two states. Click handlers open the order detail screen, the chat, the
 * passenger profile or the phone dialer.
 */
package com.didi.beatles.business.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.didi.beatles.im.BtsConversationActivity;
import com.didi.beatles.imageloader.BtsImageLoader;
import com.didi.beatles.model.order.BtsOrderDriverPending;
import com.didi.beatles.net.BtsRequest;
import com.didi.beatles.ui.activity.driver.BtsDriverHoldOrderActivity;
import com.didi.beatles.ui.activity.h5.BtsProfileWebActivity;
import com.didi.beatles.ui.component.RedTipTextView;
import com.didi.beatles.utils.BtsIMSessionUtils;
import com.didi.common.helper.ToastHelper;
import com.didi.common.richtextview.RichTextView;
import com.didi.common.util.TraceLog;
import com.didi.common.util.Utils;
import com.didi.frame.MainActivity;
import com.garvidor.didi.psnger.R;

import java.util.ArrayList;

/**
 * Click handlers cast mContext to Activity, so the context passed in must be an Activity.
 */
public class BtsDriverPendingOrderAdapter extends BaseAdapter {
    /**
     * Holds the orders in display order; mergeData2 may replace it with the caller's own list.
     */
    private ArrayList<BtsOrderDriverPending> mList;

    private Context mContext;
    /**
     * Placeholder row, inflated once in the constructor and returned by getView whenever the list
     * is empty.
     */
    private View    mFooterView;

    public BtsDriverPendingOrderAdapter(Context contex) {
        mList = new ArrayList<BtsOrderDriverPending>();
        mContext = contex;

        mFooterView = LayoutInflater.from(mContext).inflate(R.layout.bts_no_content_layout, null);
        setNoContentLayout(mFooterView);
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in; the user still has to place the
     * call.
     */
    private void actionCall(String num) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + num));
        mContext.startActivity(intent);
    }

    /**
     * Looks each child view up once per inflated row, so later rebinds skip findViewById.
     */
    private void bindUI(View itemView, ViewHolder holder) {
        holder.profile = itemView.findViewById(R.id.bts_passenger_profile_avatar_layout);
        holder.head = (ImageView) itemView.findViewById(R.id.head);
        holder.sex = (ImageView) itemView.findViewById(R.id.sex);
        holder.name = (TextView) itemView.findViewById(R.id.name);
        holder.verify = (ImageView) itemView.findViewById(R.id.verify);
        holder.desc = (RichTextView) itemView.findViewById(R.id.desc);
        holder.phone = (ImageView) itemView.findViewById(R.id.phone);
        holder.im = (RedTipTextView) itemView.findViewById(R.id.im);
        holder.day = (TextView) itemView.findViewById(R.id.bts_day_textview_1);
        holder.hour = (TextView) itemView.findViewById(R.id.bts_day_textview_2);
        holder.from = (TextView) itemView.findViewById(R.id.bts_from_value_textview);
        holder.to = (TextView) itemView.findViewById(R.id.bts_to_value_textview);
        holder.fee = (TextView) itemView.findViewById(R.id.bts_xingcheng_fee);
        holder.passenger_msg = (RichTextView) itemView.findViewById(R.id.passenger_msg);
        holder.submit = (Button) itemView.findViewById(R.id.submit);
        holder.bts_xingcheng_layout = itemView.findViewById(R.id.bts_xingcheng_layout);
        holder.root = itemView.findViewById(R.id.root);
    }

    /**
     * Used only for status "3": makes the button an enabled outlined orange button whose click
     * opens the order detail screen with FROM_BTN_PENDING as the source.
     */
    private void commentPassengerEventHandle(Button btn, final BtsOrderDriverPending order) {
        btn.setBackgroundResource(R.drawable.bts_btn_orange_box_selector);
        btn.setTextColor(mContext.getResources().getColor(R.color.button_orange_box_nor));
        btn.setEnabled(true);
        btn.setText(R.string.bts_order_state_comment);

        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if(Utils.isFastDoubleClick()){
                    return ;
                }  
                TraceLog.addLog("pbdxwhorder10_ck");                
                BtsDriverHoldOrderActivity.startActivity((Activity) mContext, BtsDriverHoldOrderActivity.FROM_BTN_PENDING,
                        order.order_id, order.route_id);
            }
        });
    }

    /**
     * Recycled rows keep the previous order's state, so every view, flag and listener is set again
     * on each call; listeners capture this order and holder.
     */
    private void fillUI(final ViewHolder holder, final BtsOrderDriverPending order) {
        BtsImageLoader.displayImageView(order.head_img_url, holder.head, R.drawable.bts_general_default_avatar);
        holder.head.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utils.isFastDoubleClick()){
                    return ;
                }
                // A passenger id that is empty or "0" opens no profile.
                if(TextUtils.isEmpty(order.passenger_id) || TextUtils.equals("0", order.passenger_id)){
                    return;
                }
                BtsProfileWebActivity.startProfileWebActivity(mContext, order.passenger_id, 2);
            }
        });
        holder.sex.setVisibility(View.VISIBLE);

        // Gender "1" and "2" pick an icon; any other value, including null, hides it.
        if ("1".equals(order.gender)) {
            holder.sex.setVisibility(View.VISIBLE);
            holder.sex.setImageResource(R.drawable.bts_mark_boy);
        } else if ("2".equals(order.gender)) {
            holder.sex.setVisibility(View.VISIBLE);
            holder.sex.setImageResource(R.drawable.bts_mark_girl);
        } else {
            holder.sex.setVisibility(View.GONE);
        }

        holder.name.setText(order.title);

        holder.verify.setVisibility(View.VISIBLE);
        // Car-owner verification takes precedence: car_auth_status "2" shows the owner mark even
        // when auth_status is also "2".
        if ("2".equals(order.car_auth_status)) {
            holder.verify.setImageResource(R.drawable.bts_mark_the_owner);
        } else if ("2".equals(order.auth_status)) {
            holder.verify.setImageResource(R.drawable.bts_mark_passengers);
        } else {
            holder.verify.setVisibility(View.GONE);
        }

        holder.im.setVisibility(View.VISIBLE);
        // The enabled flags and disabled messages stored on the holder are read later by the click
        // listeners, so a tap uses the state of the order last bound to that row.
        if(!order.can_im){
            holder.isImCanUse = false;
            holder.im_disable_msg = order.im_disabled_msg;
            holder.im.setBackgroundResource(R.drawable.bts_general_im_failure);
        }else{
            holder.isImCanUse = true;
            holder.im.setBackgroundResource(R.drawable.bts_general_im_n);
            if (BtsIMSessionUtils.getInstance().isHasSessionUnread(order.session_id) || order.isHasMessage) {
                // RedTipTextView state with the unread tip shown
                holder.im.setVisibility(1);
            } else {
                holder.im.setVisibility(View.VISIBLE);
            }
        }

        if(!order.can_call){
            holder.isPhoneCanUse = false;
            holder.call_disable_msg = order.call_disabled_msg;
            holder.phone.setBackgroundResource(R.drawable.bts_general_phone_failure);
        }else{
            holder.isPhoneCanUse = true;
            holder.call_disable_msg = order.call_disabled_msg;
            holder.phone.setBackgroundResource(R.drawable.bts_general_phone_n);
        }

        holder.desc.setText(order.sub_title);

        // The setup time arrives as one string with day and hour split by "|".
        setSetUpTime(holder.day, holder.hour, order.text_setup_time);

        holder.from.setText(order.from_name);
        holder.to.setText(order.to_name);

        holder.fee.setText(order.price);

        holder.passenger_msg.setText(order.message);

        // Done after the text fields so the button reflects this order's status and not the
        // recycled row's.
        refreshButtonState(holder.submit, order);

        holder.im.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that come in too fast after the previous one are ignored; the same guard is
                // on every click handler here.
                if (Utils.isFastDoubleClick()) {
                } else {
                    if(holder.isImCanUse) {
                        TraceLog.addLog("pbdim_ck", "[passengerid=" + order.passenger_id + "][orderid="
                                + order.order_id + "][im_session_id=" + order.session_id + "]");
                        holder.im.setVisibility(View.VISIBLE);
                        // Opens the chat with MainActivity.getActivity() rather than mContext as
                        // the starting activity.
                        BtsConversationActivity.startActivity(MainActivity.getActivity(), order.order_id, order.session_id, order.title);
                    }else{
                        if(!TextUtils.isEmpty(holder.im_disable_msg)){
                            ToastHelper.showShortInfo(holder.im_disable_msg);
                        }
                    }
                }
            }
        });
        holder.phone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isFastDoubleClick()) {
                } else {
                    // When calls are enabled this opens the dialer and sends a request tagged with
                    // the order id; otherwise it shows the disabled message, if there is one.
                    if(holder.isPhoneCanUse){
                        TraceLog.addLog("pbpphone_ck", "[passengerid=" + order.passenger_id + "][orderid="
                                + order.order_id + "][im_session_id=" + order.session_id + "]");
                        actionCall(order.phone_num);
                        BtsRequest.getApm(1, "12", order.order_id, null);
                    }else{
                        if(!TextUtils.isEmpty(holder.call_disable_msg)){
                            ToastHelper.showShortInfo(holder.call_disable_msg);
                        }
                    }
                }
            }
        });
        // The trip area and the whole row both open the order detail screen with
        // SOURCE_FROM_PENDING as the source.
        holder.bts_xingcheng_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isFastDoubleClick()) {
                } else {
                    BtsDriverHoldOrderActivity.startActivity((Activity) mContext, BtsRequest.SOURCE_FROM_PENDING, order.order_id, order.route_id);
                }
            }
        });
        holder.root.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isFastDoubleClick()) {
                } else {
                    BtsDriverHoldOrderActivity.startActivity((Activity) mContext, BtsRequest.SOURCE_FROM_PENDING, order.order_id, order.route_id);
                }
            }
        });
    }

    /**
     * Used for status "1" with sub-status "1": an enabled solid orange button whose click opens
     * the order detail screen.
     */
    private void orderDoneEventHandle2(Button btn, final BtsOrderDriverPending order) {
        btn.setBackgroundResource(R.drawable.bts_btn_orange_selector);
        btn.setTextColor(mContext.getResources().getColor(R.color.white));
        btn.setEnabled(true);
        btn.setText(R.string.bts_order_state_reach_destination);
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if(Utils.isFastDoubleClick()){
                    return ;
                }  
                TraceLog.addLog("pbdxwhorder09_ck");
                BtsDriverHoldOrderActivity.startActivity((Activity) mContext, BtsRequest.SOURCE_FROM_PENDING, order.order_id,
                        order.route_id);
            }
        });
    }

    /**
     * Resets the button to disabled with the default style first, because buttons are reused
     * across rows; only status "1"/sub-status "1" and status "3" re-enable it. Example: status
     * "1", sub_status "1" goes to orderDoneEventHandle2, which enables it with the
     * reach-destination text; status "1", sub_status "0" only sets text and stays disabled.
     */
    private void refreshButtonState(final Button btn, final BtsOrderDriverPending order) {
        String status = order.status;
        String sub_status = order.sub_status;

        btn.setEnabled(false);
        btn.setBackgroundResource(R.drawable.bts_btn_orange_selector);
        btn.setTextColor(mContext.getResources().getColor(R.color.common_login_btn_text_color));

        if ("0".equals(status)) {
            if ("0".equals(sub_status)) {
                // 等待乘客上车
                btn.setText(R.string.bts_order_waiting_stride);
            } else if ("1".equals(sub_status)) {
                // 订单失效
                btn.setText(R.string.bts_order_state_invalid);
            } else if ("2".equals(sub_status)) {
                // 乘客已上车
                btn.setText(R.string.bts_order_stride_success);
            }
        } else if ("1".equals(status)) {
            if ("0".equals(sub_status)) {
                btn.setText(R.string.bts_order_state_reach_destination_1);
            } else if ("1".equals(sub_status)) {
                orderDoneEventHandle2(btn, order);
            }
        } else if ("2".equals(status)) {
            btn.setText(R.string.bts_order_state_comment_1);
        } else if ("3".equals(status)) {
            commentPassengerEventHandle(btn, order);
        } else if ("4".equals(status)) {
            // 订单完成
            btn.setText(R.string.bts_order_state_finish);
        } else if ("5".equals(status)) {
            // All three sub-states of status "5" show the same cancelled text.
            if ("0".equals(sub_status)) {
                btn.setText(R.string.bts_order_state_cancel);
            } else if ("1".equals(sub_status)) {
                btn.setText(R.string.bts_order_state_cancel);
            } else if ("2".equals(sub_status)) {
                btn.setText(R.string.bts_order_state_cancel);
            }
        }
    }

    /**
     * Sets the empty-state image and the two tip texts on the placeholder view.
     */
    private void setNoContentLayout(View noContentLayout) {
        View bg = noContentLayout.findViewById(R.id.tips_im_2);
        bg.setBackgroundResource(R.drawable.bts_xexception_noorder);

        TextView text = (TextView) noContentLayout.findViewById(R.id.tips3);
        text.setText(R.string.bts_order_non_pending_order);

        text = (TextView) noContentLayout.findViewById(R.id.tips4);
        text.setText(R.string.bts_order_check_match_order);
    }

    /**
     * Both fields are cleared first, so a missing or separator-less time leaves them blank. Only
     * the first "|" splits: "a|b|c" gives day "a" and hour "b|c"; "a|" gives day "a" and an empty
     * hour.
     */
    private void setSetUpTime(TextView day, TextView hour, String time) {
        day.setText("");
        hour.setText("");
        if (TextUtils.isEmpty(time) || time.indexOf("|") == -1) {
            return;
        }

        int dot = time.indexOf("|");
        if (dot != -1) {
            String day_str = time.substring(0, dot);
            String hour_str = time.substring(dot + 1, time.length());

            day.setText(day_str);
            hour.setText(hour_str);
        }
    }

    /**
     * Reports one row for an empty list, so the list shows the placeholder; use getRealCount for
     * the number of orders.
     */
    @Override
    public int getCount() {
        if (mList.size() == 0) {
            return 1;
        }
        return mList.size();
    }

    @Override
    public Object getItem(int pos) {
        // Returns null for the placeholder position and for any out-of-range position.
        if (mList.size() == 0 || pos < 0 || pos >= getCount()) {
            return null;
        }
        return mList.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    /**
     * Type 0 is the placeholder and type 1 an order row, so the list does not hand an order row's
     * view in to be reused for the placeholder, or the reverse.
     */
    @Override
    public int getItemViewType(int position) {
        if (mList.size() == 0 && position == 0) {
            return 0;
        }

        return 1;
    }

    public int getRealCount() {
        return mList.size();
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        // With no orders every position returns the shared placeholder, whatever convertView is.
        if (mList.size() == 0) {
            return mFooterView;
        }
        final ViewHolder holder;
        // A recycled view without a tag is not an order row, such as the placeholder, so a fresh
        // order row is inflated instead.
        if (null == convertView || convertView.getTag() == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.bts_passenger_pending_order_item, null);
            bindUI(convertView, holder);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Guards against a position past the end of the list; the view is then returned without
        // being rebound.
        if (pos < mList.size()) {
            fillUI(holder, mList.get(pos));
        }
        return convertView;
    }

    /**
     * Must match the two values getItemViewType returns.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Matching uses indexOf, so the order class's equals decides whether an incoming order
     * replaces an existing one in place or is appended at the end. An empty or null array returns
     * early without refreshing.
     */
    public void mergeData(ArrayList<BtsOrderDriverPending> array) {
        if (null == array || array.size() == 0) {
            return;
        }
        for (int page = 0; page < array.size(); ++page) {
            int index = mList.indexOf(array.get(page));
            if (index == -1) {
                mList.add(array.get(page));
            } else {
                mList.set(index, array.get(page));
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Takes the caller's list as the adapter's own list, so later changes the caller makes to it
     * appear at the next refresh; a null list is ignored, but an empty one clears the rows.
     */
    public void mergeData2(ArrayList<BtsOrderDriverPending> array) {
        if (array == null) {
            return;
        }
        this.mList = array;
        notifyDataSetChanged();
    }

    /**
     * Stored as the row view's tag; besides view references it carries per-row IM and call flags
     * and messages that the click listeners read.
     */
    public class ViewHolder {
        public View   profile;
        public ImageView head;
        public ImageView sex;
        public TextView  name;
        public ImageView verify;
        public RichTextView  desc;
        public ImageView phone;
        public RedTipTextView  im;
        public boolean isImCanUse;
        public String im_disable_msg;
        public boolean isPhoneCanUse;
        public String call_disable_msg;

        public TextView  day;
        public TextView  hour;
        public TextView  from;
        public TextView  to;

        public TextView  fee;
        public RichTextView  passenger_msg;
        public Button submit;
        public View bts_xingcheng_layout;
        public View root;
    }
}
