/*
 * Reads the device's phone contacts, marks the ones whose number is already stored as invited in
 * the app's invite content provider, and writes new invitations to that provider. getContacts
 * first reads the invited numbers into a set. It then queries the phone-data table, which fills a
 * list in sort order and a map from number to the contacts that share it. mergeState looks each
 * invited number up in the map and flags the matches. The list and the map hold the same Contact
 * objects, so those flags appear in the returned list.
 */
package com.didi.common.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.didi.common.base.DidiApp;
import com.didi.common.util.CollectionUtil;
import com.didi.common.util.TextUtil;
import com.didi.common.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class OrderListHelper {

    /**
     * Created lazily under the class lock in getInstance, so concurrent callers share one helper.
     */
    private static OrderListHelper mInstance = null;

    /**
     * Provider table of invite records with name, phone and invite columns; getInvitedPhoneList
     * reads it and insertContactInvite writes to it.
     */
    private Uri mContactsUri = Uri.parse("content://com.diditaxi.psnger/contact_invite");

    /**
     * Cached API level; null until the first isFroyoSDK call, which parses it once.
     */
    private static Integer SDK;

    public static OrderListHelper getInstance() {
        synchronized (OrderListHelper.class) {
            if (mInstance == null) {
                mInstance = new OrderListHelper();
            }
            return mInstance;
        }
    }

    /**
     * Collects every non-empty phone value; repeated numbers collapse into one set entry, and a
     * null cursor yields an empty set.
     */
    private HashSet<String> getInvitedPhoneList() {
        HashSet<String> phoneList = new HashSet<String>();
        ContentResolver resolver = DidiApp.getInstance().getContentResolver();
        Cursor cursor = resolver.query(mContactsUri, null, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String phone = cursor.getString(cursor.getColumnIndex("phone"));
                    if (!Utils.isTextEmpty(phone)) {
                        phoneList.add(phone);
                    }
                }
            }
            // Closed only when the query returned a cursor, after all rows are consumed.
            cursor.close();
        }
        return phoneList;
    }

    @SuppressWarnings("deprecation")
    public static boolean isFroyoSDK() {
        synchronized (OrderListHelper.class) {
            if (SDK == null) {
                SDK = Integer.parseInt(android.os.Build.VERSION.SDK);
            }
            // FROYO is API 8, so a device reporting 7 returns false and one reporting 8 or higher
            // returns true.
            if (SDK >= Build.VERSION_CODES.FROYO) { // Android 2.2
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * 合并已邀请的状态
     * 
     * @param invitedSet
     * @param contactsMap
     */
    private void mergeState(HashSet<String> invitedSet, HashMap<String, HashSet<Contact>> contactsMap) {
        // With no contacts or no invited numbers there is nothing to flag.
        if (CollectionUtil.isEmpty(contactsMap) || CollectionUtil.isEmpty(invitedSet)) {
            return;
        }

        for (String phone : invitedSet) {
            // Lookup is by exact string equality with the invited phone value, so a number stored
            // differently in the two sources is not matched.
            HashSet<Contact> contactSet = contactsMap.get(phone);
            modifyState(contactSet);
        }
    }

    private void modifyState(HashSet<Contact> contactSet) {
        // 已邀请的号码可能不在通讯录中
        if (contactSet == null) {
            return;
        }
        // Every contact under the number is flagged, e.g. two contact rows sharing one number both
        // become invited.
        for (Contact contact : contactSet) {
            if (contact != null) {
                contact.setInvited();
            }
        }
    }

    /**
     * hashmap<号码,联系人集合>
     */
    private void putIntoMap(Contact contact, HashMap<String, HashSet<Contact>> map) {

        String contactNumber = contact.getContactNumber();
        // Contacts without a number are never mapped and so can never be flagged as invited.
        if (Utils.isTextEmpty(contactNumber)) {
            return;
        }
        HashSet<Contact> contactSet = map.get(contactNumber);
        if (contactSet == null) {
            contactSet = new HashSet<Contact>();
            map.put(contactNumber, contactSet);
        }

        contactSet.add(contact);
    }

    /**
     * Appends one Contact per row with a number to the caller's list and returns the number map
     * built from those same objects.
     */
    public HashMap<String, HashSet<Contact>> getAllContacts(ArrayList<Contact> contacts) {

        HashMap<String, HashSet<Contact>> map = new HashMap<String, HashSet<Contact>>();
        ContentResolver resolver = DidiApp.getInstance().getContentResolver();
        // On API 8 and above rows are ordered by the sort_key column, otherwise by display name.
        String sortOrder = Phone.DISPLAY_NAME;
        if (isFroyoSDK()) {
            sortOrder = "sort_key";
        }
        Cursor cursor = resolver.query(Phone.CONTENT_URI, new String[] { Phone.DISPLAY_NAME, Phone.NUMBER,
                Phone.PHOTO_ID }, null, null, sortOrder);

        if (cursor != null) {
            if (cursor.getCount() > 0) {

                while (cursor.moveToNext()) {

                    Contact contact = new Contact();
                    String phoneNumber = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
                    String contactName = cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME));
                    // Long.MAX_VALUE stays as the photo id when the PHOTO_ID column is absent from
                    // the cursor.
                    long photoId = Long.MAX_VALUE;
                    int index = cursor.getColumnIndex(Phone.PHOTO_ID);
                    if (index >= 0) {
                        photoId = cursor.getLong(index);
                    }
                    // Rows with an empty number are skipped; an empty name falls back to the
                    // number, e.g. name null and number "555" gives name "555".
                    if (!TextUtil.isEmpty(phoneNumber)) {
                        if (TextUtil.isEmpty(contactName)) {
                            contactName = phoneNumber;
                        }
                        contact.setContactName(contactName);
                        contact.setContactNumber(phoneNumber);
                        contact.setPhotoId(photoId);

                        putIntoMap(contact, map);
                        contacts.add(contact);
                    }
                }
            }

            cursor.close();
        }

        return map;
    }

    /**
     * 获取通讯录中所有联系人，并合并已邀请的状态
     */
    public ArrayList<Contact> getContacts() {

        ArrayList<Contact> contacts = new ArrayList<Contact>();

        // Read before the contacts query so mergeState can run as soon as the map exists.
        HashSet<String> invitedSet = getInvitedPhoneList();

        HashMap<String, HashSet<Contact>> contactsMap = getAllContacts(contacts);
        mergeState(invitedSet, contactsMap);
        return contacts;
    }

    /**
     * 插入一条邀请记录
     * 
     * @param contact
     */
    public long insertContactInvite(Contact contact) {
        ContentValues values = new ContentValues();
        values.put("name", contact.getContactName());
        values.put("phone", contact.getContactNumber());
        values.put("invite", contact.getInvitedState());

        ContentResolver resolver = DidiApp.getInstance().getContentResolver();
        Uri uri = resolver.insert(mContactsUri, values);
        if (uri != null) {
            try {
                // Returns the id from the second path segment, e.g. an inserted row URI ending in
                // contact_invite/42 gives 42; a non-numeric segment is logged and -1 is returned.
                return Long.parseLong(uri.getPathSegments().get(1));
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * 插入一组记录
     * 
     * @param selected
     */
    public long insertContactInvite(HashSet<Contact> selected) {
        // Returns -1 for a null or empty set; otherwise 0, whatever each insert returned.
        if (CollectionUtil.isEmpty(selected)) {
            return -1;
        }
        for (Contact contact : selected) {
            // Flagged first so the invite column is written with the invited state.
            contact.setInvited();
            insertContactInvite(contact);
        }
        return 0;
    }

}
