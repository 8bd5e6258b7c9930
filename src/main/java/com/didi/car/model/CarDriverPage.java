/*
 * Parses a driver profile and one page of comments. Driver fields come from a nested driver object
 * when present, otherwise from the top level of the same reply, while comments are always read
 * from the top level.
 */
package com.didi.car.model;

import com.didi.common.model.BaseObject;
import com.didi.common.model.JSONHelper;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 专车司机主页：司机信息和一页评价
 */
public class CarDriverPage extends BaseObject {

	private static final long serialVersionUID = -651186254327104208L;

	public String name;
	public String license;
	public String carType;
	public String cardId; // 服务资格证号
	public String bigHeadUrl;
	public int orderCount;
	public float level;
	private int rankCount;

	private ArrayList<CarComment> list = new ArrayList<CarComment>();

	public int getRankCount() {
		return rankCount;
	}

	public ArrayList<CarComment> getList() {
		return list;
	}

	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		JSONObject driver = json.optJSONObject("driver");
		// The fallback lets both nested and flat reply shapes fill the same fields.
		if (driver == null) {
			driver = json;
		}
		name = driver.optString("name");
		// The JSON key card feeds license, not cardId.
		license = driver.optString("card");
		carType = driver.optString("carType");
		cardId = driver.optString("cardId");
		bigHeadUrl = driver.optString("bigHeadUrl");
		orderCount = driver.optInt("orderCount");
		level = (float) driver.optDouble("level", 0);
		rankCount = driver.optInt("rankCount");

		// Reads from json, not driver, so comments nested inside the driver object are not picked
		// up.
		list = new JSONHelper<CarComment>().parseJSONArray(json.optJSONArray("comments"), new CarComment());
	}
}
