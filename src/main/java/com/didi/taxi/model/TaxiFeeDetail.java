/*
 * Parses the fee breakdown into the total, the toast text, whether the driver changed the amount,
 * and a filtered list of items.
 */
package com.didi.taxi.model;

import com.didi.common.model.BaseObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 司机发起收款时的费用明细（单位分）
 */
public class TaxiFeeDetail extends BaseObject {

	private static final long serialVersionUID = 2463826620117937071L;

	public int mTotal;
	public String mToastContent;
	public boolean mIsUpdate; // 司机修改过金额
	public ArrayList<TaxiFeeDetailItem> mTaxiFeeItems;

	/**
	 * 一条费用，isTitle 1 为分组标题
	 */
	public class TaxiFeeDetailItem implements java.io.Serializable {

		private static final long serialVersionUID = -4183409219473466027L;

		public String feeItemName;
		public int feeItemValue;
		public int isTitle;
	}

	@Override
	public void parse(JSONObject json) {
		mTotal = json.optInt("total");
		mToastContent = json.optString("toast_content");
		mIsUpdate = json.optInt("is_update") != 0;
		// The list is created before the items check, so after parse it is never null and is empty
		// when "items" is missing.
		mTaxiFeeItems = new ArrayList<TaxiFeeDetailItem>();
		JSONArray items = json.optJSONArray("items");
		if (items == null) {
			return;
		}
		for (int i = 0; i < items.length(); i++) {
			JSONObject obj = items.optJSONObject(i);
			if (obj == null) {
				continue;
			}
			TaxiFeeDetailItem item = new TaxiFeeDetailItem();
			item.feeItemName = obj.optString("name");
			item.feeItemValue = obj.optInt("value");
			item.isTitle = obj.optInt("is_title");
			// 金额为0的项不显示
			if (item.isTitle == 1 || item.feeItemValue != 0) {
				mTaxiFeeItems.add(item);
			}
		}
	}

	@Override
	public String toString() {
		return "TaxiFeeDetail [mTotal=" + mTotal + ", mIsUpdate=" + mIsUpdate
				+ ", mTaxiFeeItems=" + (mTaxiFeeItems == null ? 0 : mTaxiFeeItems.size()) + "]";
	}
}
