/*
 * Stand-in for the app's servers (the back-end stand-in, see Backend): a tiny JSON writer and a
 * reader for the flat JSON objects the app sends (PassPortRequest's q, the designated-driver
 * hello line). org.json of android-all is not usable outside Robolectric.
 */
package backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {

    private Json() {
    }

    /** An object from alternating keys and values; null values are left out. */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                map.put(String.valueOf(kv[i]), kv[i + 1]);
            }
        }
        return map;
    }

    static List<Object> arr(Object... items) {
        return new ArrayList<Object>(Arrays.asList(items));
    }

    /** The answer envelope the app's BaseObject reads: errno 0, errmsg "", then the fields. */
    static String ok(Object... kv) {
        Map<String, Object> map = obj("errno", 0, "errmsg", "");
        map.putAll(obj(kv));
        return write(map);
    }

    static String error(int errno, String errmsg) {
        return write(obj("errno", errno, "errmsg", errmsg));
    }

    static String write(Object value) {
        StringBuilder sb = new StringBuilder();
        write(sb, value);
        return sb.toString();
    }

    @SuppressWarnings("unchecked")
    private static void write(StringBuilder sb, Object v) {
        if (v == null) {
            sb.append("null");
        } else if (v instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                string(sb, e.getKey());
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (v instanceof Collection) {
            sb.append('[');
            boolean first = true;
            for (Object item : (Collection<Object>) v) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                write(sb, item);
            }
            sb.append(']');
        } else if (v instanceof Double || v instanceof Float) {
            double d = ((Number) v).doubleValue();
            sb.append(d == Math.rint(d) && Math.abs(d) < 1e15 ? String.valueOf((long) d) : String.valueOf(d));
        } else if (v instanceof Number || v instanceof Boolean) {
            sb.append(v);
        } else {
            string(sb, String.valueOf(v));
        }
    }

    private static void string(StringBuilder sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        sb.append('"');
    }

    /**
     * Reads a flat JSON object: string, number, boolean and null values become their text; nested
     * values are skipped. Bad text gives an empty map.
     */
    static Map<String, String> parseFlat(String text) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (text == null) {
            return map;
        }
        int[] pos = {text.indexOf('{') + 1};
        if (pos[0] == 0) {
            return map;
        }
        try {
            while (true) {
                skipBlank(text, pos);
                if (text.charAt(pos[0]) == '}') {
                    return map;
                }
                String key = readString(text, pos);
                skipBlank(text, pos);
                pos[0]++; // ':'
                skipBlank(text, pos);
                char c = text.charAt(pos[0]);
                if (c == '"') {
                    map.put(key, readString(text, pos));
                } else if (c == '{' || c == '[') {
                    // A nested object or array is stepped over and its key is left out, while
                    // org.json keeps such values as a JSONObject or JSONArray.
                    skipNested(text, pos);
                } else {
                    int start = pos[0];
                    while (",}] \t\r\n".indexOf(text.charAt(pos[0])) < 0) {
                        pos[0]++;
                    }
                    String raw = text.substring(start, pos[0]);
                    // A null value leaves its key out of the map, while org.json's JSONObject
                    // keeps the key with JSONObject.NULL, so a caller here cannot tell a null from
                    // an absent key.
                    if (!raw.equals("null")) {
                        map.put(key, raw);
                    }
                }
                skipBlank(text, pos);
                if (text.charAt(pos[0]) == ',') {
                    pos[0]++;
                }
            }
        } catch (RuntimeException e) {
            // Malformed or cut-short text stops here and returns the pairs read so far, so the map
            // can be partial, not only empty. org.json's JSONObject constructor throws a
            // JSONException for such text instead.
            return map;
        }
    }

    private static void skipBlank(String s, int[] pos) {
        while (Character.isWhitespace(s.charAt(pos[0]))) {
            pos[0]++;
        }
    }

    private static String readString(String s, int[] pos) {
        StringBuilder sb = new StringBuilder();
        pos[0]++; // opening quote
        while (true) {
            char c = s.charAt(pos[0]++);
            if (c == '"') {
                return sb.toString();
            }
            if (c == '\\') {
                char e = s.charAt(pos[0]++);
                switch (e) {
                    case 'n': sb.append('\n'); break;
                    case 't': sb.append('\t'); break;
                    case 'r': sb.append('\r'); break;
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case 'u':
                        sb.append((char) Integer.parseInt(s.substring(pos[0], pos[0] + 4), 16));
                        pos[0] += 4;
                        break;
                    default: sb.append(e);
                }
            } else {
                sb.append(c);
            }
        }
    }

    private static void skipNested(String s, int[] pos) {
        int depth = 0;
        do {
            char c = s.charAt(pos[0]);
            if (c == '"') {
                readString(s, pos);
                continue;
            }
            if (c == '{' || c == '[') {
                depth++;
            } else if (c == '}' || c == ']') {
                depth--;
            }
            pos[0]++;
        } while (depth > 0);
    }
}
