/*
 * Runs a push client's commands on one dedicated Looper thread. Public methods such as config,
 * createConnection and sendMessage wrap their Bundle in a Message tagged with a CMD_ code and post
 * it to PushHandler. PushHandler unpacks the Bundle and calls into the IPushContext held in
 * mPushContext. Commands run one at a time in queue order. Those whose switch case breaks report
 * back through onOptionDone with the record stored under KEY_PUSH_OPTION_RECORD, and subclasses
 * supply the hooks for incoming messages, send results, thread start and loop start failure.
 */
package com.didi.frame.push;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.didi.common.util.TraceDebugLog;

import java.lang.ref.WeakReference;

/**
 * T is the type of the Serializable record a caller stores under KEY_PUSH_OPTION_RECORD; it is
 * cast back to T and handed to onOptionDone when the command finishes.
 */
abstract class PushContextWraper<T> implements IPushContextWrapper<Bundle>, Runnable
{
	/**
	 * Key for the caller's per-request record; it travels inside the command Bundle and comes back
	 * through onOptionDone, so a subclass can match a completion to its request.
	 */
	public final static String KEY_PUSH_OPTION_RECORD = "option_record"; 

    /**
     * The keys from here to KEY_ARGV_META_SIZE name the arguments the handle methods read before
     * calling mPushContext; a missing int or long key reads as 0, and a missing String or array
     * reads as null.
     */
    public final static String KEY_ARGV_MSGTYPE = "msgType";

    public final static String KEY_ARGV_SEQID = "seqId";

    public final static String KEY_ARGV_REQID = "reqId";

    public final static String KEY_ARGV_RETCODE = "retCode";

    public final static String KEY_ARGV_TOKEN = "token";

    public final static String KEY_ARGV_IP = "ip";

    public final static String KEY_ARGV_PORT = "port";

    public final static String KEY_ARGV_ACCOUNT = "account";

    public final static String KEY_ARGV_OS_VERSION = "os_version";

    public final static String KEY_ARGV_CLIENT_VERSION = "client_version";

    public final static String KEY_ARGV_OS_TYPE = "os_type";

    public final static String KEY_ARGV_MODEL = "model";

    public final static String KEY_ARGV_OPERATOR = "operator";

    public final static String KEY_ARGV_NETWORK = "network";

    public final static String KEY_ARGV_HAS_LOCATION = "location";

    public final static String KEY_ARGV_LATITUDE = "lat";

    public final static String KEY_ARGV_LONGITUDE = "lng";

    public final static String KEY_ARGV_ROLE = "role";

    public final static String KEY_ARGV_DATA = "data";

    public final static String KEY_ARGV_EXTRA = "extra";

    public final static String KEY_ARGV_PRIORITY = "priority";

    public final static String KEY_ARGV_WAITFORRESPONSE = "wait_for_response";

    public final static String KEY_ARGV_SESSIONID = "session_id";

    public final static String KEY_ARGV_FILEID = "file_id";

    public final static String KEY_ARGV_FILEPATH = "file_path";

    public final static String KEY_ARGV_META = "meta";
    
    public final static String KEY_ARGV_META_SIZE = "meta_size";

    
    /**
     * Only handleConfig reads these keys, each as an int that reads as 0 when absent.
     */
    public final static String KEY_CONFIG_MSGQUEUE_CAPACITY = "1";

    public final static String KEY_CONFIG_CONNCHANNEL_TASKQUEUE_CAPAICITY = "2";

    public final static String KEY_CONFIG_CONNCHANNEL_DNS_TIMEOUT = "4";

    public final static String KEY_CONFIG_CONNCHANNEL_CONNECT_TIMEOUT = "5";

    public final static String KEY_CONFIG_CONNCHANNEL_HEARTBEAT_INTERVAL = "6";

    public final static String KEY_CONFIG_CONNCHANNEL_HEARTBEATRETRY_COUNT = "7";

    public final static String KEY_CONFIG_CONNCHANNEL_HEARTBEATRETRY_INTERVAL = "8";

    public final static String KEY_CONFIG_CONNCHANNEL_RECVBUFFER_SIZE = "10";

    public final static String KEY_CONFIG_FILECHANNEL_TASKQUEUE_CAPAICITY = "11";

    public final static String KEY_CONFIG_FILECHANNEL_CONNECTION_NUMBER = "12";

    public final static String KEY_CONFIG_FILECHANNEL_DNS_TIMEOUT = "13";

    public final static String KEY_CONFIG_FILECHANNEL_CONNECT_TIMEOUT = "14";

    public final static String KEY_CONFIG_FILECHANNEL_TASK_TIMEOUT = "15";

    public final static String KEY_CONFIG_DNSCACHE_CAPCITY = "16";

    public final static String KEY_CONFIG_DNSCACHE_TIMEOUT = "17";
    
    /**
     * Built inside run, so it is bound to the wrapper's own Looper thread; it holds the wrapper
     * only weakly, and once that reference is cleared every message is ignored.
     */
    private final static class PushHandler extends Handler
    {
        private WeakReference<PushContextWraper> sRef;
        public PushHandler(PushContextWraper object)
        {
            sRef = new WeakReference<PushContextWraper>(object);
        }

        @Override
        public void handleMessage(Message msg)
        {
            PushContextWraper context = sRef.get();
            if (context != null)
            {
                Bundle data = msg.getData();
                // msg.getData never returns null, because Message creates an empty Bundle on
                // demand, so commands posted with null data still reach their handlers with an
                // empty Bundle. hasMessages sees only exits that are still pending, so an exit
                // being handled is not blocked by itself.
                int code = msg.what;
                // 有退出请求排队时，忽略其他请求
                if (code != CMD_EXIT && hasMessages(CMD_EXIT)) return;
                int result;
                // Exit, connect, receive, send callback, disconnect and unknown codes return early
                // and get no onOptionDone; every case that breaks passes its int result on.
                switch (code)
                {
                    case CMD_EXIT:
                        context.handleExiting();
                        return;
                    case CMD_CONFIG:
                        context.handleConfig(data);
                        // 配置后接着启动循环
                    case CMD_START_LOOP:
                        // Reached both directly and by falling through from CMD_CONFIG, so for a
                        // config request onOptionDone receives the loop start result and the
                        // config code is not used. That result is always RETCODE_OK, since
                        // handleLoop returns as soon as the loop thread is spawned.
                        result = context.handleLoop();
                        break;
                    case CMD_CONNECT:
                        context.handleConnecting(data);
                        return;
                    case CMD_SEND:
                        TraceDebugLog.debugLog("PushLog PushContextWraper handleMessage CMD_SEND ");
                        result = context.handleSending(data);
                        TraceDebugLog.debugLog("PushLog PushContextWraper  handleMessage CMD_SEND over res: " + result);
                        
                        break;
                    case CMD_RECEIVE:
                        context.handleReceiving(data);
                        return;
                    case CMD_SEND_CALLBACK:
                        context.handleSendCallback(data);
                        return;
                    case CMD_FILE_CHANNEL:
                        result = context.handleFileChannel(data);
                        break;
                    case CMD_SEND_FILE:
                        result = context.handleSendingFile(data);
                        break;
                    case CMD_RECV_FILE:
                        result = context.handleReceigingFile(data);
                        break;
                    case CMD_DISCONNECT:
                        context.handleDisconnect(data);
                        return;
                    case CMD_STOP_LOOP:
                        result = context.handleStoppingLoop(data);
                        break;
                    case CMD_CANCEL:
                        result = context.handleCanceling(data);
                        break;
                    default:
                        return;
                }
                // 事务处理完后才会接收到新的事务
                context.onOptionDone(code, result, data);
            }
        }
    }
    
    /**
     * Passed to mPushContext.config and set to null by handleExiting.
     */
    Context mContext;

    IPushContext mPushContext;

    /**
     * Assigned on the wrapper's own thread inside run, so it is null for a short time after the
     * constructor returns. Commands sent before then are discarded by sendPushHandlerMessage, and
     * onPushContextStarted marks the point from which posting works.
     */
    private Handler mPushHandler;
    public PushContextWraper(Context context)
    {
        super();
        mContext = context;
        mPushContext = new PushContext();
        // Starts the command thread at once; run prepares its Looper and builds the handler on
        // that thread.
        new Thread(this).start();
    }

    @Override
    public void closeConnection(Bundle data, boolean clear)
    {
    	this.sendPushHandlerMessage(CMD_DISCONNECT, data, clear);
    }

    @Override
    public void config(Bundle data, boolean clear)
    {
    	this.sendPushHandlerMessage(CMD_CONFIG, data, clear);
    }

    @Override
    public void createConnection(Bundle data, boolean clear)
    {
    	this.sendPushHandlerMessage(CMD_CONNECT, data, clear);
    }

    @Override
    public void exit(boolean clear)
    {
    	this.sendPushHandlerMessage(CMD_EXIT, null, clear);
    }

    @Override
    public void onMessageReceived(Bundle data, boolean clear)
    {
    	this.sendPushHandlerMessage(CMD_RECEIVE, data, clear);
    }

    @Override
    public void onMessageSent(Bundle data, boolean clear)
    {
    	this.sendPushHandlerMessage(CMD_SEND_CALLBACK, data, clear);
    }

    public void recvFile(Bundle data, boolean clear)
    {
    	this.sendPushHandlerMessage(CMD_RECV_FILE, data, clear);
    }

    @Override
    public void run()
    {
        Looper.prepare();
        mPushHandler = new PushHandler(this);
        onPushContextStarted();
        Looper.loop();
    }

    public void sendFile(Bundle data, boolean clear)
    {
    	this.sendPushHandlerMessage(CMD_SEND_FILE, data, clear);
    }

    @Override
    public void sendMessage(Bundle data, boolean clear)
	{
    	this.sendPushHandlerMessage(CMD_SEND, data, clear);
	}

    @Override
    public void setFileChannel(Bundle data, boolean clear)
    {
        this.sendPushHandlerMessage(CMD_FILE_CHANNEL, data, clear);
    }

    @Override
    public void startLoop(Bundle data, boolean clear)
    {
    	this.sendPushHandlerMessage(CMD_START_LOOP, data, clear);
    }

    @Override
    public void stopLoop(Bundle data, boolean clear)
    {
        this.sendPushHandlerMessage(CMD_STOP_LOOP, data, clear);
    }
    
    /**
     * The clear flag does not empty the queue; it posts the message ahead of all pending ones, so
     * exit(true) lets CMD_EXIT run before earlier queued sends. With no handler yet, the command
     * is silently lost and no onOptionDone follows.
     */
    private void sendPushHandlerMessage(int command, Bundle data, boolean clear)
    {
        Handler handler = mPushHandler;
        if (handler == null)
        {
            return;
        }
        Message msg = handler.obtainMessage();
        msg.what = command;
        msg.setData(data);
        if (clear)
        {
            handler.sendMessageAtFrontOfQueue(msg);
        }
        else
        {
            handler.sendMessage(msg);
        }
    }

    /**
     * Looper.quit discards the messages still queued, so pending commands never run and their
     * onOptionDone callbacks never arrive. quit does not interrupt this method, so stopLoop below
     * still runs.
     */
    private void handleExiting()
    {
        Looper.myLooper().quit();
        mContext = null;
        mPushContext.stopLoop();
    }

    /**
     * Unpacks a pushed message and forwards it to the subclass hook on the command thread; seqId
     * is read as a byte array.
     */
    private void handleReceiving(Bundle data)
    {
        int msgType = data.getInt(KEY_ARGV_MSGTYPE);
        byte[] message = data.getByteArray(KEY_ARGV_DATA);
        byte[] seqId = data.getByteArray(KEY_ARGV_SEQID);
        handleReceiving(msgType, message, seqId);
    }

    private void handleSendCallback(Bundle data)
    {
        int code = data.getInt(KEY_ARGV_RETCODE);
        byte[] seqId = data.getByteArray(KEY_ARGV_SEQID);
        handleSendCallback(code, seqId);
    }

    /**
     * Expects KEY_ARGV_DATA to be present, because its length is passed as the payload size;
     * priority and wait-for-response default to 0.
     */
    private int handleSending(Bundle data)
    {
        int msgType = data.getInt(KEY_ARGV_MSGTYPE);
        byte[] message = data.getByteArray(KEY_ARGV_DATA);
        byte[] seqId = data.getByteArray(KEY_ARGV_SEQID);
        int priority = data.getInt(KEY_ARGV_PRIORITY, 0);

        int waitForResponse = data.getInt(KEY_ARGV_WAITFORRESPONSE, 0);

       // This code becomes the result that onOptionDone receives for CMD_SEND.
       int code = mPushContext.sendMessage(msgType, message, message.length, priority,
                waitForResponse, seqId);
       return code;
    }

    /**
     * The Bundle is never null here, so a request without a record reaches the subclass with what
     * set to null. The cast is unchecked, so a record of another type only fails where the
     * subclass uses it.
     */
    private void onOptionDone(int command, int code, Bundle data)
    {
        onOptionDone(command, code, (T) data.getSerializable(KEY_PUSH_OPTION_RECORD));
    }

    public int handleConfig(Bundle data)
    {
        int msgQueueCapacity = data.getInt(KEY_CONFIG_MSGQUEUE_CAPACITY);
        int connTaskQueueCapacity = data.getInt(KEY_CONFIG_CONNCHANNEL_TASKQUEUE_CAPAICITY);
        int connDnsTimeout = data.getInt(KEY_CONFIG_CONNCHANNEL_DNS_TIMEOUT);
        int connConnectTimeout = data.getInt(KEY_CONFIG_CONNCHANNEL_CONNECT_TIMEOUT);
        int heartbeatInterval = data.getInt(KEY_CONFIG_CONNCHANNEL_HEARTBEAT_INTERVAL);
        int heartbeatRetryCount = data.getInt(KEY_CONFIG_CONNCHANNEL_HEARTBEATRETRY_COUNT);
        int heartbeatRetryInterval = data.getInt(KEY_CONFIG_CONNCHANNEL_HEARTBEATRETRY_INTERVAL);
        int recvBufferSize = data.getInt(KEY_CONFIG_CONNCHANNEL_RECVBUFFER_SIZE);
        int fileTaskQueueCapacity = data.getInt(KEY_CONFIG_FILECHANNEL_TASKQUEUE_CAPAICITY);
        int fileConnectionNumber = data.getInt(KEY_CONFIG_FILECHANNEL_CONNECTION_NUMBER);
        int fileDnsTimeout = data.getInt(KEY_CONFIG_FILECHANNEL_DNS_TIMEOUT);
        int fileConnectTimeout = data.getInt(KEY_CONFIG_FILECHANNEL_CONNECT_TIMEOUT);
        int fileTaskTimeout = data.getInt(KEY_CONFIG_FILECHANNEL_TASK_TIMEOUT);
        int dnsCacheCapacity = data.getInt(KEY_CONFIG_DNSCACHE_CAPCITY);
        int dnsCacheTimeout = data.getInt(KEY_CONFIG_DNSCACHE_TIMEOUT);
        // Every value is passed by position in this order. For a config request the handler
        // ignores this return code and falls through into CMD_START_LOOP.
        int code = mPushContext.config(mContext, msgQueueCapacity, connTaskQueueCapacity, connDnsTimeout,
                connConnectTimeout, heartbeatInterval, heartbeatRetryCount, heartbeatRetryInterval,
                recvBufferSize, fileTaskQueueCapacity, fileConnectionNumber, fileDnsTimeout,
                fileConnectTimeout, fileTaskTimeout, dnsCacheCapacity, dnsCacheTimeout);
        return code;
    }
    private int handleConnecting(Bundle data) 
    {
        String ip = data.getString(KEY_ARGV_IP);
        int port = data.getInt(KEY_ARGV_PORT);
        String account = data.getString(KEY_ARGV_ACCOUNT);
        String token = data.getString(KEY_ARGV_TOKEN);
        byte[] extra = data.getByteArray(KEY_ARGV_EXTRA);
        // The extra payload is optional; when it is missing, null is passed with a size of 0.
        int extraSize = (extra == null) ? 0 : extra.length;

        int role = data.getInt(KEY_ARGV_ROLE);

        TraceDebugLog.debugLog("PushLog: PushContextWraper handleConnecting ip -> " + ip);
        // The result is returned, but handleMessage returns for CMD_CONNECT before onOptionDone,
        // so the result is not reported there.
        int result = mPushContext.startConnChannel(ip, port, account, token, extra, extraSize, role);
        TraceDebugLog.debugLog("PushLog: PushContextWraper handleConnecting 22222222222 result:  " + result);
        return result;
    }

    /**
     * The Bundle is not read, so the call is the same whatever data is sent; CMD_DISCONNECT also
     * skips onOptionDone.
     */
    public int handleDisconnect(Bundle data)
    {
        return mPushContext.stopConnChannel();
    }

    public int handleFileChannel(Bundle data)
    {
        String ip = data.getString(KEY_ARGV_IP);
        int port = data.getInt(KEY_ARGV_PORT);
        int code = mPushContext.setFileChannel(ip, port);
        return code;
    }

    /**
     * Calls the same mPushContext.stopLoop as handleExiting, but here the result is reported
     * through onOptionDone and the command thread keeps running.
     */
    public int handleStoppingLoop(Bundle data)
    {
        int code = mPushContext.stopLoop();
        return code;
    }

    public int handleCanceling(Bundle data)
    {
        // Unlike the other handlers, which read KEY_ARGV_SEQID as a byte array, cancel reads it as
        // a long, so the caller must store it with putLong or the value read is 0.
        long seqId = data.getLong(KEY_ARGV_SEQID);
        int code = mPushContext.cancel(seqId);
        return code;
    }

    /**
     * The context byte array comes from KEY_ARGV_SEQID and is passed on unchanged, after a fixed 0
     * argument.
     */
    public int handleReceigingFile(Bundle data)
    {
    	long sessionId = data.getLong(KEY_ARGV_SESSIONID);
    	int msgType = data.getInt(KEY_ARGV_MSGTYPE);
    	String fileId = data.getString(KEY_ARGV_FILEID);
    	String filePath = data.getString(KEY_ARGV_FILEPATH);
        byte[] context = data.getByteArray(KEY_ARGV_SEQID);
        
        int code = mPushContext.recvFile(sessionId, msgType, fileId, filePath, 0, context);
        return code;
    }

    /**
     * KEY_ARGV_REQID supplies the long task id. metaSize is read from its own key rather than
     * taken from the meta array's length, so the caller has to keep the two consistent.
     */
    public int handleSendingFile(Bundle data)
    {
    	long sessionId = data.getLong(KEY_ARGV_SESSIONID);
    	int msgType = data.getInt(KEY_ARGV_MSGTYPE);
    	String filePath = data.getString(KEY_ARGV_FILEPATH);
    	byte[] meta = data.getByteArray(KEY_ARGV_META);
    	int metaSize = data.getInt(KEY_ARGV_META_SIZE);
        byte[] context = data.getByteArray(KEY_ARGV_SEQID);
        long taskId = data.getLong(KEY_ARGV_REQID);
        int code = mPushContext.sendFile(sessionId, msgType, taskId, filePath, meta, metaSize, 0, context);
        return code;
    }


    /**
     * Reached from CMD_START_LOOP and from the CMD_CONFIG fall-through.
     */
    public int handleLoop()
    {
        return startLoopInThread();
    }
    
    /**
     * Called on the command thread for each CMD_RECEIVE, with the fields already unpacked from the
     * Bundle.
     */
    protected abstract void handleReceiving(int msgType, byte[] buffer, byte[] seqId);

    /**
     * Called on the command thread for each CMD_SEND_CALLBACK, with the return code and sequence
     * id.
     */
    protected abstract void handleSendCallback(int code, byte[] seqId);

    /**
     * Called on the command thread once its handler exists and just before Looper.loop; commands
     * posted from this point are queued rather than dropped.
     */
    protected abstract void onPushContextStarted();
    /**
     * Runs on the command thread after config, start loop, send, file channel, send file, receive
     * file, stop loop and cancel; the next queued command is not handled until it returns.
     */
    protected abstract void onOptionDone(int command, int code, T what);// 一次请求完成的回调
    /**
     * Runs on the thread spawned by startLoopInThread, not on the command thread.
     */
    protected abstract void onStartLoopFailed(int code);

    /**
     * Each call spawns a new thread for mPushContext.startLoop, so the command queue keeps moving
     * however long that call takes. A failure surfaces only through onStartLoopFailed, while the
     * caller always gets RETCODE_OK.
     */
    public int startLoopInThread()
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                int code = mPushContext.startLoop();
                if (code != RETCODE_OK)
                    onStartLoopFailed(code);
            }
        }).start();
        return RETCODE_OK;
    }

    /**
     * Maps the int flag to a boolean, where 1 means connected and any other value means not
     * connected. It is called directly rather than through the queue, so it runs on the caller's
     * thread.
     */
    public boolean isConnected() 
    {
        if (mPushContext.isConnected() == 1)
            return true;
        else
            return false;
    }

    /**
     * Result codes; this class tests only RETCODE_OK, in startLoopInThread.
     */
    public final static int RETCODE_OK = 0;
    public final static int RETCODE_CONNECTIONSTOPED = 2;
    public final static int RETCODE_REQUESTCANCELED = 1;
    public final static int RETCODE_SYSTEMERROR = -1;
    public final static int RETCODE_PARAMERROR = -2;
    public final static int RETCODE_QUEUEFULLERROR = -3;
    public final static int RETCODE_QUEUEEMPTYERROR = -4;
    public final static int RETCODE_NOTFOUND = -5;
    public final static int RETCODE_MEMORYERROR = -6;
    public final static int RETCODE_NOTINITED = -7;
    public final static int RETCODE_HASTASK = -8;
    public final static int RETCODE_CONNECTERROR = -9;
    public final static int RETCODE_SENDERROR = -10;
    public final static int RETCODE_RECVERROR = -11;
    public final static int RETCODE_RECVBUFFEREXHAUSTED = -12;
    public final static int RETCODE_RECVBADDATA = -13;
    public final static int RETCODE_FILEERROR = -14;
    public final static int RETCODE_SERVERERROR = -15;
    public final static int RETCODE_HASSTARTEDERROR = -16;
    public final static int RETCODE_AUTHFAILED = -17;
    public final static int RETCODE_NOTALIVE = -18;
    public final static int RETCODE_SERVCLOSE = -19;
    public final static int RETCODE_HEARTBEATFAILED = -20;
    public final static int RETCODE_SERVKICKOFF = -21;

    /**
     * Values carried in Message.what and switched on by PushHandler; while a CMD_EXIT is pending
     * in the queue, every other command is dropped.
     */
    public final static int CMD_EXIT = 0;
    public final static int CMD_CONFIG = 1;
    public final static int CMD_START_LOOP = 2;
    public final static int CMD_CONNECT = 3;
    public final static int CMD_SEND = 4;
    public final static int CMD_RECEIVE = 5;//push的消息
    public final static int CMD_SEND_CALLBACK = 6;
    public final static int CMD_FILE_CHANNEL = 7;
    public final static int CMD_SEND_FILE = 8;
    public final static int CMD_RECV_FILE = 9;
    public final static int CMD_DISCONNECT = 10;
    public final static int CMD_STOP_LOOP = 11;
    public final static int CMD_CANCEL = 12;
}
