/*
 * Plain holder for one service message, filled through setters rather than parse: ids, type,
 * value, title, content and two button labels.
 */
package com.didi.taxi.model;

import com.didi.common.model.BaseObject;

/**
 * 等待应答时的服务消息（加价、等待时间、备注等提醒）。msgType 0 小费，1 等待时间，2 备注，3 语音
 */
public class TaxiServiceMessage extends BaseObject {

	private static final long serialVersionUID = -3592818460116418520L;

	private int msgId;
	private int msgType;
	private String msgValue;
	private String orderId;
	private String title;
	private String content;
	private String confirmBtnText;
	private String cancelBtnText;

	/**
	 * The long is narrowed to int, so values past the int range wrap; for example, 4294967297L
	 * becomes 1.
	 */
	public void setMsgId(long msgId) {
		this.msgId = (int) msgId;
	}

	public int getMsgType() {
		return msgType;
	}

	/**
	 * Same narrowing as setMsgId; the type values 0 to 3 pass unchanged.
	 */
	public void setMsgType(long msgType) {
		this.msgType = (int) msgType;
	}

	public String getMsgValue() {
		return msgValue;
	}

	public void setMsgValue(String msgValue) {
		this.msgValue = msgValue;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getConfirmBtnText() {
		return confirmBtnText;
	}

	public void setConfirmBtnText(String confirmBtnText) {
		this.confirmBtnText = confirmBtnText;
	}

	public String getCancelBtnText() {
		return cancelBtnText;
	}

	public void setCancelBtnText(String cancelBtnText) {
		this.cancelBtnText = cancelBtnText;
	}

	@Override
	public String toString() {
		return "TaxiServiceMessage [msgId=" + msgId + ", msgType=" + msgType
				+ ", msgValue=" + msgValue + ", orderId=" + orderId + "]";
	}
}
