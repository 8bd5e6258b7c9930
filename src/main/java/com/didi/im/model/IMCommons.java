/*
 * Parses a reply that carries a "version" string and a "commonlist" array into a list of trimmed
 * strings. IMRequest's common-sentence calls create one of these, and IMHttpRequest fills it
 * through parse.
 */
package com.didi.im.model;

import com.didi.common.model.BaseObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class IMCommons extends BaseObject {

	private static final long serialVersionUID = 4146323213599474438L;

	private String version;

	private ArrayList<String> arrList;

	public ArrayList<String> getArrList() {
		return arrList;
	}

	public String getVersion() {
		return version;
	}

	@Override
	protected void parse(JSONObject json) {
		super.parse(json);

		version = json.optString("version");

		// If "commonlist" is absent, jsonArray is null and length() throws, which the empty catch
		// swallows, leaving arrList an empty list; if it fails midway, the strings read before the
		// failure stay in the list.
		try {
			JSONArray jsonArray = json.optJSONArray("commonlist");
			arrList = new ArrayList<String>();
			for (int i = 0; i < jsonArray.length(); i++) {
				arrList.add(jsonArray.getString(i).trim());
			}
		} catch (Exception e) {

		}
	}

	public void setArrList(ArrayList<String> arrList) {
		this.arrList = arrList;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	@Override
	public String toString() {
		return "IMCommons [version=" + version + ", arrList=" + arrList + "," + " errno=" + errno + ", errmsg=" + errmsg + ", timeoffset="
				+ timeoffset + "]";
	}

}
