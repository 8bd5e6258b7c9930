/*
 * Reads the WeChat agent enabled and bound flags, together with their notice and layer texts,
 * after super.parse.
 */
package com.didi.car.model;

import com.didi.common.model.BaseObject;

import org.json.JSONObject;

/**
 * 微信代扣的开通状态。status 1 已开通；bindStatus 1 已绑定。notice 以 & 分行
 */
public class CarWxAgentStatus extends BaseObject {

	private static final long serialVersionUID = -4906049592120530585L;

	public int status;
	public int bindStatus;
	public String wxAgentNotice;
	public String wxAgentBindNotice;
	public String wxAgentLayerTitle;
	public String wxAgentLayerContent;

	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		// Both flags are 0 when absent, so only an explicit 1 means enabled or bound; the notices
		// are kept as unsplit strings.
		status = json.optInt("status");
		bindStatus = json.optInt("bind_status");
		wxAgentNotice = json.optString("notice");
		wxAgentBindNotice = json.optString("bind_notice");
		wxAgentLayerTitle = json.optString("layer_title");
		wxAgentLayerContent = json.optString("layer_content");
	}
}
