/*
 * Maps one entry of a session lookup reply by reading "oid", "sessionid" and "proType";
 * IMOrderSIDHistory keeps its list of these entries.
 */
package com.didi.im.model;

import com.didi.common.model.BaseObject;

import org.json.JSONObject;

public class IMOrderSID extends BaseObject {

	private static final long serialVersionUID = 38693951511028525L;

	private String oid;

	private String sid;

	private int proType;

	public String getOid() {
		return oid;
	}

	public int getProType() {
		return proType;
	}

	public String getSid() {
		return sid;
	}

	@Override
	protected void parse(JSONObject json) {
		super.parse(json);

		oid = json.optString("oid");

		sid = json.optString("sessionid");

		// optInt yields 0 when "proType" is missing or not a number, and optString gives an empty
		// string for a missing key.
		proType = json.optInt("proType");

	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public void setProType(int proType) {
		this.proType = proType;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	@Override
	public String toString() {
		// The text is labelled IMOrderMsgCount, so log lines from this class show that name.
		return "IMOrderMsgCount [oid=" + oid + ", sid=" + sid + ", proType=" + proType + ", errno=" + errno + ", errmsg=" + errmsg
				+ ", timeoffset=" + timeoffset + "]";
	}

}
