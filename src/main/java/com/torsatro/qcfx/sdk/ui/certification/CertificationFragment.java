/*
 * Runs the real-name check dialog and finishes or ends the login from its answer. Tapping bind
 * sends the typed name and ID number, plus the TOKEN and USER_ID kept in AppStore, through the
 * presenter's repository. The call runs on an IO thread, and its answer comes back on the main
 * thread to a CertificationCallback built from the presenter and its view. In
 * onCertificationResult, a set is_age flag reports a successful login. Otherwise the stored
 * credentials are dropped and an exit reminder is shown. The logout button clears the session
 * state kept in the SdkLogic singleton and starts login() again.
 */
package com.torsatro.qcfx.sdk.ui.certification;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsatro.qcfx.common.result.LoginResult;
import com.torsatro.qcfx.sdk.api.ApiClient;
import com.torsatro.qcfx.sdk.base.BaseDialogFragment;
import com.torsatro.qcfx.sdk.certification.CertificationCallback;
import com.torsatro.qcfx.sdk.certification.CertificationPresenter;
import com.torsatro.qcfx.sdk.certification.CertificationRepository;
import com.torsatro.qcfx.sdk.certification.CertificationView;
import com.torsatro.qcfx.sdk.certification.ExitConfirmListener;
import com.torsatro.qcfx.sdk.certification.ExitReminderDialog;
import com.torsatro.qcfx.sdk.core.SdkLogic;
import com.torsatro.qcfx.sdk.data.entity.CertificationEntity;
import com.torsatro.qcfx.sdk.data.entity.LoginEntity;
import com.torsatro.qcfx.sdk.immersive.AppStore;
import com.torsatro.qcfx.sdk.mvp.BasePresenter;
import com.torsatro.qcfx.sdk.mvp.BaseRequest;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class CertificationFragment extends BaseDialogFragment implements CertificationView {

    public TextView bindButton;
    public EditText userNameInput;
    public EditText idCardInput;
    public ImageView logoutButton;

    @Override
    public String getLayoutName() {
        // Layout name for this dialog; the views below are also looked up by resource name through
        // ApiClient rather than by generated ids.
        return "qcfx_real_name_authentication";
    }

    @Override
    public BasePresenter createPresenter() {
        return new CertificationPresenter();
    }

    @Override
    public BaseRequest provideView() {
        return this;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each name must match an id in the layout: a name with no matching view leaves its field
        // null, and the listener setup below then throws.
        bindButton = getView().findViewById(ApiClient.getResIdByName(getView().getContext(), "tv_bind"));
        userNameInput = getView().findViewById(ApiClient.getResIdByName(getView().getContext(), "et_name"));
        idCardInput = getView().findViewById(ApiClient.getResIdByName(getView().getContext(), "et_id_card_number"));
        logoutButton = getView().findViewById(ApiClient.getResIdByName(getView().getContext(), "iv_logout"));

        bindButton.setOnClickListener(v -> {
            // The inputs are sent exactly as typed, with no trimming or empty check here.
            String userName = userNameInput.getText().toString();
            String userIdCard = idCardInput.getText().toString();
            // The cast holds because createPresenter returns a CertificationPresenter, whose model
            // is cast to CertificationRepository in the same way.
            CertificationPresenter certificationPresenter = (CertificationPresenter) presenter;
            // Both values were stored earlier by the login flow (AutoLoginFragment puts them into
            // AppStore before opening this dialog).
            String token = AppStore.store.get("TOKEN");
            String userId = AppStore.store.get("USER_ID");
            ((CertificationRepository) certificationPresenter.model).certification(token, userId, userName, userIdCard)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new CertificationCallback(certificationPresenter, certificationPresenter.view));
        });

        logoutButton.setOnClickListener(v -> {
            // Both flags change before login() runs, so the new login starts from a logged-out
            // state; only TOKEN is removed, and USER_ID stays stored.
            SdkLogic.getInstance().loggedIn = false;
            SdkLogic.getInstance().loggedOut = true;
            AppStore.store.remove("TOKEN");
            SdkLogic.getInstance().clearDialogs();
            SdkLogic.getInstance().login();
        });
    }

    @Override
    public void onCertificationResult(CertificationEntity certificationEntity) {
        if (certificationEntity.isIs_age()) {
            // logged in now: role report and pay read these
            SdkLogic.getInstance().loginEntity = new LoginEntity(AppStore.store.get("TOKEN"), true, AppStore.store.get("USER_ID"), true);
            SdkLogic.getInstance().loggedIn = true;
            // The result carries the same token and user id that were just put into loginEntity.
            LoginResult result = new LoginResult(LoginResult.Type.SUCCESS);
            result.setToken(AppStore.store.get("TOKEN"));
            result.setUid(AppStore.store.get("USER_ID"));
            SdkLogic.getInstance().callback.onLoginResult(result);
            // Dialogs are closed only after the login callback has been told of the success.
            SdkLogic.getInstance().clearDialogs();
        } else {
            // Here both TOKEN and USER_ID are removed, so nothing from this attempt can be reused.
            AppStore.store.remove("TOKEN");
            AppStore.store.remove("USER_ID");
            // the login ended, so the dialog's login() can start again
            SdkLogic.getInstance().loggedIn = false;
            SdkLogic.getInstance().loggedOut = true;
            SdkLogic.getInstance().clearDialogs();
            final ExitReminderDialog dialog = new ExitReminderDialog(getActivity());
            // Not cancelable, so back or an outside tap can't dismiss the reminder; its buttons
            // reach this fragment through ExitConfirmListener.
            dialog.setCancelable(false);
            dialog.listener = new ExitConfirmListener(this, dialog);
            dialog.show();
        }
    }

}
