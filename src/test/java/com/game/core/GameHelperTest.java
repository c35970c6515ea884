package com.game.core;

import static com.game.core.Engine.call;
import static com.game.core.Engine.lua;
import static com.game.core.Engine.sdk;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.game.sdk.GameSdkActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.SignalStrengthBuilder;

/** GameHelper's own jobs, called as Lua calls them on the GL thread. */
@RunWith(RobolectricTestRunner.class)
public class GameHelperTest {
    @Rule
    public final TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Runs work queued on the main looper, such as posts made while the activity starts.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deviceQueriesAnswerTheDevicesValues() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Sticky, so a later battery query still finds it; batteryLevel answers 57.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 57));
        // 8 GB of internal storage, 1 GB free: MB survive the int cast
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 2 * 1024 * 1024, 262144, 262144);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSubscriberId("460011234567890");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60789");
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.23"));
        shadowOf(wifi).setConnectionInfo(info);
        // A non-default wifi state, so wifiState visibly passes through the manager's value.
        shadowOf(wifi).setWifiState(WifiManager.WIFI_STATE_DISABLING);
        // These Build values match a notch phone the device tools know, and give getDeviceName's
        // brand_model(device) below.
        ShadowBuild.setBrand("nubia");
        ShadowBuild.setManufacturer("nubia");
        ShadowBuild.setModel("NX606J");
        ShadowBuild.setDevice("NX606J");
        GameSdkActivity activity = Engine.start();
        shadowOf(tm).setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(
                List.of(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-73).build())).build());
        idle();

        assertEquals(1024, sdk("freeSpace", "", 0, 0, ""));
        assertEquals(8192, sdk("totalSpace", "", 0, 0, ""));
        assertEquals(WifiManager.WIFI_STATE_DISABLING, sdk("wifiState", "", 0, 0, ""));
        assertEquals(20, sdk("signalStrength", "", 0, 0, ""));
        assertEquals(57, sdk("batteryLevel", "", 0, 0, ""));
        // a notch phone the device tools know: the status bar's height
        assertEquals(activity.getResources().getDimensionPixelSize(activity.getResources().getIdentifier(
                "status_bar_height", "dimen", "android")), sdk("getNotchHeight", "", 0, 0, ""));
        assertEquals(1, sdk("isSwitchAccount", "", 0, 0, ""));
        assertEquals(0, sdk("isShowAccountCenter", "", 0, 0, ""));
        // Unknown names give -1 from sdk and "" from call, and nothing goes to Lua.
        assertEquals(-1, sdk("noSuchCall", "", 0, 0, ""));

        // idfa answers the Android ID set above.
        assertEquals("a1b2c3d4e5f60789", call("idfa", "", 0, ""));
        assertEquals("nubia_NX606J(NX606J)", call("getDeviceName", "", 0, ""));
        assertEquals("192.168.1.23", call("ip", "", 0, ""));
        assertEquals(app.getString(com.game.sdk.R.string.app_name), call("app_name", "", 0, ""));
        assertEquals("com.game.sdk", call("package_name", "", 0, ""));
        assertEquals("1.0", call("package_version", "", 0, ""));
        // "android_" plus the release.
        assertEquals("android_" + Build.VERSION.RELEASE, call("system_version", "", 0, ""));
        assertEquals("中国联通", call("carrier_name", "", 0, ""));
        assertEquals("", call("sub_channel", "", 0, ""));
        // The same 8192 MB as totalSpace, but as text.
        assertEquals("8192", call("sysTotalSize", "", 0, ""));
        assertEquals("NX606J", call("getSystemModel", "", 0, ""));
        assertEquals("nubia", call("getDeviceBrand", "", 0, ""));
        assertEquals("false", call("inEmulator", "", 0, ""));
        // "true" because write storage was granted above; checkVoice answers "false" and also
        // requests RECORD_AUDIO.
        assertEquals("true", call("checkWrite", "", 0, ""));
        assertEquals("false", call("checkVoice", "", 0, ""));
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Returns an intent URI string, parsed back here to check its action and target.
        Intent push = Intent.parseUri(call("getuiIntent", "", 0, ""), Intent.URI_INTENT_SCHEME);
        assertEquals("android.intent.action.oppopush com.game.sdk.GameSdkActivity",
                push.getAction() + " " + push.getComponent().getClassName());
        assertEquals("", call("noSuchCall", "", 0, ""));
        // None of these queries calls back into Lua.
        assertEquals(List.of(), lua());
    }

    @Test
    public void openUrlAndOpenSyWViewTheUrl() throws Exception {
        GameSdkActivity activity = Engine.start();
        for (String name : new String[]{"openUrl", "openSyW"}) {
            // Both names open the URL in a view intent and return -1.
            assertEquals(-1, sdk(name, "https://game.example/notice?id=" + name, 0, 0, ""));
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW + " https://game.example/notice?id=" + name, view.getAction() + " " + view.getData());
        }
    }

    /** Plays the app that was started for a result: it answers with the code and data. */
    private static Intent answer(Activity activity, int resultCode, Intent data) {
        // Answers the next start made for a result and returns its intent, so the caller can check
        // the action.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(started, resultCode, data);
        return started;
    }

    private static WebcamActivity webcam(Activity game) {
        // Builds WebcamActivity from the intent the game started, as the system would.
        return Robolectric.buildActivity(WebcamActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
    }

    /**
     * A blank square PNG with the given side, for width checks after decoding.
     */
    private static byte[] png(int size) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void webcamAsksForPermissionThenCapturesCropsAndSavesOrIsCancelled() throws Exception {
        GameSdkActivity game = Engine.start();
        String dir = tmp.getRoot() + "/head/";
        // intNum 1 takes a photo and 2 picks from the gallery; the float is the crop side in px,
        // and strNum the file name under dir.
        sdk("webcam", dir, 1, 200f, "me.png");
        // Without the permissions the call first asks for them with request code 654.
        assertEquals(654, shadowOf(game).getLastRequestedPermission().requestCode);
        // only the permission screen so far
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(game).getNextStartedActivity().getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The result under 654 goes on to start WebcamActivity.
        game.onRequestPermissionsResult(654, new String[]{Manifest.permission.CAMERA}, new int[]{0});

        WebcamActivity webcam = webcam(game);
        // The capture reads temp.jpg from external storage, so the file must exist before the
        // camera answers.
        Files.write(new File(Environment.getExternalStorageDirectory(), "temp.jpg").toPath(), png(400));
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, answer(webcam, Activity.RESULT_OK, null).getAction());
        Intent crop = shadowOf(webcam).peekNextStartedActivityForResult().intent;
        // The crop asks for 200 px output, the float passed to webcam.
        assertEquals("com.android.camera.action.CROP 200", crop.getAction() + " " + crop.getIntExtra("outputX", 0));
        // The crop's output URI is given a 200 px PNG to read back.
        shadowOf(webcam.getContentResolver()).registerInputStream(crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT),
                new ByteArrayInputStream(png(200)));
        answer(webcam, Activity.RESULT_OK, null);
        // Success calls back with code 0 and the saved path, and the activity finishes.
        assertEquals(List.of("callBackWebcam 0 " + dir + "me.png"), lua());
        assertEquals(200, BitmapFactory.decodeFile(dir + "me.png").getWidth());
        assertTrue(webcam.isFinishing());

        // the gallery, then the player cancels
        sdk("webcam", dir, 2, 200f, "me.png");
        webcam = webcam(game);
        assertEquals(Intent.ACTION_PICK, answer(webcam, Activity.RESULT_CANCELED, null).getAction());
        // A cancel calls back with code 1 and a message; it is the second Lua call.
        assertEquals("callBackWebcam 1 取消当前操作", lua().get(1));
    }

    @Test
    public void webcamRecreatedWhileCroppingStillSavesTheCrop() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GameSdkActivity game = Engine.start();
        String dir = tmp.getRoot() + "/head/";
        sdk("webcam", dir, 2, 200f, "me.png");
        ActivityController<WebcamActivity> webcam = Robolectric.buildActivity(WebcamActivity.class,
                shadowOf(game).getNextStartedActivity()).setup();
        // The gallery answers with a content URI, which is sent on to the crop.
        answer(webcam.get(), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(webcam.get()).peekNextStartedActivityForResult().intent;
        shadowOf(webcam.get().getContentResolver()).registerInputStream(crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT),
                new ByteArrayInputStream(png(200)));
        // The result reaches a recreated activity, so the crop target must survive recreation for
        // the save to happen.
        answer(webcam.recreate().get(), Activity.RESULT_OK, null);
        assertEquals(List.of("callBackWebcam 0 " + dir + "me.png"), lua());
    }

    @Test
    public void savePhotoWritesUidSszgPng() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Engine.start();
        File photo = tmp.newFile("shot.png");
        Files.write(photo.toPath(), png(64));
        // Saves to external storage as <int>sszg.png, here 42sszg.png, then calls back with code
        // 100.
        sdk("savePhoto", photo.getPath(), 42, 0, "");
        assertEquals(64, BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/42sszg.png").getWidth());
        assertEquals(List.of("callBackWebcam 100 保存图片到相册成功"), lua());
    }

    /**
     * Polls up to 200 × 10 ms = 2 s, since upload callbacks arrive on another thread.
     */
    private static void waitForLua(int n) throws Exception {
        for (int i = 0; i < 200 && lua().size() < n; i++) {
            Thread.sleep(10);
        }
    }

    @Test
    public void uploadImageStoresTheFileInCosAfterInitUpload() throws Exception {
        // The directory where uploads land in this test.
        System.setProperty("cos.standin.root", tmp.getRoot() + "/cos");
        Engine.start();
        File image = tmp.newFile("a.png");
        Files.write(image.toPath(), png(8));
        // Before initUpload the upload is refused with "0" and no callback; after it, the call
        // answers "1" and calls back later.
        assertEquals("0", call("uploadImage", "img/a.png", 0, image.getPath()));
        assertEquals("", call("initUpload", "secret-id", 0, "secret-key"));
        assertEquals("1", call("uploadImage", "img/a.png", 0, image.getPath()));
        waitForLua(1);
        assertEquals(List.of("cosUploadImageCallback 1 "), lua());
        assertArrayEquals(Files.readAllBytes(image.toPath()),
                Files.readAllBytes(new File(tmp.getRoot(), "cos/sszg-image-YOUR_COS_APPID/img/a.png").toPath()));

        // A missing file still returns from the call; the failure arrives as callback code 0 with
        // the exception text.
        call("uploadImage", "img/b.png", 0, tmp.getRoot() + "/missing.png");
        waitForLua(2);
        assertTrue(lua().get(1), lua().get(1).startsWith("cosUploadImageCallback 0 java.nio.file.NoSuchFileException"));
    }
}
