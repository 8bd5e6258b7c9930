/*
 * Shows found entries as a grid of icon-and-label cells and reports the tapped entry to a
 * FoundListener. setFoundData wraps the list in a new adapter and registers this view as its own
 * item click listener, so items respond to taps only after data is set. Icons load through
 * TaxiFoundHelper, and each cell's ViewHolder records its current item so that late results for a
 * recycled cell are dropped.
 */
package com.didi.taxi.ui.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.didi.taxi.helper.TaxiFoundHelper;
import com.didi.taxi.model.TaxiFound;
import com.garvidor.didi.psnger.R;

import java.util.List;

public class TaxiWaitForArrivalFoundView extends GridView implements AdapterView.OnItemClickListener {

	FoundListener mListener;
	
	public interface FoundListener {

	    void onFoundItemClicked(TaxiFound item);
	}

	public TaxiWaitForArrivalFoundView(Context context) {
		super(context);
		init();
	}

	public TaxiWaitForArrivalFoundView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public TaxiWaitForArrivalFoundView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init() {
	}

    /**
     * Each call replaces the adapter, and the adapter keeps a reference to the given list rather
     * than a copy.
     */
    public void setFoundData(List<TaxiFound> list) {
        FoundAdapter adapter = new FoundAdapter(list);
        setAdapter(adapter);
        setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions index straight into the adapter's list, because getItem returns the list entry
        // at that position.
        TaxiFound item = (TaxiFound) ((FoundAdapter) getAdapter()).getItem(position);
        
        if (mListener != null) {
            mListener.onFoundItemClicked(item);
        }
    }

    public void setListener(FoundListener listener) {
        mListener = listener;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Refuses touches while the grid or an ancestor is not visible, so a hidden grid cannot
        // consume them.
        if (!isShown()) {
            return false;
        }

        return super.onTouchEvent(event);
    }

    private class FoundAdapter extends BaseAdapter {

        public List<TaxiFound> mFoundList;

        public FoundAdapter(List<TaxiFound> list) {
            mFoundList = list;
        }

        @Override
        public int getCount() {
            return mFoundList.size();
        }

        @Override
        public Object getItem(int position) {
            return mFoundList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Inflates a cell and its holder only when there is no recycled view; a recycled view
            // reuses its existing holder.
            if (view == null) {
                view = View.inflate(getContext(), R.layout.taxi_wait_for_arrival_found_item_view, null);
                ViewHolder holder = new ViewHolder();
                holder.icon = (ImageView) view.findViewById(R.id.taxi_wait_for_arrival_found_img_icon);
                holder.label = (TextView) view.findViewById(R.id.taxi_wait_for_arrival_found_txt_label);
                view.setTag(holder);
            }
            
            final ViewHolder holder = (ViewHolder) view.getTag();
            final ImageView imgIcon = holder.icon;
            TextView txtLabel = holder.label;
            
            final TaxiFound item = (TaxiFound) getItem(position);
            holder.item = item;

            txtLabel.setText(item.name);
            // Clears the recycled cell's old icon so it does not show another entry's image while
            // the new one loads.
            imgIcon.setImageResource(0);
            TaxiFoundHelper.fetchImage(item.imgUrl, new TaxiFoundHelper.ImageCallback() {

                @Override
                public void onLoaded(final Bitmap bitmap) {
                    // Drops stale results: if a cell moved from position 2 to position 7 before
                    // item 2's image arrived, holder.item is now item 7 and that bitmap is
                    // ignored.
                    if (holder.item != item) {
                        return;
                    }
                    imgIcon.setImageBitmap(bitmap);
                }
            });
            
            return view;
        }
        
    }
    
    /**
     * Stored as the cell view's tag; item identifies the entry the cell currently shows.
     */
    private static class ViewHolder {
        
        public ImageView icon;
        public TextView label;
        public TaxiFound item;
        
    }
}
