/*
 * Downloads one URL per queued intent on the IntentService worker thread into a ".tmp" file,
 * renames it on completion, and reports progress, completion, stop, delete and errors as local
 * broadcasts on DOWNLOAD_PROGRESS_ACTION tagged by KEY_MSG_TYPE. onStartCommand runs on the main
 * thread before an intent is queued and sets the shared volatile mState; the read loop in
 * onHandleIntent checks that state after each read, so STOP or DELETE requests end a running
 * download. The temp path for each URL is kept in SharedPreferences through the LocalPrefHelper
 * singleton, keyed by the URL, and removed after completion or delete.
 */
package com.didi.common.download;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.didi.common.util.TextUtil;
import com.garvidor.didi.psnger.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;

/**
 * 继承IntentService, 请求在单独的工作线程上依次处理. 您可以在任何时候启动此服务, 使用{@link android.content.Context#startService}.
 * 该服务在处理完所有的请求后自动停止, 不需要手动调用stopService() or stopSelf()方法.
 * 这是一个简单方便的方法用于执行后台的工作.
 */
public class DownloadService extends IntentService {
	
    /**
     * IDLE is the initial state; RUNNING lets the read loop go on; STOP writes the chunk already
     * read, breaks and keeps the temp file; DELETE breaks without writing and the file is then
     * removed.
     */
    public enum DownloadState {
		IDLE,RUNNING,STOP,DELETE
	}
	
	/** 下载进度广播 */
	public static final String DOWNLOAD_PROGRESS_ACTION = "download_progress_action";
	
	/** 新增任务 */
	public static final String ADD_TASK = "add_task";
	
	/**
	 * Key of the serializable DownloadParam extra that onHandleIntent reads for the URL and the
	 * root directory.
	 */
	public static final String DOWN_PARAM = "down_param";
	
	/** 删除任务 */
	public static final String DELETE_TASK = "del_task";
	
	/** 停止任务 */
	public static final String STOP_TASK = "stop_task";
	
	/** 下载地址 */
	public static final String KEY_DOWN_URL = "down_url";
	
	/** 任务完成数 */
	public static final String KEY_TASK_PROGRESS = "task_progress";
	
	/** 任务完成总数 */
	public static final String KEY_TASK_TOTAL = "task_total";
		
	/** 消息类型 */
	public static final String KEY_MSG_TYPE = "msg_type";
	
	/** 错误消息 */
	public static final String KEY_ERR_MSG = "err_msg";
	
	/** 消息类型值 */
	public static final int VAL_MSG_UPDATE_PROGRESS = 1;
	/**
	 * Values of KEY_MSG_TYPE: progress from onProgressChanged, then the ones sent by onComplete,
	 * onStop, onError and onDelete.
	 */
	public static final int VAL_MSG_TASK_COMPLETE = 2;
	public static final int VAL_MSG_TASK_STOP = 3;
	public static final int VAL_MSG_TASK_ERR = 4;
	public static final int VAL_MSG_TASK_DELETE = 5;
	
	/**
	 * Written on the main thread in onStartCommand and read on the worker thread after every read;
	 * volatile so the loop sees a change.
	 */
	private volatile DownloadState mState = DownloadState.IDLE;
	/**
	 * True from saving the temp path until onHandleIntent ends; while set, onStartCommand drops
	 * new add requests.
	 */
	private volatile boolean mIsWorking = false;
	/**
	 * Holds the startId of the last command that reached the state update; static, so it is shared
	 * across instances.
	 */
	private static int mStartId = -1;
	
	
	public DownloadService() {
        // The worker thread is named after the current time in milliseconds.
        super(System.currentTimeMillis() + "");
    }
	
	/**
	 * 获取下载文件临时文件路径
	 * @param context
	 * @param url
	 * @return
	 */
	public static String getTempFilePath(Context context,String url) {
		// The URL itself is the preference key; null when nothing is stored for it.
		return LocalPrefHelper.getInstance(context).getString(url,null);
	}
	
	/**
	 * 删除下载文件临时文件路径
	 * @param context
	 * @param url
	 */
	public static void removeTempFilePath(Context context,String url) {
		LocalPrefHelper.getInstance(context).remove(url);
	}
	
	/**
	 * 保存临时文件信息
	 * @param url
	 * @param path
	 */
	private void saveTempFilePath(String url,String path) {
		LocalPrefHelper.getInstance(this).putString(url, path);
	}
	
	/**
	 * 检测下载文件是否一致
	 * @param length
	 * @return 
	 */
	private boolean check(long length,String url) {
		boolean isFine = true;
		// A stored length of 0 means unknown and passes; e.g. stored 1000 and length 1200 deletes
		// the temp file for url and returns false.
		long tmpLength = LocalPrefHelper.getInstance(this).getLong("size", 0);
		if(0 != tmpLength && tmpLength != length) {
			String tmpPath = getTempFilePath(this,url);
			if(!TextUtil.isEmpty(tmpPath)) {
				File f = new File(tmpPath);
				if(f.exists()) {
					f.delete();
				}
			}
			isFine = false;
		}
		return isFine;
	}
	
	/**
	 * 根据路径生成要保存文件路径<br>
	 * 如果存在,则重命名
	 * @param url => url
	 * @param rootPath => 根路径
	 */
	private String generateFilePath(String url,String rootPath) {
		String filePath = null;
		if(TextUtil.isEmpty(url) || TextUtil.isEmpty(rootPath)) return filePath;
		File root = new File(rootPath);
		// Returns null when the root directory is missing and cannot be created.
		if(!root.exists() && !root.mkdirs()) return filePath;
		int idx = url.lastIndexOf("/");
		if(idx > 0 && idx < url.length() - 2) {
			String fileName = url.substring(idx + 1);
			if(TextUtil.isEmpty(fileName)) return null;
			String rootP = rootPath;
			// Drops one trailing separator so the joined path has no doubled separator.
			if(rootPath.endsWith(File.separator) && rootPath.length() > 1) {
				rootP = rootPath.substring(0, rootPath.length() - 1);
			}
			String tmpPath = rootP + File.separator + fileName + ".tmp";
			File f = new File(tmpPath);
			File saveFile = new File(rootP + File.separator + fileName);
			// With no "a.apk.tmp" and no "a.apk" in the root, the plain temp name is used.
			if(!f.exists() && !saveFile.exists()) return tmpPath;
			String name = getFileNameWithoutExt(fileName);
			String exName = getFileExtensionName(fileName);
			// Names without a dot or with a trailing dot give null here, so only names with an
			// extension are numbered.
			if(TextUtil.isEmpty(name) || TextUtil.isEmpty(exName)) return null;
			// Tries "a_1.apk.tmp", "a_2.apk.tmp" and so on up to 9999, taking the first where
			// neither the temp nor the finished file exists; if all are taken it falls back to the
			// plain temp name.
			for(int i = 1;i < 10000;i ++) {
				filePath = rootP + File.separator + name + "_" + i + "."+ exName + ".tmp";
				f = new File(filePath);
				saveFile = new File(rootP + File.separator + name + "_" + i + "."+ exName);
				if(!f.exists() && !saveFile.exists()) return filePath;
			}
			return tmpPath;
		}
		return filePath;
	}
	
	/**
	 * 获取文件名称（不带后缀名）
	 * @param filePath
	 * @return
	 */
	public String getFileNameWithoutExt(String filePath) {
		String res = null;
		if(!TextUtil.isEmpty(filePath)) {
			// Splits at the last dot, so "a.b.apk" gives "a.b"; no dot gives null.
			int idx = filePath.lastIndexOf(".");
			if(idx >= 0) {
				res = filePath.substring(0, idx);
			}
		} 
		return res;
	}
	
	/**
	 * 获取文件名称后缀名
	 * @param filePath
	 * @return
	 */
	public String getFileExtensionName(String filePath) {
		String res = null;
		if(!TextUtil.isEmpty(filePath)) {
			int idx = filePath.lastIndexOf(".");
			// A dot as the last character gives null, e.g. "a.".
			if(idx >= 0 && idx < filePath.length() - 1) {
				res = filePath.substring(idx + 1);
			}
		}
		return res;
	}

	@Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound.
        return null;
    }
    
	public void onComplete(String url) {
		Intent intent = new Intent(DOWNLOAD_PROGRESS_ACTION);
        intent.putExtra(KEY_MSG_TYPE, VAL_MSG_TASK_COMPLETE);
        intent.putExtra(KEY_DOWN_URL, url);
        LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
	}
	
    @Override
    public void onCreate() {
        super.onCreate();
    }
    
    public void onDelete(String url) {
		Intent intent = new Intent(DOWNLOAD_PROGRESS_ACTION);
        intent.putExtra(KEY_MSG_TYPE, VAL_MSG_TASK_DELETE);
        intent.putExtra(KEY_DOWN_URL, url);
        LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
	}

    public void onError(String url,String msg) {
		Intent intent = new Intent(DOWNLOAD_PROGRESS_ACTION);
        intent.putExtra(KEY_MSG_TYPE, VAL_MSG_TASK_ERR);
        intent.putExtra(KEY_DOWN_URL, url);
        intent.putExtra(KEY_ERR_MSG, msg);
        LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
	}
    
    /**
	 * 该方法由工作线程调用. 当启动后, 服务自动执行工作并且然后停止服务.
	 */
	@Override
	public void onHandleIntent(Intent intent) {
		// STOP and DELETE intents are queued too and end here, because they set a state other than
		// RUNNING.
		if (mState != DownloadState.RUNNING)
			return;
		DownloadParam param = (DownloadParam) intent.getSerializableExtra(DOWN_PARAM);
		BasicHttpParams httpParams = new BasicHttpParams();
		String url = param.getUrl();
		HttpGet get = new HttpGet(url);
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
		// 检测现有临时文件路径
		String filePath = getTempFilePath(this,url);
		if(TextUtil.isEmpty(filePath)) {
			filePath = generateFilePath(url,param.getPath());
		}
		//error
		if(TextUtil.isEmpty(filePath)) {
			onError(url,getString(R.string.save_file_path_failed));
			return;
		}
		// 保存文件信息到本地配置里面
		saveTempFilePath(url,filePath);
		File f = new File(filePath);
		// Any existing temp file is removed, so every run writes from offset 0 and progress starts
		// at 0.
		if (f.exists()){
			f.delete();
		}
		mIsWorking = true;
		long progress = 0;
		long total = 0;
		try {
			HttpResponse response = httpClient.execute(get);
			switch (response.getStatusLine().getStatusCode()) {
			case HttpStatus.SC_PARTIAL_CONTENT:
			case HttpStatus.SC_OK: {
				HttpEntity entity = response.getEntity();
				// getContentLength is negative when the length is unknown, and total then is too.
				total = entity.getContentLength() + progress;
				byte buf[] = new byte[40960];
				RandomAccessFile raf = new RandomAccessFile(filePath, "rw");
				InputStream is = null;
				try {
					raf.seek(0);
					is = entity.getContent();
					int num = 0;
					while ((num = is.read(buf)) > 0) {
						// The state is checked after each read of up to 40960 bytes.
						if (mState == DownloadState.RUNNING) {
							progress += num;
							onProgressChanged(url, progress, total);
							raf.write(buf, 0, num);
						} else if (mState == DownloadState.STOP) {
							progress += num;
							onProgressChanged(url, progress, total);
							raf.write(buf, 0, num);
							break; // stop
						} else {
							break; // delete
						}
					}
				} finally {
					raf.close();
					if (is != null) {
						// After a normal end the stream is closed; after STOP or DELETE the
						// request is aborted instead of reading the rest of the body.
						if (mState == DownloadState.RUNNING) is.close(); else get.abort();
					}
				}
				break;
			}
			// Any other status, such as 404, is reported as a file I/O error and the stored temp
			// path stays.
			default:
				onError(url,getString(R.string.file_io_failed));
				mIsWorking = false;
				return;
			}
		} catch (IOException e) {
			e.printStackTrace();
			onError(url,getString(R.string.file_io_failed));
			mIsWorking = false;
			return;
		} finally {
			// Shuts the client down on every path, including the early returns above.
			httpClient.getConnectionManager().shutdown();
		}
		// The final state picks the outcome: STOP keeps file and stored path; RUNNING drops the
		// stored path and renames; DELETE removes file and stored path; anything else drops only
		// the stored path.
		if (mState == DownloadState.STOP) {
			onStop(url);
		} else if (mState == DownloadState.RUNNING) {
			removeTempFilePath(this,url);
			// rename
			File file = new File(filePath.substring(0, filePath.lastIndexOf(".tmp")));
			new File(filePath).renameTo(file);
			onComplete(url);
		} else if (mState == DownloadState.DELETE) {
			// delete
			File file = new File(filePath);
			file.delete();
			onDelete(url);
			removeTempFilePath(this,url);
		}else {
			removeTempFilePath(this,url);
		}
		mIsWorking = false;
	}

    /**
     * Sent once per chunk read, carrying the running byte count and total.
     */
    public void onProgressChanged(String url, long progress,long total) {
    	// 广播通知
		Intent intent = new Intent(DOWNLOAD_PROGRESS_ACTION);
		intent.putExtra(KEY_MSG_TYPE, VAL_MSG_UPDATE_PROGRESS);
		intent.putExtra(KEY_DOWN_URL, url);
		intent.putExtra(KEY_TASK_PROGRESS, progress);
		intent.putExtra(KEY_TASK_TOTAL, total);
		LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
	}
    
    /**
	 * 处理启动命令方法用于每次启动命令发送到服务.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// STOP_TASK and DELETE_TASK are matched ignoring case; any other action, ADD_TASK
		// included, counts as an add.
		String action = intent.getAction();
		if (action.equalsIgnoreCase(STOP_TASK)) {
			mState = DownloadState.STOP;
		} else if (action.equalsIgnoreCase(DELETE_TASK)) {
			mState = DownloadState.DELETE;
		} else {
			// 已经在工作
			if (mIsWorking) return START_NOT_STICKY;
			mState = DownloadState.RUNNING;
		}
		mStartId = startId;
		// The superclass queues the intent for onHandleIntent on the worker thread.
		return super.onStartCommand(intent, flags, startId);
	}

    /*
     * 暂停下载
     */
    public void onStop(String url) {
    	// 广播通知
		Intent intent = new Intent(DOWNLOAD_PROGRESS_ACTION);
        intent.putExtra(KEY_MSG_TYPE, VAL_MSG_TASK_STOP);
        intent.putExtra(KEY_DOWN_URL, url);
        LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
	}
    
    public static class ProgressReceiver extends BroadcastReceiver {

        /**
         * Does nothing with any broadcast it receives.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }
    
    /**
	 * 用于保存下载文件配置信息
	 *
	 */
	public static class LocalPrefHelper {

		private String PREFERENCES_NAME = "down";

		private LocalPrefHelper(Context context) {
			// The context from the first getInstance call is used; one editor serves all writes,
			// each committed at once.
			mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
			mEditor = mPreferences.edit();
		}
		
		public long getLong(String key,long def) {
			return mPreferences.getLong(key, def);
		}

		public String getString(String key,String def) {
			return mPreferences.getString(key, def);
		}

		public boolean putLong(String key,long value ) {
			mEditor.putLong(key, value);
			// commit returns whether the write reached storage.
			return mEditor.commit();
		}
		
		public boolean putString(String key,String value ) {
			mEditor.putString(key, value);
			return mEditor.commit();
		}
		
		public boolean remove(String key) {
			mEditor.remove(key);
			return mEditor.commit();
		}

		private SharedPreferences.Editor mEditor;
		private SharedPreferences mPreferences;

		private static LocalPrefHelper mInstance;

		/**
		 * Created lazily under the class lock, so concurrent first calls share one instance.
		 */
		public static LocalPrefHelper getInstance(Context context) {
			synchronized (LocalPrefHelper.class) {
				if (null == mInstance) {
					mInstance = new LocalPrefHelper(context);
				}
				return mInstance;
			}
		}
	}
}
