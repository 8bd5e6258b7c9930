/*
 * Binds CarComment items to rows built from comment_list_item, showing phone, time, star level and
 * comment text, and recycles row views through a ViewHolder stored in each view's tag.
 */
package com.didi.car.ui.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.didi.car.model.CarComment;
import com.didi.common.ui.component.FiveStar;
import com.didi.common.util.WindowUtil;
import com.garvidor.didi.psnger.R;

import java.util.List;

public class CarCommentListAdapter extends ArrayAdapter<CarComment> {

	public CarCommentListAdapter(Context context, List<CarComment> data) {
		super(context, 0, data);
	}

	@Override
	public int getCount() {
		return super.getCount();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled view already carries its holder in the tag; a new view is inflated, resized
		// by WindowUtil and given a fresh holder before it is bound.
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = View.inflate(getContext(), R.layout.comment_list_item,
					null);
			WindowUtil.resizeRecursively(convertView);
			holder.inflateViewHolder(convertView);
			convertView.setTag(holder);
		}
		CarComment comment = getItem(position);
		holder.phone.setText(comment.getPassengerPhone());
		holder.time.setText(comment.getCommentTime());
		holder.level.setLevel(comment.getCommentLevel());
		holder.comment.setText(comment.getCommentTxt());
		return convertView;
	}


	/**
	 * Caches the four child views, so findViewById runs once per inflated row rather than on every
	 * bind.
	 */
	private static class ViewHolder {
		public TextView phone;
		public TextView time;
		public FiveStar level;
		public TextView comment;

		public void inflateViewHolder(View view) {
			phone = (TextView) view.findViewById(R.id.phone);
			time = (TextView) view.findViewById(R.id.time);
			level = (FiveStar) view.findViewById(R.id.fiveStar);
			comment = (TextView) view.findViewById(R.id.comment);
		}
	}
}
