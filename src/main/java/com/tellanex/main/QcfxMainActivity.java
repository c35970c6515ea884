/*
 * Shows a policy text from assets in a WebView on first launch. Agreeing saves a flag through
 * SpUtil and jumps to the activity named by the manifest meta-data qcfx_jump_activity. On later
 * launches the saved flag skips the screen and jumps at once. Disagreeing finishes the activity
 * and ends the process. If the asset cannot be read, the code jumps without showing anything.
 */
package com.tellanex.main;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torsatro.qcfx.common.utils.FileUtils;
import com.torsatro.qcfx.sdk.api.ApiClient;

import java.io.IOException;

public class QcfxMainActivity extends Activity {

    /**
     * Preference key for the agreement flag; it is absent, and so reads as false, until the user
     * taps agree.
     */
    private final String FLAG = "QCFX_MAIN_FLAG";
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ApiClient.getLayoutId(this,"qcfx_policy_main_layout"));
        try {
            // SpUtil must be initialised before getInstance, which returns null until then.
            SpUtil.init(this);
            if (SpUtil.getInstance().getBoolean(FLAG)) {
                startActivity();
                // Returning skips the view and WebView setup for an activity that startActivity
                // has already finished.
                return;
            }
            // An IOException from this read goes to the catch block, which launches the target
            // activity without showing the policy.
            String policy = FileUtils.readAssetAsString(this, "qcfx_policy.txt");
            webView = findViewById(ApiClient.getResIdByName(this,"web_view"));
            findViewById(ApiClient.getResIdByName(this,"tv_disagree")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    // finish alone would leave the process running; exit(0) ends it entirely.
                    System.exit(0);
                }
            });
            findViewById(ApiClient.getResIdByName(this,"tv_agree")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SpUtil.getInstance().saveBoolean(FLAG, true); //同意后设置标识为true
                    startActivity();
                }
            });


            webView.getSettings().setJavaScriptEnabled(true);

            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true); //支持通过JS打开新窗口
            webView.setWebViewClient(new WebViewClient());
            webView.getSettings().setDomStorageEnabled(true);

            /**设置滚动条**/
            webView.setHorizontalScrollBarEnabled(false);
            webView.setVerticalScrollBarEnabled(true);
            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY); //取消滚动条白边效果

            /**设置背景透明**/
            webView.setBackgroundColor(Color.TRANSPARENT);
            Drawable background = webView.getBackground();
            if (background != null) {
                background.setAlpha(0);
            }

            /** WebView调试只在可调试(debug)构建中开启，设置默认编码 **/
            WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
            webView.getSettings().setDefaultTextEncodingName("UTF-8");

            // The plain text becomes minimal HTML, so "a\nb" turns into
            // "<html><body>a<br>b</body></html>"; other characters are not escaped and are read as
            // markup.
            policy = policy.replace("\n","<br>");
            policy = "<html>" + "<body>" + policy +
                    "</body></html>";
            // A null base URL means the page has no origin for resolving relative links.
            webView.loadDataWithBaseURL(null, policy, "text/html", "UTF-8", null);
        } catch (IOException e) {
            e.printStackTrace();
            startActivity(); //异常直接跳转游戏activity
        }
    }

    /**
     * A no-argument overload, distinct from Activity.startActivity(Intent). Only
     * NameNotFoundException is caught, and in that case the policy activity stays open. finish()
     * runs after the launch so that Back does not return to this screen.
     */
    private void startActivity() {
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            String activityName = appInfo.metaData.getString("qcfx_jump_activity");
            Intent intent = new Intent();
            intent.setClassName(this, activityName);
            startActivity(intent);
            finish();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
