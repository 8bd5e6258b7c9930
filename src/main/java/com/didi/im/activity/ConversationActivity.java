/*
 * Runs the chat screen for one IM session: it reads the session id from the launching intent,
 * shows cached records from the local database, then fetches newer records over the push channel
 * into a pull-down list. Text and hold-to-record voice messages from the bottom bar are appended
 * at once, sent through IMPushHelper, and their results written back to the database and the
 * adapter in updateMessage. Pushed messages, reconnection and connectivity events re-enter through
 * listeners registered in setListeners and removed in onDestroy. Delayed and background work
 * reaches the UI as what-codes posted to the single handler built in onCreate.
 */
package com.didi.im.activity;

import android.content.BroadcastReceiver;
import android.content.ContentProviderResult;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.RelativeLayout;

import com.didi.common.base.BaseActivity;
import com.didi.common.base.DidiApp;
import com.didi.common.config.Preferences;
import com.didi.common.helper.DialogHelper;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.helper.ToastHelper;
import com.didi.common.notification.CommonNotification;
import com.didi.common.util.TextUtil;
import com.didi.common.util.Utils;
import com.didi.frame.push.PushHelper;
import com.didi.frame.push.PushOptionRecord;
import com.didi.im.adapter.ConversationAdapter;
import com.didi.im.audio.IMAudioRecorder;
import com.didi.im.component.AudioRecordDialog;
import com.didi.im.component.CommonMessagePopupHelper;
import com.didi.im.component.ConversationBottomBar;
import com.didi.im.component.ConversationTitleBar;
import com.didi.im.component.PullDownRefreshListView;
import com.didi.im.db.IMDBDataHelper;
import com.didi.im.helper.IMAudioHelper;
import com.didi.im.helper.IMChatHelper;
import com.didi.im.helper.IMFileHelper;
import com.didi.im.helper.IMPushHelper;
import com.didi.im.model.IMChatRecord;
import com.didi.im.model.IMDTOChatRecordAndUser;
import com.didi.im.model.IMSession;
import com.didi.im.model.IMUser;
import com.didi.taxi.helper.TaxiPushHelper;
import com.didi.taxi.model.TaxiFeeDetail;
import com.garvidor.didi.psnger.R;

import java.util.ArrayList;

/**
 * Acts as the listener for list refresh, bottom-bar input, the common-message popup, adapter
 * resend requests and cost-detail pushes, so every callback works on this activity's own fields.
 */
public class ConversationActivity extends BaseActivity implements PullDownRefreshListView.OnRefreshListener,
		ConversationBottomBar.ConversationBottomBarListener, CommonMessagePopupHelper.CommmonMessageSendListener,
		ConversationAdapter.ResendListener, TaxiPushHelper.CostDetailListener {
	private PullDownRefreshListView mConversationListView;
	private ConversationTitleBar mTitleBar;
	private ConversationAdapter conversationAdapter;
	private ConversationBottomBar mBottomBar;
	private IMSession session;

	/**
	 * Starts at 1, which equals RECORD_STOP, so the first onAudioRecordStart passes its guard. It
	 * is written on the main thread and read by the amplitude polling thread.
	 */
	private int recordState = 1;
	private Thread animatedThread;
	/**
	 * Wall-clock milliseconds taken when the record dialog opens; used both for the too-short
	 * check and for the voice duration stored on the record.
	 */
	private long recordTime;
	private IMUser currentUser;
	private AudioRecordDialog mAudioRecordDialog;
	private RelativeLayout shadowLayout;

	/**
	 * Built in onCreate around handleImageMessage and also handed to the adapter and the
	 * common-message popup, which is why the shadow codes below are public.
	 */
	private Handler handler;

	private static final int GET_AUDIO_AMPLITUDE = 1;
	private static final int GET_MESSAGE_FINISH = 2;
	private static final int REACH_RECORD_MAX_TIME = 3;
	/**
	 * These two are values of recordState, not handler what-codes.
	 */
	private static final int RECORD_START = 0;
	private static final int RECORD_STOP = 1;
	public static final int SHOW_SHADOW_BACKGROUD = 4;
	public static final int HIDE_SHADOW_BACKGROUD = 5;

	/**
	 * Maximum number of records per database query or fetch.
	 */
	private static final int PAGE_LIMIT = 20;
	/**
	 * Milliseconds between amplitude polls while recording, about eight polls a second.
	 */
	private static final int VOICE_RECEIVED_DURATION = 120;
	private CommonMessagePopupHelper mPopupHelper;
	private PushHelper.ReConnectionListener reConnectionListener;
	private IMPushHelper.IMUnreadListener notificationMessageListener;

	/**
	 * Both default to empty; sessionId is passed to Long.parseLong in every fetch and send, so a
	 * launch without SESSION_ID throws NumberFormatException there.
	 */
	String currentUid = "";
	String sessionId = "";
	public static final String SESSION_ID = "session_id";

	/**
	 * Always returns false, so the Handler then falls through to its own handleMessage.
	 */
	private Handler.Callback handleImageMessage = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case GET_AUDIO_AMPLITUDE:
				// Polls that land after recording stopped or the dialog closed are ignored.
				if (recordState == RECORD_START && mAudioRecordDialog != null && mAudioRecordDialog.isShowing()) {
					int ampLitude = IMChatHelper.getAudioAmpLitude();
					mAudioRecordDialog.changeBackGroundBySound(ampLitude);
				}
				break;

			case GET_MESSAGE_FINISH:
				mConversationListView.onRefreshComplete();
				break;
			case REACH_RECORD_MAX_TIME:
				// The state check stops a double send when the user releases at the same moment
				// the limit fires. The true argument only reaches IMChatHelper.getVoiceTime
				// through sendVoiceMessage(String, boolean).
				if (recordState == RECORD_START) {
					recordState = RECORD_STOP;
					dismissAudioRecordDialog();
					ToastHelper.showShortInfo(R.string.im_record_exceed_max_record_time);
					stopRecordAndSendMessage(true);
				}
				break;
			case SHOW_SHADOW_BACKGROUD:
				shadowLayout.setVisibility(View.VISIBLE);
				break;
			case HIDE_SHADOW_BACKGROUD:
				shadowLayout.setVisibility(View.GONE);
				break;
			default:
				break;
			}
			return false;
		}
	};

	/**
	 * Registered for connectivity changes; refreshes the title bar from the session each time.
	 */
	private BroadcastReceiver netBroadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (mTitleBar != null && !TextUtil.isEmpty(sessionId)) {
				mTitleBar.setTitle(IMChatHelper.getConversationTitle(sessionId));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
		setContentView(R.layout.im_conversation);
		// Must exist before initChatData, because the adapter and every fetch callback post to it.
		handler = new Handler(handleImageMessage);
		initViews();
		getDataFromIntent();
		initChatData();
	}

	/**
	 * Set when a fetched batch starts more than one mid past the local maximum; the insert
	 * callback then clears the adapter before adding the batch, and resets it.
	 */
	boolean isDiscontinuous = false;

	@Override
	public void finish() {
		// Keyboard is hidden before the window goes away.
		mBottomBar.hideSoftKeyBoard();
		super.finish();
		overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
	}

	@Override
	public void onBackPressed() {
		back();
	}

	@Override
	protected void onPause() {
		// Leaving the screen discards a recording in progress instead of sending it.
		cancelAudioRecord();
		IMAudioHelper.stopPlaying();
		super.onPause();
	}

	@Override
	protected void onResume() {
		// restoreDraft runs on every resume but only fills the input once, guarded by
		// draftRestored.
		restoreDraft();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Saves the draft and input state, then removes each listener and receiver that
		// setListeners registered.
		IMChatHelper.saveDraftIfExist(session, mBottomBar);
		saveImInputState();
		conversationAdapter.release();
		unregisterReceiver(netBroadcastReceiver);
		IMPushHelper.unregisterIMUnreadListener();
		PushHelper.unRegistReconnectionListener(reConnectionListener);
		TaxiPushHelper.unregisterInnerCostDetailListener();
		IMAudioHelper.stopPlaying();
		super.onDestroy();
	}

	private void back() {
		finish();
	}

	private void getDataFromIntent() {
		// Without extras sessionId stays empty.
		if (getIntent().getExtras() != null) {
			sessionId = getIntent().getExtras().getString(SESSION_ID);
		}
		currentUid = Preferences.getInstance().getPsngrId();
	}

	private void initViews() {
		IMChatHelper.setWindowHaflTransparent(this, 0.97f);
		shadowLayout = (RelativeLayout) findViewById(R.id.shadowLayout);
		mConversationListView = (PullDownRefreshListView) findViewById(R.id.im_conversation_listview);
		mBottomBar = (ConversationBottomBar) findViewById(R.id.im_bottombar);
		mAudioRecordDialog = new AudioRecordDialog();
		mBottomBar.setConversationBottomBarListener(this);
		mConversationListView.setonRefreshListener(this);
		setTitleBar();
	}

	private void setTitleBar() {
		mTitleBar = (ConversationTitleBar) findViewById(R.id.im_title_bar);
		mTitleBar.setTitle(IMChatHelper.getDriverName(sessionId));
		mTitleBar.setRightDrawable(R.drawable.im_titlebar_close_selector, closeListener);
	}

	private OnClickListener closeListener = new OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * Wraps the record with the current user when known, adds it at the end and scrolls to the new
	 * last row.
	 */
	private void appendMessage(IMChatRecord chatRecord) {
		IMDTOChatRecordAndUser mData = new IMDTOChatRecordAndUser();
		mData.setChatRecord(chatRecord);
		if (currentUser != null)
			mData.setUser(currentUser);
		conversationAdapter.addItem(mData);
		mConversationListView.setSelection(conversationAdapter.getDataSize() - 1);
	}

	private void getPrivousMessage() {
		// Oldest mid now shown. Example: if it is 41, fetchMessage gets 0 and 40 where the
		// newer-message calls pass a start mid and 0, and up to 20 records come back through
		// onGetNewMessage with isRefresh true.
		firstFilpPosition = conversationAdapter.getListMinPosition();
		// Mid 0 or 1 means nothing older exists, so the refresh spinner is just closed.
		if (firstFilpPosition == 0 || firstFilpPosition == 1) {
			handler.sendEmptyMessage(GET_MESSAGE_FINISH);
			return;
		}
		IMPushHelper.fetchMessage(Long.parseLong(sessionId), 0, firstFilpPosition - 1, PAGE_LIMIT, new PushOptionRecord.PushOptionCallback() {

			@Override
			public boolean onOptionCallback(PushOptionRecord option, boolean result, int errno, Object... response) {
				onGetNewMessage(result, false, true, false, response);
				return false;
			}
		});
	}

	/**
	 * Loads up to PAGE_LIMIT cached records for the session, using mid as the bound. With a local
	 * maximum of 0 the argument is 1 and nothing is read.
	 */
	private void getMessagsFromDb(int mid) {
		if (mid <= 1) {
			return;
		}

		ArrayList<IMDTOChatRecordAndUser> list = IMDBDataHelper.queryListChatRecordAndUserBySID(sessionId, mid, PAGE_LIMIT);
		if (list != null && list.size() > 0) {
			conversationAdapter.setData(list);
			mConversationListView.setSelection(conversationAdapter.getDataSize() - 1);
		}
	}

	/**
	 * Fetches records from mid onward without notification or refresh handling.
	 */
	private void getUnreadMessage(int mid) {
		IMPushHelper.fetchMessage(Long.parseLong(sessionId), mid, 0, PAGE_LIMIT, new PushOptionRecord.PushOptionCallback() {

			@Override
			public boolean onOptionCallback(PushOptionRecord option, boolean result, int errno, Object... response) {
				onGetNewMessage(result, false, false, false, response);
				return false;
			}
		});
	}

	private int firstFilpPosition = 0;

	/**
	 * Shared handler for every fetch result. isNotify raises a notification for new records, and
	 * isRefresh means the pull-down spinner must be closed on every exit path.
	 */
	private void onGetNewMessage(boolean result, boolean isNotify, final boolean isRefresh, boolean isPushed, Object... response) {
		// A failed fetch or empty payload only closes the refresh.
		if (!result || response[0] == null) {
			if (isRefresh) {
				handler.sendEmptyMessage(GET_MESSAGE_FINISH);
			}
			return;
		}

		ArrayList<IMChatRecord> notificationArray;
		final ArrayList<IMDTOChatRecordAndUser> responseList = (ArrayList<IMDTOChatRecordAndUser>) response[0];

		ArrayList<IMDTOChatRecordAndUser> sameList = new ArrayList<IMDTOChatRecordAndUser>();

		if (responseList == null || responseList.size() <= 0) {
			if (isRefresh) {
				handler.sendEmptyMessage(GET_MESSAGE_FINISH);
			}
			return;
		}
		notificationArray = new ArrayList<IMChatRecord>();
		// Splits the batch into records not yet in the adapter, kept for the notification, and
		// duplicates, removed before insertion. Voice files are requested for every voice record,
		// duplicates included.
		for (IMDTOChatRecordAndUser resChatRecordAndUser : responseList) {
			if (!IMChatHelper.isMessageExist(conversationAdapter.getMessages(), resChatRecordAndUser)) {
				notificationArray.add(resChatRecordAndUser.getChatRecord());
			} else {
				sameList.add(resChatRecordAndUser);
			}
			if (resChatRecordAndUser.getChatRecord().getType() == IMChatHelper.TYPE_VOICE) {
				IMPushHelper.recvAudioFile(Long.parseLong(session.getSID()), resChatRecordAndUser.getChatRecord().content, null);
			}
		}

		int resFirstSid = responseList.get(0).getChatRecord().MID;

		int localMaxSid = IMDBDataHelper.getMaxMidBySID(sessionId);

		// Gap check. Example: local max 10 and a batch starting at 15 gives 5 > 1, so local
		// records 0 to 10 are deleted and the adapter is cleared on insert; a batch starting at 11
		// gives 1 and keeps history.
		if (resFirstSid - localMaxSid > 1) {
			IMDBDataHelper.deleteChatRecordForBlock(sessionId, 0, localMaxSid);
			isDiscontinuous = true;
		}

		responseList.removeAll(sameList);
		// When every record was already shown, the insert below is skipped, so the refresh must be
		// closed here.
		if (isRefresh && responseList.isEmpty()) {
			handler.sendEmptyMessage(GET_MESSAGE_FINISH);
		}

		if (isNotify && notificationArray.size() > 0)
			createNewMessageNotification(sessionId, notificationArray);

		if (responseList != null && responseList.size() > 0) {
			// Only records new to the adapter are written; the adapter is updated from the success
			// callback, after the database write.
			IMDBDataHelper.insertBulkChatRecord(responseList, sessionId, new IMDBDataHelper.DBCallbackListener() {

				@Override
				public void successed(ContentProviderResult[] result, ArrayList<IMDTOChatRecordAndUser> data) {
					if (isDiscontinuous) {
						conversationAdapter.clearData();
						isDiscontinuous = false;
					}
					conversationAdapter.addItems(responseList);
					// responseList is captured by this callback, so it is cleared once its items
					// are in the adapter.
					responseList.clear();
					if (isRefresh) {
						// After loading older records, selection 1 is set and the spinner closed.
						mConversationListView.setSelection(1);
						mConversationListView.onRefreshComplete();
					} else {
						// New records only move the view when the last visible position equals the
						// last index.
						if (mConversationListView.getLastVisiblePosition() == conversationAdapter.getDataSize() - 1) {
							mConversationListView.setSelection(conversationAdapter.getDataSize() - 1);
						}
					}

				}

				@Override
				public void failed(Exception e) {

				}
			});

		}

	}

	private void createNewMessageNotification(String sessionId, ArrayList<IMChatRecord> receivedArray) {

		// Sound, vibration and a system notification are used only while the activity is in the
		// background; the text comes from the last new record.
		if (IMChatHelper.isActivityBackGroud(this)) {
			DidiApp.getInstance().playMustSound(R.raw.im);
			IMChatHelper.vibrate(ConversationActivity.this);
			CommonNotification.sendNotification(ResourcesHelper.getString(R.string.app_name),
					IMChatHelper.getImNotificationString(sessionId, receivedArray.get(receivedArray.size() - 1)), null,
					ConversationActivity.class, false);
		}
	}

	private DialogHelper.DialogHelperListener mDiaListener = new DialogHelper.DialogHelperListener() {

		@Override
		public void submitOnly() {
			// The cost-detail dialog has one button, which just dismisses it.
			removeDialog();
		}
	};
	private DialogHelper mDialogHelper;

	private void removeDialog() {
		if (mDialogHelper != null) {
			mDialogHelper.dismiss();
		}
	}

	private void getSessionInfo() {
		// session may come back null; clearUnreadCnt, restoreDraft and the resync in updateMessage
		// check for that.
		session = IMDBDataHelper.queryOneImSessionBySID(sessionId);
		currentUser = IMChatHelper.getCurrentUser(sessionId, currentUid);
	}

	// ~~~~~~~~~~~~~record start~~~~~~~~~~~~
	@Override
	public void onAudioRecordStart() {
		// Start order: the dialog sets recordTime, the recorder sets RECORD_START and arms the
		// max-time message, then the polling thread starts, which needs RECORD_START to loop.
		if (recordState == RECORD_STOP) {
			showAudioRecordDialog();
			startAudioRecorder();
			startAnimatedThread();
		}
	}

	@Override
	public void onAudioRecordEnd() {

		if (recordState == RECORD_START) {
			// State flips first so the polling thread exits and late amplitude messages are
			// dropped, then the pending max-time message is removed so it cannot send a second
			// time.
			recordState = RECORD_STOP;
			cancelMaxRecordTimeCheck();
			dismissAudioRecordDialog();
			stopRecordAndSendMessage(false);
		}
	}

	@Override
	public void onAudioRecordCancel() {
		cancelAudioRecord();
	}

	/**
	 * Shared by the cancel gesture and onPause; discards the recording without sending.
	 */
	private void cancelAudioRecord() {
		if (recordState == RECORD_START) {
			recordState = RECORD_STOP;
			cancelMaxRecordTimeCheck();
			dismissAudioRecordDialog();
			IMAudioHelper.cancelRecording();
		}
	}

	@Override
	public void onTextMessageSend(String text) {
		sendTextMessage(text);
	}

	/**
	 * Builds a type 0 record, clears the saved draft and shows the message before the network
	 * call; the result arrives in updateMessage.
	 */
	private void sendTextMessage(String message) {
		IMChatRecord chatRecord = IMChatHelper.createNewMessage(sessionId, currentUid, 0, message, 0);
		IMChatHelper.removeDraftIfExist(session, mBottomBar);
		appendMessage(chatRecord);
		sendTextMessage(chatRecord, false);
	}

	/**
	 * Used for first sends and resends; isResend decides whether updateMessage scrolls to the end.
	 */
	private void sendTextMessage(final IMChatRecord chatRecord, final boolean isResend) {
		IMPushHelper.sendMessage(Long.parseLong(sessionId), chatRecord.createTime, chatRecord.content, new PushOptionRecord.PushOptionCallback() {

			@Override
			public boolean onOptionCallback(PushOptionRecord option, boolean result, int errno, Object... response) {
				updateMessage(chatRecord, isResend, option, result, errno, response);
				return false;
			}
		});
	}

	private void sendVoiceMessage(String audioFileName, boolean isResend) {
		// Type 2 record whose duration comes from recordTime. The following call always passes
		// false, so isResend here only reaches getVoiceTime.
		IMChatRecord chatRecord = IMChatHelper.createNewMessage(sessionId, currentUid, 2, audioFileName,
				IMChatHelper.getVoiceTime(recordTime, isResend));
		appendMessage(chatRecord);
		sendVoiceMessage(chatRecord, false);
	}

	private void sendVoiceMessage(final IMChatRecord chatRecord, final boolean isResend) {
		// The record's content holds the audio file name; the upload uses the full path built from
		// it.
		String audioFilePath = IMFileHelper.getAudioFilePath(chatRecord.content);
		IMPushHelper.sendAudioMessage(Long.parseLong(sessionId), chatRecord.createTime, audioFilePath, chatRecord.voiceTime, new PushOptionRecord.PushOptionCallback() {

			@Override
			public boolean onOptionCallback(PushOptionRecord option, boolean result, int errno, Object... response) {
				updateMessage(chatRecord, isResend, option, result, errno, response);
				return false;
			}
		});
	}

	private void updateMessage(final IMChatRecord chatRecord, final boolean isResend, final PushOptionRecord option, boolean result, int errno, Object... response) {
		String audioName = null;
		boolean needUpdateLastMessage = false;
		// A frozen or deleted session removes the unsent record from the database and the list,
		// and nothing else is updated.
		if (errno == IMChatHelper.SESSION_FROZEN || errno == IMChatHelper.SESSION_DELETED) {
			ToastHelper.showShortInfo(R.string.im_session_frozen);
			IMDBDataHelper.deleteChatRecordById(chatRecord.ID);
			conversationAdapter.deleteItem(chatRecord);
			return;
		}

		// Without a current user the record keeps its current status and is not written.
		if (currentUser == null) {
			ToastHelper.showShortError(R.string.im_user_null_error_message);
			return;
		}

		// On errno -9, while the activity is not finishing, the same operation is run again and
		// this callback will be called once more.
		if (errno == -9 && !isFinishing()) {
			option.doOption();
			return;
		}
		if (result) {
			chatRecord.setStatus(IMChatHelper.STATUS_SUCCESS);
			// response[0] holds the server mid of the sent message. Example: local max 10 and
			// server mid 13 gives 3 > 1, so after saving, records after the session's MID are
			// fetched to fill the gap.
			long lastId = (Long) response[0];
			if (lastId - IMDBDataHelper.getMaxMidBySID(sessionId) > 1) {
				needUpdateLastMessage = true;
			}
			chatRecord.MID = (int) lastId;
			if (chatRecord.getType() == IMChatHelper.TYPE_VOICE) {
				// For voice, response[1] holds the server file name; the local file is renamed to
				// it so later lookups by content find it.
				audioName = (String) response[1];
			}
		} else {
			// Any other failure stores status 3, shown by the adapter as the message's send state.
			chatRecord.setStatus(3);
		}
		if (chatRecord.getType() == IMChatHelper.TYPE_VOICE) {
			if (!TextUtil.isEmpty(audioName) && !TextUtil.isEmpty(chatRecord.content)) {
				IMFileHelper.renameAudioFile(chatRecord.content, audioName);
				chatRecord.content = audioName;
			}
		}
		IMDBDataHelper.updateChatRecord(chatRecord);
		conversationAdapter.changeChatRecordSendState(chatRecord);
		if (isResend)
			mConversationListView.setSelection(conversationAdapter.getDataSize() - 1);
		if (needUpdateLastMessage) {
			session = IMDBDataHelper.queryOneImSessionBySID(sessionId);
			if (session != null) {
				// Re-reads the session and fetches from the session's MID plus one.
				getUnreadMessage(session.getMID() + 1);
			}
		}

	}

	private void cancelMaxRecordTimeCheck() {
		// Removes only a pending max-time message.
		handler.removeMessages(REACH_RECORD_MAX_TIME);
	}

	private void startAnimatedThread() {
		animatedThread = new Thread() {
			@Override
			public void run() {
				// Sleeps 120 ms per loop and checks the state again after waking, so no poll is
				// posted after a stop. An interrupt is logged and the loop goes on.
				while (recordState == RECORD_START) {
					try {
						Thread.sleep(VOICE_RECEIVED_DURATION);
						if (recordState == RECORD_START)
							handler.sendEmptyMessage(GET_AUDIO_AMPLITUDE);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		};
		animatedThread.start();
	}

	private void stopRecordAndSendMessage(boolean isResend) {
		// A too-short recording is discarded with a toast; no record is created.
		if (IMChatHelper.isAudioDurationTooShort(recordTime)) {
			ToastHelper.showShortInfo(R.string.im_record_too_short);
			IMAudioHelper.cancelRecording();
			return;
		}
		// stopRecording yields the file name; an empty name means nothing usable was saved.
		final String audioFileName = stopAudioRecorder();
		if (TextUtil.isEmpty(audioFileName)) {
			ToastHelper.showShortInfo(R.string.im_record_error);
			return;
		}
		sendVoiceMessage(audioFileName, isResend);
	}

	private void showAudioRecordDialog() {
		recordTime = System.currentTimeMillis();
		mAudioRecordDialog.showAudioDialog(ConversationActivity.this);
	}

	private void dismissAudioRecordDialog() {
		if (mAudioRecordDialog != null) {
			mAudioRecordDialog.dissMissAudioDialog();
		}
	}

	private void startAudioRecorder() {
		// State is set before recording starts; the max-time message fires after
		// IMChatHelper.MAX_RECORD_TIME ms unless cancelled by end or cancel.
		recordState = RECORD_START;
		IMAudioHelper.record(new IMAudioRecorder.OnAudioRecordingListener() {

			@Override
			public void onError() {
				ToastHelper.showShortError(R.string.im_record_error);
			}
		});
		handler.sendEmptyMessageDelayed(REACH_RECORD_MAX_TIME, IMChatHelper.MAX_RECORD_TIME);
	}

	private String stopAudioRecorder() {
		recordState = RECORD_STOP;
		return IMAudioHelper.stopRecording();
	}

	@Override
	public void onSlideUpwards() {
		// Switches the record dialog tip while the finger is slid upward, and back on onSlideBack.
		mAudioRecordDialog.setTip(true);
	}

	@Override
	public void onSlideBack() {
		mAudioRecordDialog.setTip(false);
	}

	@Override
	public void onRefresh() {
		// Offline, older records come from the local database instead and the spinner is closed at
		// once.
		if (Utils.isNetworkConnected()) {
			getPrivousMessage();
		} else {
			getMessagsFromDb(conversationAdapter.getListMinPosition());
			handler.sendEmptyMessage(GET_MESSAGE_FINISH);
		}
	}

	private void clearUnreadCnt() {
		// Marks the session read both in its database row and in the global unread flag.
		if (session != null) {
			session.setUnreadCnt(0);
			Preferences.getInstance().setIMUnreadFlag(false);
			IMDBDataHelper.updateImSession(session);
		}
	}

	private void createConversationAdapter() {
		// The adapter receives the session, this activity as resend listener and the shared
		// handler.
		conversationAdapter = new ConversationAdapter(ConversationActivity.this, session, this, handler);
		mConversationListView.setAdapter(conversationAdapter);
	}

	private void initChatData() {
		// Order matters: the session is loaded before the adapter that takes it, cached records
		// are shown before fetching newer ones from the same local max plus one, and listeners are
		// registered last.
		getSessionInfo();
		clearUnreadCnt();
		createConversationAdapter();
		getMessagsFromDb(IMDBDataHelper.getMaxMidBySID(sessionId) + 1);
		getUnreadMessage(IMDBDataHelper.getMaxMidBySID(sessionId) + 1);
		setListeners();
	}

	private void setListeners() {
		// Touching the list hides the keyboard without consuming the event.
		mConversationListView.setOnTouchListener(onTouchListener);
		notificationMessageListener = new IMPushHelper.IMUnreadListener() {

			@Override
			public void onIMUnreadReceived(long maxMID) {
				// The pushed maxMID is ignored; the fetch starts after the local maximum and runs
				// with isNotify true.
				IMPushHelper.fetchMessage(Long.parseLong(sessionId), IMDBDataHelper.getMaxMidBySID(sessionId) + 1, 0, PAGE_LIMIT, new PushOptionRecord.PushOptionCallback() {

					@Override
					public boolean onOptionCallback(PushOptionRecord option, boolean result, int errno, Object... response) {

						onGetNewMessage(result, true, false, true, response);
						return false;
					}
				});

			}
		};
		// 注册IM消息接收广播
		IMPushHelper.registerIMUnreadListener(Long.parseLong(sessionId), notificationMessageListener);
		reConnectionListener = new PushHelper.ReConnectionListener() {

			@Override
			public void onPushReConnection() {
				// 重新登录时，处理一下离线消息
				if (Utils.isNetworkConnected() && !TextUtil.isEmpty(sessionId)) {
					getUnreadMessage(IMDBDataHelper.getMaxMidBySID(sessionId) + 1);
				}
			}
		};
		// Each registration here has a matching removal in onDestroy.
		PushHelper.registReconnectionListener(reConnectionListener);

		TaxiPushHelper.registerInnerCostDetailListener(this);
		IntentFilter mFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(netBroadcastReceiver, mFilter);
	}

	private boolean draftRestored = false;

	private void restoreDraft() {
		if (session != null && !draftRestored) {
			draftRestored = true;
			// A null draft becomes empty input.
			String draft = session.getDraft() == null ? "" : session.getDraft();
			mBottomBar.setInput(draft);
		}
	}

	private void saveImInputState() {
		mBottomBar.saveInPutState();
	}

	private OnTouchListener onTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			mBottomBar.hideSoftKeyBoard();
			return false;
		}
	};

	@Override
	public void onCommonMsgClicked() {
		mBottomBar.hideSoftKeyBoard();
		// Opens the common-phrase popup; a chosen phrase returns through onCommonSendCommonMessage
		// and is sent as text.
		mPopupHelper = CommonMessagePopupHelper.getDialogHelper(this, this, 1, null);
		mPopupHelper.showPopupWindow(this, IMChatHelper.getCommonSentence(), handler);
	}

	@Override
	public void onCommonSendCommonMessage(String message) {
		sendTextMessage(message);
	}

	@Override
	public void onResendMessage(IMChatRecord chatRecord) {
		resendMessage(chatRecord);
	}

	@Override
	public void onCommonResendMessage(IMChatRecord resendChatRecord) {

	}

	private void resendMessage(IMChatRecord chatRecord) {
		// Status, adapter and database are set to sending before the send, so a result in
		// updateMessage overwrites it.
		chatRecord.setStatus(IMChatHelper.STATUS_SENDING);
		conversationAdapter.changeChatRecordSendState(chatRecord);
		IMDBDataHelper.updateChatRecord(chatRecord);
		switch (chatRecord.getType()) {
		case IMChatHelper.TYPE_TEXT:
			sendTextMessage(chatRecord, true);
			break;
		case IMChatHelper.TYPE_VOICE:
			sendVoiceMessage(chatRecord, true);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCostDetailReceived(TaxiFeeDetail costDetail, boolean isFirst) {
		showDriverCountChangeDialog(costDetail);
	}

	private void showDriverCountChangeDialog(TaxiFeeDetail costDetail) {
		// Updated fees raise a one-button dialog kept in mDialogHelper so its listener can dismiss
		// it; otherwise the content is shown as a long toast.
		if (costDetail.mIsUpdate) {
			mDialogHelper = new DialogHelper(this);
			mDialogHelper.setTitleContent(null, costDetail.mToastContent);
			mDialogHelper.setSubmitBtnText(ResourcesHelper.getString(R.string.guide_i_know));
			mDialogHelper.setListener(mDiaListener);
			mDialogHelper.show();
		} else {
			ToastHelper.showLongInfo(costDetail.mToastContent);
		}
	}
}
