/*
 * Adapter that shows one row per route, each with departure time, from and to names, and a switch
 * for the route's push status. mergeData2 replaces the whole list, and getView reuses rows through
 * a ViewHolder stored as the view's tag. Flipping a row's switch edits the BtsRoute object in the
 * list directly and sends it through BtsRequest.modifyRoute. If that call fails, the flag is
 * flipped back and the list is redrawn. Tapping the address area opens the modify-route screen for
 * that route. The context must be an Activity, because fillUI casts it to one.
 */
package com.didi.beatles.business.route;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.didi.beatles.model.BtsBaseObject;
import com.didi.beatles.model.route.BtsRoute;
import com.didi.beatles.net.BtsRequest;
import com.didi.beatles.net.BtsResponseListener;
import com.didi.common.helper.ToastHelper;
import com.didi.common.ui.component.SwitchBar;
import com.didi.common.ui.component.SwitchBar.OnChangedListener;
import com.didi.common.util.TraceLog;
import com.didi.common.util.Utils;
import com.didi.common.util.WindowUtil;
import com.garvidor.didi.psnger.R;

import java.util.ArrayList;

/**
 * 线路设置页列表的适配器
 */
public class BtsRouteConfigAdapter extends BaseAdapter {
    private Context mContext;

    /**
     * Package-visible list that backs every row. Rows hold references to these same BtsRoute
     * objects.
     */
    ArrayList<BtsRoute> mList = new ArrayList<BtsRoute>();

    public BtsRouteConfigAdapter(Context context) {
        this.mContext = context;
    }

    public class ViewHolder {
        private View lineView;
        private TextView time;
        private TextView from_addr;
        private TextView to_addr;
        private SwitchBar switchBar;
        private View address_layout;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions return null instead of throwing.
        if (position < 0 || position >= mList.size()) return null;
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // A recycled view without a holder tag is treated like no view and inflated fresh.
        if (convertView == null || convertView.getTag() == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.bts_route_item, null);
            bindUI(convertView, holder);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Out-of-range positions and null routes return the view unfilled, so a recycled row keeps
        // whatever it last showed.
        if (position >= mList.size()) {
            return convertView;
        }
        BtsRoute route = mList.get(position);
        if (route == null) {
            return convertView;
        }
        // The divider of the first row is set to INVISIBLE rather than GONE, so it still takes up
        // its space.
        if (position == 0) {
            holder.lineView.setVisibility(View.INVISIBLE);
        } else {
            holder.lineView.setVisibility(View.VISIBLE);
        }
        fillUI(holder, route);
        return convertView;
    }

    private void bindUI(View convertView, ViewHolder holder) {
        holder.lineView = convertView.findViewById(R.id.divider_line);
        holder.time = (TextView) convertView.findViewById(R.id.time);
        holder.switchBar = (SwitchBar) convertView.findViewById(R.id.check_box);
        WindowUtil.resizeRecursively(holder.switchBar);
        holder.from_addr = (TextView) convertView.findViewById(R.id.from_addr);
        holder.to_addr = (TextView) convertView.findViewById(R.id.to_addr);
        holder.address_layout = convertView.findViewById(R.id.address_layout);
    }

    private void fillUI(final ViewHolder holder, final BtsRoute route) {
        // departure_time is inserted into the bts_route_leave_time format string.
        holder.time.setText(String.format(mContext.getString(R.string.bts_route_leave_time),
                route.departure_time));
        holder.switchBar.setChecked(route.recv_push_status);

        // A new listener replaces the old one on every bind, so a recycled switch acts on the
        // route it now shows.
        holder.switchBar.setOnChangedListener(new OnChangedListener() {
            @Override
            public void OnChanged(SwitchBar wiperSwitch, boolean checkState) {
                // The route in mList is changed before the request, so modifyRoute is given the
                // new state.
                route.recv_push_status = checkState;
                if (checkState) {
                    TraceLog.addLog("pbdxpathset03_ck");
                } else {
                    TraceLog.addLog("pbdxpathset02_ck");
                }
                BtsRequest.modifyRoute(route, new BtsResponseListener<BtsBaseObject>() {
                    @Override
                    public void onFinish(BtsBaseObject result) {
                        if (result.isAvailable()) {
                            Log.d("test", "保存线路成功");
                        } else {
                            // On failure the route's flag is inverted back, the list is refreshed to
                            // match, and the error is shown.
                            route.recv_push_status = !route.recv_push_status;
                            notifyDataSetChanged();
                            ToastHelper.showLongError(result.getFullErrorMsg());
                            Log.d("test", "保存线路失败，请重试 " + result.errmsg);
                        }
                    }
                });
            }
        });
        Utils.enlargeHitRect(holder.switchBar, 200);
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
        holder.switchBar.setXprefValue(dm.widthPixels, dm.heightPixels);
        holder.from_addr.setText(route.from_name);
        holder.to_addr.setText(route.to_name);
        holder.address_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Relies on the same Activity cast as above and passes the row's own route object.
                BtsModifyRouteActivity.startActivity((Activity) mContext, route);
            }
        });
    }

    /**
     * Replaces the contents instead of appending. A null list leaves the current rows untouched
     * and skips the redraw.
     */
    public void mergeData2(ArrayList<BtsRoute> list) {
        if (list == null) return;
        mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();
    }

}
