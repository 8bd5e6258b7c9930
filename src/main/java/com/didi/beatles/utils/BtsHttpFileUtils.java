/*
 * Loads a key-value config file into a shared static map and reports whether that config should
 * take effect. read parses the file into map. isActionLocation returns true only when the stored
 * change-IP preference is the string "true" and map holds a "type" other than "none". Entries
 * accumulate across reads and are never removed, so read has to run before isActionLocation can
 * return true.
 */
package com.didi.beatles.utils;

import com.didi.beatles.helper.BtsSharedPrefsMgr;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class BtsHttpFileUtils {

    /**
     * Public and mutable. read adds entries while holding the map's lock, and a later entry with
     * the same key replaces the earlier one.
     */
    public static Map<String, String> map = new HashMap<String, String>();

    public static boolean isActionLocation() {
        boolean isDebug = false;
        String time = BtsSharedPrefsMgr.getInstance().getChangeIPFlag();
        Map<String, String> m = map;
        if (time != null && String.valueOf(time).equals("true")) {
            // A missing type key, or type set to none, keeps the result false even when the flag
            // is on.
            if (m != null && m.get("type") != null && !String.valueOf(m.get("type")).equals("none")) {
                isDebug = true;
            } else {
                isDebug = false;
            }
        } else {
            isDebug = false;
        }
        return isDebug;
    }

    /**
     * 读取切换IP的配置文件，解析为键值对存入map
     */
    public static void read(String strFilePath) {
        String path = strFilePath;
        File file = new File(path);
        // A missing file leaves map unchanged.
        if (!file.exists()) {
            return;
        }
        FileInputStream fis = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        try {
            fis = new FileInputStream(file);
            isr = new InputStreamReader(fis);
            br = new BufferedReader(isr);
            String str = "";
            StringBuilder sb = new StringBuilder();
            // Lines are joined with no separator, so entries are delimited only by ';' and one
            // entry may span several lines.
            while ((str = br.readLine()) != null) {
                sb.append(str);
            }
            String strSb = sb.toString();
            // Example: "type!--!none;host!--!x" splits into two entries giving type=none and
            // host=x; split drops trailing empty pieces.
            String[] strAryAll = strSb.split(";");
            for (int i = 0; i < strAryAll.length; i++) {
                // 再次分组
                String strTemp = strAryAll[i];
                String[] strAry = strTemp.split("!--!");
                synchronized (map) {
                    if (strAry != null && strAry.length >= 2) {
                        map.put(strAry[0], strAry[1]);
                    } else {
                        // An entry without the !--! separator maps its whole text to an empty
                        // value; an empty file yields one entry with an empty key and empty value.
                        map.put(strAry[0], "");
                    }
                }
            }
        } catch (IOException e) {
            // An I/O error can only occur while lines are read, before any parsing, so on failure
            // nothing is added to map.
            e.printStackTrace();
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
                if (isr != null) {
                    isr.close();
                }
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
