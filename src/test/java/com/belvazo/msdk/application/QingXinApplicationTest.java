package com.belvazo.msdk.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Build;

import com.torsatro.gamesdk.channel.ChannelImpl;
import com.torsatro.qcfx.sdk.core.SdkLogic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class QingXinApplicationTest {

    @Test
    public void theManifestsApplicationStartsQcfxAndHandsItsContextToIdsHelper() {
        // Robolectric creates the manifest's application and runs its onCreate before the test.
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof QingXinApplication);
        // QCFXApplication's onCreate: configs, channel
        assertSame(app, SdkLogic.getInstance().appContext);
        assertEquals("1001", SdkLogic.getInstance().sdkConfig.appId);
        assertTrue(SdkLogic.getInstance().channel instanceof ChannelImpl);

        // IdsHelper gets the base context; on Android 6 it says so
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        // attachBaseContext is called directly on a fresh instance with the running app's base
        // context.
        new QingXinApplication().attachBaseContext(app.getBaseContext());
        assertEquals(1, ShadowLog.getLogsForTag("oaid").size());
    }
}
