/*
 * Turns JSON arrays into lists of model objects by copying a template for each element and letting
 * the copy parse itself; it also reads plain string arrays.
 */
package com.didi.common.model;

import com.didi.common.util.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 把 JSON 数组解析成对象列表
 */
public class JSONHelper<T extends BaseObject> {

    /**
     * 每个元素用 template 的副本解析（副本带着 template 上已设的字段），跳过不是对象的元素
     */
    public ArrayList<T> parseJSONArray(JSONArray array, T template) {
        ArrayList<T> list = new ArrayList<T>();
        // A null array or template yields an empty list, so callers never get null.
        if (array == null || template == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            // Non-object elements are skipped; e.g. [{...}, 5, {...}] gives two items.
            if (json == null) {
                continue;
            }
            // Each element gets its own copy, so fields preset on the template, like CityGroup's
            // groupName, reach every item while the template itself is never parsed into.
            T item = copy(template);
            item.parse(json);
            list.add(item);
        }
        return list;
    }

    /**
     * 深拷贝（序列化）；有不能序列化的字段时退回浅拷贝
     */
    @SuppressWarnings("unchecked")
    private T copy(T template) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(template);
            out.close();
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
            return (T) in.readObject();
        } catch (Exception e) {
            LogUtil.d("JSONHelper", "copy by serialization failed, clone instead: " + e);
            return (T) template.clone();
        }
    }

    /**
     * 字符串数组字段，没有时为空列表
     */
    public static ArrayList<String> parseArray(JSONObject json, String key) {
        ArrayList<String> list = new ArrayList<String>();
        // A null json is treated like a missing key.
        JSONArray array = json == null ? null : json.optJSONArray(key);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // optString turns numbers and booleans into their text form.
                list.add(array.optString(i));
            }
        }
        return list;
    }
}
