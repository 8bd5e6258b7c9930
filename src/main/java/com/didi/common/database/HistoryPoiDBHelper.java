/*
 * Stores saved location suggestions as Address objects in the suggestion table and reads them
 * back, always through the content resolver and DataProvider. Static methods forward to one lazily
 * created instance. Each insert first deletes rows with the same name and address, so a place
 * saved again keeps only its newest row. select merges rows of type 0 with rows whose type equals
 * a given city id.
 */
package com.didi.common.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.didi.common.base.BaseApplication;
import com.didi.common.model.Address;
import com.didi.common.util.LogUtil;
import com.didi.common.util.TextUtil;

import java.util.ArrayList;

/**
 *  HistoryPoi DB helper
 */
public class HistoryPoiDBHelper {

    private static HistoryPoiDBHelper instance;

    /**
     * The table URI of the suggestion table. Every delete, insert and query here uses it, so the
     * provider never gets a row URI from this class.
     */
    private Uri mUri = Uri.parse("content://" + DataProvider.AUTHORITY + "/"
            + DBHelper.TABLE_SUGGESTION);

    public static void deleteByType(int type) {
        getInstance().doDelete(type);
    }

    private void doDelete(int type) {
        BaseApplication.getAppContext().getContentResolver().
                delete(mUri, "(" + DBHelper.LOC_TYPE + "=?" + ")",
                        new String[]{type + ""});
    }

    private void doInsert(Address address, int type) {
        if (address == null || TextUtil.isEmpty(address.getDisplayName())) {
            return;
        }

        // Removes any earlier row with the same name and address, of any type, before inserting.
        // The new row then gets the highest _id and comes first in the _id DESC order of type-0
        // reads.
        BaseApplication.getAppContext().getContentResolver().
                delete(mUri, "(" + DBHelper.LOC_NAME + "=? AND "
                                + DBHelper.LOC_ADDR + "=?" + ")",
                        new String[]{address.getDisplayName(),
                                address.getAddress()});

        ContentValues values = new ContentValues();
        values.put(DBHelper.LOC_NAME, address.getDisplayName());
        values.put(DBHelper.LOC_ADDR, address.getAddress());
        values.put(DBHelper.LOC_CITY, address.getCity());
        // Coordinates are stored as the Address fields hold them, in text columns that default to
        // '0'.
        values.put(DBHelper.LOC_LNG, address.lng);
        values.put(DBHelper.LOC_LAT, address.lat);
        values.put(DBHelper.LOC_TYPE, type);
        BaseApplication.getAppContext().getContentResolver().insert(mUri, values);
    }

    /**
     * With a null curCity no query runs and the list stays empty. Type-0 rows come first, newest
     * first, and rows of type cityId go in after the first entry. For example, type-0 rows A, B, C
     * and city rows X, Y give A, X, Y, B, C, while A alone gives A, X, Y. A cityId of 0 adds
     * nothing.
     */
    private ArrayList<Address> get(String curCity, int cityId) {
        ArrayList<Address> list = new ArrayList<Address>();

        if(null != curCity) {
            list.addAll(getAddrList(curCity, 0));

            if (0 != cityId) {
                if (list.size() > 1) {
                    list.addAll(1, getAddrList(curCity, cityId));
                } else {
                    list.addAll(getAddrList(curCity, cityId));
                }
            }
        }

        return list;
    }

    /**
     * Loads the saved addresses of the given type for cities starting with curCity.
     * @param curCity
     * @param type
     * @return
     */
    private ArrayList<Address> getAddrList(String curCity, int type) {
        ArrayList<Address> list = new ArrayList<Address>();

        String order = "";

        // Only type 0 is sorted, by _id descending so the latest insert comes first; an empty
        // order string leaves other types in no set order.
        if(0 == type) {
            order = DBHelper.ID_STRING + " DESC";
        }

        // The trailing % makes curCity a prefix match on loc_city; type is written into the SQL as
        // a number rather than bound.
        Cursor cursor = BaseApplication.getAppContext().getContentResolver().query(mUri, null,
                DBHelper.LOC_CITY + " like ?"
                        + " and " + "(" + DBHelper.LOC_TYPE + "= "
                        + type + ")", new String[]{curCity + "%"}, order);

        try {
            if(cursor != null) {
                while (cursor.moveToNext()) {
                    Address address = new Address();
                    address.setType(type == 0 ? 4 : 3);
                    address.setName(cursor.getString(cursor
                            .getColumnIndex(DBHelper.LOC_NAME)));
                    address.setAddress(cursor.getString(cursor
                            .getColumnIndex(DBHelper.LOC_ADDR)));
                    address.setCity(cursor.getString(cursor
                            .getColumnIndex(DBHelper.LOC_CITY)));
                    address.lng = cursor.getString(cursor
                            .getColumnIndex(DBHelper.LOC_LNG));
                    address.lat = cursor.getString(cursor
                            .getColumnIndex(DBHelper.LOC_LAT));
                    list.add(address);
                }
            }
        }catch (Exception e) {
            // return what has been read so far
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    public static HistoryPoiDBHelper getInstance() {
        if (instance == null) {
            instance = new HistoryPoiDBHelper();
        }

        return instance;
    }

    public static void insert(Address address, int type) {
        getInstance().doInsert(address, type);
    }

    public static void insertAll(ArrayList<Address> addressList, int type) {
        // Each address goes through doInsert on its own, so each one is a separate delete and
        // insert through the provider, with its own change notification.
        for (Address address : addressList) {
            LogUtil.d("SugNewListItem=" + address.getDisplayName());
            getInstance().doInsert(address, type);
        }
    }

    public static ArrayList<Address> select(String curCity, int cityId) {
        return getInstance().get(curCity, cityId);
    }

}
