/*
 * Holds the fields of one service message; it overrides no parse method, only toString, which
 * prints the id, type, value and title.
 */
package com.didi.car.model;

import com.didi.common.model.BaseObject;

/**
 * 等待应答时的服务消息。msgType 0 小费，1 等待时间，2 备注
 */
public class CarServiceMessage extends BaseObject {

	private static final long serialVersionUID = -5317316457212359437L;

	public int msgId;
	public int msgType;
	public String msgValue;
	public String orderId;
	public String title;
	public String content;
	public String confirmBtnText;
	public String cancelBtnText;

	@Override
	public String toString() {
		return "CarServiceMessage{msgId=" + msgId + ", msgType=" + msgType + ", msgValue='" + msgValue
				+ "', title='" + title + "'}";
	}
}
