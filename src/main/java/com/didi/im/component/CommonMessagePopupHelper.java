/*
 * Shows a full-width list popup at the bottom of an activity window and reports the user's choice
 * through CommmonMessageSendListener. In MODE_RESEND a tap on any row resends the stored chat
 * record; in any other mode the tapped row's text is sent. The optional Handler is told to show
 * the page shadow right after the popup opens. It is told to hide the shadow whenever the popup is
 * dismissed, whether by a row tap, an outside touch or dismiss().
 */
package com.didi.im.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.didi.common.util.WindowUtil;
import com.didi.im.activity.ConversationActivity;
import com.didi.im.model.IMChatRecord;

import java.util.ArrayList;

/**
 * 聊天页底部弹出的选项列表. 模式1: 常用语, 点一条即发送; 模式2: 失败消息的重发.
 * 弹出和收起时通知页面显示或隐藏遮罩.
 */
public class CommonMessagePopupHelper {

	public static final int MODE_RESEND = 2;

	public interface CommmonMessageSendListener {
		void onCommonSendCommonMessage(String message);

		void onCommonResendMessage(IMChatRecord chatRecord);
	}

	private final CommmonMessageSendListener mListener;

	private final int mMode;

	private final IMChatRecord mChatRecord;

	private PopupWindow mPopupWindow;

	/**
	 * Mode and record are fixed at creation, so one helper serves one kind of menu.
	 */
	private CommonMessagePopupHelper(CommmonMessageSendListener listener, int mode, IMChatRecord chatRecord) {
		mListener = listener;
		mMode = mode;
		mChatRecord = chatRecord;
	}

	public static CommonMessagePopupHelper getDialogHelper(Context context, CommmonMessageSendListener listener, int mode,
			IMChatRecord chatRecord) {
		return new CommonMessagePopupHelper(listener, mode, chatRecord);
	}

	public void showPopupWindow(Context context, final ArrayList<String> items, final Handler handler) {
		// Nothing is shown for an empty list. A non-Activity context has no window to anchor the
		// popup to.
		if (items == null || items.isEmpty() || !(context instanceof Activity)) {
			return;
		}
		ListView listView = new ListView(context);
		listView.setBackgroundColor(Color.WHITE);
		listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Dismissing first fires the dismiss listener, so the shadow is hidden before the
				// listener acts.
				dismiss();
				if (mListener == null) {
					return;
				}
				// In resend mode the tapped position is ignored; the menu's row stands for the
				// stored record.
				if (mMode == MODE_RESEND) {
					mListener.onCommonResendMessage(mChatRecord);
				} else {
					mListener.onCommonSendCommonMessage(items.get(position));
				}
			}
		});

		// The popup is focusable, so it takes touch and key input. With a background set and
		// outside touch enabled, a touch outside closes it.
		mPopupWindow = new PopupWindow(listView, WindowUtil.getWindowWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (handler != null) {
					handler.sendEmptyMessage(ConversationActivity.HIDE_SHADOW_BACKGROUD);
				}
			}
		});
		View root = ((Activity) context).getWindow().getDecorView();
		mPopupWindow.showAtLocation(root, Gravity.BOTTOM, 0, 0);
		if (handler != null) {
			handler.sendEmptyMessage(ConversationActivity.SHOW_SHADOW_BACKGROUD);
		}
	}

	public void dismiss() {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
		// The reference is dropped even when the popup was already closed, so a later dismiss()
		// does nothing.
		mPopupWindow = null;
	}
}
