package com.torsatro.qcfx.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.kyzh.sdk2.init.KyzhLib;
import com.sun.net.httpserver.HttpServer;
import com.torsatro.qcfx.common.result.LoginResult;
import com.torsatro.qcfx.common.result.PayResult;
import com.torsatro.qcfx.sdk.api.ApiClient;
import com.torsatro.qcfx.sdk.callback.SdkCallbackListener;
import com.torsatro.qcfx.sdk.config.AppConfig;
import com.torsatro.qcfx.sdk.core.SdkLogic;
import com.torsatro.qcfx.sdk.device.DeviceInfo;
import com.torsatro.qcfx.sdk.floating.FloatingWindow;
import com.torsatro.qcfx.sdk.floating.LoadingController;
import com.torsatro.qcfx.sdk.http.HttpClientHolder;
import com.torsatro.qcfx.sdk.immersive.AppStore;
import com.torsatro.qcfx.sdk.ui.login.LoginFragment;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.QcfxBackend;
import standin.StandInServer;

/**
 * A @Rule for the qcfx SDK tests (application QCFXApplication): the stand-in backend on 8443, started
 * once per JVM and reset to its settings file; the SDK as at a fresh app start; requests made on the
 * calling thread, so idle() runs a whole request chain; and a game listener that records each answer.
 */
public class QcfxTestHelper extends ExternalResource implements SdkCallbackListener {
    public final List<String> events = new ArrayList<>();
    public Activity activity;

    @Override
    protected void before() throws Exception {
        // System properties are shared by every Robolectric sandbox in the JVM, so port 8443 is
        // bound only once.
        HttpServer server = (HttpServer) System.getProperties().get("qcfx.backend");
        if (server == null) {
            System.getProperties().put("qcfx.backend", StandInServer.https(8443));
        } else {
            // a test in another Robolectric sandbox has its own copy of the backend's classes
            server.removeContext("/");
            // Remounting routes requests to this sandbox's QcfxBackend, whose static fields the
            // test reads.
            QcfxBackend.mount(server);
        }
        QcfxBackend.reset();
        // Trampoline runs io work on the calling thread, so a request and its answer finish inside
        // idle(). after() resets it for the next test.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        // Channel payments start unpaid in every test.
        KyzhLib.setPaid(false);
        startApp();
    }

    @Override
    protected void after() {
        RxJavaPlugins.reset();
    }

    /** A new start of the app: the SDK's static state dropped, Application.onCreate, a new activity. */
    public void startApp() {
        if (SdkLogic.instance != null) {
            // the instance the runner's own onCreate used must not replay an init later
            SdkLogic.instance.initDone = true;
        }
        SdkLogic.instance = null;
        AppConfig.instance = null;
        ApiClient.apiService = null;
        HttpClientHolder.retrofit = null;
        if (FloatingWindow.instance != null) {
            // as the old process would: its window goes, and the real Timer that docks it, whose
            // dock animation would move the shared clock during a later idle()
            FloatingWindow.instance.hide();
        }
        FloatingWindow.instance = null;
        DeviceInfo.instance = null;
        LoadingController.Holder.instance = new LoadingController();
        // Rebuilds the SDK from its assets; idle() lets the work it posts finish before the
        // start's answers are dropped.
        RuntimeEnvironment.getApplication().onCreate();
        idle();
        events.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Both agreements stored, then onCreate and sdkInit as XinQingXin calls them, to the init result. */
    public void init() {
        AppStore.store.put("IS_AGREED_PRIVACY", "1");
        AppStore.store.put("IS_AGREED_SERVICES", "1");
        sdkInit();
    }

    public void sdkInit() {
        GameSdkFrameEntrance.getInstance().onCreate(activity, null);
        GameSdkFrameEntrance.getInstance().sdkInit(activity, this);
        idle();
    }

    public void sdkLogin() {
        GameSdkFrameEntrance.getInstance().sdkLogin(activity);
        idle();
    }

    /** login_mode 2 (the SDK's own screens; the channel stays loaded, as in the app): init, then sdkLogin (events cleared). */
    public void sdkLogin2() {
        QcfxBackend.settings.setProperty("login_mode", "2");
        init();
        events.clear();
        sdkLogin();
    }

    /** On the login screen: account login with these, answered. */
    public void accountLogin(String account, String password) {
        LoginFragment login = dialog();
        // Click only when not on account login, since the button toggles away from it.
        if (!login.isAccountLogin) {
            login.switchLoginTypeButton.performClick();
        }
        login.accountNumberInput.setText(account);
        login.passwordInput.setText(password);
        login.loginButton.performClick();
        idle();
    }

    /** The SDK's current dialog. */
    @SuppressWarnings("unchecked")
    public <T> T dialog() {
        return (T) SdkLogic.getInstance().currentDialog;
    }

    /** Runs what the main looper has due, with the requests it starts and their answers. */
    public void idle() {
        // Runs only what is due now; the looper clock is not advanced.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void click(View root, String id) {
        root.findViewById(ApiClient.getResIdByName(root.getContext(), id)).performClick();
    }

    /** A page's script calls its bridge on the WebView's own thread, not the main one. */
    public static void script(Runnable call) throws InterruptedException {
        // join() returns once the script's calls are made; anything they post to the main looper
        // still waits for idle().
        Thread thread = new Thread(call);
        thread.start();
        thread.join();
    }

    /** The status the action gave System.exit (which then does not end the JVM), or -1. */
    public static int exitStatus(Runnable action) {
        // Every other permission is allowed, including removing this manager in finally. An exit
        // throws with its status as the message, so control returns here.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("" + status);
            }
        });
        try {
            action.run();
            // -1 means the action returned without calling System.exit.
            return -1;
        } catch (SecurityException e) {
            return Integer.parseInt(e.getMessage());
        } finally {
            // Removed even on failure, so later exits in the JVM are not caught.
            System.setSecurityManager(null);
        }
    }

    @Override
    public void onInitResult(boolean success, String message) {
        events.add("init " + success + " " + message);
    }

    @Override
    public void onLoginResult(LoginResult result) {
        // A success carries token and uid; anything else carries the error message.
        events.add("login " + result.getType() + " " + (result.getType() == LoginResult.Type.SUCCESS
                ? result.getToken() + " " + result.getUid() : result.getErrMsg()));
    }

    @Override
    public void onLogout() {
        events.add("logout");
    }

    @Override
    public void onPayResult(PayResult result) {
        events.add("pay " + result.getType() + " " + result.getErrMsg());
    }

    @Override
    public void onReportRoleInfoResult(boolean success, String message) {
        events.add("role " + success + " " + message);
    }

    @Override
    public void onExit() {
        events.add("exit");
    }
}
