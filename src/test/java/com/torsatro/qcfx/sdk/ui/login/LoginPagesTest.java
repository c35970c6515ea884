package com.torsatro.qcfx.sdk.ui.login;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.torsatro.qcfx.sdk.QcfxTestHelper;
import com.torsatro.qcfx.sdk.app.QCFXApplication;
import com.torsatro.qcfx.sdk.h5.CustomerServiceJsInterface;
import com.torsatro.qcfx.sdk.h5.PolicyJsInterface;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.QcfxBackend;

/** The web pages of the login screen: agreements, customer service and its file chooser. */
@RunWith(RobolectricTestRunner.class)
@Config(application = QCFXApplication.class)
public class LoginPagesTest {
    /**
     * Base of the pages' URLs; the backend in these tests serves each page path under it.
     */
    private static final String PAGES = "https://h5sdk.qcfx.test:8443/pages/standard/qc_sdk/";

    @Rule
    public final QcfxTestHelper sdk = new QcfxTestHelper();

    /** A back press: key down on the current dialog, key up on the one current then. */
    private void back() {
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            ((DialogFragment) sdk.dialog()).getDialog().dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
            sdk.idle();
        }
    }

    /** Opens a page from the login screen: its WebView loads the URL, where the backend has the page. */
    private <T extends DialogFragment> T open(View link, String url, String title) throws Exception {
        link.performClick();
        sdk.idle();
        T page = sdk.dialog();
        // The page's WebView is the first child of its root view.
        WebView web = (WebView) ((ViewGroup) page.getView()).getChildAt(0);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // Fetches the URL itself: the page served there must carry the expected title.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), UTF_8).contains(title));
        }
        return page;
    }

    private void atLogin(LoginFragment login) {
        sdk.idle();
        assertSame(login, sdk.dialog());
        // Back at login means the same fragment, current and no longer hidden.
        assertFalse(login.isHidden());
    }

    @Test
    public void agreementAndCustomerServicePagesOpenFromTheLoginScreenAndGoBack() throws Exception {
        // init's param_info names the user agreement's URL, not the privacy policy's
        QcfxBackend.settings.setProperty("param_info", "{\"user_agreement_url\":\"" + PAGES + "user_agreement?v=2\"}");
        sdk.sdkLogin2();
        LoginFragment login = sdk.dialog();

        open(login.userAgreementText, PAGES + "user_agreement?v=2", "用户协议");
        back();
        atLogin(login);

        // The privacy policy's URL is PAGES plus its own path, since param_info names none.
        PolicyFragment policy = open(login.privacyPolicyText, PAGES + "privacy_policy", "隐私政策");
        // Opening the policy hides the login screen rather than removing it.
        assertTrue(login.isHidden());
        PolicyJsInterface policyPage = (PolicyJsInterface) shadowOf(policy.webView).getJavascriptInterface("android");
        // The page's close call, made through the helper as the page's script would make it.
        QcfxTestHelper.script(policyPage::finishFragment);
        atLogin(login);

        CustomerServiceFragment service = open(login.customerServiceIcon, PAGES + "qc_customer_service", "联系客服");
        // The customer service page never loads http content into its https page.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, service.webView.getSettings().getMixedContentMode());
        CustomerServiceJsInterface servicePage = (CustomerServiceJsInterface) shadowOf(service.webView).getJavascriptInterface("android");
        QcfxTestHelper.script(servicePage::closeCustomerServiceWindow);
        atLogin(login);
        // Opened a second time, now left with a back press.
        open(login.customerServiceIcon, PAGES + "qc_customer_service", "联系客服");
        back();
        atLogin(login);
        // Both pages are removed once closed, not just hidden.
        assertFalse(policy.isAdded() || service.isAdded());
    }

    /** The page's file input, accepting this type. */
    private static WebChromeClient.FileChooserParams accept(String type) {
        // Only the accept types steer the chooser; createIntent gives null, so the intents checked
        // are built by the page's chrome client.
        return new WebChromeClient.FileChooserParams() {
            public String[] getAcceptTypes() {
                return new String[]{type};
            }

            public int getMode() {
                return MODE_OPEN;
            }

            public boolean isCaptureEnabled() {
                return false;
            }

            public CharSequence getTitle() {
                return null;
            }

            public String getFilenameHint() {
                return null;
            }

            public Intent createIntent() {
                return null;
            }
        };
    }

    @Test
    public void theCustomerServicePagesFileChooserGetsTheTakenOrPickedImage() throws Exception {
        // Storage stays mounted until the last case below, which removes it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        sdk.sdkLogin2();
        ((LoginFragment) sdk.dialog()).customerServiceIcon.performClick();
        sdk.idle();
        CustomerServiceFragment service = sdk.dialog();
        WebChromeClient chrome = shadowOf(service.webView).getWebChromeClient();
        ShadowActivity activity = shadowOf(sdk.activity);
        List<String> page = new ArrayList<>();
        // Records each answer; Arrays.toString gives "null" for a null array.
        ValueCallback<Uri[]> input = uris -> page.add(Arrays.toString(uris));
        List<String> expected = new ArrayList<>();
        // A real file, whose file URI the album's result carries.
        File picked = File.createTempFile("album", ".png");
        // 拍摄: the camera writes where it is told; 从相册中选择 gives the picked file; a cancelled camera nothing
        for (int[] pick : new int[][]{{0, Activity.RESULT_OK}, {1, Activity.RESULT_OK}, {0, Activity.RESULT_CANCELED}}) {
            // True: the chooser keeps the callback and answers it later.
            assertTrue(chrome.onShowFileChooser(service.webView, input, accept("image/*")));
            AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("[拍摄, 从相册中选择]", Arrays.toString(shadowOf(choose).getItems()));
            shadowOf(choose).clickOnItem(pick[0]);
            Intent started = activity.getNextStartedActivityForResult().intent;
            Uri file = Uri.fromFile(picked);
            if (pick[0] == 0) {
                assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.getAction());
                // The capture intent names its output URI; one byte written there plays the taken
                // photo.
                file = started.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                Files.write(new File(file.getPath()).toPath(), new byte[]{1});
            } else {
                assertEquals(Intent.ACTION_PICK + " " + MediaStore.Images.Media.EXTERNAL_CONTENT_URI, started.getAction() + " " + started.getData());
            }
            // The camera answers without data, the album with the picked URI.
            activity.receiveResult(started, pick[1], pick[0] == 0 ? null : new Intent().setData(file));
            // A success passes a one-element array holding the file's URI; a cancel passes null.
            expected.add(pick[1] == Activity.RESULT_OK ? "[" + file + "]" : "null");
        }
        // the choice cancelled, another type, no storage: the page's callback gets null
        chrome.onShowFileChooser(service.webView, input, accept("image/*"));
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        chrome.onShowFileChooser(service.webView, input, accept("application/pdf"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        chrome.onShowFileChooser(service.webView, input, accept("image/*"));
        // Item 1, the album, still needs storage: with none mounted a toast is shown and the page
        // gets null.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        sdk.idle();
        assertEquals("请插入手机存储卡再使用本功能", ShadowToast.getTextOfLatestToast());
        expected.addAll(List.of("null", "null", "null"));
        // One answer per request, in request order.
        assertEquals(expected, page);
    }

    @Test
    public void anyFilesChooserGetsTheCameraPhotoOrNullForADocumentWithoutAPath() throws Exception {
        sdk.sdkLogin2();
        ((LoginFragment) sdk.dialog()).customerServiceIcon.performClick();
        sdk.idle();
        CustomerServiceFragment service = sdk.dialog();
        WebChromeClient chrome = shadowOf(service.webView).getWebChromeClient();
        ShadowActivity activity = shadowOf(sdk.activity);
        List<String> page = new ArrayList<>();
        // Each entry is a documents provider's authority, then a document id after the slash.
        String[] documents = {"com.android.externalstorage.documents/1234-5678:a.pdf", "com.android.providers.downloads.documents/msf:12"};
        for (String document : documents) {
            ResolveInfo provider = new ResolveInfo();
            provider.providerInfo = new ProviderInfo();
            provider.providerInfo.authority = document.split("/")[0];
            // Registers the authority as a documents provider, so DocumentsContract treats its
            // URIs as document URIs.
            shadowOf(sdk.activity.getPackageManager()).addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), provider);
        }
        // the chooser's camera writes where it is told and answers without data
        chrome.onShowFileChooser(service.webView, uris -> page.add(Arrays.toString(uris)), accept("*/*"));
        Intent chooser = activity.getNextStartedActivityForResult().intent;
        // The chooser's first initial intent is the camera's, carrying the output URI.
        Uri photo = ((Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0]).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(photo.getPath()).toPath(), new byte[]{1});
        // No data: the answer is the photo's URI.
        activity.receiveResult(chooser, Activity.RESULT_OK, null);
        // a secondary volume's file, a Downloads id: no path, the page gets null
        for (String document : documents) {
            chrome.onShowFileChooser(service.webView, uris -> page.add(Arrays.toString(uris)), accept("*/*"));
            Uri picked = DocumentsContract.buildDocumentUri(document.split("/")[0], document.split("/")[1]);
            // Each picked document maps to no file path, so the page gets null.
            activity.receiveResult(activity.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picked));
        }
        assertEquals(List.of("[" + photo + "]", "null", "null"), page);
    }
}
