package com.torsatro.qcfx.sdk.core;

import static com.torsatro.qcfx.sdk.QcfxTestHelper.click;
import static com.torsatro.qcfx.sdk.QcfxTestHelper.exitStatus;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.torsatro.qcfx.sdk.GameSdkFrameEntrance;
import com.torsatro.qcfx.sdk.QcfxTestHelper;
import com.torsatro.qcfx.sdk.app.QCFXApplication;
import com.torsatro.qcfx.sdk.floating.ExitDialog;
import com.torsatro.qcfx.sdk.floating.UpdateDialog;
import com.torsatro.qcfx.sdk.immersive.AppStore;
import com.torsatro.qcfx.sdk.ui.agreement.PrivacyServicesFragment;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import standin.QcfxBackend;

@RunWith(RobolectricTestRunner.class)
@Config(application = QCFXApplication.class)
public class SdkInitTest {
    private static final String INIT = "v3/issue/init";
    /**
     * The requests of a start whose agreements are both already accepted, in this order.
     */
    private static final List<String> INIT_CHAIN = List.of(INIT, "v3/issue/dataReport", "v3/issue/getPackageInfo");

    @Rule
    public final QcfxTestHelper sdk = new QcfxTestHelper();

    private static PrivacyServicesFragment agreement(int type) {
        PrivacyServicesFragment fragment = (PrivacyServicesFragment) SdkLogic.getInstance().currentDialog;
        // Type 0 is the privacy agreement and type 1 the services one.
        assertEquals(type, fragment.getArguments().getInt("type"));
        assertTrue(fragment.isVisible());
        return fragment;
    }

    private static boolean channelAnswered() {
        // The channel's init answer shows only in this log.
        return ShadowLog.getLogsForTag("GameSdkLogic").stream().anyMatch(l -> l.msg.startsWith("onChannelInitResult"));
    }

    @Test
    public void firstStartAsksForPrivacyThenInitsThroughTheChannel() {
        sdk.sdkInit();
        // the suffix of qcfx_domain.json, an init for the agreement's pages, then the privacy agreement
        assertEquals(List.of(INIT), QcfxBackend.calls);
        PrivacyServicesFragment privacy = agreement(0);
        assertTrue(sdk.events.isEmpty());

        click(privacy.getView(), "tv_agree");
        sdk.idle();
        assertTrue(AppStore.store.contains("IS_AGREED_PRIVACY"));
        // Accepting privacy stores only that agreement, yet the first start still goes on to init.
        assertFalse(AppStore.store.contains("IS_AGREED_SERVICES"));
        assertNull(SdkLogic.getInstance().currentDialog);
        // login_mode 1: the channel's init (KyzhLib) answers, then the device report and update check
        assertTrue(channelAnswered());
        assertEquals(List.of("init true "), sdk.events);
        assertTrue(SdkLogic.getInstance().splashShown);
        // Two inits: one for the agreement's pages and one after acceptance.
        assertEquals(List.of(INIT, INIT, "v3/issue/dataReport", "v3/issue/getPackageInfo"), QcfxBackend.calls);
    }

    @Test
    public void laterStartsAskForServicesThenGoStraightToInit() {
        QcfxBackend.settings.setProperty("login_mode", "2");
        AppStore.store.put("IS_AGREED_PRIVACY", "1");
        sdk.sdkInit();
        click(agreement(1).getView(), "tv_agree");
        sdk.idle();
        assertTrue(AppStore.store.contains("IS_AGREED_SERVICES"));
        // login_mode 2: the SDK answers itself
        assertFalse(channelAnswered());
        assertEquals(List.of("init true "), sdk.events);

        sdk.startApp();
        QcfxBackend.calls.clear();
        sdk.sdkInit();
        // Both agreements stored: no dialog at all, straight to the init chain.
        assertNull(SdkLogic.getInstance().currentDialog);
        assertEquals(List.of("init true "), sdk.events);
        assertEquals(INIT_CHAIN, QcfxBackend.calls);
    }

    @Test
    public void disagreeAsksToConfirmThenEndsTheApp() {
        sdk.sdkInit();
        PrivacyServicesFragment privacy = agreement(0);
        click(privacy.getView(), "tv_disagree");
        ExitDialog confirm = (ExitDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.cancelButton.performClick();
        assertFalse(confirm.isShowing());
        // Cancelling keeps the same privacy dialog on screen.
        assertSame(privacy, agreement(0));

        click(privacy.getView(), "tv_disagree");
        ExitDialog again = (ExitDialog) ShadowDialog.getLatestDialog();
        // Confirming exits with status 0 and finishes the activity. No agreement is stored and the
        // game hears nothing.
        assertEquals(0, exitStatus(again.confirmButton::performClick));
        assertTrue(sdk.activity.isFinishing());
        assertFalse(AppStore.store.contains("IS_AGREED_PRIVACY"));
        assertTrue(sdk.events.isEmpty());
    }

    private static long updateDialogs() {
        // Counts every still-showing UpdateDialog, including those from earlier starts.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof UpdateDialog && d.isShowing()).count();
    }

    @Test
    public void forcedUpdateAboveTheVersionCodeShowsTheUpdateDialog() {
        QcfxBackend.settings.setProperty("is_strong_update", "2");
        QcfxBackend.settings.setProperty("internal_version", "2");
        sdk.init();
        assertEquals(INIT_CHAIN, QcfxBackend.calls);
        // the device offers no OAID
        assertEquals("", QcfxBackend.reports.get(0).get("oaid"));
        assertEquals(1, updateDialogs());

        // not above versionCode 1, or not a forced update: no dialog
        for (String[] update : new String[][]{{"2", "1"}, {"1", "9"}}) {
            sdk.startApp();
            QcfxBackend.settings.setProperty("is_strong_update", update[0]);
            QcfxBackend.settings.setProperty("internal_version", update[1]);
            sdk.init();
            assertEquals("init true ", sdk.events.get(0));
            // Still 1: the first start's dialog is still showing, and neither start opens another.
            assertEquals(1, updateDialogs());
        }
        // Package info is fetched at each of the three starts, with or without a dialog.
        assertEquals(3, QcfxBackend.calls.stream().filter("v3/issue/getPackageInfo"::equals).count());
    }

    @Test
    public void anUnreadableConfigFailsTheInit() {
        SdkLogic logic = SdkLogic.getInstance();
        Context app = logic.appContext;
        // assets without qcfx_config.json
        logic.appContext = new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                // The system assets lack the app's qcfx_config.json.
                return Resources.getSystem().getAssets();
            }
        };
        logic.loadConfigs();
        // Restored before init, so only the config read has failed.
        logic.appContext = app;
        sdk.sdkInit();
        assertEquals(List.of("init false qcfx_config.json读取失败！"), sdk.events);
    }

    @Test
    public void refusedInitReportsFailureAndRepackBlocksTheGame() {
        QcfxBackend.settings.setProperty("app_id", "9999");
        // also at the first start's init, that fetches the agreements' pages
        sdk.sdkInit();
        assertEquals(List.of("init false 应用不存在"), sdk.events);
        sdk.startApp();
        sdk.init();
        assertEquals(List.of("init false 应用不存在"), sdk.events);
        // A failed init shows no splash.
        assertFalse(SdkLogic.getInstance().splashShown);
        // back after the failed init: the SDK's own confirmation
        GameSdkFrameEntrance.getInstance().exit(sdk.activity, 4, null);
        assertEquals("确定要退出游戏吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // another package than registered: at the first start's init, and at a later start's
        QcfxBackend.settings.setProperty("app_id", "1001");
        QcfxBackend.settings.setProperty("app_package", "com.other.game");
        AlertDialog last = null;
        for (boolean agreed : new boolean[]{false, true}) {
            sdk.startApp();
            if (agreed) {
                sdk.init();
            } else {
                sdk.sdkInit();
            }
            AlertDialog blocked = ShadowAlertDialog.getLatestAlertDialog();
            // Each start opens a new blocking dialog instead of reusing the last one.
            assertNotSame(last, blocked);
            last = blocked;
            assertTrue(blocked.isShowing());
            assertTrue(shadowOf(blocked).getMessage().toString().contains("禁止分包"));
            // No SDK dialog is open, and the game gets no init answer.
            assertNull(SdkLogic.getInstance().currentDialog);
            assertTrue(sdk.events.isEmpty());
            // The only button ends the app with status 0.
            assertEquals(0, exitStatus(() -> {
                blocked.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                sdk.idle();
            }));
        }
    }
}
