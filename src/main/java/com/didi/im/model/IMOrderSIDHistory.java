/*
 * Holds the reply to IMRequest's im/getsessionids call: the user's uid and a list of IMOrderSID
 * entries read from "sessioninfos". getSidMap turns that list into an order-id to session-id
 * lookup that is rebuilt on every call.
 */
package com.didi.im.model;

import com.didi.common.model.BaseObject;
import com.didi.common.model.JSONHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class IMOrderSIDHistory extends BaseObject {

	private static final long serialVersionUID = 3231784234740461489L;

	private String uid;

	/**
	 * key = oid; value = sessionid
	 */
	private Map<String, String> sidMap;

	/**
	 * sid : sessionid 
	 * list
	 */
	private ArrayList<IMOrderSID> sidList;

	public ArrayList<IMOrderSID> getSidList() {
		return sidList;
	}

	/**
	 * sidList must already be set by parse or setSidList, and any map passed to setSidMap is
	 * replaced here. When two entries share an oid the later one wins, so (A,s1) followed by
	 * (A,s2) gives A→s2.
	 */
	public Map<String, String> getSidMap() {
		sidMap = new HashMap<String, String>();
		for (IMOrderSID orderSID : sidList) {
			sidMap.put(orderSID.getOid(), orderSID.getSid());
		}
		return sidMap;
	}

	public String getUid() {
		return uid;
	}

	@Override
	protected void parse(JSONObject json) {
		super.parse(json);
		uid = json.optString("uid");
		// When "sessioninfos" is absent, sidList keeps its previous value, which is null on a new
		// object.
		if (json.has("sessioninfos")) {
			JSONArray jsonArray = json.optJSONArray("sessioninfos");
			IMOrderSID orderSID = new IMOrderSID();
			JSONHelper<IMOrderSID> jsonHelper = new JSONHelper<IMOrderSID>();
			sidList = jsonHelper.parseJSONArray(jsonArray, orderSID);
		}
	}

	public void setSidList(ArrayList<IMOrderSID> sidList) {
		this.sidList = sidList;
	}

	public void setSidMap(Map<String, String> sidMap) {
		this.sidMap = sidMap;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	@Override
	public String toString() {
		return "IMOrderSIDHistory [uid=" + uid + ", sidList=" + sidList + ", errno=" + errno + ", errmsg=" + errmsg + ", timeoffset="
				+ timeoffset + "]";
	}

}
