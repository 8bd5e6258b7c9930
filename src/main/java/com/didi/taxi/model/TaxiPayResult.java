/*
 * Parses a payment result: state code, info text, original price in fen, the enterprise
 * reimbursement status, optional red packet and love share objects, and a TaxiPayInfo.
 */
package com.didi.taxi.model;

import com.didi.common.model.BaseObject;

import org.json.JSONObject;

/**
 * 支付结果。payState 1 成功，-1/-2/-3 失败，其它为处理中
 */
public class TaxiPayResult extends BaseObject {

	private static final long serialVersionUID = -1040245139452770816L;

	public int payState;
	public String payInfo;
	public int orgPrice; // 分
	public int reimburseStatus;
	public TaxiRedRecordInfo mRedInfo;
	public TaxiLove mLove;
	public TaxiPayInfo mPayInfo;

	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		payState = json.optInt("pay_state");
		payInfo = json.optString("pay_info");
		orgPrice = json.optInt("org_price");
		JSONObject enterprise = json.optJSONObject("enterprise_info");
		if (enterprise != null) {
			reimburseStatus = enterprise.optInt("reimburse_status");
		}
		JSONObject hongbao = json.optJSONObject("hongbaoinfo");
		if (hongbao != null) {
			mRedInfo = new TaxiRedRecordInfo();
			mRedInfo.parse(hongbao);
		}
		JSONObject love = json.optJSONObject("share_love");
		if (love != null) {
			mLove = new TaxiLove();
			mLove.parse(love);
		}
		// This reads the same top-level object where sale_txt and free_dialog sit beside
		// pay_state, and it is created every time, so mPayInfo is never null after parse.
		mPayInfo = new TaxiPayInfo();
		mPayInfo.parse(json);
	}

	@Override
	public String toString() {
		return "TaxiPayResult [payState=" + payState + ", payInfo=" + payInfo
				+ ", orgPrice=" + orgPrice + "]";
	}
}
