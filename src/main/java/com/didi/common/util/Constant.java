/*
 * Holds app-wide values in one class: fixed keys and names, file and log directory names, web URLs
 * built from a changeable static host, device identifiers read once, and flags that screens share
 * while the app runs. Static fields are set in the order they appear, when the class is first
 * used. The device values and SD card paths are read at that moment, so they need the application
 * context to be ready. setStaticHost is the one place that rebuilds the host-based URLs, and
 * callers read the public fields directly.
 */
package com.didi.common.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.didi.common.base.BaseApplication;
import com.didi.common.model.ActivityData;
import com.didi.common.model.CommonVirtualMobile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.UUID;

/**
 * 全局常量和运行中共享的状态
 */
public class Constant {

    // ==================================================================//
    // ***************************密钥********************************//
    // ==================================================================//

    /** 请求签名用的 key */
    public static final String SIGN_KEY = "SIGN_KEY_PLACEHOLDER";

    /** 地图服务 key */
    public static final String MAP_KEY = "MAP_KEY_PLACEHOLDER";

    /** TalkingData 推广统计 key */
    public static final String TD_CPA_KEY = "TD_CPA_KEY_PLACEHOLDER";

    public static final String WEIXIN_TAXI_APP_ID = "YOUR_WEIXIN_APP_ID";

    public static final String WEIXIN_CAR_APP_ID = "YOUR_WEIXIN_CAR_APP_ID";

    public static final String WEIXIN_TAXI_USER_NAME = "YOUR_WEIXIN_USER_NAME";

    /** 华为渠道号 */
    public static final String HUAWEI_CHANNEL = "huawei";

    // ==================================================================//
    // ***************************文件********************************//
    // ==================================================================//

    /** 公共配置文件名（应用 files 目录下） */
    public static final String CONFIG_NAME = "didi_config.properties";

    /** 老版本的配置文件名 */
    public static final String CONFIG_NAME_OLD = "config.properties";

    /** 以下目录：打点日志、网络日志在应用私有目录下（Utils.getPrivatePath），调试日志在 SD 卡根目录下 */
    public static final String TRACE_LOG_DIR = "didi" + File.separator + "tracelog";

    public static final String NET_LOG_DIR = "didi" + File.separator + "netlog";

    public static final String DEBUG_LOG_DIR = "didi" + File.separator + "debuglog";

    /** 公告图片目录，每个业务一个 */
    public static final String ANNOUNCEMENT_TAXI_IMG = Utils.getSDCardPath() + "didi" + File.separator
            + "announcement" + File.separator + "taxi";

    /**
     * Like the taxi path, this is built once at class load by placing Utils.getSDCardPath()
     * directly in front of "didi".
     */
    public static final String ANNOUNCEMENT_CAR_IMG = Utils.getSDCardPath() + "didi" + File.separator
            + "announcement" + File.separator + "car";

    public static final String ANNOUNCEMENT_FLIER_IMG = Utils.getSDCardPath() + "didi" + File.separator
            + "announcement" + File.separator + "flier";

    public static final String ANNOUNCEMENT_DDRIVE_IMG = Utils.getSDCardPath() + "didi" + File.separator
            + "announcement" + File.separator + "ddrive";

    // ==================================================================//
    // ***************************网页********************************//
    // ==================================================================//

    /** 静态网页的主机，调试时由调试 url 文件给出（MainActivity.urlDebug 调 setStaticHost） */
    public static String STATIC_HOST = "http://static.taxiapp.example/";

    /** 网页的公共前缀 */
    public static String URL;

    /**
     * Built once from the host in effect at class load. setStaticHost reassigns neither this nor
     * MY_MALL_WEB_URL_RELEASE, so both keep the first host after a change.
     */
    public static String MY_ACCOUNT_WEB_URL = STATIC_HOST + "account/index.html";

    public static String MY_MALL_WEB_URL_RELEASE = STATIC_HOST + "mall/index.html";

    /** 发现页的测试地址，调试 url 文件给出，为空时用正式地址 */
    public static String FOUND_TEST_URL = "";

    /**
     * This and the other unassigned URL fields here are filled by the static block's setStaticHost
     * call and updated by every later call.
     */
    public static String MY_TICKET_RULES_WEB_URL;

    public static String NOTICE_MESSAGELIST_URL;

    /** 查询有无新消息，在 common 主机上，调试时随调试 url 文件的 common 主机改变（MainActivity.urlDebug） */
    public static String NOTICE_QUERYHASNEWMSG = "http://common.taxiapp.example/notice/hasnewmsg";

    public static String CARPOOL_RESPONSER_CANCELORDER;

    public static String CARPOOL_TRIPPAYINFO;

    public static String CARPOOL_TRIPPAYINFO_LASTLY;

    public static String ENTRIPRISE_REMIMBURSEMENT;

    public static String ENTRIPRISE_REMIMBURSEMENT_RULES;

    public static String LAW_ITEMS_WEB_URL;

    public static String NOUN_DEFINED_WEB_URL;

    public static String RISK_NOTIFY_WEB_URL;

    public static String SPECIAL_STATEMENT_WEB_URL;

    public static String SPEICAL_TIPS_WEB_URL;

    public static String TAXI_SERVICE_TERM_WEB_URL;

    public static String TAXI_USER_ITEMS_WEB_URL;

    public static String SETUP_GUIDEBOOK_CAR;

    public static String SETUP_GUIDEBOOK_FLIER;

    /** 版本介绍页，后面接版本号和 .html */
    public static String VERSION_INTRODUCTION_WEB_URL;

    static {
        // Runs after the fields declared above it, so the unassigned URL fields have values before
        // other code can read them. Fields declared after this block are set next.
        setStaticHost(STATIC_HOST);
    }

    /** 换静态网页的主机，其上的网页地址随之改变 */
    public static void setStaticHost(String host) {
        // Paths are appended straight to the host, so the host must end with '/'. For example,
        // host "h/" gives URL "h/pinche/" and NOTICE_MESSAGELIST_URL "h/notice/list.html".
        STATIC_HOST = host;
        URL = host + "pinche/";
        MY_TICKET_RULES_WEB_URL = host + "ticket/rules.html";
        NOTICE_MESSAGELIST_URL = host + "notice/list.html";
        CARPOOL_RESPONSER_CANCELORDER = host + "carpool/cancelorder.html";
        CARPOOL_TRIPPAYINFO = host + "carpool/trippayinfo.html";
        CARPOOL_TRIPPAYINFO_LASTLY = host + "carpool/trippayinfo_lastly.html";
        ENTRIPRISE_REMIMBURSEMENT = host + "enterprise/reimbursement.html";
        ENTRIPRISE_REMIMBURSEMENT_RULES = host + "enterprise/rules.html";
        LAW_ITEMS_WEB_URL = host + "agreement/law.html";
        NOUN_DEFINED_WEB_URL = host + "agreement/noun.html";
        RISK_NOTIFY_WEB_URL = host + "agreement/risk.html";
        SPECIAL_STATEMENT_WEB_URL = host + "agreement/statement.html";
        SPEICAL_TIPS_WEB_URL = host + "agreement/tips.html";
        TAXI_SERVICE_TERM_WEB_URL = host + "agreement/service.html";
        TAXI_USER_ITEMS_WEB_URL = host + "agreement/user.html";
        SETUP_GUIDEBOOK_CAR = host + "guide/car.html";
        SETUP_GUIDEBOOK_FLIER = host + "guide/flier.html";
        VERSION_INTRODUCTION_WEB_URL = host + "version/";
    }

    // ==================================================================//
    // ***************************长连接*******************************//
    // ==================================================================//

    /** 调试时的长连接地址和端口，调试 url 文件给出，为空时用配置下发的地址 */
    public static String PUSH_TEST_URL = "";

    public static String PUSH_TEST_PORT = "";

    // ==================================================================//
    // ***************************设备********************************//
    // ==================================================================//

    public static final String ANDROID_ID = getAndroidId();

    /**
     * Wi-Fi MAC read at class load. It is empty when the Wi-Fi service, the connection info or the
     * address is missing, or when the read throws.
     */
    public static final String MAC = getMac();

    /**
     * Serial value from /proc/cpuinfo, read once at class load; empty when the value is absent or
     * the file cannot be read.
     */
    public static final String CPU_ID = getCpuId();

    /** 设备序列号的 MD5 */
    public static final String MD5_SERIALNO = MD5.toMD5(Build.SERIAL == null ? "" : Build.SERIAL);

    /** 屏幕分辨率，宽*高 */
    public static final String SCREEN_PIXELS = getScreenPixels();

    /** 本次启动的会话 id，写进埋点日志 */
    public static final String TRACELOG_SESSIONID = UUID.randomUUID().toString();

    // ==================================================================//
    // ***************************运行状态******************************//
    // ==================================================================//

    /** 出租车订单当前状态，-1 表示没有进行中的订单 */
    public static int TaxiOrderType = -1;

    /** 等待应答时的请求次数 */
    public static int REQUEST_CNT = 0;

    /** 有没有可发送的预约订单 */
    public static boolean isBookingSendable = false;

    /** 预约页是否要清空留言 */
    public static boolean isClearRemark = false;

    /** 当前城市关闭了文本输入 */
    public static boolean isCloseInput = false;

    /** 当前城市关闭了留言 */
    public static boolean isColseRemark = false;

    /** 从 O2O 页面进入 */
    public static boolean isFromO2o = false;

    /** 预装版本：首次使用要先确认定位、网络权限 */
    public static boolean isPreRom = false;

    /** 由外部应用拉起 */
    public static boolean isComeFromExtend = false;

    /** 用户已确认过权限提示 */
    public static boolean isCheck = false;

    /** 专车下单的地区码 */
    public static String telCode = "";

    /** 菜单活动入口的数据 */
    public static ActivityData actyData = new ActivityData();

    /** 虚拟号码的配置 */
    public static CommonVirtualMobile virutalMobile = new CommonVirtualMobile();

    /**
     * Every context-based device lookup goes through BaseApplication's application context, so
     * those fields depend on it being set before Constant loads.
     */
    private static Context getContext() {
        return BaseApplication.getAppContext();
    }

    /**
     * A null id and any exception, including one from a missing context, both turn into an empty
     * string.
     */
    private static String getAndroidId() {
        try {
            String id = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    private static String getMac() {
        try {
            WifiManager wifi = (WifiManager) getContext().getSystemService(Context.WIFI_SERVICE);
            // Each step is checked for null, so a missing service or connection gives an empty
            // string instead of an exception.
            WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
            String mac = info == null ? null : info.getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * /proc/cpuinfo 中的 Serial，读不到为空
     */
    private static String getCpuId() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                // Only the first line starting with "Serial" counts. The value is the text after
                // its first colon, trimmed, so "Serial : X" gives "X", and a line with no colon
                // gives an empty string.
                if (line.startsWith("Serial")) {
                    int index = line.indexOf(':');
                    return index < 0 ? "" : line.substring(index + 1).trim();
                }
            }
        } catch (IOException e) {
            // 没有权限或文件不存在
        } finally {
            // Runs on the early return inside the loop too, so the reader is closed on every path.
            FileUtil.closeInputStream(reader);
        }
        // Reached when no Serial line exists or reading fails partway.
        return "";
    }

    private static String getScreenPixels() {
        try {
            DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
            // Width and height in pixels joined by '*', for example 1080*1920; any failure gives
            // an empty string.
            return dm.widthPixels + "*" + dm.heightPixels;
        } catch (Exception e) {
            return "";
        }
    }
}
