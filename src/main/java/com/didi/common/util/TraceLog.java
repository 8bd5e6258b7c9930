/*
 * Collects analytics events as records of bracketed key=value fields, queues them in memory, and
 * appends them to traceLog.log in the app's private trace directory. The two add methods reject
 * empty or suspect event ids. They forward the id to TCAgent.onEvent unless it starts with
 * "suuid", and queue a record built by formatLog with extra text appended. saveLog empties the
 * queue and tags each record with a sequence number kept in Preferences. Before that it writes a
 * device-wide commonlog record if none has been written in this process or the last one is over 10
 * hours old. release drops queued records without writing them.
 */
package com.didi.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.didi.common.base.BaseApplication;
import com.didi.common.config.Preferences;
import com.didi.common.helper.LocationHelper;
import com.garvidor.didi.lib.SecurityLib;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ConcurrentLinkedQueue;

public class TraceLog {

    /**
     * A concurrent queue, so callers on any thread can add while saveLog polls.
     */
    private static ConcurrentLinkedQueue<String> logCacheList = new ConcurrentLinkedQueue<String>();
    /**
     * Zero means no commonlog record has been written yet in this process; being static, it starts
     * at zero again with each process.
     */
    private static long lastUpdateCommonLogTime = 0;
    /**
     * Built once at class load from the app's private path; writeToSdCard creates the directory
     * when needed.
     */
    private static String fileName = Utils.getPrivatePath() + Constant.TRACE_LOG_DIR;

    public static void addLog(final String eventId, final String... tags) {
        if (isInvalidLog(eventId)) {
            return;
        }

        // TCAgent gets only the id, not the tags; ids starting with suuid are still queued
        // locally.
        if (BaseApplication.getAppContext() != null && !eventId.startsWith("suuid")) {
            TCAgent.onEvent(BaseApplication.getAppContext(), eventId);
        }

        String content = "";
        // Tags are joined with no separator, so tags "a" and "b" add "ab" after the last closing
        // bracket of the record.
        if (tags.length > 0) {
            for (String str : tags) {
                content += str;
            }
        }
        String packageLog = formatLog(eventId) + content;
        logCacheList.add(packageLog);
    }

    public static void addLogByCustom(final String eventId, final String custom) {
        if (isInvalidLog(eventId)) {
            return;
        }

        // Unlike addLog, the record is queued before the event is forwarded, and custom is
        // appended as given; a null custom becomes the text null.
        String packageLog = formatLog(eventId) + custom;
        logCacheList.add(packageLog);

        if (BaseApplication.getAppContext() != null && !eventId.startsWith("suuid")) {
            TCAgent.onEvent(BaseApplication.getAppContext(), eventId);
        }
    }

    @SuppressLint("SimpleDateFormat")
    private static String dataFormat() {
        return new SimpleDateFormat("yyyyMMddHHmmss")
                .format(new Date());
    }

    private static boolean isInvalidLog(final String eventId) {
        if (TextUtil.isEmpty(eventId)
                || eventId.indexOf("&#") > -1
                || eventId.indexOf("http://") > -1
                ) {
            return true;
        }
        return false;
    }

    private static String formatLog(final String eventId) {
        Preferences pref = Preferences.getInstance();
        StringBuilder formatSb = new StringBuilder();

        // Every field is written as [key=value] after a ### marker, and the values are read now,
        // so time, city and location describe the moment the event was added rather than the
        // moment it is saved.
        formatSb.append("###");

        formatSb.append("[eventType=").append("102").append("]");
        formatSb.append("[eventTypeStr=").append(eventId).append("]");
        formatSb.append("[sessionid=").append(Constant.TRACELOG_SESSIONID).append("]");
        formatSb.append("[area=").append(pref.getCurrentCityId()).append("]");
        formatSb.append("[phone=").append(pref.getPhone()).append("]");
        formatSb.append("[imei=").append(Utils.getIMEI()).append("]");
        formatSb.append("[deviceid=").append(SecurityLib.getDeviceId()).append("]");
        formatSb.append("[deviceType=").append(Utils.getModel()).append("]");
        formatSb.append("[appKey=").append("taxiPassengerAndroid").append("]");
        formatSb.append("[osName=").append("AndroidOS").append("]");
        formatSb.append("[osVersion=").append(Build.VERSION.RELEASE).append("]");
        formatSb.append("[appversion=").append(Utils.getCurrentVersion()).append("]");
        formatSb.append("[time=").append(dataFormat()).append("]");
        formatSb.append("[channel=").append(MarketChannelHelper.getChannelID()).append("]");
        formatSb.append("[lng=").append(LocationHelper.getCurrentLongitudeString()).append("]");
        formatSb.append("[lat=").append(LocationHelper.getCurrentLatitudeString()).append("]");

        return formatSb.toString();
    }

    private static String getCommonLog() {
        // The application context is used without the null check the add methods make, so it must
        // already be set when saveLog runs.
        TelephonyManager tm = (TelephonyManager) BaseApplication.getAppContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        String imsi = tm.getSubscriberId();
        Preferences pref = Preferences.getInstance();
        StringBuilder formatSb = new StringBuilder();

        formatSb.append("###");

        formatSb.append("[eventType=").append("102").append("]");
        formatSb.append("[eventTypeStr=").append("commonlog").append("]");
        formatSb.append("[sessionid=").append(Constant.TRACELOG_SESSIONID).append("]");        // session id
        formatSb.append("[installedpkg=").append(Utils.getAllInstalledPkg()).append("]");
        // A window 1080 wide and 1920 high gives [pix=1080*1920].
        formatSb.append("[pix=").append(WindowUtil.getWindowWidth()).append("*")
                .append(WindowUtil.getWindowHeight()).append("]");
        formatSb.append("[imsi=").append(imsi).append("]");                        // imsi
        formatSb.append("[net=").append(Utils.getNetworkType()).append("]");
        formatSb.append("[area=").append(pref.getCurrentCityId()).append("]");
        formatSb.append("[phone=").append(pref.getPhone()).append("]");
        formatSb.append("[imei=").append(Utils.getIMEI()).append("]");
        formatSb.append("[deviceid=").append(SecurityLib.getDeviceId()).append("]");
        formatSb.append("[deviceType=").append(Utils.getModel()).append("]");
        formatSb.append("[appKey=").append("taxiPassengerAndroid").append("]");
        formatSb.append("[osName=").append("AndroidOS").append("]");
        formatSb.append("[osVersion=").append(Build.VERSION.RELEASE).append("]");
        formatSb.append("[appversion=").append(Utils.getCurrentVersion()).append("]");
        formatSb.append("[time=").append(dataFormat()).append("]");
        formatSb.append("[channel=").append(MarketChannelHelper.getChannelID()).append("]");
        formatSb.append("[lng=").append(LocationHelper.getCurrentLongitudeString()).append("]");
        formatSb.append("[lat=").append(LocationHelper.getCurrentLatitudeString()).append("]");

        return formatSb.toString();
    }

    /**
     * Queued records are discarded without being written; the stored sequence number stays as it
     * is.
     */
    public static void release() {
        logCacheList.clear();
    }

    public static void saveLog() {
        // Numbering continues from the stored value, so sequence ids keep rising across saves and
        // across restarts.
        long seqId = Preferences.getInstance().getTraceLogSegid();

        // common log is written at most once every 10 hours
        if (lastUpdateCommonLogTime == 0
                || Math.abs(System.currentTimeMillis() - lastUpdateCommonLogTime) > 10 * 60 * 60 * 1000) {
            // 10*60*60*1000 is 36,000,000 ms, and Math.abs also triggers a write when the clock
            // has moved back by more than that; this record gets no seqid.
            writeToSdCard(getCommonLog());
            lastUpdateCommonLogTime = System.currentTimeMillis();
        }

        String str;
        // poll removes as it reads, so records added while the loop runs are written in the same
        // pass; with a stored 41, the records get 42, 43 and so on.
        while ((str = logCacheList.poll()) != null) {
            writeToSdCard(str + "[seqid=" + (++seqId) + "]");
        }

        // Stored once after the loop, so the saved value equals the last number written in this
        // pass.
        Preferences.getInstance().setTraceLogSeqid(seqId);
    }

    private static void writeToSdCard(String str) {
        FileOutputStream out = null;
        OutputStreamWriter os = null;
        try {
            File dir = new File(fileName);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // Reopened in append mode for each record, and the writer uses the platform's default
            // charset; on failure the stack trace is printed and the record is lost, because it
            // has already left the queue.
            out = new FileOutputStream(fileName + File.separator + "traceLog.log", true);
            os = new OutputStreamWriter(out);
            os.write(str + "\n");
            os.flush();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                    if (os != null) {
                        os.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
