package com.torsatro.qcfx.sdk.ui.agreement;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.torsatro.qcfx.sdk.api.ApiClient;
import com.torsatro.qcfx.sdk.base.PlainDialogFragment;
import com.torsatro.qcfx.sdk.core.SdkLogic;
import com.torsatro.qcfx.sdk.floating.ExitDialog;
import com.torsatro.qcfx.sdk.immersive.AppStore;

/**
 * Privacy policy (0) / user agreement (1): agreeing is remembered, disagreeing asks to confirm the exit.
 */
public class PrivacyServicesFragment extends PlainDialogFragment {
    public AgreementListener listener;

    /**
     * type 0 is the privacy policy; any other value is the user agreement.
     */
    public static PrivacyServicesFragment newInstance(int type) {
        PrivacyServicesFragment fragment = new PrivacyServicesFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public String getLayoutName() {
        return "qcfx_privacy_services";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Create only through newInstance, because without arguments getArguments() returns null.
        final int type = getArguments().getInt("type");
        SdkLogic logic = SdkLogic.getInstance();
        WebView webView = view.findViewById(ApiClient.getResIdByName(view.getContext(), "web_view"));
        // the page named by init wins over the text in assets
        String url = logic.paramInfo == null ? null
                : type == 0 ? logic.paramInfo.getPrivate_agreement_url() : logic.paramInfo.getUser_agreement_url();
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        } else {
            String text = type == 0 ? logic.sdkConfig.privacyPolicy : logic.sdkConfig.userPolicy;
            // "" + text turns a null policy into the text "null" instead of throwing. Newlines
            // become <br> because HTML ignores them.
            webView.loadDataWithBaseURL(null, "<html><body>" + ("" + text).replace("\n", "<br>") + "</body></html>",
                    "text/html", "UTF-8", null);
        }
        view.findViewById(ApiClient.getResIdByName(view.getContext(), "tv_agree")).setOnClickListener(v -> {
            // Saves "1" under this type's key only; the other agreement stays untouched.
            AppStore.store.put(type == 0 ? "IS_AGREED_PRIVACY" : "IS_AGREED_SERVICES", "1");
            SdkLogic.getInstance().restoreDialog();
            // listener must be set before the user can tap; a null listener throws here.
            listener.onResult(true);
        });
        view.findViewById(ApiClient.getResIdByName(view.getContext(), "tv_disagree")).setOnClickListener(v -> {
            // Disagreeing leaves this fragment open; what follows is decided by the exit dialog.
            ExitDialog dialog = new ExitDialog(getActivity());
            dialog.callback = new PrivacyAgreementListener(this, dialog);
            dialog.show();
        });
    }

    public interface AgreementListener {
        void onResult(boolean agreed);
    }
}
