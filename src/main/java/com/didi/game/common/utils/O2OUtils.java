/*
 * Builds query strings for business web pages from the login, the location, the channel and the
 * order state. Each value goes through append, which skips empty values, URL-encodes the rest and
 * puts & only between pairs. getTaxiPayFinishedParams is the one method that adds a leading &.
 * getTaxiBizParams starts from getBizParams and keeps appending to the same string.
 */
package com.didi.game.common.utils;

import com.didi.common.config.Preferences;
import com.didi.common.helper.LocationHelper;
import com.didi.common.helper.SUUIDHelper;
import com.didi.common.util.MarketChannelHelper;
import com.didi.common.util.TextUtil;
import com.didi.common.util.Utils;
import com.didi.frame.business.OrderHelper;

/**
 * 商业化(O2O)页面的参数: 发现、吃喝、好玩等页面地址后面拼接的用户、位置和渠道信息.
 * 返回 key=value&key=value 形式, 由调用方决定用 ? 还是 & 连接.
 */
public class O2OUtils {

	/**
	 * 商业化页面参数
	 *
	 * @param orderState 0 无订单(菜单、登录), 1 订单进行中(等待接驾)
	 * @param channelId  频道号, 如 201 发现, 202 吃喝, 203 好玩, 301 专车等待, 302 出租车等待
	 */
	public static String getBizParams(int orderState, int channelId) {
		StringBuilder sb = new StringBuilder();
		append(sb, "channel_id", String.valueOf(channelId));
		append(sb, "order_state", String.valueOf(orderState));
		append(sb, "token", Preferences.getInstance().getToken());
		append(sb, "phone", Preferences.getInstance().getPhone());
		append(sb, "uid", Preferences.getInstance().getPsngrId());
		append(sb, "city_id", LocationHelper.getCurrentCityId());
		append(sb, "lat", LocationHelper.getCurrentLatitudeString());
		append(sb, "lng", LocationHelper.getCurrentLongitudeString());
		append(sb, "suuid", SUUIDHelper.getDiDiSUUID());
		append(sb, "channel", MarketChannelHelper.getChannelID());
		append(sb, "appversion", Utils.getCurrentVersion());
		// Fixed value sent with every page.
		append(sb, "datatype", "1");
		// 订单进行中时带上订单号, 页面据此展示订单相关内容
		if (orderState == 1) {
			append(sb, "oid", OrderHelper.getOid());
		}
		return sb.toString();
	}

	/**
	 * 出租车业务的商业化页面参数: 在 getBizParams 之上带上出租车业务和订单号
	 */
	public static String getTaxiBizParams(int orderState, int channelId) {
		StringBuilder sb = new StringBuilder(getBizParams(orderState, channelId));
		append(sb, "business", "taxi");
		// When orderState is 1, getBizParams has already appended oid, so it is added here only in
		// the other states; either way oid appears at most once.
		if (orderState != 1) {
			append(sb, "oid", OrderHelper.getOid());
		}
		return sb.toString();
	}

	/**
	 * 出租车支付完成后打开的商业化页面参数, 以 & 开头直接接在地址后面
	 */
	public static String getTaxiPayFinishedParams() {
		StringBuilder sb = new StringBuilder();
		append(sb, "business", "taxi");
		append(sb, "oid", OrderHelper.getOid());
		append(sb, "token", Preferences.getInstance().getToken());
		append(sb, "city_id", LocationHelper.getCurrentCityId());
		append(sb, "pay_finished", "1");
		return "&" + sb.toString();
	}

	/**
	 * 空值不拼接, 值做URL编码
	 */
	private static void append(StringBuilder sb, String key, String value) {
		// An empty value leaves sb unchanged, and no separator is left behind.
		if (TextUtil.isEmpty(value)) {
			return;
		}
		// Puts a separator only between pairs: after channel_id=201, the next pair gives
		// channel_id=201&order_state=0.
		if (sb.length() > 0) {
			sb.append("&");
		}
		sb.append(key).append("=").append(TextUtil.encode(value));
	}
}
