package com.didi.taxi.ui.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.didi.common.ui.component.FiveStar;
import com.didi.common.util.WindowUtil;
import com.didi.taxi.model.TaxiComment;
import com.garvidor.didi.psnger.R;

import java.util.List;

public class TaxiCommentListAdapter extends ArrayAdapter<TaxiComment> {

	public TaxiCommentListAdapter(Context context, List<TaxiComment> data) {
		super(context, 0, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = View.inflate(getContext(), R.layout.comment_list_item, null);
			WindowUtil.resizeRecursively(convertView);
			holder.inflateViewHolder(convertView);
			convertView.setTag(holder);
		}
		TaxiComment comment = getItem(position);
		holder.phone.setText(comment.passengerPhone);
		holder.time.setText(comment.commentTime);
		holder.level.setLevel(comment.commentLevel);
		holder.comment.setText(comment.commentTxt);
		return convertView;
	}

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
