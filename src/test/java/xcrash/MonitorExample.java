package xcrash;

import android.app.Activity;
import android.app.Application;

import com.sun.net.httpserver.HttpServer;
import com.sy.perfermence.PerformanceDataManager;
import com.sy.perfermence.utils.Drain;
import com.sy.perfermence.utils.TaskExecutor;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import app.monitor.PerformanceSession;
import standin.CrashBackend;
import standin.PerfBackend;
import standin.StandInServer;
import xcrash.core.WorkerPool;
import xcrash.core.upload.CrashRecordManager;

/**
 * The monitors' calls the game does not make, as a caller makes them, against the stand-in servers. Run:
 * mvn -B -q test -Dtest=MonitorExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MonitorExample {

    @Test
    public void run() throws Exception {
        // Port 0 lets the server take a free port; the domain names the port it got.
        HttpServer server = StandInServer.monitors(0);
        String domain = "developer-api.example:" + server.getAddress().getPort();
        // Uploads are written under this directory, named by the system property.
        Path cos = Files.createTempDirectory("cos-standin");
        System.setProperty("cos.standin.root", cos.toString());
        Application app = RuntimeEnvironment.getApplication();

        // performance: extend data, a repeat within the second, and one more a second later
        PerformanceDataManager pdm = PerformanceDataManager.getInstance();
        pdm.setDomainName(domain);
        pdm.initConfig(Robolectric.buildActivity(Activity.class).setup().get(), "27", "device-1", "1.0.3",
                (ok, msg, data) -> pdm.start());
        // Runs the executor's queued tasks, so config and start are done before setExpand.
        Drain.drain(TaskExecutor.getInstance());
        pdm.setExpand("server s1");
        // The second call comes within the same second as the first.
        pdm.setExpand("server s2");
        Drain.drain(TaskExecutor.getInstance());
        System.out.println("setExpand s1, s2 at once: perf/extend received " + PerfBackend.extend.values());
        // Real time, so s3 falls in a later second.
        Thread.sleep(1000);
        pdm.setExpand("server s3");
        Drain.drain(TaskExecutor.getInstance());
        System.out.println("setExpand s3 a second later: received " + PerfBackend.extend.values() + ", answered 7002: "
                + PerformanceSession.getInstance().expandRejected);

        // crash: the older init, then init, expand values, a logcat event
        SYMonitorCrash monitor = SYMonitorCrash.getInstance();
        monitor.setDomainName(domain);
        // The older init, without appid: it shows a toast and does not call back.
        monitor.init(app, (message, detail, sdkReady) -> System.out.println("older init called back"));
        System.out.println("older init's toast: " + ShadowToast.getTextOfLatestToast());
        SYMonitorCrashCallBack callBack = (message, detail, sdkReady) -> System.out.println("init: sdkReady " + sdkReady);
        monitor.init(app, "27", callBack);
        Drain.drain(WorkerPool.getInstance());
        // Type 1: a JSON object of keys and values.
        monitor.setExpandJson("{\"roleID\":\"r7\",\"vip\":5}", 1);
        // Type 2: one entry, given as key, value and name.
        monitor.setExpandJson("{\"key\":\"zone\",\"value\":\"east\",\"name\":\"Zone\"}", 2);
        System.out.println("getExtendValue roleID: " + monitor.getExtendValue("roleID") + ", vip: "
                + monitor.getExtendValue("vip") + ", zone: " + monitor.getExtendValue("zone"));
        monitor.sendLogcatMessage(app, "log", "login", "login took 9 s");
        Drain.drain(WorkerPool.getInstance());
        // The first error event the server received.
        JSONObject event = new JSONObject(CrashBackend.errors.get(0));
        System.out.println("crash/error: " + event.getString("category") + " " + event.getString("key") + " \""
                + event.getString("message") + "\" logcat " + event.getString("logcat") + " expand " + event.get("expand"));

        // a Java exception on an app thread: xCrash's Java handler writes it (its native part cannot run here)
        Thread game = new Thread(() -> {
            throw new IllegalStateException("texture atlas missing");
        }, "game");
        game.start();
        // Joined so the tombstone is written before it is read.
        game.join();
        String log = TombstoneManager.getJavaTombstones()[0].getName();
        monitor.init(app, "27", callBack); // the next launch: pending logs are scanned 3 s after init
        // Polls until the log appears in the session's upload folder, for about 10 s at most.
        SYMonitorCrashTest.waitFor(() -> new File(cos.toFile(), "crash-standin/"
                + CrashRecordManager.getInstance().getFileInfo().getSessionId() + "/" + log).exists());
        JSONObject crash = new JSONObject(CrashBackend.reports.get(0)).getJSONObject("crash");
        System.out.println("crash/report: " + crash.getString("Crash type") + ", " + crash.getString("java stacktrace").split("\n")[0]);
        try (var files = Files.walk(cos)) {
            files.filter(Files::isRegularFile).forEach(f -> System.out.println("COS upload: " + cos.relativize(f) + " (" + f.toFile().length() + " bytes)"));
        }
        // Stops at once, with no grace period.
        server.stop(0);
    }
}
