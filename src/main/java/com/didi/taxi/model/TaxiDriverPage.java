/*
 * Parses a driver home page: driver facts from a nested "driver" object, plus one page of
 * TaxiComment items from "comments".
 */
package com.didi.taxi.model;

import com.didi.common.model.BaseObject;
import com.didi.common.model.JSONHelper;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 出租车司机主页：司机信息和一页评价
 */
public class TaxiDriverPage extends BaseObject {

	private static final long serialVersionUID = -5541785024785301392L;

	public String name;
	public String license;
	public String company;
	public int orderCount;
	public int rankCount;
	public int level;

	private ArrayList<TaxiComment> list = new ArrayList<TaxiComment>();

	public ArrayList<TaxiComment> getList() {
		return list;
	}

	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		JSONObject driver = json.optJSONObject("driver");
		if (driver == null) {
			// Falling back to the reply itself lets both nested and flat replies fill the same
			// fields; the plate is read from "card" into license.
			driver = json;
		}
		name = driver.optString("name");
		license = driver.optString("card");
		company = driver.optString("company");
		orderCount = driver.optInt("order_count");
		rankCount = driver.optInt("rank_count");
		level = driver.optInt("level");

		list = new JSONHelper<TaxiComment>().parseJSONArray(json.optJSONArray("comments"), new TaxiComment());
	}
}
