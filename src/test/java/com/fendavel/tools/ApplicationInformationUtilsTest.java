package com.fendavel.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.taldalia.module_oaid.ConfigUtils;
import com.taldalia.module_oaid.OaidOperateUtils;
import com.taldalia.sdk.EventHandler;
import com.taldalia.sdk.TaldaLiaSDK;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApplicationInformationUtilsTest {

    /**
     * What string getters answer while the consent gate is closed; int getters answer -1 and
     * boolean ones false.
     */
    private static final String BLOCKED = "协议未被同意";
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private ApplicationInformationUtils aiu;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; the URL below is built from the port actually
        // bound.
        server = StandInServer.http(0);
        TaldaLiaSDK sdk = TaldaLiaSDK.getInstance();
        sdk.setTaldaLiaServerURL("http://rhsdk.devtools.test:" + server.getAddress().getPort() + "/");
        sdk.setApplication(app);
        // An empty channel dealer, so dealer-specific behaviour, such as the empty IMEI below,
        // stays off until a test sets it.
        sdk.setChannelDealer("");
        // a fresh library instance: the consent gate starts closed
        ReflectionHelpers.setStaticField(ApplicationInformationUtils.class, "applicationInformationUtils", null);
        // Static and stored values are reset so none leaks in from an earlier test; a null OAID is
        // what the poll in the consent test waits to see change.
        ApplicationInformationUtils.setAndroidId("");
        OaidOperateUtils.getInstance(app).setOaid(null);
        aiu = ApplicationInformationUtils.getInstance();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void consentEventOpensGateAndStartsOaid() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Attaching alone keeps the gate closed: every getter below still answers the blocked
        // value.
        aiu.onAppAttach(app);
        assertEquals(BLOCKED, aiu.getPackageName(app));
        assertEquals(BLOCKED, aiu.getImei(app));
        assertEquals(-1, aiu.getScreenWidth(app));
        assertEquals(-1, aiu.getStatusBarHeight(activity));
        assertFalse(aiu.isNotchScreen(activity));

        // Firing event 991004 with true opens the gate; real values come back from here on.
        EventHandler.getInstance().fire(app, 991004, true, "agreed", null);
        assertEquals("com.game.sdk", aiu.getPackageName(app));
        assertEquals(app, aiu.getContext());
        // initOaid -> MiitHelper20 -> MSA "unsupported device" -> "" is stored
        for (int i = 0; i < 100 && OaidOperateUtils.getInstance(app).getOaid() == null; i++) {
            // Polls up to 100 × 50 ms = 5 s, because the OAID is stored on another thread; stops
            // as soon as it is no longer null.
            Thread.sleep(50);
        }
        assertEquals("", aiu.getOaid());
        // Consent also caches a PEM certificate.
        assertTrue(ConfigUtils.getCacheCertificate(app).startsWith("-----BEGIN CERTIFICATE-----"));
    }

    @Test
    public void ignorePrivacyOpensGateWithoutOaid() throws Exception {
        // This also opens the gate, but does not start the OAID lookup.
        aiu.ignorePrivacy();
        assertEquals("com.game.sdk", aiu.getPackageName(app));
        // A fixed wait, since nothing is started that could be awaited; it only shows nothing was
        // stored within 200 ms.
        Thread.sleep(200);
        assertEquals(null, OaidOperateUtils.getInstance(app).getOaid());
    }

    @Test
    public void deviceGetters() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TaldaLiaSDK.getInstance().setContext(activity);
        aiu.ignorePrivacy();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        assertEquals("a1b2", aiu.getAndroidId(app));
        // An empty override, as set in setUp, falls back to the system value; a non-empty one
        // wins.
        ApplicationInformationUtils.setAndroidId("custom");
        assertEquals("custom", aiu.getAndroidId(app));
        assertEquals("Game", aiu.getApkName(app));
        assertEquals("1.0", aiu.getApkVer(app));
        assertEquals("02:00:00:00:00:00", aiu.getMac(app));
        assertEquals(Build.VERSION.RELEASE, aiu.getOsVer());
        // Two Build fields joined by a space; Robolectric defaults both to "robolectric".
        assertEquals("robolectric robolectric", aiu.getDeviceName(app));
        // "ranchu" is the emulator's hardware name, so the device name turns into the emulator
        // label.
        ShadowBuild.setHardware("ranchu");
        assertEquals("模拟器", aiu.getDeviceName(app));

        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setImei(0, "867530900000001");
        shadowOf(tm).setSimOperatorName("中国移动");
        assertEquals("867530900000001", aiu.getImei(app));
        assertEquals("中国移动", aiu.getImsi(app));
        // With this dealer the IMEI is withheld as "", although the device has one.
        TaldaLiaSDK.getInstance().setChannelDealer("oppo");
        assertEquals("", aiu.getImei(app));

        assertEquals("2", aiu.getNetwork(app));
        // Robolectric's default display is 320 × 470 at mdpi, so pixels equal dp.
        assertEquals(320, aiu.getScreenWidth(activity));
        assertEquals(470, aiu.getScreenHeight(activity));
        assertEquals(24, aiu.getStatusBarHeight(activity));
        assertFalse(aiu.isNotchScreen(activity));
        assertEquals(0, aiu.getNotchHeight(activity));
        ShadowBuild.setManufacturer("nubia");
        // Still 0 with only the manufacturer changed on the same instance.
        assertEquals(0, aiu.getNotchHeight(activity));
        // Only after the singleton is reset and the model is set too does the notch height become
        // the 24 px status bar.
        ReflectionHelpers.setStaticField(ApplicationInformationUtils.class, "applicationInformationUtils", null);
        ShadowBuild.setModel("NX606J");
        assertEquals(24, ApplicationInformationUtils.getInstance().getNotchHeight(activity));
    }

    @Test
    public void channelParamsFromAsset() throws Exception {
        // Channel settings are read from a JSON asset.
        assertEquals("taldalia", new JSONObject(aiu.getRHParams(app)).getString("TALDALIA_CHANNEL_DEALER_ID"));
        JSONObject ad = new JSONObject(aiu.getChannelADParams(app));
        assertEquals("0", ad.getString("ad_channel_id"));
        assertEquals("", ad.getString("ad_extension"));
    }
}
