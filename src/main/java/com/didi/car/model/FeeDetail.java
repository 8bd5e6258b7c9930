/*
 * Holds the fee fields shared by both fee-detail shapes and parses the common part, including the
 * list of payment methods. parseFeeDetail picks the subclass by key presence and then runs that
 * object's parse on the same JSON.
 */
package com.didi.car.model;

import com.didi.common.model.BaseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 专车费用明细的公共部分；CarFeeDetail 为老版本逐项费用，CarNewFeeDetail 为新版本费用列表
 */
public class FeeDetail extends BaseObject {

	private static final long serialVersionUID = -8166433412745627050L;

	public String oid;
	public String payTitle;
	public String payButtonTitle;
	public String payButtonTitleLabel;
	public int pennyFlag; // 1: 抹分币
	public int payType;
	public String extraMsg;

	public String basicFeeTitle;
	public String basicFeeValue;
	public String favourFeeTitle;
	public String favourFeeValue;

	public CarRefund carRefund;
	public String refundTip;

	public CarVoucherInfo defaultVoucherInfo;
	public String voucherUrl;

	public CarPayment balancePayment;
	public List<CarPayment> carPayments = new ArrayList<CarPayment>();
	/** 支付方式串，形如 "1|2" */
	public String carPaymentStr = "";

	@Override
	protected void parse(JSONObject json) {
		super.parse(json);
		basicFeeTitle = json.optString("carfee_title");
		basicFeeValue = json.optString("carfee_total");
		favourFeeTitle = json.optString("favour_title");
		favourFeeValue = json.optString("favour_total");

		// When payments is present, the list and the mode string are rebuilt from scratch; without
		// the key, both keep their current values, which are empty on a new object.
		JSONArray payments = json.optJSONArray("payments");
		if (payments != null) {
			carPayments = new ArrayList<CarPayment>();
			carPaymentStr = "";
			for (int i = 0; i < payments.length(); i++) {
				JSONObject obj = payments.optJSONObject(i);
				// Entries that are not objects are skipped and add nothing to the list or the
				// string.
				if (obj == null) {
					continue;
				}
				CarPayment payment = new CarPayment();
				payment.parse(obj);
				// Each mode is appended after a bar, and the first bar is removed afterwards, so
				// modes 1 and 2 give |1|2 and then 1|2; an empty array leaves an empty string.
				carPaymentStr = carPaymentStr + "|" + payment.paymentMode;
				carPayments.add(payment);
			}
			carPaymentStr = carPaymentStr.replaceFirst("\\|", "");
		}
	}

	/**
	 * 解析一个费用明细：有 basic_fee_info_list 的是新版本
	 */
	public static FeeDetail parseFeeDetail(JSONObject json) {
		FeeDetail detail;
		// Only the presence of the key decides the subclass; its value is not inspected.
		if (json.has("basic_fee_info_list")) {
			detail = new CarNewFeeDetail();
		} else {
			detail = new CarFeeDetail();
		}
		detail.parse(json);
		return detail;
	}

	@Override
	public String toString() {
		return "FeeDetail{oid='" + oid + "', payTitle='" + payTitle + "', payType=" + payType
				+ ", carPaymentStr='" + carPaymentStr + "'}";
	}
}
