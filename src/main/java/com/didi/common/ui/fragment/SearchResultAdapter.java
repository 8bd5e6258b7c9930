/*
 * Adapts a list of Address items to rows of the sug_item layout, each with a name line and an
 * address line. getView reuses recycled rows through a ViewHolder stored in the view tag. It then
 * styles the row one of three ways: a progress row, a centred group-title row that records its
 * position in mSplitterPosition, or a plain address row. isEnabled decides from the item's display
 * name whether a row can be clicked.
 */
package com.didi.common.ui.fragment;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.didi.common.base.BaseApplication;
import com.didi.common.model.Address;
import com.didi.common.util.TextUtil;
import com.didi.common.util.WindowUtil;
import com.garvidor.didi.psnger.R;

import java.util.List;

public class SearchResultAdapter extends ArrayAdapter<Address> {

	/**
	 * Position of the last row drawn as a group title. It only changes inside getView, so it
	 * reflects rows rendered so far and stays 0 until one is drawn.
	 */
	private int mSplitterPosition;

	public SearchResultAdapter(List<Address> infoList) {
		// Passing 0 as the resource id works here because getView is overridden and inflates its
		// own layout instead of using ArrayAdapter's.
		super(BaseApplication.getAppContext(), 0, infoList);
	}

	private boolean isGroupTitle(int position) {

		return false;
	}

	private boolean isLoading() {
		return false;
	}

	public int getSplitterPosition() {
		return mSplitterPosition;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View destView = convertView;
		ViewHolder holder = null;
		if (destView  == null) {
			// Only freshly inflated rows are built and resized. Recycled rows already carry their
			// holder in the tag, so they are not resized again.
			destView =  LayoutInflater.from(getContext()).inflate(R.layout.sug_item, null);
			
			WindowUtil.resizeRecursively(destView);

			holder = new ViewHolder();
			holder.mName = (TextView) destView.findViewById(R.id.sug_name);
			holder.mAddr = (TextView) destView.findViewById(R.id.sug_addr);
			holder.mProgress = (ProgressBar) destView.findViewById(R.id.progress);
			destView.setTag(holder);
		}
		else {
			holder = (ViewHolder)destView.getTag();
		}
		// 数据加载
		if (isLoading() && (position == 0 )) {
			holder.mProgress.setVisibility(View.VISIBLE);
			holder.mName.setVisibility(View.GONE);
			holder.mAddr.setVisibility(View.GONE);
			destView.setBackgroundResource(android.R.color.transparent);
		}
		// 分组标题
		else if (isGroupTitle(position)) {
			mSplitterPosition = position;
			holder.mProgress.setVisibility(View.GONE);
			holder.mName.setVisibility(View.VISIBLE);
			holder.mAddr.setVisibility(View.GONE);
			holder.mName.setGravity(Gravity.CENTER);
			holder.mName.setText(R.string.suggestion_group_tile);
			destView.setBackgroundResource(R.color.search_group_title);
		}
		else {
			holder.mProgress.setVisibility(View.GONE);
			holder.mName.setVisibility(View.VISIBLE);
			holder.mAddr.setVisibility(View.VISIBLE);
			// Gravity is reset here because a recycled view may last have been styled as a centred
			// group title.
			holder.mName.setGravity(Gravity.LEFT);
			Address r = getItem(position);
			holder.mName.setText(r.getDisplayName());
			String address = getItem(position).getAddress();
			// When the item has no address, the second line repeats the display name so it is
			// never blank. For example, name "Station" with an empty address shows "Station" on
			// both lines.
			if (TextUtil.isEmpty(address)) {
				address = r.getDisplayName();
			}
			holder.mAddr.setText(address);
			destView.setBackgroundResource(android.R.color.transparent);
		}
		
		return destView;
	}

	@Override
	public boolean isEmpty() {
		// Emptiness comes from getCount alone, so a list with zero addresses reports empty.
		return getCount() == 0 ? true : false;
	}

	public boolean isEnabled(int position) {
		// Positions past the end are clamped to the last item: with 5 items, position 7 checks
		// item 4. A row is enabled only when that item's display name is not empty.
		if (position >= getCount()) {
			position = getCount() - 1;
		}
		Address r = getItem(position);
		return !TextUtil.isEmpty(r.getDisplayName());
	}	

	/**
	 * ViewHolder 声明
	 */
	private class ViewHolder {
		public TextView mName = null;
		public TextView mAddr = null;
		public ProgressBar mProgress = null;
	}
}
