/*
 * Keeps the local IM database in step with a chat session through one shared instance. creatIMDB
 * inserts or updates the session row for a session id with the current passenger id, then requests
 * that session's user list. The listener inserts or updates each returned user, keyed by session
 * id and user id. The session id is saved to preferences only when the database step did not
 * throw. isHasSessionUnread reads the stored unread count.
 */
package com.didi.beatles.utils;

import com.didi.beatles.net.BtsRequest;
import com.didi.common.config.Preferences;
import com.didi.common.net.ResponseListener;
import com.didi.common.util.LogUtil;
import com.didi.common.util.TraceDebugLog;
import com.didi.common.util.Utils;
import com.didi.im.db.IMDBDataHelper;
import com.didi.im.model.IMSession;
import com.didi.im.model.IMUser;
import com.didi.im.model.IMUserList;

import java.util.List;

public class BtsIMSessionUtils {
	private static BtsIMSessionUtils btsIMSessionUtils=new BtsIMSessionUtils();

	public static BtsIMSessionUtils getInstance() {
		return btsIMSessionUtils;
	}

	public void creatIMDB(String sid) {
		try {
			createIMSessionInDB(sid);
		}catch(Exception e)
		{
			// On failure the error is only logged and the session id is not saved.
			TraceDebugLog.debugLog(e.getMessage());
			return;
		}
		Preferences.getInstance().setSid(sid);
	}
	
	private void createIMSessionInDB(final String sid) {
		String id = Preferences.getInstance().getPsngrId();
		// An existing row only gets the current passenger id; a new row starts with zero unread
		// messages.
		IMSession session = IMDBDataHelper.queryOneImSessionBySID(sid);
		if (session != null) {
			session.setUID(id);
			IMDBDataHelper.updateImSessionBySId(session, sid);
		} else {
			session = new IMSession();
			session.setUID(id);
			session.setSID(sid);
			session.setUnreadCnt(0);
			IMDBDataHelper.insertSession(session, null);
		}
		getUserInfo(sid);
	}
	
	private void getUserInfo(final String sid) {
		BtsRequest.getSessUsrList(sid, new ResponseListener<IMUserList>() {
			@Override
			public void onFinish(IMUserList e) {
				// Only an available response is written; otherwise the stored users stay as they
				// were.
				if (e.isAvailable()) {
					LogUtil.e("sid=" + e.getSid());
					createIMUserInDB(sid, e.getUserList());
				}
			}
		});
	}


	/**
	 * 把使用者加入IMDB
	 * @param sid
	 * @param list
	 */
	public void createIMUserInDB(final String sid,List<IMUser> list)
	{
		// A null list writes nothing.
		if(list!=null)
		{
			for(IMUser user:list)
			{
				// Each user is stamped with this session id, and the lookup by session and user id
				// decides between insert and update.
				IMUser imUser=IMDBDataHelper.queryOneImUserByID(sid, user.getUID());
				user.setSID(sid);
				if(imUser==null)
					IMDBDataHelper.insertUser(user, null);
				else {
					IMDBDataHelper.updateIMUser(user);
				}
			}
		}
	}
	
	public boolean isHasSessionUnread(String sid){
		boolean isUnread = false;

		// An empty id, a missing session or a zero unread count all give false.
		if(Utils.isTextEmpty(sid)){
			return false;
		}
		
		IMSession iMSession = IMDBDataHelper.queryOneImSessionBySID(sid);
		
		if(null != iMSession && iMSession.getUnreadCnt() > 0){
			isUnread = true;
		}				
		
		return isUnread;
	}	
}
