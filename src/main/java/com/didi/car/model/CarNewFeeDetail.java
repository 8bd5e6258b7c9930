/*
 * Reads a payment-page fee breakdown from JSON on top of the inherited FeeDetail fields. It reads
 * the scalar payment texts and flags first, then an optional refund block, then two fee lists.
 * While the favour list is filled, certain fee types also set the voucher and balance-payment
 * fields of FeeDetail, so those fields are only meaningful after parse has run. Both lists are
 * created once per instance and parse only appends to them, so a second parse on the same object
 * adds its items after the earlier ones.
 */
package com.didi.car.model;

import com.didi.common.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarNewFeeDetail extends FeeDetail {

	private static final long serialVersionUID = -3302174325230955965L;
	
	/**
	 * 基础费用
	 */
	public List<CarFeeItemInfo> basicFeeItemInfos = new ArrayList<CarFeeItemInfo>();
	
	/**
	 * 优惠等费用
	 */
	public List<CarFeeItemInfo> favourFeeItemInfos = new ArrayList<CarFeeItemInfo>();
	
	@Override
	protected void parse(JSONObject json) {
		super.parse(json);
		oid = json.optString("id");
		payTitle = json.optString("pay_title");
		payButtonTitle = json.optString("pay_button_title");
		payButtonTitleLabel = json.optString("pay_button_title_label");
		pennyFlag = json.optInt("penny_flag");
		payType = json.optInt("pay_type");
		extraMsg = json.optString("ext_msg");
		// Checking both has and a non-null object skips an absent key as well as a value that is
		// not a JSON object, such as JSON null.
		if (json.has("refund_info") && json.optJSONObject("refund_info") != null) {
			//支付页驳回提示信息
			carRefund = new CarRefund();
			carRefund.parse(json.optJSONObject("refund_info"));
		}
		if (json.has("refund_tip")) {
			refundTip = json.optString("refund_tip");
		}
 
		{
			JSONArray jsonArray = json.optJSONArray("basic_fee_info_list");
			if (jsonArray != null && jsonArray.length() > 0) {
				int length = jsonArray.length();
				for (int i = 0; i < length; i++) {
					CarFeeItemInfo feeItemInfo = new CarFeeItemInfo();
					// An entry that is not an object still adds a CarFeeItemInfo with default
					// fields, so the list ends up the same length as the array.
					try {
						feeItemInfo.parse(jsonArray.getJSONObject(i));
					} catch (JSONException e) {
					}
					basicFeeItemInfos.add(feeItemInfo);
				}
			}
		}
		{
			JSONArray jsonArray = json.optJSONArray("favour_fee_info_list");
			if (jsonArray != null && jsonArray.length() > 0) {
				int length = jsonArray.length();
				for (int i = 0; i < length; i++) {
					CarFeeItemInfo feeItemInfo = new CarFeeItemInfo();
					try {
						feeItemInfo.parse(jsonArray.getJSONObject(i));
					} catch (JSONException e) {
					}
					// Fee type 1005 makes this item the default voucher: its feeId becomes the
					// ticket id and its feeUrl becomes voucherUrl. A later 1005 item replaces an
					// earlier one.
					if(feeItemInfo.feeType == 1005){
						defaultVoucherInfo = new CarVoucherInfo();
						defaultVoucherInfo.ticketId = feeItemInfo.feeId;
						voucherUrl = feeItemInfo.feeUrl;
					}
					// Fee type 1008 becomes a balance payment with mode 1, the item's label as its
					// name and its value as the extra message. The item is then stored as type 1,
					// so the favour list never holds a 1008 entry.
					if (feeItemInfo.feeType == 1008) {
						LogUtil.d("-----------updateBalancePayType---info.feeType == 1008----");
						balancePayment = new CarPayment();
						balancePayment.paymentMode = 1;
						balancePayment.paymentName = feeItemInfo.feeLabel;
						balancePayment.paymentExtMsg = feeItemInfo.feeValue;

						feeItemInfo.feeType = 1;
					}
					
					favourFeeItemInfos.add(feeItemInfo);
				}
			}
		}
		

	}
	
	@Override
	public String toString() {
		return "CarNewFeeDetail{" +
				"oid='" + oid + '\'' +
				", payTitle='" + payTitle + '\'' +
				", payButtonTitle='" + payButtonTitle + '\'' +
				", payButtonTitleLabel='" + payButtonTitleLabel + '\'' +
				", payType=" + payType +
				", pennyFlag=" + pennyFlag +
				", extraMsg='" + extraMsg + '\'' +
				", carRefund=" + carRefund +
				", refundTip='" + refundTip + '\'' +
				", basicFeeItemInfos=" + basicFeeItemInfos +
				", favourFeeItemInfos=" + favourFeeItemInfos +
				'}';
	}
}
