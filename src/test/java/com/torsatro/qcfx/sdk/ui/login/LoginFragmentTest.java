package com.torsatro.qcfx.sdk.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.torsatro.qcfx.sdk.QcfxTestHelper;
import com.torsatro.qcfx.sdk.app.QCFXApplication;
import com.torsatro.qcfx.sdk.certification.ExitReminderDialog;
import com.torsatro.qcfx.sdk.floating.FloatingWindow;
import com.torsatro.qcfx.sdk.immersive.AppStore;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.QcfxBackend;

@RunWith(RobolectricTestRunner.class)
@Config(application = QCFXApplication.class)
public class LoginFragmentTest {
    /**
     * 11 digits, starting with 1.
     */
    private static final String PHONE = "13800000000";

    @Rule
    public final QcfxTestHelper sdk = new QcfxTestHelper();

    private String toast() {
        sdk.idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void quickLoginSendsTheCodeCountsDownAndLogsIn() throws InterruptedException {
        // Gives this phone's account an ID number up front, so no real-name form follows its
        // login.
        QcfxBackend.settings.setProperty("account." + PHONE + ".identify", "110101199001011237");
        sdk.sdkLogin2();
        LoginFragment login = sdk.dialog();
        QcfxBackend.calls.clear();
        // Empty, 10 digits, and 11 digits starting with 2: each is refused locally with its own
        // toast.
        for (String[] phone : new String[][]{{"", "请输入手机号"}, {"1380000000", "手机号位数错误"}, {"23800000000", "手机号异常"}}) {
            login.phoneNumberInput.setText(phone[0]);
            login.getCodeButton.performClick();
            assertEquals(phone[1], toast());
        }
        // None of the refused numbers reached the backend.
        assertTrue(QcfxBackend.calls.isEmpty());

        login.phoneNumberInput.setText(PHONE);
        login.getCodeButton.performClick();
        sdk.idle();
        assertEquals(List.of("v1/sdk/sendSms"), QcfxBackend.calls);
        // the countdown's timer ticks each second from 100 ms on
        for (int i = 0; i < 200 && login.getCodeButton.isEnabled(); i++) {
            Thread.sleep(10);
            sdk.idle();
        }
        // Stopped so the counter and the button text cannot change between the two reads below.
        login.countdownTask.cancel();
        sdk.idle();
        // At least one tick has counted down.
        assertTrue(login.countdownSeconds < 60);
        // The button shows the seconds left, e.g. "59s重新获取".
        assertEquals(login.countdownSeconds + "s重新获取", login.getCodeButton.getText().toString());
        assertFalse(login.getCodeButton.isEnabled());

        // no code, then the agreement not checked: no request
        login.loginButton.performClick();
        assertEquals("请输入验证码", toast());
        login.verificationCodeInput.setText(QcfxBackend.smsCodes.get(PHONE));
        login.loginButton.performClick();
        assertEquals("请先同意《用户协议》与《隐私政策》", toast());
        // Still only the sendSms call: neither refused login made a request.
        assertEquals(1, QcfxBackend.calls.size());

        login.agreementCheckBox.setChecked(true);
        login.loginButton.performClick();
        sdk.idle();
        String token = AppStore.store.get("TOKEN");
        assertEquals(List.of("login SUCCESS " + token + " " + AppStore.store.get("USER_ID")), sdk.events);
        // The issued token maps to this phone's account object itself.
        assertSame(QcfxBackend.accounts.get(PHONE), QcfxBackend.tokens.get(token));
        assertEquals(PHONE, AppStore.store.get("USER_NAME"));
        // The floating ball is attached once the login completes.
        assertTrue(FloatingWindow.getInstance().floatView.isAttachedToWindow());
        assertNull(sdk.dialog());
    }

    @Test
    public void accountLoginTellsTheRefusalAndAMinorMayLogInAgain() {
        // An account whose ID number is a minor's.
        QcfxBackend.settings.setProperty("account.kid.password", "kid1234");
        QcfxBackend.settings.setProperty("account.kid.identify", "110101201501011234");
        sdk.sdkLogin2();
        LoginFragment login = sdk.dialog();
        login.switchLoginTypeButton.performClick();
        assertEquals(View.VISIBLE, login.accountNumberInput.getVisibility());
        assertEquals(View.VISIBLE, login.passwordInput.getVisibility());
        assertEquals(View.GONE, login.phoneNumberInput.getVisibility());
        QcfxBackend.calls.clear();
        login.loginButton.performClick();
        assertEquals("请输入账号", toast());
        login.accountNumberInput.setText("qcfx_adult");
        login.loginButton.performClick();
        assertEquals("请输入密码", toast());
        assertTrue(QcfxBackend.calls.isEmpty());

        sdk.accountLogin("qcfx_adult", "wrong");
        assertEquals("账号或密码错误", toast());
        assertTrue(sdk.events.isEmpty());
        // A refused password leaves the same login screen up.
        assertSame(login, sdk.dialog());

        // a real-named minor: the reminder, whose button starts login again
        sdk.accountLogin("kid", "kid1234");
        assertNull(AppStore.store.get("TOKEN"));
        ExitReminderDialog reminder = (ExitReminderDialog) ShadowDialog.getLatestDialog();
        assertTrue(reminder.isShowing());
        reminder.exitButton.performClick();
        sdk.idle();
        assertFalse(reminder.isShowing());
        // The reminder's button opens a new login screen, not the old one.
        assertNotSame(login, sdk.dialog());

        sdk.accountLogin("qcfx_adult", "qcfx1234");
        assertEquals(List.of("login SUCCESS " + AppStore.store.get("TOKEN") + " "
                + QcfxBackend.accounts.get("qcfx_adult").userId), sdk.events);
        assertEquals("qcfx_adult", AppStore.store.get("USER_NAME"));
        // the device log names the request's fields, not their values
        String log = ShadowLog.getLogsForTag("QCFX_LOG").stream().map(l -> l.msg).collect(Collectors.joining());
        // The password field's name is logged, its value never.
        assertTrue(log.contains("password") && !log.contains("qcfx1234"));
    }
}
