/*
 * Runs the auto-login dialog. It shows the stored user name, starts an endless spinner, and at
 * once sends the stored TOKEN and USER_ID to the presenter's LoginApi.autoLogin on an IO thread.
 * The answer goes on the main thread to a LoginResultCallback. onAutoLoginSuccess waits 3000 ms
 * and does nothing if the user has tapped switch account in the meantime. Otherwise it stores the
 * new credentials, marks SdkLogic logged in and shows the floating window. It then reports
 * success, undoes the login behind an exit reminder, or opens the real-name check, according to
 * the is_real and is_age flags. onSwitchToLogin drops the token and restarts login() from a
 * logged-out state.
 */
package com.torsatro.qcfx.sdk.ui.login;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsatro.qcfx.common.result.LoginResult;
import com.torsatro.qcfx.sdk.api.ApiClient;
import com.torsatro.qcfx.sdk.base.BaseDialogFragment;
import com.torsatro.qcfx.sdk.certification.ExitReminderDialog;
import com.torsatro.qcfx.sdk.core.SdkLogic;
import com.torsatro.qcfx.sdk.data.entity.LoginEntity;
import com.torsatro.qcfx.sdk.floating.FloatingWindow;
import com.torsatro.qcfx.sdk.immersive.AppStore;
import com.torsatro.qcfx.sdk.login.AnimationUpdateListener;
import com.torsatro.qcfx.sdk.login.AutoLoginListener;
import com.torsatro.qcfx.sdk.login.AutoLoginPresenter;
import com.torsatro.qcfx.sdk.login.AutoLoginView;
import com.torsatro.qcfx.sdk.login.LoginApi;
import com.torsatro.qcfx.sdk.login.LoginResultCallback;
import com.torsatro.qcfx.sdk.mvp.BasePresenter;
import com.torsatro.qcfx.sdk.mvp.BaseRequest;
import com.torsatro.qcfx.sdk.ui.certification.CertificationFragment;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class AutoLoginFragment extends BaseDialogFragment implements AutoLoginView {
    public ImageView progressImage;
    public ImageView switchAccountImage;
    public TextView userNameText;
    /**
     * Set when the user taps switch account; the delayed success handler checks it, so a late
     * auto-login answer can't override the manual login. It is never reset here.
     */
    public boolean manualSwitch;
    /**
     * Kept so that onDestroyView can cancel the endless animation; it stays null until the posted
     * runnable has run.
     */
    public ValueAnimator progressAnimator;

    @Override
    public String getLayoutName() {
        return "qcfx_auto_login";
    }

    @Override
    public BasePresenter createPresenter() {
        return new AutoLoginPresenter();
    }

    @Override
    public BaseRequest provideView() {
        return this;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressImage = getView().findViewById(ApiClient.getResIdByName(getView().getContext(), "iv_progress"));
        switchAccountImage = getView().findViewById(ApiClient.getResIdByName(getView().getContext(), "iv_switch_account"));
        userNameText = getView().findViewById(ApiClient.getResIdByName(getView().getContext(), "tv_user_name"));
        userNameText.setText(AppStore.store.get("USER_NAME"));

        switchAccountImage.setOnClickListener(v -> {
            manualSwitch = true;
            // Only TOKEN is removed before the login dialog opens; USER_ID stays stored.
            AppStore.store.remove("TOKEN");
            SdkLogic.getInstance().showDialog(new LoginFragment(), false, false);
        });

        // Posted to the view's queue, so the animator is built after the current layout pass; if
        // the view is destroyed first, progressAnimator can still be null in onDestroyView.
        progressImage.post(new Runnable() {
            @Override
            public void run() {
                int max = 8;
                // Counts 0 to 8 once a second and restarts forever; a null interpolator gives
                // linear timing, so each of the 8 steps lasts about 125 ms.
                ValueAnimator animator = ValueAnimator.ofInt(0, max);
                long duration = 1000;
                animator.setDuration(duration);
                animator.setInterpolator(null);
                animator.setRepeatCount(ValueAnimator.INFINITE);
                animator.setRepeatMode(ValueAnimator.RESTART);
                animator.addUpdateListener(new AnimationUpdateListener(AutoLoginFragment.this, max, progressImage));
                animator.start();
                progressAnimator = animator;
            }
        });
        // The request starts in onViewCreated, alongside the spinner, and needs no user action.
        AutoLoginPresenter autoLoginPresenter = (AutoLoginPresenter) presenter;
        String token = AppStore.store.get("TOKEN");
        String userId = AppStore.store.get("USER_ID");
        ((LoginApi) autoLoginPresenter.model).autoLogin(token, userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LoginResultCallback(autoLoginPresenter, autoLoginPresenter.view, false));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // the spinner repeats forever: it stops with its view
        if (progressAnimator != null) progressAnimator.cancel();
    }

    @Override
    public void onAutoLoginSuccess(LoginEntity loginEntity) {
        // Holding the result for 3000 ms leaves the switch account button usable; a tap in that
        // window sets manualSwitch and the whole block is skipped. getActivity() must still be
        // non-null when the answer arrives.
        getActivity().getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!manualSwitch) {
                    // Credentials are stored before the state flags, so any later step that reads
                    // AppStore sees the new values.
                    AppStore.store.put("TOKEN", loginEntity.getToken());
                    AppStore.store.put("USER_ID", loginEntity.getUser_id());

                    SdkLogic sdk = SdkLogic.getInstance();
                    sdk.loginEntity = loginEntity;
                    sdk.loggedIn = true;

                    // The floating window is shown before the branch below, so it appears in all
                    // three outcomes.
                    FloatingWindow.getInstance().show();

                    // is_real and is_age set reports SUCCESS; is_real without is_age ends the
                    // login; is_real unset opens the real-name check.
                    if (loginEntity.isIs_real()) {
                        if (loginEntity.isIs_age()) {
                            SdkLogic.getInstance().clearDialogs();
                            LoginResult result = new LoginResult(LoginResult.Type.SUCCESS);
                            result.setToken(loginEntity.getToken());
                            result.setUid(loginEntity.getUser_id());
                            SdkLogic.getInstance().callback.onLoginResult(result);
                        } else {
                            SdkLogic.getInstance().clearDialogs();
                            // Only TOKEN is removed here, while USER_ID stays stored.
                            AppStore.store.remove("TOKEN");
                            SdkLogic.getInstance().loggedIn = false;
                            // the login ended, so the dialog's login() can start again
                            SdkLogic.getInstance().loggedOut = true;

                            final ExitReminderDialog dialog = new ExitReminderDialog(getActivity());
                            dialog.setCancelable(false);
                            // Not cancelable, so the reminder stays until one of its buttons,
                            // routed through AutoLoginListener, is used.
                            dialog.listener = new AutoLoginListener(AutoLoginFragment.this, dialog);
                            dialog.show();
                        }
                    } else {
                        // The logged-in flags and stored credentials stay set, because
                        // CertificationFragment reads TOKEN and USER_ID from AppStore when it
                        // sends its request.
                        SdkLogic.getInstance().showDialog(new CertificationFragment(), false, false);
                    }
                }
            }
        }, 3000);
    }

    @Override
    public void onAutoLoginCanceled() {
    }

    @Override
    public void onSwitchToLogin() {
        // loggedIn is not changed here; only loggedOut is raised before login() runs.
        SdkLogic.getInstance().clearDialogs();
        AppStore.store.remove("TOKEN");
        // the auto-login ended, so login() can start again
        SdkLogic.getInstance().loggedOut = true;

        SdkLogic.getInstance().login();
    }

}
