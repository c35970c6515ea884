/*
 * Shows a login dialog with two modes, phone number plus SMS code ("quick") and account plus
 * password, and switches between them by toggling which inputs are visible. Each click handler
 * checks the visible inputs. It then casts the presenter's model to LoginApi, runs the request on
 * an RxJava io thread and delivers the result on the main thread to a callback built from the
 * presenter and its view. Results come back through the AutoLoginView methods here: startCountdown
 * runs the code-resend timer, and onLoginSuccess saves the session in AppStore and branches on
 * real-name and adult status. userName is written before each login request and read back in
 * onLoginSuccess.
 */
package com.torsatro.qcfx.sdk.ui.login;

import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.torsatro.qcfx.common.result.LoginResult;
import com.torsatro.qcfx.sdk.api.ApiClient;
import com.torsatro.qcfx.sdk.base.BaseDialogFragment;
import com.torsatro.qcfx.sdk.certification.ExitReminderDialog;
import com.torsatro.qcfx.sdk.core.SdkLogic;
import com.torsatro.qcfx.sdk.data.entity.LoginEntity;
import com.torsatro.qcfx.sdk.floating.FloatingWindow;
import com.torsatro.qcfx.sdk.immersive.AppStore;
import com.torsatro.qcfx.sdk.immersive.SdkLog;
import com.torsatro.qcfx.sdk.mvp.BasePresenter;
import com.torsatro.qcfx.sdk.mvp.BaseRequest;
import com.torsatro.qcfx.sdk.login.AutoLoginPresenter;
import com.torsatro.qcfx.sdk.login.AutoLoginView;
import com.torsatro.qcfx.sdk.login.CountdownTimerTask;
import com.torsatro.qcfx.sdk.login.LoginApi;
import com.torsatro.qcfx.sdk.login.LoginEntityCallback;
import com.torsatro.qcfx.sdk.login.LoginSuccessCallback;
import com.torsatro.qcfx.sdk.login.SimpleCallback;
import com.torsatro.qcfx.sdk.ui.certification.CertificationFragment;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 快捷登录/账号密码登录
 */
public class LoginFragment extends BaseDialogFragment implements AutoLoginView {

    public int countdownSeconds = 60; //倒计时秒数
    public TextView getCodeButton; //获取验证码按钮
    public TextView switchLoginTypeButton; //切换登录方式按钮
    public TextView loginButton; //登录按钮
    public EditText phoneNumberInput; //手机号
    public EditText verificationCodeInput; //验证码
    public EditText accountNumberInput; //账号
    public EditText passwordInput; //密码
    public TextView userAgreementText; //查看用户协议的文本
    public TextView privacyPolicyText; //查看隐私政策的文本
    public ImageView customerServiceIcon; //客服标识图标
    public TextView topTipText; //顶部文本，提示语
    public CheckBox agreementCheckBox; //是否选中按钮

    public LinearLayout verificationCodeLayout; //验证码父容器
    public LinearLayout bottomLayout; //底部父容器，包含最下面的内容

    /**
     * Starts false, so quick-login mode is the initial one; the switch handler changes the visible
     * views before flipping this, so the flag and the layout stay paired.
     */
    public boolean isAccountLogin; //是否为账号登录

    public TimerTask countdownTask; //计时器任务
    public Timer countdownTimer; //runs countdownTask; a new one cancels the last, whose thread then ends
    /**
     * Holds the account name or the phone number, whichever was typed for the latest login
     * request; onLoginSuccess stores it under USER_NAME.
     */
    public String userName;

    public ImageView logoImage;

    @Override
    public String getLayoutName() {
        // The layout is given by resource name, just as each view below is found by name through
        // ApiClient.getResIdByName rather than by an R constant.
        return "qcfx_login";
    }

    @Override
    public void onReset() {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getCodeButton = (TextView) getView().findViewById(ApiClient.getResIdByName(getView().getContext(), "tv_get_verification_code"));
        switchLoginTypeButton = (TextView) getView().findViewById(ApiClient.getResIdByName(getView().getContext(), "tv_switch_login_type"));
        loginButton = (TextView) getView().findViewById(ApiClient.getResIdByName(getView().getContext(), "tv_login"));
        topTipText = (TextView) getView().findViewById(ApiClient.getResIdByName(getView().getContext(), "tv_top_tip"));
        accountNumberInput = (EditText) getView().findViewById(ApiClient.getResIdByName(getView().getContext(), "et_account_number"));
        passwordInput = (EditText) getView().findViewById(ApiClient.getResIdByName(getView().getContext(), "et_account_password"));
        verificationCodeLayout = (LinearLayout) getView().findViewById(ApiClient.getResIdByName(getView().getContext(), "ll_verification_code"));
        phoneNumberInput = (EditText) getView().findViewById(ApiClient.getResIdByName(getView().getContext(), "et_phone_number"));
        userAgreementText = (TextView) getView().findViewById(ApiClient.getResIdByName(getView().getContext(), "tv_user_agreement"));
        privacyPolicyText = (TextView) getView().findViewById(ApiClient.getResIdByName(getView().getContext(), "tv_privacy_policy"));
        customerServiceIcon = (ImageView) getView().findViewById(ApiClient.getResIdByName(getView().getContext(), "iv_customer_service"));
        verificationCodeInput = (EditText) getView().findViewById(ApiClient.getResIdByName(getView().getContext(), "et_verification_code"));
        bottomLayout = (LinearLayout) getView().findViewById(ApiClient.getResIdByName(getView().getContext(), "ll_bottom"));
        agreementCheckBox = (CheckBox) getView().findViewById(ApiClient.getResIdByName(getView().getContext(), "checkBox"));
        logoImage = (ImageView) getView().findViewById(ApiClient.getResIdByName(getView().getContext(), "qcfx_ic_logo"));

        // Branding applies only when paramInfo exists and has a non-empty abbreviation, otherwise
        // the layout's own texts stay; with abbreviation "ABC" the title becomes "ABC游戏登录" and the
        // prompt "请同意ABC".
        if (SdkLogic.getInstance().paramInfo != null && !TextUtils.isEmpty(SdkLogic.getInstance().paramInfo.getCompany_abbreviation())) {
            ((TextView) getView().findViewById(ApiClient.getResIdByName(getView().getContext(),
                    "qc_login_title"))).setText(SdkLogic.getInstance().paramInfo.getCompany_abbreviation() + "游戏登录");
            ((TextView) getView().findViewById(ApiClient.getResIdByName(getView().getContext(),
                    "qc_policy_tv"))).setText("请同意" + SdkLogic.getInstance().paramInfo.getCompany_abbreviation());
        }

        if (SdkLogic.getInstance().paramInfo != null && !TextUtils.isEmpty(SdkLogic.getInstance().paramInfo.getLogo_image())) {
            // DiskCacheStrategy.ALL keeps both the downloaded and the resized logo on disk;
            // without a logo URL the layout's default image is left in place.
            Glide.with(getActivity()).load(SdkLogic.getInstance().paramInfo.getLogo_image()).
                    diskCacheStrategy(DiskCacheStrategy.ALL).into(logoImage);
        }

        // 获取验证码按钮
        getCodeButton.setOnClickListener(v -> {
            // Checks run in order and the first failure toasts and returns: empty, then length not
            // 11 (a 10-digit entry gets "手机号位数错误"), then ApiClient.isValidPhone.
            String phoneNumber = phoneNumberInput.getText().toString();
            // 判断手机号合法性
            if (phoneNumber.length() == 0) {
                SdkLog.toast("请输入手机号", Toast.LENGTH_SHORT);
                return;
            }
            if (phoneNumber.length() != 11) {
                SdkLog.toast("手机号位数错误", Toast.LENGTH_SHORT);
                return;
            }
            if (!ApiClient.isValidPhone(phoneNumber)) {
                SdkLog.toast("手机号异常", Toast.LENGTH_SHORT);
                return;
            }

            //发送验证码
            AutoLoginPresenter loginPresenter = (AutoLoginPresenter) presenter;
            ((LoginApi) loginPresenter.model).sendSmsCode(phoneNumber, "sdk_quick_login")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SimpleCallback(loginPresenter, loginPresenter.view));
        });

        // 切换登录方式
        switchLoginTypeButton.setOnClickListener(v -> {
            // Branches on the mode being left: true means account mode is showing, so the phone,
            // code and bottom views (which hold the agreement checkbox) come back and the account
            // inputs hide.
            if (isAccountLogin) {
                topTipText.setText("* 未注册用户登录直接注册成账号");
                switchLoginTypeButton.setText("使用账号登录");
                accountNumberInput.setVisibility(View.GONE);
                passwordInput.setVisibility(View.GONE);
                verificationCodeLayout.setVisibility(View.VISIBLE);
                phoneNumberInput.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
            } else {
                topTipText.setText("* 忘记密码请联系管理员修改");
                switchLoginTypeButton.setText("使用快捷登录");
                accountNumberInput.setVisibility(View.VISIBLE);
                passwordInput.setVisibility(View.VISIBLE);
                verificationCodeLayout.setVisibility(View.GONE);
                phoneNumberInput.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
            }
            isAccountLogin = !isAccountLogin;
        });

        // 查看用户协议
        userAgreementText.setOnClickListener(v -> {
            SdkLogic sdkLogic = SdkLogic.getInstance();
            DialogFragment policyFragment = new PolicyFragment();
            Bundle bundle = new Bundle();
            // 0 selects the user agreement in PolicyFragment; the privacy handler below passes 1.
            bundle.putInt("siteType", 0);
            policyFragment.setArguments(bundle);
            sdkLogic.showDialog(policyFragment, false, true);
        });

        // 查看隐私政策
        privacyPolicyText.setOnClickListener(v -> {
            SdkLogic sdkLogic = SdkLogic.getInstance();
            DialogFragment policyFragment = new PolicyFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("siteType", 1);
            policyFragment.setArguments(bundle);
            sdkLogic.showDialog(policyFragment, false, true);
        });

        // 联系客服
        customerServiceIcon.setOnClickListener(v -> {
            SdkLogic.getInstance().showDialog(new CustomerServiceFragment(), false, true);
        });

        // 登录按钮
        loginButton.setOnClickListener(v -> {
            // All four fields are read whatever the mode, but only those of the current mode are
            // checked and sent.
            String accountNumber = accountNumberInput.getText().toString();
            String password = passwordInput.getText().toString();
            String phoneNumber = phoneNumberInput.getText().toString();
            String verificationCode = verificationCodeInput.getText().toString();
            // 判断是账号登录还是快捷登录
            if (isAccountLogin) {
                // Account mode checks only for non-empty fields; the agreement checkbox is not
                // required here because bottomLayout is hidden in this mode.
                if (accountNumber.length() == 0) {
                    SdkLog.toast("请输入账号", Toast.LENGTH_SHORT);
                    return;
                }
                if (password.length() == 0) {
                    SdkLog.toast("请输入密码", Toast.LENGTH_SHORT);
                    return;
                }
                //登录
                this.userName = accountNumber;
                // userName was set just before this so onLoginSuccess can save it; the result goes
                // to a LoginEntityCallback.
                AutoLoginPresenter loginPresenter = (AutoLoginPresenter) presenter;
                ((LoginApi) loginPresenter.model).loginWithPassword(accountNumber, password)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new LoginEntityCallback(loginPresenter, loginPresenter.view));
            } else {
                if (phoneNumber.length() == 0) {
                    SdkLog.toast("请输入手机号", Toast.LENGTH_SHORT);
                    return;
                }
                if (phoneNumber.length() != 11) {
                    SdkLog.toast("手机号位数错误", Toast.LENGTH_SHORT);
                    return;
                }
                if (!ApiClient.isValidPhone(phoneNumber)) {
                    SdkLog.toast("手机号异常", Toast.LENGTH_SHORT);
                    return;
                }
                // The code is checked only after the phone passes all three phone checks, and the
                // agreement box last, so one tap reports at most one problem.
                if (verificationCode.length() == 0) {
                    SdkLog.toast("请输入验证码", Toast.LENGTH_SHORT);
                    return;
                }
                if (!agreementCheckBox.isChecked()) {
                    SdkLog.toast("请先同意《用户协议》与《隐私政策》", Toast.LENGTH_SHORT);
                    return;
                }
                //登录
                this.userName = phoneNumber;
                AutoLoginPresenter loginPresenter = (AutoLoginPresenter) presenter;
                // Sends the user id saved by an earlier onLoginSuccess, if any, along with the
                // phone number and code; the result goes to a LoginSuccessCallback.
                String userId = AppStore.store.get("USER_ID");
                ((LoginApi) loginPresenter.model).loginWithQuick(phoneNumber, verificationCode, userId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new LoginSuccessCallback(loginPresenter, loginPresenter.view));
            }
        });
    }

    @Override
    public BasePresenter createPresenter() {
        // The click handlers cast presenter to AutoLoginPresenter, so this must keep returning
        // that type.
        return new AutoLoginPresenter();
    }

    @Override
    public BaseRequest provideView() {
        // This fragment is the AutoLoginView the presenter reports to, through startCountdown and
        // onLoginSuccess.
        return this;
    }

    //处理倒计时
    @Override
    public void startCountdown() {
        // Cancelling the old task before making a new one means a second request replaces the
        // running countdown instead of adding a second ticker.
        if (countdownTask != null) countdownTask.cancel();
        countdownTask = new CountdownTimerTask(this);

        // Each call creates a new Timer thread in place of the last. The first tick comes after
        // 100 ms, then one per second.
        if (countdownTimer != null) countdownTimer.cancel();
        countdownTimer = new Timer();
        //每隔1000毫秒执行一次
        countdownTimer.schedule(countdownTask, 100, 1000);
    }

    //处理登录返回结果
    @Override
    public void onLoginSuccess(LoginEntity loginEntity) {
        //这几个参数则进行保存
        AppStore.store.put("TOKEN", loginEntity.getToken());
        // The USER_ID saved here is read back by the quick-login handler on the next attempt;
        // USER_NAME takes the value from the click that started this login.
        AppStore.store.put("USER_ID", loginEntity.getUser_id());
        AppStore.store.put("USER_NAME", userName);
        // The session is marked logged in and the floating window shown before the status checks,
        // so this happens in every branch below, including the minor and uncertified ones.
        SdkLogic.getInstance().loginEntity = loginEntity;
        SdkLogic.getInstance().loggedIn = true;
        FloatingWindow.getInstance().show();
        // Three outcomes: real-named adult gets the success callback; real-named minor loses the
        // token and is sent back to login; not real-named gets the certification dialog, with the
        // token kept and no callback yet.
        if (loginEntity.isIs_real()) {
            //已实名，根据是否成年处理
            if (loginEntity.isIs_age()) {
                // 回调登录成功
                SdkLogic.getInstance().clearDialogs();
                // The host's callback receives the token and user id from the entity; only this
                // branch calls it.
                LoginResult loginResult = new LoginResult(LoginResult.Type.SUCCESS);
                loginResult.setToken(loginEntity.getToken());
                loginResult.setUid(loginEntity.getUser_id());
                SdkLogic.getInstance().callback.onLoginResult(loginResult);
            } else {
                // 1.先清空dialog
                SdkLogic.getInstance().clearDialogs();
                // 2.清楚token
                AppStore.store.remove("TOKEN");
                // The user id and name stay saved; the token is dropped and the login ended, so
                // login() can start again.
                SdkLogic.getInstance().loggedIn = false;
                // loggedIn false together with loggedOut true marks the session as ended rather
                // than never started.
                SdkLogic.getInstance().loggedOut = true;
                // 3.弹出提示框
                ExitReminderDialog dialog = new ExitReminderDialog(getActivity());
                // Not cancelable, so back or outside taps cannot close it; the listener below
                // handles closing.
                dialog.setCancelable(false);
                // Dismisses first, then calls login() so the whole flow restarts from this
                // dialog's own state.
                dialog.listener = () -> {
                    dialog.dismiss();
                    // 4.重新调用
                    SdkLogic.getInstance().login();
                };
                dialog.show();
            }
        } else {
            //未实名，展示实名认证
            SdkLogic.getInstance().showDialog(new CertificationFragment(), false, false);
        }
    }
}
