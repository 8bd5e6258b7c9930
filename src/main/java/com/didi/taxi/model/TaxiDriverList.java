/*
 * Parses the "drivers" array into TaxiDriver objects through JSONHelper, which is given a fresh
 * TaxiDriver for the element type.
 */
package com.didi.taxi.model;

import com.didi.common.model.BaseObject;
import com.didi.common.model.JSONHelper;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 周边出租车司机列表
 */
public class TaxiDriverList extends BaseObject {

	private static final long serialVersionUID = 4473021571863095532L;

	private ArrayList<TaxiDriver> list = new ArrayList<TaxiDriver>();

	/**
	 * Returns the field itself, and parse swaps in a new list, so a reference taken before parse
	 * keeps the old contents.
	 */
	public ArrayList<TaxiDriver> getList() {
		return list;
	}

	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		list = new JSONHelper<TaxiDriver>().parseJSONArray(json.optJSONArray("drivers"), new TaxiDriver());
	}
}
