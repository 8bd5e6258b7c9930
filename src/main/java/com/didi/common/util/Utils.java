/*
 * Static helpers shared across the app, grouped into text, time, city, config, device, network, UI
 * and app-state sections. Most of them read the application context from BaseApplication, so they
 * need the application to exist first. The booking-time helpers resolve the day words against
 * syncTime, which setSyncTime must refresh when the booking page opens so that "tomorrow" means
 * tomorrow from that moment. Config helpers re-read the properties file on every call.
 * lastClickTime is one value shared by every caller of isFastDoubleClick.
 */
package com.didi.common.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.TouchDelegate;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ddtaxi.common.tracesdk.TraceManager;
import com.didi.common.base.BaseApplication;
import com.didi.common.config.Preferences;
import com.didi.common.database.CityListHelper;
import com.didi.common.helper.LocationHelper;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.helper.ToastHelper;
import com.didi.common.helper.UserHelper;
import com.didi.common.model.City;
import com.didi.common.model.ExternalData;
import com.didi.common.model.SNSConfig;
import com.didi.frame.FragmentMgr;
import com.didi.frame.business.Business;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * 通用工具
 */
public class Utils {

    /** 配置文件里没有这个键时 getConfig 的返回值 */
    public static final String CONFIG_NOT_FOUND = "Not Found";

    /** 两次点击的最小间隔 */
    private static final long DOUBLE_CLICK_INTERVAL = 500;

    /** 第三方 token 的刷新间隔：十分钟 */
    private static final long TTOKEN_REFRESH_INTERVAL = 10 * 60 * 1000;

    /**
     * The index is the day offset from syncTime: 0 today, 1 tomorrow, 2 the day after.
     * getDayCalendar and getDay both rely on this order.
     */
    private static final String[] DAY_WORDS = {"今天", "明天", "后天"};

    /**
     * Exactly 11 digits starting with 1. A 12-digit number or a number with a country prefix
     * fails.
     */
    private static final Pattern PHONE_NUMBER = Pattern.compile("^1\\d{10}$");

    private static final Pattern NUMBER = Pattern.compile("^\\d+$");

    /**
     * One value for the whole app, so a click on one view can make a click on another view count
     * as a double click.
     */
    private static long lastClickTime;

    /** 预约时间的基准：进入预约页时的时间 */
    private static long syncTime = System.currentTimeMillis();

    private static Context getContext() {
        // Returns null before the application context is set, and the callers below do not check
        // for that.
        return BaseApplication.getAppContext();
    }

    // ==================================================================//
    // ***************************文本********************************//
    // ==================================================================//

    public static boolean isTextEmpty(String text) {
        return TextUtil.isEmpty(text);
    }

    /**
     * null 为空；字符串看内容，集合、Map 看元素个数
     */
    public static boolean isEmpty(Object object) {
        // Any other type, such as a number or an array, is never empty here.
        if (object == null) {
            return true;
        }
        if (object instanceof String) {
            return TextUtil.isEmpty((String) object);
        }
        if (object instanceof java.util.Collection) {
            return ((java.util.Collection<?>) object).isEmpty();
        }
        if (object instanceof java.util.Map) {
            return ((java.util.Map<?, ?>) object).isEmpty();
        }
        return false;
    }

    /**
     * 全部是数字
     */
    public static boolean isNum(String str) {
        // An empty string fails because the pattern needs at least one digit.
        return str != null && NUMBER.matcher(str).matches();
    }

    /**
     * 11 位、以 1 开头的手机号
     */
    public static boolean checkPhoneNumber(String phone) {
        // The number is trimmed before matching, so surrounding spaces are allowed.
        return phone != null && PHONE_NUMBER.matcher(phone.trim()).matches();
    }

    public static String getString(int resId) {
        return ResourcesHelper.getString(resId);
    }

    public static String encode(String str) {
        return TextUtil.encode(str);
    }

    public static String sha1(String str) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] bytes = digest.digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // %02x gives lowercase hex, so the 20-byte digest becomes 40 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * 保留两位小数，例如 12.5 显示 12.50
     */
    public static String transferToTwoDicmal(float value) {
        return transferToTwoDicmal((double) value);
    }

    public static String transferToTwoDicmal(double value) {
        // Double.toString avoids binary artifacts. The float overload widens first, so 0.1f
        // becomes 0.10000000149011612 before rounding and prints "0.10".
        return new BigDecimal(Double.toString(value)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /**
     * 秒数转成“分:秒”，例如 65 秒显示 01:05
     */
    public static String second2Min(int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        // Negative values are clamped to 0. Minutes are not capped, so 3700 gives "61:40".
        return String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * 等候时长（秒）转成“X小时Y分钟”或“Y分钟”，不足一分钟按一分钟
     */
    public static String transferTime(long seconds) {
        // Rounds up to whole minutes. 61 seconds gives "2分钟", 0 gives "0分钟", and 3600 gives 60
        // minutes, shown as "1小时0分钟".
        long minutes = (seconds + 59) / 60;
        if (minutes >= 60) {
            return (minutes / 60) + "小时" + (minutes % 60) + "分钟";
        }
        return minutes + "分钟";
    }

    /**
     * 距离（公里）保留一位小数；单位由调用处加
     */
    public static String getFormattedDistance(String km) {
        try {
            // "3.25" becomes "3.3". Text that is not a number is returned unchanged.
            return new BigDecimal(km).setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString();
        } catch (NumberFormatException e) {
            return km;
        }
    }

    public static String getUrlWithOutParam(String url) {
        if (url == null) {
            return "";
        }
        int index = url.indexOf('?');
        // Without a '?' the whole URL is returned.
        return index < 0 ? url : url.substring(0, index);
    }

    public static String getFileName(String path) {
        if (path == null) {
            return "";
        }
        // Without a '/' lastIndexOf gives -1, so the whole path is returned.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * 去掉城市名末尾的“市”，例如 北京市 -> 北京
     */
    public static String getSimpleCityName(String cityName) {
        if (TextUtil.isEmpty(cityName)) {
            return "";
        }
        if (cityName.endsWith("市")) {
            return cityName.substring(0, cityName.length() - 1);
        }
        return cityName;
    }

    // ==================================================================//
    // ***************************时间********************************//
    // ==================================================================//

    public static String formatDate(long timeMillis) {
        return TimeUtil.formatDate(timeMillis);
    }

    /**
     * 服务端时间串转毫秒，格式 yyyy-MM-dd HH:mm:ss 或 yyyy-MM-dd HH:mm，解析不了返回 0
     */
    public static long converDateToMillisecond(String date) {
        if (TextUtil.isEmpty(date)) {
            return 0;
        }
        // The longer pattern is tried first. With the short pattern first, a full "HH:mm:ss"
        // string would still parse and silently lose its seconds.
        String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"};
        for (String pattern : patterns) {
            try {
                return new SimpleDateFormat(pattern, Locale.CHINA).parse(date.trim()).getTime();
            } catch (ParseException e) {
                // 试下一种格式
            }
        }
        // An all-digit string is taken to already be milliseconds.
        if (isNum(date.trim())) {
            return Long.parseLong(date.trim());
        }
        return 0;
    }

    /**
     * 毫秒转成 {日期, 时间}，例如 {"2014-12-25", "14:30"}
     */
    public static String[] convertDateTime(long timeMillis) {
        // Both parts use the device time zone.
        Date date = new Date(timeMillis);
        return new String[] {
                new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date),
                new SimpleDateFormat("HH:mm", Locale.CHINA).format(date)};
    }

    /**
     * 记下进入预约页的时间，预约时间串里的“今天/明天/后天”相对它计算
     */
    public static void setSyncTime() {
        syncTime = System.currentTimeMillis();
    }

    /**
     * 预约时间串（“今天 14:30”、“明天 09:00”或“2014-12-25 14:30”）转毫秒
     */
    public static long stringToLong(String timeTxt) throws ParseException {
        if (TextUtil.isEmpty(timeTxt)) {
            throw new ParseException("empty time", 0);
        }
        // Splits on any whitespace. For example, "明天 09:00" gives ["明天", "09:00"]. Parts after the
        // second are ignored.
        String[] parts = timeTxt.trim().split("\\s+");
        if (parts.length < 2) {
            throw new ParseException(timeTxt, 0);
        }
        Calendar day = getDayCalendar(parts[0]);
        // Only the hour and minute are copied onto the day, and seconds and milliseconds are
        // zeroed, so the same text always gives the same millis. For example, if syncTime is 22:00
        // on some day, "明天 09:00" gives 09:00 on the next day.
        Date time = new SimpleDateFormat("HH:mm", Locale.CHINA).parse(parts[1]);
        Calendar t = Calendar.getInstance();
        t.setTime(time);
        day.set(Calendar.HOUR_OF_DAY, t.get(Calendar.HOUR_OF_DAY));
        day.set(Calendar.MINUTE, t.get(Calendar.MINUTE));
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis();
    }

    /**
     * 同 stringToLong，解析不了返回 0
     */
    public static long getTimeMillis(String timeTxt) {
        // Every parse failure becomes 0, which getDay, getDate and getTime treat as "no time".
        try {
            return stringToLong(timeTxt);
        } catch (ParseException e) {
            return 0;
        }
    }

    private static Calendar getDayCalendar(String day) throws ParseException {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(syncTime);
        for (int i = 0; i < DAY_WORDS.length; i++) {
            if (DAY_WORDS[i].equals(day)) {
                // add rolls over month and year ends correctly.
                calendar.add(Calendar.DAY_OF_MONTH, i);
                return calendar;
            }
        }
        // Anything other than a day word must be a full yyyy-MM-dd date, otherwise ParseException
        // propagates.
        calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(day));
        return calendar;
    }

    /**
     * 预约时间串中的日子：今天、明天、后天，其它日子显示星期
     */
    public static String getDay(String timeTxt) {
        long millis = getTimeMillis(timeTxt);
        if (millis == 0) {
            return "";
        }
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(syncTime);
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(millis);
        // Both sides are stripped to midnight before subtracting, so a booking late tomorrow still
        // gives diff 1. A diff of 0–2 maps to a day word. A negative diff or one of 3 or more
        // shows the weekday name from the Chinese locale.
        int diff = (int) ((stripTime(day) - stripTime(today)) / (24 * 3600 * 1000L));
        if (diff >= 0 && diff < DAY_WORDS.length) {
            return DAY_WORDS[diff];
        }
        return new SimpleDateFormat("EEEE", Locale.CHINA).format(day.getTime());
    }

    /**
     * 预约时间串中的日期，例如 12月5日
     */
    public static String getDate(Context context, String timeTxt) {
        long millis = getTimeMillis(timeTxt);
        if (millis == 0) {
            return "";
        }
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(millis);
        // Calendar months are zero-based, hence the +1.
        return (day.get(Calendar.MONTH) + 1) + context.getString(com.garvidor.didi.psnger.R.string.month)
                + day.get(Calendar.DAY_OF_MONTH) + "日";
    }

    /**
     * 预约时间串中的时刻，例如 14:30
     */
    public static String getTime(String timeTxt) {
        long millis = getTimeMillis(timeTxt);
        if (millis == 0) {
            return "";
        }
        return new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(millis));
    }

    private static long stripTime(Calendar calendar) {
        // Works on a clone so the caller's calendar keeps its time of day.
        Calendar c = (Calendar) calendar.clone();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * 圣诞节（12 月 24、25 日）
     */
    public static boolean isInChristmasDay() {
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Uses the current clock, not syncTime. MONTH is compared with the zero-based DECEMBER
        // constant.
        return calendar.get(Calendar.MONTH) == Calendar.DECEMBER && (day == 24 || day == 25);
    }

    /**
     * 距上次取第三方 token 已满十分钟，可以再取
     */
    public static boolean isLimitInTenMinute(long currentTimeMillis) {
        long last = Preferences.getInstance().getTTokenLastTime();
        // Uses >=, so exactly ten minutes since the last fetch already allows a new one.
        return currentTimeMillis - last >= TTOKEN_REFRESH_INTERVAL;
    }

    /**
     * 500 毫秒内的重复点击
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long interval = time - lastClickTime;
        // A negative interval, from the clock moving backwards, counts as a new click. A rejected
        // click does not update lastClickTime, so the window is measured from the last accepted
        // click: clicks at 0, 300 and 600 ms give accepted, rejected, accepted.
        if (interval >= 0 && interval < DOUBLE_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    // ==================================================================//
    // ***************************城市********************************//
    // ==================================================================//

    /**
     * 城市名对应的 id，找不到返回 -1
     */
    public static int getCityId(String cityName) {
        // The trailing 市 is removed before the lookup.
        return CityListHelper.getCityIdByCity(getSimpleCityName(cityName));
    }

    /**
     * 城市名对应的 id 字符串，找不到返回空串
     */
    public static String getCityIdString(String cityName) {
        int id = getCityId(cityName);
        // The -1 "not found" result becomes an empty string.
        return id == -1 ? "" : String.valueOf(id);
    }

    /**
     * 城市 id 对应的名称，找不到返回空串
     */
    public static String getCityName(String cityId) {
        City city = CityListHelper.getTaxiCityById(cityId);
        // A city found without a name is also reported as an empty string.
        return city == null || city.name == null ? "" : city.name;
    }

    /**
     * 城市的叫车方式（1 只支持文本叫车），找不到返回 0
     */
    public static int getCityType(String cityId) {
        City city = CityListHelper.getTaxiCityById(cityId);
        return city == null ? 0 : city.mType;
    }

    public static String getCurrentCityId() {
        return LocationHelper.getCurrentCityId();
    }

    private static City getCityByName(String cityName) {
        if (TextUtil.isEmpty(cityName)) {
            return null;
        }
        // Lookups always go through the Taxi city list, whatever business is active.
        return CityListHelper.getCityByName(Business.Taxi, getSimpleCityName(cityName));
    }

    public static String getCityLat(String cityName) {
        City city = getCityByName(cityName);
        return city == null ? "" : city.cityLat;
    }

    public static String getCityLng(String cityName) {
        City city = getCityByName(cityName);
        return city == null ? "" : city.cityLng;
    }

    /**
     * 城市中心点，找不到返回 null
     */
    public static LatLng getLatLngByCity(String cityName) {
        City city = getCityByName(cityName);
        // isCoordinateEmpty returns true for a usable coordinate. So null is returned when either
        // coordinate is missing, non-numeric or zero, and the parseDouble calls below cannot fail.
        if (city == null || !TextUtil.isCoordinateEmpty(city.cityLat) || !TextUtil.isCoordinateEmpty(city.cityLng)) {
            return null;
        }
        return new LatLng(Double.parseDouble(city.cityLat), Double.parseDouble(city.cityLng));
    }

    public static boolean isLocated() {
        return LocationHelper.isLocated();
    }

    /**
     * 当前城市开通了出租车服务
     */
    public static boolean isValidCity() {
        return CityListHelper.getTaxiCityById(LocationHelper.getCurrentCityId()) != null;
    }

    /**
     * 球面距离（米）
     */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double radLat1 = Math.toRadians(lat1);
        double radLat2 = Math.toRadians(lat2);
        double a = radLat1 - radLat2;
        double b = Math.toRadians(lng1) - Math.toRadians(lng2);
        // The haversine formula for the central angle between the two points in radians.
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        // Multiplies by the WGS-84 equatorial radius in meters. One degree of latitude difference
        // gives about 111319 m.
        return s * 6378137.0;
    }

    // ==================================================================//
    // ***************************配置********************************//
    // ==================================================================//

    private static Properties loadConfig() {
        // A missing file gives empty properties, so every key falls back to CONFIG_NOT_FOUND.
        Properties properties = new Properties();
        File file = new File(getContext().getFilesDir(), Constant.CONFIG_NAME);
        if (!file.exists()) {
            return properties;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            properties.load(in);
        } catch (IOException e) {
            // A read error is only logged, and whatever was loaded before it is still returned.
            LogUtil.e("load config failed: " + e);
        } finally {
            FileUtil.closeInputStream(in);
        }
        return properties;
    }

    /**
     * 从本地保存的公共配置（CommonConfig.save 写的文件）读一项，没有时返回 "Not Found"
     */
    public static String getConfig(String key) {
        // The file is read again on every call, so a newly saved config is seen at once.
        return loadConfig().getProperty(key, CONFIG_NOT_FOUND);
    }

    /**
     * 公共配置中的分享内容
     */
    public static SNSConfig getShareConfig() {
        SNSConfig config = new SNSConfig();
        String json = getConfig("wb");
        // A missing key leaves a default SNSConfig. Bad JSON is logged and the config object is
        // still returned.
        if (!CONFIG_NOT_FOUND.equals(json)) {
            try {
                config.parse(new JSONObject(json));
            } catch (JSONException e) {
                LogUtil.e("share config: " + e);
            }
        }
        return config;
    }

    /**
     * 公共配置中的商城开关
     */
    public static boolean isShowMall() {
        // Only the exact value "1" turns the mall on. A missing key reads as "Not Found", so the
        // result is false.
        return "1".equals(getConfig("showmall"));
    }

    /**
     * 车费等 H5 页面的地址加上公共参数
     */
    public static String getCommonCarUrl(String url) {
        if (TextUtil.isEmpty(url)) {
            return "";
        }
        StringBuilder sb = new StringBuilder(url);
        // A URL that already has a query string gets the extra parameters after '&'.
        sb.append(url.contains("?") ? "&" : "?");
        sb.append("token=").append(encode(Preferences.getInstance().getToken()));
        sb.append("&phone=").append(encode(Preferences.getInstance().getPhone()));
        sb.append("&appversion=").append(encode(getCurrentVersion()));
        sb.append("&lat=").append(encode(LocationHelper.getCurrentLatitudeString()));
        sb.append("&lng=").append(encode(LocationHelper.getCurrentLongitudeString()));
        return sb.toString();
    }

    // ==================================================================//
    // ***************************设备********************************//
    // ==================================================================//

    public static String getSDCardPath() {
        // The trailing separator lets callers append file names directly.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    }

    /**
     * 应用的私有目录（files 目录），别的应用读不到；带手机号、IMEI 等的日志放在这里
     */
    public static String getPrivatePath() {
        return getContext().getFilesDir().getAbsolutePath() + File.separator;
    }

    /**
     * 应用自己的目录（SD 卡上的 didi 目录），调试用的 url 文件放在这里
     */
    public static String getDidiPath() {
        return getSDCardPath() + "didi" + File.separator;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getIMEI() {
        try {
            TelephonyManager tm = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
            // The call is wrapped in try because getDeviceId can throw a SecurityException without
            // the phone-state permission. Every failure gives an empty string.
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    private static PackageInfo getPackageInfo() {
        try {
            return getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getCurrentVersion() {
        PackageInfo info = getPackageInfo();
        // A missing package info or version name gives an empty string.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode() {
        PackageInfo info = getPackageInfo();
        return info == null ? 0 : info.versionCode;
    }

    /**
     * 按数字逐段比较版本号，如 "10.0" 新于 "5.0"：v1 旧、相同、新分别返回负数、0、正数
     */
    public static int compareVersion(String v1, String v2) {
        String[] a = v1.split("\\.");
        String[] b = v2.split("\\.");
        // Missing segments count as 0, so "1.2" equals "1.2.0". Segments compare as numbers, so
        // "10.0" is newer than "5.0".
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? leadingNumber(a[i]) : 0;
            int y = i < b.length ? leadingNumber(b[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    private static int leadingNumber(String part) {
        int n = 0;
        // Reads digits only up to the first non-digit. "3beta" gives 3 and "rc1" gives 0.
        for (int i = 0; i < part.length() && Character.isDigit(part.charAt(i)); i++) {
            n = n * 10 + (part.charAt(i) - '0');
        }
        return n;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * 安装包所在路径
     */
    public static String getInstallApk(Context context) {
        return context.getApplicationInfo().sourceDir;
    }

    public static void installApk(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Opens the system package installer on the file.
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        // FLAG_ACTIVITY_NEW_TASK is required when the context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean checkUserPermission(String permission) {
        return getContext().checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 已安装的非系统应用包名，逗号分隔
     */
    public static String getAllInstalledPkg() {
        StringBuilder sb = new StringBuilder();
        List<PackageInfo> packages = getContext().getPackageManager().getInstalledPackages(0);
        for (PackageInfo info : packages) {
            // Apps flagged as system apps are skipped. A package without application info is kept.
            if (info.applicationInfo != null && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(info.packageName);
        }
        return sb.toString();
    }

    /**
     * 通讯录，每个联系人一个 JSON 串 {"name":..., "phone":...}
     */
    public static String[] getContacts(Context context) {
        List<String> list = new ArrayList<String>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[] {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
            // A null cursor gives an empty array. An exception while reading stops the loop, and
            // the contacts gathered so far are still returned.
            while (cursor != null && cursor.moveToNext()) {
                JSONObject json = new JSONObject();
                json.put("name", cursor.getString(0));
                json.put("phone", cursor.getString(1));
                list.add(json.toString());
            }
        } catch (Exception e) {
            LogUtil.e("getContacts: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list.toArray(new String[list.size()]);
    }

    // ==================================================================//
    // ***************************网络********************************//
    // ==================================================================//

    private static NetworkInfo getActiveNetwork() {
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a connectivity service the active network is null, which every caller treats as
        // no network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected() {
        NetworkInfo info = getActiveNetwork();
        return info != null && info.isConnected();
    }

    /**
     * 网络类型：WIFI、2G、3G、4G，没有网络为 NONE
     */
    public static String getNetworkType() {
        NetworkInfo info = getActiveNetwork();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        // The listed older radio types count as 2G and LTE as 4G. Every other subtype, unknown
        // ones included, is reported as 3G.
        switch (info.getSubtype()) {
        case TelephonyManager.NETWORK_TYPE_GPRS:
        case TelephonyManager.NETWORK_TYPE_EDGE:
        case TelephonyManager.NETWORK_TYPE_CDMA:
        case TelephonyManager.NETWORK_TYPE_1xRTT:
        case TelephonyManager.NETWORK_TYPE_IDEN:
            return "2G";
        case TelephonyManager.NETWORK_TYPE_LTE:
            return "4G";
        default:
            return "3G";
        }
    }

    /**
     * 接入点类型：wifi，或移动网络的 apn 名（小写）
     */
    public static String getCurrentApnType() {
        NetworkInfo info = getActiveNetwork();
        if (info == null) {
            return "";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        String extra = info.getExtraInfo();
        // Locale.US keeps lowercasing independent of the device language.
        return extra == null ? "" : extra.toLowerCase(Locale.US);
    }

    // ==================================================================//
    // ***************************界面********************************//
    // ==================================================================//

    public static int getWindowWidth(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public static int getWindowHeight(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    public static void showInputMethod(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            // Focus is requested first so the keyboard attaches to this view.
            view.requestFocus();
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideInputMethod(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 扩大控件的点击区域，上下左右各 size 像素
     */
    public static void enlargeHitRect(final View view, final int size) {
        final View parent = (View) view.getParent();
        if (parent == null) {
            return;
        }
        // Posted so it runs after layout, when the hit rectangle has real bounds. A parent holds
        // one touch delegate, so enlarging another child of the same parent replaces this one.
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect rect = new Rect();
                // The hit rectangle is in the parent's coordinates, which is what TouchDelegate
                // expects.
                view.getHitRect(rect);
                rect.left -= size;
                rect.top -= size;
                rect.right += size;
                rect.bottom += size;
                parent.setTouchDelegate(new TouchDelegate(rect, view));
            }
        });
    }

    /**
     * 桌面图标上的未读数角标
     */
    public static void Superscript(int count) {
        Context context = getContext();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null || launch.getComponent() == null) {
            return;
        }
        // The broadcast carries the count, package and launcher activity class. It only has an
        // effect on launchers that listen for this action.
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launch.getComponent().getClassName());
        context.sendBroadcast(intent);
    }

    // ==================================================================//
    // ***************************应用********************************//
    // ==================================================================//

    /**
     * 应用进程在前台
     */
    public static boolean isAppFront(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only the process named after the package, the main process, is checked.
            if (process.processName.equals(context.getPackageName())) {
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    /**
     * 最上面的任务属于 packageName
     */
    @SuppressWarnings("deprecation")
    public static boolean isAppTopFront(Context context, String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the topmost task is requested.
        List<ActivityManager.RunningTaskInfo> tasks = am == null ? null : am.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty()) {
            return false;
        }
        ComponentName top = tasks.get(0).topActivity;
        return top != null && top.getPackageName().equals(packageName);
    }

    /**
     * 应用进程还在
     */
    public static boolean isMyAppRunning(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.processName.equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 重新进入首页（当前订单已不存在时）
     */
    public static void appRestart() {
        Context context = getContext();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            return;
        }
        // CLEAR_TOP removes activities above the launch activity if it is already in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * 首页时没有未结束的订单，可以接受外部（语音助手等）的叫车
     */
    public static boolean isValidCall() {
        return FragmentMgr.getInstance().isRealtimeFragment();
    }

    /**
     * 外部应用带来的叫车数据：按登录状态和叫车类型分派
     * orderType 0 语音叫车，2 回家，3 去公司，其它进入首页
     */
    public static void dispatchBiz(ExternalData data, boolean isSupportVoice, ExternalData.ExternalListener listener) {
        // A null listener gets nothing. Null data gets error() before anything is logged.
        if (listener == null) {
            return;
        }
        if (data == null) {
            listener.error();
            return;
        }
        listener.log();
        // Login is checked before the order type, so a user who is not logged in always goes to
        // login.
        if (!UserHelper.hasLogin()) {
            listener.goLogin();
            return;
        }
        switch (data.orderType) {
        case 0:
            // A voice request without voice support or without a recording path falls back to the
            // main page.
            if (isSupportVoice && !TextUtil.isEmpty(data.voicePath)) {
                listener.confirm();
            } else {
                listener.goMainPage();
            }
            break;
        case 2:
            listener.goHome();
            break;
        case 3:
            listener.goCommpany();
            break;
        default:
            listener.goMainPage();
            break;
        }
    }

    /**
     * 以手机号开始轨迹上报
     */
    public static void startTraceService(String phone) {
        if (TextUtil.isEmpty(phone)) {
            return;
        }
        TraceManager.getInstance(getContext()).startTrace(phone);
    }

    /**
     * 去微信确认免密支付：打开微信，没装微信时提示
     */
    public static void weixinPayCheck(Activity activity) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, Constant.WEIXIN_TAXI_APP_ID);
        // Without WeChat installed only a toast is shown. Otherwise its launch activity is opened,
        // if it has one.
        if (!api.isWXAppInstalled()) {
            ToastHelper.showShortInfo("未安装微信");
            return;
        }
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
        if (intent != null) {
            activity.startActivity(intent);
        }
    }

    /**
     * 顺风车模块的事件，带标签发到 EventBus
     */
    public static void postBtsEvent(Object event, String tag) {
        // Only subscribers registered for this tag receive the event.
        EventBus.getDefault().post(event, tag);
    }
}
