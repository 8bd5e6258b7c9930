/*
 * Holds the reply to im/getusers: the session id from "sessionid" and, when "userinfos" is
 * present, the list of IMUser values that JSONHelper builds from that array.
 */
package com.didi.im.model;

import com.didi.common.model.BaseObject;
import com.didi.common.model.JSONHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class IMUserList extends BaseObject {

	private static final long serialVersionUID = 3090444650221787231L;

	private String sid;

	private ArrayList<IMUser> userList;

	public String getSid() {
		return sid;
	}

	public ArrayList<IMUser> getUserList() {
		return userList;
	}

	@Override
	protected void parse(JSONObject json) {
		super.parse(json);

		sid = json.optString("sessionid");
		// If "userinfos" is absent, userList is not assigned and stays null on a new object, so
		// callers of getUserList must handle null.
		if (json.has("userinfos")) {
			JSONArray jsonArray = json.optJSONArray("userinfos");
			IMUser iMUser = new IMUser();
			JSONHelper<IMUser> jsonHelper = new JSONHelper<IMUser>();
			userList = jsonHelper.parseJSONArray(jsonArray, iMUser);
		}

	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setUserList(ArrayList<IMUser> userList) {
		this.userList = userList;
	}

	@Override
	public String toString() {
		return "IMUserList [userList=" + userList + ", sid=" + sid + ", errno=" + errno + ", errmsg=" + errmsg + ", timeoffset=" + timeoffset
				+ "]";
	}

}
