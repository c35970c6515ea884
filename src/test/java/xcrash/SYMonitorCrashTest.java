package xcrash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.sun.net.httpserver.HttpServer;
import com.sy.perfermence.utils.Drain;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.CrashBackend;
import standin.StandInServer;
import xcrash.core.ConfigManager;
import xcrash.core.LogcatCollector;
import xcrash.core.WorkerPool;
import xcrash.core.upload.CrashRecordManager;

/** The crash monitor's jobs, called as GameSdkExtendActivity calls them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SYMonitorCrashTest {
    /**
     * A fresh upload root per test, so stored files never carry over.
     */
    @Rule
    public TemporaryFolder cos = new TemporaryFolder();
    private HttpServer server;
    private Application app;
    private SYMonitorCrash monitor;
    /**
     * Thread-safe, since callbacks may arrive on worker threads.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        CrashBackend.reset();
        server = StandInServer.monitors(0);
        // Clears the singleton by reflection, so each test gets a fresh monitor with no appid or
        // config.
        Field single = SYMonitorCrash.class.getDeclaredField("instance");
        single.setAccessible(true);
        single.set(null, null);
        System.setProperty("cos.standin.root", cos.getRoot().getPath());
        app = RuntimeEnvironment.getApplication();
        monitor = SYMonitorCrash.getInstance();
        // The server took a free port, so the domain is built per test.
        monitor.setDomainName("developer-api.example:" + server.getAddress().getPort());
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void init(String appid) throws Exception {
        monitor.init(app, appid, (message, detail, sdkReady) -> calls.add(message + "|" + detail + "|" + sdkReady));
        // Runs the worker pool's queued jobs, so init's config call has answered before any
        // assert.
        drain();
    }

    private static void drain() throws Exception {
        Drain.drain(WorkerPool.getInstance());
    }

    /**
     * Polls every 50 ms, up to 200 times or about 10 s, then asserts the last reading.
     */
    static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    private File stored(String key) {
        // Files the monitor uploads to bucket crash-standin land under this path.
        return new File(cos.getRoot(), "crash-standin/" + key);
    }

    private static String sessionId() {
        return CrashRecordManager.getInstance().getFileInfo().getSessionId();
    }

    private static JSONObject error(int i) throws Exception {
        return new JSONObject(CrashBackend.errors.get(i));
    }

    @Test
    public void initLoadsConfigInstallsXCrashAndCallsBack() throws Exception {
        init("");
        // An empty appid: no callback, and the appid stays "".
        assertTrue(calls.isEmpty());
        assertEquals("", monitor.getAppid());
        init("27");
        // Message and detail empty, sdkReady true, joined as "||true".
        assertEquals(Arrays.asList("||true"), calls);
        ConfigManager config = ConfigManager.getInstance();
        assertTrue(config.isCrashEnabled() && config.isNativeEnabled() && config.isAnrEnabled());
        // the native part cannot load here; the Java handler is in place
        assertEquals(JavaCrashHandler.class, Thread.getDefaultUncaughtExceptionHandler().getClass());
        assertEquals("crash-standin", CrashRecordManager.getInstance().getFileInfo().getBucket());
    }

    @Test
    public void unknownAppOrNoServerTurnsSwitchesOff() throws Exception {
        CrashBackend.sdkReady = false;
        CrashBackend.anr = false;
        init("27");
        assertFalse(ConfigManager.getInstance().isAnrEnabled());
        // ANR off on its own leaves crash reporting on.
        assertTrue(ConfigManager.getInstance().isCrashEnabled());
        init("99");
        // An appid the server does not know switches crash reporting off.
        assertFalse(ConfigManager.getInstance().isCrashEnabled());
        // No server at all: crash reporting off, though the server would now answer ready.
        server.stop(0);
        CrashBackend.sdkReady = true;
        init("27");
        assertFalse(ConfigManager.getInstance().isCrashEnabled());
        // Each of the three inits called back with sdkReady false.
        assertEquals(Arrays.asList("||false", "||false", "||false"), calls);
    }

    @Test
    public void javaCrashIsWrittenThenReportedOnNextInit() throws Exception {
        init("27");
        monitor.setAccountId("acc-9");
        // Runs at crash time; the text it adds becomes the report's file_info and an uploaded file
        // of its own.
        monitor.setDefaultCrashHandleCallback(() -> monitor.addCustomExtraInfo("lua: stack traceback: game.lua:12"));
        Thread game = new Thread(() -> {
            throw new IllegalStateException("boom");
        }, "game");
        game.start();
        game.join();
        File[] logs = TombstoneManager.getJavaTombstones();
        // Exactly one Java tombstone for the one crash.
        assertEquals(1, logs.length);

        init("27"); // the next launch: pending logs are scanned 3 s after init
        // The log is removed once its report is sent.
        waitFor(() -> !logs[0].exists());
        JSONObject report = new JSONObject(CrashBackend.reports.get(0));
        JSONObject crash = report.getJSONObject("crash");
        assertTrue(crash.getString("java stacktrace").startsWith("java.lang.IllegalStateException: boom"));
        assertEquals("java", crash.getString("Crash type"));
        assertEquals("lua: stack traceback: game.lua:12", crash.getString("file_info").trim());
        assertEquals("27", report.getString("appid"));
        assertEquals("acc-9", report.getString("accountId"));
        // startAppTime is the monitor's own, not the time of the report.
        assertEquals(monitor.startAppTime, report.getLong("startAppTime"));
        // The log is uploaded under the session id; the extra info under the report's file_name.
        File log = stored(sessionId() + "/" + logs[0].getName());
        File extra = stored(crash.getString("file_name").trim());
        waitFor(() -> log.exists() && extra.exists());
        assertTrue(new String(Files.readAllBytes(log.toPath())).contains("boom"));
        assertEquals("lua: stack traceback: game.lua:12", new String(Files.readAllBytes(extra.toPath())));
    }

    @Test
    public void errorAndLogcatMessagesReachServer() throws Exception {
        init("27");
        monitor.sendErrorMessage(app, "lua", "lua", "attempt to index a nil value");
        // The extra argument is the level; without it the level is "".
        monitor.sendErrorMessage(app, "lua", "net", "timeout", "3");
        monitor.sendLogcatMessage(app, "log", "log", "with logcat");
        drain();
        assertEquals(3, CrashBackend.errors.size());
        assertEquals("lua|lua|attempt to index a nil value|", error(0).getString("category") + "|" + error(0).getString("key")
                + "|" + error(0).getString("message") + "|" + error(0).getString("level"));
        assertEquals("net|3|27", error(1).getString("key") + "|" + error(1).getString("level") + "|" + error(1).getString("appid"));
        // Only the logcat call attaches a logcat file.
        assertFalse(error(1).has("logcat"));
        File logcat = stored(sessionId() + "/" + error(2).getString("logcat"));
        // The logcat file is uploaded, and the collector's path is emptied afterwards.
        waitFor(() -> logcat.exists() && LogcatCollector.getInstance().getLogPath().isEmpty());
    }

    @Test
    public void accountAndExpandGoOutWithNextEvent() throws Exception {
        // Set before any init: account and expand wait for the next event.
        monitor.setAccountId("acc-1");
        // Type 1: each key and value; numbers read back as text.
        monitor.setExpandJson("{\"roleID\":\"r1\",\"vip\":3,\"blank\":\"\"}", 1);
        monitor.setExpandJson("{\"key\":\"roleID\",\"value\":\"r2\"}", 2);
        monitor.setExpandJson("{\"key\":\"zone\",\"value\":\"z1\",\"name\":\"Zone\"}", 2);
        // Not JSON: nothing is added.
        monitor.setExpandJson("not json", 2);
        assertEquals("r2", monitor.getExtendValue("roleID"));
        assertEquals("3", monitor.getExtendValue("vip"));
        // blank reads back as "" but is not among the three entries sent.
        assertEquals("", monitor.getExtendValue("blank"));
        monitor.sendErrorMessage(app, "lua", "lua", "x");
        drain();
        assertEquals("acc-1", error(0).getString("accountId"));
        // upsert by key: the new entry replaces the old one at the end; type 2 names default to the key
        JSONArray expand = error(0).getJSONArray("expand");
        assertEquals(3, expand.length());
        assertEquals("vip|3|角色的Vip等级", entry(expand, 0));
        assertEquals("roleID|r2|roleID", entry(expand, 1));
        assertEquals("zone|z1|Zone", entry(expand, 2));
    }

    private static String entry(JSONArray expand, int i) throws Exception {
        JSONObject e = expand.getJSONObject(i);
        return e.getString("key") + "|" + e.getString("value") + "|" + e.getString("name");
    }

    @Test
    public void pageTrailGoesOutWithReport() throws Exception {
        init("27");
        // Creates, starts, resumes, pauses, stops and destroys one activity.
        Robolectric.buildActivity(Activity.class).setup().pause().stop().destroy();
        monitor.sendErrorMessage(app, "lua", "lua", "x");
        drain();
        JSONArray pages = error(0).getJSONArray("pages");
        StringBuilder events = new StringBuilder();
        // Only the last five entries; destroy adds none after stop.
        for (int i = pages.length() - 5; i < pages.length(); i++) {
            // Each entry starts with a number and a space, dropped here.
            events.append(pages.getString(i).replaceFirst("^\\d+ ", "")).append(';');
        }
        assertEquals("create android.app.Activity;start android.app.Activity;resume android.app.Activity;"
                + "pause android.app.Activity;stop android.app.Activity;", events.toString());
    }

    // an ANR log in xCrash's layout (its native part, which writes them, cannot run here)
    private static File hangLog(String threads) throws Exception {
        // Unique per call: nanoTime 123 gives
        // tombstone_00000000000000000123_1.0__com.game.sdk.anr.xcrash.
        File log = new File(XCrash.getLogDir(), String.format("tombstone_%020d_1.0__com.game.sdk.anr.xcrash", System.nanoTime()));
        // The crash type line, then the thread dump between the dashed and the plus lines.
        Files.write(log.toPath(), ("Crash type: 'anr'\n\n--- --- --- --- --- --- --- --- --- --- --- --- --- --- --- ---\n"
                + threads + "\n+++ +++ +++ +++ +++ +++ +++ +++ +++ +++ +++ +++ +++ +++ +++ +++\n").getBytes());
        return log;
    }

    private int errorsWith(String text) {
        int n = 0;
        for (String e : CrashBackend.errors) {
            n += e.contains(text) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void hangLogsAreSentAndRemovedOrOnlyRemovedWhenSwitchOff() throws Exception {
        init("27");
        File sent = hangLog("\"main\" blocked in game.tick");
        // Runs the pending-log scan at once instead of 3 s after init.
        new PendingCrashScanner(new SdkInitCallback(monitor, app, null)).run();
        waitFor(() -> !sent.exists() && errorsWith("game.tick") > 0);
        JSONObject event = error(0);
        // Sent as an ANR event at level 10.
        assertEquals("ANR_EXCEPTION|ANR_ANDROID_EXCEPTION|10", event.getString("category") + "|" + event.getString("key")
                + "|" + event.getString("level"));

        // With ANR reporting off, a hang log is only deleted.
        CrashBackend.anr = false;
        init("27");
        File dropped = hangLog("\"main\" blocked in game.draw");
        new PendingCrashScanner(new SdkInitCallback(monitor, app, null)).run();
        waitFor(() -> !dropped.exists());
        drain();
        // No event was sent for it.
        assertEquals(0, errorsWith("game.draw"));
    }

    @Test
    public void legacyInitOnlyShowsToast() throws Exception {
        // The older init: a toast only, no callback, no appid.
        monitor.init(app, (message, detail, sdkReady) -> calls.add("called"));
        drain();
        assertEquals("该初始化方法已升级，请联系技术更新介入", ShadowToast.getTextOfLatestToast());
        assertTrue(calls.isEmpty());
        assertEquals("", monitor.getAppid());
    }
}
