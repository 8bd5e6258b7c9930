package com.didi.common.ui.fragment;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.didi.common.helper.ResourcesHelper;
import com.didi.common.model.OrderHistory;
import com.didi.common.ui.component.UiHelper;
import com.didi.common.util.TextUtil;
import com.didi.common.util.Utils;
import com.didi.common.util.WindowUtil;
import com.didi.frame.business.Business;
import com.garvidor.didi.psnger.R;

import java.util.ArrayList;
import java.util.List;

import x.ImageView;

/**
 * Adapter for the order history list. Rows are bound from mInfo. In edit mode a row shows a check
 * box in place of its arrow.
 */
public class CommonHistoryOrdersAdapter extends BaseAdapter {

    public Context mContext;

    public ArrayList<OrderHistory> mInfo;

    public List<OrderHistory> waitList = new ArrayList<OrderHistory>();

    public List<OrderHistory> doneList = new ArrayList<OrderHistory>();

    /**
     * Row currently being bound. getView sets it through getCurrentItem before any helper that
     * reads it, so those helpers depend on that call order.
     */
    private OrderHistory info;

    private boolean mEditMode = false;

    class ViewHolder {
        public TextView mTimeView;

        public TextView mDateView;

        public TextView mFrom;

        public TextView mTo;

        public TextView mState;

        public TextView mFinishView;

        public ImageView imgArrow;

        /**
         * 无订单提示图片
         */
        public ImageView mNoOrderTip;

        /**
         * 加价视图
         */
        private TextView mIncreaseTipsView;

        /**
         * 标记
         */
        public CheckBox mark;

        /**
         * 特派模式
         */
        public ImageView carOrderImg;

        /**
         * 出行模式
         */
        private ImageView btsOrderImg;

        /**
         * 代驾
         */
        private ImageView ddriveOrderImg;

        /* 普通消息的红圈 */
        private TextView mUnreadView;

        /* 长消息提示 */
        private TextView mUnreadLongView;

        public boolean isShow;

        /**
         * Runs first in setCarOrderImg so a recycled row does not keep the badge of another
         * business type.
         */
        public void hideAllImg() {
            carOrderImg.setVisibility(View.GONE);
            btsOrderImg.setVisibility(View.GONE);
            ddriveOrderImg.setVisibility(View.GONE);
        }
    }

    public CommonHistoryOrdersAdapter(Context context, ArrayList<OrderHistory> info) {
        mContext = context;
        mInfo = info;
    }

    /**
     * mInfo is a new list holding waitList followed by doneList, so index waitList.size() is the
     * first finished order. Later changes to either list do not reach mInfo.
     */
    public CommonHistoryOrdersAdapter(Context context, List<OrderHistory> waitList,
                                      List<OrderHistory> doneList) {
        mContext = context;
        this.mInfo = new ArrayList<OrderHistory>();
        this.waitList = waitList;
        this.doneList = doneList;
        this.mInfo.addAll(waitList);
        this.mInfo.addAll(doneList);
    }

    /**
     * 获得当前订单
     * 
     * @param position
     */
    private void getCurrentItem(int position) {
        // When position is out of range, info keeps the previously bound item.
        if (mInfo.size() > position) {
            info = mInfo.get(position);
        }
    }

    /**
     * 设置地址
     * 
     * @param holder
     */
    private void setAddress(ViewHolder holder) {
        if (!TextUtil.isEmpty(info.to)) {
            holder.mTo.setVisibility(View.VISIBLE);
            holder.mTo.setText(info.to);
        } else {
            holder.mTo.setVisibility(View.GONE);
        }
        holder.mFrom.setVisibility(View.VISIBLE);
        if (TextUtil.isEmpty(info.from)) {
            holder.mFrom.setText(R.string.location_unknown);
        } else {
            holder.mFrom.setText(info.from);
        }
    }

    private void setCarOrderImg(int position, ViewHolder holder) {
        holder.hideAllImg();
        OrderHistory history = (OrderHistory) getItem(position);

        // Taxi orders show no badge. Business types not listed here also end with every badge
        // hidden by hideAllImg.
        if (history.business == Business.Taxi) {
            UiHelper.hide(holder.carOrderImg);
            UiHelper.hide(holder.btsOrderImg);
        } else if (history.business == Business.Car) {
            UiHelper.show(holder.carOrderImg);
            holder.carOrderImg.setImageResource(R.drawable.menu_order_icon_special_car);
        } else if (history.business == Business.Flier) {
            UiHelper.show(holder.carOrderImg);
            holder.carOrderImg.setImageResource(R.drawable.menu_order_icon_special_flier);
        } else if (history.business == Business.Beatles) {
            UiHelper.show(holder.btsOrderImg);
            // Role 1 gets the driver label. Any other role gets the passenger label.
            if (history.role == 1) {// 司机
                holder.btsOrderImg.setImageResource(R.drawable.bts_stroke_label_ride_driver);
            } else {
                holder.btsOrderImg.setImageResource(R.drawable.bts_stroke_label_ride_passenger);
            }
        } else if (history.business == Business.DDrive) {
            UiHelper.show(holder.ddriveOrderImg);
            holder.ddriveOrderImg.setImageResource(R.drawable.ddrive_stroke_label_ride);
        }
    }

    /**
     * 设置check标记
     * 
     * @param position
     * @param holder
     */
    private void setCheckBox(int position, ViewHolder holder) {
        OrderHistory orderHistory = (OrderHistory) getItem(position);
        // Rows with orderStatus 1 never get a check box, even in edit mode. Unfinished rows are
        // only checked here, so their check box keeps the visibility the recycled view already
        // had.
        if (mEditMode && orderHistory.orderStatus != 1) {
            holder.mark.setChecked(orderHistory.checked);
            if (!orderHistory.unfinished) {
                holder.mark.setVisibility(View.VISIBLE);
            }
            holder.imgArrow.setVisibility(View.INVISIBLE);
        } else {
            holder.mark.setVisibility(View.INVISIBLE);
            holder.imgArrow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置聊天里未读消息
     * 
     * @param holder
     */
    private void setIMUnRead(ViewHolder holder) {
        ImageView img = holder.imgArrow;
        TextView unreadView = holder.mUnreadView;
        TextView unreadLongView = holder.mUnreadLongView;
        if (info.business == Business.Taxi && info.imUnread > 0 && !mEditMode) {
            int msgNum = info.imUnread;
            // Counts 1 to 9 use the round badge. Larger counts use the wide badge, capped as text:
            // 7 shows "7", 42 shows "42", 150 shows "99+".
            if (msgNum > 9) {
                unreadView.setVisibility(View.INVISIBLE);
                unreadLongView.setVisibility(View.VISIBLE);
                String msgNumStr;
                if (msgNum > 99) {
                    msgNumStr = "99+";
                } else {
                    msgNumStr = String.valueOf(msgNum);
                }
                unreadLongView.setText(msgNumStr);
            } else {
                unreadLongView.setVisibility(View.INVISIBLE);
                unreadView.setVisibility(View.VISIBLE);
                unreadView.setText(String.valueOf(msgNum));
            }
            // The arrow is hidden so the badge takes its place.
            img.setVisibility(View.INVISIBLE);
        } else {
            if (!mEditMode) {
                img.setVisibility(View.VISIBLE);
                unreadView.setVisibility(View.INVISIBLE);
                unreadLongView.setVisibility(View.INVISIBLE);
            } else {
                unreadLongView.setVisibility(View.INVISIBLE);
                unreadView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 是否需要显示 底部的view
     * 
     * @param holder
     * @param i
     */
    private void setIsShowFinishView(ViewHolder holder, int i) {
        // The finished-orders header appears only on the row at waitList.size(), the first
        // finished order. With 2 waiting orders that is row 2. With an empty waitList it is row 0.
        if (i == waitList.size()) {
            holder.mFinishView.setVisibility(View.VISIBLE);
        } else {
            holder.mFinishView.setVisibility(View.GONE);
        }
    }

    /**
     * 设置无订单提示
     * 
     * @param holder
     */
    private void setNoOrderTip(int position, ViewHolder holder) {
        holder.mNoOrderTip.setVisibility(View.GONE);
    }

    /**
     * 设置订单状态
     * 
     * @param holder 设置info状态
     */
    private void setOrderStataus(ViewHolder holder) {
        holder.mState.setText(info.status);
        // orderStatus 1 is drawn in orange. Every other status is drawn in light gray.
        if (info.orderStatus == 1) {
            holder.mState.setTextColor(ResourcesHelper.getColor(R.color.orange));
        } else {
            holder.mState.setTextColor(ResourcesHelper.getColor(R.color.light_gray));
        }
    }

    /**
     * 设置日期和时间
     * 
     * @param position
     * @param holder
     */
    private void setTime(int position, ViewHolder holder) {
        setIsShowFinishView(holder, position);
        // The server time string is converted to milliseconds. It is then split into date at [0]
        // and time at [1].
        long createTime = Utils.converDateToMillisecond(info.time);
        String[] dateAndTime = Utils.convertDateTime(createTime);
        holder.mDateView.setText(dateAndTime[0]);
        holder.mTimeView.setText(dateAndTime[1]);
    }

    /**
     * 设置小费
     * 
     * @param holder
     */
    private void setTips(ViewHolder holder) {
        if (!TextUtils.isEmpty(info.tips)) {
            holder.mIncreaseTipsView.setVisibility(View.VISIBLE);
            holder.mIncreaseTipsView.setText(info.tips);
        } else {
            holder.mIncreaseTipsView.setVisibility(View.GONE);
        }
    }

    /**
     * Removes from mInfo every item that list contains, matched with equals. A null list removes
     * nothing. waitList and doneList are not changed, and the caller must call
     * notifyDataSetChanged to refresh the list.
     */
    public void deleteOrderList(List<OrderHistory> list) {
        List<OrderHistory> slist = mInfo;

        int count = 0;
        if (list != null) {
            count = slist.size();
        }

        if (count != 0) {
            // Walking backwards keeps the indices still to visit valid while items are removed.
            for (int index = count - 1; index >= 0; --index) {
                OrderHistory history = slist.get(index);
                if (list.contains(history)) {
                    slist.remove(history);
                }
            }
        }

    }

    @Override
    public int getCount() {
        return mInfo.size();
    }

    @Override
    public Object getItem(int position) {
        return mInfo.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift after a deletion.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder = null;
        // Inflation, view lookup and resizing happen only for a new row. A recycled row reuses the
        // ViewHolder stored in its tag.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.orders_adapter, null);
            holder = new ViewHolder();
            holder.mTimeView = (TextView) view.findViewById(R.id.time);
            holder.mDateView = (TextView) view.findViewById(R.id.date);
            holder.mFrom = (TextView) view.findViewById(R.id.from_address);
            holder.mTo = (TextView) view.findViewById(R.id.to_address);
            holder.mState = (TextView) view.findViewById(R.id.order_state);
            holder.mFinishView = (TextView) view.findViewById(R.id.finish_text);
            holder.imgArrow = (ImageView) view.findViewById(R.id.order_item_arrow);
            holder.mNoOrderTip = (ImageView) view.findViewById(R.id.no_order_tip);
            holder.mIncreaseTipsView = (TextView) view.findViewById(R.id.increase_tip);
            holder.mark = (CheckBox) view.findViewById(R.id.cb_mark);
            holder.carOrderImg = (ImageView) view.findViewById(R.id.order_item_car_img);
            holder.btsOrderImg = (ImageView) view.findViewById(R.id.order_item_bts_img);
            holder.ddriveOrderImg = (ImageView) view.findViewById(R.id.order_item_ddrive_img);
            holder.mUnreadView = (TextView) view.findViewById(R.id.order_item_im_unread);
            holder.mUnreadLongView = (TextView) view.findViewById(R.id.order_item_im_unread_long);
            WindowUtil.resizeRecursively(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // getCurrentItem must come first. setIMUnRead runs after setCheckBox so the unread badge
        // can override the arrow visibility it set.
        getCurrentItem(position);
        setAddress(holder);
        setTips(holder);
        setCarOrderImg(position, holder);
        setNoOrderTip(position, holder);
        setCheckBox(position, holder);
        setTime(position, holder);
        setOrderStataus(holder);
        setIMUnRead(holder);
        return view;
    }

    public boolean isEditMode() {
        return mEditMode;
    }

    /**
     * 返回指定Item的当前勾选状态
     * 
     * @param view
     * @return
     */
    public boolean isItemSelected(View view) {
        // view must be a row produced by getView, whose tag is a ViewHolder.
        final ViewHolder holder = (ViewHolder) view.getTag();
        return holder.mark.isChecked();
    }

    public void setEditMode(boolean newMode) {
        // Skips a redundant redraw when the mode does not change.
        if (mEditMode == newMode) {
            return;
        }
        mEditMode = newMode;
        notifyDataSetChanged();
    }

    /**
     * 设置指定Item的当前勾选状态
     * 
     * @param view
     * @param position 数据项的位置
     * @param selected 是否勾选
     */
    public void setItemSelected(View view, int position, boolean selected) {
        final ViewHolder holder = (ViewHolder) view.getTag();
        holder.mark.setChecked(selected);
        // 同时保存到数据项对象
        OrderHistory orderHistory = (OrderHistory) getItem(position);
        // 进行中的订单只保存临时状态而不具有最终的勾选状态
        if (!orderHistory.unfinished) {
            orderHistory.checked = selected;
        }
    }
}
