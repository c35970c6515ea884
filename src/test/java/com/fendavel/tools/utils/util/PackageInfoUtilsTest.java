package com.fendavel.tools.utils.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.hardware.Camera;
import android.os.Build;

import com.taldalia.sdk.TaldaLiaSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.ByteArrayOutputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;

import javax.crypto.Cipher;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PackageInfoUtilsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Registers a package with Robolectric's package manager; the flags decide whether it counts
     * as a system app.
     */
    private void install(String name, long installed, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.firstInstallTime = installed;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void installTimesAndPresence() {
        // An empty dealer, so the package list is read.
        TaldaLiaSDK.getInstance().setChannelDealer("");
        install("com.tencent.mm", 1000L, 0);
        install("com.taobao.taobao", 2000L, 0);
        // Must run before the lookups, which answer from the list it read; a later install is seen
        // only after calling it again.
        PackageInfoUtils.getPackages(app);
        // Lookups take a short key rather than a package name and answer firstInstallTime as a
        // decimal string.
        assertEquals("1000", PackageInfoUtils.getAppInstallTime(app, "wechat"));
        assertEquals("2000", PackageInfoUtils.getAppInstallTime(app, "taobao"));
        // A key whose app is absent gives "".
        assertEquals("", PackageInfoUtils.getAppInstallTime(app, "qq"));
        assertEquals("", PackageInfoUtils.getAppInstallTime(app, "application"));
        // the brand's store is a preinstalled system app
        ShadowBuild.setBrand("Xiaomi");
        install("com.xiaomi.market", 3000L, ApplicationInfo.FLAG_SYSTEM);
        PackageInfoUtils.getPackages(app);
        assertEquals("3000", PackageInfoUtils.getAppInstallTime(app, "application"));
        // Answers from the list loaded by the last getPackages.
        assertTrue(PackageInfoUtils.isAppExist("com.tencent.mm"));
        assertFalse(PackageInfoUtils.isAppExist("com.topjohnwu.magisk"));
        // the OPPO channel lists nothing
        TaldaLiaSDK.getInstance().setChannelDealer("OPPO");
        // Upper case here, lower case in other tests: the dealer match ignores case. The list is
        // empty and lookups answer "".
        assertTrue(PackageInfoUtils.getPackages(app).isEmpty());
        assertEquals("", PackageInfoUtils.getAppInstallTime(app, "wechat"));
        // Reset, because the dealer lives on a singleton that later tests also read.
        TaldaLiaSDK.getInstance().setChannelDealer("");
    }

    @Test
    public void cameraAndReaders() {
        // No camera is registered yet.
        assertFalse(PackageInfoUtils.hasFrontFacingCamera());
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        assertTrue(PackageInfoUtils.hasFrontFacingCamera());
        // Only a front camera is registered, so back-facing stays false.
        assertFalse(PackageInfoUtils.hasBackFacingCamera());

        ShadowSystemProperties.override("gsm.version.baseband", "M8996_1.0");
        // Reads the same system property as getPropertyVal.
        assertEquals("M8996_1.0", PackageInfoUtils.getBaseband_Ver());
        assertEquals("M8996_1.0", PackageInfoUtils.getPropertyVal("gsm.version.baseband"));
        // Both managers return a labelled text dump; the Build one includes the fingerprint.
        assertTrue(PackageInfoUtils.getBuildManager().contains(Build.FINGERPRINT));
        assertTrue(PackageInfoUtils.getTelManager(app).contains("获取手机运营商代号"));
    }

    @Test
    public void rsaRoundTrips() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A 4096-bit key, so the short text fits in one block.
        generator.initialize(4096);
        KeyPair pair = generator.generateKeyPair();
        String pub = Base64.getEncoder().encodeToString(pair.getPublic().getEncoded());
        String pri = Base64.getEncoder().encodeToString(pair.getPrivate().getEncoded());
        // encryptByPublic returns Base64 text; decrypt takes the private key and a charset name.
        String cipher = RSAUtils.encryptByPublic("设备 dev-1", pub);
        assertEquals("设备 dev-1", RSAUtils.decrypt(cipher, pri, "UTF-8"));
        // decryptPublic undoes private-key encryption with PKCS#1 v1.5 padding.
        Cipher signer = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        signer.init(Cipher.ENCRYPT_MODE, pair.getPrivate());
        String signed = Base64.getEncoder().encodeToString(signer.doFinal("from server".getBytes("UTF-8")));
        assertEquals("from server", RSAUtils.decryptPublic(signed, pub, "UTF-8"));
        // A key that does not parse gives null, not an exception.
        assertNull(RSAUtils.encryptByPublic("x", "not a key"));
    }

    @Test
    public void rsaDecryptsSeveralBlocks() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // 1024-bit key: each ciphertext block is 128 bytes, so two joined encryptions make 256
        // bytes that decrypt must split into 128-byte blocks and rejoin.
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        String pub = Base64.getEncoder().encodeToString(pair.getPublic().getEncoded());
        String pri = Base64.getEncoder().encodeToString(pair.getPrivate().getEncoded());
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        joined.write(Base64.getDecoder().decode(RSAUtils.encryptByPublic("设备 dev-1,", pub)));
        joined.write(Base64.getDecoder().decode(RSAUtils.encryptByPublic(" dev-2", pub)));
        String cipher = Base64.getEncoder().encodeToString(joined.toByteArray());
        assertEquals("设备 dev-1, dev-2", RSAUtils.decrypt(cipher, pri, "UTF-8"));
        Cipher signer = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        signer.init(Cipher.ENCRYPT_MODE, pair.getPrivate());
        joined.reset();
        // Two private-key blocks of 128 bytes each, for decryptPublic to split the same way.
        joined.write(signer.doFinal("from ".getBytes("UTF-8")));
        joined.write(signer.doFinal("server".getBytes("UTF-8")));
        String signed = Base64.getEncoder().encodeToString(joined.toByteArray());
        assertEquals("from server", RSAUtils.decryptPublic(signed, pub, "UTF-8"));
    }

    @Test
    public void smsType() {
        // Indexes 0 to 2 name the three types; anything else gives null.
        assertEquals("phone_reg_login", LeLanConfig.getsms_type(0));
        assertEquals("findpwd_auth", LeLanConfig.getsms_type(1));
        assertEquals("phone_bind_auth", LeLanConfig.getsms_type(2));
        assertNull(LeLanConfig.getsms_type(3));
    }
}
