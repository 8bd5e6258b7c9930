/*
 * Adapts the shared conversation adapter to an IMSession: the constructor passes on the session's
 * id instead of the session. Its ResendListener adds no methods to the parent's.
 */
package com.didi.im.adapter;

import android.content.Context;
import android.os.Handler;

import com.didi.beatles.im.BtsConversationAdapter;
import com.didi.im.model.IMSession;

/**
 * 出租车聊天页的对话列表Adapter, 与顺风车的对话列表相同, 按会话构造
 */
public class ConversationAdapter extends BtsConversationAdapter {

	/**
	 * 重新发送消息接口
	 */
	public interface ResendListener extends BtsConversationAdapter.ResendListener {
	}

	public ConversationAdapter(Context context, IMSession session, ResendListener resendListener, Handler handler) {
		// A null session passes a null id to the parent.
		super(context, session == null ? null : session.getSID(), resendListener, handler);
	}
}
