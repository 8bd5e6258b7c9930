/*
 * Checks a server for a newer app version, asks the user to update, downloads the package and then
 * either installs it or hands it to OTAMerge. The static entry points store the display flags and
 * listener in static fields, then run doUpdate on one shared instance. UpdateCheckJob fingerprints
 * the installed package, sends the check request and, on a result, calls tackleResult, which shows
 * the confirm dialog. Confirming starts a DownloadManager task whose callbacks become Messages for
 * handler, which drives the progress dialog, the error dialog and the final install step.
 */
package com.didi.common.download;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import com.didi.common.base.BaseApplication;
import com.didi.common.helper.DialogHelper;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.helper.ToastHelper;
import com.didi.common.model.CommonUpdateConfig;
import com.didi.common.net.CommonRequest;
import com.didi.common.net.ResponseListener;
import com.didi.common.ui.component.CommonDialog;
import com.didi.common.util.FileUtil;
import com.didi.common.util.LogUtil;
import com.didi.common.util.MD5;
import com.didi.common.util.MarketChannelHelper;
import com.didi.common.util.TextUtil;
import com.didi.common.util.Utils;
import com.didi.frame.MainActivity;
import com.garvidor.didi.psnger.R;

import java.io.File;

import thread.Job;

@SuppressLint("HandlerLeak")
public class UpdateHelper {

	private static int TOTAL_SIZE = 0;
	/**
	 * Message.what codes written by downloadListener and switched on in handler.
	 */
	private static final int ERROR = -1;
	private static final int START = 1;
	private static final int END = 2;
	private static final int INIT = 0;
	
	/**
	 * Static and overwritten by every update call, so showUpdateChecking and tackleResult follow
	 * the most recent caller's settings.
	 */
	private static boolean isShow = true;
	private static boolean isAuto = false;
	
	/**
	 * Created on first use and then reused, keeping the Activity it was built with, until release
	 * clears it.
	 */
	private static UpdateHelper instance = null;
	
	private static UpdatedListener updatedListener;
	
	private ProgressDialog progressDialog = null;
	
	private DialogHelper myDialog = null;
	private Activity mActivity = null;
	/**
	 * 下载
	 */
	DownloadManager downdload = null;
	
	/**
	 * Set in UpdateCheckJob.run and passed to OTAMerge when the downloaded file does not end in
	 * "apk".
	 */
	private String oldApk = null;

	public interface UpdatedListener{
		void callback();
	}

	/**
	 * path
	 */
	private final String path = Utils.getSDCardPath()+"didi"+File.separator;

	public UpdateHelper(Activity activity) {
		mActivity = activity;
	}
	
	/**
	 * The activity argument is ignored once an instance exists.
	 */
	private static UpdateHelper getInstance(Activity activity){
		if(instance == null){
			instance = new UpdateHelper(activity);
		}
		
		return instance;
	}
	
	private String getConfigVersion(){
		return (update != null) ? update.version : "";
	}
	
	/**
	 * Returns "" when no instance exists or no check result has arrived yet.
	 */
	public static String getVersion(){
		if(instance != null){
			return instance.getConfigVersion();
		}
		
		return "";
	}
	
	public static void release(){
		instance = null;
	}
	
	public static Job update(final Activity activity, boolean show, UpdatedListener listener, boolean isAuto) {
		UpdateHelper.isShow = show;
		UpdateHelper.updatedListener = listener;
		UpdateHelper.isAuto = isAuto;
		
		return UpdateHelper.getInstance(activity).doUpdate();
	}
	
	/**
	 * Shows the loading dialog, suppresses the "latest" toast and calls release first, so a new
	 * instance binds this activity and starts with no earlier result.
	 */
	public static Job doUpdateFromH5(final Activity activity, UpdatedListener listener){
		
		UpdateHelper.isShow = true;
		UpdateHelper.updatedListener = listener;
		UpdateHelper.isAuto = true;
		
		UpdateHelper.release();
		return UpdateHelper.getInstance(activity).doUpdate();
	}
	
	/**
	 * The loading dialog shown here is removed by each of the three response callbacks.
	 */
	private Job doUpdate() {
		showUpdateChecking();
		return new UpdateCheckJob().start();
	}

	public void showUpdateChecking() {
		if(!isShow){
        	return;
        }

        DialogHelper.loadingDialog(mActivity, ResourcesHelper.getString(R.string.wait_net), true, null);
	}

	/*
	 * 已检测更新结果
	 */
    private CommonUpdateConfig update = null;
    // 可更新的URL地址
    private String urlString = null;
    
    /**
     * Copied from the check result in tackleResult, before the URL and activity checks.
     */
    private boolean isForce = false;
    
    /**
     * md5 is filled in run and read in onPostRun, so the request relies on run having completed
     * first.
     */
    class UpdateCheckJob extends Job {
    	private String md5;
    	
		@Override
		public void run() {
			// If reading the installed package throws, the trace is printed and the request is
			// still sent with whatever md5 holds, possibly null.
			try {  
			      // get old apk file path
			   String oldString = Utils.getInstallApk(BaseApplication.getAppContext());
			   oldApk = Utils.getFileName(oldString);
			   
			   // init md5 
			   md5 = MD5.toMD5(MD5.readRandomByte(oldString));
			   System.out.println( 
				"VersionName:"+Utils.getCurrentVersion()+
				" VersionCode:"+ Utils.getVersionCode() + 
				" Channel:"+ MarketChannelHelper.getChannelID() +
				" MD5:" + md5);
			} catch (Exception e) {  
			    e.printStackTrace();  
			}
		}
		
		@Override
		protected void onPostRun() {
			CommonRequest.doUpdate(new ResponseListener<CommonUpdateConfig>() {

				@Override
				public void onFinish(CommonUpdateConfig response) {
					// Stored before tackleResult reads it; getConfigVersion also returns this
					// result's version.
					update = response;
					DialogHelper.removeLoadingDialog();
					tackleResult();
				}

				@Override
				public void onError(CommonUpdateConfig response) {
					
					// The error and fail paths only remove the loading dialog and defer to the
					// base listener's handling.
					DialogHelper.removeLoadingDialog();
					super.onError(response);
				}

				@Override
				public void onFail(CommonUpdateConfig response) {
					
					DialogHelper.removeLoadingDialog();
					super.onFail(response);
				}
				
			}, md5);
		}
		
    }
    

    /**
     * Runs only after a successful response. It removes any file already at path plus the URL's
     * file name so the download starts fresh, and returns without a prompt when the URL is empty
     * or there is no Activity. With no update, the "latest" toast appears only for non-automatic
     * checks.
     */
    private void tackleResult(){
    	if(update.needUpdate()){
    		
    		urlString = update.updateUrl;
    		FileUtil.delete(path+Utils.getFileName(urlString));
    		
    		isForce = update.isForce;
    		
    		if(TextUtil.isEmpty(urlString) || mActivity == null){
    			return;
    		}
    		
    		myDialog = new DialogHelper(mActivity);
    		myDialog.setTitleContent(null, update.updateMessage);
    		myDialog.setButtonType(CommonDialog.ButtonType.TWO);
    		myDialog.setSubmitBtnText(update.updateConfirm);
    		myDialog.setCancelBtnText(update.updateIgnore);
    		myDialog.setListener(dialogUpdateListener);
    		myDialog.show();
    	}else{
    		
        	if(!isAuto){
        		ToastHelper.showShortInfo(R.string.app_latest);
        	}
    	}
    }
    


	/**
	 * Declining closes the app only for forced updates; otherwise the dialog just closes.
	 */
	private CommonDialog.CommonDialogListener dialogUpdateListener = new CommonDialog.CommonDialogListener() {

		@Override
		public void submit() {
			// 升级
			downdload = DownloadManager.getInStance(BaseApplication.getAppContext());
			
			LogUtil.d("UpdateProgressurl=" + urlString);
			LogUtil.d("UpdateProgresspath=" + path);
			// The task is added before the listener is set.
			downdload.addTask(urlString, path);
			downdload.setDownloadListener(downloadListener);
		}

		@Override
		public void cancel() {
			if (isForce) {
				/*
				 * 如果触发了强制更新，用户不升级将无法进入应用，需要退出应用。 
				 */  
		        android.os.Process.killProcess(android.os.Process.myPid());
			}
		}

		@Override
		public void thirdClick() {
		}

		@Override
		public void firstClick() {
		}

		@Override
		public void secondClick() {
		}

		@Override
		public void submitOnly() {
		}

	};
	
	 /**
	  * Callbacks only wrap their data in Messages, so all dialog work happens on the handler's
	  * thread, the one that created this instance.
	  */
	 private DownloadManager.DownloadListener downloadListener = new DownloadManager.DownloadListener() {

			@Override
			public void onStop(String filePath) {

			}

			@Override
			public void onProgressUpdate(String filePath, long totalSize, long completeSize) {
				LogUtil.d("UpdateProgress=" + completeSize);
				Message message = new Message();
				message.what = START;
				// Sizes are narrowed to int to fit Message arguments.
				message.arg1 = (int) totalSize;
				message.arg2 = (int) completeSize;
				handler.sendMessage(message);
			}

			@Override
			public void onError(String filePath, String errorMsg) {
				Message message = new Message();
				message.what = ERROR;
				message.obj = errorMsg;
				handler.sendMessage(message);
			}

			@Override
			public void onDelete(String filePath) {

			}

			@Override
			public void onComplete(String filePath) {
				LogUtil.d("UpdateProgressEnd=" + filePath);
				Message message = new Message();
				message.what = END;
				message.obj = filePath;
				handler.sendMessage(message);
			}
	      };
	
	
	/**
	 * Every message first dismisses the confirm dialog; ERROR also drops the reference so a fresh
	 * one-button dialog can be built.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		public void dispatchMessage(Message msg) {
			if(myDialog != null){
				myDialog.dismiss();
			}
			
			switch (msg.what) {
			case ERROR:
				if(progressDialog != null){
					progressDialog.dismiss();
					progressDialog = null;
				}
				
				if(myDialog != null){
					myDialog = null;
				}
				
				if(mActivity == null){
					return;
				}
				// An empty error text falls back to the about string.
				String UpdateErrorMsg = TextUtil.isEmpty(msg.obj.toString()) ? mActivity.getString(R.string.about) : msg.obj.toString();
				LogUtil.d("UpdateErrorMsg=" + UpdateErrorMsg);
				
				myDialog = new DialogHelper(mActivity);
				myDialog.setTitleContent(null, UpdateErrorMsg);
				myDialog.setButtonType(CommonDialog.ButtonType.ONE);
				myDialog.setSubmitBtnText(R.string.me_known);
				myDialog.show();
				
				break;

			case START:
				// Built on the first START with that message's total as the maximum and attached
				// to MainActivity.getActivity() rather than mActivity; later STARTs only move the
				// progress.
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(MainActivity.getActivity());
					// 设置进度条的最大值
					progressDialog.setMax(msg.arg1);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					progressDialog.setCancelable(false);
					progressDialog.show();
				}
				if (progressDialog != null && msg != null) {
					// 设置当前进度
					progressDialog.setProgress(msg.arg2);
					if (!progressDialog.isShowing()) {
						progressDialog.show();
					}
				}

				break;

			case END:
				
				// With a non-empty file path, the listener is notified before installing an "apk"
				// file from path, or before merging anything else against the old package name.
				if(progressDialog != null){
					progressDialog.dismiss();
					progressDialog = null;
				}
				
				if (!TextUtil.isEmpty(msg.obj.toString())) {
					if (updatedListener != null) {
						updatedListener.callback();
					}
					
					if(msg.obj.toString().endsWith("apk")){
						Utils.installApk(BaseApplication.getAppContext(), path+Utils.getFileName(msg.obj.toString()));
					}else{
						new OTAMerge(oldApk, Utils.getFileName(msg.obj.toString()));
					}
				}
				break;
			}
		};

	};
	
}
