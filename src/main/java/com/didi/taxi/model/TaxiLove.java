/*
 * Holds the wording and link for a dialog, read from a JSON object. parse runs the base parse
 * first and then reads five string keys; a missing key leaves an empty string, since optString
 * returns "" for it.
 */
package com.didi.taxi.model;

import com.didi.common.model.BaseObject;

import org.json.JSONObject;

public class TaxiLove extends BaseObject {

	private static final long serialVersionUID = 6425081564549803506L;

	public String dialogTitle;
	public String dialogContent;
	public String btnSendTxt;
	public String btnCancleTxt;
	public String btnUrl;
	
	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		dialogTitle = json.optString("toasttile");
		dialogContent = json.optString("toastcontent");
		btnSendTxt = json.optString("sendtext");
		btnCancleTxt = json.optString("canceltext");
		btnUrl = json.optString("redircturl");
	}

	@Override
	public String toString() {
		return "TaxiLove [dialogTitle=" + dialogTitle + ", dialogContent="
				+ dialogContent + ", btnSendTxt=" + btnSendTxt
				+ ", btnCancleTxt=" + btnCancleTxt + ", btnUrl=" + btnUrl + "]";
	}
	
	
}
