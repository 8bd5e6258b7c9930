/*
 * Keeps server-supplied map icons on local storage and answers path and bitmap lookups for them.
 * saveIcons runs a background Job that downloads the normal image and the optional light image of
 * each currently valid icon into icon_image/ under the app files directory, named by their md5
 * fields. It then writes a map keyed by type to icon_list.obj and caches it. Lookups take the map
 * from a soft reference, rereading the file when the reference is empty or cleared, and pick an
 * icon by type key. If the icon is no longer valid, its image is deleted and null is returned. A
 * path is returned only when the image file exists and is non-empty.
 */
package com.didi.common.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.didi.common.base.DidiApp;
import com.didi.common.model.Icon;
import com.didi.common.util.CollectionUtil;
import com.didi.common.util.FileUtil;
import com.didi.common.util.LogUtil;
import com.didi.common.util.TextUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import thread.Job;

public class IconHelper {

    /**
     * Soft, so the map can be dropped under memory pressure; getIconList then rereads it from
     * icon_list.obj.
     */
    private static SoftReference<Map<String, Icon>> sIconSetRef;
    /**
     * Evaluated when the class loads, so DidiApp.getAppContext() must already return a context
     * before any method here is first used.
     */
    private static final String ICON_BASE_DIR = DidiApp.getAppContext().getFilesDir().getAbsolutePath();
    private static final String ICON_IMAGE_DIR_NAME = ICON_BASE_DIR + "/icon_image/";
    private static final String ICON_OBJ_FILE_NAME = "icon_list.obj";

    /**
     * Valid means non-null, with both Icon.isAvailable and Icon.isValid accepting the current time
     * in whole seconds; for example, 5,999 ms becomes 5.
     */
    private static boolean isValid(Icon icon) {
        long nowStamp = System.currentTimeMillis() / 1000L;
        if (icon != null && icon.isAvailable(nowStamp) && icon.isValid(nowStamp)) {
            return true;
        }

        return false;
    }

    /**
     * Any exception, such as a malformed URL or a network failure, is printed and swallowed, so
     * one failed download neither stops the loop nor prevents the icon list from being saved.
     */
    private static void downloadIcon(File iconFile, String iconPath) {
        try {
            LogUtil.d("downloadIcon " + iconPath);
            URL url = new URL(iconPath);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.connect();
            FileUtil.saveFile(iconFile.getAbsolutePath(), conn.getInputStream());
            LogUtil.d("downloadIcon end-------------");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void downloadIconsIfNeed(List<Icon> icons) {
        File iconFile;
        // Invalid icons get no download but are still written to the map by saveIconList; the
        // getters reject them later.
        for (Icon icon : icons) {
            if (!isValid(icon)) {
                LogUtil.d("icon !isValid");
                continue;
            }

            String fileName = icon.md5Normal;
            iconFile = getIconImageFile(fileName);
            LogUtil.d("fileName " + fileName);
            // An existing but zero-length file counts as missing and is downloaded again.
            if (iconFile != null && iconFile.exists() && iconFile.length() > 0) {
                LogUtil.d(fileName + " exist");
            } else {
                downloadIcon(iconFile, icon.urlNormal);
            }

            fileName = icon.md5Light;
            // The light image is optional here; an empty md5Light skips only that image.
            if (TextUtils.isEmpty(fileName))
                continue;
            iconFile = getIconImageFile(fileName);
            LogUtil.d("fileName " + fileName);
            if (iconFile != null && iconFile.exists() && iconFile.length() > 0) {
                LogUtil.d(fileName + " exist");
            } else {
                downloadIcon(iconFile, icon.urlLight);
            }
        }
    }

    public static String getActivityMapIconPath() {
        Map<String, Icon> iconList = getIconList();
        if (iconList == null)
            return null;

        Icon icon = iconList.get("activity");
        String iconPath = null;
        if (icon != null) {
            iconPath = getIconPath(icon.md5Normal);
        }

        // isValid(null) is false, so a missing "activity" entry returns null here. Unlike the car
        // and taxi lookups, this one does not need a light image.
        if (!isValid(icon)) {
            // Deleting the image of an expired icon frees the file, but the stale entry stays in
            // the cached map and in icon_list.obj until the next saveIcons.
            FileUtil.delete(iconPath);
            return null;
        }

        return iconPath;
    }

    public static Bitmap getCarMapIcon(BitmapFactory.Options options) {
        String path = getCarMapIconPath();
        if (!TextUtil.isEmpty(path))
            return BitmapFactory.decodeFile(path, options);
        return null;
    }

    /**
     * Returns the normal car icon path, or null unless both the normal and light images are present.
     */
    public static String getCarMapIconPath() {
        Map<String, Icon> iconList = getIconList();
        if (iconList == null)
            return null;
        Icon icon = iconList.get("wanliu");
        String iconPath = null;
        if (icon != null) {
            iconPath = getIconPath(icon.md5Normal);
        }
        // This check also guarantees that icon is non-null before icon.md5Light is read below.
        if (!isValid(icon)) {
            FileUtil.delete(iconPath);
            return null;
        }
        if (TextUtil.isEmpty(getIconPath(icon.md5Light))) {
            return null;
        }
        return iconPath;
    }

    public static Bitmap getCarMapLightIcon(BitmapFactory.Options options) {
        String path = getCarMapLightIconPath();
        if (!TextUtil.isEmpty(path))
            return BitmapFactory.decodeFile(path, options);
        return null;
    }

    /**
     * Returns the light car icon path, or null unless both the normal and light images are present.
     */
    public static String getCarMapLightIconPath() {
        Map<String, Icon> iconList = getIconList();
        if (iconList == null)
            return null;
        Icon icon = iconList.get("wanliu");
        String iconPath = null;
        if (icon != null) {
            iconPath = getIconPath(icon.md5Light);
        }
        if (!isValid(icon)) {
            FileUtil.delete(iconPath);
            return null;
        }
        if (TextUtil.isEmpty(getIconPath(icon.md5Normal))) {
            return null;
        }
        return iconPath;
    }

    private static File getIconImageFile(String fileName) {
        // Creates the image directory whenever it is absent, so callers can write to the returned
        // file without preparing it.
        File dirFile = new File(ICON_IMAGE_DIR_NAME);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        return new File(ICON_IMAGE_DIR_NAME, fileName);
    }

    private static Map<String, Icon> getIconList() {
        Map<String, Icon> iconSet = getIconSetFromRef();

        // When the object file is missing or unreadable, loadIconList returns null and nothing is
        // cached, so the next call reads the file again.
        if (iconSet == null) {
            iconSet = loadIconList();
            saveIconListRef(iconSet);
        }
        return iconSet;
    }

    private static File getIconListObjFile() {
        File parentFile = new File(ICON_BASE_DIR);
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        return new File(ICON_BASE_DIR, ICON_OBJ_FILE_NAME);
    }

    /**
     * Returns null for an empty name, or for a file that is absent or empty, and the getters treat
     * that as no icon.
     */
    private static String getIconPath(String fileName) {
        if (!TextUtil.isEmpty(fileName)) {
            File iconFile = getIconImageFile(fileName);
            if (iconFile != null && iconFile.exists() && iconFile.length() > 0) {
                return iconFile.getAbsolutePath();
            }
        }
        return null;
    }

    private static Map<String, Icon> getIconSetFromRef() {
        if (sIconSetRef != null)
            return sIconSetRef.get();
        return null;
    }

    public static Bitmap getTaxiMapIcon(BitmapFactory.Options options) {
        String path = getTaxiMapIconPath();
        if (!TextUtil.isEmpty(path))
            return BitmapFactory.decodeFile(path, options);
        return null;
    }

    public static String getTaxiMapIconPath() {
        Map<String, Icon> iconList = getIconList();
        if (iconList == null)
            return null;

        Icon icon = iconList.get("taxi");
        String iconPath = null;
        if (icon != null) {
            iconPath = getIconPath(icon.md5Normal);
        }

        if (!isValid(icon)) {

            LogUtil.d("icon !isValid");
            FileUtil.delete(iconPath);
            return null;
        }
        if (TextUtil.isEmpty(getIconPath(icon.md5Light))) {
            return null;
        }
        return iconPath;
    }

    public static Bitmap getTaxiMapLightIcon(BitmapFactory.Options options) {
        String path = getTaxiMapLightIconPath();
        if (!TextUtil.isEmpty(path))
            return BitmapFactory.decodeFile(path, options);
        return null;
    }

    public static String getTaxiMapLightIconPath() {
        Map<String, Icon> iconList = getIconList();
        if (iconList == null)
            return null;

        Icon icon = iconList.get("taxi");
        String iconPath = null;
        if (icon != null) {
            iconPath = getIconPath(icon.md5Light);
        }

        if (!isValid(icon)) {
            FileUtil.delete(iconPath);
            return null;
        }

        if (TextUtil.isEmpty(getIconPath(icon.md5Normal))) {
            return null;
        }
        return iconPath;
    }

    /**
     * Reads the file written by saveIconList as one serialized object. Any failure, such as a
     * corrupt file or an unknown class, leaves the result null.
     */
    private static Map<String, Icon> loadIconList() {
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        Map<String, Icon> iconSet = null;

        try {
            File iconObjFile = getIconListObjFile();
            if (iconObjFile.exists()) {
                fis = new FileInputStream(iconObjFile);
                ois = new ObjectInputStream(fis);
                iconSet = (Map<String, Icon>) ois.readObject();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FileUtil.closeInputStream(fis);
            FileUtil.closeInputStream(ois);
        }
        return iconSet;
    }

    /**
     * Performs the same load as getIconList but discards the result, so it can warm the cache
     * before the first lookup.
     */
    public static void preLoadIconList() {
        Map<String, Icon> map = getIconSetFromRef();

        if (map == null) {
            Map<String, Icon> iconList = loadIconList();
            saveIconListRef(iconList);
        }
    }

    private static void saveIconList(List<Icon> icons) {
        Map<String, Icon> iconSet = new HashMap<String, Icon>();
        for (Icon icon : icons) {
            // Keyed by type, so when types repeat, the later icon in the list replaces the earlier
            // one.
            iconSet.put(icon.type, icon);
        }
        // The file is written first, and then the cache is pointed at this new map, replacing any
        // earlier one.
        saveIconList(iconSet);
        saveIconListRef(iconSet);
    }

    private static void saveIconList(Map<String, Icon> iconSet) {
        FileUtil.save(getIconListObjFile(), iconSet);
    }

    private static void saveIconListRef(Map<String, Icon> iconSet) {
        // A null map is never cached, so any previous reference is kept.
        if (iconSet != null)
            sIconSetRef = new SoftReference<Map<String, Icon>>(iconSet);
    }

    public static void saveIcons(final List<Icon> icons) {
        // When CollectionUtil.isEmpty accepts the list, nothing is downloaded and the stored map
        // is left as it was.
        if (CollectionUtil.isEmpty(icons))
            return;

        LogUtil.d("-----------start icons job -------------");
        new Job() {
            @Override
            protected void run() {
                downloadIconsIfNeed(icons);
                saveIconList(icons);
            }
        }.start();
    }
}
