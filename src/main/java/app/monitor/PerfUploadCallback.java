/*
 * On a successful performance post it clears the screenshot name and prunes tags, so finished tags
 * are sent only until that post; failures are only logged.
 */
package app.monitor;

import com.sy.perfermence.utils.LogUtil;
import com.sy.perfermence.utils.ParamEncoder;
import com.sy.perfermence.utils.ScreenshotSaver;

public final class PerfUploadCallback implements ParamEncoder.StringCallback {
  @Override
  public final void onSuccess(String response) {
    LogUtil.log("DataMakeTools", "makePerData success", response);
    ScreenshotSaver.getInstance().imageName = "";

    try {
      // Tag errors are logged so they do not escape the callback.
      TagManager.getInstance().updateTags();
    } catch (Exception e) {
      LogUtil.log("DataMakeTools", "updateTags error", e.toString());
    }

  }

  @Override
  public final void onFailure(String errorInfo) {
    LogUtil.log("DataMakeTools", "makePerData fail", errorInfo);
  }
}
