/*
 * Parses a list of nearby drivers and an arrival-time hint from a reply, after the base parse.
 */
package com.didi.car.model;

import com.didi.common.model.BaseObject;
import com.didi.common.model.JSONHelper;

import java.util.ArrayList;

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
		// Replaces the list reference with what JSONHelper returns for the drivers array, so a
		// list obtained earlier from getList is not this new one.
		list = new JSONHelper<CarDriver>().parseJSONArray(json.optJSONArray("drivers"), new CarDriver());
	}
}
