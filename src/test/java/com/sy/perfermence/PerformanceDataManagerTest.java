package com.sy.perfermence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.sy.perfermence.utils.Drain;
import com.sy.perfermence.utils.ScreenshotTrigger;
import com.sy.perfermence.utils.TaskExecutor;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.cloud.CosUploader;
import app.monitor.PerformanceSession;
import app.monitor.SystemMonitor;
import app.monitor.TagManager;
import standin.PerfBackend;

/** The perf jobs, called as GameSdkExtendActivity.callCommonFunc calls them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PerformanceDataManagerTest {
    @Rule
    public TemporaryFolder cos = new TemporaryFolder();
    private HttpServer server;
    private ActivityController<Activity> controller;
    private PerformanceDataManager pdm;
    private final List<Object[]> inits = new CopyOnWriteArrayList<>();
    private final List<Boolean> results = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        PerfBackend.reset();
        server = standin.StandInServer.monitors(0);
        // The singleton field is private, so reflection clears it; each test then gets a fresh
        // manager on its own port.
        Field single = PerformanceDataManager.class.getDeclaredField("performanceDataManager");
        single.setAccessible(true);
        single.set(null, null);
        PerformanceDataManager.isStart = false;
        PerformanceSession.instance = null;
        TagManager.instance = null;
        CosUploader.instance = null;
        System.setProperty("cos.standin.root", cos.getRoot().getPath());
        pdm = PerformanceDataManager.getInstance();
        pdm.setDomainName("developer-api.example:" + server.getAddress().getPort());
        // A resumed activity is needed by init and by the front/background tracking that the tests
        // drive through this controller.
        controller = Robolectric.buildActivity(Activity.class).setup();
    }

    @After
    public void tearDown() throws Exception {
        pdm.stop();
        drain();
        server.stop(0);
    }

    // as GameSdkExtendActivity.initPerfmate: collection starts whatever the result
    private void init() throws Exception {
        pdm.initConfig(controller.get(), "27", "device-1", "1.0.3", (ok, msg, data) -> {
            inits.add(new Object[]{ok, msg, data});
            pdm.start();
        });
        drain();
    }

    private void insert(String gameInfo) throws Exception {
        // Each insert's callback result is collected so tests can check it even when nothing is
        // sent.
        pdm.insertGameInfo(gameInfo, results::add);
        drain();
    }

    private static void drain() throws Exception {
        Drain.drain(TaskExecutor.getInstance());
    }

    private static JSONObject record(int i) throws Exception {
        return new JSONObject(PerfBackend.records.get(i));
    }

    private static JSONObject perf(int i) throws Exception {
        return record(i).getJSONArray("perfData").getJSONObject(0);
    }

    @Test
    public void initOpensSessionAndWiresCosAndTrigger() throws Exception {
        init();
        assertEquals(1, inits.size());
        assertEquals(true, inits.get(0)[0]);
        // On success the message holds digits only.
        assertTrue(((String) inits.get(0)[1]).matches("\\d+"));
        assertEquals(80, ((JSONObject) inits.get(0)[2]).getInt("threshold"));
        String sid = PerformanceSession.getInstance().sessionId;
        assertEquals(36, sid.length());
        assertEquals(sid, CosUploader.getInstance().getSession().getDirectory());
        assertEquals("perf-standin", CosUploader.getInstance().getSession().getBucket());
        // The trigger takes the same threshold the init reply carried.
        assertEquals(80f, ScreenshotTrigger.getInstance().config.threshold, 0f);
        assertTrue(PerformanceDataManager.isStart);
    }

    @Test
    public void initWithoutScreenshotSettingsSucceeds() throws Exception {
        // With this flag off the reply lacks screenshot settings; init still succeeds.
        PerfBackend.exception = false;
        init();
        assertEquals(true, inits.get(0)[0]);
    }

    @Test
    public void refusedOrFailedInitCallsBackFalseOnce() throws Exception {
        // The first init is refused by the server switch and the second fails because the server
        // is down; each calls back once with false, "" and null, and neither starts collection.
        PerfBackend.reporting = false;
        init();
        server.stop(0);
        init();
        assertEquals(2, inits.size());
        for (Object[] r : inits) {
            assertEquals(false, r[0]);
            assertEquals("", r[1]);
            assertNull(r[2]);
        }
        assertFalse(PerformanceDataManager.isStart);
    }

    @Test
    public void samplingLoopCachesValuesAndSendsNothing() throws Exception {
        // Sent before init so sampling finds it: level 57 of scale 100 gives 57, and temperature
        // 321 in tenths of a degree gives 32.1.
        controller.get().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 57).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 321));
        init();
        // Sampling is scheduled from the main looper but runs on the handler thread, so both
        // loopers must be run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().getName().equals("handler-thread")) {
                shadowOf(looper).idle();
            }
        }
        drain();
        // Sampling only caches values; they go out with the next record.
        assertEquals(0, PerfBackend.records.size());
        insert("[]");
        JSONObject perf = perf(0);
        assertEquals(57, perf.getJSONObject("batteryInfo").getDouble("batteryLevel"), 0);
        assertEquals(32.1, perf.getJSONObject("tempInfo").getDouble("batteryTemp"), 1e-6);
        assertTrue(perf.getJSONObject("networkInfo").has("upTraffic"));
        assertTrue(perf.getJSONObject("cpuInfo").has("cpuUsage"));
        assertTrue(perf.getJSONObject("memoryInfo").has("usedMemory"));
    }

    @Test
    public void insertGameInfoPostsOneRecord() throws Exception {
        // Before init an insert sends nothing, though its callback still reports true.
        insert("[{\"scene\":\"menu\"}]");
        assertEquals(0, PerfBackend.records.size());
        init();
        insert("[{\"scene\":\"battle\",\"fps\":58}]");
        assertEquals(1, PerfBackend.records.size());
        assertEquals(PerformanceSession.getInstance().sessionId, record(0).getString("sessionId"));
        assertEquals("27", record(0).getString("extraAppId"));
        JSONObject perf = perf(0);
        assertEquals("battle", perf.getJSONArray("gameInfo").getJSONObject(0).getString("scene"));
        // "1" while in front; going to the background gives "2".
        assertEquals("1", perf.getString("appState"));
        assertEquals(0, perf.getJSONArray("tagsInfo").length());
        assertTrue(perf.has("batteryInfo") && perf.has("cpuInfo") && perf.has("memoryInfo"));
        // game info that is not a JSON array drops the record
        insert("{\"scene\":\"shop\"}");
        assertEquals(1, PerfBackend.records.size());
        // True for the pre-init insert and for the dropped one as well.
        assertEquals(List.of(true, true, true), results);
    }

    @Test
    public void tagsRideOnNextRecordAndFinishedOnesArePruned() throws Exception {
        init();
        pdm.beginWithTag("load");
        pdm.beginWithTag("battle");
        pdm.endWithTag("load");
        insert("[]");
        // A finished tag is sent once with its suffix and then pruned; open tags stay.
        assertEquals("[\"battle\",\"load_#finish#\"]", perf(0).getJSONArray("tagsInfo").toString());
        assertEquals(List.of("battle"), TagManager.getInstance().tags);
        // An empty name finishes every open tag.
        pdm.endWithTag("");
        insert("[]");
        assertEquals("[\"battle_#finish#\"]", perf(1).getJSONArray("tagsInfo").toString());
        assertTrue(TagManager.getInstance().tags.isEmpty());
    }

    @Test
    public void userIdAfterInitAndLatencyGoInNextRecord() throws Exception {
        // A user id set before init is ignored.
        pdm.setUserId("early");
        assertEquals("", pdm.getUserId());
        init();
        pdm.setUserId("u42");
        pdm.postNetworkLatency(87);
        insert("[]");
        assertEquals("u42", record(0).getString("userId"));
        assertEquals(87, perf(0).getJSONObject("networkDelayInfo").getInt("networkLatency"));
    }

    @Test
    public void stopFinishesTagsAndPostsFinalRecord() throws Exception {
        init();
        pdm.beginWithTag("load");
        // Stop finishes open tags, adds the stop marker and posts one final record; later inserts
        // send nothing.
        pdm.stop();
        drain();
        assertFalse(PerformanceDataManager.isStart);
        assertEquals(1, PerfBackend.records.size());
        assertEquals("[\"load_#finish#\",\"#stop#\"]", perf(0).getJSONArray("tagsInfo").toString());
        assertTrue(TagManager.getInstance().tags.isEmpty());
        insert("[]");
        assertEquals(1, PerfBackend.records.size());
    }

    @Test
    public void nextScreenKeepsAppInFrontAndDestroyedScreenIsNotKept() throws Exception {
        init();
        // The first screen pauses, the next one resumes before the first stops, so the app never
        // counts as in the background.
        controller.pause();
        Robolectric.buildActivity(Activity.class).setup();
        controller.stop().destroy();
        assertTrue(pdm.isFront());
        assertNotSame(controller.get(), pdm.getContext());
    }

    @Test
    public void backgroundPostsRecordWithAppState2() throws Exception {
        init();
        // Going to the background posts one record at once, with appState 2 and no game info.
        controller.pause().stop();
        drain();
        assertEquals(1, PerfBackend.records.size());
        assertEquals("2", perf(0).getString("appState"));
        assertFalse(perf(0).has("gameInfo"));
    }

    @Test
    public void memoryOverThresholdUploadsScreenshotNamedInNextRecord() throws Exception {
        // With threshold 0 any memory use is over it, so a screenshot is taken.
        PerfBackend.threshold = 0;
        init();
        insert("[]");
        // The first record comes before the screenshot, so its name is empty.
        assertEquals("", perf(0).getString("image_name"));
        shadowOf(Looper.getMainLooper()).idle();
        File dir = new File(cos.getRoot(), "perf-standin/" + PerformanceSession.getInstance().sessionId);
        // The upload runs on another thread; poll up to 500 x 10 ms = 5 s for a non-empty file.
        for (int i = 0; i < 500 && !(dir.isDirectory() && dir.list().length > 0 && new File(dir, dir.list()[0]).length() > 0); i++) {
            Thread.sleep(10);
        }
        String name = dir.list()[0];
        assertTrue(name.endsWith(".jpg") && new File(dir, name).length() > 0);
        insert("[]");
        // The name rides on the next record only.
        assertEquals(name, perf(1).getString("image_name"));
        // one shot per interval
        shadowOf(Looper.getMainLooper()).idle();
        insert("[]");
        assertEquals("", perf(2).getString("image_name"));
        // A null bitmap uploads nothing.
        CosUploader.getInstance().uploadBitmap(null);
        assertEquals(1, dir.list().length);
    }

    @Test
    public void setExpandSendsOnceUntil7002() throws Exception {
        init();
        String sid = PerformanceSession.getInstance().sessionId;
        // A second call within the same second is dropped, so only "first" is sent.
        pdm.setExpand("first");
        pdm.setExpand("second");
        drain();
        assertEquals("first", PerfBackend.extend.get(sid));
        assertFalse(PerformanceSession.getInstance().expandRejected);
        // A second later "third" is sent and rejected; after that, nothing more is sent even once
        // another second has passed.
        secondPassed();
        pdm.setExpand("third");
        drain();
        assertTrue(PerformanceSession.getInstance().expandRejected);
        PerfBackend.extend.clear();
        secondPassed();
        pdm.setExpand("fourth");
        drain();
        assertTrue(PerfBackend.extend.isEmpty());
    }

    // moves setExpand's last call one second back
    private void secondPassed() throws Exception {
        // The field is private; moving it back 1000 ms stands in for waiting a second.
        Field last = PerformanceDataManager.class.getDeclaredField("lastCallTime");
        last.setAccessible(true);
        last.setLong(pdm, last.getLong(pdm) - 1000);
    }

    // API 26+ top: the one-letter state column shares its header token with %CPU
    @Test
    public void cpuColumnOfTopHeaderWithMergedState() {
        // Header tokens put S[%CPU] at 7, but data rows split it into state at 7 and %CPU at 8.
        assertEquals(8, SystemMonitor.findCpuColumn("PID USER PR NI VIRT RES SHR S[%CPU] %MEM TIME+ ARGS"));
    }

    @Test
    public void serverSwitchTurnsReportingOff() throws Exception {
        init();
        // The first insert still posts and gets the switch-off answer; the second sends nothing
        // and reports false.
        PerfBackend.reporting = false;
        insert("[]");
        insert("[]");
        assertEquals(1, PerfBackend.records.size());
        assertEquals(List.of(true, false), results);
    }

    @Test
    public void maxDurationTurnsReportingOff() throws Exception {
        init();
        insert("[]");
        // A session start 3601 s back is past the time limit, so the next insert sends nothing and
        // reporting stops.
        PerformanceSession.getInstance().startTime -= 3601 * 1000L;
        insert("[]");
        assertEquals(1, PerfBackend.records.size());
        assertFalse(PerformanceSession.getInstance().reportingEnabled);
    }
}
