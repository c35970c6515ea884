package com.torsatro.qcfx.sdk.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torsatro.qcfx.sdk.api.ApiClient;
import com.torsatro.qcfx.sdk.base.PlainDialogFragment;
import com.torsatro.qcfx.sdk.core.SdkLogic;
import com.torsatro.qcfx.sdk.immersive.AppStore;

/**
 * The floating ball's panel: current account, close, log out.
 */
public class FloatingContentFragment extends PlainDialogFragment {

    @Override
    public String getLayoutName() {
        return "qcfx_floating_content";
    }

    @Override
    public void handleBackPress() {
        // Back does the same as the close button.
        SdkLogic.getInstance().restoreDialog();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Shows the saved user name, or the user id when no name was saved.
        String name = AppStore.store.get("USER_NAME");
        ((TextView) view.findViewById(ApiClient.getResIdByName(view.getContext(), "tv_user_name")))
                .setText(name != null ? name : AppStore.store.get("USER_ID"));
        view.findViewById(ApiClient.getResIdByName(view.getContext(), "iv_close"))
                .setOnClickListener(v -> SdkLogic.getInstance().restoreDialog());
        view.findViewById(ApiClient.getResIdByName(view.getContext(), "tv_logout")).setOnClickListener(v -> {
            // The panel is closed first. logout(true) then marks this as a logout the game hears
            // of.
            SdkLogic.getInstance().restoreDialog();
            // the game hears of it through onLogout
            SdkLogic.getInstance().logout(true);
        });
    }
}
