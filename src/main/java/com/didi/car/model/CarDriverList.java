package com.didi.car.model;

import com.didi.common.model.BaseObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 周边专车司机列表，arriveTime 为最近司机到达时间的提示
 */
public class CarDriverList extends BaseObject {

	private static final long serialVersionUID = -7811180941406339286L;

	public String arriveTime;

	private ArrayList<CarDriver> list = new ArrayList<CarDriver>();

	public ArrayList<CarDriver> getList() {
		return list;
	}

	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		arriveTime = json.optString("arriveTime");
		list = new ArrayList<CarDriver>();
		JSONArray drivers = json.optJSONArray("drivers");
		if (drivers == null) {
			return;
		}
		for (int i = 0; i < drivers.length(); i++) {
			JSONObject obj = drivers.optJSONObject(i);
			if (obj == null) {
				continue;
			}
			CarDriver driver = new CarDriver();
			driver.parse(obj);
			list.add(driver);
		}
	}
}
