/*
 * Parses the end-order reply: msg, which optString makes an empty string when absent, and a
 * RelationCancelResult read from the same top-level object.
 */
package com.didi.taxi.model;

import com.didi.common.model.BaseObject;
import com.didi.common.model.RelationCancelResult;

import org.json.JSONObject;

/**
 * 结束订单（投诉司机未到）的返回。msg 不为空时需要乘客再次确认
 */
public class TaxiEndOrderConfirmResult extends BaseObject {

	private static final long serialVersionUID = -1929355512917064035L;

	public String msg;
	public RelationCancelResult cancelResult;

	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		msg = json.optString("msg");
		// 是否需要取消推送关系和订单结果在同一层
		cancelResult = new RelationCancelResult();
		cancelResult.parse(json);
	}
}
