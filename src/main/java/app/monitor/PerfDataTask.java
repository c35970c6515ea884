/*
 * Builds one performance sample per run and posts it to the collection endpoint. The constructor
 * captures readings taken by the caller. run checks the session's id, reporting switch and maximum
 * duration, and may ask the UI thread for a screenshot when memory use crosses a threshold. It
 * then gathers temperature, battery, CPU, memory, network, game and tag data into a JSON body.
 * That body is sent as the performance_data form field by an HttpPostTask on TaskExecutor, with
 * PerfUploadCallback handling the reply.
 */
package app.monitor;

import android.app.Activity;
import android.text.TextUtils;

import app.config.ApiConfig;
import com.sy.perfermence.PerformanceDataManager;
import com.sy.perfermence.utils.HttpPostTask;
import com.sy.perfermence.utils.LogUtil;
import com.sy.perfermence.utils.ParamEncoder;
import com.sy.perfermence.utils.ScreenshotSaver;
import com.sy.perfermence.utils.ScreenshotTrigger;
import com.sy.perfermence.utils.TaskExecutor;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PerfDataTask implements Runnable {
  public final PerformanceSession session;
  /**
   * Read by position: slot 0 is the level, slot 3 a temperature sent divided by 10, slot 4 the
   * current and slot 5 the power.
   */
  public final float[] batteryInfo;
  public final float cpuUsage;
  public final String gameInfo;
  public final int networkLatency;
  /**
   * Slot 0 is sent as downTraffic and slot 1 as upTraffic; a null array sends an empty networkInfo
   * object.
   */
  public final float[] trafficInfo;
  public final float usedMemory;

  public PerfDataTask(PerformanceSession session, float usedMemory, float[] battery, float cpuUsage, float[] traffic, int latency, String gamePerfData) {
    this.session = session;
    this.usedMemory = usedMemory;
    this.batteryInfo = battery;
    this.cpuUsage = cpuUsage;
    this.trafficInfo = traffic;
    this.networkLatency = latency;
    this.gameInfo = gamePerfData;
  }

  @Override
  public final void run() {
    try {
      // Nothing is sent without a session id or while reporting is switched off; the timeout below
      // clears that switch.
      if (!TextUtils.isEmpty(this.session.sessionId) && this.session.reportingEnabled) {
        // The first run stamps the start time, so maxDuration counts from the first sample rather
        // than from session creation.
        if (this.session.firstRun) {
          this.session.startTime = System.currentTimeMillis();
          this.session.firstRun = false;
        }
        if (this.session.startTime > 0L) {
          long currentTimeMillis = System.currentTimeMillis();
          // maxDuration is in seconds: with 600, sampling stops once more than 600000 ms have
          // passed since the first run.
          if (currentTimeMillis - this.session.startTime > this.session.maxDuration * 1000L) {
            LogUtil.log("DataMakeTools", "judge time", "no upload,because timeout");
            this.session.reportingEnabled = false;
            return;
          }
        }
        // Periodically re-check the reporting switch
        this.session.tickCount = this.session.tickCount + 1L;
        // Example: with switchRequestTimer 60 the divisor is 12, so checkSwitch runs on ticks 12,
        // 24, 36 and so on.
        if (this.session.tickCount % (this.session.switchRequestTimer / 5L) == 0L) {
          this.session.checkSwitch(this.session.extraAppId, this.session.devId);
        }
        // Screenshot failures are swallowed so they do not stop the sample from being sent.
        try {
          // Request a screenshot once memory usage reaches the configured threshold
          if (((this.usedMemory / MemoryUtils.getInstance().getTotalMemory()) * 100.0f) >= ScreenshotTrigger.getInstance().config.threshold) {
            JSONObject screenShotParam = new JSONObject();
            // Key "5" carries the usage percentage rounded to two decimals in US format, so 81.456
            // becomes 81.46; parsing it back to double drops trailing zeros, turning 80.10 into
            // 80.1.
            screenShotParam.put("5", Double.valueOf(new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US)).format((this.usedMemory / MemoryUtils.getInstance().getTotalMemory()) * 100.0f)).doubleValue() + "");
            ((Activity) PerformanceDataManager.getInstance().getContext()).runOnUiThread(new ScreenShotRunnable(screenShotParam));
          }
        } catch (Exception e) {
        }
        JSONObject makePerfJson = new JSONObject();
        JSONArray perDataArray = new JSONArray();
        JSONObject perData = new JSONObject();
        JSONObject tempInfo = new JSONObject();
        // Only positive readings are reported, so an unavailable temperature leaves cpuTemp out.
        float cpuTemperature = SystemMonitor.getInstance().getCpuTemperature();
        if (cpuTemperature > 0.0f) {
          tempInfo.put("cpuTemp", SystemMonitor.getInstance().getCpuTemperature());
        }
        JSONObject batteryInfo = new JSONObject();
        // An empty battery array sends an empty batteryInfo object.
        if (this.batteryInfo.length > 0) {
          batteryInfo.put("batteryLevel", this.batteryInfo[0]);
          if (this.batteryInfo[3] > 0.0f) {
            // A reading of 352 is sent as 35.2.
            tempInfo.put("batteryTemp", this.batteryInfo[3] / 10.0d);
          }
          // Power and current are sent as absolute values, so their sign is dropped.
          batteryInfo.put("batteryPower", Math.abs(this.batteryInfo[5]));
          batteryInfo.put("batteryCurrent", Math.abs(this.batteryInfo[4]));
        }
        perData.put("batteryInfo", batteryInfo);
        perData.put("tempInfo", tempInfo);
        // Name of the latest screenshot, which PerfUploadCallback clears after a successful post.
        perData.put("image_name", ScreenshotSaver.getInstance().imageName);
        JSONObject cpuInfo = new JSONObject();
        cpuInfo.put("cpuUsage", this.cpuUsage);
        cpuInfo.put("cpuTotalUsage", SystemMonitor.getInstance().getMemoryUsage(PerformanceDataManager.getInstance().getContext()));
        perData.put("cpuInfo", cpuInfo);
        perData.put("ts", System.currentTimeMillis());
        JSONObject memoryInfo = new JSONObject();
        memoryInfo.put("usedMemory", this.usedMemory);
        memoryInfo.put("virtualMemory", MemoryUtils.getInstance().getVirtualMemory());
        perData.put("memoryInfo", memoryInfo);
        JSONObject networkInfo = new JSONObject();
        if (this.trafficInfo != null) {
          networkInfo.put("upTraffic", this.trafficInfo[1]);
          networkInfo.put("downTraffic", this.trafficInfo[0]);
        }
        perData.put("networkInfo", networkInfo);
        JSONObject networkDelayInfo = new JSONObject();
        networkDelayInfo.put("networkLatency", this.networkLatency);
        perData.put("networkDelayInfo", networkDelayInfo);
        // The array holds a reference to perData, so fields put after this line still appear in
        // the body.
        perDataArray.put(perData);
        makePerfJson.put("perfData", perDataArray);
        if (!TextUtils.isEmpty(this.gameInfo)) {
          // gameInfo must be a JSON array string; anything else throws, and the outer catch drops
          // the whole sample.
          JSONArray gameInfoArray = new JSONArray(this.gameInfo);
          if (!TextUtils.isEmpty(gameInfoArray.toString())) {
            perData.put("gameInfo", gameInfoArray);
          }
        }
        // Overwrites the earlier ts, so the timestamp is taken after game data is added.
        perData.put("ts", System.currentTimeMillis());
        JSONArray mTagJsonArray = new JSONArray();
        // Shares TagManager's live list; tags with finish or stop markers are sent as they stand.
        ArrayList<String> mTags = TagManager.getInstance().tags;
        if (mTags.size() > 0) {
          for (int i = 0; i < mTags.size(); i++) {
            mTagJsonArray.put(mTags.get(i));
          }
        }
        perData.put("tagsInfo", mTagJsonArray);
        // "1" for foreground and "2" for background; any game data forces "1".
        perData.put("appState", PerformanceDataManager.getInstance().isFront() ? "1" : "2");
        if (!TextUtils.isEmpty(this.gameInfo)) {
          perData.put("appState", "1");
        }
        makePerfJson.put("userId", PerformanceDataManager.getInstance().getUserId());
        makePerfJson.put("sessionId", this.session.sessionId);
        // extraAppId is included only when non-empty.
        if (!TextUtils.isEmpty(PerformanceDataManager.getInstance().getExtraAppid())) {
          makePerfJson.put("extraAppId", PerformanceDataManager.getInstance().getExtraAppid());
        }
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("performance_data", makePerfJson.toString());
        ParamEncoder paramEncoder = ParamEncoder.getInstance();
        String url = ApiConfig.baseUrl + "collect/performance_data.gif";
        PerfUploadCallback callback = new PerfUploadCallback();
        // Handed to TaskExecutor; PerfUploadCallback receives the reply.
        TaskExecutor.getInstance().execute(new HttpPostTask(paramEncoder, url, hashMap, callback));
      }
    } catch (Exception e2) {
      // Any failure, including JSON errors, skips this sample, but the tick count and start time
      // already updated keep their new values.
      LogUtil.log("DataMakeTools", "makePerData json error", e2.toString());
    }
  }
}
