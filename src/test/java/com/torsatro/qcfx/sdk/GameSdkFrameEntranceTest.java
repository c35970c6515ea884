package com.torsatro.qcfx.sdk;

import static com.torsatro.qcfx.sdk.QcfxTestHelper.exitStatus;
import static com.torsatro.qcfx.sdk.QcfxTestHelper.script;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.kyzh.sdk2.init.KyzhLib;
import com.torsatro.qcfx.common.model.PayOrderInfoBean;
import com.torsatro.qcfx.common.model.RoleInfoBean;
import com.torsatro.qcfx.sdk.app.QCFXApplication;
import com.torsatro.qcfx.sdk.config.AppConfig;
import com.torsatro.qcfx.sdk.core.SdkLogic;
import com.torsatro.qcfx.sdk.immersive.AppStore;
import com.torsatro.qcfx.sdk.pay.bridge.PayJsBridge;
import com.torsatro.qcfx.sdk.ui.payment.PaymentFragment;

import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import standin.QcfxBackend;

/** Role report, payment (cashier page and channel) and exit through the facade. */
@RunWith(RobolectricTestRunner.class)
@Config(application = QCFXApplication.class)
public class GameSdkFrameEntranceTest {
    @Rule
    public final QcfxTestHelper sdk = new QcfxTestHelper();

    private final GameSdkFrameEntrance entrance = GameSdkFrameEntrance.getInstance();

    /** A bean with every text field "1", as the game fills them in. */
    private static <T> T bean(T bean) {
        try {
            for (Method m : bean.getClass().getMethods()) {
                // Only setters taking a String get "1"; other fields keep their defaults, which is
                // why role() sets the upload type itself.
                if (m.getName().startsWith("set") && m.getParameterTypes()[0] == String.class) {
                    m.invoke(bean, "1");
                }
            }
        } catch (ReflectiveOperationException e) {
            // A reflection failure fails the test instead of leaving a half-filled bean.
            throw new AssertionError(e);
        }
        return bean;
    }

    private RoleInfoBean role() {
        RoleInfoBean role = bean(new RoleInfoBean());
        role.setUploadType(RoleInfoBean.UploadType.JOIN_SERVER);
        return role;
    }

    private List<String> pay(String money) {
        PayOrderInfoBean order = bean(new PayOrderInfoBean());
        order.setOrderMoney(money);
        order.setExtInfo("cp-ext");
        // Cleared first so the list holds only this payment's answers. It is sdk.events itself,
        // not a copy, so compare it straight away.
        sdk.events.clear();
        entrance.payment(sdk.activity, order);
        sdk.idle();
        return sdk.events;
    }

    /** A channel user with a real name (login_mode 1): init, what is tried before login, then logged in. */
    private void channelLogin(Runnable beforeLogin) {
        // With an identity stored for the channel's local account, login needs no real-name form.
        QcfxBackend.settings.setProperty("account.kyzh_local.identify", "110101199001011237");
        sdk.init();
        // Cleared after init so beforeLogin sees only its own requests.
        QcfxBackend.calls.clear();
        beforeLogin.run();
        sdk.sdkLogin();
        // Both lists start empty for whatever the test does once logged in.
        sdk.events.clear();
        QcfxBackend.calls.clear();
    }

    @Test
    public void roleReportGoesThroughTheChannelAndServerErrorsReachTheGame() {
        channelLogin(() -> {
            entrance.reportRoleInfo(role());
            sdk.idle();
            // Before login, a role report sends no request to the server.
            assertEquals(List.of(), QcfxBackend.calls);
        });
        entrance.reportRoleInfo(role());
        sdk.idle();
        assertEquals(List.of("v1/issue/uploadRole"), QcfxBackend.calls);
        // Of the two reports, only the logged-in one writes this log line.
        assertEquals(1, ShadowLog.getLogsForTag("中科星宸").stream().filter(l -> l.msg.equals("reportRoleInfo: ")).count());
        RoleInfoBean noId = role();
        // An empty role id is refused by the server, and its message reaches the game with false.
        noId.setCpRoleId("");
        entrance.reportRoleInfo(noId);
        sdk.idle();
        assertEquals(List.of("role true ", "role false 角色信息不完整"), sdk.events);
    }

    @Test
    public void theCashierPageReportsThroughItsBridgeAndRestoresTheDialogs() throws Exception {
        sdk.sdkLogin2();
        sdk.accountLogin("qcfx_adult", "qcfx1234");
        // without a channel a role report is answered at once
        sdk.events.clear();
        entrance.reportRoleInfo(role());
        sdk.idle();
        assertEquals(List.of("role true "), sdk.events);

        // Each pair is the page's result JSON and the answer the game must get. A null result
        // closes the window instead, which cancels with a message that has no "！".
        String[][] results = {{"{\"status\":\"2\"}", "pay SUCCESS "}, {"{\"status\":\"3\"}", "pay FAILED 支付失败！"},
                {"{\"status\":\"1\"}", "pay CANCEL 支付取消！"}, {null, "pay CANCEL 支付取消"}};
        for (String[] result : results) {
            // Opening the cashier page gives the game no answer yet.
            assertEquals(List.of(), pay("6"));
            PaymentFragment cashier = sdk.dialog();
            ShadowWebView page = shadowOf(cashier.webView);
            assertEquals(AppConfig.getInstance().h5PayUrl + "/pages/standard/qc_sdk/pay", page.getLastLoadedUrl());
            PayJsBridge bridge = (PayJsBridge) page.getJavascriptInterface("android");
            String[] read = new String[3];
            // The bridge calls run off the main thread, as a page's script would, so their answer
            // waits for the next idle().
            script(() -> {
                read[0] = bridge.getOfficialOrderInfo();
                read[1] = bridge.getToken();
                read[2] = bridge.getExtInfo();
                if (result[0] == null) {
                    bridge.closeOfficialPayWindow();
                } else {
                    bridge.onPaymentResult(result[0]);
                }
            });
            JSONObject order = new JSONObject(read[0]);
            assertEquals(QcfxBackend.orders.get(QcfxBackend.orders.size() - 1).get("order_number"), order.getString("order_number"));
            // The page gets the order just created on the backend, carrying the game's ext info as
            // given.
            assertEquals("2 cp-ext", order.getInt("recharge_type") + " " + order.getString("extinfo"));
            assertEquals(AppStore.store.get("TOKEN"), read[1]);
            assertEquals("android", new JSONObject(read[2]).getString("rom_platform"));
            assertEquals(List.of(), sdk.events);
            sdk.idle();
            assertEquals(List.of(result[1]), sdk.events);
            // After any result, closing included, the dialog is cleared and the fragment removed,
            // so the next round opens a fresh page.
            assertNull(sdk.dialog());
            assertFalse(cashier.isAdded());
        }
    }

    @Test
    public void channelPayIsUnpaidUntilTheTestPaysAndRefusalsFail() {
        QcfxBackend.settings.setProperty("recharge_type", "1");
        // Before channel login the payment fails at once; calls are cleared after login, so it is
        // not counted below.
        channelLogin(() -> assertEquals(List.of("pay FAILED 请先登录"), pay("6")));
        // A zero amount still sends createOrder, and the backend refuses it; the three calls below
        // are these three payments.
        assertEquals(List.of("pay FAILED 订单金额错误"), pay("0"));
        assertEquals(List.of("pay FAILED 未支付"), pay("6"));
        // The helper resets this to unpaid before every test.
        KyzhLib.setPaid(true);
        assertEquals(List.of("pay SUCCESS "), pay("6"));
        assertEquals(List.of("v2/issue/createOrder", "v2/issue/createOrder", "v2/issue/createOrder"), QcfxBackend.calls);
    }

    @Test
    public void exitGoesThroughTheChannelElseTheConfirmDialog() {
        sdk.init();
        // After a plain init the channel handles the exit: the game hears onExit and no dialog
        // opens.
        entrance.exit(sdk.activity, 4, null);
        assertEquals(List.of("init true ", "exit"), sdk.events);

        // the SDK's own login (login_mode 2): the loaded channel is not the one that exits
        ReflectionHelpers.setField(SdkLogic.getInstance().initEntity, "login_mode", 2);
        // Negative first, so the positive button is tried on a fresh dialog after the first one
        // stayed in place.
        for (int which : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            entrance.exit(sdk.activity, 4, null);
            AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("确定要退出游戏吗？", shadowOf(confirm).getMessage().toString());
            int status = exitStatus(() -> {
                confirm.getButton(which).performClick();
                sdk.idle();
            });
            assertEquals(which == DialogInterface.BUTTON_POSITIVE ? "是的 0" : "不是 -1 false",
                    confirm.getButton(which).getText() + " " + status + (status < 0 ? " " + confirm.isShowing() : ""));
        }
        // With the dialog turned off, exit under login_mode 2 tells the game at once.
        SdkLogic.getInstance().sdkConfig.showExitDialog = false;
        ShadowAlertDialog.reset();
        entrance.exit(sdk.activity, 4, null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(List.of("init true ", "exit", "exit"), sdk.events);
    }
}
