/*
 * Static helpers for the chat page. They build and store outgoing messages, find duplicates in the
 * message list, resolve the current user and the driver name, and format titles, notification text
 * and timestamps. Others turn recording times into durations and bubble widths, map microphone
 * amplitude to meter levels, and keep the input draft in the session row. Durations are measured
 * from a caller-supplied start time in milliseconds, compared against System.currentTimeMillis.
 */
package com.didi.im.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;
import android.view.WindowManager;

import com.didi.common.base.BaseApplication;
import com.didi.common.config.Preferences;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.util.TextUtil;
import com.didi.common.util.Utils;
import com.didi.common.util.WindowUtil;
import com.didi.im.component.ConversationBottomBar;
import com.didi.im.db.IMDBDataHelper;
import com.didi.im.model.IMChatRecord;
import com.didi.im.model.IMCommons;
import com.didi.im.model.IMDTOChatRecordAndUser;
import com.didi.im.model.IMSession;
import com.didi.im.model.IMUser;
import com.garvidor.didi.psnger.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 聊天页的公共逻辑: 新消息、草稿、时间戳、语音时长、通知文案.
 * 消息类型 0 文字, 1 图片, 2 语音; 发送状态 1 发送中, 2 成功, 3 失败.
 */
public class IMChatHelper {

	/** 最长录音时间, 毫秒 */
	public static final int MAX_RECORD_TIME = 60 * 1000;

	/** 最短录音时间, 毫秒 */
	public static final int MIN_RECORD_TIME = 1000;

	/** 服务端返回: 会话已冻结 */
	public static final int SESSION_FROZEN = 1003;

	/** 服务端返回: 会话已删除 */
	public static final int SESSION_DELETED = 1004;

	public static final int TYPE_TEXT = 0;
	public static final int TYPE_VOICE = 2;

	public static final int STATUS_SENDING = 1;
	public static final int STATUS_SUCCESS = 2;

	/** 乘客角色; 司机为0 */
	public static final int ROLE_PASSENGER = 1;

	/** 录音音量分档数 */
	public static final int AMPLITUDE_LEVELS = 7;

	/**
	 * The voice bubble width range in dp, used by getVoiceLayoutLength.
	 */
	private static final int VOICE_LAYOUT_MIN_DP = 70;
	private static final int VOICE_LAYOUT_MAX_DP = 200;

	/**
	 * 新建一条待发送的消息并存入数据库. MID 在数据库里为0, 列表里暂用本地最大MID加1排在最后,
	 * 发送成功后换成服务端的MID.
	 */
	public static IMChatRecord createNewMessage(String sid, String uid, int type, String content, int voiceTime) {
		IMChatRecord chatRecord = new IMChatRecord();
		chatRecord.SID = sid;
		chatRecord.UID = uid;
		chatRecord.setType(type);
		chatRecord.setStatus(STATUS_SENDING);
		chatRecord.content = content;
		chatRecord.voiceTime = voiceTime;
		// 自己发的语音不显示未读
		chatRecord.voiceStatus = 1;
		chatRecord.createTime = System.currentTimeMillis();
		chatRecord.MID = 0;
		// The row is stored with MID 0 and its row id is kept in ID. Only the in-memory copy then
		// receives the temporary MID.
		chatRecord.ID = IMDBDataHelper.insertOneChatRecord(chatRecord, null);
		chatRecord.MID = IMDBDataHelper.getMaxMidBySID(sid) + 1;
		return chatRecord;
	}

	/**
	 * 列表中已有同一条消息: 已确认的消息按MID, 自己发出的消息按发送时间
	 */
	public static boolean isMessageExist(ArrayList<IMDTOChatRecordAndUser> list, IMDTOChatRecordAndUser item) {
		if (list == null || item == null || item.getChatRecord() == null) {
			return false;
		}
		IMChatRecord record = item.getChatRecord();
		for (IMDTOChatRecordAndUser dto : list) {
			IMChatRecord exist = dto.getChatRecord();
			if (exist == null) {
				continue;
			}
			// Confirmed messages match on MID. Any message, confirmed or not, also matches on the
			// same createTime and UID, so a locally created message is found before it has a
			// server MID.
			if (exist.getStatus() == STATUS_SUCCESS && exist.MID == record.MID) {
				return true;
			}
			if (exist.createTime == record.createTime && TextUtil.equals(exist.UID, record.UID)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 当前用户在会话里的信息, 数据库里没有时以乘客身份新建
	 */
	public static IMUser getCurrentUser(String sid, String uid) {
		// A user built here, when none is stored, is not written to the database.
		IMUser user = IMDBDataHelper.queryOneImUserByID(sid, uid);
		if (user == null) {
			user = new IMUser();
			user.setSID(sid);
			user.setUID(uid);
			user.setRole(ROLE_PASSENGER);
		}
		return user;
	}

	public static boolean isCurrentUser(String uid) {
		// Compares against the passenger id kept in Preferences. An empty uid is never the current
		// user.
		return !TextUtil.isEmpty(uid) && uid.equals(Preferences.getInstance().getPsngrId());
	}

	public static boolean isCurrentSeesionDriver(String driverUid, String uid) {
		// An empty driver uid matches nothing.
		return !TextUtil.isEmpty(driverUid) && driverUid.equals(uid);
	}

	public static String getDriverName(String sid) {
		String name = IMDBDataHelper.queryDriverNickName(sid);
		if (TextUtil.isEmpty(name)) {
			name = ResourcesHelper.getString(R.string.im_default_driver_name);
		}
		return name;
	}

	/**
	 * 标题为司机名, 没有网络时注明未连接
	 */
	public static String getConversationTitle(String sid) {
		String title = getDriverName(sid);
		if (!Utils.isNetworkConnected()) {
			title += ResourcesHelper.getString(R.string.im_title_disconnected);
		}
		return title;
	}

	/**
	 * 通知栏文案: 司机名: 内容, 语音显示为[语音]
	 */
	public static String getImNotificationString(String sid, IMChatRecord chatRecord) {
		// A voice message shows a fixed placeholder instead of its content. Null text becomes an
		// empty string, giving "Name: ".
		String content = chatRecord.getType() == TYPE_VOICE ? ResourcesHelper.getString(R.string.im_voice_message)
				: chatRecord.content;
		return getDriverName(sid) + ": " + (content == null ? "" : content);
	}

	/**
	 * 消息时间戳: 今天显示时刻, 昨天显示昨天和时刻, 更早显示日期和时刻
	 */
	public static String getIMTimeStampContent(long createTime) {
		Calendar now = Calendar.getInstance();
		Calendar time = Calendar.getInstance();
		time.setTimeInMillis(createTime);
		Date date = new Date(createTime);
		// HH:mm is 24-hour time, such as 09:05 or 21:30.
		String hhmm = new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
		if (now.get(Calendar.YEAR) == time.get(Calendar.YEAR)
				&& now.get(Calendar.DAY_OF_YEAR) == time.get(Calendar.DAY_OF_YEAR)) {
			return hhmm;
		}
		// Moving a copy back one day handles year boundaries: on the first day of a year,
		// yesterday falls in the previous year, and comparing both year and day of year catches
		// it.
		Calendar yesterday = (Calendar) now.clone();
		yesterday.add(Calendar.DAY_OF_YEAR, -1);
		if (yesterday.get(Calendar.YEAR) == time.get(Calendar.YEAR)
				&& yesterday.get(Calendar.DAY_OF_YEAR) == time.get(Calendar.DAY_OF_YEAR)) {
			return ResourcesHelper.getString(R.string.im_yesterday) + " " + hhmm;
		}
		// Older times, including those from earlier years, show month and day without the year.
		return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(date);
	}

	/**
	 * 常用语: 数据库里保存的, 没有时用内置的
	 */
	public static ArrayList<String> getCommonSentence() {
		ArrayList<String> list = IMDBDataHelper.queryListCommonSentence();
		if (list == null || list.isEmpty()) {
			// Copied into an ArrayList because Arrays.asList returns a fixed-size list; this way
			// callers always get a modifiable list.
			list = new ArrayList<String>(Arrays.asList(BaseApplication.getAppContext().getResources()
					.getStringArray(R.array.im_common_sentences)));
		}
		return list;
	}

	public static ArrayList<String> getCommonSentence(IMCommons commons) {
		// A non-empty list from the server object wins; otherwise the stored or built-in list is
		// used.
		if (commons != null && commons.getArrList() != null && !commons.getArrList().isEmpty()) {
			return commons.getArrList();
		}
		return getCommonSentence();
	}

	/**
	 * 发送失败消息的操作菜单
	 */
	public static ArrayList<String> getResendString() {
		ArrayList<String> list = new ArrayList<String>();
		// The menu has a single row, so any tap in the resend popup means resend.
		list.add(ResourcesHelper.getString(R.string.im_resend));
		return list;
	}

	public static boolean isAudioDurationTooShort(long recordTime) {
		// recordTime is the start time in ms. A recording started 800 ms ago is too short; one
		// started 1000 ms ago is not.
		return System.currentTimeMillis() - recordTime < MIN_RECORD_TIME;
	}

	/**
	 * 录音时长, 秒. 录满最长时间时取最长时间, 否则四舍五入, 至少1秒
	 */
	public static int getVoiceTime(long recordTime, boolean isTimeOut) {
		if (isTimeOut) {
			// A timed-out recording reports exactly 60 seconds.
			return MAX_RECORD_TIME / 1000;
		}
		long duration = System.currentTimeMillis() - recordTime;
		// Rounds half up: 2499 ms gives 2 and 2500 ms gives 3. Anything under 500 ms rounds to 0
		// and is then raised to 1 by the clamp.
		int seconds = Math.round(duration / 1000f);
		return Math.max(1, Math.min(seconds, MAX_RECORD_TIME / 1000));
	}

	/**
	 * 显示的语音时长, 秒, 在1到最长录音时间之间
	 */
	public static int getVoiceTime(int voiceTime) {
		// Clamps stored values, so 0 shows as 1 and 75 shows as 60.
		return Math.max(1, Math.min(voiceTime, MAX_RECORD_TIME / 1000));
	}

	/**
	 * 语音气泡宽度, 随时长变长
	 */
	public static int getVoiceLayoutLength(int duration) {
		int maxSeconds = MAX_RECORD_TIME / 1000;
		// Grows linearly from 70 dp at 0 s to 200 dp at 60 s and beyond. 30 s gives 70 + 130 * 30
		// / 60 = 135 dp. Integer division truncates, so 1 s gives 70 + 130 / 60 = 72 dp.
		int dp = VOICE_LAYOUT_MIN_DP + (VOICE_LAYOUT_MAX_DP - VOICE_LAYOUT_MIN_DP) * Math.min(duration, maxSeconds) / maxSeconds;
		return WindowUtil.dip2px(dp);
	}

	/**
	 * 当前录音音量的档位, 1 到 AMPLITUDE_LEVELS
	 */
	public static int getAudioAmpLitude() {
		int amplitude = IMAudioHelper.getAmplitude();
		// Splits 0 to 32767 into 7 equal bands. 0 gives level 1, 16384 gives 16384 * 7 / 32768 + 1
		// = 4, and 32767 gives 7. The min keeps any value above 32767 at 7.
		int level = amplitude * AMPLITUDE_LEVELS / 32768 + 1;
		return Math.min(level, AMPLITUDE_LEVELS);
	}

	public static void saveDraftIfExist(IMSession session, ConversationBottomBar bottomBar) {
		if (session == null || bottomBar == null) {
			return;
		}
		String input = bottomBar.getInput();
		// Writes when there is new text or an old draft to overwrite, so emptying the field also
		// clears a saved draft. Nothing is written when both are empty.
		if (!TextUtil.isEmpty(input) || !TextUtil.isEmpty(session.getDraft())) {
			session.setDraft(input == null ? "" : input);
			IMDBDataHelper.updateImSession(session);
		}
	}

	public static void removeDraftIfExist(IMSession session, ConversationBottomBar bottomBar) {
		// Skips the database write when there is no draft to clear.
		if (session == null || TextUtil.isEmpty(session.getDraft())) {
			return;
		}
		session.setDraft("");
		IMDBDataHelper.updateImSession(session);
	}

	public static boolean isActivityBackGroud(Activity activity) {
		return !Utils.isAppFront(activity);
	}

	public static void vibrate(Context context) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			// Vibrates for 300 ms.
			vibrator.vibrate(300);
		}
	}

	/**
	 * 聊天窗口半透明, 露出下面的页面
	 */
	public static void setWindowHaflTransparent(Activity activity, float alpha) {
		WindowManager.LayoutParams params = activity.getWindow().getAttributes();
		// alpha sets the window's opacity, from 0 (fully transparent) to 1 (opaque).
		params.alpha = alpha;
		activity.getWindow().setAttributes(params);
	}
}
