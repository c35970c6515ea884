package app.monitor;

import android.app.Activity;
import android.content.Context;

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
    // The activity may have been destroyed, and the context replaced, since this was posted.
    Context context = PerformanceDataManager.getInstance().getContext();
    if (context instanceof Activity) {
      PerformanceDataManager.getInstance().notifyScreenShot((Activity) context, this.param.toString());
    }
  }
}
