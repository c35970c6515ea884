package com.tellanex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.torsatro.qcfx.sdk.QcfxTestHelper;
import com.torsatro.qcfx.sdk.api.ApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QcfxMainActivityTest {

    /**
     * Views are looked up by resource name at runtime.
     */
    private static void click(QcfxMainActivity activity, String id) {
        activity.findViewById(ApiClient.getResIdByName(activity, id)).performClick();
    }

    @Test
    public void policyScreenAsksOnceThenJumpsToTheGame() {
        SpUtil.init(RuntimeEnvironment.getApplication());
        // False means the policy has not yet been agreed to.
        SpUtil.getInstance().saveBoolean("QCFX_MAIN_FLAG", false);

        // first launch: the policy text, disagree ends the app
        QcfxMainActivity first = Robolectric.buildActivity(QcfxMainActivity.class).setup().get();
        WebView webView = first.findViewById(ApiClient.getResIdByName(first, "web_view"));
        // The policy text is loaded as data with a base URL, not from a link.
        String page = shadowOf(webView).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.startsWith("<html><body>用户协议与隐私政策<br>"));
        // Disagreeing exits with status 0 and starts no activity.
        assertEquals(0, QcfxTestHelper.exitStatus(() -> click(first, "tv_disagree")));
        assertTrue(first.isFinishing());
        assertEquals(null, shadowOf(first).getNextStartedActivity());

        // agree: the flag is stored and the jump target starts
        QcfxMainActivity second = Robolectric.buildActivity(QcfxMainActivity.class).setup().get();
        click(second, "tv_agree");
        assertTrue(SpUtil.getInstance().getBoolean("QCFX_MAIN_FLAG"));
        assertJumped(second);

        // next launch: straight to the game
        ActivityController<QcfxMainActivity> third = Robolectric.buildActivity(QcfxMainActivity.class).create();
        assertJumped(third.get());
    }

    /** Keeps what the screen set for WebView debugging. */
    @Implements(WebView.class)
    public static class DebuggingShadow extends ShadowWebView {
        /**
         * Stays null until the screen calls the setter, so the assertion can tell "never set"
         * apart from "set to false".
         */
        static Boolean debugging;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean enabled) {
            debugging = enabled;
        }
    }

    @Test
    @Config(shadows = DebuggingShadow.class)
    public void policyScreenLeavesWebViewDebuggingOffInAReleaseBuild() {
        SpUtil.init(RuntimeEnvironment.getApplication());
        SpUtil.getInstance().saveBoolean("QCFX_MAIN_FLAG", false);
        Robolectric.buildActivity(QcfxMainActivity.class).setup();
        // False, not null: the screen sets debugging off explicitly.
        assertEquals(false, DebuggingShadow.debugging);
    }

    private static void assertJumped(QcfxMainActivity activity) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The jump target is the game activity.
        assertEquals("com.game.sdk.GameSdkActivity", started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
