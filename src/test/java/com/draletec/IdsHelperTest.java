package com.draletec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.os.Build;

import com.bun.miitmdid.interfaces.IdSupplier;
import com.bun.miitmdid.pojo.IdSupplierImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IdsHelperTest {

    /** A device whose MSA SDK offers its identifiers. */
    public static IdSupplier supplier(final String oaid) {
        return new IdSupplierImpl() {
            @Override
            public boolean isSupported() {
                return true;
            }

            @Override
            public String getOAID() {
                return oaid;
            }

            @Override
            public String getVAID() {
                return "V1";
            }

            @Override
            public String getAAID() {
                return "A1";
            }
        };
    }

    @Test
    public void supportedSupplierReachesCallback() {
        // A one-element array, because the lambda can capture only effectively final locals;
        // got[0] stays null until the callback runs.
        final IdsBean[] got = new IdsBean[1];
        IdsHelper helper = new IdsHelper();
        // the MSA stand-in answers "unsupported device" and does not call back
        helper.getId(RuntimeEnvironment.getApplication(), idsBean -> got[0] = idsBean);
        assertNull(got[0]);
        // A report of no support must not reach the callback, even with a supplier given.
        helper.OnSupport(false, new IdSupplierImpl());
        assertNull(got[0]);
        helper.OnSupport(true, supplier("O1"));
        assertEquals("A1 O1 V1", got[0].getAaid() + " " + got[0].getOaid() + " " + got[0].getVaid());
    }

    @Test
    public void nothingBeforeAndroid7() {
        // Robolectric lets the static SDK_INT be overwritten; 23 is below Android 7 (API 24), so
        // even a supported report is dropped.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        final IdsBean[] got = new IdsBean[1];
        IdsHelper helper = new IdsHelper();
        helper.getId(RuntimeEnvironment.getApplication(), idsBean -> got[0] = idsBean);
        helper.OnSupport(true, supplier("O1"));
        assertNull(got[0]);
    }
}
