/*
 * Models one taxi order on the client. It is filled either from a server JSON object by parse or
 * from the current start and end addresses by retreiveLatestAddress. Order-wide values such as
 * status, order and input type, times, voice, area, city and source live in a CommonAttributes
 * object. Its accessors return fixed defaults and its setters do nothing until parse creates that
 * object or setSendable supplies one. Tip, wait time, remark and trip_type each have a last-sent
 * copy: setSent snapshots them, setUnSent resets them, and isModified compares the two sets. A
 * non-empty oid marks the order as sent, and it also stops retreiveLatestAddress from replacing
 * the addresses.
 */
package com.didi.taxi.model;

import com.didi.common.helper.LocationHelper;
import com.didi.common.model.Address;
import com.didi.common.model.BaseObject;
import com.didi.common.model.CommonAttributes;
import com.didi.common.util.LogUtil;
import com.didi.common.util.TextUtil;
import com.didi.common.util.Utils;
import com.didi.frame.Sendable;
import com.didi.frame.business.InputType;
import com.didi.frame.business.OrderType;
import com.didi.frame.business.terminator.OrderTerminator;
import com.didi.frame.departure.DepartureHelper;
import com.didi.taxi.business.TaxiOrderTerminator;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import java.io.File;

import org.json.JSONObject;

public class TaxiOrder extends BaseObject implements Sendable {

	/**
	 * Server order id, and the only thing hasBeenSent checks; null or empty means the order has
	 * not been sent yet.
	 */
	private String oid = null;
	/**
	 * Both tip fields start at -1, and setUnSent puts the last-sent values back to -1, so that any
	 * positive tip compares as a change.
	 */
	private int tip = -1;
	private int lastTip = -1;
	private String tipFee = "";
	private String remark;
	private String lastRemark;
	private int lastWaitTime;
	private int waitTime;

	private Address startPlace;
	private Address endPlace;
    private boolean timeout;
    private int driverCountNotified;

	/**
	 * Shared order attributes; null until parse or setSendable runs, and most accessors below
	 * check it before use.
	 */
	private CommonAttributes commonAttri;
	private TaxiDriver taxiDriver;
	private TaxiCoupon coupon;
	public TaxiPayShare share;
	public TaxiRedRecordInfo redRecord;
	private String creditTxt;
	public int noneed;
	public String foundUrl;
	public int foundVersion;
	public TaxiLove mLove;
	private String cityId;
	private long setupTime;
	private long striverTime;

	private String dlng = "";
	private String dlat = "";
	private String lng = "";
	private String lat = "";
	
	private String distance;
	private int arrivedTime;
	private int type;
	private int isVip = 0;
	private int vipPayStatus = 0;
	private String sid;
    private String toastMsg;

	private int otype;
	
	private TaxiServiceMessage taxiMsg;
	
	private int evaluateMark;
	private String evaluateContent;
	private int evaluateScore;
	private int complaintState;
	private String complaintContent;
	public int closed;
	
	private boolean isUseDepart;

	private int imSwitch = 1;
	private int isOrderFinished = 0;
	
	private TaxiFeeDetail feeDetail;

	/**
	 * Starts at 1 while last_trip_type starts at 0, so a new order reports isTripTypeModified true
	 * and isCarPoolOrder true until setSent or a setter changes them.
	 */
	public int trip_type = 1;
	private int last_trip_type;
	public int trip_friend_status;
	
	private boolean isFromRecovery = false;
	
	private boolean isTimeOut = false;
	
	private long createTime = 0;
	
	private int driverNum = 0;

	/**
	 * @return the taxiMsg
	 */
	public TaxiServiceMessage getTaxiMsg() {
		return taxiMsg;
	}

	/**
	 * @param taxiMsg the taxiMsg to set
	 */
	public void setTaxiMsg(TaxiServiceMessage taxiMsg) {
		this.taxiMsg = taxiMsg;
	}

	/**
	 * @return the driverCountNotified
	 */
	public int getDriverCountNotified() {
	    return driverCountNotified;
	}

	/**
	 * @param driverCountNotified the driverCountNotified to set
	 */
	public void setDriverCountNotified(int driverCountNotified) {
	    this.driverCountNotified = driverCountNotified;
	}

	/**
	 * @return the timeout
	 */
	public boolean isTimeout() {
	    return timeout;
	}

	/**
	 * @param timeout the timeout to set
	 */
	public void setTimeout(boolean timeout) {
	    this.timeout = timeout;
	}

	/**
	 * @return the redRecord
	 */
	public TaxiRedRecordInfo getRedRecord() {
		return redRecord;
	}

	/**
	 * @param redRecord the redRecord to set
	 */
	public void setRedRecord(TaxiRedRecordInfo redRecord) {
		this.redRecord = redRecord;
	}

	/**
	 * @return the coupon
	 */
	public TaxiCoupon getCoupon() {
		return coupon;
	}

	/**
	 * @param coupon
	 *            the coupon to set
	 */
	public void setCoupon(TaxiCoupon coupon) {
		this.coupon = coupon;
	}

	/**
	 * @return the taxiDriver
	 */
	public TaxiDriver getTaxiDriver() {
		return taxiDriver;
	}

	/**
	 * @param taxiDriver
	 *            the taxiDriver to set
	 */
	public void setTaxiDriver(TaxiDriver taxiDriver) {
		this.taxiDriver = taxiDriver;
	}

	public File getVoiceFile() {
		if (commonAttri == null) {
			return null;
		}

		return commonAttri.getVoiceFile();
	}

	public InputType getInputType() {
		if (commonAttri == null) {
			return null;
		}

		return commonAttri.inputType;
	}

	/**
	 * Returns -1 when there is no input type, either because commonAttri is null or because none
	 * was set, so callers can send a plain int.
	 */
	public int getInputTypeInt() {
		InputType type = getInputType();
		if (type == null) {
			return -1;
		}
		return type.getIndexValue();
	}

	/**
	 * Same scheme as getInputTypeInt: -1 stands for no order type.
	 */
	public int getOrderTypeInt() {
		OrderType type = getOrderType();
		if (type == null) {
			return -1;
		}
		return type.getIntValue();
	}

	@Override
	public boolean isBooking() {
		if (getOrderType() == OrderType.Booking) {
			return true;
		}
		return false;
	}

	/**
	 * Returns -1 before any attributes exist; once parse has run, a missing "status" key gives 0,
	 * because optInt returns 0.
	 */
	public int getOrderStatus() {
		if (commonAttri == null) {
			return -1;
		}
		return commonAttri.status;
	}
	
	public String getLastRemark() {
		return lastRemark;
	}
	
	/**
	 * The four coordinate getters return 0.0 when the matching place is missing, so callers cannot
	 * tell a missing place from a real zero coordinate.
	 */
	@Override
	public double getStartLngDouble() {
		if (startPlace == null) {
			return 0.0;
		}
		return startPlace.getLngDouble();
	}

	@Override
	public double getStartLatDouble() {
		if (startPlace == null) {
			return 0.0;
		}
		return startPlace.getLatDouble();
	}

	@Override
	public double getEndLngDouble() {
		if (endPlace == null) {
			return 0.0;
		}
		return endPlace.getLngDouble();
	}

	@Override
	public double getEndLatDouble() {
		if (endPlace == null) {
			return 0.0;
		}
		return endPlace.getLatDouble();
	}

	/**
	 * Returns -1 when no attributes exist; setVoiceTime below takes a long but stores it in the
	 * float field.
	 */
	public float getVoiceTime() {
		if (commonAttri == null) {
			return -1.0f;
		}
		return commonAttri.voiceTime;
	}

	/**
	 * getArea, getCity and getDepartureTime all fall back to an empty string, not null, while
	 * commonAttri is absent.
	 */
	public String getArea() {
		if (commonAttri == null) {
			return "";
		}
		return commonAttri.area;
	}

	@Override
	public String getCity() {
		LogUtil.d("commonAttri=" + commonAttri);
		if (commonAttri == null) {
			return "";
		}
		return commonAttri.city;
	}

	public String getDepartureTime() {
		if (commonAttri == null) {
			return "";
		}
		return commonAttri.departureTime;
	}

	public OrderType getOrderType() {
		if (commonAttri == null) {
			return null;
		}
		return commonAttri.orderType;
	}

	public long getTransportTime() {
		if (commonAttri == null) {
			return 0;
		}

		return commonAttri.transportTime;
	}

	/**
	 * setOrderType, setInputType and setTransportTime are silently dropped before commonAttri
	 * exists, so call parse or setSendable first.
	 */
	public void setOrderType(OrderType orderType) {
		if (commonAttri == null) {
			return;
		}
		commonAttri.orderType = orderType;
	}

	public void setInputType(InputType inputType) {
		if (commonAttri == null) {
			return;
		}
		commonAttri.inputType = inputType;
	}

	public void setTransportTime(long transportTime) {
		if (commonAttri == null) {
			return;
		}
		commonAttri.transportTime = transportTime;
	}

	public TaxiOrder() {
		super();
	}

	/**
	 * Clears the oid only when attributes exist; on an order with no CommonAttributes the oid is
	 * left as it is.
	 */
	@Override
	public void clear() {
		if (commonAttri == null) {
			return;
		}

		setOid(null);
	}

	public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	/**
	 * Reads a server order object into this instance. Scalar keys go through optInt and optString,
	 * so missing keys give 0 or "". Start and end places are always replaced. Nested objects are
	 * replaced only when their key holds an object, so a second parse without "driver" keeps the
	 * earlier driver.
	 */
	@Override
	public void parse(JSONObject json) {
		isVip = json.optInt("is_vip");
		vipPayStatus = json.optInt("vip_pay_status");
		tip = json.optInt("tip");
		toastMsg = json.optString("toastMsg");
		remark = json.optString("extraInfo");
        // The server count of notified drivers is stored in driverCountNotified, not in driverNum.
        driverCountNotified = json.optInt("driver_num");

        // Any non-zero value counts as timed out, for example 2 gives true and a missing key (0)
        // gives false.
        timeout = json.optInt("timeout") != 0;

		tipFee = json.optString("tip_fee");

		// Created lazily here so that the attribute writes below succeed; an existing object,
		// possibly one shared through setSendable, is updated in place.
		if (commonAttri == null) {
			commonAttri = new CommonAttributes();
		}

		// The "time" string is kept twice: converted to milliseconds as transportTime, and kept
		// raw as departureTime for display.
		String GoTime = json.optString("time");
		LogUtil.d("GoTime=" + GoTime);
		long time = Utils.converDateToMillisecond(GoTime);
		commonAttri.transportTime = time;
		setOid(json.optString("oid"));
		commonAttri.departureTime = json.optString("time");
		commonAttri.area = json.optString("area");
		commonAttri.isArrived = json.optInt("isArrivedLimited") != 0;

		int status = json.optInt("status");
		if (status <= 0) {
			status = json.optInt("status");
		}
		commonAttri.status = status;

		// The server "type" goes into otype; the separate type field is only set through setType.
		otype = json.optInt("type");

		// New Address objects are built on each parse, with coordinates kept as the raw strings
		// from flng/flat and tlng/tlat. This makes hasAddressBeenSet true after any parse, even
		// when every key is missing.
		Address start = new Address();
		start.setName(json.optString("from_name"));
		start.setAddress(json.optString("from_address"));
		start.lng = json.optString("flng");
		start.lat = json.optString("flat");

		Address end = new Address();
		end.setName(json.optString("to_name"));
		end.setAddress(json.optString("to_address"));
		end.lng = json.optString("tlng");
		end.lat = json.optString("tlat");

		setStartPlace(start);
		setEndPlace(end);

		// Each nested object is parsed into a fresh instance, so no data carries over from a
		// previous driver, coupon, share, red record or dialog.
		if (json.optJSONObject("driver") != null) {
			taxiDriver = new TaxiDriver();
			taxiDriver.parse(json.optJSONObject("driver"));
		}

		if (json.optJSONObject("coupon") != null) {
			coupon = new TaxiCoupon();
			coupon.parse(json.optJSONObject("coupon"));
		}
		if (json.optJSONObject("share") != null) {
			share = new TaxiPayShare();
			share.parse(json.optJSONObject("share"));
		}

		if (json.optJSONObject("hongbaoinfo") != null) {
			redRecord = new TaxiRedRecordInfo();
			redRecord.parse(json.optJSONObject("hongbaoinfo"));
		}
		if (json.optJSONObject("share_love") != null) {
			mLove = new TaxiLove();
			mLove.parse(json.optJSONObject("share_love"));
		}
	}

    public String getToastMsg() {
        return toastMsg;
    }

    public void setToastMsg(String toastMsg) {
    	this.toastMsg = toastMsg;
    }

	public int getTip() {
		return tip;
	}

	public void setTip(int tip) {
		this.tip = tip;
	}

	public int getLastTip() {
		return lastTip;
	}

	public void setLastTip(int lastTip) {
		this.lastTip = lastTip;
	}

	public String getTipFee() {
		return tipFee;
	}

	public void setTipFee(String tipFee) {
		this.tipFee = tipFee;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getLastWaitTime() {
		return lastWaitTime;
	}

	public void setLastWaitTime(int lastWaitTime) {
		this.lastWaitTime = lastWaitTime;
	}

	public int getWaitTime() {
		return waitTime;
	}

	public void setWaitTime(int waitTime) {
		this.waitTime = waitTime;
	}

	public void setVoiceTime(long voiceTime) {
		if (commonAttri == null) {
			return;
		}
		commonAttri.voiceTime = voiceTime;
	}

	public void setVoicePath(String filePath) {
		if (commonAttri == null) {
			return;
		}
		commonAttri.voiceFilePath = filePath;
	}

	public void setEndPlace(Address place) {
		this.endPlace = place;
	};

	public void setUseDepart(boolean isUseDepart) {
		this.isUseDepart = isUseDepart;
	}

	public boolean getUseDepart() {
		return this.isUseDepart;
	}

	@Override
	public Address getEndPlace() {
		return endPlace;
	}

	/**
	 * getEndAddress, getEndDisplayName and the start equivalents return null when the place is
	 * missing, unlike the coordinate getters, which return 0.0.
	 */
	public String getEndAddress() {
		if (endPlace == null) {
			return null;
		}
		return endPlace.getAddress();
	};

	public String getEndDisplayName() {
		if (endPlace == null) {
			return null;
		}
		return endPlace.getDisplayName();
	}

	/**
	 * 
	 * 获取订单起始坐标
	 * 
	 * @return LatLng
	 */
	@Override
	public LatLng getStartLatLng() {
		if (startPlace == null) {
			return null;
		}
		return startPlace.getLatLng();
	}

	/**
	 * 
	 * 获取订单终点坐标
	 * 
	 * @return LatLng
	 */
	@Override
	public LatLng getEndLatLng() {
		if (endPlace == null) {
			return null;
		}
		return endPlace.getLatLng();
	}

	/**
	 * Takes over whatever CommonAttributes the other Sendable returns, so later attribute setters
	 * on this order write into that object.
	 */
	public void setSendable(Sendable from) {
		setCommonAttri(from.getCommonAttri());
	}

	@Override
	public String toString() {
		return "TaxiOrder [oid=" + oid + ", tip=" + tip + ", lastTip="
				+ lastTip + ", tipFee=" + tipFee + ", remark=" + remark
				+ ", lastRemark=" + lastRemark + ", lastWaitTime="
				+ lastWaitTime + ", waitTime=" + waitTime + ", startPlace="
				+ startPlace + ", endPlace=" + endPlace + ", timeout=" + timeout
				+ ", driverCountNotified=" + driverCountNotified
				+ ", commonAttri=" + commonAttri + ", taxiDriver=" + taxiDriver
				+ ", coupon=" + coupon + ", share=" + share + ", redRecord="
				+ redRecord + ", creditTxt=" + creditTxt + ", noneed=" + noneed
				+ ", foundUrl=" + foundUrl + ", foundVersion=" + foundVersion
				+ ", mLove=" + mLove + ", cityId=" + cityId + ", setupTime="
				+ setupTime + ", striverTime=" + striverTime + ", dlng=" + dlng
				+ ", dlat=" + dlat + ", lng=" + lng + ", lat=" + lat
				+ ", distance=" + distance + ", arrivedTime=" + arrivedTime
				+ ", type=" + type + ", sid=" + sid + ", toastMsg=" + toastMsg
				+ ", otype=" + otype + ", taxiMsg=" + taxiMsg
				+ ", evaluateMark=" + evaluateMark + ", evaluateContent="
				+ evaluateContent + ", evaluateScore=" + evaluateScore
				+ ", complaintState=" + complaintState + ", complaintContent="
				+ complaintContent + ", closed=" + closed + ", isFromRecovery="
				+ isFromRecovery + ", isTimeOut=" + isTimeOut + ", createTime="
				+ createTime + ", driverNum=" + driverNum + "]";
	}
	
	public String getStartDisplayName() {
		if (startPlace == null) {
			return null;
		}
		return startPlace.getDisplayName();
	}

	public String getStartAddress() {
		if (startPlace == null) {
			return null;
		}
		return startPlace.getAddress();
	}

	@Override
	public void setStartPlace(Address startPlace) {
		this.startPlace = startPlace;
	}

	@Override
	public Address getStartPlace() {
		return this.startPlace;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public long getSetupTime() {
		return setupTime;
	}

	public void setSetupTime(long setupTime) {
		this.setupTime = setupTime;
	}

	public long getStriverTime() {
		return striverTime;
	}

	public void setStriverTime(long striverTime) {
		this.striverTime = striverTime;
	}

	/**
	 * Second accessor pair for the same striverTime field as getStriverTime and setStriverTime.
	 */
	public long getStrivertime() {
		return striverTime;
	}

	public void setStrivertime(long strivertime) {
		this.striverTime = strivertime;
	}

	public String getDlng() {
		return dlng;
	}

	public void setDlng(String dlng) {
		this.dlng = dlng;
	}

	public String getDlat() {
		return dlat;
	}

	public void setDlat(String dlat) {
		this.dlat = dlat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public int getArrivedTime() {
		return arrivedTime;
	}

	public void setArrivedTime(int arrivedTime) {
		this.arrivedTime = arrivedTime;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public int getOtype() {
		return otype;
	}

	public String getCreditTxt() {
		return creditTxt;
	}

	public void setCreditTxt(String creditTxt) {
		this.creditTxt = creditTxt;
	}

	
	@Override
	public CommonAttributes getCommonAttri() {
		return commonAttri;
	}

	/**
	 * Treats the order as sent once the server has assigned a non-empty oid, as parse does.
	 */
	@Override
	public boolean hasBeenSent() {
		if (!TextUtil.isEmpty(oid)) {
			return true;
		}
		return false;
	}

	/**
	 * True if at least one of the two places is set; false only when both are null.
	 */
	public boolean hasAddressBeenSet() {
		if (startPlace == null && endPlace == null) {
			return false;
		}
		return true;
	}

	/**
	 * True when any of the four tracked fields differs from the snapshot taken by setSent.
	 */
	@Override
	public boolean isModified() {

		if (isTipModified() || isWaitTimeModified() || isRemarkModified() || isTripTypeModified()) {
			return true;
		}
		return false;
	}

	/**
	 * A change counts only if the values differ and at least one of them is positive. For example
	 * tip 0 against lastTip -1 is not a change, tip 5 against -1 is, and tip 0 against lastTip 5
	 * is, since dropping a tip matters.
	 */
	public boolean isTipModified() {
		if (tip != lastTip && (tip > 0 || lastTip > 0)) {
			return true;
		}
		return false;
	}

	/**
	 * Same rule as isTipModified: for example waitTime 10 against lastWaitTime -1 counts, 0
	 * against -1 does not.
	 */
	public boolean isWaitTimeModified() {
		if (waitTime != lastWaitTime && (waitTime > 0 || lastWaitTime > 0)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Plain inequality with no positivity rule, so any trip type switch, including to 0, counts.
	 */
	public boolean isTripTypeModified() {
		if (trip_type != last_trip_type) {
			return true;
		}
		return false;
	}

	/**
	 * A difference counts only when at least one side is non-empty by TextUtil.isEmpty, so
	 * switching between two values it treats as empty is not reported.
	 */
	public boolean isRemarkModified() {
		boolean equals = TextUtil.equals(remark, lastRemark);
		if (!equals) {
			if (!TextUtil.isEmpty(remark) || !TextUtil.isEmpty(lastRemark)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Call after the order is successfully sent, so that isModified compares later edits against
	 * what the server has.
	 */
	public void setSent() {
		lastTip = tip;
		lastRemark = remark;
		lastWaitTime = waitTime;
		last_trip_type = trip_type;
	}

	/**
	 * Resets the tip, remark and wait time snapshots so that any positive tip, positive wait time
	 * or non-empty remark reads as modified. last_trip_type is left unchanged.
	 */
	public void setUnSent() {
		lastTip = -1;
		lastRemark = null;
		lastWaitTime = -1;
	}

	/**
	 * Only fills addresses for an unsent order; once an oid exists, the addresses from the server
	 * are kept.
	 */
	public void retreiveLatestAddress() {
		if (hasBeenSent()) {
			return;
		}
		Address addressStart = LocationHelper.getStartAddress();// 起始点信息
		Address addressEnd = LocationHelper.getEndAddress();// 目的地信息

		// Clones are stored so that later changes to the addresses held by LocationHelper do not
		// alter this order; a null address leaves the current place in place.
		if (addressStart != null) {
			startPlace = addressStart.clone();
		}
		if (addressEnd != null) {
			endPlace = addressEnd.clone();
		}

		this.setUseDepart(DepartureHelper.isUseDepart());
	}

	public void setCommonAttri(CommonAttributes commonAttri) {
		this.commonAttri = commonAttri;
	}

	public int getNoneed() {
		return noneed;
	}

	public void setNoneed(int noneed) {
		this.noneed = noneed;
	}

	/**
	 * Returns a fixed default source string while no attributes exist, but whatever
	 * commonAttri.source holds, even null, once they do.
	 */
	public String getSource() {
		if (commonAttri == null) {
			return "didi";
		}

		return commonAttri.source;

	}

	public void setSource(String source) {
		if (commonAttri == null) {
			return;
		}
		commonAttri.source = source;
	}

	public void setCreateTime(long createTime) {
	    this.createTime = createTime;
	}

	public long getCreateTime() {
	    return createTime;
	}

	public int getClosed() {
		return closed;
	}
	
	public void setClosed(int closed) {
		this.closed = closed;
	}
	
	public String getEvaluateContent() {
		return evaluateContent;
	}

	public void setEvaluateContent(String evaluateContent) {
		this.evaluateContent = evaluateContent;
	}

	public int getEvaluateMark() {
		return evaluateMark;
	}

	public void setEvaluateMark(int evaluateMark) {
		this.evaluateMark = evaluateMark;
	}

	public int getEvaluateScore() {
		return evaluateScore;
	}

	public void setEvaluateScore(int evaluateScore) {
		this.evaluateScore = evaluateScore;
	}

	public int getComplaintState() {
		return complaintState;
	}

	public void setComplaintState(int complaintState) {
		this.complaintState = complaintState;
	}

	public String getComplaintContent() {
		return complaintContent;
	}

	public void setComplaintContent(String complaintContent) {
		this.complaintContent = complaintContent;
	}

	public TaxiPayShare getShare() {
		return share;
	}

	public void setShare(TaxiPayShare share) {
		this.share = share;
	}

	public TaxiFeeDetail getFeeDetail() {
		return feeDetail;
	}

	public void setFeeDetail(TaxiFeeDetail feeDetail) {
		this.feeDetail = feeDetail;
	}

	public void setDriverNum(int num) {
		driverNum = num;
	}

	public int getDriverNum() {
		return driverNum;
	}

	public int getLast_trip_type() {
		return last_trip_type;
	}

	public void setLast_trip_type(int last_trip_type) {
		this.last_trip_type = last_trip_type;
	}

	public int getTrip_type() {
		return trip_type;
	}

	public void setTrip_type(int trip_type) {
		this.trip_type = trip_type;
	}

	/**
	 * Any non-zero trip_type counts as carpool, including the default of 1.
	 */
	public boolean isCarPoolOrder() {
		return trip_type != 0;
	}

	/**
	 * Clamps unset or negative tips to 0 for request parameters, for example -1 gives 0 and 3
	 * gives 3.
	 */
	public int getTipParam() {
		if (tip <= 0) {
			return 0;
		}
		return tip;
	}

	public boolean isFromRecovery() {
		return isFromRecovery;
	}

	public void setFromRecovery(boolean isFromRecovery) {
		this.isFromRecovery = isFromRecovery;
	}
	public int getImSwitch() {
		return imSwitch;
	}
	public void setImSwitch(int imSwitch) {
		this.imSwitch = imSwitch;
	}

	public int getVipPayStatus() {
		return vipPayStatus;
	}

	public void setVipPayStatus(int vipPayStatus) {
		this.vipPayStatus = vipPayStatus;
	}

	public int getIsVip() {
		return isVip;
	}

	public void setIsVip(int isVip) {
		this.isVip = isVip;
	}

	public int getIsOrderFinished() {
		return isOrderFinished;
	}
	public void setIsOrderFinished(int isOrderFinished) {
		this.isOrderFinished = isOrderFinished;
	}

	public TaxiLove getLove() {
		return mLove;
	}

	public void setLove(TaxiLove love) {
		this.mLove = love;
	}

	/**
	 * Every taxi order returns the instance from TaxiOrderTerminator.getInstance().
	 */
	@Override
	public OrderTerminator getTerminator() {
		return TaxiOrderTerminator.getInstance();
	}

}
