package com.torsatro.qcfx.sdk.floating;

import static com.torsatro.qcfx.sdk.QcfxTestHelper.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.game.sdk.R;
import com.torsatro.qcfx.sdk.GameSdkFrameEntrance;
import com.torsatro.qcfx.sdk.QcfxTestHelper;
import com.torsatro.qcfx.sdk.app.QCFXApplication;
import com.torsatro.qcfx.sdk.immersive.AppStore;
import com.torsatro.qcfx.sdk.ui.FloatingContentFragment;
import com.torsatro.qcfx.sdk.ui.login.LoginFragment;

import java.time.Duration;
import java.util.TimerTask;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Each test starts logged in as an adult account, with the floating ball attached to the window.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = QCFXApplication.class)
public class FloatingWindowTest {
    @Rule
    public final QcfxTestHelper sdk = new QcfxTestHelper();
    private FloatingWindow ball;
    private View view;

    @Before
    public void logIn() {
        sdk.sdkLogin2();
        sdk.accountLogin("qcfx_adult", "qcfx1234");
        ball = FloatingWindow.getInstance();
        view = ball.floatView;
        assertTrue(view.isAttachedToWindow());
    }

    private void touch(int action, float x, float y) {
        // Every event has down time and event time 0; only the action and the position differ
        // between the down, move and up of one drag.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void aDraggedBallDocksSlidesHalfOutAndItsTapOpensItsPanel() {
        int width = view.getWidth();
        assertTrue(width > 0);
        // let go on the right half: it docks at the right edge
        touch(MotionEvent.ACTION_DOWN, 10, 500);
        touch(MotionEvent.ACTION_MOVE, ball.screenWidth * 3 / 4f, 600);
        touch(MotionEvent.ACTION_UP, ball.screenWidth * 3 / 4f, 600);
        // Runs 200 ms of the main looper's posted work, so the docking is done before its position
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Docked right means the ball's left edge sits one ball width from the screen's right
        // edge: a 1080 wide screen and a 120 wide ball give x 960.
        assertEquals(ball.screenWidth - width, ball.layoutParams.x);

        // 3 s later (its timer's task, run here): out to the right, back in with the edge icon
        TimerTask dock = ball.hideTask;
        // Cancelled first so its timer cannot also run it; run() still runs the body here, at
        // once.
        dock.cancel();
        dock.run();
        sdk.idle();
        // three quarters through its slide
        ball.animator.setCurrentFraction(0.75f);
        assertEquals(View.GONE, ball.closeIcon.getVisibility());
        assertEquals(View.VISIBLE, ball.iconView.getVisibility());
        assertEquals(R.mipmap.qcfx_floating_left, shadowOf(ball.iconView.getBackground()).getCreatedFromResId());
        assertTrue(view.getX() > 0);

        view.performClick();
        sdk.idle();
        FloatingContentFragment panel = sdk.dialog();
        click(panel.getView(), "tv_logout");
        sdk.idle();
        // Index 0 is the login event from the setup; the panel's logout adds the second.
        assertEquals("logout", sdk.events.get(1));
        assertFalse(view.isAttachedToWindow());
        assertNull(AppStore.store.get("TOKEN"));
    }

    @Test
    public void theGamesLogoutHidesTheBallAndTheNextLoginIsAccepted() {
        GameSdkFrameEntrance.getInstance().logout();
        sdk.idle();
        assertFalse(view.isAttachedToWindow());
        assertNull(AppStore.store.get("TOKEN"));
        // Still only the login event: a logout the game asked for is not reported back to it.
        assertEquals(1, sdk.events.size());
        sdk.sdkLogin();
        // With no token left, the next sdkLogin shows the login form, not the auto-login.
        assertTrue(sdk.dialog() instanceof LoginFragment);
    }
}
