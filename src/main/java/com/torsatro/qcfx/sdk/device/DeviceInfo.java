/*
 * Builds the JSON string of SDK and device details: sdk_version, rom_platform, sdk_platform,
 * device_id, game_id and phone_model. It reads shared state from the SdkLogic singleton:
 * splashShown, appContext, sdkConfig and platform. Device fields stay "_" until splashShown is
 * true. After that, device_id is the uppercase hex SHA-1 of the joined ANDROID_ID, serial and a
 * UUID derived from Build fields. It falls back to a random dash-free UUID when hashing throws or
 * nothing was collected. One instance is shared through getInstance.
 */
package com.torsatro.qcfx.sdk.device;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.google.gson.JsonObject;
import com.torsatro.qcfx.sdk.core.SdkLogic;

import java.security.MessageDigest;
import java.util.Locale;
import java.util.UUID;

public class DeviceInfo {


    /**
     * Double-checked locking: the volatile field makes a fully built instance visible to other
     * threads. The lock is taken only while the field is still null.
     */
    public static DeviceInfo getInstance() {
        if (instance == null) {
            synchronized (DeviceInfo.class) {
                if (instance == null) {
                    instance = new DeviceInfo();
                }
            }
        }
        return instance;
    }

    public static volatile DeviceInfo instance;

    public String toJson() {
        JsonObject jo = new JsonObject();
        String manufacturer = "_";
        String modelName = "_";
        String uuid = "_";

        // Before the splash has been shown, manufacturer, model and device_id all stay "_", so
        // phone_model becomes "___".
        if (SdkLogic.getInstance().splashShown) {
            manufacturer = android.os.Build.MANUFACTURER;
            String model = android.os.Build.MODEL;
            // "\\s*" strips every whitespace character, so a model " A 1 " becomes "A1". A null
            // model gives "".
            modelName = model != null ? model.trim().replaceAll("\\s*", "") : "";
            Context mContext = SdkLogic.getInstance().appContext;

            StringBuilder deviceId = new StringBuilder();
            String os_android_id;
            try {
                // Any failure, such as a null appContext, is caught and leaves the Android ID
                // empty, so it is left out of the joined ID.
                os_android_id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                e.printStackTrace();
                os_android_id = "";
            }
            String os_serial = "";
            try {
                os_serial = Build.SERIAL;
            } catch (Exception e) {
                e.printStackTrace();
            }
            String os_device_id = "";
            try {

                // Each Build field's length mod 10 adds one digit; for example, a BOARD of length
                // 12 adds "2". The digits follow a fixed prefix.
                String SerialNumber = "3883756" +
                        (Build.BOARD.length() % 10) +
                        (Build.BRAND.length() % 10) +
                        (Build.DEVICE.length() % 10) +
                        (Build.HARDWARE.length() % 10) +
                        (Build.ID.length() % 10) +
                        (Build.MODEL.length() % 10) +
                        (Build.PRODUCT.length() % 10) +
                        (Build.SERIAL.length() % 10);

                // The most significant bits come from the int hash of the digit string, widened to
                // long. The least significant bits come from the serial's hash, so equal Build
                // fields give the same UUID.
                UUID deviceUuid = new UUID(SerialNumber.hashCode(), ((long) Build.SERIAL.hashCode()));
                os_device_id = deviceUuid.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            os_device_id = os_device_id.replace("-", "");
            // The parts are joined in the order ANDROID_ID|serial|uuid. A "|" follows only the
            // first two parts, and an empty part is skipped together with its separator.
            if (os_android_id != null && os_android_id.length() > 0) {
                deviceId.append(os_android_id);
                deviceId.append("|");
            }

            if (os_serial != null && os_serial.length() > 0) {
                deviceId.append(os_serial);
                deviceId.append("|");
            }

            if (os_device_id != null && os_device_id.length() > 0) {
                deviceId.append(os_device_id);
            }

            String sn = Build.BOARD + Build.BRAND + Build.DEVICE + Build.ID + Build.MODEL + Build.PRODUCT;
            if (deviceId.length() > 0) {
                try {
                    String mdStr = deviceId.toString();
                    byte[] mdBytes;
                    try {
                        MessageDigest md = MessageDigest.getInstance("SHA1");
                        md.reset();
                        byte[] btInput = mdStr.getBytes("UTF-8");
                        md.update(btInput);
                        mdBytes = md.digest();
                    } catch (Exception e) {
                        // An empty digest makes the hex string empty, which triggers the random
                        // fallback below.
                        mdBytes = "".getBytes();
                    }
                    StringBuilder sbDes = new StringBuilder();
                    String tmp;
                    for (byte mdByte : mdBytes) {
                        // Masking with 0xFF turns a negative byte into 0–255, and single digits
                        // get a leading "0". For example, 0x0A gives "a", which becomes "0a" and
                        // then "0A". A SHA-1 digest gives 40 characters.
                        tmp = (Integer.toHexString(mdByte & 0xFF));
                        if (tmp.length() == 1) {
                            sbDes.append("0");
                        }
                        sbDes.append(tmp);
                    }
                    uuid = sbDes.toString().toUpperCase(Locale.CHINA);
                    if (uuid == null || uuid.length() <= 0) {
                        // 直接替换用随机数，有可能重置。
                        uuid = UUID.randomUUID().toString().replace("-", "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    uuid = UUID.randomUUID().toString().replace("-", "");
                }
            } else {
                // With no parts collected, the ID is random, so it differs on every call.
                uuid = UUID.randomUUID().toString().replace("-", "");
            }
        }

        String sdkVersion,  gameId;
        sdkVersion = gameId = "";
        // Without sdkConfig, sdk_version and game_id are sent as empty strings.
        if(SdkLogic.getInstance().sdkConfig != null){
            sdkVersion = SdkLogic.getInstance().sdkConfig.sdkVersion;
            gameId = SdkLogic.getInstance().sdkConfig.gameId;
        }
        jo.addProperty("sdk_version", sdkVersion);
        jo.addProperty("rom_platform", "android");
        jo.addProperty("sdk_platform", SdkLogic.getInstance().platform);
        jo.addProperty("device_id", uuid);
        jo.addProperty("game_id", gameId);
        jo.addProperty("phone_model", manufacturer + "_" + modelName);

        return jo.toString();
    }
}
