package com.torsatro.qcfx.sdk.ui.certification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torsatro.qcfx.sdk.QcfxTestHelper;
import com.torsatro.qcfx.sdk.app.QCFXApplication;
import com.torsatro.qcfx.sdk.certification.ExitReminderDialog;
import com.torsatro.qcfx.sdk.core.SdkLogic;
import com.torsatro.qcfx.sdk.immersive.AppStore;
import com.torsatro.qcfx.sdk.ui.login.LoginFragment;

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
public class CertificationFragmentTest {
    @Rule
    public final QcfxTestHelper sdk = new QcfxTestHelper();

    /** A user without real name logs in: the real-name form. */
    private CertificationFragment form() {
        // This account has no real name yet, so its login ends at the real-name form.
        sdk.accountLogin("qcfx_new", "qcfx1234");
        return sdk.dialog();
    }

    private void submit(CertificationFragment form, String identify) {
        form.userNameInput.setText("张三");
        form.idCardInput.setText(identify);
        form.bindButton.performClick();
        sdk.idle();
    }

    @Test
    public void anAdultsRealNameLogsIn() {
        sdk.sdkLogin2();
        CertificationFragment form = form();
        // No login event reaches the game while the form is open.
        assertTrue(sdk.events.isEmpty());
        // 17 digits, one short of an ID number: refused with a toast, and the form stays.
        submit(form, "11010119900101123");
        assertEquals("身份证号码格式错误", ShadowToast.getTextOfLatestToast());

        // With this number the backend marks the account adult, and the login completes with its
        // event.
        submit(form, "110101199001011237");
        String token = AppStore.store.get("TOKEN");
        assertEquals(List.of("login SUCCESS " + token + " " + AppStore.store.get("USER_ID")), sdk.events);
        assertTrue(QcfxBackend.accounts.get("qcfx_new").adult);
        assertTrue(SdkLogic.getInstance().loggedIn);
        assertEquals(token, SdkLogic.getInstance().loginEntity.getToken());
        assertNull(sdk.dialog());
    }

    @Test
    public void theLogoutIconAndAMinorsRealNameStartLoginAgain() {
        sdk.sdkLogin2();
        form().logoutButton.performClick();
        sdk.idle();
        assertNull(AppStore.store.get("TOKEN"));
        assertTrue(sdk.dialog() instanceof LoginFragment);

        // A minor's number: the login is undone, token and user id removed, and the reminder
        // dialog shown instead of any form.
        submit(form(), "110101201501011234");
        assertNull(AppStore.store.get("TOKEN"));
        assertNull(AppStore.store.get("USER_ID"));
        assertFalse(SdkLogic.getInstance().loggedIn);
        assertNull(sdk.dialog());
        ExitReminderDialog reminder = (ExitReminderDialog) ShadowDialog.getLatestDialog();
        reminder.exitButton.performClick();
        sdk.idle();
        assertTrue(sdk.dialog() instanceof LoginFragment);
        // The game heard nothing of either login.
        assertTrue(sdk.events.isEmpty());
    }
}
