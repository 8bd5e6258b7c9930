/*
 * Renders a list of payment channels as rows inside an inflated LinearLayout and rebuilds every
 * row whenever the data or the selection changes. setData creates the adapter once and hands it
 * the list, and notifyDataUpdate then clears and removes the old rows and asks the adapter for a
 * fresh row per item, with each row's click routed back to this view. A click reads the row
 * position from its tag, applies the selection (which rebuilds the rows again) and then notifies
 * the listener. setData must run before getSelection or either setSelection, because they all
 * dereference the adapter.
 */
package com.didi.ddrive.ui.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.didi.common.helper.ResourcesHelper;
import com.didi.common.util.WindowUtil;
import com.didi.ddrive.net.http.response.OrderBill;
import com.didi.ddrive.payment.PaymentManager;
import com.garvidor.didi.psnger.R;

import java.util.List;

/**
 * 支付方式.
 */
public class DDriveOrderPayMethodView extends LinearLayout implements View.OnClickListener {

    //-- View
    private LinearLayout mListView;

    //-- Data
    private SingleSelectionListView.Adapter<OrderBill.PayChannelItem> mAdapter;
    /**
     * Read at click time and notified only after the selection has been applied; when null, clicks
     * still change the selection.
     */
    private SingleSelectionListView.OnSelectListener mListener;

    public DDriveOrderPayMethodView(Context context) {
        super(context);

        init();
    }

    public DDriveOrderPayMethodView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.ddrive_pay_method_view, this);
        mListView = (LinearLayout) findViewById(R.id.listview);
    }

    /**
     * Rows are recreated rather than updated, so each call costs one getView per item and requires
     * mAdapter to be non-null.
     */
    private void notifyDataUpdate() {
        // 清理child的事件，避免相互之间的影响。
        for (int i = 0; i < mListView.getChildCount(); i++) {
            mListView.getChildAt(i).setOnClickListener(null);
        }
        // 重新创建View
        mListView.removeAllViews();
        for (int i = 0; i < mAdapter.getCount(); i++) {
            // A null convertView means a new row is inflated each time; onClick relies on the row
            // carrying the Integer position tag written in onSelectChange.
            View v = mAdapter.getView(i, null, null);
            v.setOnClickListener(this);
            WindowUtil.resizeRecursively(v);
            mListView.addView(v);
        }
    }

    public OrderBill.PayChannelItem getSelection() {
        // The adapter reports -1 for no selection, which is returned to callers as null.
        if (mAdapter.getSelection() == -1) {
            return null;
        } else {
            return mAdapter.getItem(mAdapter.getSelection());
        }
    }

    @Override
    public void onClick(View v) {
        // The tag is the position stored by onSelectChange; a row without it would make this
        // unboxing throw.
        int pos = (Integer) v.getTag();
        setSelection(pos);

        if (mListener != null) {
            mListener.onSelect(pos, mAdapter.getItem(pos));
        }
    }

    public void setData(List<OrderBill.PayChannelItem> list) {
        if (mAdapter == null) {
            // The adapter is built only on the first call, and later calls reuse it and just
            // replace its list.
            mAdapter = new SingleSelectionListView.Adapter<OrderBill.PayChannelItem>(getContext()) {

                @Override
                protected View getView(LayoutInflater layoutInflater) {
                    return layoutInflater.inflate(R.layout.ddrive_pay_channel_item, null);
                }

                @Override
                protected void onSelectChange(View rootView, int position, boolean selected) {
                    // Storing the position here lets onClick map a clicked row back to its index
                    // without searching.
                    rootView.setTag(position);
                    View icon = rootView.findViewById(R.id.checkbox);
                    icon.setSelected(selected);
                }

                @Override
                protected void bindView(View rootView, OrderBill.PayChannelItem data) {
                    TextView title = (TextView) rootView.findViewById(R.id.title);
                    title.setText(data.des);

                    ImageView logoIcon = (ImageView) rootView.findViewById(R.id.icon);
                    // The channel type chooses the logo, and for type 1 the server description is
                    // also replaced by a local string; other types keep the layout's default icon
                    // and the server text.
                    if (data.type == PaymentManager.CHANNEL_WX) {
                        logoIcon.setImageResource(R.drawable.zhifu_weixin);
                    } else if (data.type == 1) {
                        logoIcon.setImageResource(R.drawable.zhifu_zhifubao);
                        title.setText(ResourcesHelper.getString(R.string.ddrive_ali_pay_des));
                    }

                    TextView promotion = (TextView) rootView.findViewById(R.id.promotion);
                    // The promotion line appears only for non-empty text, and GONE removes its
                    // space otherwise.
                    if (!TextUtils.isEmpty(data.text)) {
                        promotion.setVisibility(View.VISIBLE);
                        promotion.setText(data.text);

                    } else {
                        promotion.setVisibility(View.GONE);
                    }
                }
            };

        }
        mAdapter.setList(list);
        notifyDataUpdate();
    }

    public void setOnSelectionListener(SingleSelectionListView.OnSelectListener listener) {
        // The field is read at click time, so the new listener applies to rows that already exist
        // as well.
        mListener = listener;
        for (int i = 0; i < mListView.getChildCount(); i++) {
            mListView.getChildAt(i).setOnClickListener(this);
        }
    }

    public void setSelection(int pos) {
        // Every selection change rebuilds all rows so each checkbox is redrawn with its new
        // selected state.
        mAdapter.setSelection(pos);
        notifyDataUpdate();
    }

    public void setSelection(OrderBill.PayChannelItem item) {
        // The index from the adapter is passed through unchanged, so an item that is not in the
        // list selects whatever index getIndex returns for it.
        int indexInList = mAdapter.getIndex(item);
        setSelection(indexInList);
    }
}
