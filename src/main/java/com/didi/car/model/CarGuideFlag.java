/*
 * Parses the per-city activity switch with its id and title, the WeChat agent entry flag and the
 * taxi timeout hint settings.
 */
package com.didi.car.model;

import com.didi.common.model.BaseObject;

import org.json.JSONObject;

/**
 * 当前城市的活动和引导开关。open 1 有活动，-1 没有活动
 */
public class CarGuideFlag extends BaseObject {

	private static final long serialVersionUID = -6305432785521045116L;

	public int open;
	public String project_id;
	public String title;
	public int isShowWxAgent; // 1: 显示微信代扣入口
	/** 出租车等待应答超时提示：是否提示，第几次加价后提示 */
	public boolean isShowTip4TimeOut;
	public int guideWaitTime;

	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		open = json.optInt("open");
		project_id = json.optString("project_id");
		title = json.optString("title");
		isShowWxAgent = json.optInt("wxagent_show");
		// Only 1 turns the hint on; a missing key or any other value gives false.
		isShowTip4TimeOut = json.optInt("timeout_tip_show") == 1;
		guideWaitTime = json.optInt("guide_wait_time");
	}
}
