/*
 * Holds one chat message record as public fields, plus type, status and originalPic reached
 * through accessors. The class reads nothing from JSON itself, so every field is filled by direct
 * assignment or setters, and toString also prints the errno, errmsg and timeoffset inherited from
 * BaseObject.
 */
package com.didi.im.model;

import com.didi.common.model.BaseObject;

import org.json.JSONObject;

public class IMChatRecord extends BaseObject {

	private static final long serialVersionUID = 1L;

	public int ID;

	/**
	 * Session ID in group.
	 */
	public String SID;

	/**
	 * User's ID in this session.
	 */
	public String UID;

	public int MID;

	public String OID;

	/**
	 * type, status, voiceStatus and voiceTime start at -1 rather than 0, so a record that never
	 * had them set shows -1.
	 */
	private int type = -1;

	private int status = -1;

	public int voiceStatus = -1;

	public String content;

	private String originalPic;

	public int voiceTime = -1;

	public long createTime;

	public int playStatus = 0;

	public String getOriginalPic() {
		return originalPic;
	}

	public int getStatus() {
		return status;
	}

	public int getType() {
		return type;
	}

	@Override
	protected void parse(JSONObject json) {
		super.parse(json);
	}

	public void setOriginalPic(String originalPic) {
		this.originalPic = originalPic;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return "IMChatRecord [ID=" + ID + ", SID=" + SID + ", UID=" + UID + ", MID=" + MID + ", OID=" + OID + ", type=" + type + ", status="
				+ status + ", voiceStatus=" + voiceStatus + ", content=" + content + ", originalPic=" + originalPic + ", voiceTime=" + voiceTime
				+ ", createTime=" + createTime + ", playStatus=" + playStatus + ", errno=" + errno + ", errmsg=" + errmsg + ", timeoffset="
				+ timeoffset + "]";
	}

}
