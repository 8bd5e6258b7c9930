/*
 * Describes one chat session. parse fills only the session id, uid, unread count and title from a
 * nested "sessioninfo" object, and every other field is set through setters. onCreateIMSession in
 * IMRequest creates an empty instance, and IMHttpRequest parses the im/createsession reply into
 * it.
 */
package com.didi.im.model;

import com.didi.common.model.BaseObject;

import org.json.JSONObject;

public class IMSession extends BaseObject {

	private static final long serialVersionUID = -7419669167048439725L;

	private int ID;

	/**
	 * Session ID.
	 */
	private String SID;

	private String UID;

	private int MID;

	/**
	 * unreadCnt and type start at -1. When "sessioninfo" is present but has no "unread_cnt", parse
	 * replaces the -1 with 0, because optInt falls back to 0.
	 */
	private int unreadCnt = -1;

	private String title;

	private int type = -1;

	private String summary;

	private String roomName;

	private String draft;

	private long createTime;

	public long getCreateTime() {
		return createTime;
	}

	public String getDraft() {
		return draft;
	}

	public int getID() {
		return ID;
	}

	public int getMID() {
		return MID;
	}

	public String getRoomName() {
		return roomName;
	}

	public String getSID() {
		return SID;
	}

	public String getSummary() {
		return summary;
	}

	public String getTitle() {
		return title;
	}

	public int getType() {
		return type;
	}

	public String getUID() {
		return UID;
	}

	public int getUnreadCnt() {
		return unreadCnt;
	}

	@Override
	protected void parse(JSONObject json) {
		super.parse(json);
		// Without a "sessioninfo" object nothing below runs, so every field keeps its value and
		// only BaseObject's fields come from the reply.
		if (json.optJSONObject("sessioninfo") != null) {
			JSONObject jsonSession = json.optJSONObject("sessioninfo");
			SID = jsonSession.optString("sessionid");
			UID = jsonSession.optString("uid");
			unreadCnt = jsonSession.optInt("unread_cnt");
			// The reply's "summary" goes into title, not summary, and the summary field is left as
			// it was.
			title = jsonSession.optString("summary");
		}
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setDraft(String draft) {
		this.draft = draft;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public void setMID(int mID) {
		MID = mID;
	}

	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}

	public void setSID(String sID) {
		SID = sID;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUID(String uID) {
		UID = uID;
	}

	public void setUnreadCnt(int unreadCnt) {
		this.unreadCnt = unreadCnt;
	}

	@Override
	public String toString() {
		return "IMSession [ID=" + ID + ", SID=" + SID + ", UID=" + UID + ", MID=" + MID + ", unreadCnt=" + unreadCnt + ", title=" + title
				+ ", type=" + type + ", summary=" + summary + ", roomName=" + roomName + ", draft=" + draft + ", createTime=" + createTime
				+ "]";
	}
}
