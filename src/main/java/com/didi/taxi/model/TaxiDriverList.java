package com.didi.taxi.model;

import com.didi.common.model.BaseObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 周边出租车司机列表
 */
public class TaxiDriverList extends BaseObject {

	private static final long serialVersionUID = 4473021571863095532L;

	private ArrayList<TaxiDriver> list = new ArrayList<TaxiDriver>();

	public ArrayList<TaxiDriver> getList() {
		return list;
	}

	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		list = new ArrayList<TaxiDriver>();
		JSONArray drivers = json.optJSONArray("drivers");
		if (drivers == null) {
			return;
		}
		for (int i = 0; i < drivers.length(); i++) {
			JSONObject obj = drivers.optJSONObject(i);
			if (obj == null) {
				continue;
			}
			TaxiDriver driver = new TaxiDriver();
			driver.parse(obj);
			list.add(driver);
		}
	}
}
