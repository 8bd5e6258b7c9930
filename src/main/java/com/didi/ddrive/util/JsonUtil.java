/*
 * Converts between JSON and plain objects by reflection, matching each non-static, non-transient
 * field of a class and its superclasses to the JSON key of the same name. Parsing creates the
 * object with its no-argument constructor and fills each field whose key is present and non-null,
 * converting the value by the field's declared type and recursing into arrays, collections and
 * nested objects. Serializing walks the same field list the other way. The String-based entry
 * points log any failure and return null.
 */
package com.didi.ddrive.util;

import android.text.TextUtils;

import com.didi.common.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 对象与 JSON 的互转：对象的非静态字段对应同名的 JSON 键。支持基本类型及其包装类、String、枚举（按名称）、
 * 数组、List 和嵌套对象。
 */
public class JsonUtil {

    private static final String TAG = "JsonUtil";

    /**
     * Returns null for empty text or text that does not parse.
     */
    public static <T> T objectFromJson(String json, Class<T> cls) {
        if (TextUtils.isEmpty(json) || cls == null) {
            return null;
        }
        // Any failure below lands in this catch and gives null. That includes malformed text, a
        // missing no-argument constructor and an unknown enum name.
        try {
            return objectFromJson(new JSONObject(json), cls);
        } catch (Exception e) {
            LogUtil.d(TAG, "parse failed : " + e);
            return null;
        }
    }

    public static <T> T objectFromJson(JSONObject json, Class<T> cls) throws Exception {
        if (json == null) {
            return null;
        }
        // Fields that are absent from the JSON, or set to null there, keep whatever the
        // constructor gave them.
        T obj = cls.newInstance();
        for (Field field : fieldsOf(cls)) {
            if (!json.has(field.getName()) || json.isNull(field.getName())) {
                continue;
            }
            Object value = fromJsonValue(json.get(field.getName()), field.getType(),
                    field.getGenericType());
            // A null conversion result is not written to a primitive field, because Field.set
            // would throw; the primitive keeps its default value instead.
            if (value != null || !field.getType().isPrimitive()) {
                field.set(obj, value);
            }
        }
        return obj;
    }

    /**
     * Returns null for a null object.
     */
    public static String jsonFromObject(Object obj) {
        if (obj == null) {
            return null;
        }
        try {
            // For a String, Number or Boolean argument, the result is that value's own text rather
            // than a quoted JSON string. A bean comes out as a JSON object.
            return String.valueOf(toJsonValue(obj));
        } catch (Exception e) {
            LogUtil.d(TAG, "to json failed : " + e);
            return null;
        }
    }

    private static List<Field> fieldsOf(Class<?> cls) {
        List<Field> fields = new ArrayList<Field>();
        // Subclass fields come first, then those of each superclass up to but not including
        // Object. setAccessible lets private fields be read and written.
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object fromJsonValue(Object value, Class<?> type, Type genericType)
            throws Exception {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        if (type == String.class) {
            return String.valueOf(value);
        }
        if (type == int.class || type == Integer.class) {
            return toNumber(value).intValue();
        }
        if (type == long.class || type == Long.class) {
            // Parsing the text as a long first keeps every digit. Going through Double would round
            // values beyond 2^53; for example, 9007199254740993 would become 9007199254740992.
            if (value instanceof String) {
                try {
                    return Long.parseLong(((String) value).trim());
                } catch (NumberFormatException e) {
                    // not a plain integer, fall through to the numeric parse
                }
            }
            return toNumber(value).longValue();
        }
        if (type == double.class || type == Double.class) {
            return toNumber(value).doubleValue();
        }
        if (type == float.class || type == Float.class) {
            return toNumber(value).floatValue();
        }
        if (type == short.class || type == Short.class) {
            return toNumber(value).shortValue();
        }
        // A number counts as true when its int value is nonzero. Text is true only for "true" in
        // any letter case, so the text "yes" or "1" gives false.
        if (type == boolean.class || type == Boolean.class) {
            if (value instanceof Boolean) {
                return value;
            }
            if (value instanceof Number) {
                return ((Number) value).intValue() != 0;
            }
            return Boolean.parseBoolean(String.valueOf(value));
        }
        if (type.isEnum()) {
            return Enum.valueOf((Class<Enum>) type, String.valueOf(value));
        }
        // The value must already be a JSONArray, or the cast throws. Each element is converted by
        // the array's component type.
        if (type.isArray()) {
            JSONArray array = (JSONArray) value;
            Class<?> component = type.getComponentType();
            Object result = Array.newInstance(component, array.length());
            for (int i = 0; i < array.length(); i++) {
                Array.set(result, i, fromJsonValue(array.get(i), component, component));
            }
            return result;
        }
        if (Collection.class.isAssignableFrom(type)) {
            JSONArray array = (JSONArray) value;
            Class<?> element = Object.class;
            // The element type is used only when the type argument is a plain class. With a
            // wildcard or nested generics, the elements stay as raw org.json values. The result is
            // always an ArrayList, so the field's type must accept one.
            if (genericType instanceof ParameterizedType) {
                Type arg = ((ParameterizedType) genericType).getActualTypeArguments()[0];
                if (arg instanceof Class) {
                    element = (Class<?>) arg;
                }
            }
            List list = new ArrayList();
            for (int i = 0; i < array.length(); i++) {
                list.add(element == Object.class ? array.get(i)
                        : fromJsonValue(array.get(i), element, element));
            }
            return list;
        }
        if (value instanceof JSONObject) {
            return objectFromJson((JSONObject) value, type);
        }
        // Any other type with a value that is not a JSON object, such as char or byte, converts to
        // null.
        return null;
    }

    private static Number toNumber(Object value) {
        if (value instanceof Number) {
            return (Number) value;
        }
        String text = String.valueOf(value).trim();
        // Blank text counts as 0. Other text goes through Double.valueOf, so "3.7" read into an
        // int becomes 3, and non-numeric text throws NumberFormatException.
        if (text.length() == 0) {
            return 0;
        }
        return Double.valueOf(text);
    }

    private static Object toJsonValue(Object obj) throws IllegalAccessException, JSONException {
        if (obj == null) {
            return JSONObject.NULL;
        }
        if (obj instanceof String || obj instanceof Number || obj instanceof Boolean) {
            return obj;
        }
        if (obj instanceof Character) {
            return String.valueOf(obj);
        }
        if (obj instanceof Enum) {
            return ((Enum<?>) obj).name();
        }
        // Arrays are read through java.lang.reflect.Array, so primitive arrays such as int[] take
        // the same path as Object[]. Null elements become JSONObject.NULL.
        if (obj.getClass().isArray()) {
            JSONArray array = new JSONArray();
            for (int i = 0; i < Array.getLength(obj); i++) {
                array.put(toJsonValue(Array.get(obj, i)));
            }
            return array;
        }
        if (obj instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) obj) {
                array.put(toJsonValue(item));
            }
            return array;
        }
        // Anything not matched above is serialized field by field. Null fields are left out, so
        // parsing the result leaves those fields at their constructor values.
        JSONObject json = new JSONObject();
        for (Field field : fieldsOf(obj.getClass())) {
            Object value = field.get(obj);
            if (value != null) {
                json.put(field.getName(), toJsonValue(value));
            }
        }
        return json;
    }
}
