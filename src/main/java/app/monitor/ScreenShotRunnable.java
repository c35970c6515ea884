package app.monitor;

import android.app.Activity;

import com.sy.perfermence.PerformanceDataManager;

import org.json.JSONObject;

/**
 * Posted to the UI thread to pass the screenshot parameters to the manager.
 */
public final class ScreenShotRunnable implements Runnable {
  public final JSONObject param;

  public ScreenShotRunnable(JSONObject param) {
    this.param = param;
  }

  @Override
  public final void run() {
    // The context must be an Activity or the cast throws.
    PerformanceDataManager.getInstance().notifyScreenShot((Activity) PerformanceDataManager.getInstance().getContext(), this.param.toString());
  }
}
