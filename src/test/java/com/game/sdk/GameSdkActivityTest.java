package com.game.sdk;

import static com.game.core.Engine.call;
import static com.game.core.Engine.lua;
import static com.game.core.Engine.sdk;
import static com.torsatro.qcfx.sdk.QcfxTestHelper.exitStatus;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;
import android.view.KeyEvent;

import com.belvazo.msdk.BelvaZoCore;
import com.belvazo.msdk.api.sdk.Platform;
import com.belvazo.msdk.api.sdk.XinQingXin;
import com.game.core.Engine;
import com.game.core.GameHelper;
import com.sun.net.httpserver.HttpServer;
import com.sy.perfermence.PerformanceDataManager;
import com.sy.perfermence.utils.Drain;
import com.sy.perfermence.utils.TaskExecutor;
import com.torsatro.qcfx.sdk.QcfxTestHelper;
import com.torsatro.qcfx.sdk.immersive.AppStore;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.cloud.CosUploader;
import app.monitor.PerformanceSession;
import app.monitor.TagManager;
import standin.CrashBackend;
import standin.PerfBackend;
import standin.QcfxBackend;
import standin.StandInServer;
import xcrash.SYMonitorCrash;
import xcrash.core.WorkerPool;
import xcrash.core.upload.CrashRecordManager;

/** The game's activity as Lua drives it, on the plugin, qcfx and the monitors with their stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class GameSdkActivityTest {
    @Rule
    public final QcfxTestHelper sdk = new QcfxTestHelper();
    @Rule
    public final TemporaryFolder cos = new TemporaryFolder();
    private HttpServer monitors;
    private GameSdkActivity game;

    /**
     * Order matters: backends and server first, then singletons cleared, then fresh instances
     * pointed at this test's port, and the activity last.
     */
    @Before
    public void setUp() throws Exception {
        CrashBackend.reset();
        PerfBackend.reset();
        // Port 0 lets the system pick a free port, and both domain names below are built from the
        // port actually bound.
        monitors = StandInServer.monitors(0);
        // These singletons sit in private static fields, so reflection clears them; otherwise
        // getInstance would hand back the previous test's instance, still aimed at that test's
        // stopped server.
        ReflectionHelpers.setStaticField(SYMonitorCrash.class, "instance", null);
        ReflectionHelpers.setStaticField(PerformanceDataManager.class, "performanceDataManager", null);
        PerformanceDataManager.isStart = false;
        PerformanceSession.instance = null;
        TagManager.instance = null;
        CosUploader.instance = null;
        // Uploads are written under this test's temporary folder, so files never carry over
        // between tests.
        System.setProperty("cos.standin.root", cos.getRoot().getPath());
        SYMonitorCrash.getInstance().setDomainName("developer-api.example:" + monitors.getAddress().getPort());
        PerformanceDataManager.getInstance().setDomainName("developer-api.example:" + monitors.getAddress().getPort());
        XinQingXin.isQingXinLogout = false;
        Platform.back2GameListener = null;
        // the player agreed on an earlier start
        AppStore.store.put("IS_AGREED_PRIVACY", "1");
        AppStore.store.put("IS_AGREED_SERVICES", "1");
        // An identify value that passes the login's ID-number check; the failed-login test swaps
        // in one that does not.
        QcfxBackend.settings.setProperty("account.kyzh_local.identify", "110101199001011237");
        // Must come after all the state above, which the start reads.
        game = Engine.start();
    }

    @After
    public void tearDown() throws Exception {
        // Stopping queues a final record on the executor; draining lets it finish before the
        // server closes rather than run into the next test.
        PerformanceDataManager.getInstance().stop();
        drain();
        monitors.stop(0);
    }

    /** The 2 s after start, with the init they start. */
    private void init() throws Exception {
        // The init is posted on the main looper after a delay; two seconds of looper time runs it,
        // and the drain then runs what it queued in the background.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        drain();
    }

    /**
     * Perf work and crash work run on separate pools, so both are drained.
     */
    private static void drain() throws Exception {
        Drain.drain(TaskExecutor.getInstance());
        Drain.drain(WorkerPool.getInstance());
    }

    private void login() throws Exception {
        init();
        sdk("login", "", 0, 0, "");
        sdk.idle();
    }

    /**
     * Lua must have received at least one message, or the index is -1 and get throws.
     */
    private static String last() {
        return lua().get(lua().size() - 1);
    }

    @Test
    public void startInitsPluginQcfxAndCrashMonitorPerfWaitsForItsIds() throws Exception {
        assertEquals("wx00000000000001", GameHelper.WX_APPID);
        // Before init the channel call gives a default; after init it gives the platform's
        // gid|pid.
        assertEquals("999", call("channel", "", 0, ""));
        init();
        assertEquals(List.of("sdkBackInit 0 "), lua());
        assertTrue(BelvaZoCore.getInstance().platform instanceof XinQingXin);
        assertEquals("v3/issue/init", QcfxBackend.calls.get(0));
        assertEquals("1001|1", call("channel", "", 0, ""));
        assertEquals("27", SYMonitorCrash.getInstance().getAppid());
        assertEquals("crash-standin", CrashRecordManager.getInstance().getFileInfo().getBucket());

        call("setDeviceId", "device-1", 0, "");
        drain();
        // A device id alone does not start collection; the resource version is needed as well.
        assertFalse(PerformanceDataManager.isStart);
        call("setResVersion", "1.0.3", 0, "");
        drain();
        assertTrue(PerformanceDataManager.isStart);
        // 36 characters, the length of a UUID in text form.
        assertEquals(36, PerformanceSession.getInstance().sessionId.length());
    }

    @Test
    public void initWithPhoneStateButNoBuglyLibraryStillInitsAndTheSdkGetsAScreenshot() throws Exception {
        // Granting phone state takes the init down its permission branch, which must still
        // succeed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        init();
        assertEquals(List.of("sdkBackInit 0 "), lua());
        assertNotNull(BelvaZoCore.getInstance().screenshotListener.createScreenshot());
        // The screenshot is reported to Lua as the latest message.
        assertEquals("take37SavePhoto 0 ", last());
    }

    @Test
    public void failedLoginToastsAndTellsLuaTheNextGivesTokenGidPid() throws Exception {
        // An identify value failing the format check makes the plugin login fail with a toast.
        QcfxBackend.settings.setProperty("account.kyzh_local.identify", "not-an-id");
        login();
        assertEquals("身份证号码格式错误", ShadowToast.getTextOfLatestToast());
        assertEquals("sdkBackLogin 0 sdk登录失败，请重新登录", last());

        QcfxBackend.settings.setProperty("account.kyzh_local.identify", "110101199001011237");
        sdk("login", "", 0, 0, "");
        sdk.idle();
        // A successful login answers token#gid#pid, with gid 1001 and pid 1 as in the channel
        // "1001|1".
        assertTrue(last(), last().matches("sdkBackLogin37 1 \\w+#1001#1"));
    }

    @Test
    public void switchAccountMakesTheNextLoginChangeAccount() throws Exception {
        login();
        String first = last();
        sdk("switchAccount", "", 0, 0, "");
        assertEquals("sdkBackSwitchAccount 2 sdk用户切换账号", last());
        sdk("login", "", 0, 0, "");
        sdk.idle();
        // the change itself asks Lua nothing more
        assertEquals(4, lua().size());
        assertTrue(last(), last().matches("sdkBackLogin37 1 \\w+#1001#1"));
        assertNotEquals(first, last());
        // The second login calls the backend again instead of reusing the first session.
        assertEquals(2, QcfxBackend.calls.stream().filter("v1/issue/platformSdkLogin"::equals).count());
    }

    @Test
    public void afterRealNameFailureAndHostSwitchLoginsGiveTheSwitchedThenTheSavedLogin() throws Exception {
        login();
        String saved = last();
        // A real-name failure reports a switch to Lua, just as the host switch below does, giving
        // two identical messages.
        BelvaZoCore.getInstance().authResultListener.onFailture(1, "实名认证失败");
        Bundle other = new Bundle();
        other.putString("token", "t2");
        other.putString("gid", "1001");
        other.putString("pid", "2");
        BelvaZoCore.getInstance().switchAccountListener.onSuccess(other);
        // Index 0 is the init answer and 1 the first login.
        assertEquals(List.of("sdkBackSwitchAccount 2 sdk用户切换账号", "sdkBackSwitchAccount 2 sdk用户切换账号"),
                lua().subList(2, 4));
        // No idle: the switched login answers at once from the Bundle, and the login after it
        // returns the saved one.
        sdk("login", "", 0, 0, "");
        assertEquals("sdkBackLogin37 1 t2#1001#2", last());
        sdk("login", "", 0, 0, "");
        assertEquals(saved, last());
        // Init, first login, two switches and two logins.
        assertEquals(6, lua().size());
    }

    @Test
    public void payGoesToQcfxOrderAndTheUnpaidAnswerReachesTheGamesListener() throws Exception {
        QcfxBackend.settings.setProperty("recharge_type", "1");
        login();
        // Fields split on '#': 0 becomes cp_order_number, 1 goods name, 3 serverId, 5 extinfo
        // (Base64), 6 charid and 9 the money, so "6" is sent as 6.0.
        sdk("pay", "doid1#60元宝#元宝#s1#一服#role=r1&vip=2#r1#角色一#10#6", 0, 0, "");
        sdk.idle();
        Map<String, Object> order = QcfxBackend.orders.get(0);
        assertEquals("doid1 60元宝 6.0 s1 r1", String.join(" ", "" + order.get("cp_order_number"),
                "" + order.get("cp_goods_name"), "" + order.get("order_money"), "" + order.get("serverId"),
                "" + order.get("charid")));
        assertEquals("role=r1&vip=2", new String(Base64.decode("" + order.get("extinfo"), Base64.DEFAULT)));
        // The unpaid answer is logged exactly once.
        assertEquals(1, ShadowLog.getLogsForTag("BelvaZoCore").stream().filter(l -> l.msg.endsWith("渠道支付失败,errorMsg-->未支付")).count());
    }

    @Test
    public void submitExtraDataReportsCreateJoinAndUpgradeOnly() throws Exception {
        login();
        // Five report types are sent, yet only three reach the backend, in call order.
        for (int type = 1; type <= 5; type++) {
            sdk("submitExtraData", type + "#s1#一服#r1#角色一#10#100#帮派#2#1700000000#1700000100#-#1700000200", 0, 0, "");
        }
        sdk.idle();
        List<String> types = new ArrayList<>();
        for (Map<String, String> role : QcfxBackend.roles) {
            types.add(role.get("upload_type") + " " + role.get("cp_server_id") + " " + role.get("cp_role_name"));
        }
        assertEquals(List.of("CREATE_ROLE s1 角色一", "JOIN_SERVER s1 角色一", "UPGRADE s1 角色一"), types);
    }

    @Test
    public void backKeyShowsThePluginsExitDialogAndConfirmEndsTheGame() throws Exception {
        init();
        // True means the back key is consumed and does not close the activity.
        assertTrue(game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您确定退出游戏吗？", shadowOf(dialog).getTitle().toString());
        // The confirm label sits on the negative button.
        assertEquals("确定", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // Confirming ends the process with status 0.
        assertEquals(0, exitStatus(() -> {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            sdk.idle();
        }));
    }

    @Test
    public void callFuncNamesReachTheCoreAndTheMonitors() throws Exception {
        init();
        call("getRightAge", "", 0, "");
        call("showRadioDialog", "", 0, "");
        call("leaveRadio", "", 0, "");
        // These answers arrive without idling; index 0 is still the init answer.
        assertEquals(List.of("ageCodeFromAndroid 0 12", "sdkShowRadioView 1 打开直播", "sdkShowRadioView 0 关闭直播"),
                lua().subList(1, 4));
        call("openWebView", "https://game.example/event", 0, "");
        call("showRightAge", "", 0, "");
        call("showInterim", "", 0, "");
        sdk.idle();
        List<String> core = new ArrayList<>();
        ShadowLog.getLogsForTag("BelvaZoCore").forEach(l -> core.add(l.msg));
        assertTrue(core.toString(), core.containsAll(List.of("showSQWebDialog https://game.example/event", "showUAgreement")));

        call("setDeviceId", "device-1", 0, "");
        call("setResVersion", "1.0.3", 0, "");
        // Collection has to start (device id plus resource version) before user id, tags and
        // latency are kept.
        drain();
        call("setHitbugUserId", "u42", 0, "");
        call("beginWithTag", "battle", 0, "");
        call("postNetworkLatency", "", 87, "");
        // Game info must be a JSON array, or the record is dropped.
        call("insertGameInfo", "[{\"scene\":\"battle\"}]", 0, "");
        call("hitbugReportLuaException", "lua", 0, "attempt to index a nil value");
        drain();
        JSONObject record = new JSONObject(PerfBackend.records.get(0));
        JSONObject perf = record.getJSONArray("perfData").getJSONObject(0);
        assertEquals("u42 87 [\"battle\"] battle", record.getString("userId") + " "
                + perf.getJSONObject("networkDelayInfo").getInt("networkLatency") + " " + perf.getJSONArray("tagsInfo")
                + " " + perf.getJSONArray("gameInfo").getJSONObject(0).getString("scene"));
        JSONObject error = new JSONObject(CrashBackend.errors.get(0));
        assertEquals("lua lua attempt to index a nil value u42", error.getString("category") + " " + error.getString("key")
                + " " + error.getString("message") + " " + error.getString("accountId"));

        call("endWithTag", "battle", 0, "");
        call("stopPerfmate", "", 0, "");
        drain();
        assertFalse(PerformanceDataManager.isStart);
        // Stopping finishes the open tag and appends the stop marker, in that order.
        assertEquals("[\"battle_#finish#\",\"#stop#\"]", new JSONObject(PerfBackend.records.get(1))
                .getJSONArray("perfData").getJSONObject(0).getJSONArray("tagsInfo").toString());
        // Restarting takes effect at once, without a drain.
        call("startPerfmate", "", 0, "");
        assertTrue(PerformanceDataManager.isStart);
    }
}
