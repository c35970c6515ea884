package com.taldalia.module_oaid;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.bun.miitmdid.pojo.IdSupplierImpl;
import com.draletec.IdsHelperTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MiitHelper22Test {

    @Test
    public void supplierOaidIsStored() {
        Application app = RuntimeEnvironment.getApplication();
        MiitHelper22 helper = new MiitHelper22(app);
        helper.getDeviceIds(app);
        // A supported result stores the supplier's OAID.
        helper.OnSupport(true, IdsHelperTest.supplier("OAID-22"));
        assertEquals("OAID-22", OaidOperateUtils.getInstance(app).getOaid());
        // An unsupported result with an empty supplier leaves the stored OAID as "".
        helper.OnSupport(false, new IdSupplierImpl());
        assertEquals("", OaidOperateUtils.getInstance(app).getOaid());
    }

    @Test
    public void urlSortEncode() {
        Map<String, String> map = new HashMap<>();
        map.put("b", "x y");
        map.put("a", "1*~");
        map.put("C", "+&");
        // Keys sort case-sensitively ("C" before "a"); a space becomes %20, '*' becomes %2A, '~'
        // is kept, and pairs are joined by '&'. An empty map gives "".
        assertEquals("C=%2B%26&a=1%2A~&b=x%20y", URLSortEncode.encrypt(map));
        assertEquals("", URLSortEncode.encrypt(new HashMap<String, String>()));
    }
}
