/*
 * Pairs one IMChatRecord with one IMUser so both can be passed as a single value; it does no
 * parsing, and both fields start null.
 */
package com.didi.im.model;

/**
 * 聊天消息与用户
 */
public class IMDTOChatRecordAndUser {

	private IMChatRecord chatRecord;

	private IMUser user;

	public IMChatRecord getChatRecord() {
		return chatRecord;
	}

	public IMUser getUser() {
		return user;
	}

	public void setChatRecord(IMChatRecord chatRecord) {
		this.chatRecord = chatRecord;
	}

	public void setUser(IMUser user) {
		this.user = user;
	}

}
