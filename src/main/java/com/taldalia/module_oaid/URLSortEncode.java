/*
 * Builds a URL query string from a parameter map. Entries are ordered by MapKeyComparator, each
 * key and value is percent-encoded as UTF-8, and the pairs are joined as key=value with & between
 * them. A null or empty map gives an empty string, and the result is encoded, not encrypted.
 */
package com.taldalia.module_oaid;

import android.text.TextUtils;
import android.util.Log;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class URLSortEncode {

    /**
     * 对参数按key排序后进行编码
     *
     * @return 编码后的url字符串
     */
    public static String encrypt(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        Map<String, String> sortMap = sortMapByKey(map);
        Iterator<Map.Entry<String, String>> iterator = sortMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            // An & is added only when another entry follows, so the string has no trailing
            // separator; example: entries ordered a=1 then b=2 give a=1&b=2.
            if (iterator.hasNext()) {
                sb.append(urlEncoded(entry.getKey()) + "=");
                // A value that cannot be encoded, including a null value, which makes URLEncoder
                // throw, becomes an empty string and leaves just key=.
                sb.append(TextUtils.isEmpty(urlEncoded(entry.getValue())) ? "" : urlEncoded(entry.getValue()));
                sb.append("&");
            } else {
                sb.append(urlEncoded(entry.getKey()) + "=");
                sb.append(TextUtils.isEmpty(urlEncoded(entry.getValue())) ? "" : urlEncoded(entry.getValue()));
            }
        }
        Log.d("TaldaLiaSDK", "URLSortEncode encrypt sb=" + sb.toString());
        return sb.toString();
    }

    /**
     * 按照MapKeyComparator对key排序，map为空时返回空map
     */
    private static Map<String, String> sortMapByKey(Map<String, String> map) {
        if (map == null || map.isEmpty()) {
            // Returned for null or empty input so the caller's loop runs zero times.
            return new TreeMap<String, String>();
        }
        Map<String, String> treeMap = new TreeMap<String, String>(new MapKeyComparator());
        treeMap.putAll(map);
        return treeMap;
    }

    /**
     * url编码，将URLEncoder的结果中的*、+、%7E替换为%2A、%20、~
     *
     * @param str 原字符串
     * @return 编码后的字符串，出错时返回空字符串
     */
    private static String urlEncoded(String str) {
        try {
            // Example: "a b*~" is encoded by URLEncoder as a+b*%7E and rewritten here to
            // a%20b%2A~.
            return URLEncoder.encode(str, "UTF-8")
                    .replace("*", "%2A")
                    .replace("+", "%20")
                    .replace("%7E", "~");
        } catch (Exception e) {
            Log.d("TaldaLiaSDK", "URLSortEncode urlEncode Exception=" + e);
            e.printStackTrace();
        }
        return "";
    }
}
