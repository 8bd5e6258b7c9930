/*
 * Shows one chat session: the session id and title come from the launch intent, up to a page of
 * stored messages is loaded from the local database, then newer messages are fetched over the push
 * channel while the activity listens for unread notices, push reconnections and connectivity
 * changes. Text, common-phrase and voice messages are added to the list at once, sent through
 * IMPushHelper, and the send callback writes the record's status, MID and voice file name to both
 * the database and the adapter. A main-thread Handler, fed by this class, the adapter, the popup
 * and a polling thread, drives refresh completion, shadow visibility, amplitude updates and the
 * recording time limit. The registrations made in setListeners are undone in onDestroy.
 */
package com.didi.beatles.im;

import android.content.BroadcastReceiver;
import android.content.ContentProviderResult;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.didi.beatles.helper.BtsSharedPrefsMgr;
import com.didi.beatles.net.BtsRequest;
import com.didi.beatles.utils.BtsParseUtil;
import com.didi.common.base.BaseActivity;
import com.didi.common.base.DidiApp;
import com.didi.common.config.Preferences;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.helper.ToastHelper;
import com.didi.common.net.ResponseListener;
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
import com.didi.im.model.IMCommons;
import com.didi.im.model.IMDTOChatRecordAndUser;
import com.didi.im.model.IMSession;
import com.didi.im.model.IMUser;
import com.didi.im.net.IMRequest;
import com.garvidor.didi.psnger.R;

import java.util.ArrayList;

import org.simple.eventbus.EventBus;

/**
 * The activity acts as its own listener for the bottom bar, pull-down refresh, the common-message
 * popup and both adapters' resend callbacks; the adapter gets this reference in
 * createConversationAdapter.
 */
public class BtsConversationActivity extends BaseActivity implements ConversationBottomBar.ConversationBottomBarListener,
		PullDownRefreshListView.OnRefreshListener, CommonMessagePopupHelper.CommmonMessageSendListener,
		BtsConversationAdapter.ResendListener, ConversationAdapter.ResendListener {

	/**
	 * Intent extra key written by startActivity and read back in getDataFromIntent.
	 */
	public static final String SESSION_ID = "session_id";

	public static final String SESSION_TITLE = "session_title";

	private ConversationTitleBar mTitleBar;

	private PullDownRefreshListView mConversationListView;

	private ConversationBottomBar mBottomBar;

	private RelativeLayout shadowLayout;

	private AudioRecordDialog mAudioRecordDialog;

	/**
	 * Milliseconds the amplitude thread sleeps between polls, so the dialog is refreshed about
	 * eight times a second.
	 */
	private final static int VOICE_RECEIVED_DURATION = 120;

	/**
	 * Page size shared by the database queries and every network fetch.
	 */
	private final static int PAGE_LIMIT = 20;

	/**
	 * Message codes handled by the handler below; the shadow codes are sent by components that
	 * were given this handler.
	 */
	private final static int GET_AUDIO_AMPLITUDE = 1;

	private final static int GET_MESSAGE_FINISH = 2;

	private final static int REACH_RECORD_MAX_TIME = 3;

	private final static int RECORD_START = 0;

	private final static int RECORD_STOP = 1;

	/**
	 * Read by the amplitude thread on every loop; each path that ends a recording sets it to
	 * RECORD_STOP before anything else, which stops that thread and keeps end and timeout from
	 * both sending.
	 */
	private int recordState = RECORD_STOP;

	private final static int SHOW_SHADOW_BACKGROUD = 4;

	private final static int HIDE_SHADOW_BACKGROUD = 5;

	/**
	 * Wall-clock start of the current recording, set in showAudioRecordDialog and used for the
	 * too-short check and the voice duration.
	 */
	private long recordTime;

	private String sessionId = "";

	private String currentUid = "";

	private String sessionTitle = "";

	private BtsConversationAdapter conversationAdapter;

	private IMSession session;

	private IMUser currentUser;

	/**
	 * Stays null until getCommonSentence gets a reply with error code 0.
	 */
	private IMCommons btsImCommons = null;

	/**
	 * Marks that fetched messages left a gap after the local maximum MID; the insert callback
	 * clears the list once and then resets it.
	 */
	private boolean isDiscontinuous = false;

	/**
	 * Created on the main thread during activity construction, so every message, including those
	 * posted from the amplitude thread, is handled on the UI thread.
	 */
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_AUDIO_AMPLITUDE:
				// The thread may post one more poll after recording stops, so both the state and
				// the dialog are checked before reading the amplitude.
				if (recordState == RECORD_START) {
					if (mAudioRecordDialog != null && mAudioRecordDialog.isShowing()) {
						int amplitude = IMChatHelper.getAudioAmpLitude();
						mAudioRecordDialog.changeBackGroundBySound(amplitude);
					}
				}
				break;
			case GET_MESSAGE_FINISH:
				mConversationListView.onRefreshComplete();
				break;
			case REACH_RECORD_MAX_TIME:
				// Timeout path: the state is set to RECORD_STOP first so a later onAudioRecordEnd
				// does nothing, and the recording is sent with isTimeOut true.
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
		}
	};

	private final BroadcastReceiver netBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// On any connectivity change the title is reset to the session title, if one was
			// given.
			if (mTitleBar != null && !TextUtil.isEmpty(sessionTitle)) {
				mTitleBar.setTitle(sessionTitle);
			}
		}
	};

	/**
	 * Starts the chat for a session and then reports the entry source through BtsRequest.getApm;
	 * the launch does not wait for that call.
	 */
	public static void startActivity(Context context, String enterFrom, String sessionId, String title) {
		Intent intent = new Intent(context, BtsConversationActivity.class);
		intent.putExtra(SESSION_ID, sessionId);
		intent.putExtra(SESSION_TITLE, title);
		context.startActivity(intent);

		BtsRequest.getApm(1 , "11" , enterFrom , null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views must exist before initChatData creates the adapter and registers listeners, and
		// getDataFromIntent must run first because initChatData uses sessionId.
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
		setContentView(R.layout.im_conversation);
		initViews();
		getDataFromIntent();
		initChatData();
		getCommonSentence();
	}

	private final View.OnClickListener closeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			back();
		}
	};

	private void back() {
		finish();
	}

	private void getCommonSentence() {
		// Sends the stored common-phrase version; on a successful reply the new version is saved
		// and the list kept for the popup.
		IMRequest.getBtsIMCommonList(Preferences.getInstance().getCommonVersion(),
				new ResponseListener<IMCommons>() {
					public void onFinish(IMCommons commons) {
						if (commons != null) {
							if (commons.getErrorCode() == 0) {
								Preferences.getInstance().setCommonVresion(commons.getVersion());
								btsImCommons = commons;
							}
						}
						super.onFinish(commons);
					}
				});
    }

	private void initChatData() {
		// Posts the session id on the default EventBus under the reload tag before local data is
		// read.
		EventBus.getDefault().post(sessionId, "reload_im_message");
		// getSessionInfo must come before clearUnreadCnt, which needs session, and the adapter
		// must exist before the database load fills it. Both loads start from the local max MID
		// plus one: with max MID 57, both calls receive 58.
		getSessionInfo();
		BtsSharedPrefsMgr.getInstance().setBtsSessionId(sessionId);
		clearUnreadCnt();
		createConversationAdapter();
		getMessagsFromDb(IMDBDataHelper.getMaxMidBySID(sessionId) + 1);
		getUnreadMessage(IMDBDataHelper.getMaxMidBySID(sessionId) + 1);
		setListeners();
	}

	private void getDataFromIntent() {
		// Without extras, sessionId and sessionTitle keep their empty defaults; currentUid is read
		// from Preferences in every case.
		if (getIntent().getExtras() != null) {
			sessionId = getIntent().getExtras().getString(SESSION_ID);
			sessionTitle = getIntent().getExtras().getString(SESSION_TITLE);
		}
		currentUid = Preferences.getInstance().getPsngrId();
	}

	private void getSessionInfo() {
		session = IMDBDataHelper.queryOneImSessionBySID(sessionId);
		currentUser = IMChatHelper.getCurrentUser(sessionId, currentUid);
	}

	private void clearUnreadCnt() {
		// Only an existing session row is updated: its unread count goes to zero, the global
		// unread flag is cleared and the row is written back.
		if (session != null) {
			session.setUnreadCnt(0);
			Preferences.getInstance().setIMUnreadFlag(false);
			IMDBDataHelper.updateImSession(session);
		}
	}

	private void createConversationAdapter() {
		conversationAdapter = new BtsConversationAdapter(this, sessionId, this, handler);
		mConversationListView.setAdapter(conversationAdapter);
	}

	private void getMessagsFromDb(int restoreMid) {
		// A restoreMid of 1 (max MID 0) skips the query; otherwise up to PAGE_LIMIT records
		// replace the adapter's data and the list scrolls to the last one.
		if (restoreMid > 1) {
			// 最大MID大于1时，说明本地有消息，先从本地数据库恢复消息数据
			ArrayList<IMDTOChatRecordAndUser> records = IMDBDataHelper.queryListChatRecordAndUserBySID(sessionId,
					restoreMid, PAGE_LIMIT);
			if (records != null && records.size() > 0) {
				conversationAdapter.setData(records);
				mConversationListView.setSelection(conversationAdapter.getDataSize() - 1);
			}
		}
	}


	private void getUnreadMessage(int mid) {
        // Results go to onGetNewMessage as neither a pushed notice nor a history page, so no
        // notification is raised and the list is not cleared.
        IMPushHelper.fetchMessage(BtsParseUtil.parseLong(sessionId), mid, 0, PAGE_LIMIT, new PushOptionRecord.PushOptionCallback() {
            @Override
            public boolean onOptionCallback(PushOptionRecord record, boolean result, int errno, Object... pParam) {
                onGetNewMessage(result, false, false, pParam);
                return false;
            }
        });
	}

	/**
	 * 处理新消息
	 */
	private void onGetNewMessage(final boolean isSuccess, final boolean isNewMessage, final boolean isHistoryMessage,
			Object... pParam) {
		// A failed or empty history fetch ends the pull-down spinner here, because none of the
		// branches below will do it.
		if (isHistoryMessage && !(isSuccess && pParam[0] != null)) {
			handler.sendEmptyMessage(GET_MESSAGE_FINISH);
		}
		if (isSuccess && pParam[0] != null) {
			// The first element's MID is later used as the smallest fetched MID, so the list is
			// expected in ascending MID order.
			final ArrayList<IMDTOChatRecordAndUser> recordAndUsers = (ArrayList<IMDTOChatRecordAndUser>) pParam[0];
			final ArrayList<IMChatRecord> newChatRecords = new ArrayList<>();

			final ArrayList<IMDTOChatRecordAndUser> tempRecorderAndUser = new ArrayList<>();

			if (recordAndUsers.size() > 0) {
				// 如果最小的拉取回来的MID大于最大本地MID +1时，原样保存到db，同时清空列表从db读取
				for (final IMDTOChatRecordAndUser chatRecordAndUser : recordAndUsers) {
					// Records already in the adapter are set aside for removal; only unseen ones
					// count towards the new-message notification.
					if (!IMChatHelper.isMessageExist(conversationAdapter.getMessages(), chatRecordAndUser)) {
						newChatRecords.add(chatRecordAndUser.getChatRecord());
					} else {
						tempRecorderAndUser.add(chatRecordAndUser);
					}

					// Receipt is reported for every voice record in the reply, including ones
					// already shown, whenever a session row exists.
					if (chatRecordAndUser.getChatRecord().getType() == IMChatHelper.TYPE_VOICE
							&& session != null) {
						// 如果是声音消息，立即上报已经收到
						IMPushHelper.recvAudioFile(BtsParseUtil.parseLong(session.getSID()),
								chatRecordAndUser.getChatRecord().content, null);
					}
				}

				int hisMinMid = recordAndUsers.get(0).getChatRecord().MID;
				int localMaxMid = IMDBDataHelper.getMaxMidBySID(sessionId);

				// 最大MID和本地Mid差大于1时，说明消息断档,重置状态并且清除MID比最大MID大的所有消息
				if (hisMinMid - localMaxMid > 1) {
					IMDBDataHelper.deleteChatRecordForBlock(sessionId, 0, localMaxMid);
					isDiscontinuous = true;
				}

				// Only unseen records go on to be inserted; if a history page held nothing new,
				// the spinner is ended here since the insert callback will not run.
				recordAndUsers.removeAll(tempRecorderAndUser);
				if (isHistoryMessage && recordAndUsers.isEmpty()) {
					handler.sendEmptyMessage(GET_MESSAGE_FINISH);
				}

				// 新消息通知
				if (isNewMessage && newChatRecords.size() > 0) {
					createNewMessageNotification(sessionId, newChatRecords);
				}
				if (recordAndUsers.size() > 0) {
					// The adapter is updated only after the database insert succeeds, and the list
					// is cleared first when a gap was detected so old and new pages are not shown
					// side by side.
					IMDBDataHelper.insertBulkChatRecord(recordAndUsers, sessionId,
							new IMDBDataHelper.DBCallbackListener() {
								@Override
								public void successed(ContentProviderResult[] result,
										ArrayList<IMDTOChatRecordAndUser> insertedRecords) {
									// 消息断档时先清空列表
									if (isDiscontinuous) {
										conversationAdapter.clearData();
										isDiscontinuous = false;
									}
									if (isNewMessage && IMChatHelper.isActivityBackGroud(BtsConversationActivity.this)) {
										DidiApp.getInstance().playMustSound(R.raw.im);
									}
									conversationAdapter.addItems(recordAndUsers);
									recordAndUsers.clear();
									if (isHistoryMessage) {
										// After a history page, the list jumps to position 1 and
										// the spinner is ended.
										mConversationListView.setSelection(1);
										mConversationListView.onRefreshComplete();
									} else {
										// 如果当前listview可见的最后一条的item的position是倒数第2个item时，直接滚动到最后
										if (mConversationListView.getLastVisiblePosition() == conversationAdapter
												.getDataSize() - 1) {
											mConversationListView.setSelection(conversationAdapter.getDataSize() - 1);
										}
									}
								}

								@Override
								public void failed(Exception e) {

								}
							});
				}
			} else {
				// An empty reply means no more history, so the spinner is ended.
				if (isHistoryMessage) {
					// 如果数据库为空回拉消息的返回是空并且为历史消息，说明已经没有历史消息，后续不需要再获取
					handler.sendEmptyMessage(GET_MESSAGE_FINISH);
				}
			}
		}
	}

	private void createNewMessageNotification(final String SID, final ArrayList<IMChatRecord> newMessage) {
		// Sound, vibration and a system notification happen only while the activity is in the
		// background; the text is built from the last new record, and the caller guarantees the
		// list is non-empty.
		if (IMChatHelper.isActivityBackGroud(this)) {
			DidiApp.getInstance().playMustSound(R.raw.im);
			IMChatHelper.vibrate(this);
			// 如果目前是在后台非当前conversation下
			CommonNotification.sendNotification(
					ResourcesHelper.getString(R.string.app_name),
					IMChatHelper.getImNotificationString(SID, newMessage.get(newMessage.size() - 1)),
					null,
					BtsConversationActivity.class,
					false);
		}
	}

	private void getPrivousMessage() {
		final int minPosition = conversationAdapter.getListMinPosition();
		// A smallest shown position of 0 or 1 means nothing older exists, so only the spinner is
		// ended. Otherwise, with a minimum of 41, the fetch is passed 0 and 40.
		if (minPosition == 0 || minPosition == 1) {
			handler.sendEmptyMessage(GET_MESSAGE_FINISH);
		} else {
            IMPushHelper.fetchMessage(BtsParseUtil.parseLong(sessionId), 0, minPosition - 1, PAGE_LIMIT, new PushOptionRecord.PushOptionCallback() {
                @Override
                public boolean onOptionCallback(PushOptionRecord record, boolean result, int errno, Object... pParam) {
                    onGetNewMessage(result, false, true, pParam);
                    return false;
                }
            });
		}
	}


	private void setListeners() {
		// Every registration here is undone in onDestroy.
		mConversationListView.setOnTouchListener(onTouchListener);
		IMPushHelper.registerIMUnreadListener(BtsParseUtil.parseLong(sessionId), notificationMessageListener);
		PushHelper.registReconnectionListener(reConnectionListener);
		IntentFilter intentFilter = new IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(netBroadcastReceiver, intentFilter);
	}

	private void initViews() {
		// The window is made slightly transparent, and one AudioRecordDialog instance is reused
		// for all recordings.
		IMChatHelper.setWindowHaflTransparent(this, 0.97F);
		shadowLayout = (RelativeLayout) findViewById(R.id.shadowLayout);
		mConversationListView = (PullDownRefreshListView) findViewById(R.id.im_conversation_listview);
		mBottomBar = (ConversationBottomBar) findViewById(R.id.im_bottombar);
		mAudioRecordDialog = new AudioRecordDialog();
		mBottomBar.setConversationBottomBarListener(this);
		mConversationListView.setonRefreshListener(this);
		setTitleBar();
	}

	private final IMPushHelper.IMUnreadListener notificationMessageListener = new IMPushHelper.IMUnreadListener() {
		@Override
		public void onIMUnreadReceived(long unReadSessionId) {
            // The received session id is not used; the fetch always targets this activity's
            // session from max MID plus one and is flagged as new, so background sound and
            // notification may follow.
            IMPushHelper.fetchMessage(BtsParseUtil.parseLong(sessionId), IMDBDataHelper.getMaxMidBySID(sessionId) + 1, 0, PAGE_LIMIT, new PushOptionRecord.PushOptionCallback() {
                @Override
                public boolean onOptionCallback(PushOptionRecord record, boolean result, int errno, Object... pParam) {
                    onGetNewMessage(result, true, false, pParam);
                    return false;
                }
            });
		}
	};

	/**
	 * 推送重连后拉取未读消息
	 */
	private final PushHelper.ReConnectionListener reConnectionListener = new PushHelper.ReConnectionListener() {
		@Override
		public void onPushReConnection() {
			// After a push reconnect, unread messages are fetched only when the network is up and
			// a session id is known.
			if(Utils.isNetworkConnected() && !TextUtil.isEmpty(sessionId)){
				getUnreadMessage(IMDBDataHelper.getMaxMidBySID(sessionId));
			}
		}
	};

	/**
	 * 触摸消息列表时收回键盘
	 */
	private final View.OnTouchListener onTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			mBottomBar.hideSoftKeyBoard();
			// Returning false lets the list still handle the touch, so scrolling works while the
			// keyboard closes.
			return false;
		}
	};

	private void setTitleBar() {
		mTitleBar = (ConversationTitleBar) findViewById(R.id.im_title_bar);
		mTitleBar.setTitle(sessionTitle);
		// The close button on the right of the title bar runs back(), which finishes the activity.
		mTitleBar.setRightDrawable(R.drawable.im_titlebar_close_selector, closeListener);
	}

	@Override
	public void onTextMessageSend(String textMessage) {
		sendTextMessage(textMessage);
	}

	/**
	 * Builds a type 0 record, drops any saved draft and shows the record before the network send
	 * so it appears at once; the outcome arrives in updateMessage.
	 */
	private void sendTextMessage(final String textMessage) {
		final IMChatRecord chatRecord = IMChatHelper.createNewMessage(sessionId, currentUid,
				0, textMessage, 0);
		if (session != null) {
			// 发给后台之前检测是否有草稿，有就删除
			IMChatHelper.removeDraftIfExist(session, mBottomBar);
		}
		refreshList(chatRecord);
		sendTextMessage(chatRecord, false);
	}

	private void sendTextMessage(final IMChatRecord chatRecord, final boolean fromResend) {
        // The record's createTime and content are sent; the callback passes fromResend through so
        // a resend can scroll the list.
        IMPushHelper.sendMessage(BtsParseUtil.parseLong(sessionId), chatRecord.createTime, chatRecord.content, new PushOptionRecord.PushOptionCallback() {
            @Override
            public boolean onOptionCallback(PushOptionRecord record, boolean result, int errno, Object... pParam) {
                updateMessage(chatRecord, fromResend, record, result, errno, pParam);
                return false;
            }
        });
	}

	private void refreshList(IMChatRecord chatRecord) {
		IMDTOChatRecordAndUser chatRecordAndUser = new IMDTOChatRecordAndUser();
		chatRecordAndUser.setChatRecord(chatRecord);
		// The user is attached only when known; the list then scrolls to the new last item.
		if (currentUser != null) {
			chatRecordAndUser.setUser(currentUser);
		}
		conversationAdapter.addItem(chatRecordAndUser);
		mConversationListView.setSelection(conversationAdapter.getDataSize() - 1);
	}


	@Override
	public void onCommonMsgClicked() {
		mBottomBar.hideSoftKeyBoard();
		// The popup gets this activity's handler and btsImCommons, which is still null if the
		// common-phrase request has not succeeded.
		CommonMessagePopupHelper.getDialogHelper(this, this, 1, null).showPopupWindow(this,
				IMChatHelper.getCommonSentence(btsImCommons), handler);
	}

	/**
	 * 语音消息发送处理，调用的是发送声音的接口
	 * 
	 * @param chatRecord
	 * @param fromResend
	 *            是否是重发
	 */
	private void sendVoiceMessage(final IMChatRecord chatRecord, final boolean fromResend) {
		// The record's content holds the audio file name, which is resolved to a full path before
		// upload.
		String filePath = IMFileHelper.getAudioFilePath(chatRecord.content);
        IMPushHelper.sendAudioMessage(BtsParseUtil.parseLong(sessionId), chatRecord.createTime, filePath, chatRecord.voiceTime, new PushOptionRecord.PushOptionCallback() {
            @Override
            public boolean onOptionCallback(PushOptionRecord record, boolean result, int errno, Object... pParam){
                updateMessage(chatRecord, fromResend, record, result, errno, pParam);
                return false;
            }
        });
	}

	private void sendVoiceMessage(String content, boolean isTimeOut) {
		// Type 2 record whose duration comes from recordTime and whether the time limit was
		// reached.
		IMChatRecord chatRecord = IMChatHelper.createNewMessage(sessionId, currentUid, 2,
				content, IMChatHelper.getVoiceTime(recordTime, isTimeOut));
		refreshList(chatRecord);
		sendVoiceMessage(chatRecord, false);
	}

	private void updateMessage(final IMChatRecord chatRecord, boolean fromResend, PushOptionRecord record,
			boolean result, int errno, Object... pParam) {
		// A frozen or deleted session removes the unsent record from the database and from the
		// list.
		if (errno == IMChatHelper.SESSION_FROZEN || errno == IMChatHelper.SESSION_DELETED) {
			// 会话被冻结或删除时，删除该消息
			ToastHelper.showShortInfo(R.string.im_session_frozen);
			IMDBDataHelper.deleteChatRecordById(chatRecord.ID);
			conversationAdapter.deleteItem(chatRecord);
		} else {
			// Without a current user the record is left in its current state and only an error is
			// shown.
			if (currentUser == null) {
				ToastHelper.showShortError(R.string.im_user_null_error_message);
				return;
			}
			// For this error code, while the activity is alive, the same operation is run again
			// and the next callback decides the outcome.
			if (errno == -9 && !isFinishing()) {
				record.doOption();
				return;
			}
			// Local flag, separate from the field of the same name; it only triggers the follow-up
			// fetch at the end.
			boolean isDiscontinuous = false;
			String audioNewFilePath = null;
			if (result) {
				// 发送成功刷新消息列表
				chatRecord.setStatus(IMChatHelper.STATUS_SUCCESS);
				// On success pParam[0] carries the server MID. Example: server MID 61 with local
				// max 58 gives 3, so after saving, the session is reloaded and unread messages are
				// fetched from its MID plus one.
				long minMid = (long) pParam[0];
				// 如果发送成功并且断档，拉取未读
				if (minMid - IMDBDataHelper.getMaxMidBySID(sessionId) > 1) {
					isDiscontinuous = true;
				}
				chatRecord.MID = (int) minMid;
				if (chatRecord.getType() == IMChatHelper.TYPE_VOICE){
					// For voice, pParam[1] carries the server-side file name, used below to rename
					// the local file.
					audioNewFilePath = (String) pParam[1];
				}
			} else {
				chatRecord.setStatus(3);
			}

			if (chatRecord.getType() == IMChatHelper.TYPE_VOICE && !TextUtil.isEmpty(audioNewFilePath)
					&& !TextUtil.isEmpty(chatRecord.content)) {
				IMFileHelper.renameAudioFile(chatRecord.content, audioNewFilePath);
				chatRecord.content = audioNewFilePath;
			}
			// The database is updated before the adapter so the list shows the stored state.
			IMDBDataHelper.updateChatRecord(chatRecord);
			conversationAdapter.changeChatRecordSendState(chatRecord);
			if (fromResend) {
				mConversationListView.setSelection(conversationAdapter.getDataSize() - 1);
			}
			if (isDiscontinuous) {
                session = IMDBDataHelper.queryOneImSessionBySID(sessionId);
                if (session != null) {
                    getUnreadMessage(session.getMID() + 1);
                }
			}
		}
	}

	/**
	 * 恢复输入草稿
	 */
	private void restoreDraft() {
		// Called from onResume; a null draft becomes an empty input.
		if (session != null) {
			String draft;
			if (session.getDraft() == null) {
				draft = "";
			} else {
				draft = session.getDraft();
			}
			mBottomBar.setInput(draft);
		}
	}

	/**
	 * 保存输入模式
	 */
	private void saveImInputState() {
		mBottomBar.saveInPutState();
	}

	@Override
	protected void onPause() {
		// Leaving the screen discards any recording in progress without sending it and stops audio
		// playback.
		cancelAudioRecord();
		IMAudioHelper.stopPlaying();
		super.onPause();
	}

	@Override
	protected void onResume() {
		restoreDraft();
		super.onResume();
	}

	@Override
	public void onAudioRecordStart() {
		// Order matters: the dialog sets recordTime, the recorder then sets RECORD_START, and only
		// then can the amplitude thread run without exiting at once.
		if (recordState == RECORD_STOP) {
			showAudioRecordDialog();
			startAudioRecorder();
			startAnimatedThread();
		}
	}

	@Override
	public void onAudioRecordEnd() {
		// The pending timeout is removed so it cannot end a later recording.
		if (recordState == RECORD_START) {
			recordState = RECORD_STOP;
			cancelMaxRecordTimeCheck();
			dismissAudioRecordDialog();
			stopRecordAndSendMessage(false);
		}
	}

	private void cancelAudioRecord() {
		if (recordState == RECORD_START) {
			recordState = RECORD_STOP;
			cancelMaxRecordTimeCheck();
			dismissAudioRecordDialog();
			// Cancelling discards the audio; nothing is sent.
			IMAudioHelper.cancelRecording();
		}
	}

	private void cancelMaxRecordTimeCheck() {
		handler.removeMessages(REACH_RECORD_MAX_TIME);
	}

	private void stopRecordAndSendMessage(boolean isTimeOut) {
		// A too-short recording is cancelled with a notice; otherwise an empty file path from the
		// recorder is treated as a failed recording.
		if (IMChatHelper.isAudioDurationTooShort(recordTime)) {
			// 录音时间过短
			IMAudioHelper.cancelRecording();
			ToastHelper.showShortInfo(R.string.im_record_too_short);
		} else {
			String filePath = stopAudioRecorder();
			if (TextUtil.isEmpty(filePath)) {
				// 录音失败
				ToastHelper.showShortInfo(R.string.im_record_error);
			} else {
				sendVoiceMessage(filePath, isTimeOut);
			}
		}
	}

	private void startAudioRecorder() {
		recordState = RECORD_START;
		IMAudioHelper.record(new IMAudioRecorder.OnAudioRecordingListener() {
			@Override
			public void onError() {
				ToastHelper.showShortError(R.string.im_record_error);
			}
		});
		// Schedules the timeout that ends recording after IMChatHelper.MAX_RECORD_TIME
		// milliseconds.
		handler.sendEmptyMessageDelayed(REACH_RECORD_MAX_TIME, IMChatHelper.MAX_RECORD_TIME);
	}

	private String stopAudioRecorder() {
		recordState = RECORD_STOP;
		return IMAudioHelper.stopRecording();
	}

	private void showAudioRecordDialog() {
		recordTime = System.currentTimeMillis();
		mAudioRecordDialog.showAudioDialog(this);
	}

	private void dismissAudioRecordDialog() {
		if (mAudioRecordDialog != null) {
			mAudioRecordDialog.dissMissAudioDialog();
		}
	}

	private void startAnimatedThread() {
		// Each recording start creates a new thread that posts an amplitude poll every
		// VOICE_RECEIVED_DURATION ms and exits once recordState is RECORD_STOP.
		Thread animThread = new Thread() {
			@Override
			public void run() {
				while (true) {
					if (recordState == RECORD_STOP) {
						break;
					}

					try {
						Thread.sleep(VOICE_RECEIVED_DURATION);
						if (recordState == RECORD_START) {
							handler.sendEmptyMessage(GET_AUDIO_AMPLITUDE);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		};
		animThread.start();
	}

	@Override
	public void onSlideBack() {
		// Sliding back sets the dialog tip to false, sliding upwards sets it to true.
		mAudioRecordDialog.setTip(false);
	}

	@Override
	public void onCommonSendCommonMessage(String commontContent) {
		sendTextMessage(commontContent);
	}

	@Override
	public void onCommonResendMessage(IMChatRecord message) {
	}

	@Override
	public void onSlideUpwards() {
		mAudioRecordDialog.setTip(true);
	}

	@Override
	public void onAudioRecordCancel() {
		cancelAudioRecord();
	}

	@Override
	public void onRefresh() {
		if (Utils.isNetworkConnected()) {
			getPrivousMessage();
		} else {
			// When offline, older records come from the database, up to the one before the oldest
			// shown position (the query includes its bound).
			ArrayList<IMDTOChatRecordAndUser> records = IMDBDataHelper.queryListChatRecordAndUserBySID(sessionId,
					conversationAdapter.getListMinPosition() - 1, PAGE_LIMIT);
			if (records != null && records.size() > 0) {
				conversationAdapter.addItems(records);
				mConversationListView.setSelection(1);
			}
			// The spinner is ended whether or not stored records were found.
			handler.sendEmptyMessage(GET_MESSAGE_FINISH);
		}
	}

	public void finish() {
		// Hides the keyboard and uses the same fade animation as onCreate.
		mBottomBar.hideSoftKeyBoard();
		super.finish();
		overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
	}

	@Override
	public void onResendMessage(final IMChatRecord chatRecord) {
		resendMessage(chatRecord);
	}

	/**
	 * 重新发送消息（文本消息或音频消息）
	 * 
	 * @param chatRecord
	 */
	private void resendMessage(final IMChatRecord chatRecord) {
		// The record is marked as sending in the list and the database before it is sent again by
		// type.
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
		}
	}

	@Override
	protected void onDestroy() {
		// Saves the draft and input mode, releases the adapter and undoes the registrations made
		// in setListeners.
		if (session != null) {
			IMChatHelper.saveDraftIfExist(session, mBottomBar);
		}
		saveImInputState();
		conversationAdapter.release();
		unregisterReceiver(netBroadcastReceiver);
		IMPushHelper.unregisterIMUnreadListener();
		PushHelper.unRegistReconnectionListener(reConnectionListener);
		IMAudioHelper.stopPlaying();
		super.onDestroy();
	}

    @Override
    public void onBackPressed() {
        // The back key behaves like the close button.
        back();
    }
}
