/*
 * Backs a ListView with CityIndex rows and indexes them by the upper-cased first character of each
 * groupName. Each row shows the city name, plus a group letter header when it is the first row of
 * its group. updateListView swaps in a new list and refreshes the view.
 */
package com.didi.common.ui.citypicker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.didi.common.model.CityIndex;
import com.didi.common.util.WindowUtil;
import com.garvidor.didi.psnger.R;

import java.util.List;

public class SortAdapter extends BaseAdapter implements SectionIndexer {
	private List<CityIndex> list = null;
	private Context mContext;
	
	public SortAdapter(Context mContext, List<CityIndex> list) {
		this.mContext = mContext;
		this.list = list;
	}
	
	public int getCount() {
		return this.list.size();
	}
	
	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	public View getView(final int position, View view, ViewGroup arg2) {
		ViewHolder viewHolder = null;
		final CityIndex mContent = list.get(position);
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.city_item, null);
			viewHolder.cityName = (TextView) view.findViewById(R.id.cityName);
			viewHolder.cityLetter = (TextView) view.findViewById(R.id.city_letter);
			WindowUtil.resizeRecursively(view);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// The header shows only on the first row with that character; e.g. groups A, A, B show it
		// at positions 0 and 2. This relies on rows of one group being adjacent.
		int section = getSectionForPosition(position);
		if(position == getPositionForSection(section)){
			viewHolder.cityLetter.setVisibility(View.VISIBLE);
			viewHolder.cityLetter.setText(mContent.groupName);
		}else{
			viewHolder.cityLetter.setVisibility(View.GONE);
		}
		
		viewHolder.cityName.setText(mContent.cityName);
		
		return view;

	}
	
	public void updateListView(List<CityIndex> list){
		this.list = list;
		notifyDataSetChanged();
	}
	
	final static class ViewHolder {
		TextView cityName;
		TextView cityLetter;
	}

	@SuppressLint("DefaultLocale")
	@Override
	public int getPositionForSection(int section) {
		// Linear scan from the top that returns -1 when no row's group starts with the section
		// character.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).groupName;
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section)
				return i;
		}

		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Section numbers are char codes; e.g. groupName "b" gives 'B'.
		return list.get(position).groupName.toUpperCase().charAt(0);
	}

	@Override
	public Object[] getSections() {
		return null;
	}
}
