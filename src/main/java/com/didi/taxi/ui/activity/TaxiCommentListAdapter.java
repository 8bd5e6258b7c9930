package com.didi.taxi.ui.activity;

import android.content.Context;

import com.didi.car.model.CarComment;
import com.didi.car.ui.activity.CarCommentListAdapter;
import com.didi.taxi.model.TaxiComment;

import java.util.List;

/**
 * 出租车司机的评价列表，与专车的相同；列表由调用方填充，适配器只读
 */
public class TaxiCommentListAdapter extends CarCommentListAdapter {

	@SuppressWarnings("unchecked")
	public TaxiCommentListAdapter(Context context, List<TaxiComment> data) {
		// A List<TaxiComment> can't be cast directly to List<CarComment>, so the cast passes
		// through List<? extends CarComment>, and the unchecked warning is suppressed.
		super(context, (List<CarComment>) (List<? extends CarComment>) data);
	}
}
