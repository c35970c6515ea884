package com.fendavel.tools;

import android.app.Activity;
import android.app.Application;

import com.fendavel.tools.deviceStr.IDevStrListener;
import com.sun.net.httpserver.HttpServer;
import com.taldalia.sdk.EventHandler;
import com.taldalia.sdk.TaldaLiaSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/**
 * The device tools' start, as a host runs it: attach, the privacy event, a few calls. Run:
 * mvn -B -q test -Dtest=DevToolsExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DevToolsExample {

    /**
     * Runs the host's order: configure the SDK, attach, fire the consent event, then query.
     */
    @Test
    public void run() throws Exception {
        HttpServer server = StandInServer.http(0);
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TaldaLiaSDK host = TaldaLiaSDK.getInstance();
        host.setTaldaLiaServerURL("http://rhsdk.devtools.test:" + server.getAddress().getPort() + "/");
        host.setApplication(app);
        host.setContext(activity);
        // The version that signed requests carry as sdk_ver.
        host.getChannelInfo().put("CHANNEL_SDK_VERSION_NAME", "1.0.0");

        ApplicationInformationUtils tools = ApplicationInformationUtils.getInstance();
        tools.onAppAttach(app);
        // Printed before the event, so it shows the blocked value.
        System.out.println("before consent, package: " + tools.getPackageName(app));
        EventHandler.getInstance().fire(app, 991004, true, "privacy agreed", null);
        System.out.println("package: " + tools.getPackageName(app) + ", device: " + tools.getDeviceName(app)
                + ", os: " + tools.getOsVer() + ", network: " + tools.getNetwork(app)
                + ", screen: " + tools.getScreenWidth(app) + "x" + tools.getScreenHeight(app));
        System.out.println("channel settings: " + tools.getRHParams(app));

        // initServerDevStr answers on another thread; the latch holds the test until either
        // callback counts it down once.
        final CountDownLatch done = new CountDownLatch(1);
        tools.initServerDevStr(activity, new IDevStrListener() {
            @Override
            public void onSuccess(String dev_str) {
                System.out.println("device string from the server: " + dev_str);
                done.countDown();
            }

            @Override
            public void onFailed(int code, String msg) {
                System.out.println("device string refused: " + code + " " + msg);
                done.countDown();
            }
        });
        // The result of await is ignored: after 10 s the example prints whatever getDevStr holds,
        // even if no callback came.
        done.await(10, TimeUnit.SECONDS);
        System.out.println("getDevStr: " + tools.getDevStr(app) + ", oaid: \"" + tools.getOaid() + "\"");
        server.stop(0);
    }
}
