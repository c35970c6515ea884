package com.torsatro.qcfx.common.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

public class GsonUtils {
    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /**
     * A top-level value as text; whole numbers lose the ".0" Gson gives them when parsed as Object.
     */
    public static String getValue(String json, String key) {
        // Throws if json is not an object; a missing key or JSON null gives null. Example:
        // {"a":3.0} gives "3", {"a":1e2} gives "100".
        JsonElement value = JsonParser.parseString(json).getAsJsonObject().get(key);
        if (value == null || value.isJsonNull()) {
            return null;
        }
        if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber()) {
            return value.getAsBigDecimal().stripTrailingZeros().toPlainString();
        }
        // Strings come back without quotes; objects and arrays come back as their JSON text.
        return value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }
}
