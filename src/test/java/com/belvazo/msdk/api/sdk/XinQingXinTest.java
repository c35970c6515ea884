package com.belvazo.msdk.api.sdk;

import static com.torsatro.qcfx.sdk.QcfxTestHelper.exitStatus;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.belvazo.msdk.BelvaZoCore;
import com.belvazo.msdk.api.SQResultListener;
import com.belvazo.msdk.utils.Util;
import com.kyzh.sdk2.init.KyzhLib;
import com.torsatro.qcfx.sdk.QcfxTestHelper;
import com.torsatro.qcfx.sdk.core.SdkLogic;
import com.torsatro.qcfx.sdk.immersive.AppStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import standin.QcfxBackend;

/** The core driven as GameSdkActivity drives it; the plugin runs on qcfx and its backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class XinQingXinTest {
    @Rule
    public final QcfxTestHelper sdk = new QcfxTestHelper();
    private final BelvaZoCore core = BelvaZoCore.getInstance();

    /** A game listener: its answers, and the last bundle. */
    public static class Game implements SQResultListener {
        public final List<String> calls = new ArrayList<>();
        public Bundle bundle;

        @Override
        public void onSuccess(Bundle bundle) {
            this.bundle = bundle;
            calls.add("success");
        }

        @Override
        public void onFailture(int code, String msg) {
            calls.add(code + " " + msg);
        }
    }

    @Before
    public void freshPlugin() {
        // Static plugin state is set back here, so no earlier test's logout flag or listener
        // carries over.
        XinQingXin.isQingXinLogout = false;
        Platform.back2GameListener = null;
    }

    /** Agreements given before, then GameSdkActivity's init. */
    public static Game init(QcfxTestHelper sdk) {
        AppStore.store.put("IS_AGREED_PRIVACY", "1");
        AppStore.store.put("IS_AGREED_SERVICES", "1");
        Game game = new Game();
        BelvaZoCore.getInstance().init(sdk.activity, "YOUR_APP_KEY", game);
        // Runs the posted work, so init's answer has arrived before this returns.
        sdk.idle();
        return game;
    }

    /** Init, then GameSdkActivity's login; the channel's user has a real name (an adult). */
    public static Game login(QcfxTestHelper sdk) {
        // Set before init, so the backend already has it at login.
        QcfxBackend.settings.setProperty("account.kyzh_local.identify", "110101199001011237");
        init(sdk);
        Game game = new Game();
        BelvaZoCore.getInstance().login(sdk.activity, game);
        sdk.idle();
        return game;
    }

    private static long logs(String tag, String text) {
        // Counts every log line of the tag that contains the text, over the whole test.
        return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.contains(text)).count();
    }

    @Test
    public void initCreatesThePluginWhichInitsQcfx() {
        Game game = init(sdk);
        assertTrue(core.platform instanceof XinQingXin);
        assertEquals("1001", XinQingXin.APP_ID);
        assertEquals("qx_server_key_1001", XinQingXin.SERVER_KEY);
        // Init makes exactly these three backend calls, in this order.
        assertEquals(List.of("v3/issue/init", "v3/issue/dataReport", "v3/issue/getPackageInfo"), QcfxBackend.calls);
        assertEquals(List.of("success"), game.calls);

        sdk.startApp();
        // After a restart, an app id the backend does not know makes init fail with code 203.
        QcfxBackend.settings.setProperty("app_id", "9999");
        assertEquals(List.of("203 应用不存在"), init(sdk).calls);
    }

    @Test
    public void loginVerifiesTheQcfxLoginAndGivesTokenGidPid() {
        Game game = login(sdk);
        assertEquals(List.of("success"), game.calls);
        assertEquals("1001", game.bundle.getString("gid"));
        assertEquals("1", game.bundle.getString("pid"));
        assertFalse(game.bundle.getString("token").isEmpty());
        // The backend maps the plugin's token to the same uid the plugin holds.
        assertEquals(QcfxBackend.tokens.get(XinQingXin.token).userId, XinQingXin.uid);
        assertTrue(SdkLogic.getInstance().loggedIn);
    }

    @Test
    public void changeAccountLogsOutOfQcfxThenLogsInAgain() {
        login(sdk);
        Game back = new Game();
        core.setBackToGameLoginListener(back);
        String before = XinQingXin.token;
        Game change = new Game();
        core.changeAccount(sdk.activity, change);
        sdk.idle();
        // Exactly one qcfx logout is logged.
        assertEquals(1, logs("GameSdkLogic", "logout: "));
        assertEquals(List.of("success"), change.calls);
        assertEquals("1001|1", change.bundle.getString("gid") + "|" + change.bundle.getString("pid"));
        assertNotEquals(before, XinQingXin.token);
        // Two logins in all: the first one and the one after the change.
        assertEquals(2, QcfxBackend.calls.stream().filter("v1/issue/platformSdkLogin"::equals).count());
        // the game's own change is no logout from the channel side
        assertEquals(List.of(), back.calls);
        assertFalse(XinQingXin.isQingXinLogout);
    }

    @Test
    public void channelLogoutReachesBackToGameLoginAndTheNextChangeOnlyLogsIn() {
        login(sdk);
        Game back = new Game();
        core.setBackToGameLoginListener(back);
        // A switch from the channel side reaches the back-to-game listener and sets the logout
        // flag.
        KyzhLib.switchAccount();
        assertEquals(List.of("success"), back.calls);
        assertTrue(XinQingXin.isQingXinLogout);

        Game change = new Game();
        core.changeAccount(sdk.activity, change);
        sdk.idle();
        // With the flag set, changeAccount skips the logout and only logs in, then clears the
        // flag.
        assertEquals(0, logs("GameSdkLogic", "logout: "));
        assertEquals(List.of("success"), change.calls);
        assertFalse(XinQingXin.isQingXinLogout);
    }

    @Test
    public void exitDialogConfirmEndsTheGameThroughQcfxCancelDoesNothing() {
        init(sdk);
        SQResultListener exit = new SQResultListener() {
            @Override
            public void onSuccess(Bundle bundle) {
                System.exit(0);
            }

            @Override
            public void onFailture(int code, String msg) {
            }
        };
        // the plugin's buttons: 取消 is the positive one, 确定 the negative one
        for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            core.showExitDailog(sdk.activity, exit);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("您确定退出游戏吗？", shadowOf(dialog).getTitle().toString());
            String button = dialog.getButton(which).getText().toString();
            // The assertion expects 0 for 确定 and -1 for the other button; the message names the
            // button on failure.
            int status = exitStatus(() -> {
                dialog.getButton(which).performClick();
                sdk.idle();
            });
            // The button text is the message, so a failure shows which button was pressed.
            assertEquals(button, button.equals("确定") ? 0 : -1, status);
        }
    }

    @Test
    public void roleReportsSendSignedRoleInfoToQcfx() {
        login(sdk);
        HashMap<String, String> role = new HashMap<>(Map.of("serverId", "s1", "serverName", "一服", "serverTime", "1700000000",
                "roleId", "r1", "roleName", "角色一", "roleLevel", "10", "balance", "100", "partyName", "",
                "vipLevel", "2", "roleCTime", "1700000000"));
        core.creatRoleInfo(role);
        core.submitRoleInfo(role);
        core.upgradeRoleInfo(role);
        sdk.idle();
        List<String> types = new ArrayList<>();
        for (Map<String, String> f : QcfxBackend.roles) {
            types.add(f.get("upload_type"));
            // The empty partyName and the fields the role lacks all arrive as "无".
            assertEquals("1001 s1 一服 r1 角色一 10 100 无 2 无 无 无 1", String.join(" ", f.get("app_id"),
                    f.get("cp_server_id"), f.get("cp_server_name"), f.get("cp_role_id"), f.get("cp_role_name"),
                    f.get("cp_role_level"), f.get("cp_role_balance"), f.get("cp_role_party"), f.get("cp_role_vip"),
                    f.get("cp_reincarnation"), f.get("cp_fighting_capacity"), f.get("cp_profession"), f.get("cp_sex")));
            // The sign is the MD5 of the field values joined in a fixed order, ending with
            // request_time, token, upload_type, user_id and the server key.
            assertEquals(Util.md5("1001无无无100r110角色一无2s1一服1" + f.get("request_time") + f.get("token")
                    + f.get("upload_type") + f.get("user_id") + "qx_server_key_1001"), f.get("qcfx_sign"));
        }
        // One report per call, in call order.
        assertEquals(List.of("CREATE_ROLE", "JOIN_SERVER", "UPGRADE"), types);
    }

    @Test
    public void payCarriesTheChannelUserToQcfxAndTheUnpaidAnswerReachesTheGame() throws Exception {
        QcfxBackend.settings.setProperty("recharge_type", "1");
        login(sdk);
        Game game = new Game();
        core.pay(sdk.activity, "doid1", "60元宝", "元宝", "s1", "一服", "ZXh0", "r1", "角色一", 10, 6, 10, game);
        sdk.idle();
        JSONObject pdata = new JSONObject(core.platform.pdata);
        assertEquals("1.0.3 60元宝 " + XinQingXin.uid + " " + XinQingXin.token, String.join(" ", pdata.getString("pversion"),
                pdata.getString("dpt"), pdata.getString("uid"), pdata.getString("token")));
        Map<String, Object> order = QcfxBackend.orders.get(0);
        // The amount 6 reaches the backend as order_money 6.0.
        assertEquals("doid1 60元宝 6.0 s1 r1 ZXh0", String.join(" ", "" + order.get("cp_order_number"),
                "" + order.get("cp_goods_name"), "" + order.get("order_money"), "" + order.get("serverId"),
                "" + order.get("charid"), "" + order.get("extinfo")));
        // goods id and description are not in the core's order
        assertEquals(1, logs("BelvaZoCore", "cpGoodsId:无;orderMoney:6.0;cpGoodsDesc:无;"));
        // An unpaid order reaches the game as a failure with code 203.
        assertEquals(List.of("203 未支付"), game.calls);

        // Once paid, the next order succeeds; the earlier failure stays in the list.
        KyzhLib.setPaid(true);
        core.pay(sdk.activity, "doid2", "60元宝", "元宝", "s1", "一服", "ZXh0", "r1", "角色一", 10, 6, 10, game);
        sdk.idle();
        assertEquals(List.of("203 未支付", "success"), game.calls);
    }
}
