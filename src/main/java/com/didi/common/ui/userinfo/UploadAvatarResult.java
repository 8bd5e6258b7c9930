/*
 * Parses an avatar upload response, keeping only the "head_url" string, which is "" when that key
 * is absent.
 */
package com.didi.common.ui.userinfo;

import com.didi.common.model.BaseObject;

import org.json.JSONObject;

public class UploadAvatarResult extends BaseObject {

	private String avatarUrl;


	public String getAvatarUrl() {
		return avatarUrl;
	}

	@Override
	protected void parse(JSONObject data) {
		super.parse(data);
		this.avatarUrl = data.optString("head_url");
	}

}
