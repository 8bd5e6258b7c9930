/*
 * Holds one chat participant, filled by parse from a flat object with "uid", "nickname", "headurl"
 * and "role"; IMUserList's list holds these, built by JSONHelper from its "userinfos" array.
 */
package com.didi.im.model;

import com.didi.common.model.BaseObject;

import org.json.JSONObject;

public class IMUser extends BaseObject {

	private static final long serialVersionUID = 1L;

	private int ID;

	private String SID;

	private String UID;

	private int role = -1;

	private String name;

	private String avatarUrl;

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public int getID() {
		return ID;
	}

	public String getName() {
		return name;
	}

	public int getRole() {
		return role;
	}

	public String getSID() {
		return SID;
	}

	public String getUID() {
		return UID;
	}

	@Override
	protected void parse(JSONObject json) {
		super.parse(json);
		UID = json.optString("uid");
		name = json.optString("nickname");
		avatarUrl = json.optString("headurl");
		// optInt yields 0 for a missing role, which replaces the -1 default. ID and SID are never
		// read here and keep whatever the setters gave them.
		role = json.optInt("role");
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRole(int role) {
		this.role = role;
	}

	public void setSID(String sID) {
		SID = sID;
	}

	public void setUID(String uID) {
		UID = uID;
	}

	@Override
	public String toString() {
		return "IMUser [ID=" + ID + ", SID=" + SID + ", UID=" + UID + ", role=" + role + ", name=" + name + ", avatarUrl=" + avatarUrl
				+ ", errno=" + errno + ", errmsg=" + errmsg + ", timeoffset=" + timeoffset + "]";
	}

}
