/*
 * Drives the game-facing SDK flow on one shared instance. Configuration comes from asset JSON
 * files, and an API domain is taken from a server list or from the bundled fallback list. init()
 * builds the floating ball, then waits until the domain is ready before it runs the privacy
 * agreements, an optional splash and the server init request. The login mode in the init response
 * selects between the SDK's own login dialogs and the channel's login, init and role reporting.
 * Flags such as domainReady, initRequested, initDone, splashShown, loggedIn and loggedOut are
 * shared between these steps and their network callbacks, which are observed on the main thread.
 */
package com.torsatro.qcfx.sdk.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.github.gzuliyujiang.oaid.DeviceID;
import com.google.gson.Gson;
import com.torsatro.qcfx.common.channel.Channel;
import com.torsatro.qcfx.common.channel.ChannelCallBackListener;
import com.torsatro.qcfx.common.channel.ChannelManager;
import com.torsatro.qcfx.common.model.RoleInfoBean;
import com.torsatro.qcfx.common.utils.EncodeUtils;
import com.torsatro.qcfx.common.utils.FileUtils;
import com.torsatro.qcfx.common.utils.LogUtils;
import com.torsatro.qcfx.sdk.action.PrivacyAction;
import com.torsatro.qcfx.sdk.api.ApiClient;
import com.torsatro.qcfx.sdk.mvp.BaseRequest;
import com.torsatro.qcfx.sdk.callback.SdkCallbackListener;
import com.torsatro.qcfx.sdk.config.AppConfig;
import com.torsatro.qcfx.sdk.config.SdkConfig;
import com.torsatro.qcfx.sdk.data.entity.InitEntity;
import com.torsatro.qcfx.sdk.data.entity.LoginEntity;
import com.torsatro.qcfx.sdk.floating.FloatingClickListener;
import com.torsatro.qcfx.sdk.floating.FloatingWindow;
import com.torsatro.qcfx.sdk.floating.LoadingController;
import com.torsatro.qcfx.sdk.floating.SplashDialog;
import com.torsatro.qcfx.sdk.http.HttpObserver;
import com.torsatro.qcfx.sdk.immersive.AppStore;
import com.torsatro.qcfx.sdk.immersive.SdkLog;
import com.torsatro.qcfx.sdk.net.BaseHttpResult;
import com.torsatro.qcfx.sdk.ui.agreement.PrivacyServicesFragment;
import com.torsatro.qcfx.sdk.ui.login.AutoLoginFragment;
import com.torsatro.qcfx.sdk.ui.login.LoginFragment;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主要业务功能
 */
public class SdkLogic implements BaseRequest {
    /**
     * Volatile so that the double-checked locking in getInstance() publishes a fully built object
     * to other threads.
     */
    public static volatile SdkLogic instance = null;
    /**
     * Set once loadDomains has chosen an API suffix, whether the list request succeeded or failed;
     * while it is false, init() stops after the floating ball setup.
     */
    public boolean domainReady;
    /**
     * Set by init() once it passes the domain check, which stops the domain callback from running
     * init() a second time.
     */
    public boolean initDone;
    /**
     * Marks that init() was called; if the domain was not ready then, the domain callback clears
     * it and replays init() with the saved activity and callback.
     */
    public boolean initRequested;
    /**
     * login() returns early until this is true; requestInit sets it through setSplashShown after
     * an init it completes without the channel.
     */
    public boolean splashShown;
    //当前context不是Activity
    public Context appContext;
    /**
     * Null when ChannelManager loads no channel; each channel call in this class is preceded by a
     * null check.
     */
    public Channel channel;
    /**
     * The game's listener, saved by init() and used for init, logout and role report results.
     */
    public SdkCallbackListener callback;
    //当前游戏的渠道Id
    public String platform = "qc";
    //保存在我方服务器手机用户信息
    public LoginEntity loginEntity;
    //当前活动的Activity
    public Activity activity;
    //用户是否手动登出
    public boolean loggedOut = true;
    /**
     * The dialog fragment that showDialog last put on screen; it becomes null after clearDialogs,
     * or when restoreDialog finds an empty stack.
     */
    public DialogFragment currentDialog;
    /**
     * Earlier dialogs that showDialog hid because keepPrevious was set; restoreDialog brings back
     * the newest, and clearDialogs dismisses all of them.
     */
    public final Stack<DialogFragment> dialogStack = new Stack<>();
    //渠道回调
    public ChannelCallBackListener channelListener;
    /**
     * Bound to the main looper, so the delayed dismiss and hide steps in showDialog run on the UI
     * thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    public RoleInfoBean roleInfo;
    /**
     * True while a session exists; login() ignores calls while it is set, reportRoleInfo refuses
     * to upload unless it is set, and logout clears it.
     */
    public boolean loggedIn;
    public Long lastId;
    /**
     * Null if qcfx_config.json cannot be parsed; requestInit checks for this and reports a failed
     * init.
     */
    public SdkConfig sdkConfig;
    //缓存角色信息
    public RoleInfoBean cachedRoleInfo;
    public long lastTime;

    /**
     * The server init response, stored by requestInit or fetchInit and read for login_mode and
     * cert_mode.
     */
    public InitEntity initEntity;

    /**
     * Parsed from the init response's param_info JSON string and used for the floating ball image
     * URL; it keeps its earlier value (null at first) when that string is empty or fails to parse.
     */
    public InitEntity.ParamInfo paramInfo;

    /**
     * The unsynchronized check keeps later calls free of locking, and the second check inside the
     * lock stops two threads that both saw null from each creating an instance.
     */
    public static SdkLogic getInstance() {
        if (instance == null) {
            synchronized (SdkLogic.class) {
                if (instance == null) {
                    instance = new SdkLogic();
                }
            }
        }
        return instance;
    }

    //加载渠道
    public void loadChannel(Context context) {
        // Reads instance.appContext, so appContext must be set on the singleton before this call.
        ChannelManager.init(instance.appContext).loadChannel(context);
        this.channel = ChannelManager.getInstance().getChannel();
        // With no channel, platform keeps its default value of qc.
        if (this.channel != null) {
            this.platform = this.channel.getSdkPlatform(instance.appContext);
        }
    }

    //加载Domain
    public void loadDomains() {
        // The expected shape is an object whose domain field holds a JSON array of strings, such
        // as {"domain":["a","b"]}, which gives the list a and b.
        String config = FileUtils.readAssetsFile(instance.appContext, "qcfx_domain.json");
        List<String> list = new ArrayList<>();
        try {
            String domains = new JSONObject(config).getString("domain");
            JSONArray array = new JSONArray(domains);
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            LogUtils.e("无法解析 assets/qcfx_domain.json文件");
        }
        // Fetches the API list off the main thread. Both outcomes set the suffix and mark the
        // domain ready, and if init() was called earlier and has not completed, they replay it.
        ApiClient.getInstance().fetchApiList().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new HttpObserver<List<String>>(this, false) {
            @Override
            public void onFailure(String msg, boolean isNetError) {
                // Falls back to the first bundled domain, or to an empty suffix when none were
                // parsed.
                AppConfig.getInstance().setSuffix(list.isEmpty() ? "" : list.get(0));
                SdkLogic.this.domainReady = true;
                // Cleared before init() is called so the replay happens once; init() sets the flag
                // again right away and this time reaches initDone.
                if (SdkLogic.this.initRequested && !SdkLogic.this.initDone) {
                    SdkLogic.this.initRequested = false;
                    SdkLogic.this.init(SdkLogic.this.activity, SdkLogic.this.callback);
                }
            }

            @Override
            public void onSuccess(BaseHttpResult<List<String>> data) {
                if (data != null) {
                    // Takes the first entry of the server's list.
                    AppConfig.getInstance().setSuffix(data.getData().get(0));
                }
                else {
                        AppConfig.getInstance().setSuffix(list.get(0));
                }
                SdkLogic.this.domainReady = true;
                if (SdkLogic.this.initRequested && !SdkLogic.this.initDone) {
                    SdkLogic.this.initRequested = false;
                    SdkLogic.this.init(SdkLogic.this.activity, SdkLogic.this.callback);
                }
            }
        });
    }

    //加载配置信息
    public void loadConfigs() {
        // A fresh config is built on each call; the game and app ids are required, and the
        // internal settings are optional.
        this.sdkConfig = new SdkConfig();
        String config = FileUtils.readAssetsFile(this.appContext, "qcfx_config.json");
        try {
            JSONObject obj = new JSONObject(config);
            this.sdkConfig.gameId = obj.getString("gameId");
            this.sdkConfig.appId = obj.getString("appId");
        } catch (JSONException e) {
            // A null config is the signal that requestInit checks before it sends any request.
            this.sdkConfig = null;
            LogUtils.e("无法解析 assets/qcfx_config.json文件");
            // requestInit() reports the failure to the game
            return;
        }
        String internalConfig = FileUtils.readAssetsFile(this.appContext, "qcfx_internal_config.json");
        try {
            // All three internal fields come from one parse, and a missing key stops at that key,
            // so any fields after it keep their defaults.
            JSONObject internal = new JSONObject(internalConfig);
            this.sdkConfig.showAgreement = internal.getBoolean("show_agreement");
            this.sdkConfig.sdkVersion = internal.getString("sdkVersion");
            this.sdkConfig.handleExitEvent = internal.getBoolean("handleExitEvent");
        } catch (JSONException e) {
            LogUtils.e("无法解析 assets/qcfx_internal_config.json文件");
        }
        try {
            // Read in its own try block, so a missing isShowExitDialog key defaults to true
            // without touching the fields above.
            this.sdkConfig.showExitDialog = new JSONObject(internalConfig).getBoolean("isShowExitDialog");
        } catch (JSONException e) {
            this.sdkConfig.showExitDialog = true;
            LogUtils.e("无法解析 assets/qcfx_internal_config.json文件");
        }
        try {
            // Failing to read either policy text is only logged; the config stays usable.
            this.sdkConfig.privacyPolicy = FileUtils.readAssetAsString(this.appContext, "qc_custom_policy_privacy.txt");
            this.sdkConfig.userPolicy = FileUtils.readAssetAsString(this.appContext, "qc_custom_policy_user.txt");
        } catch (Exception e) {
            LogUtils.e("无法解析 assets/qc_custom_policy_user.txt");
            LogUtils.e("无法解析 assets/qc_custom_policy_privacy.txt");
        }
    }

    /**
     * Sends the device identifiers to the server off the main thread, and the reply goes to an
     * UpdateCheckCallback built from sdk and context.
     */
    public static void requestDataReport(SdkLogic sdk, Context context, String imei, String oaid, String anid) {
        ApiClient.getInstance().reportData(imei, oaid, anid).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new UpdateCheckCallback(sdk, sdk, false, context));
    }

    //退出登录，可选通知上游
    public void logout(boolean callbackToUpstream) {
        Log.d("GameSdkLogic", "logout: ");
        // Set first, so that login() is accepted again after this call, whatever branch follows.
        this.loggedOut = true;
        // With no session, only loggedOut changes and the game is not notified.
        if (this.loggedIn) {
            // The channel logs out only a login it ran (see login())
            if (this.channel != null && this.initEntity.getLogin_mode() != 2) {
                if (!callbackToUpstream) {
                    // ChannelCallback.onLogout reports only a logged-in session: end it here
                    AppStore.store.remove("TOKEN");
                    this.loggedIn = false;
                }
                // Returns without hiding the floating ball or calling the game's onLogout here;
                // when callbackToUpstream is true, token and loggedIn are left unchanged at this
                // point.
                this.channel.logout(this.activity, this.channelListener);
                return;
            }
            AppStore.store.remove("TOKEN");
            getInstance().loggedIn = false;
            // The hide is posted to the decor view so that the floating ball change runs on the UI
            // thread after the current work finishes.
            this.activity.getWindow().getDecorView().post(new Runnable() {
                 @Override
                 public void run() {
                       FloatingWindow.getInstance().hide();
                 }
            });
            // Passing false lets a caller end the session without the game's onLogout being
            // called.
            if (callbackToUpstream) {
                Log.d("GameSdkLogic", "onChannelLogout: 通知上游退出登录");
                this.callback.onLogout();
            }
        }
    }

    //sdk登录
    public void login() {
        Log.d("GameSdkLogic", "sdkLogin: ");
        // Three guards make the call a no-op: a session already exists, a login is already running
        // (loggedOut is false), or init has not finished (splashShown is false).
        if (this.loggedIn) {
            Log.d("GameSdkLogic", "sdkLogin: 上游在SDK已登录的状态下再次调用login");
            return;
        }
        if (!this.loggedOut) {
            Log.d("GameSdkLogic", "sdkLogin: 上游在SDK登录过程中再次调用login");
            return;
        } else if (!this.splashShown) {
            return;
        }
        // Cleared before any dialog or channel call, so a second login() during this one is
        // ignored until loggedOut is set to true again by logout or setLoggedOut.
        this.loggedOut = false;
        // Mode 2 uses the SDK's own screens: a stored TOKEN opens the auto-login dialog, otherwise
        // the account login dialog opens.
        if (this.initEntity.getLogin_mode() == 2) {
            if (AppStore.store.get("TOKEN") != null) {
                showDialog(new AutoLoginFragment(), false, false);
            } else {
                showDialog(new LoginFragment(), false, false);
            }
        }
        else if (this.channel != null) {
            this.channel.login(this.activity, null, this.channelListener);
        }
    }

    //上报角色信息
    public final void reportRoleInfo(final RoleInfoBean roleInfo) {
        // Without a session, nothing is uploaded and the game's callback is not called.
        if (!this.loggedIn) {
            Log.d("GameSdkLogic", "realReportRoleInfo: 清先登录在进行角色上报");
            return;
        }
        // LinkedHashMap keeps the request fields in the order they are put here.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("app_id", roleInfo.getAppId());
        params.put("cp_role_balance", roleInfo.getCpRoleBalance());
        params.put("cp_role_id", roleInfo.getCpRoleId());
        params.put("cp_role_level", roleInfo.getCpRoleLevel());
        params.put("cp_role_name", roleInfo.getCpRoleName());
        params.put("cp_role_party", roleInfo.getCpRoleParty());
        params.put("cp_role_vip", roleInfo.getCpRoleVip());
        params.put("cp_server_id", roleInfo.getCpServerId());
        params.put("cp_server_name", roleInfo.getCpServerName());
        params.put("cp_fighting_capacity", roleInfo.getCpFightingCapacity());
        params.put("cp_profession", roleInfo.getCpProfession());
        params.put("cp_reincarnation", roleInfo.getCpReincarnation());
        params.put("cp_sex", roleInfo.getCpSex());
        // The token and user id come from the current session and stored values, not from the role
        // object.
        params.put("token", this.loginEntity.getToken());
        params.put("upload_type", roleInfo.getUploadType().toString());
        params.put("user_id", AppStore.store.get("USER_ID"));
        params.put("request_time", roleInfo.getRequestTime());
        params.put("qcfx_sign", roleInfo.getCpSign());
        // The channel's extra role parameters, or an empty string when there is no channel.
        params.put("other_params", this.channel != null ? this.channel.getRoleAdditionalParameters() : "");
        ApiClient.getInstance().uploadRole(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpObserver<Object>(this, false) {
            @Override
            public void onFailure(String msg, boolean isNetError) {
                Log.d("aaa", "上报失败fail！");
                SdkLogic.this.callback.onReportRoleInfoResult(false, msg);
            }

            @Override
            public void onSuccess(BaseHttpResult<Object> data) {
                // Outside channel mode 1, the server upload alone counts as success. In mode 1,
                // the response data is sent on to the channel as JSON, and this branch passes no
                // result to the game's callback.
                if (SdkLogic.this.channel == null || SdkLogic.this.initEntity.getLogin_mode() != 1) {
                    Log.d("aaa", "上报失败！");
                    SdkLogic.this.callback.onReportRoleInfoResult(true,"");
                } else {
                    Gson gson = new Gson();
                    String finalData = gson.toJson(data.getData());
                    SdkLogic.this.channel.reportRoleInfo(SdkLogic.this.activity, finalData, SdkLogic.this.channelListener);
                    Log.d("aaa", "上报成功！");

                 }

             }
        });
    }

    /**
     * These static setters assign a flag on the given instance and return the same value.
     */
    public static boolean setInitRequested(SdkLogic sdk, boolean value) {
        sdk.initRequested = value;
        return value;
    }

    public static boolean setDomainReady(SdkLogic sdk, boolean value) {
        sdk.domainReady = value;
        return value;
    }

    public static boolean setSplashShown(SdkLogic sdk, boolean value) {
        sdk.splashShown = value;
        return value;
    }

    public static boolean setLoggedOut(SdkLogic sdk, boolean value) {
        sdk.loggedOut = value;
        return value;
    }

    /**
     * Dismisses the visible dialog and then every stacked one, newest first; allowing state loss
     * lets this run after the activity has saved its state.
     */
    public void clearDialogs() {
        if (this.currentDialog != null) {
            this.currentDialog.dismissAllowingStateLoss();
        }
        while (!this.dialogStack.empty()) {
            this.dialogStack.pop().dismissAllowingStateLoss();
        }
        this.currentDialog = null;
    }

    /**
     * Closes the current dialog and shows the newest hidden one again; with an empty stack,
     * currentDialog becomes null and nothing is shown.
     */
    public void restoreDialog() {
        if (this.currentDialog != null) {
            this.currentDialog.dismissAllowingStateLoss();
        }
        this.currentDialog = !this.dialogStack.empty() ? this.dialogStack.pop() : null;
        if (this.currentDialog != null) {
            this.activity.getFragmentManager().beginTransaction().show(this.currentDialog).commitAllowingStateLoss();
        }
    }

    /**
     * A message with a single button that ends the process and cannot be cancelled; the init paths
     * use it when the failure message contains the marker text they check.
     */
    public void showExitDialog(final Activity activity, String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setTitle("提示");
        alertDialog.setMessage("" + message);
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton("是的", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                //退出程序
                System.exit(0);
                dialog.dismiss();
            }
        });
        alertDialog.create().show();
    }

    /**
     * The new fragment is shown at once and becomes currentDialog. The old one is then dismissed,
     * or pushed on dialogStack and hidden if keepPrevious is set, after 500 ms when delay is true,
     * otherwise on the next handler pass. The hide is skipped if the old dialog has become current
     * again in the meantime, for example through restoreDialog.
     */
    public void showDialog(final DialogFragment fragment, boolean delay, boolean keepPrevious) {
        long delayT = delay ? 500 : 0;
        final DialogFragment previous = this.currentDialog;
        this.currentDialog = fragment;
        this.currentDialog.show(this.activity.getFragmentManager(), null);
        if (previous != null) {
            if (!keepPrevious) {
                this.handler.postDelayed(new Runnable() {
                    public void run() {
                        previous.dismissAllowingStateLoss();
                    }
                }, delayT);
            } else {
                dialogStack.add(previous);
                this.handler.postDelayed(new Runnable() {
                    public void run() {
                        if (previous != currentDialog) {
                            activity.getFragmentManager().beginTransaction().hide(previous).commitAllowingStateLoss();
                        }
                    }
                }, delayT);
            }
        }
    }

    /**
     * Asks the channel whether it handles log-off; with no channel, the answer is true.
     */
    public boolean isLogOff(final Activity activity) {
        Log.d("GameSdkLogic", "sdkIsLogOff: ");
        if (this.channel != null) {
            boolean bIsLogOff = this.channel.sdkIsLogOff(activity);
            Log.d("GameSdkLogic", "sdkIsLogOff: " + bIsLogOff);
            return bIsLogOff;
        }
        Log.d("GameSdkLogic", "sdkIsLogOff: 示例官方 true");
        return true;
    }

    /**
     * Yes ends the process, and No only closes the dialog.
     */
    public void confirmExit(final Activity activity) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setTitle("提示");
        alertDialog.setMessage("确定要退出游戏吗？");
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton("是的", new DialogInterface.OnClickListener() {

            public void onClick(final DialogInterface dialog, final int which) {
                //退出程序
                System.exit(0);
                dialog.dismiss();
            }
        });
        alertDialog.setNegativeButton("不是", new DialogInterface.OnClickListener() {

            public void onClick(final DialogInterface dialog, final int which) {
                //什么都不做，取消dialog
                dialog.dismiss();
            }
        });
        alertDialog.create().show();
    }

    /**
     * BaseRequest hook that shows the shared loading dialog on the current activity's fragment
     * manager.
     */
    @Override
    public void showLoading() {
        LoadingController.Holder.instance.show(this.activity.getFragmentManager());
    }

    @Override
    public void hideLoading() {
        //清理相关资源
        LoadingController.Holder.instance.dismiss();
    }
    
    /**
     * Shows the channel's splash image when one is given and splashShown is still false, and runs
     * requestInit once the splash is dismissed; in every other case requestInit runs at once.
     */
    public final void showSplash() {
        if (!this.splashShown) {
            String splash = null;
            if (this.channel != null) {
                splash = this.channel.getSplashDrawable();
            }
            if (splash != null) {
                SplashDialog splashDialog = new SplashDialog(this.activity, 1, splash);
                splashDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        SdkLogic.this.requestInit();
                    }
                });
                splashDialog.show();
                return;
            }
        }
        requestInit();
    }

    //初始化
    public void init(Activity activity, SdkCallbackListener callback) {
        // Saves the activity and callback for all later steps and marks the request, so that the
        // domain callback can replay this call.
        Log.d("GameSdkLogic", "sdkInit: ");
        this.activity = activity;
        this.callback = callback;
        this.initRequested = true;
        //初始化浮窗
        FloatingWindow floatingWindow = FloatingWindow.getInstance();
        // The floating ball is built on each call, before the domain check, so a replayed init()
        // builds it again with the saved activity.
        FloatingWindow.FloatingCallback floatingCallback = new QcSdkRef(this);
        floatingWindow.activity = this.activity;
        DisplayMetrics metrics = new DisplayMetrics();
        // Real metrics include the system bars, so the stored size covers the whole display.
        floatingWindow.activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        floatingWindow.screenWidth = metrics.widthPixels;
        floatingWindow.screenHeight = metrics.heightPixels;
        floatingWindow.windowManager = (WindowManager) floatingWindow.activity.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        floatingWindow.layoutParams = params;
        // The gravity is top-start, so x and y are measured from the top-left corner. The flags
        // let touches outside the view go to the game.
        params.format = PixelFormat.RGBA_8888;
        params.gravity = Gravity.TOP | Gravity.START;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The ball starts at the left edge, halfway down: on a 1080x2340 display, x stays 0 and y
        // is 1170.
        params.y = floatingWindow.screenHeight / 2;
        floatingWindow.floatView = LayoutInflater.from(floatingWindow.activity)
                .inflate(ApiClient.getLayoutId(floatingWindow.activity, "qcfx_floating_view"), null);
        floatingWindow.closeIcon = (ImageView) floatingWindow.floatView
                .findViewById(ApiClient.getResIdByName(floatingWindow.activity, "iv_half_icon"));
        floatingWindow.iconView = (ImageView) floatingWindow.floatView
                .findViewById(ApiClient.getResIdByName(floatingWindow.activity, "iv_icon"));
        // The ball image loads here only if paramInfo is already known; requestInit loads it again
        // after a server init.
        if (getInstance().paramInfo != null && !TextUtils.isEmpty(getInstance().paramInfo.getFloat_middle_image())) {
            Glide.with(floatingWindow.activity).load(getInstance().paramInfo.getFloat_middle_image())
                    .diskCacheStrategy(DiskCacheStrategy.ALL).into(floatingWindow.iconView);
        }
        floatingWindow.floatView.setOnTouchListener(floatingWindow.new DragListener());
        floatingWindow.floatView.setOnClickListener(new FloatingClickListener(floatingWindow, floatingCallback));
        // Without a domain, init stops here, and loadDomains replays it when the domain arrives.
        if (!this.domainReady) {
            return;
        }
        this.initDone = true;
        // Channel events go to a ChannelCallback bound to this instance.
        this.channelListener = new ChannelCallback(this);
        // With no config, or with the agreement turned off, init goes straight to the splash step.
        if (this.sdkConfig == null || !this.sdkConfig.showAgreement) {
            showSplash();
        } else if (!AppStore.store.contains("IS_AGREED_PRIVACY")) {
            // fetchInit loads initEntity and paramInfo before the agreement dialog is shown. A
            // successful response still triggers the dialog when its data is null; a failed
            // request is reported to the game's init callback.
            fetchInit(activity, new PrivacyAction() {
                @Override
                public void execute() {
                    // Type 0 is the first agreement page; declining it closes the activity and
                    // ends the process.
                    PrivacyServicesFragment fragment = PrivacyServicesFragment.newInstance(0);
                    fragment.listener = new PrivacyServicesFragment.AgreementListener() {
                        @Override
                        public void onResult(boolean isAgreed) {
                            if (isAgreed) {
                                SdkLogic.this.showSplash();
                            } else {
                                activity.finish();
                                System.exit(0);
                            }
                        }
                    };
                    SdkLogic.this.showDialog(fragment, false, false);
                }
            });
        } else {
            // Privacy is already accepted but services are not: fetch the init data, then show the
            // type 1 agreement. If both are stored, go straight to the splash.
            if (!AppStore.store.contains("IS_AGREED_SERVICES")) {
                fetchInit(activity, new PrivacyAction() {
                    @Override
                    public void execute() {
                        PrivacyServicesFragment fragment = PrivacyServicesFragment.newInstance(1);
                        fragment.listener = new PrivacyServicesFragment.AgreementListener() {
                            @Override
                            public void onResult(boolean isAgreed) {
                                if (isAgreed) {
                                    SdkLogic.this.showSplash();
                                } else {
                                    activity.finish();
                                    System.exit(0);
                                }
                            }
                        };
                        SdkLogic.this.showDialog(fragment, false, false);
                    }
                });
                return;
            }
            showSplash();
        }
    }

    //请求服务端初始化
    public final void requestInit() {
        // A null config means loadConfigs failed on qcfx_config.json; the game gets a failed init
        // without any request being sent.
        if (this.sdkConfig == null) {
            this.callback.onInitResult(false, "qcfx_config.json读取失败！");
            return;
        }
        // The request carries the app id, EncodeUtils.getMD5Sing of the activity and an MD5 of the
        // package name, and its result is handled on the main thread.
        ApiClient.getInstance().initSdk(this.sdkConfig.appId, EncodeUtils.getMD5Sing(activity), EncodeUtils.md5(this.activity.getPackageName())).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new HttpObserver<InitEntity>(this) {
            @Override
            public void onSuccess(BaseHttpResult<InitEntity> data) {
                if (data != null) {
                    SdkLogic.this.initEntity = data.getData();
                    // A param_info string that cannot be parsed is only logged and leaves
                    // paramInfo unchanged, so init still goes on.
                    try {
                        InitEntity entity = SdkLogic.this.initEntity;
                        if (entity != null && entity.getOc_params() != null
                                && !TextUtils.isEmpty(entity.getOc_params().getParam_info())) {
                            SdkLogic.this.paramInfo = new Gson()
                                    .fromJson(entity.getOc_params().getParam_info(), InitEntity.ParamInfo.class);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Without a channel, or in any mode other than 1, init finishes here: the ball
                    // icon is refreshed, splashShown now allows login(), the game is told init
                    // succeeded, and the OAID lookup starts with an OaidCallback.
                    if (SdkLogic.this.channel == null || SdkLogic.this.initEntity.getLogin_mode() != 1) {
                        FloatingWindow floatingWindow = FloatingWindow.getInstance();
                        if (SdkLogic.getInstance().paramInfo != null
                                && !TextUtils.isEmpty(SdkLogic.getInstance().paramInfo.getFloat_middle_image())) {
                            Glide.with(floatingWindow.activity).load(SdkLogic.getInstance().paramInfo.getFloat_middle_image())
                                    .diskCacheStrategy(DiskCacheStrategy.ALL).into(floatingWindow.iconView);
                        }
                        SdkLogic.setSplashShown(SdkLogic.this, true);
                        SdkLogic.this.callback.onInitResult(true, "");
                        Log.d("GameSdkLogic", "sdkDataReport: ");
                        DeviceID.getOAID(SdkLogic.this.activity, new OaidCallback(SdkLogic.this, SdkLogic.this.activity));
                        return;
                    }
                    // Mode 1 with a channel hands init to the channel along with cert_mode; this
                    // branch reports nothing to the game.
                    HashMap<String, Object> hashMap = new HashMap<>();
                    hashMap.put("cert_mode", SdkLogic.this.initEntity.getCert_mode());
                    SdkLogic.this.channel.init(SdkLogic.this.activity, hashMap, SdkLogic.this.channelListener);
                    return;
                }
                // A null response body counts as a failed init and is shown as a long toast.
                SdkLog.toast("初始化结果为空！", Toast.LENGTH_LONG);
                SdkLogic.this.callback.onInitResult(false, "初始化结果为空！");
            }

           @Override
            public void onFailure(String msg, boolean isNetError) {
                // Prefixing "" turns a null message into the text null, so contains() cannot
                // throw; a match opens the exit-only dialog instead of reporting to the game.
                if (("" + msg).contains("禁止分包")) {
                    SdkLogic.this.showExitDialog(SdkLogic.this.activity, msg);
                    return;
                }
                SdkLog.toast(msg, Toast.LENGTH_LONG);
                SdkLogic.this.callback.onInitResult(false, msg);
            }
        });
    }

    /**
     * Sends the same request as requestInit but only stores initEntity and paramInfo, then runs
     * the given action; a null response body runs nothing and reports nothing.
     */
    public final void fetchInit(final Activity activity, final PrivacyAction action) {
        ApiClient.getInstance().initSdk(this.sdkConfig.appId, EncodeUtils.getMD5Sing(this.activity), EncodeUtils.md5(this.activity.getPackageName())).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new HttpObserver<InitEntity>(this) {
            @Override
            public void onSuccess(BaseHttpResult<InitEntity> data) {
                if (data != null) {
                    SdkLogic.this.initEntity = data.getData();
                    try {
                        InitEntity entity = SdkLogic.this.initEntity;
                        if (entity != null && entity.getOc_params() != null
                                && !TextUtils.isEmpty(entity.getOc_params().getParam_info())) {
                            SdkLogic.this.paramInfo = new Gson()
                                    .fromJson(entity.getOc_params().getParam_info(), InitEntity.ParamInfo.class);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    action.execute();
                }
            }

            @Override
            public void onFailure(String msg, boolean isNetError) {
                Log.d("GameSdkLogic", "initNet error : " + msg);
                // Same marker check as requestInit, but the exit dialog uses the activity passed
                // to this method.
                if (("" + msg).contains("禁止分包")) {
                    SdkLogic.this.showExitDialog(activity, msg);
                } else {
                    SdkLogic.this.callback.onInitResult(false, msg);
                }
            }
        });
    }

    //the SDK reference the floating ball uses on a tap
    public static class QcSdkRef implements FloatingWindow.FloatingCallback {
        /**
         * Final, so the reference is fixed once init() hands this object to the floating ball's
         * click listener.
         */
        public final SdkLogic sdkLogic;

        public QcSdkRef(SdkLogic sdkLogic) {
            this.sdkLogic = sdkLogic;
        }
    }
}
