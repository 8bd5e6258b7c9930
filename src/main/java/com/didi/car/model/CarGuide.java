/*
 * Holds one announcement: its type, version id, validity window, and paired image and link lists.
 * parse fills pics and webUrls in step, so index i of one matches index i of the other. hasUpdate
 * compares a version id against the one stored locally for a business line.
 */
package com.didi.car.model;

import com.didi.common.config.Preferences;
import com.didi.common.model.BaseObject;
import com.didi.common.util.TextUtil;
import com.didi.frame.business.Business;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 一个业务线的公告：图片、点击链接、有效期。type 1 为自动弹出
 */
public class CarGuide extends BaseObject {

	private static final long serialVersionUID = 8960624170040339713L;

	public int type;
	public String picId; // 公告版本
	public long startTime;
	public long endTime;
	public ArrayList<String> pics = new ArrayList<String>();
	public ArrayList<String> webUrls = new ArrayList<String>();

	/**
	 * 与本地保存的该业务线公告版本不同即为有更新
	 */
	public boolean hasUpdate(String picId, Business business) {
		// Each of the four listed business lines reads its own stored version; any other line
		// returns false.
		String saved;
		switch (business) {
		case Taxi:
			saved = Preferences.getInstance().getTaxiAnnouncementVersion();
			break;
		case Car:
			saved = Preferences.getInstance().getCarAnnouncementVersion();
			break;
		case Flier:
			saved = Preferences.getInstance().getFlierAnnouncementVersion();
			break;
		case DDrive:
			saved = Preferences.getInstance().getDDriveAnnouncementVersion();
			break;
		default:
			return false;
		}
		// The picId parameter, not the field, is compared; an empty or null id never counts as an
		// update, so id A against stored B gives true and against stored A gives false.
		return !TextUtil.isEmpty(picId) && !picId.equals(saved);
	}

	@Override
	public void parse(JSONObject json) {
		type = json.optInt("type");
		picId = json.optString("pic_id");
		// Times are kept as sent; optLong gives 0 when a key is missing.
		startTime = json.optLong("start_time");
		endTime = json.optLong("end_time");
		// Fresh lists, so a repeated parse does not append to old entries.
		pics = new ArrayList<String>();
		webUrls = new ArrayList<String>();
		JSONArray items = json.optJSONArray("pics");
		if (items != null) {
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.optJSONObject(i);
				// Non-object entries are skipped in both lists, keeping them the same length.
				if (item == null) {
					continue;
				}
				pics.add(item.optString("img"));
				webUrls.add(item.optString("url"));
			}
		}
	}

	@Override
	public String toString() {
		return "CarGuide{type=" + type + ", picId='" + picId + "', pics=" + pics.size() + "}";
	}
}
