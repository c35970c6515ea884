package com.fendavel.tools.deviceStr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.fendavel.tools.ApplicationInformationUtils;
import com.sun.net.httpserver.HttpServer;
import com.taldalia.game.util.SharedPreferencesUtils;
import com.taldalia.sdk.TaldaLiaSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.DevToolsBackend;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpMapTest {

    private HttpServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Port 0 picks a free port; the URL below uses the bound one.
        server = StandInServer.http(0);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        TaldaLiaSDK sdk = TaldaLiaSDK.getInstance();
        sdk.setTaldaLiaServerURL("http://rhsdk.devtools.test:" + server.getAddress().getPort() + "/");
        sdk.setContext(activity);
        sdk.setChannelDealer("");
        sdk.getChannelInfo().put("CHANNEL_SDK_VERSION_NAME", "3.1.0");
        // An empty ext adds no fields; signedMap sets a JSON ext later.
        ApplicationInformationUtils.setExt("");
        // Opens the consent gate without the OAID lookup, so the maps get device values.
        ApplicationInformationUtils.getInstance().ignorePrivacy();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void deviceIdMap() {
        Map<String, String> map = HttpMap.getInstance().createDeviceIdMap(activity);
        // Robolectric's default screen as width*height.
        assertEquals("320*470", map.get("resolution"));
        // the package list is read first, so this app's own install time is known
        assertEquals("0", map.get("app_install_time"));
        // An app that is not installed gives an empty install time.
        assertEquals("", map.get("wx_install_time"));
        // Flags travel as the strings "true" and "false".
        assertEquals("false", map.get("isMagisk"));
        // riskApp lists installed packages, this app among them.
        assertTrue(map.get("riskApp").contains("com.game.sdk"));
        // Added only when there is something to report, and this device reports none.
        assertFalse(map.containsKey("simulator_brand"));
        // what the device does not tell is "", never null (a null breaks the signing)
        assertFalse(map.containsValue(null));
        // With this dealer the package list is not read, so riskApp is empty.
        TaldaLiaSDK.getInstance().setChannelDealer("oppo");
        assertEquals("", HttpMap.getInstance().createDeviceIdMap(activity).get("riskApp"));
    }

    @Test
    public void signedMap() {
        Map<String, String> common = new HashMap<>();
        common.put("game_id", "7");
        // A value with *, space, ~ and +, which form encoders escape differently, must still
        // verify.
        common.put("note", "a*b c~d+e");
        // Keeps the caller's fields and adds the fixed ones checked below, plus a signature over
        // all of them.
        Map<String, String> map = HttpMap.getInstance().createHashMap(common, activity);
        assertEquals("7", map.get("game_id"));
        assertEquals("1", map.get("os_type"));
        assertEquals("1", map.get("project_id"));
        assertEquals("110", map.get("app_id"));
        assertEquals("3.1.0", map.get("sdk_ver"));
        assertFalse(map.containsValue(null));
        // verify recomputes the signature, so changing any field afterwards (game_id 7 to 8) fails
        // it.
        assertTrue(DevToolsBackend.verify(map));
        map.put("game_id", "8");
        assertFalse(DevToolsBackend.verify(map));

        // ext JSON fields are merged in and override defaults: os_type goes from 1 to 2 and idfa
        // is added, while caid, not given, stays absent. The signature covers them too.
        ApplicationInformationUtils.setExt("{\"os_type\":\"2\",\"idfa\":\"ID-FA\"}");
        map = HttpMap.getInstance().createHashMap(common, activity);
        assertEquals("2", map.get("os_type"));
        assertEquals("ID-FA", map.get("idfa"));
        assertFalse(map.containsKey("caid"));
        assertTrue(DevToolsBackend.verify(map));
    }

    @Test
    public void serverDevStrIsStored() throws Exception {
        String[] result = fetch();
        // The server's dev_str is 32 characters; it is stored under "dev_str" and returned by
        // getDevStr.
        assertEquals(32, result[0].length());
        assertEquals(result[0], SharedPreferencesUtils.getParam(activity, "dev_str", ""));
        assertEquals(result[0], ApplicationInformationUtils.getInstance().getDevStr(activity));
        // the next request carries it
        assertEquals(result[0], HttpMap.getInstance().createHashMap(null, activity).get("dev_str"));
    }

    @Test
    public void refusedDevStrReachesOnFailed() throws Exception {
        // A stored value that must survive both failures below.
        SharedPreferencesUtils.setParam(activity, "dev_str", "old");
        // A second loopback server that answers HTTP 200 but with a non-zero code: the refusal is
        // in the body, not the status.
        HttpServer refusing = HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        refusing.createContext("/", exchange -> {
            byte[] body = "{\"code\":1001,\"message\":\"sign error\"}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        refusing.start();
        TaldaLiaSDK.getInstance().setTaldaLiaServerURL("http://rhsdk.devtools.test:" + refusing.getAddress().getPort() + "/");
        try {
            // The body's code and message reach onFailed as given.
            assertEquals("1001 sign error", fetch()[1]);
        } finally {
            refusing.stop(0);
        }
        server.stop(0);
        // The URL still names the stopped server, so the connection fails: onFailed gets -1 and
        // the exception's text.
        assertTrue(fetch()[1].startsWith("-1 java.net.ConnectException"));
        // Neither failure overwrote the stored dev_str.
        assertEquals("old", ApplicationInformationUtils.getInstance().getDevStr(activity));
    }

    /** {dev_str, "code message"} of one initServerDevStr call. */
    private String[] fetch() throws InterruptedException {
        // Index 0 is set only by onSuccess, index 1 only by onFailed; the other stays null.
        final String[] result = new String[2];
        final CountDownLatch done = new CountDownLatch(1);
        ApplicationInformationUtils.getInstance().initServerDevStr(activity, new IDevStrListener() {
            @Override
            public void onSuccess(String dev_str) {
                result[0] = dev_str;
                done.countDown();
            }

            @Override
            public void onFailed(int code, String msg) {
                result[1] = code + " " + msg;
                done.countDown();
            }
        });
        // Fails the test if neither callback fires within 10 s.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return result;
    }
}
