/*
 * A worker service that reads the upload type extra and, for either of the two known types, posts
 * an upload of the stored client id via TaxiRequest.uploadCid; any other type does nothing.
 */
package com.didi.common.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.didi.common.config.Preferences;
import com.didi.taxi.net.TaxiRequest;

public class UploadCidService extends IntentService {
	
	public static String UPLOAD_TYPE = "UPLOAD_TYPE";
	public static String UPLOAD_ACTION = "upload_cid_action";
	public static String UPLOAD_MID_ACTION = "upload_mid_action";

	public UploadCidService() {
		super("UploadCidService");
		
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String uploadType = intent.getStringExtra(UPLOAD_TYPE);
		if (uploadType.equals(UPLOAD_ACTION)) {
			
			// The upload is posted to the main looper, so it runs on the UI thread and
			// onHandleIntent returns without waiting for it.
			new Handler(Looper.getMainLooper()).post(new Runnable() {

				@Override
				public void run() {
					TaxiRequest.uploadCid(Preferences.getInstance().getClientIdString()); 
				}
			});
		} else if (uploadType.equals(UPLOAD_MID_ACTION)) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {

				@Override
				public void run() {
					TaxiRequest.uploadCid(Preferences.getInstance().getClientIdString()); 
					
				}
			});
		}
	}

}
