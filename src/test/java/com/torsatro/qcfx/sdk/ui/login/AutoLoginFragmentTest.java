package com.torsatro.qcfx.sdk.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torsatro.qcfx.sdk.QcfxTestHelper;
import com.torsatro.qcfx.sdk.app.QCFXApplication;
import com.torsatro.qcfx.sdk.certification.ExitReminderDialog;
import com.torsatro.qcfx.sdk.core.SdkLogic;
import com.torsatro.qcfx.sdk.immersive.AppStore;

import java.time.Duration;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.QcfxBackend;

@RunWith(RobolectricTestRunner.class)
@Config(application = QCFXApplication.class)
public class AutoLoginFragmentTest {
    @Rule
    public final QcfxTestHelper sdk = new QcfxTestHelper();

    /** Logs in with the account; then (see again()) the app starts again and calls sdkLogin. */
    private AutoLoginFragment autoLogin(String account) {
        sdk.sdkLogin2();
        sdk.accountLogin(account, "qcfx1234");
        return again();
    }

    private AutoLoginFragment again() {
        // The call list is cleared after the restart, so only this launch's requests are checked.
        sdk.startApp();
        QcfxBackend.calls.clear();
        sdk.sdkLogin2();
        return sdk.dialog();
    }

    private static void afterItsDelay() {
        // The auto-login screen reports its result only after a delay; 3 s of the main looper's
        // delayed work covers it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void aStoredTokenLogsInWithTheSameToken() {
        AutoLoginFragment auto = autoLogin("qcfx_adult");
        assertEquals("qcfx_adult", auto.userNameText.getText().toString());
        assertTrue(QcfxBackend.calls.contains("v1/sdk/autoLogin"));
        // Nothing is reported during the delay, though the autoLogin request has already been
        // made.
        assertTrue(sdk.events.isEmpty());
        afterItsDelay();
        assertEquals(List.of("login SUCCESS " + AppStore.store.get("TOKEN") + " " + AppStore.store.get("USER_ID")), sdk.events);
        // Still one token: the auto-login reuses the stored one instead of being issued another.
        assertEquals(1, QcfxBackend.tokens.size());
        assertTrue(SdkLogic.getInstance().loggedIn);
    }

    @Test
    public void switchAccountDropsTheTokenAndARefusedOneGoesToTheLoginScreen() {
        autoLogin("qcfx_adult").switchAccountImage.performClick();
        // The token goes at once, before the delay ends.
        assertNull(AppStore.store.get("TOKEN"));
        assertTrue(sdk.dialog() instanceof LoginFragment);
        afterItsDelay();
        // The delayed report of the abandoned auto-login never comes.
        assertTrue(sdk.events.isEmpty());

        sdk.startApp();
        // A token the backend does not know: the auto-login is refused with a toast and the token
        // dropped.
        AppStore.store.put("TOKEN", "expired");
        sdk.sdkLogin2();
        sdk.idle();
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertNull(AppStore.store.get("TOKEN"));
        assertTrue(sdk.dialog() instanceof LoginFragment);
    }

    @Test
    public void aMinorGetsTheReminderWhoseButtonStartsLoginAgain() {
        sdk.sdkLogin2();
        sdk.accountLogin("qcfx_new", "qcfx1234");
        // the real name, of a minor, given elsewhere
        QcfxBackend.accounts.get("qcfx_new").adult = false;
        again();
        afterItsDelay();
        assertNull(AppStore.store.get("TOKEN"));
        assertFalse(SdkLogic.getInstance().loggedIn);
        ExitReminderDialog reminder = (ExitReminderDialog) ShadowDialog.getLatestDialog();
        reminder.exitButton.performClick();
        sdk.idle();
        assertFalse(reminder.isShowing());
        assertTrue(sdk.dialog() instanceof LoginFragment);
        assertTrue(sdk.events.isEmpty());
    }
}
