package com.torsatro.qcfx.common.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads files from assets.
 */
public class FileUtils {

    /**
     * Reads the whole asset and decodes it as UTF-8. The try-with-resources closes the stream even
     * when a read throws.
     */
    public static String readAssetAsString(Context context, String name) throws IOException {
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 only at end of stream. Each read may fill less than 4096 bytes, so
            // only the first n bytes are copied.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            // Decoding once at the end keeps a multi-byte character that is split across two reads
            // intact.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    public static JSONObject readAssetAsJson(Context context, String name) throws IOException, JSONException {
        return new JSONObject(readAssetAsString(context, name));
    }

    //returns "" when the read fails, without throwing
    public static String readAssetsFile(Context context, String name) {
        try {
            return readAssetAsString(context, name);
        } catch (IOException e) {
            LogUtils.e("无法读取 assets/" + name);
            return "";
        }
    }
}
