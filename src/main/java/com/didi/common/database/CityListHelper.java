/*
 * Reads and writes city configuration kept by a content provider in four tables: cities, the city
 * index, taxi hot cities and car hot cities. Each table is replaced wholesale by a background
 * batch insert and read back through cursors whose selections are built by string concatenation.
 * Single-city lookups by id or name go through a static in-memory cache keyed by the id or name
 * plus the business name, and price and wait-time lists parsed from comma-separated columns are
 * cached the same way. On top of these lookups it answers per-city questions such as whether cars,
 * input or remarks are enabled, and keeps a car-available flag whose soft-referenced listeners are
 * notified by setCarAvailable. It also decides which business tabs are shown, based on preference
 * switches.
 */
package com.didi.common.database;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.didi.beatles.helper.BtsSharedPrefsMgr;
import com.didi.car.model.CarGuideFlag;
import com.didi.common.base.BaseApplication;
import com.didi.common.config.Preferences;
import com.didi.common.model.CarHotCity;
import com.didi.common.model.City;
import com.didi.common.model.CityIndex;
import com.didi.common.model.TaxiHotCity;
import com.didi.common.util.LogUtil;
import com.didi.common.util.TextUtil;
import com.didi.common.util.TraceDebugLog;
import com.didi.common.util.Utils;
import com.didi.ddrive.helper.DriveAbilityHelper;
import com.didi.frame.FragmentMgr;
import com.didi.frame.business.Business;
import com.didi.frame.business.redirector.RedirectEngine;
import com.didi.frame.departure.DepartureHelper;
import com.didi.frame.switcher.SwitcherHelper;
import com.didi.frame.switcher.SwitcherPanel;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All state is static and lives for the process; no method here synchronizes, so the caches and
 * listener map are shared by whichever threads call in.
 */
public class CityListHelper {
    /**
     * Selections are built by appending raw text to these prefixes, so ids must be numeric text
     * and names must pass through escapeQuotes before being wrapped in quotes.
     */
    private static final String SEARCH_WHERE = "city_id=";

    /**
     * Name prefixes are completed with a quoted '%name' pattern; with only a leading wildcard,
     * 'jing' matches any open-taxi city whose name ends in "jing", and the first row returned
     * wins.
     */
    private static final String SEARCH_CITY = " open_taxi=1 and city_name like ";

    private static final String TAXI_SEARCH_WHERE = " open_taxi=1 and city_id=";

    private static final String TAXI_SEARCH_WHERE_BY_NAME = " open_taxi=1 and city_name like ";

    /**
     * URIs of the city, city index, taxi hot city and car hot city tables; all share the authority
     * string that the insert methods pass to applyBatch.
     */
    private static Uri cityUri = Uri.parse("content://com.diditaxi.psnger/city");
    
    private static Uri cityIndexUri = Uri.parse("content://com.diditaxi.psnger/city_index");
    private static Uri cityTaxiUri = Uri.parse("content://com.diditaxi.psnger/taxi_hot_city");
    private static Uri cityCarUri = Uri.parse("content://com.diditaxi.psnger/car_hot_city");
    //是否有车
    private static boolean carAvailable = true;
    
    /**
     * Recomputes the flag only when a departure is in use and present; otherwise it returns the
     * last stored value, which starts true or was set by setCarAvailable. An empty or "0" city id,
     * or an id with no row, counts as available, and only a found city with openCar other than 1
     * makes it false. Updating the flag here does not notify listeners.
     */
    public  static boolean isCarAvailable() {
        if(DepartureHelper.isUseDepart() && DepartureHelper.getDepart() != null) {
            String cityId = DepartureHelper.getDepart().cityId;
            if(TextUtil.isEmpty(cityId) || "0".equals(cityId.trim())) {
                carAvailable = true;
            } else {
                City city = getCityByIdForCarAvailable(cityId);
                if(city == null) {
                    carAvailable = true;
                } else {
                  carAvailable = (city.openCar==1);
                }
            }
        }
        return carAvailable;
    }
    
    /**
     * Unlike isCarAvailable, this path stores the value and then pushes it to every live listener
     * through notifyCarAvailabelChange.
     */
    public static void setCarAvailable(boolean isCarAvailable) {
        carAvailable = isCarAvailable;
        notifyCarAvailabelChange(carAvailable);
    }
    
    private static final String CAR_SEARCH_WHERE = " open_car=1 and city_id=";
    
    private static final String CAR_SEARCH_WHERE_BY_NAME = " open_car=1 and city_name like ";

    /**
     * Snapshot taken by setOpenCarForBookingCity, starting false; it is not refreshed until that
     * method is called again.
     */
    private static boolean isOpenCar = false;
    public static void setOpenCarForBookingCity(String cityId){
        isOpenCar = getOpenCarByCityId(cityId);
    }
    public static boolean isOpenCarForBookingCity(){
        return isOpenCar;
    }
    
    // 根据后去的城市信息判断当前城市是否有车
    public static boolean getOpenCarByCityId(String cityId) {
        LogUtil.d("getOpenCarByCityId="+cityId);
        City city = getCityByIdForCarAvailable(cityId);
        if(city != null) {
            LogUtil.d("getOpenCarByCityId="+city);
            TraceDebugLog.debugLog("cityid:"+cityId+" city:"+city);
            if(city.openCar != 1){
                return false;
            }
        }
        return true;
    }
    
    // 根据address返回的城市，判断当前城市是否有车
    public static boolean getOpenCarByCurrentCity(){
        int id = Utils.getCityId(Preferences.getInstance().getCurrentCity());
        //增加通过city name查询city id的逻辑
        if(id == -1) {
            City city = getCityByName(Business.Taxi, Preferences.getInstance().getCurrentCity());
            if(city != null) {
                LogUtil.d("---------------city id db:"+city.cityID+" city:"+city.name);
                id = city.cityID;
            } else {
                String cityId = Preferences.getInstance().getCurrentCityId();
                if(!TextUtils.isEmpty(cityId)) {
                    // Integer.parseInt throws NumberFormatException if the stored id is not
                    // numeric text.
                    id = Integer.parseInt(cityId);
                }
            }
        }
        // If every step fails, id stays -1 and "-1" is queried; that still yields true unless a
        // row with id -1 exists with car closed.
        return getOpenCarByCityId(id+"");
    }
    
    /**
     * Used as a single slot: only one fixed key is ever written, so the map holds at most one
     * flag.
     */
    private static Map<String, CarGuideFlag> hashmapCityGuideFlag = new HashMap<String, CarGuideFlag>();
    private static final String CAR_GUIDE_FLAG = "car_guide_flag";
    public static void addCityGuideFlag(CarGuideFlag flag){
        // Clearing before put drops any earlier flag; a null flag is stored as is and read back as
        // null.
        hashmapCityGuideFlag.clear();
        hashmapCityGuideFlag.put(CAR_GUIDE_FLAG, flag);
    }
    
    public static CarGuideFlag getCityGuideFlag(){
        return hashmapCityGuideFlag.get(CAR_GUIDE_FLAG);
    }
    
    public static City getCarCityById(String id) {
        City city = getCityById(Business.Car, id);
        LogUtil.d("showCar2="+city);
        return city;
    }
    
    //商务类的filter
    public static City getCityByIdForCarAvailable(String id) {
        if(TextUtil.isEmpty(id)) {
            return null;
        }
        City city = getCacheCityById(id+Business.Car.name());
        if(city != null) {
            return city;
        }
        String where = SEARCH_WHERE + id;
        Cursor cursor = BaseApplication.getAppContext().
                getContentResolver().query(cityUri, null, where, null, null);
        
        if(cursor != null) {
            if(cursor.moveToFirst()) {
                // The row is parsed before the cursor is closed; when no row matches, city keeps
                // its null from the cache miss.
                city = parseCursorToCity(cursor);
                if(city != null && city.openCar == 1){
                    setCacheCityById(id+Business.Car.name(), city);
                    LogUtil.d("showCar2="+city.toString());
                }
            }
            cursor.close();
        }
        return city;
    }
    
    public static City getTaxiCityById(String id) {
        return getCityById(Business.Taxi, id);
    }
    
    /**
     * Returns the id of the first open-taxi city whose name ends with cityName, or -1 for an empty
     * name or no match.
     */
    public static int getCityIdByCity(String cityName) {
        if(TextUtil.isEmpty(cityName)){
            return -1;
        }
        int id = -1;
        // Quotes in the name are doubled so the literal stays closed, e.g. O'Hara becomes
        // '%O''Hara'.
        String where = SEARCH_CITY + "'%" + escapeQuotes(cityName) + "'";
        Cursor cursor =  BaseApplication.getAppContext().getContentResolver().query(cityUri, null, where, null, null);
        if(cursor != null) {
            if(cursor.moveToFirst()) {
                id = cursor.getInt(cursor.getColumnIndex("city_id"));
            }
            cursor.close(); 
        }
        return id;
    }
    
    /**
     * Cache first, then one query with the business filter; a found row is cached under id plus
     * business name, so "12Taxi" and "12Car" are separate entries for the same city.
     */
    public static City getCityById(Business business, String id) {
        if(TextUtil.isEmpty(id)){
            return null;
        }
        City city = getCacheCityById(id+business.name());
        if(city != null) {
            return city;
        }
        String where = "";
        if(Business.Taxi.toString().equals(business.name())) {
            where = TAXI_SEARCH_WHERE;
        } else if(Business.Car.toString().equals(business.name()) || Business.Flier.toString().equals(business.name())) {
            where = CAR_SEARCH_WHERE;
        }
        where = where + id;
        Cursor cursor =BaseApplication.getAppContext().getContentResolver().query(cityUri, null, where, null, null);
        if(cursor != null) {
            if(cursor.moveToFirst()) {
                city = parseCursorToCity(cursor);
                if(city != null) {
                    setCacheCityById(id+business.name(), city);
                    LogUtil.d("showCar2="+city.toString());
                }
            }
            cursor.close();
        }
        return city;
    }
    
    /**
     * Name keys share cacheCityMap with the id keys of getCityById, so a name made only of digits
     * would share an entry with the id of that number.
     */
    public static City getCityByName(Business business, String cityName) {
        City city = getCacheCityById(cityName+business.name());
        if(city != null) {
            return city;
        }
        String where = "";
        if(Business.Taxi.toString().equals(business.name())) {
            where = TAXI_SEARCH_WHERE_BY_NAME;
        } else if(Business.Car.toString().equals(business.name()) || Business.Flier.toString().equals(business.name())) {
            where = CAR_SEARCH_WHERE_BY_NAME;
        }
        where = where + "'%" + escapeQuotes(cityName) + "'";
        Cursor cursor = BaseApplication.getAppContext().getContentResolver().query(cityUri, null, where, null, null);
        if(cursor != null) {
            if(cursor.moveToFirst()) {
                city = parseCursorToCity(cursor);
                if(city != null) {
                    setCacheCityById(cityName+business.name(), city);
                    LogUtil.d("showCar2="+city.toString());
                }
            }
            cursor.close();
        }
        return city;
    }
    
    // 转义SQL字符串字面量中的单引号
    private static String escapeQuotes(String value) {
        if(value == null) {
            return null;
        }
        return value.replace("'", "''");
    }
    
    /**
     * Both maps only grow: nothing in this class removes or replaces an entry once its key is
     * present.
     */
    private static Map<String, ArrayList<Integer>> cachePriceMap = new HashMap<String, ArrayList<Integer>>();
    private static Map<String, ArrayList<Integer>> cacheWaitTimeMap = new HashMap<String, ArrayList<Integer>>();
    
    public static ArrayList<Integer> getCarCityPriceById(String id) {
        return getCityPriceById(Business.Car, id);
    }
    
    public static ArrayList<Integer> getTaxiCityPriceById(String id) {
        return getCityPriceById(Business.Taxi, id);
    }
    
    /**
     * Taxi prices come from the taxi tip column, while Car and Flier prices come from the car tip
     * column; the result is cached under id plus business name.
     */
    public static ArrayList<Integer> getCityPriceById(Business business, String id) {
        ArrayList<Integer> price = getCacheCityPriceById(id+business.name());
        // A cached empty list is not served, so cities without prices fall through to getCityById
        // on every call.
        if(price != null && !price.isEmpty()) {
            return price;
        }
        City city = getCityById(business, id);
        price = new ArrayList<Integer>();
        if(city != null) {
            String priceStr = null;
            if(Business.Taxi.toString().equals(business.name())) {
                priceStr = city.tip;
            } else if(Business.Car.toString().equals(business.name()) || Business.Flier.toString().equals(business.name())) {
                priceStr = city.wanliuTip;
            }
            if(!TextUtil.isEmpty(priceStr)) {
                // Items are parsed until the first empty one, e.g. "5,10,,20" gives [5, 10]; a
                // non-numeric item makes Integer.parseInt throw and nothing is cached.
                String[] prices = priceStr.split(",");
                for(int i=0; i<prices.length; i++ ) {
                    if(!TextUtil.isEmpty(prices[i])) {
                        price.add(Integer.parseInt(prices[i]));
                        continue;
                    }
                    break;
                }
            }
        }
        // Because the setter only writes absent keys, the first list stored for a key, even an
        // empty one, stays in the map.
        setCacheCityPriceById(id+business.name(), price);
        return price;
    }
    
    /**
     * Holds City objects from getCityById, getCityByIdForCarAvailable and getCityByName under
     * their id-or-name plus business keys; insertCity does not clear it, so cached cities outlive
     * a table refresh.
     */
    private static Map<String, City> cacheCityMap = new HashMap<String, City>();
    
    //获取city
    private static City getCacheCityById(String id) {
        if(cacheCityMap.isEmpty()) {
            return null;
        }
        return cacheCityMap.get(id);
    }
    
    //存city
    private static void setCacheCityById(String id, City city) {
        // First writer wins; a later city for the same key is ignored.
        if(cacheCityMap.get(id) == null) {
            cacheCityMap.put(id, city);
        }
    }
    
    //获取price
    private static ArrayList<Integer> getCacheCityPriceById(String id) {
        if(cachePriceMap.isEmpty()) {
            return null;
        }
        return cachePriceMap.get(id);
    }
    
    //存price
    private static void setCacheCityPriceById(String id, ArrayList<Integer> price) {
        if(cachePriceMap.get(id) == null) {
            cachePriceMap.put(id, price);
        }
    }
    
    private static ArrayList<Integer> getCacheCityWaitTimeById(String id) {
        if(cacheWaitTimeMap.isEmpty()) {
            return null;
        }
        return cacheWaitTimeMap.get(id);
    }
    
    private static void setCacheCityWaitTimeById(String id, ArrayList<Integer> time) {
        if(cacheWaitTimeMap.get(id) == null) {
            cacheWaitTimeMap.put(id, time);
        }
    }
    
    /**
     * Always reads the taxi city, and unlike prices it caches under the bare id with no business
     * suffix. An empty wait_time column returns an empty list without caching it, while a missing
     * city caches an empty list.
     */
    private static ArrayList<Integer> getCityWaitTimeById(String id) {
        ArrayList<Integer> waitTime = getCacheCityWaitTimeById(id);
        if(waitTime != null && !waitTime.isEmpty()) {
            return waitTime;
        }
        City city = getCityById(Business.Taxi, id);
        waitTime = new ArrayList<Integer>();
        if(city != null) {
            String timeStr = city.waitTime;
            if(TextUtil.isEmpty(timeStr)) {
                return waitTime;
            }
            String[] times = timeStr.split(",");
            // Same rule as the price parser: stop at the first empty item, e.g. "3,5,,8" gives [3,
            // 5].
            for(int i=0; i<times.length; i++ ) {
                if(!TextUtil.isEmpty(times[i])) {
                    waitTime.add(Integer.parseInt(times[i]));
                    continue;
                }
                break;
            }
        }
        setCacheCityWaitTimeById(id, waitTime);
        return waitTime;
    }
    
    public static ArrayList<Integer> getTaxiCityWaitTimeById(String id) {
        return getCityWaitTimeById(id);
    }

    /**
     * Reads only the row the cursor is positioned on; callers move it first. The open_Car and
     * close_Input spellings match those written by getCityContentValues.
     */
    private static City parseCursorToCity(Cursor cursor) {
        if(cursor == null) {
            return null;
        }
        City item = new City();
        item.cityID = cursor.getInt(cursor.getColumnIndex("city_id"));
        item.name = cursor.getString(cursor.getColumnIndex("city_name"));
        item.tipTitle = cursor.getString(cursor.getColumnIndex("taxi_tip_title"));
        item.tip = cursor.getString(cursor.getColumnIndex("taxi_tip_price"));
        
        item.waitTime = cursor.getString(cursor.getColumnIndex("wait_time"));
        item.wanliuTitle = cursor.getString(cursor.getColumnIndex("car_tip_title"));
        
        item.wanliuTip = cursor.getString(cursor.getColumnIndex("car_tip_price"));
        item.mType = cursor.getInt(cursor.getColumnIndex("call_type"));
        item.mContent = cursor.getString(cursor.getColumnIndex("text_call_tip"));
        item.cityLng = cursor.getString(cursor.getColumnIndex("city_lng"));
        item.cityLat = cursor.getString(cursor.getColumnIndex("city_lat"));
        item.limits = cursor.getInt(cursor.getColumnIndex("limits"));
        item.openTaxi = cursor.getInt(cursor.getColumnIndex("open_taxi"));
        item.openCar = cursor.getInt(cursor.getColumnIndex("open_Car"));
        item.closeInput = cursor.getInt(cursor.getColumnIndex("close_Input"));
        item.closeRemark = cursor.getInt(cursor.getColumnIndex("close_remark"));
        item.isOpenShareTrip = cursor.getInt(cursor.getColumnIndex("carpool_trip_isopen"));
        item.share_trip_type = cursor.getInt(cursor.getColumnIndex("carpool_trip_type"));
        return item;
    }
    
    /**
     * Writes the same columns that parseCursorToCity reads, so a city written by insertCity comes
     * back with the same field values.
     */
    private static ContentValues getCityContentValues(City city) {
        final ContentValues cv = new ContentValues();
        cv.put("city_id", city.cityID);
        cv.put("city_name", city.name);
        cv.put("taxi_tip_title", city.tipTitle);
        cv.put("taxi_tip_price", city.tip);
        
        cv.put("wait_time", city.waitTime);
        cv.put("car_tip_title", city.wanliuTitle);
        
        cv.put("car_tip_price", city.wanliuTip);
        cv.put("call_type", city.mType);
        cv.put("text_call_tip", city.mContent);
        cv.put("city_lng", city.cityLng);
        cv.put("city_lat", city.cityLat);
        cv.put("limits", city.limits);
        cv.put("open_taxi", city.openTaxi);
        cv.put("open_Car", city.openCar);
        cv.put("close_Input", city.closeInput);
        cv.put("close_remark", city.closeRemark);
        cv.put("carpool_trip_isopen",city.isOpenShareTrip);
        cv.put("carpool_trip_type", city.share_trip_type);
        return cv;
    }
    
    private static ContentValues getCityIndexContentValues(CityIndex city) {
        final ContentValues cv = new ContentValues();
        cv.put("city_id", city.cityID);
        cv.put("city_name", city.cityName);
        cv.put("group_name", city.groupName);
        cv.put("tags", city.tags);
        cv.put("open_taxi", city.openTaxi);
        cv.put("open_Car", city.openCar);
        return cv;
    }
    
    private static ContentValues getTaxiCityContentValues(TaxiHotCity city) {
        final ContentValues cv = new ContentValues();
        cv.put("city_id", city.cityID);
        cv.put("city_name", city.cityName);
        cv.put("group_name", city.cityName);
        cv.put("tags", city.tags);
        return cv;
    }
    
    private static ContentValues getCarCityContentValues(CarHotCity city) {
        final ContentValues cv = new ContentValues();
        cv.put("city_id", city.getCityID());
        cv.put("city_name", city.getCityName());
        cv.put("group_name", city.getGroupName());
        cv.put("tags", city.getTags());
        return cv;
    }
    
    /**
     * Runs on a new thread and returns immediately, so the table may still hold old or no rows
     * when the caller continues. The list is read on that thread, so the caller should not change
     * it afterwards.
     */
    public static void insertTaxiHotCity(final ArrayList<TaxiHotCity> cityList) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The delete is a separate call outside the batch, so readers between the two
                // steps see an empty table.
                BaseApplication.getAppContext().getContentResolver().delete(cityTaxiUri, null, null);
                
                final ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
                for (TaxiHotCity city : cityList) {
                    ops.add(ContentProviderOperation.newInsert(cityTaxiUri).withValues(getTaxiCityContentValues(city)).build());
                }
                
                // Any exception from the batch is swallowed, which can leave the table empty after
                // the delete.
                try { 
                    BaseApplication.getAppContext().getContentResolver().applyBatch("com.diditaxi.psnger", ops);
                } catch (Exception e) { 
                }
            }
        });
        thread.start();
    }
    
    /**
     * Same delete-then-batch-insert pattern as insertTaxiHotCity, on the car hot city table.
     */
    public static void insertCarHotCity(final ArrayList<CarHotCity> cityList) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                BaseApplication.getAppContext().getContentResolver().delete(cityCarUri, null, null);
                
                final ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
                for (CarHotCity city : cityList) {
                    ops.add(ContentProviderOperation.newInsert(cityCarUri).withValues(getCarCityContentValues(city)).build());
                }
                
                try { 
                    BaseApplication.getAppContext().getContentResolver().applyBatch("com.diditaxi.psnger", ops);
                } catch (Exception e) { 
                }
            }
        });
        thread.start();
    }
    
    /**
     * Same delete-then-batch-insert pattern, on the city index table that getAllCityList reads.
     */
    public static void insertCityIndex(final ArrayList<CityIndex> data) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                BaseApplication.getAppContext().getContentResolver().delete(cityIndexUri, null, null);
                
                final ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
                for (CityIndex city : data) {
                    ops.add(ContentProviderOperation.newInsert(cityIndexUri).withValues(getCityIndexContentValues(city)).build());
                }
                
                try { 
                    BaseApplication.getAppContext().getContentResolver().applyBatch("com.diditaxi.psnger", ops);
                } catch (Exception e) { 
                }
            }
        });
        thread.start();
    }
    
    /**
     * Replaces every row of the city table in the background; the in-memory city, price and
     * wait-time caches keep their entries.
     */
    public static void insertCity(final ArrayList<City> data) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                BaseApplication.getAppContext().getContentResolver().delete(cityUri, null, null);
                
                final ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
                for (City city : data) {
                    ops.add(ContentProviderOperation.newInsert(cityUri).withValues(getCityContentValues(city)).build());
                }
                
                try { 
                    BaseApplication.getAppContext().getContentResolver().applyBatch("com.diditaxi.psnger", ops);
                } catch (Exception e) { 
                }
            }
        });
        thread.start();
    }
    
    /**
     * Returns null when the provider gives no cursor, and a possibly empty list otherwise, in
     * cursor order.
     */
    public static List<TaxiHotCity> getTaxiHotCityList() {
        List<TaxiHotCity> items = null;
        Cursor cursor =  BaseApplication.getAppContext().getContentResolver().query(cityTaxiUri, null, null, null, null);
        if(cursor != null) {
            items = new ArrayList<TaxiHotCity>();
            while (cursor.moveToNext()) {
                TaxiHotCity item = new TaxiHotCity();
                item.cityID = cursor.getInt(cursor.getColumnIndex("city_id"));
                item.cityName = cursor.getString(cursor.getColumnIndex("city_name"));
                item.groupName = cursor.getString(cursor.getColumnIndex("group_name"));
                item.tags = cursor.getString(cursor.getColumnIndex("tags"));
                
                items.add(item);
            }
            cursor.close();
        }
        return items;
    }
    
    /**
     * Same contract as getTaxiHotCityList: null with no cursor, otherwise a possibly empty list.
     */
    public static List<CarHotCity> getCarHotCityList() {
        List<CarHotCity> items = null;
        Cursor cursor =  BaseApplication.getAppContext().getContentResolver().query(cityCarUri, null, null, null, null);
        if(cursor != null) {
            items = new ArrayList<CarHotCity>();
            while (cursor.moveToNext()) {
                CarHotCity item = new CarHotCity();
                item.setCityID(cursor.getInt(cursor.getColumnIndex("city_id")));
                item.setCityName(cursor.getString(cursor.getColumnIndex("city_name")));
                item.setGroupName(cursor.getString(cursor.getColumnIndex("group_name")));
                item.setTags(cursor.getString(cursor.getColumnIndex("tags")));
                
                items.add(item);
            }
            cursor.close();
        }
        return items;
    }
    
    //无论打车还是专车，填充的数据都是一样的，只是查询条件不一样
    public static List<CityIndex> getTaxiAllCityList() {
        return getAllCityList(Business.Taxi);
    }
    
    public static List<CityIndex> getCarAllCityList() {
        return getAllCityList(Business.Car);
    }
    
    /**
     * Taxi filters on open_taxi and Car or Flier on open_car; other businesses leave the selection
     * empty. As with the hot lists, the result is null only when no cursor is returned.
     */
    private static List<CityIndex> getAllCityList(Business b) {
        List<CityIndex> items = null;
        String selection = "";
        if(Business.Taxi.toString().equals(b.name())) {
            selection += "open_taxi=1";
        } else if(Business.Car.toString().equals(b.name()) || Business.Flier.toString().equals(b.name())) {
            selection += "open_car=1";
        }
        Cursor cursor =  BaseApplication.getAppContext().getContentResolver().query(cityIndexUri, null, selection, null, null);
        if(cursor != null) {
            items = new ArrayList<CityIndex>();
            while (cursor.moveToNext()) {
                CityIndex item = new CityIndex();
                item.cityID = cursor.getInt(cursor.getColumnIndex("city_id"));
                item.cityName = cursor.getString(cursor.getColumnIndex("city_name"));
                item.groupName = cursor.getString(cursor.getColumnIndex("group_name"));
                item.tags = cursor.getString(cursor.getColumnIndex("tags"));
                item.openTaxi = cursor.getInt(cursor.getColumnIndex("open_taxi"));
                item.openCar = cursor.getInt(cursor.getColumnIndex("open_Car"));
                
                items.add(item);
            }
            cursor.close();
        }
        return items;
    }
    
    public static boolean isFlierAbility(){
        return Preferences.getInstance().isFlierAbility();
    }
    
    public static boolean isOpenFlier(){
        return Preferences.getInstance().isFlierOpen();
    }
    
    /**
     * False when no current city resolves; otherwise true only when closeInput equals 1.
     */
    public static boolean getCloseInputByCurrentCity(){
        City mCity = getCurrentCity();
        if(mCity == null) {
            return false;
        }
       return  mCity.closeInput == 1 ? true : false;
    }
    
    /**
     * Same rule as getCloseInputByCurrentCity, applied to closeRemark.
     */
    public static boolean getCloseRemarkByCurrentCity(){
        City mCity = getCurrentCity();
        if(mCity == null) {
            return false;
        }
       return  mCity.closeRemark == 1 ? true : false;
    }
    
    /**
     * Same name-then-database resolution as getOpenCarByCurrentCity but without the stored-id
     * fallback; an unresolved name looks up taxi city "-1".
     */
    private static City getCurrentCity(){
        int cityId = Utils.getCityId(Preferences.getInstance().getCurrentCity());
        //增加通过city name查询city id的逻辑
        if(cityId == -1) {
            City city = CityListHelper.getCityByName(Business.Taxi, Preferences.getInstance().getCurrentCity());
            if(city != null) {
                cityId = city.cityID;
            }
        }
        return CityListHelper.getTaxiCityById(cityId+"");
    }
    
    public static boolean isOpenActivity(){
        return Preferences.getInstance().getOpenActivity();
    }
    /**
     * When Flier is switched off and its realtime page is showing, the user is redirected to Taxi
     * before the Flier tab is hidden, so the current page is left before its tab goes away.
     */
    public static void checkFlierIsOpen(){
        //专快混拦是否可用
        if(!Preferences.getInstance().isFlierOpen()){
            if(FragmentMgr.getInstance().isFlierRealtimeFragment()){
                RedirectEngine.switchForOut(Business.Flier, Business.Taxi);
                SwitcherHelper.switchTo(Business.Taxi);
            }
            SwitcherHelper.hideBusiness(Business.Flier);
        }else{
            SwitcherPanel panel = SwitcherHelper.getPanel();
            if(panel != null){
                // Passes Taxi's position in the panel so that Flier is shown relative to it;
                // without a panel the business is shown without a position.
                int index = panel.getItemIndex(Business.Taxi);
                SwitcherHelper.showBusiness(Business.Flier,index);
            }else{
                SwitcherHelper.showBusiness(Business.Flier);
            }
        }
    }
    
    /**
     * Same pattern as checkFlierIsOpen for the topic business, except that showing it passes no
     * position.
     */
    public static void checkTopicIsOpen(){
        //话题标签是否可用
        if(!Preferences.getInstance().isTopicOpen()){
            if(FragmentMgr.getInstance().isTopicRealtimeFragment()){
                RedirectEngine.switchForOut(Business.Topic, Business.Taxi);
                SwitcherHelper.switchTo(Business.Taxi);
            }
            SwitcherHelper.hideBusiness(Business.Topic);
        }else{
            SwitcherHelper.showBusiness(Business.Topic);
        }
    }
    
    /**
     * Builds the ordered tab list: Beatles, Flier, Taxi, Car, DDrive, Activity, Topic, with each
     * optional entry kept only when its switch is on. Taxi and Car are always present.
     */
    public static ArrayList<Business> getBusinessList(String lastBusinessTag){
        ArrayList<Business> businessList = new ArrayList<Business>();

        if (BtsSharedPrefsMgr.getInstance().isOpenBeatles()) {
            businessList.add(Business.Beatles);
        }

        //专快混拦
        if (Preferences.getInstance().isFlierOpen()) {
            businessList.add(Business.Flier);
        }
        
        businessList.add(Business.Taxi);
        businessList.add(Business.Car);
        if(DriveAbilityHelper.isDriveSupport()){
            businessList.add(Business.DDrive);
        }

        if(isOpenActivity()){
            businessList.add(Business.Activity);
        }
        //话题标签
        if (Preferences.getInstance().isTopicOpen()) {
            businessList.add(Business.Topic);
        }
        return businessList;
    }

    /**
     * 添加服务是否可用的观察者
     */
    public static void addCarAvailabelListener(CarAvailableChangeListener l) {
        if(l == null) {
            return ;
        }
        LogUtil.d("addCarAvailabelListener : " + l);
        // Only a soft reference is kept, so a listener no longer held elsewhere can be collected
        // and is then skipped.
        carAvailableListeners.put(l.hashCode(), new SoftReference<CarAvailableChangeListener>(l));
    }

    public static void removeCarAvailabelListener(CarAvailableChangeListener l) {
        if(l == null) {
            return ;
        }
        // Removal also goes by hashCode, so it removes whichever listener is stored under that
        // hash.
        carAvailableListeners.remove(l.hashCode());
    }

    /**
     * Calls onChange on every listener still reachable, in HashMap order; listeners must not add
     * or remove listeners inside onChange, since that changes the map while its values are being
     * iterated.
     */
    public static void notifyCarAvailabelChange(boolean changeCarAvailabel) {
        Collection<SoftReference<CarAvailableChangeListener>> collection = carAvailableListeners.values();
        for(SoftReference<CarAvailableChangeListener> reference :collection) {
            if(reference == null) {
                continue;
            }
            CarAvailableChangeListener l = reference.get();
            if(l != null) {
                LogUtil.d("notifyCarAvailabelChange : " + changeCarAvailabel);
                l.onChange(changeCarAvailabel);
            }
        }
    }

    /**
     * Keyed by listener hashCode and filled only by addCarAvailabelListener; cleared references
     * stay in the map until removed explicitly.
     */
    private static HashMap<Integer, SoftReference<CarAvailableChangeListener>> carAvailableListeners =
            new HashMap<Integer, SoftReference<CarAvailableChangeListener>>();

    /**
     * onChange receives the new car-available flag as pushed by setCarAvailable.
     */
    public interface CarAvailableChangeListener {
        public void onChange(boolean changeCarAvailabel);
    }
}
