/*
 * Models one car order for sending and tracking. It keeps the route addresses, the tip and remark
 * with their last-sent copies, and server results such as driver, fee and share data. Time, voice,
 * city, source and order-type data are delegated to a CommonAttributes object. Most accessors
 * return a fixed default when commonAttri or an address is missing, and the commonAttri-backed
 * setters do nothing until parse creates it. parse fills the order from server JSON, setSent
 * snapshots tip and remark so isModified can detect later edits, and getCarLevel combines the
 * selected car models into one level bitmask.
 */
package com.didi.car.model;

import com.didi.car.business.CarOrderTerminator;
import com.didi.car.config.CarPreferences;
import com.didi.common.helper.LocationHelper;
import com.didi.common.model.Address;
import com.didi.common.model.BaseObject;
import com.didi.common.model.CommonAttributes;
import com.didi.common.util.CollectionUtil;
import com.didi.common.util.LogUtil;
import com.didi.common.util.NumberUtil;
import com.didi.common.util.TextUtil;
import com.didi.common.util.Utils;
import com.didi.frame.Sendable;
import com.didi.frame.business.Business;
import com.didi.frame.business.InputType;
import com.didi.frame.business.OrderHelper;
import com.didi.frame.business.OrderType;
import com.didi.frame.business.terminator.OrderTerminator;
import com.didi.frame.departure.DepartureHelper;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

public class CarOrder extends BaseObject implements Sendable {
	/**
	 * Starts at 1, but parse overwrites it with product_id, which becomes 0 when that key is
	 * absent.
	 */
	public int productid = 1;// 小打车订单 = 1
	public String overdraftOid;
	public String oid;
	public String sid;
	// 给服务器
	public int tip = -1; // 服务器要求0或者null不传，未知-1统一-1，这样方便比较
	/**
	 * lastTip and lastRemark are copies of tip and remark taken by setSent and reset by setUnSent.
	 * isModified compares the live values against them.
	 */
	public int lastTip = -1;
	public String remark;
	public String lastRemark;
	public boolean timeout; // 是否超时
	// 固定
	public int driverCountNotified;
	/**
	 * The constructor resets this to 0. parse stores the driverNum key in driverCountNotified, not
	 * here.
	 */
	public int driverNum;
	
	public CommonAttributes commonAttri;
	
	public Address startPlace;
	public Address endPlace;
	
	// 新建订单
	public String historyDistrict = "";

	// --------------打车特有结构--------------
	public int carType;

	public CarConsultInfo carConsultInfo;
	public CarDriver carDriver;
	public FeeDetail feeDetail;
	public CarPayResult payResult; // 后台只有结束订单后，才会填充些值，为了避免混淆，单独一个结构
	public CarPayShare share;
	public CarRedRecordInfo redRecord;

	public int evaluateMark;
	public String evaluateContent;
	public int evaluateScore;

	// 预估价格列表
	public CarEstimatePrice carEstimatePrice;

	// 投诉类
	public int complaintState;// 0未投诉,1已投诉
	public String complaintContent;

	// 状态
	public CarOrderState orderState;// 此状态存放userOrderState接口数据
	/**
	 * When this list is non-empty, getCarTypeBySplit takes the car levels from it instead of from
	 * carEstimatePrice.
	 */
	public List<CarModel> carModelList;
	public int substatus;
	public String statusTitle;

	// 新的实时金额
	public CarOrderNewRealtimeCount newRealtimeCount;

	public CarOrderRealtimeCount realtimeCount;// 实时金额
	

	public CarServiceMessage carServiceMessage;// 推送消息实体

	// 微信代理支付
	public CarWxAgentPayStatus carWxAgentPayStatus;
	
	public int isCancel;
	public String cancelOrderTip;//强制取消提示
	public int feedback;//是否意见反馈
	public String feedbackTitle;//意见反馈标题
	public String feedbackTips;//意见反馈提示
	public String closeTips;

	
	public int payType;
	public int isPay;
	
	
	public boolean isUseDepart;
	
	public boolean isFromRecovery;
	
	public long createTime;
	
	public String source;
	
	public String pushTips;
	public String bubbleInfo;

	public int pricingModel; // 定价模式
	public int waitTime = -1; //专车等待时间
	
	
	/**
	 * Sets the string fields to empty rather than null and gives source its fixed default.
	 * commonAttri stays null until parse creates it, so the commonAttri-backed setters have no
	 * effect on a fresh order.
	 */
	public CarOrder(){
		super();
		historyDistrict = "";
		waitTime = -1;
		pushTips = "";
		bubbleInfo = "";
		substatus = 0;
		driverNum = 0;
		isFromRecovery = false;
		createTime = 0;
		source = "didi";
	}
	
	@Override
	public void clear() {
		
		// Only clears oid, and only when commonAttri exists. With commonAttri absent the call
		// changes nothing.
		if (commonAttri == null) {
			return;
		}
		
		oid = null;
		
	}

	@Override
	public boolean isBooking() {
		// A missing commonAttri makes getOrderType return null, so the order is then not a
		// booking.
		if (getOrderType() == OrderType.Booking) {
			return true;
		}
		return false;
	}


    @Override
    public CommonAttributes getCommonAttri() {
		return commonAttri;
	}
	
	public void setOverdraftOid(String overdraftOid) {
		this.overdraftOid = overdraftOid;
		
		// The overdraft id doubles as the order id, so getOid and hasBeenSent see it after this
		// call.
		oid = overdraftOid;
	}

	public void setTransportTime(long transportTime) {
		if (commonAttri == null) {
			return;
		}
		commonAttri.transportTime = transportTime;
	}
	
	/**
	 * Returns 0 when there are no attributes.
	 */
	public long getTransportTime() {
		if (commonAttri == null) {
			return 0;
		}
		
		return commonAttri.transportTime;
	}
	
	public float getVoiceTime() {
		
		// Returns -1 when there are no attributes, which differs from a recorded duration of 0.
		if (commonAttri == null) {
			return -1;
		}
		
		return commonAttri.voiceTime;
	}
	
	public File getVoiceFile() {
		if (commonAttri == null) {
			return null;
		}
		return commonAttri.getVoiceFile();
	}
	
	@Override
	public String getSid() {
		return sid;
	}

	@Override
	public Address getEndPlace() {
		return endPlace;
	}

	@Override
	public Address getStartPlace() {
		return startPlace;
	}

	@Override
	public void setEndPlace(Address address) {
		this.endPlace = address;
	}

	@Override
	public void setStartPlace(Address address) {
		this.startPlace = address;
	}

	
	@Override
	public boolean getUseDepart() {
		return isUseDepart;
	}
	
	@Override
	public void setUseDepart(boolean depart) {
		this.isUseDepart = depart;
	}

	/**
	 * Returns the raw "time" text from parse; transportTime holds the same value converted to
	 * milliseconds.
	 */
	public String getDepartureTime() {
		if (commonAttri == null) {
			return "";
		}
		return commonAttri.departureTime;
	}
	
	/**
	 * Splits the pipe-joined levels from getCarTypeBySplit, maps each one through the
	 * CarPreferences level table and ORs the results together. For example, "1|3" with mappings of
	 * 1 and 4 gives 5.
	 */
	public int getCarLevel() {
			String carTypeStr = getCarTypeBySplit();
			// The pipe is escaped because split takes a regular expression. An empty type string
			// still yields one element to convert.
			String [] strings = carTypeStr.split("\\|");
			int target = 0;
			for(String strnum: strings) {
				int strnumInt = NumberUtil.strToInt(strnum);
				int temp = CarPreferences.getInstance().getCarLevelType(strnumInt);
				target |= temp;
				LogUtil.d("getNearbyDriversByCarType cartype: " + carTypeStr
						+ " resultCarType: " + target + " cartype: " + strnum + "cartypeInt: " + strnumInt
						+ " carlevel:" + temp);
			}
			
			// 未匹配到任何车型时使用配置的默认车型
			if (target == 0) {
				// When no level matched, a business other than Car uses the flier default and Car
				// uses the car default.
				if (OrderHelper.getBusiness() != Business.Car) {
					return CarPreferences.getInstance().getFlierConfigLevelType();
				}
				return CarPreferences.getInstance().getCarConfigLevelType();
			}
			return target;
	}


	@Override
	public boolean isModified() {
		
		if (isTipModified()) {
			return true;
		}
		
		// The tip is checked first. The remark then counts as unchanged when it is equal to
		// lastRemark or when both are empty, so null versus "" is not an edit.
		if (TextUtil.equals(remark, lastRemark) 
				|| (TextUtil.isEmpty(remark) && TextUtil.isEmpty(lastRemark))) {
			return false;
		}
		
		return true;
	}

	public boolean isTipModified() {
		
		// For example, tip 5 after lastTip -1 counts as modified, but tip 0 after -1 does not,
		// because neither value is positive.
		if (tip != lastTip && (tip > 0 || lastTip > 0)) {
			return true;
		}
		
		return false;
	}
	
	public int getTipParam () {
		// Non-positive tips, including the -1 unset marker, are sent as 0.
		if (tip <= 0) {
			return 0;
		}
		return tip;
	}
	
	public void setVoiceTime(long time) {
		if (commonAttri == null) {
			return;
		}
		commonAttri.voiceTime = time;
	}

	public void setVoicePath (String path) {
		if (commonAttri == null) {
			return;
		}
		commonAttri.voiceFilePath = path;
	}


	public String getStartAddress() {
		// The name and address getters return null when a place is unset, while the coordinate
		// getters below return 0 instead.
		if (startPlace == null) {
			return null;
		}
		return startPlace.getAddress();
	}

	public String getEndAddress() {
		if (endPlace == null) {
			return null;
		}
		return endPlace.getAddress();
	}

	public String getStartDisplayName() {
		if (startPlace == null) {
			return null;
		}
		return startPlace.getDisplayName();
	}

	public String getEndDisplayName() {
		if (endPlace == null) {
			return null;
		}
		return endPlace.getDisplayName();
	}

	@Override
	public LatLng getStartLatLng() {
		if (startPlace == null) {
			return null;
		}
		return startPlace.getLatLng();
	}

	@Override
	public LatLng getEndLatLng() {
		if (endPlace == null) {
			return null;
		}
		return endPlace.getLatLng();
	}

	@Override
	public double getStartLngDouble() {
		// A missing start place reads as coordinate 0.
		if (startPlace == null) {
			return 0;
		}
		return startPlace.getLngDouble();
	}

	@Override
	public double getStartLatDouble() {
		if (startPlace == null) {
			return 0;
		}
		return startPlace.getLatDouble();
	}

	@Override
	public double getEndLngDouble() {
		if (endPlace == null) {
			return 0;
		}
		return endPlace.getLngDouble();
	}

	@Override
	public double getEndLatDouble() {
		if (endPlace == null) {
			return 0;
		}
		return endPlace.getLatDouble();
	}

	public void setHistoryDistrict(String district) {
		this.historyDistrict = district;
	}
	
	public String getHistoryDistrict() {
	
		return historyDistrict;
	}

	@Override
	public String getCity() {
		
		// Returns "" when there are no attributes, while getInputType and getOrderType return null
		// in that case.
		if (commonAttri == null) {
			return "";
		}
		
		return commonAttri.city;
	}

	public String getArea() {
		
		if (commonAttri == null) {
			return "";
		}
		
		return commonAttri.area;
	}
	
	
	@Override
	public String getOid() {
		return oid;
	}

	/**
	 * Snapshots tip and remark, so isModified and isTipModified report only edits made after this
	 * call.
	 */
	public void setSent() {
		lastTip = tip;
		lastRemark = remark;
	}
	
	@Override
	public boolean hasBeenSent() {
		
		LogUtil.d("hasBeenSent : oid  " + getOid());
		
		// An order counts as sent once it has a non-empty oid, whether that came from parse,
		// setOverdraftOid or a direct assignment.
		if (!TextUtil.isEmpty(getOid())) {
			return true;
		}
		return false;
	}

	@Override
	public OrderTerminator getTerminator() {
		// Every car order shares the single CarOrderTerminator instance.
		return CarOrderTerminator.getInstance();
	}

	public void retreiveLatestAddress() {
		// Once sent, the order keeps its own addresses and ignores later location changes.
		if (hasBeenSent()) {// 如果发过，返回
			return;
		}
		
		Address lastStartAddr = LocationHelper.getStartAddress();
		Address lastEndAddr  = LocationHelper.getEndAddress();
		if (lastStartAddr != null) {
			// Stores clones rather than the helper's own instances. A null helper address leaves
			// the current place unchanged.
			startPlace = lastStartAddr.clone();
		}

		if (lastEndAddr != null) {
			endPlace = lastEndAddr.clone();
		}
		
		isUseDepart = DepartureHelper.isUseDepart();
	}
	
	public boolean hasAddressBeenSet(){
		// Returns true if either place is set; only when both are missing is it false.
		if (startPlace == null && endPlace == null) {
			return false;
		}
		return true;
	}
	

	public InputType getInputType() {
		
		if (commonAttri == null) {
			return null;
		}
		
		return commonAttri.inputType;
	}

	public int getInputTypeInt() {
		InputType inputType = getInputType();
		// Returns -1 when there is no input type, whether commonAttri or its inputType is missing.
		if (inputType == null) {
			return -1;
		}
		return inputType.getIndexValue();
	}

	
	/**
	 * Reverses setSent: with lastTip -1 and lastRemark null, any positive tip or non-empty remark
	 * counts as modified.
	 */
	public void setUnSent() {
		lastTip = -1;
		lastRemark = null;
	}

	public String getSource() {
		// Without attributes it falls back to the same default the constructor gives the source
		// field. The source field itself is not read here.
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
	
	public OrderType getOrderType() {
		if (commonAttri == null) {
			return null;
		}
		return commonAttri.orderType;
	}

	public int getOrderTypeInt() {
		OrderType orderType = getOrderType();
		if (orderType == null) {
			return -1;
		}
		return orderType.getIntValue();
	}

	
	@Override
	public void parse(JSONObject json) {
		// Every key is read with an opt method, so missing keys become 0, false or "" instead of
		// throwing. Fields that have no key in this JSON, such as feeDetail, keep their previous
		// values.
		overdraftOid = json.optString("overdraftOid");
		productid = json.optInt("product_id");
		tip = json.optInt("tip");
		carType = json.optInt("carType"); //call_cab的时候才有
		remark = json.optString("extraInfo"); //call_cab的时候才有，估价页的时候填充
		
		isCancel  = json.optInt("isCancel");
		cancelOrderTip = json.optString("clostTips");
		feedback = json.optInt("feedback");//1没有：2有
		feedbackTitle = json.optString("feedbackTitle");
		feedbackTips = json.optString("feedbackTips");
		payType = json.optInt("payType");//1实时2到店支付
		driverCountNotified = json.optInt("driverNum");//订货时司机数量
		
		int timeoutValue = json.optInt("timeout");
		// Any non-zero timeout value means the order timed out.
		timeout = timeoutValue == 0 ? false : true; //call_cab的时候才有
		// Attributes are created only when absent, so values set earlier, such as voice data,
		// survive and only the keys below are overwritten.
		if (commonAttri == null) {
			commonAttri = new CommonAttributes();
		}
		// The "time" string feeds both transportTime, converted to milliseconds, and
		// departureTime, which keeps the raw text.
		long transportTime = Utils.converDateToMillisecond(json.optString("time"));
		commonAttri.transportTime = transportTime;
		commonAttri.countDown = json.optInt("countdown");
		commonAttri.countDownTime = json.optInt("countdown_time");
		commonAttri.countDownMsg = json.optString("countdown_msg");
		commonAttri.changeTime = json.optInt("change_time");
		commonAttri.cancelCountdownReq = json.optInt("cancel_countdown_req");
		
		oid = json.optString("oid");
		commonAttri.departureTime = json.optString("time");
		
		commonAttri.area = json.optString("area");
		
		commonAttri.isArrived = json.optInt("isArrivedLimited") != 0;

		int status =  json.optInt("status");
		if (status <= 0) {
			status =  json.optInt("status");
		}
		commonAttri.status = status;
		
		// The coordinates stay as the raw strings from flng/flat and tlng/tlat. Both new addresses
		// replace the previous places even when their keys are absent.
		Address fromAddress = new Address();
		fromAddress.setName(json.optString("fromName"));
		fromAddress.setAddress(json.optString("fromAddress"));
		fromAddress.lng = json.optString("flng");
		fromAddress.lat = json.optString("flat");
		
		Address toAddress = new Address();
		toAddress.setName(json.optString("toName"));
		toAddress.setAddress(json.optString("toAddress"));
		toAddress.lng = json.optString("tlng");
		toAddress.lat = json.optString("tlat");

		
		setStartPlace(fromAddress);
		setEndPlace(toAddress);
		
		// The driver, share and hongbaoinfo objects replace their fields only when present as JSON
		// objects; otherwise the earlier values stay.
		if (json.optJSONObject("driver") != null) {
			carDriver = new CarDriver();
			carDriver.parse(json.optJSONObject("driver"));
		}
		
		if (json.optJSONObject("share") != null) {
			share = new CarPayShare();
			share.parse(json.optJSONObject("share"));
		}
		
		JSONObject hbInfoJson = json.optJSONObject("hongbaoinfo");
		if (hbInfoJson != null) {
			redRecord = new CarRedRecordInfo();
			redRecord.parse(hbInfoJson);
		}
		pushTips = json.optString("pushTips");
		bubbleInfo = json.optString("driverBubbleInfo");
		pricingModel = json.optInt("pricingModel");
	}
	
	/**
	 * Builds the selected car levels as a pipe-separated string, so levels 1 and 3 give "1|3".
	 * carModelList wins when it is non-empty; otherwise it takes the carEstimatePrice models whose
	 * flag in currentSelectedIndexArray equals 1. With neither source it returns "".
	 */
	public String getCarTypeBySplit() {
		StringBuilder builder = new StringBuilder();
		
		if (CollectionUtil.isEmpty(carModelList) == false) {
			for (CarModel model: carModelList) {
				builder.append("|").append(model.cLevel);
			}
			
		} else if (carEstimatePrice != null) {
			List<CarModel> models = carEstimatePrice.carModelList;
			
			if(models != null && models.size() > 0) {
				
				int [] selecteds = carEstimatePrice.currentSelectedIndexArray;
				
				for(int i = 0; i < selecteds.length; i++) {
					// The flag array is read with the same index as models, so it must not be
					// longer than the model list.
					if(1 == selecteds[i]){
						builder.append("|").append(models.get(i).cLevel);
					}
				}
			} 
		} 
		
		LogUtil.d("getCarTypeBySplit ->" + builder.toString());
		
		// Each level was written with a leading pipe, so removing the first pipe leaves the plain
		// joined list.
		return builder.toString().replaceFirst("\\|", "");
	}

	@Override
	public String toString() {
		return "CarOrder [overdraftOid=" + overdraftOid + ", tip=" + tip
				+ ", lastTip=" + lastTip + ", remark=" + remark
				+ ", lastRemark=" + lastRemark + ", timeout=" + timeout
				+ ", driverCountNotified=" + driverCountNotified
				+ ", commonAttri=" + commonAttri + ", carType=" + carType
				+ ", carDriver=" + carDriver + ", feeDetail=" + feeDetail
				+ ", payResult=" + payResult + ", share=" + share
				+ ", redRecord=" + redRecord + ", evaluateMark=" + evaluateMark
				+ ", evaluateContent=" + evaluateContent + ", evaluateScore="
				+ evaluateScore + ", carEstimatePrice=" + carEstimatePrice
				+ ", complaintState=" + complaintState + ", complaintContent="
				+ complaintContent + ", orderState=" + orderState + ", errno="
				+ errno + ", errmsg=" + errmsg + ", timeoffset=" + timeoffset
				+ "]";
	}

}
