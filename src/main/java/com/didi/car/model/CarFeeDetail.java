/*
 * Reads the older fee-detail layout, where each charge arrives as its own snake_case string field,
 * into a FeeDetail subclass. parse first runs FeeDetail's parse, then sets the inherited payment
 * fields from this layout's keys and fills the per-charge strings, payment tips and voucher data.
 * It builds a refund object only when refund_info is an object, a default voucher only when
 * coupon_id is non-empty, and the activity list from opera_act.
 */
package com.didi.car.model;

import com.didi.common.model.JSONHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 老版本的专车费用明细，各项费用单独给出（单位元，字符串）
 */
public class CarFeeDetail extends FeeDetail {

	private static final long serialVersionUID = 1346807096245082146L;

	public String startFee;
	public String drivingFee;
	public String drivingDistance;
	public String slowSpeedFee;
	public String lowSpeedTime;
	public String highwayFee;
	public String parkFee;
	public String extraFee;
	public String otherFee;
	public String reparationFee;
	public String cancelReparationFee;
	public String emptyFee;
	public String emptyDistance;
	public String nightFee;
	public String nightDistance;
	public String bridgeFee;
	public String dynamicPriceTitle;
	public String dynamicPriceValue;
	public String specialTitle;
	public String specialValue;

	public String wxPayTip;
	public String balancePayTip;
	public String balancePayTipForDetail;
	public String fixedPriceTip;
	public String couponTip;
	public String couponFee;
	public String voucherPay;
	public int voucherCnt;
	public String voucherDesc;
	public String paymentName;

	/** 享受的优惠活动 */
	public List<CarOpreratActInfo> mCouponInfos = new ArrayList<CarOpreratActInfo>();

	/**
	 * Missing keys become empty strings or 0 rather than keeping earlier values, because every
	 * scalar is assigned unconditionally.
	 */
	@Override
	protected void parse(JSONObject json) {
		// Runs FeeDetail's own parse first; the assignments that follow replace whatever it set in
		// the inherited fields they name.
		super.parse(json);
		// oid, payTitle, the pay button texts, pennyFlag, payType and extraMsg are inherited, not
		// declared here.
		oid = json.optString("oid");
		payTitle = json.optString("pay_title");
		payButtonTitle = json.optString("pay_button_title");
		payButtonTitleLabel = json.optString("pay_button_title_label");
		pennyFlag = json.optInt("penny_flag");
		payType = json.optInt("pay_type");
		extraMsg = json.optString("ext_msg");

		startFee = json.optString("start_fee");
		drivingFee = json.optString("driving_fee");
		drivingDistance = json.optString("driving_distance");
		slowSpeedFee = json.optString("slow_speed_fee");
		lowSpeedTime = json.optString("slow_speed_time");
		highwayFee = json.optString("highway_fee");
		parkFee = json.optString("park_fee");
		extraFee = json.optString("extra_fee");
		otherFee = json.optString("other_fee");
		reparationFee = json.optString("reparation_fee");
		// The key is read exactly as cancle_reparation_fee.
		cancelReparationFee = json.optString("cancle_reparation_fee");
		emptyFee = json.optString("empty_fee");
		emptyDistance = json.optString("empty_distance");
		nightFee = json.optString("night_fee");
		nightDistance = json.optString("night_distance");
		bridgeFee = json.optString("bridge_fee");
		dynamicPriceTitle = json.optString("dynamic_price_title");
		// The value strings of the dynamic and special items come from the _msg keys, their titles
		// from the _title keys.
		dynamicPriceValue = json.optString("dynamic_price_msg");
		specialTitle = json.optString("sp_title");
		specialValue = json.optString("sp_msg");

		wxPayTip = json.optString("wx_pay_tip");
		balancePayTip = json.optString("balance_pay_tip");
		balancePayTipForDetail = json.optString("balance_pay_tip_detail");
		fixedPriceTip = json.optString("fixed_price_tip");
		couponTip = json.optString("coupon_tip");
		couponFee = json.optString("coupon_fee");
		voucherPay = json.optString("voucher_pay");
		voucherCnt = json.optInt("voucher_cnt");
		voucherDesc = json.optString("voucher_desc");
		// voucherUrl is inherited, not declared here.
		voucherUrl = json.optString("voucher_url");
		paymentName = json.optString("payment_name");

		JSONObject refund = json.optJSONObject("refund_info");
		// carRefund keeps its previous value when refund_info is absent or not an object.
		if (refund != null) {
			carRefund = new CarRefund();
			carRefund.parse(refund);
		}
		String couponId = json.optString("coupon_id");
		// A default voucher is built only for a non-empty coupon_id; its amount is coupon_money as
		// a string, which may be empty.
		if (couponId.length() > 0) {
			defaultVoucherInfo = new CarVoucherInfo();
			defaultVoucherInfo.ticketId = couponId;
			defaultVoucherInfo.ticketAmount = json.optString("coupon_money");
		}
		// Replaces the initial empty list with the JSONHelper result for opera_act.
		mCouponInfos = new JSONHelper<CarOpreratActInfo>().parseJSONArray(json.optJSONArray("opera_act"), new CarOpreratActInfo());
	}

	/**
	 * carPaymentStr is inherited and is not set in this class's parse.
	 */
	@Override
	public String toString() {
		return "CarFeeDetail{oid='" + oid + "', payTitle='" + payTitle + "', startFee='" + startFee
				+ "', drivingFee='" + drivingFee + "', payType=" + payType + ", voucherCnt=" + voucherCnt
				+ ", carPaymentStr='" + carPaymentStr + "'}";
	}
}
