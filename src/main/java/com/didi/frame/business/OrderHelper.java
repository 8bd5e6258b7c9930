/*
 * Holds static, process-wide state for the order being composed: a current Business mode, one
 * cached order object per business, and `sendable`, which points at the active one. Most accessors
 * switch on `business` and read or write tip, wait time, remark, places, oid or sid on the
 * matching cached order. When that order is absent they return -1, null or false. switchTo and
 * getSendableByBusiness hand the current CommonAttributes object to the target order, so city,
 * area and order type carry across a switch. resetSendable replaces existing orders with fresh
 * ones, and buildOrderByParams builds a taxi or car order from a JSON payload.
 */
package com.didi.frame.business;

import com.didi.activity.model.ActivityOrder;
import com.didi.beatles.helper.BtsSharedPrefsMgr;
import com.didi.car.model.CarModel;
import com.didi.car.model.CarOrder;
import com.didi.common.database.CityListHelper;
import com.didi.common.helper.LocationHelper;
import com.didi.common.helper.ToastHelper;
import com.didi.common.model.Address;
import com.didi.common.model.BaseObject;
import com.didi.common.model.City;
import com.didi.common.model.CommonAttributes;
import com.didi.common.util.LogUtil;
import com.didi.common.util.TextUtil;
import com.didi.common.util.TimeUtil;
import com.didi.common.util.Utils;
import com.didi.ddrive.model.DDriveOrder;
import com.didi.flier.model.FlierOrder;
import com.didi.frame.Sendable;
import com.didi.taxi.model.TaxiOrder;
import com.garvidor.didi.psnger.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class OrderHelper {
	/**
	 * One-shot flag: while true, the next resetSendable call only clears it and leaves every order
	 * untouched.
	 */
	private static boolean mNeedResetSendable = false;
	/**
	 * Selects which cached order the business-dependent accessors use; starts as Taxi and is
	 * changed only by switchTo and setOrderTo.
	 */
	private static Business business = Business.Taxi;
	/**
	 * Active order; after switchTo or setOrderTo it is the same object as the cached field for
	 * `business`.
	 */
	private static Sendable sendable = null;

	/**
	 * One cached order per business. Each is created lazily by switchTo or getSendableByBusiness,
	 * replaced by setOrderTo, and renewed by resetSendable only if it already exists.
	 */
	private static TaxiOrder taxiOrder = null;
	private static CarOrder carOrder = null;
	private static DDriveOrder ddriveOrder = null;
	private static FlierOrder flierOrder = null;
	private static ActivityOrder activityOrder = null;

	/**
	 * Copies an object by serializing it to an in-memory byte array and reading a new object graph
	 * back, so every object reachable from model must be Serializable. Any failure is rethrown as
	 * a new Exception with a fixed message.
	 */
	public static <TaxiOrder> TaxiOrder copyImplSerializable(BaseObject model)
			throws Exception {
		ByteArrayOutputStream bo = null;
		ObjectOutputStream oo = null;
		ObjectInputStream oi = null;
		ByteArrayInputStream bi = null;

		try {
			bo = new ByteArrayOutputStream();
			oo = new ObjectOutputStream(bo);
			oo.writeObject(model);

			// Reads back only the bytes written above, so the returned object shares no references
			// with model.
			bi = new ByteArrayInputStream(bo.toByteArray());
			oi = new ObjectInputStream(bi);

			return (TaxiOrder) oi.readObject();
		} catch (Exception e) {
			throw new Exception("this have not the object");
		} finally {
			// Closes all four streams and ignores close errors; the copy has already been read by
			// the time this runs.
			if (bo != null)
				try {
					bo.close();
				} catch (Exception ex) {
				}
			if (oo != null)
				try {
					oo.close();
				} catch (Exception ex) {
				}
			if (bi != null)
				try {
					bi.close();
				} catch (Exception ex) {
				}
			if (oi != null)
				try {
					oi.close();
				} catch (Exception ex) {
				}
		}
	}

	/**
	 * 方法说明：获取当前城市
	 */
	public static String getCity() {
		// Returns an empty string when there is no active order or it has no common attributes,
		// whereas getArea returns null in the same case.
		if (sendable != null && sendable.getCommonAttri() != null) {
			return sendable.getCity();
		}
		return "";
	}

	/**
	 * 方法说明：获取当前的城市id
	 */
	public static String getArea() {
		if (sendable != null && sendable.getCommonAttri() != null) {
			return sendable.getCommonAttri().area;
		}
		return null;
	}

	/**
	 * 方法说明：设置useDepart状态
	 */
	public static void setUseDepart(boolean value) {
		// Does nothing when no order is active, so the value is lost rather than stored for later.
		if (sendable == null) {
			return;
		}
		sendable.setUseDepart(value);
	}

	/**
	 * 方法说明：获取useDepart状态
	 */
	public static boolean getUseDepart() {
		if (sendable == null) {
			return false;
		}
		return sendable.getUseDepart();
	}

	/**
	 * 方法说明：业务不同时切换业务
	 */
	public static void checkBusiness(Business b) {
		// Calls switchTo only when the business differs, so repeating the current business keeps
		// its order and does not reload its address.
		Business currentBusiness = getBusiness();
		if ((currentBusiness != b))
			switchTo(b);
	}

	/**
	 * 方法说明：获取Sendable类
	 */
	public static Sendable getSendable() {
		return sendable;
	}

	/**
	 * True only for a real-time taxi order. A taxi booking, or any other business, gives false.
	 */
	public static boolean shouldEnableWaitTime() {
		boolean enabled = false;
		if (OrderHelper.isTaxi() && !OrderHelper.isBooking()) {
			enabled = true;
		}
		return enabled;
	}

	/**
	 * 方法说明：获取业务模式
	 */
	public static Business getBusiness() {
		return business;
	}

	/**
	 * 方法说明：设置Sendable的基本参数类
	 */
	public static void setSendable(Sendable sendabl) {
		sendable = sendabl;
	}

	/**
	 * 方法说明：获取当前的下单类型
	 */
	public static OrderType getOrderType() {
		// Returns null when no order is active; otherwise expects that order's common attributes
		// to be set.
		if (sendable != null) {
			return sendable.getCommonAttri().orderType;
		} else {
			return null;
		}
	}

	/**
	 * 方法说明：返回true是预约，false是实时单（即时）
	 */
	public static boolean isBooking() {
		// Delegates to the order of the current business. DDrive, Activity, Beatles and a missing
		// order all yield false.
		switch (business) {
		case Taxi:
			if (taxiOrder != null) {
				return taxiOrder.isBooking();
			}
			break;
		case Car:
			if (carOrder != null) {
				return carOrder.isBooking();
			}
			break;
		case Flier:
			if (flierOrder != null) {
				return flierOrder.isBooking();
			}
			break;
		}
		return false;
	}

	/**
	 * 方法说明：设置终点地址
	 */
	public static void setEndPlace(Address ep) {
		// Writes through the active order, so a sendable must have been set first.
		sendable.setEndPlace(ep);
	}

	/**
	 * 方法说明：设置起点地址
	 */
	public static void setStartPlace(Address sp) {
		sendable.setStartPlace(sp);
	}

	/**
	 * 方法说明： 设置小费值
	 */
	public static void setTip(int tip) {
		// Expects the order for the current business to exist. Car and Flier store the field
		// directly, and other businesses ignore the value.
		switch (business) {
		case Taxi:
			taxiOrder.setTip(tip);
			break;
		case Car:
			carOrder.tip = tip;
			break;
		case Flier:
			flierOrder.tip = tip;
			break;
		}
	}

	/**
	 * 方法说明： 获取小费值
	 */
	public static int getTip() {
		// Returns -1 when there is no order or the business keeps no tip here; clearTip stores
		// this same -1.
		switch (business) {
		case Taxi:
			if (taxiOrder != null) {
				return taxiOrder.getTip();
			}
			break;
		case Car:
			if (carOrder != null) {
				return carOrder.tip;
			}
			break;
		case Flier:
			if (flierOrder != null) {
				return flierOrder.tip;
			}
			break;
		}
		return -1;
	}

	/**
	 * 方法说明：设置等待时间
	 */
	public static void setWaitTime(int waitTime) {
		// Same dispatch as setTip; a wait time is stored only for Taxi, Car and Flier.
		switch (business) {
		case Taxi:
			taxiOrder.setWaitTime(waitTime);
			break;
		case Car:
			carOrder.waitTime = waitTime;
			break;
		case Flier:
			flierOrder.waitTime = waitTime;
			break;
		}
	}

	public static void setTripType(int tripType) {
		// Only a taxi order stores a trip type; other businesses ignore it.
		switch (business) {
		case Taxi:
			if (null != taxiOrder) {
				taxiOrder.setTrip_type(tripType);
			}
			break;
		case Car:
			break;
		case Flier:
			break;
		}
	}

	/**
	 * 方法说明：获取等待时间
	 */
	public static int getWaitTime() {
		// Only the taxi order's wait time is read here; every other case gives -1, the value
		// clearWaitTime writes.
		switch (business) {
		case Taxi:
			if (taxiOrder != null) {
				return taxiOrder.getWaitTime();
			}
			break;
		case Car:
			break;
		case Flier:
			break;
		}
		return -1;
	}

	public static void clearWaitTime() {
		switch (business) {
		case Taxi:
			if (taxiOrder != null) {
				taxiOrder.setWaitTime(-1);
			}
			break;
		case Car:
			break;
		case Flier:
			break;
		}
	}

	/**
	 * 方法说明：获取上次等待时间
	 */
	public static int getLastWaitTime() {
		// With Taxi and no order, control falls into the Car case's break, so the result is -1
		// either way.
		switch (business) {
		case Taxi:
			if (taxiOrder != null) {
				return taxiOrder.getLastWaitTime();
			}
		case Car:
			break;
		case Flier:
			break;
		}
		return -1;
	}

	/**
	 * 方法说明：获取上次小费
	 */
	public static int getLastTip() {
		switch (business) {
		case Taxi:
			if (taxiOrder != null) {
				return taxiOrder.getLastTip();
			}
			break;
		case Car:
			if (carOrder != null) {
				return carOrder.lastTip;
			}
			break;
		case Flier:
			if (flierOrder != null) {
				return flierOrder.lastTip;
			}
			break;
		}
		return -1;
	}

	/**
	 * 方法说明：是否修改了小费
	 */
	public static boolean isTipModified() {
		// Expects the order for the current business to exist; businesses other than Taxi, Car and
		// Flier give false.
		boolean flag = false;
		switch (business) {
		case Taxi:
			flag = taxiOrder.isTipModified();
			break;
		case Car:
			flag = carOrder.isTipModified();
			break;
		case Flier:
			flag = flierOrder.isTipModified();
		}
		return flag;
	}

	/*
	** 判断当前是否有修改
	*/
	public static boolean isModified() {
		// 当前业务订单为空时依次检查后续业务的订单
		switch (business) {
			// For example, with business Taxi, taxiOrder null and carOrder set, the result is
			// carOrder.isModified(). Activity and Beatles go straight to false.
			case Taxi:
				if (taxiOrder != null) {
					return taxiOrder.isModified();
				}
				
			case Car:
				if (carOrder != null) {
					return carOrder.isModified();
				}
				
			case Flier:
				if (flierOrder != null) {
					return flierOrder.isModified();
				}
				
			case DDrive:
				if (ddriveOrder != null) {
					return ddriveOrder.isModified();
				}
				break;
		}
		
		return false;
	}
	
	/**
	 * 方法说明：设置备注信息
	 */
	public static void setRemark(String remark) {
		// Null-safe: the remark is dropped when the current business has no order.
		switch (business) {
		case Taxi:
			if (taxiOrder != null)
				taxiOrder.setRemark(remark);
			break;
		case Car:
			if (carOrder != null)
				carOrder.remark = remark;
			break;
		case Flier:
			if (flierOrder != null)
				flierOrder.remark = remark;
			break;
		}
	}

	/**
	 * 方法说明：获取备注信息
	 */
	public static String getRemark() {
		switch (business) {
		case Taxi:
			if (taxiOrder != null) {
				return taxiOrder.getRemark();
			}
			break;
		case Car:
			if (carOrder != null) {
				return carOrder.remark;
			}
			break;
		case Flier:
			if (flierOrder != null) {
				return flierOrder.remark;
			}
			break;
		}
		return null;
	}

	/**
	 * 方法说明：获取上次备注信息
	 */
	public static String getLastRemark() {
		switch (business) {
		case Taxi:
			if (taxiOrder != null) {
				return taxiOrder.getLastRemark();
			}
			break;
		case Car:
			if (carOrder != null) {
				return carOrder.lastRemark;
			}
			break;
		case Flier:
			if (flierOrder != null) {
				return flierOrder.lastRemark;
			}
			break;
		}
		return null;
	}

	/**
	 * 方法说明：获取终点信息
	 */
	public static Address getEndPlace() {
		// Unlike the tip and remark accessors, also covers Activity and DDrive orders.
		switch (business) {
		case Taxi:
			if (taxiOrder != null) {
				return taxiOrder.getEndPlace();
			}
			break;
		case Car:
			if (carOrder != null) {
				return carOrder.getEndPlace();
			}
			break;
		case Flier:
			if (flierOrder != null) {
				return flierOrder.getEndPlace();
			}
			break;
		case Activity:
			if (activityOrder != null) {
				return activityOrder.getEndPlace();
			}
			break;
		case DDrive:
			if (ddriveOrder != null) {
				return ddriveOrder.getEndPlace();
			}
			break;
		}
		return null;
	}

	/**
	 * 方法说明：获取起点信息
	 */
	public static Address getStartPlace() {
		switch (business) {
		case Taxi:
			if (taxiOrder != null) {
				return taxiOrder.getStartPlace();
			}
			break;
		case Car:
			if (carOrder != null) {
				return carOrder.getStartPlace();
			}
			break;
		case Flier:
			if (flierOrder != null) {
				return flierOrder.getStartPlace();
			}
			break;
		case Activity:
			if (activityOrder != null) {
				return activityOrder.getStartPlace();
			}
			break;
		case DDrive:
			if (ddriveOrder != null) {
				return ddriveOrder.getStartPlace();
			}
			break;
		}
		return null;
	}

	/**
	 * 方法说明：设置oid
	 */
	public static void setOid(String oid) {
		// 出租车和专车分支会继续设置后续业务订单的oid
		switch (business) {
		// For example, business Taxi sets oid on the taxi, car and flier orders in turn, but stops
		// at a null taxi or car order. If carOrder is null, flierOrder keeps its old oid. DDrive
		// sets nothing.
		case Taxi:
			if (taxiOrder == null) {
				return;
			}
			taxiOrder.setOid(oid);
		case Car:
			if (carOrder == null) {
				return;
			}
			carOrder.oid = oid;
		case Flier:
			if (flierOrder != null) {
				flierOrder.oid = oid;
			}
			break;
		}
	}

	/**
	 * 方法说明：获取oid
	 */
	public static String getOid() {
		switch (business) {
		case Taxi:
			if (taxiOrder != null) {
				return taxiOrder.getOid();
			}
			break;
		case Car:
			if (carOrder != null) {
				return carOrder.getOid();
			}
			break;
		case Flier:
			if (flierOrder != null) {
				return flierOrder.getOid();
			}
			break;
		case DDrive:
			if (ddriveOrder != null) {
				return ddriveOrder.getOid();
			}
			break;
		}
		return null;
	}

	/**
	 * 方法说明：获取sid
	 */
	public static String getSid() {
		// Beatles has no cached order; its sid is the session id kept in shared preferences.
		switch (business) {
		case Taxi:
			if (taxiOrder != null) {
				return taxiOrder.getSid();
			}
			break;
		case Car:
			if (carOrder != null) {
				return carOrder.getSid();
			}
			break;
		case Flier:
			if (flierOrder != null) {
				return flierOrder.getSid();
			}
			break;
		case Beatles:
			return BtsSharedPrefsMgr.getInstance().getBtsSessionId();
		}
		return null;
	}

	/**
	 * 方法说明：根据业务获取对应的Sendable
	 */
	public static <T extends Sendable> T getSendableByBusiness(
			Business curBusiness) {
		// Hands the current common attributes, or fresh ones when nothing is active, to the
		// requested order, creating it if needed, and makes it active. Unlike switchTo, it changes
		// neither `business` nor attributes.business and does not reload the address. For other
		// businesses the active order stays as it was. The unchecked cast means the caller's
		// variable type must match the business.
		CommonAttributes commonAttributes;
		if (sendable == null) {
			commonAttributes = new CommonAttributes();
		} else {
			commonAttributes = sendable.getCommonAttri();
		}
		switch (curBusiness) {
		case Taxi:
			if (taxiOrder == null) {
				taxiOrder = new TaxiOrder();
			}
			taxiOrder.setCommonAttri(commonAttributes);
			sendable = taxiOrder;
			break;
		case Car:
			if (carOrder == null) {
				carOrder = new CarOrder();
			}
			carOrder.commonAttri = commonAttributes;
			sendable = carOrder;
			break;
		case Flier:
			if (flierOrder == null) {
				flierOrder = new FlierOrder();
			}
			flierOrder.commonAttri = commonAttributes;
			sendable = flierOrder;
			break;
		case DDrive:
			if (ddriveOrder == null) {
				ddriveOrder = new DDriveOrder();
			}
			ddriveOrder.commonAttri = commonAttributes;
			sendable = ddriveOrder;
			break;
		default:
			break;
		}
		return (T) sendable;
	}

	public static boolean isTaxi() {
		return business == Business.Taxi;
	}

	/**
	 * Expects the order for the current business to exist; Activity and Beatles give false.
	 */
	public static boolean hasBeenSent() {
		switch (business) {
		case Taxi:
			return taxiOrder.hasBeenSent();
		case Car:
			return carOrder.hasBeenSent();
		case Flier:
			return flierOrder.hasBeenSent();
		case DDrive:
			return ddriveOrder.hasBeenSent();
		}
		return false;
	}

	/**
	 * Null-safe variant for a named business: a missing order counts as not sent.
	 */
	public static boolean hasBeenSent(Business ob) {
		boolean flag = false;
		switch (ob) {
		case Taxi:
			if (taxiOrder != null)
				flag = taxiOrder.hasBeenSent();
			break;
		case Car:
			if (carOrder != null)
				flag = carOrder.hasBeenSent();
			break;
		case Flier:
			if (flierOrder != null) {
				flag = flierOrder.hasBeenSent();
			}
			break;
		case DDrive:
			if (ddriveOrder != null) {
				flag = ddriveOrder.hasBeenSent();
			}
			break;
		}
		return flag;
	}

	/**
	 * Passing true makes the next resetSendable call a no-op that then clears the flag.
	 */
	public static void setNotNeedResetSendable(boolean flag) {
		mNeedResetSendable = flag;
	}

	/**
	 * 方法说明：重设sendable数据
	 */
	public static void resetSendable() {
		// The skip applies once; the flag is cleared before returning.
		if (mNeedResetSendable) {
			mNeedResetSendable = false;
			return;
		}

		// Only orders that already exist are replaced, so one never created stays null. If the
		// current business had none, sendable becomes null. The Activity order is not reset, and
		// for Activity or Beatles sendable keeps its old value.
		CommonAttributes attr = new CommonAttributes();
		if (taxiOrder != null)
			taxiOrder = new TaxiOrder();
		if (carOrder != null)
			carOrder = new CarOrder();
		if (flierOrder != null)
			flierOrder = new FlierOrder();
		if (ddriveOrder != null)
			ddriveOrder = new DDriveOrder();
		switch (business) {
		case Taxi:
			if (taxiOrder != null)
				taxiOrder.setCommonAttri(attr);
			sendable = taxiOrder;
			break;
		case Car:
			if (carOrder != null)
				carOrder.commonAttri = attr;
			sendable = carOrder;
			break;
		case Flier:
			if (flierOrder != null)
				flierOrder.commonAttri = attr;
			sendable = flierOrder;
			break;
		case DDrive:
			if (ddriveOrder != null)
				ddriveOrder.commonAttri = attr;
			sendable = ddriveOrder;
			break;
		}
		attr.business = business;
	}

	/**
	 * 方法说明：更换对应的获取更换业务
	 */
	public static void setOrderTo(Business b, Sendable s) {
		// A null order is ignored. Otherwise s must be the class matching b, or the cast throws.
		// Unlike switchTo, s keeps its own common attributes.
		if (s == null)
			return;
		switch (b) {
		case Taxi:
			taxiOrder = (TaxiOrder) s;
			break;
		case Car:
			carOrder = (CarOrder) s;
			break;
		case Flier:
			flierOrder = (FlierOrder) s;
			break;
		case DDrive:
			ddriveOrder = (DDriveOrder) s;
			break;
		}
		sendable = s;
		business = b;
	}

	/**
	 * 方法说明：根据不同的种类对象更新
	 */
	public static void switchTo(Business b) {
		// The same CommonAttributes reference is placed on the target order, so area, city and
		// order type carry over. The target then reloads its latest address.
		CommonAttributes attr;
		if (sendable == null) {
			attr = new CommonAttributes();
		} else {
			attr = sendable.getCommonAttri();
		}

		// For a business without a case here, such as Beatles, sendable is unchanged but
		// `business` is still updated below.
		switch (b) {
		case Car:
			if (carOrder == null) {
				carOrder = new CarOrder();
			}
			carOrder.commonAttri = attr;
			carOrder.retreiveLatestAddress();
			sendable = carOrder;
			break;
		case Taxi:
			if (taxiOrder == null) {
				taxiOrder = new TaxiOrder();
			}
			taxiOrder.setCommonAttri(attr);
			taxiOrder.retreiveLatestAddress();
			sendable = taxiOrder;
			break;
		case Activity:
			if (activityOrder == null) {
				activityOrder = new ActivityOrder();
			}
			activityOrder.setCommonAttri(attr);
			activityOrder.retreiveLatestAddress();
			sendable = activityOrder;
			break;
		case Flier:
			if (flierOrder == null) {
				flierOrder = new FlierOrder();
			}
			flierOrder.commonAttri = attr;
			flierOrder.retreiveLatestAddress();
			sendable = flierOrder;
			break;
		case DDrive:
			if (ddriveOrder == null) {
				ddriveOrder = new DDriveOrder();
			}
			ddriveOrder.commonAttri = attr;
			ddriveOrder.retreiveLatestAddress();
			sendable = ddriveOrder;
		}
		business = b;
		// Keeps the shared attributes' business in step with the new mode.
		attr.business = b;
	}

	/**
	 * Although an instance method, it reads only static state; -1 when there is no order type.
	 */
	public int getOrderTypeInt() {
		OrderType type = getOrderType();
		if (type == null) {
			return -1;
		}
		return type.getIntValue();
	}

	public static void clearTip() {
		switch (business) {
		case Taxi:
			if (taxiOrder != null) {
				taxiOrder.setTip(-1);
			}
			break;
		case Car:
			if (carOrder != null) {
				carOrder.tip = -1;
			}
			break;
		case Flier:
			if (flierOrder != null) {
				flierOrder.tip = -1;
			}
		}
	}
	
	/**
	 * 方法说明：Flier业务时返回前缀"flier_"，否则返回空串
	 */
	public static String getBusinessFlierStr() {
		boolean flier = (business != null && (business == Business.Flier));
		return flier ? "flier_" : "";
	}
	
	/**
	 * 方法说明：根据参数创建订单
	 */
	public static boolean buildOrderByParams(JSONObject obj){
				
		// Parses the payload, resolves the city and departure time and builds start and end
		// addresses. It then installs them on a taxi or car order. It returns false after showing
		// a toast when the area or coordinates are unusable.
		LogUtil.d("buildOrderByParams order json: " + obj.toString());
		
		// 0:taxi 1:car
		int orderType = obj.optInt("order_type");
		
		// 1:预约，其他:实时
		int bookType = obj.optInt("order_time");
		
		final CommonAttributes commonAttr = new CommonAttributes();
		commonAttr.area = obj.optString("area"); // 城市id
		commonAttr.departureTime = obj.optString("time"); // 选择时间
		commonAttr.inputType = InputType.Text;
		// 航班参数
		commonAttr.traffic_type = obj.optInt("traffic_type");
		commonAttr.traffic_num = obj.optString("traffic_num");
		
		// 使用城市id得到城市名,再得到城市id_string
		String area = commonAttr.area;
		// An empty area aborts before any address or order is touched.
		if(TextUtil.isEmpty(area)){
			ToastHelper.showLongError(R.string.setvice_wander_tip);
			return false;
		}

		// When no city matches the id, the raw id is kept as the city name.
		City city = CityListHelper.getTaxiCityById(area);
		if (city != null) {
			area = city.name;
		}
		commonAttr.city = area;
		commonAttr.is_html = 1;
		// Only a parseable time later than now is rewritten. Past, unparseable or more than two
		// days ahead keeps the original string.
		if(bookType == 1){
			String time = commonAttr.departureTime;
			Date date = TimeUtil.parseString(time);
			if (null != date) {
				Calendar cal = Calendar.getInstance();
				Calendar calNow = Calendar.getInstance();
				cal.setTime(date);
				long calTime = cal.getTimeInMillis();
				long calNowTime = calNow.getTimeInMillis();
				if(calTime>calNowTime){
					int day = 0; // 今天之后的第day天
					if(cal.get(Calendar.YEAR)==calNow.get(Calendar.YEAR)){ // 如果在同一年
						// Within one year, the day-of-year difference counts calendar days; for
						// example, now 23:50 and target 00:10 the next day gives 1.
						day = cal.get(Calendar.DAY_OF_YEAR) - calNow.get(Calendar.DAY_OF_YEAR);
					}else{
						// Across a year end, whole days are counted from elapsed milliseconds
						// (86400000 per day). One more is added when the remainder exceeds the
						// time left until midnight. For example, now Dec 31 23:30 and target Jan 1
						// 00:10: remainder 40 min against 30 min left, so day becomes 1.
						long l = calTime - calNowTime;
						int hour = 0;
						int minute = 0;
						day = (int) (l / 86400000L);
						hour = 23 - calNow.get(Calendar.HOUR_OF_DAY);
						minute = 60 - calNow.get(Calendar.MINUTE);
						// A current minute of 0 gives 60 here, which becomes one whole extra hour;
						// at 22:00 this means 2 hours until midnight.
						if(minute == 60){
							hour++;
							minute = 0;
						}
						int minutes = hour * 60 * 60 * 1000 + minute * 60 * 1000;
						if(l % 86400000L > minutes){ // 不足一天的余数超过该时刻到当天结束的时长则多算一天
							day++;
						}
					}
					boolean validity = true; // 是否有效
					switch (day) {
					case 0:
						time = "今天";
						break;
					case 1:
						time = "明天";
						break;
					case 2:
						time = "后天";
						break;
					default:
						validity = false;
						break;
					}
					if(validity){
						time = time + " " + String.format("%02d:%02d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
					}
					commonAttr.departureTime = time;
				}
			}
			commonAttr.orderType = OrderType.Booking;
		}else {
			commonAttr.orderType = OrderType.Realtime;
		}
				
		// Derived from the resolved city name, or the raw id if none matched, and shared by both
		// addresses.
		final String cid = Utils.getCityIdString(commonAttr.city);

		final Address sp = new Address();
		sp.cityId = cid;
		sp.setCity(commonAttr.city);
		sp.setAddress(obj.optString("from_address"));
		sp.setName(obj.optString("from_displayname"));
		sp.lat = obj.optString("from_lat");
		sp.lng = obj.optString("from_lng");
		// The start and end addresses are stored in LocationHelper before validation, so they
		// remain even when the method returns false.
		LocationHelper.setStartAddress(sp);
		final Address ep = new Address();
		ep.cityId = cid;
		ep.setCity(commonAttr.city);
		ep.setAddress(obj.optString("to_address"));
		ep.setName(obj.optString("to_displayname"));
		ep.lat = obj.optString("to_lat");
		ep.lng = obj.optString("to_lng");
		LocationHelper.setEndAddress(ep);

		boolean valid = true;
		// Invalid when any coordinate is empty, or when start and end share the same latitude or
		// longitude string.
		if(TextUtil.isEmpty(sp.lat) || TextUtil.isEmpty(sp.lng)||TextUtil.isEmpty(ep.lng)||TextUtil.isEmpty(ep.lat)){
			valid = false;
		}
		if (sp.lat.equals(ep.lat) || sp.lng.equals(ep.lng)) {
			valid = false;
		}
		if(!valid){// 参数不对
			ToastHelper.showLongInfo(R.string.order_valid);
			return valid;
		}
		
		// order_type 0 builds a taxi order and 1 a car order. A missing order_type reads as 0. Any
		// other value changes no order but still returns true. Neither branch changes `business`.
		if (0 == orderType) {
			// 设置订单的其他相关信息(类型，起终点信息等)
			final TaxiOrder order = OrderHelper.getSendableByBusiness(Business.Taxi);
			commonAttr.business = Business.Taxi;
			order.setStartPlace(sp);
			order.setEndPlace(ep);
			order.setCommonAttri(commonAttr);
			OrderHelper.sendable = order;
		}
		if (1 == orderType) {
			final CarOrder order = OrderHelper.getSendableByBusiness(Business.Car);
			commonAttr.business = Business.Car;
			order.setStartPlace(sp);
			order.setEndPlace(ep);
			order.commonAttri = commonAttr;

			// car_type
			String s = obj.optString("car_type");
			if(!TextUtil.isEmpty(s)){
				ArrayList<CarModel> carList = new ArrayList<CarModel>();
				// car_type is a comma-separated list of integer levels; "1,3" gives two CarModels
				// with levels 1 and 3. A non-numeric entry throws NumberFormatException out of
				// this method.
				for(String level : s.split(",")){
					CarModel carModel = new CarModel();
					carModel.cLevel = Integer.parseInt(level);
					carList.add(carModel);
				}
				order.carModelList = carList;
			}
			OrderHelper.sendable = order;
		}
		return valid;
	}
}
