/*
 * Bridges the Lua game layer and the BelvaZoCore SDK inside one activity. Lua requests arrive
 * through callFunc, login, pay, submitExtraData and switchAccount, and each is forwarded to
 * BelvaZoCore; SDK results go back to Lua through GameHelper.callLuaFunction under names such as
 * sdkBackLogin37, sdkBackSwitchAccount or sdkShowRadioView. onCreate waits 2000 ms, then requests
 * SDK init and registers the switch-account, screenshot, restart-login and real-name listeners.
 * When init succeeds, the channel config is loaded and the extension SDKs are started. The
 * isChange, switchData, saveLoginData and isRealName fields carry login state between the
 * listeners and login(), which reads them to decide between replaying cached login data and
 * opening the SDK login. Lifecycle, activity-result, intent, permission and focus callbacks are
 * also passed on to BelvaZoCore.
 */
package com.game.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.game.core.GameHelper;
import com.social.sdk.SocialApi;
import com.social.sdk.common.listener.ShareListener;
import com.social.sdk.common.util.LogUtils;
import com.social.sdk.platform.PlatformType;
import com.social.sdk.share.media.ShareImageMedia;
import com.belvazo.msdk.BelvaZoCore;
import com.belvazo.msdk.api.SQAppConfig;
import com.belvazo.msdk.api.SQResultListener;
import com.belvazo.msdk.api.tool.IScreenshotListener;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

/**
 * 接入37 sdk的游戏主界面
 */
public class GameSdkActivity extends GameSdkNotchActivity{

    // 自己配置的appkey
    private String appkey = "YOUR_APP_KEY";
    //截图
    private Bitmap mScreenCaptureBitmap;
    // Base64编码后的支付扩展数据
    private String payData;
    // 保存渠道名称
    private String channelName = "";
    // 保存登录数据
    private String saveLoginData;
    /**
     * Filled by getConfig after init succeeds and null before that.
     */
    private SQAppConfig config;
    private Object mLock = new Object();
    private Handler mHandler = new Handler();
    // 切换账号后的登录数据
    private String switchData;

    /**
     * Starts true and is set false only when the real-name check reports failure. While it is
     * true, login() skips the saveLoginData replay and goes to a fresh SDK login instead.
     */
    private boolean isRealName = true;
    // 是否是切换账号
    private  boolean isChange = false;
    // 是否已经初始化sdk
    private  boolean isInit = false;

    // 直播监听只注册一次
    private boolean registerRadioListeners = true;

    /**
     * sdk初始化
     */
    private void initSdk() {
        // A failed init calls initSdk again from onFailture, so init keeps being requested until
        // it succeeds. Success loads the config before initialising the extension SDKs and then
        // tells Lua through sdkBackInit with status 0.
        BelvaZoCore.getInstance().init(this, appkey, new SQResultListener() {
            @Override
            public void onFailture(int code, String message) {
                initSdk();
            }

            @Override
            public void onSuccess(Bundle bundle) {
                getConfig();

                // 初始化crash运维
                initExtendSdk();

                //初始化个推
                initGetui();

                //回调给lua函数，告知java层sdk初始化完毕
                GameHelper.callLuaFunction("sdkBackInit", 0, "");
            }
        });
    }

    /**
     * 获得配置
     */
    private void getConfig() {
        String gameid;
        String partner;

        config = BelvaZoCore.getInstance().getAppConfig();
        gameid = config.getGameid();
        partner = config.getPartner();
        config.getRefer();
        // For example, gameid 1001 and partner 5 give "1001|5", which getChannel then returns
        // instead of its "999" default.
        channelName = gameid+"|"+partner;
    }

    /**
     * 退出弹出框
     */
    private void handleKeyBack() {

        // Only the confirmed exit ends the process, through System.exit(0). A failure or cancel
        // leaves the game running.
        BelvaZoCore.getInstance().showExitDailog(this, new SQResultListener() {
                @Override
                public void onSuccess(Bundle bundle) {
                    // 执行退出
                    System.exit(0);
                }

                @Override
                public void onFailture(int code, String msg) {

                }

        });
    }

    /**
     * 用户登录
     */
    private void login37(){
        // Success builds token#gid#pid, e.g. "abc#1001#5", stores it in saveLoginData for a
        // possible replay by login(), sets channelName to "1001|5" and sends the string to Lua as
        // sdkBackLogin37 with status 1. Failure shows the SDK message as a toast and calls
        // sdkBackLogin, not sdkBackLogin37, with status 0.
        BelvaZoCore.getInstance().login(this, new SQResultListener() {
            @Override
            public void onSuccess(Bundle bundle) {
                String accessToken = bundle.getString("token");
                String gameId = bundle.getString("gid");
                String partnerId = bundle.getString("pid");
                // 保存登录数据
                saveLoginData = accessToken+"#"+gameId+"#"+partnerId;
                channelName = gameId+"|"+partnerId;
                GameHelper.callLuaFunction("sdkBackLogin37", 1, accessToken+"#"+gameId+"#"+partnerId);
            }

            @Override
            public void onFailture(int code, String msg) {
                Toast.makeText(GameSdkActivity.this,msg,Toast.LENGTH_LONG).show();
                GameHelper.callLuaFunction("sdkBackLogin", 0, "sdk登录失败，请重新登录");
            }
        });
    }

    /**
     * 切换账号后重新登录
     */
    private void switchAccount37(){
        // changeAccount is called on the UI thread. On success the new token#gid#pid goes to Lua
        // as sdkBackLogin37, but unlike login37 it is not stored in saveLoginData or channelName.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BelvaZoCore.getInstance().changeAccount(GameSdkActivity.this, new SQResultListener() {
                    @Override
                    public void onSuccess(Bundle bundle) {
                        String accessToken = bundle.getString("token");
                        String gameId = bundle.getString("gid");
                        String partnerId = bundle.getString("pid");
                        GameHelper.callLuaFunction("sdkBackLogin37", 1, accessToken+"#"+gameId+"#"+partnerId);
                    }

                    @Override
                    public void onFailture(int code, String msg) {

                    }
                });
            }
        });
    }

    // 从raw资源读取图片
    private Bitmap readBitMap(Context context, int resId) {
        // Decodes the raw resource as RGB_565, which takes 2 bytes per pixel instead of the 4 used
        // by ARGB_8888. BitmapFactory returns null if the stream cannot be decoded.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;
        return BitmapFactory.decodeStream(context.getResources().openRawResource(resId), null, options);
    }

    // lua调用java的入口
    @Override
    public String callFunc(String func_name, String arg, int argn, float argf, String args) {
        // Dispatches Lua calls by name. Names not matched here go to callCommonFunc, and its
        // result is discarded, so this method always returns the empty string.
        if (func_name.equals("openWebView")) {
            // 游戏内打开网页事件
            showWebView(arg);

        } else if (func_name.equals("showRightAge")){
            // 显示适龄提示
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Wrapped in runOnUiThread so the age dialog is shown on the UI thread,
                    // whatever thread callFunc runs on.
                    BelvaZoCore.getInstance().performFeature(GameSdkActivity.this,"showAgeAppropriate",null,null);
                }
            });
        } else if (func_name.equals("showInterim")){
            // 显示用户协议
            BelvaZoCore.getInstance().showUAgreement(this);
        } else if (func_name.equals("getRightAge")){
            // 获取适龄角标
            setIcon();
        } else if (func_name.equals("showRadioDialog")){
            // 显示直播间
            showRadioDialog();
        }else if (func_name.equals("leaveRadio")){
            // 立即退出直播间
            leaveRadio();
        }  else{
            callCommonFunc(func_name, arg, argn, argf, args);
        }
        return "";
    }

    /**
     * 在游戏内打开网页
     *
     * @param gameUrl 网页地址
     */
    public void showWebView(final String gameUrl) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The URL from Lua is passed unchanged to the SDK dialog on the UI thread.
                BelvaZoCore.getInstance().showSQWebDialog(gameUrl);
            }
        });
    }

    /**
     * 上报角色信息
     *
     * @param data
     *            以#分隔的角色数据
     */
    @Override
    public void submitExtraData(String data) {

        String[]
                info = data.split("#");
        // data needs at least 13 #-separated fields, indexed 0 to 12, and index 11 is never read.
        // For example, "3#7#S7#42#Hero#20#500#Guild#2#c#u#x#n" gives methodType 3, serverId "7"
        // and roleLevel "20". Fewer fields throw ArrayIndexOutOfBoundsException, and a non-numeric
        // first field throws NumberFormatException.
        final int methodType = Integer.parseInt(info[0]);// 操作类型,用于区分用户信息上报
        HashMap<String, String> roleData = new HashMap<String, String>();
        roleData.put("serverId", info[1]);// 服务器ID
        roleData.put("serverName", info[2]);// 服务器名称
        // serverTime comes from the last field, index 12, not from the next index in sequence.
        roleData.put("serverTime", info[12]);// 系统时间
        roleData.put("roleId", info[3]);// 角色ID
        roleData.put("roleName", info[4]);// 角色名称
        roleData.put("roleLevel", info[5]);// 角色等级
        roleData.put("balance", info[6]);// 角色货币
        roleData.put("partyName", info[7]);// 所属帮派
        roleData.put("vipLevel", info[8]);// VIP等级
        roleData.put("roleCTime", info[9]);// 角色创建时间戳
        roleData.put("roleLevelMTime", info[10]);// 角色升级时间戳
        // Only types 2, 3 and 4 are reported. Any other number builds the map and sends nothing.
        if (methodType == 2) {
            // 角色创建
            BelvaZoCore.getInstance().creatRoleInfo(roleData);
        } else if (methodType == 3) {
            // 角色进入游戏
            BelvaZoCore.getInstance().submitRoleInfo(roleData);
        } else if (methodType == 4) {
            // 角色升级
            BelvaZoCore.getInstance().upgradeRoleInfo(roleData);
        }
    }

    /**
     * 获取渠道
     */
    @Override
    public String getChannel() {
        // channelName stays empty until init success or a login sets it, so earlier callers get
        // "999".
        if (channelName.equals("")) {
            return "999";
        }
        return channelName;
    }

    @Override
    public String getSubChannel() {
        return "";
    }

    @Override
    public boolean isSwitchAccount() {
        return true;
    }

    /**
     * 个推点击通知后打开本界面的intent
     */
    @Override
    public String getGetuiIntent() {
        // Builds an explicit intent that targets this activity, with one extra of each primitive
        // type and a fixed action. It is returned in intent: URI string form.
        PackageInfo packageInfo;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            packageInfo = null;
        }
        String packageName = packageInfo.packageName;
        Intent intent = new Intent();
        intent.setPackage(packageName);
        intent.setComponent(new ComponentName(packageName, "com.game.sdk.GameSdkActivity"));
        intent.putExtra("stringType", "string");
        intent.putExtra("booleanType", true);
        intent.putExtra("doubleType", 1.0);
        intent.putExtra("floatType", 1.0F);
        intent.putExtra("longType", 1L);
        intent.putExtra("intType", 1);
        intent.setAction("android.intent.action.oppopush");
        return intent.toUri(Intent.URI_INTENT_SCHEME);
    }

    // 游戏请求登录，优先使用切换账号或已保存的登录数据
    @Override
    public void login() {
        // The order of checks is a pending switchAccount() request, then data stored by the SDK
        // switch listener, then saved login data (only after the real-name check failed), and
        // otherwise a fresh SDK login. Each cached value is cleared after one use. For example,
        // after the switch listener stores "t#1#2", the next login() sends it and the following
        // call falls through to login37.
        if (isChange){
            switchAccount37();
            isChange = false;
        }else{
            if (switchData != null){
                GameHelper.callLuaFunction("sdkBackLogin37", 1, switchData);
                switchData = null;
            }else{
                if (saveLoginData != null && !isRealName){
                    GameHelper.callLuaFunction("sdkBackLogin37", 1, saveLoginData);
                    saveLoginData = null;
                }else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            login37();
                        }
                    });
                }
            }
        }
    }

    /**
     * 切换账号
     */
    @Override
    public void switchAccount() {
        // Lua is told first, with status 2. Setting isChange then makes the next login() call
        // changeAccount instead of a plain login.
        GameHelper.callLuaFunction("sdkBackSwitchAccount", 2, "sdk用户切换账号");
        isChange = true;
    }

    /**
     * 切换用户回调
     */
    private void setSwictchListener() {
        // A switch made inside the SDK UI stores token#gid#pid in switchData and asks Lua to
        // switch. Lua's next login() then replays switchData without opening the SDK again.
        BelvaZoCore.getInstance().setSwitchAccountListener(new SQResultListener() {
            @Override
            public void onSuccess(Bundle bundle) {
                String accessToken = bundle.getString("token");
                String gameId = bundle.getString("gid");
                String partnerId = bundle.getString("pid");
                switchData = accessToken+"#"+gameId+"#"+partnerId;
                GameHelper.callLuaFunction("sdkBackSwitchAccount", 2, "sdk用户切换账号");
            }

            @Override
            public void onFailture(int code, String msg) {

            }
        });
    }

    /**
     * 建立sdk自定义截屏回调
     */
    private void setScreenListener(){
        BelvaZoCore.getInstance().setScreenshotListener(new IScreenshotListener() {
            @Override
            public Bitmap createScreenshot() {
                // Lua is told a picture is taken; the SDK gets the window as drawn now.
                GameHelper.callLuaFunction("take37SavePhoto", 0, "");
                View view = getWindow().getDecorView();
                // ARGB_8888 uses 4 bytes per pixel, so a 1080x1920 window needs about 8.3 MB. The
                // field keeps only the latest capture and is replaced on each call.
                mScreenCaptureBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                view.draw(new Canvas(mScreenCaptureBitmap));
                return mScreenCaptureBitmap;
            }
        });
    }

    /**
     * 支付,参数以#分隔
     *
     * @param payinfo
     */
    @Override
    public void pay(final String payinfo) {
        // payinfo needs at least 10 #-separated fields. Field 5 is Base64-encoded before the SDK
        // sees it, and the other fields pass through unchanged. The argument after field 9 is
        // fixed at 10. Fields 8 and 9 are parsed inside the UI-thread runnable, so a non-numeric
        // value throws there rather than in pay().
        final String info[] = payinfo.split("#");
        payData = encodeToString(info[5]);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BelvaZoCore.getInstance().pay(GameSdkActivity.this,
                        info[0],
                        info[1],
                        info[2],
                        info[3],
                        info[4],
                        payData,// base64编码内容
                        info[6],
                        info[7],
                        Integer.parseInt(info[8]),
                        Integer.parseInt(info[9]),
                        10,// 写死的值
                        new SQResultListener() {
                            @Override
                            public void onSuccess(Bundle bundle) {
                            }

                            @Override
                            public void onFailture(int code, String msg) {
                            }
                        });
            }
        });
    }

    // Base64编码
    private static String encodeToString(String info) {
        try {
            // Base64.DEFAULT wraps lines and ends the output with a newline, so "abc" becomes
            // "YWJj\n". The empty-string return would be reached only if UTF-8 were unsupported,
            // and every Java platform is required to provide UTF-8.
            byte[] bytes = info.getBytes("UTF-8");
            return  Base64.encodeToString(bytes, Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        BelvaZoCore.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public ClassLoader getClassLoader() {
        // Class lookups through this activity use whatever class loader BelvaZoCore returns after
        // being given the default one.
        return BelvaZoCore.getInstance().getClassLoader(super.getClassLoader());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // new Handler() binds to the main looper here, so the block runs on the UI thread 2000 ms
        // after creation. The listeners are registered right after initSdk is called, without
        // waiting for its success callback.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // 初始化sdk
                initSdk();
                // 设置切换账号回调
                setSwictchListener();
                // 自定义截屏回调
                setScreenListener();
                // 设置用户登录重启
                setRestartLogin();
                // 实名认证结果监听
                setAuthResultListener();
            }
        }, 2000l);
    }

    // 游戏登录重启的回调
    private void setRestartLogin(){
        // When the SDK sends the player back to the game login, switchAccount() notifies Lua and
        // marks the next login() to use changeAccount.
        BelvaZoCore.getInstance().setBackToGameLoginListener(new SQResultListener() {
            @Override
            public void onSuccess(Bundle bundle) {
                switchAccount();
            }

            @Override
            public void onFailture(int code, String msg) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BelvaZoCore.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        BelvaZoCore.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        BelvaZoCore.getInstance().onStart();
        // Each start also reports focus as true to both the superclass and the SDK.
        onWindowFocusChanged(true);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        BelvaZoCore.getInstance().onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BelvaZoCore.getInstance().onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        BelvaZoCore.getInstance().onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        BelvaZoCore.getInstance().onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BelvaZoCore.getInstance().onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BelvaZoCore.getInstance().onDestroy();
    }

    @Override
    public Resources getResources() {
        // Resource lookups through this activity go through the Resources object that BelvaZoCore
        // returns after being given the default one.
        return BelvaZoCore.getInstance().getResources(super.getResources());
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {

        // The SDK sees each intent before the activity launches it.
        BelvaZoCore.getInstance().startActivityForResult(intent, requestCode);
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void startActivity(Intent intent) {

        BelvaZoCore.getInstance().startActivity(intent);
        super.startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        BelvaZoCore.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // dispatchKeyEvent consumes the first back ACTION_DOWN before it reaches onKeyDown, so
        // this branch only handles repeated back events. Both paths open the SDK exit dialog.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // 退出弹框
                handleKeyBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the first down event of a back press (repeat count 0) is caught here. Returning
        // true stops normal dispatch, including onKeyDown, for that event.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)
                &&(event.getRepeatCount()==0)){

            handleKeyBack();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first, and then Lua is asked to show its own exit dialog.
        super.onBackPressed();

        systemExit();
    }

    //java主动弹出游戏退出弹框。lua层处理游戏内资源归还等事件处理
    private void systemExit() {
        GameHelper.callLuaFunction("sdkBackGamePopExitDialog",0,"退出游戏");
    }

    /**
     * 检测是否安装微信
     */
    private boolean checkInstallWX(){
        if (SocialApi.getInstance().isInstall(PlatformType.WECHAT)){
            return true;
        }
        return false;
    }

    // 分享到微信朋友圈
    private void share(){
        // Does nothing when the app is not installed. With wx_appid meta-data present, it shares
        // an image to PlatformType.WECHAT_CIRCLE; otherwise it only launches the app.
        if (!checkInstallWX()){
            return;
        }
        if (supportWx()) {
            ShareImageMedia media = new ShareImageMedia();
            SocialApi.getInstance().share(this, PlatformType.WECHAT_CIRCLE, media, new ShareListener() {
                @Override
                public void onSuccess(PlatformType type) {

                }

                @Override
                public void onFailure(PlatformType type, String msg) {

                }

                @Override
                public void onCancel(PlatformType type) {

                }
            });
        } else {
            startWXApp();
        }
    }

    /**
     * 判断是否支持微信
     *
     * @return 是否配置了wx_appid
     */
    private boolean supportWx() {
        try {
            ApplicationInfo applicationInfo = getPackageManager()
                    .getApplicationInfo(getPackageName(),
                            PackageManager.GET_META_DATA);

            // metaData is null when the manifest declares no meta-data, and the resulting
            // NullPointerException is caught below. So missing meta-data and an empty wx_appid
            // both give false.
            if (TextUtils.isEmpty(applicationInfo.metaData
                    .getString("wx_appid"))) {
                return false;
            } else {
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("未找到微信参数");
        }
        return false;
    }

    /**
     * 若不存在wx_appid，则可以通过如下方法启动微信
     */
    private void startWXApp() {
        try {
            PackageManager packageManager = getPackageManager();
            // getLaunchIntentForPackage returns null when the package is not installed. The
            // NullPointerException from getComponent is then caught and reported in a toast.
            // Otherwise a MAIN/LAUNCHER intent reusing that component is started in a new task.
            Intent wechatIntent = packageManager
                    .getLaunchIntentForPackage("com.tencent.mm");
            Intent mIntent = new Intent("android.intent.action.MAIN");
            mIntent.addCategory("android.intent.category.LAUNCHER");
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mIntent.setComponent(wechatIntent.getComponent());
            startActivity(mIntent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "打开微信失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 实名认证结果监听
     */
    public void setAuthResultListener() {
        // Only failure has an effect. It sets isRealName false, so login() may replay
        // saveLoginData, and it asks Lua to switch account with status 2.
        BelvaZoCore.getInstance().performFeature(this, "authResultCheck", null, new
                SQResultListener() {
            @Override
            public void onSuccess(Bundle bundle) {

            }

            @Override
            public void onFailture(int code, String msg) {
                isRealName = false;
                // 游戏内切换账号
                GameHelper.callLuaFunction("sdkBackSwitchAccount", 2, "sdk用户切换账号");
            }
        });
    }

    /**
     * 获取年龄角标
     */
    public void setIcon(){
        BelvaZoCore.getInstance().performFeature(this, "age_appropriate_icon", null, new
                SQResultListener() {
                    @Override
                    public void onSuccess(Bundle bundle) {
                        // Each success sends Lua exactly one ageCodeFromAndroid call, carrying the
                        // code or the empty string when none is returned.
                        String ageCode = bundle.getString("age_appropriate_icon");
                        if (!TextUtils.isEmpty(ageCode)){
                            // 回调给游戏界面显示角标
                            GameHelper.callLuaFunction("ageCodeFromAndroid", 0,
                                    ageCode);
                        }else{
                            // 回调给游戏界面显示角标
                            GameHelper.callLuaFunction("ageCodeFromAndroid", 0, "");
                        }
                    }

                    @Override
                    public void onFailture(int code, String msg) {

                    }
                });
    }

    // 进入直播间
    private void showRadioDialog(){
        // The exit and voice listeners are registered on the first call only, and later calls just
        // join the room. A successful join tells Lua through sdkShowRadioView with status 1.
        if (registerRadioListeners){
            setRadioExitListener();
            setRadioVoiceChangeListener();
            registerRadioListeners = false;
        }
        BelvaZoCore.getInstance().joinLiveshowRoom(null, new SQResultListener() {

            @Override
            public void onSuccess(Bundle bundle) {
                GameHelper.callLuaFunction("sdkShowRadioView", 1, "打开直播");
            }

            @Override
            public void onFailture(int code, String msg) {

            }
        });

    }
    // 立即退出直播间
    private void leaveRadio(){
        // Both results are ignored here. Lua receives status 0 only from the listeners that
        // showRadioDialog registers.
        BelvaZoCore.getInstance().leaveLiveshowRoom(null, new SQResultListener() {
            @Override
            public void onSuccess(Bundle bundle) {

            }

            @Override
            public void onFailture(int code, String msg) {

            }
        });
    }

    // 直播间退出监听
    private void setRadioExitListener(){
        BelvaZoCore.getInstance().setLiveshowDestroyCallback(new SQResultListener() {
            @Override
            public void onSuccess(Bundle bundle) {
                // Status 0 tells Lua the room view closed, mirroring the status 1 sent on join.
                GameHelper.callLuaFunction("sdkShowRadioView",0,"关闭直播");
            }

            @Override
            public void onFailture(int code, String msg) {

            }
        });
    }
     // 直播间声音切换监听
    private void setRadioVoiceChangeListener(){
        BelvaZoCore.getInstance().setLiveshowVoiceChangeCallback(new SQResultListener() {
            @Override
            public void onSuccess(Bundle bundle) {
                // isResume true maps to status 1 and false to status 0, the same values and texts
                // used for opening and closing the room.
                boolean isResume = bundle.getBoolean("isResume");
                if (isResume){
                    // 大厅声音恢复
                    GameHelper.callLuaFunction("sdkShowRadioView", 1, "打开直播");
                }else {
                    // 大厅声音停止
                    GameHelper.callLuaFunction("sdkShowRadioView", 0, "关闭直播");
                }
            }

            @Override
            public void onFailture(int code, String msg) {

            }
        });
    }

}
