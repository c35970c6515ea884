package com.torsatro.qcfx.sdk.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torsatro.gamesdk.channel.ChannelImpl;
import com.torsatro.qcfx.sdk.config.AppConfig;
import com.torsatro.qcfx.sdk.config.SdkConfig;
import com.torsatro.qcfx.sdk.core.SdkLogic;
import com.torsatro.qcfx.sdk.immersive.AppStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = QCFXApplication.class)
public class QCFXApplicationTest {

    @Test
    public void onCreateLoadsConfigsChannelAndDomain() throws InterruptedException {
        // Without the runner's singletons, onCreate builds new ones whose state this test reads.
        SdkLogic.instance = null;
        AppConfig.instance = null;
        RuntimeEnvironment.getApplication().onCreate();
        SdkLogic logic = SdkLogic.getInstance();

        SdkConfig config = logic.sdkConfig;
        assertEquals("1001", config.appId);
        assertEquals("101", config.gameId);
        assertTrue(config.showAgreement);
        assertTrue(config.showExitDialog);
        assertTrue(config.privacyPolicy.startsWith("隐私政策"));
        assertTrue(config.userPolicy.startsWith("用户协议"));

        assertTrue(logic.channel instanceof ChannelImpl);
        assertEquals("zhongkexingchen1", logic.platform);
        // A fresh start has no stored token.
        assertFalse(AppStore.store.contains("TOKEN"));

        // the api-list host is unknown here, so the suffix comes from qcfx_domain.json
        for (int i = 0; i < 500 && !logic.domainReady; i++) {
            // At most 500 × 10 ms = 5 s of waiting. Each idle() runs what the domain lookup posted
            // to the main looper.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(logic.domainReady);
        assertEquals("https://issue-game.qcfx.test:8443", AppConfig.getInstance().issueGameUrl);
        assertEquals("https://h5sdk.qcfx.test:8443", AppConfig.getInstance().h5PayUrl);
        // Loading the domain leaves the config's appId unchanged.
        assertEquals("1001", logic.sdkConfig.appId);
    }
}
