package com.torsatro.qcfx.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.kyzh.sdk2.init.KyzhLib;
import com.kyzh.sdk2.listener.InitListener;
import com.torsatro.qcfx.common.result.LoginResult;
import com.torsatro.qcfx.sdk.GameSdkFrameEntrance;
import com.torsatro.qcfx.sdk.QcfxTestHelper;
import com.torsatro.qcfx.sdk.app.QCFXApplication;
import com.torsatro.qcfx.sdk.immersive.AppStore;
import com.torsatro.qcfx.sdk.ui.certification.CertificationFragment;

import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.QcfxBackend;

/** Channel login (login_mode 1, the app's ChannelImpl over KyzhLib) and logout. */
@RunWith(RobolectricTestRunner.class)
@Config(application = QCFXApplication.class)
public class ChannelCallbackTest {
    @Rule
    public final QcfxTestHelper sdk = new QcfxTestHelper();

    private void init() {
        sdk.init();
        // Cleared so each test sees only what follows init.
        sdk.events.clear();
        QcfxBackend.calls.clear();
    }

    /** The game heard of a login as the stored user, who is now logged in. */
    private String loggedIn() {
        String token = AppStore.store.get("TOKEN");
        assertTrue(SdkLogic.getInstance().loggedIn);
        // The stored token and the login entity's token must match.
        assertEquals(token, SdkLogic.getInstance().loginEntity.getToken());
        return "login SUCCESS " + token + " " + AppStore.store.get("USER_ID");
    }

    @Test
    public void aRealNamedUserLogsInAndLogoutLetsTheNextLoginIn() {
        QcfxBackend.settings.setProperty("account.kyzh_local.identify", "110101199001011237");
        init();
        sdk.sdkLogin();
        // A single login request; with the identity already stored, no real-name upload follows.
        assertEquals(List.of("v1/issue/platformSdkLogin"), QcfxBackend.calls);
        String first = loggedIn();
        assertEquals(List.of(first), sdk.events);

        // switch account: the game's own logout is not reported back to it, then its login
        GameSdkFrameEntrance.getInstance().logout();
        sdk.idle();
        // Logout drops the stored token, and the game is told nothing.
        assertNull(AppStore.store.get("TOKEN"));
        assertFalse(SdkLogic.getInstance().loggedIn);
        sdk.sdkLogin();
        assertEquals(List.of(first, loggedIn()), sdk.events);

        // the user switches account in the channel's own menu
        KyzhLib.switchAccount();
        // A switch in the channel's own menu is reported to the game as its third event.
        assertEquals("logout", sdk.events.get(2));
        assertNull(AppStore.store.get("TOKEN"));
        assertFalse(SdkLogic.getInstance().loggedIn);
    }

    @Test
    public void aChannelLoginErrorIsReportedToTheGame() {
        init();
        // the channel SDK, its init undone, refuses the login
        KyzhLib.init(sdk.activity, "", "", "", true, true, new InitListener() {
            public void success() {
            }

            public void error() {
            }
        });
        sdk.sdkLogin();
        assertEquals(List.of("login FAILED 未初始化"), sdk.events);
    }

    @Test
    public void certMode1UploadsTheChannelsRealNameAndARefusalEndsTheLogin() {
        QcfxBackend.settings.setProperty("cert_mode", "1");
        init();
        // a login under way whose channel sends real-name data the server refuses
        SdkLogic.getInstance().loggedOut = false;
        SdkLogic.getInstance().channelListener.onLoginResult(new LoginResult("{\"token\":\"t1\"}", Map.of("type", "2", "value", "18")));
        sdk.idle();
        assertEquals(List.of("login FAILED 实名信息错误"), sdk.events);

        QcfxBackend.calls.clear();
        sdk.sdkLogin();
        // With cert_mode 1, a real login uploads the channel's real name right after the login
        // request.
        assertEquals(List.of("v1/issue/platformSdkLogin", "v1/issue/userUploadRealName"), QcfxBackend.calls);
        // The game's second event; the first is the refusal above.
        assertEquals(loggedIn(), sdk.events.get(1));
        // The accepted upload marks the backend account as adult.
        assertTrue(QcfxBackend.accounts.get("kyzh_local").adult);
    }

    @Test
    public void otherwiseTheRealNameFormLogsTheUserIn() {
        init();
        sdk.sdkLogin();
        CertificationFragment form = sdk.dialog();
        // The form is shown before the login is complete; binding finishes it.
        assertFalse(SdkLogic.getInstance().loggedIn);
        form.userNameInput.setText("张三");
        form.idCardInput.setText("110101199001011237");
        form.bindButton.performClick();
        sdk.idle();
        assertEquals(List.of(loggedIn()), sdk.events);
    }
}
