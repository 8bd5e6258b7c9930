/*
 * Holds shared constants and no logic: behavior type codes, request codes for launching activities
 * for a result, intent extra keys, and gender, role and push-channel values. Callers compare
 * against these values, so changing one changes it at every place that uses it. Request codes need
 * only differ among the codes a single activity handles in onActivityResult. That is why 100 and
 * 101 here can match the codes used by the upload web activities.
 */
package com.didi.beatles.utils;

/**
 * The behavior type codes below run from 1 to 16 without gaps, with 16 standing for any other
 * behavior.
 */
public class BtsCommonDefine {
	
	/**
	 * 行为
	 */
	//下单
	public final static int BahaviorTypeCreateOrder = 1;
	//抢单
	public final static int BahaviorTypeStriveOrder = 2;
	//开始
	public final static int BahaviorTypeStart = 3;
	//到达
	public final static int BahaviorTypeArrive = 4;
	//过期
	public final static int BahaviorTypeExpire = 5;
	//取消
	public final static int BahaviorTypeCancel = 6;
	//行程单展示
	public final static int BahaviorTypeTicket = 7;
	//支付
	public final static int BahaviorTypePay = 8;
	//补贴
	public final static int BahaviorTypeAllowance = 9;
	//订单服务详情
	public final static int BahaviorTypeOrderDetail = 10;
	//IM
	public final static int BahaviorTypeIM = 11;
	//电话
	public final static int BahaviorTypePhone = 12;
	//评论
	public final static int BahaviorTypeComment = 13;
	//进入司机首页(包含从IM界面取得司机首页)
	public final static int BahaviorTypeDriverHome = 14;
	//进入乘客首页(包含从IM界面进入乘客首页)
	public final static int BahaviorTypePassengerHome = 15;
	//其他
	public final static int BahaviorTypeOther = 16;

	/**
	 * Request codes fall into two groups, small values 2 to 9 and values from 100 upward, with no
	 * duplicates inside this class.
	 */
	public final static int BTS_LOGIN_ACTIVITY_REQUEST_CODE = 100;

	public static final int BTS_DRIVER_EXPLAIN_REQUEST_CODE = 3;//司机说明

	public static final int BTS_PASSENGER_EXPLAIN_REQUEST_CODE = 2;//乘客说明

	public static final int BTS_PASSENGER_WAIT_CAR_REQUEST_CODE = 101;//乘客等待接驾
	
	public static final int BTS_VERIFY_DRIVER_IDENTITY_REQUEST_CODE = 102;//验证司机身份

	/**
	 * This constant and the next differ only in the case of DRIVER and Driver and hold different
	 * values (9 and 6), so the exact spelling decides which code is used.
	 */
	public static final int BTS_DRIVER_CANCEL_ORDER_WHEN_RUNNING_REQUEST_CODE = 9;//司机在服务中取消订单

	public static final int BTS_Driver_CANCEL_ORDER_WHEN_RUNNING_REQUEST_CODE = 6;
	
	public static final int BTS_PASSENGER_CANCEL_ORDER_WHEN_RUNNING_REQUEST_CODE = 4;//乘客在服务中途取消订单

	public static final int BTS_PASSENGER_WAIT_DRIVER_REQUEST_CODE = 106;//乘客等待司机接单

	public static final int BTS_ROUTE_CONFIG_REQUEST_CODE = 107;//路线配置
    public static final int BTS_ADD_ROUTE_REQUEST_CODE = 110;//添加路线

	public static final int BTS_PULL_ORDER_SETTING_REQUEST_CODE = 108;

	public static final int BTS_ROUTE_MATCH_DEGREE_REQUEST_CODE = 109;//重新计算路线匹配度

	public static final int BTS_MODIFY_ROUTE_REQUEST_CODE = 111;//修改

	public static final int BTS_PASSENGER_ORDER_DETAIL_REQUEST_CODE = 112;

    public static final int BTS_WEIXIN_LOGIN_REQUEST_CODE = 103;//weixin

    public static final String WEIXIN_LOGIN_APP_ID = "WEIXIN_APP_ID_PLACEHOLDER" ;
    public static final String WEIXIN_LOGIN_APP_KEY = "WEIXIN_APP_KEY_PLACEHOLDER" ;

	public static final int BTS_GO_BTS_DRIVER_HOLD_ORDER_REQUEST_CODE = 119;

	public static final int BTS_DRIVER_PRICE_DETAIL_REQUEST_CODE = 7;

	public static final int BTS_PASSENGER_PRICE_DETAIL_REQUEST_CODE = 8;

	public static final int BTS_PASSENGER_SELECT_COUPON = 5;
	
	public static final int BTS_DRIVER_ORDER_MANAGER_REQUEST_CODE = 104;
	
	public static final int BTS_PASSENGER_ORDER_MANAGER_REQUEST_CODE = 105;
	
    /**
     * Intent extra keys for an order's status, sub-status, order id and route id; each key string
     * equals its constant name.
     */
    public static final String ORDER_UI_PARAM_STATUS = "ORDER_UI_PARAM_STATUS";
    public static final String ORDER_UI_PARAM_SUBSTATUS = "ORDER_UI_PARAM_SUBSTATUS";
    public static final String ORDER_UI_PARAM_OID = "ORDER_UI_PARAM_OID";
    public static final String ORDER_UI_PARAM_ROUTE_ID = "ORDER_UI_PARAM_ROUTE_ID";
    
	public static final int BTS_GO_BTS_PASSENGER_PAY_ACTIVITY = 120;
	public static final int BTS_GO_BTS_PASSENGER_PAY_OVER_ACTIVITY = 121;
	
	/**
	 * Codes 201 to 203 mark where an old passenger order was opened from: the wait-for-car screen,
	 * the list, or the main screen.
	 */
	public static final int BTS_PASSENGER_OLD_ORDER_FROM_WAIT = 201;//from waitcar
	public static final int BTS_PASSENGER_OLD_ORDER_FROM_LIST = 202;//from list
	public static final int BTS_PASSENGER_OLD_ORDER_FROM_MAIN = 203;

	public static final int BTS_PASSENGER_LUNXUN_ORDER_TIME_CODE = 33;

	public static final int BTS_ORDER_PAY_STATUS_WHAT = 34;
	/**
	 * 取消订单返回结果的key
	 */
	public static final String BTS_ORDER_CALCEL_RESULT_KEY = "order_cancel";

	/**
	 * Gender codes run 0 to 2, with 0 meaning unknown.
	 */
	public static final int BTS_GENDER_UNKNOW = 0;
	public static final int BTS_GENDER_MALE = 1;
	public static final int BTS_GENDER_FEMALE = 2;
	
	/**
	 * String tags naming the two push channels.
	 */
	public static final String BTS_PUSH_FOR_XIAOMI = "xiaomi";
	public static final String BTS_PUSH_FOR_GETUI = "getui";
	/**
	 * Role codes: passenger is 0 and driver is 1.
	 */
	public final static int BTS_ROLE_PASSENGER = 0;
	public final static int BTS_ROLE_DRIVER = 1;



}
