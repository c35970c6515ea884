package com.belvazo.msdk.api;

import static org.junit.Assert.assertEquals;

import com.belvazo.msdk.BelvaZoCore;
import com.belvazo.msdk.api.sdk.XinQingXin;
import com.belvazo.msdk.api.sdk.XinQingXinTest;
import com.torsatro.qcfx.sdk.QcfxTestHelper;

import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BusinessParametersTest {
    @Rule
    public final QcfxTestHelper sdk = new QcfxTestHelper();

    @Test
    public void givesTheCoreSettingsTheAppAndWhatTheCoreKept() {
        // Logging in first lets the user id and name come from the channel login.
        XinQingXinTest.login(sdk);
        // Wrapped in a HashMap so the core gets a mutable map, since Map.of is immutable.
        BelvaZoCore.getInstance().submitRoleInfo(new HashMap<>(Map.of("serverId", "s1", "serverName", "一服",
                "roleId", "r1", "roleName", "角色一")));
        BusinessParameters parameters = new BusinessParameters(sdk.activity);
        // The seven values are joined by spaces in the order of the getters; gid 1001 is the same
        // app id XinQingXinTest checks.
        assertEquals("1001 1 qingxin 1.7.1 3.6.7.1 1 1.0", String.join(" ", parameters.getGid(), parameters.getPid(),
                parameters.getReferer(), parameters.getGwVersion(), parameters.getSdkVersion(),
                parameters.getVersionCode(), parameters.getVersionName()));
        // The game name is the test app's app_name resource.
        assertEquals(sdk.activity.getString(com.game.sdk.R.string.app_name) + " com.game.sdk",
                parameters.getGameName() + " " + parameters.getPackageName());
        assertEquals("r1 角色一 s1 一服", String.join(" ", parameters.getRoleId(), parameters.getRoleName(),
                parameters.getServerId(), parameters.getServerName()));
        // The user name is "qingxin_" followed by the channel uid.
        assertEquals(XinQingXin.uid + " qingxin_" + XinQingXin.uid, parameters.getUserId() + " " + parameters.getUserName());
    }
}
