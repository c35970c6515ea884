/*
 * Timer task for the SMS code button: each run counts the fragment's countdownSeconds down by one
 * and shows it on the button through the UI thread. At zero it cancels itself, resets the count to
 * 60 and re-enables the button.
 */
package com.torsatro.qcfx.sdk.login;

import com.torsatro.qcfx.sdk.ui.login.LoginFragment;

import java.util.TimerTask;

public class CountdownTimerTask extends TimerTask {
    public final LoginFragment fragment;

    public CountdownTimerTask(LoginFragment loginFragment) {
        this.fragment = loginFragment;
    }

    @Override
    public void run() {
        // Runs on the Timer thread, so the button changes are posted with runOnUiThread. Example:
        // at 2, this run leaves 1 and shows "1s重新获取"; the next leaves 0 and takes the reset
        // branch.
        fragment.countdownSeconds--;

        if (fragment.countdownSeconds <= 0) {
            this.cancel();
            fragment.countdownSeconds = 60;

            // The button update is skipped when the activity is gone or finishing, but the reset
            // to 60 still happens.
            if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
                fragment.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fragment.getCodeButton.setEnabled(true);
                        fragment.getCodeButton.setText("获取验证码");
                    }
                });
            }
        } else if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
            fragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fragment.getCodeButton.setEnabled(false);
                    fragment.getCodeButton.setText(fragment.countdownSeconds + "s重新获取");
                }
            });
        }
    }
}
