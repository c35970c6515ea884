package com.game.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.Log;

import com.fendavel.tools.utils.util.EmulatorUtils;

/**
 * Static bridge between the native game code and the Java activity. Every dispatch casts sActivity
 * to GameActivity.
 */
public class GameHelper {
	private final static String TAG = "cocos2dx";
	
	/**
	 * Overwritten in init from the SY_WX_APPID meta-data entry, which may set it to null.
	 */
	public static String WX_APPID = "WX_APPID_PLACEHOLDER";
	
	/**
	 * Not synchronized, so it is only safe to call from one thread at a time.
	 */
	public static GameHelper getInstance(){
		if(null== instance){
			instance=new GameHelper();
		}
		return instance;
	}
	private static GameHelper instance = null;
	private static native void nativeInitBuglyFunc();
	
	private static native void nativeCallLuaFunc(String funcName, int intArg, String strArg);

    public static void buglyInitFuncion()
    {
    	nativeInitBuglyFunc();
    }
	
    public static void callLuaFunction(String funcName, int intArg, String strArg)
	{
    	nativeCallLuaFunc(funcName, intArg, strArg);
	}
	private static Activity sActivity;
	public static void init(Activity activity)
    {
        // Must run before any sdkCallFunc or callFunc call, or sActivity is null and the
        // dispatchers fail.
        sActivity = activity;
        WX_APPID = (((GameActivity)sActivity).getMetaVal("SY_WX_APPID"));
        Log.d(TAG,"wx_appid===="+WX_APPID);
    }
	
	/**
	 * Returns 1 or 0 for boolean queries and a number for value queries. All other calls,
	 * including exceptions, return -1, so callers cannot tell -1 from an error.
	 */
	public static int sdkCallFunc(String funcName, String param, int intNum, float floatNum, String strNum) {
		try {	
			if (funcName.equals("login")) {
				//login
				((GameActivity)sActivity).login();
			}
			else if (funcName.equals("sdkInit")) {
				//sdk init api
				((GameActivity)sActivity).sdkInit();
			}
			else if (funcName.equals("switchAccount")) {
				((GameActivity)sActivity).switchAccount();
			}
			else if(funcName.equals("isSwitchAccount")) {
				//是否支持切换账号
				if (((GameActivity)sActivity).isSwitchAccount()) {
					return 1;
				}
				else {
					return 0;
				}
			}
			else if(funcName.equals("isShowAccountCenter")) {
				//是否支持账号中心
				if (((GameActivity)sActivity).isShowAccountCenter()) {
					return 1;
				}
				else {
					return 0;
				}
			}
			else if (funcName.equals("showAccountCenter")) {
				((GameActivity)sActivity).showAccountCenter();
			}
			else if(funcName.equals("exit")){
				((GameActivity)sActivity).exit();
			}
			else if (funcName.equals("sdkexit")) {
				//exit game 
				((GameActivity)sActivity).sdkexit();
			}
			
			else if(funcName.equals("submitExtraData")) {
				((GameActivity)sActivity).submitExtraData(param);
			}			
			else if (funcName.equals("pay")) {
				((GameActivity)sActivity).pay(param);
			}
			else if (funcName.equals("freeSpace")) {
				// Truncated to int, so values above Integer.MAX_VALUE wrap around.
				return (int)ApiForCocos2d.getInstance().freeSpace();
			}
			else if (funcName.equals("totalSpace")) {
				return (int)ApiForCocos2d.getInstance().totalSpace();
			}
			else if (funcName.equals("wifiState")) {
				// Throws if the wifi manager is null, and the catch below then returns -1.
				return ((GameActivity)sActivity).getWifiManager().getWifiState();
			}
			else if (funcName.equals("signalStrength")) {
				return ((GameActivity)sActivity).getSignalStrength();
			}
			else if (funcName.equals("batteryLevel")) {
				return ((GameActivity)sActivity).getBatteryLevel();
			}		
			else if (funcName.equals("getNotchHeight")) {
				return ((GameActivity)sActivity).getNotchHeight(sActivity);
			}	
			else if(funcName.equals("webcam")) {
				((GameActivity)sActivity).openWebCam(param, intNum, Math.round(floatNum), strNum);
			}
			else if(funcName.equals("savePhoto")) {
				((GameActivity)sActivity).saveToPhoto(param, intNum);
			}
			else if (funcName.equals("openUrl")||funcName.equals("openSyW")) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				Uri uri = Uri.parse(param);
				intent.setData(uri);
				// The URI is opened by whatever app handles ACTION_VIEW. A malformed param is
				// caught and returns -1.
				intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				GameHelper.sActivity.startActivity(intent);
			}
			else {				
				Log.i(TAG, "sdkCallFunc_todo==" + funcName);
			}
		} catch (Exception ex) {
			Log.i(TAG, "Exception===" + funcName);
		}
		return -1;
	}
	//回调java 方法
	public static String callFunc(String funcName, String param, int intNum, float floatNum, String strNum) {
		try {
			
			if (funcName.equals("idfa")) {
				TelephonyManager tm = (TelephonyManager) sActivity.getSystemService(Context.TELEPHONY_SERVICE);
				// Falls back to ANDROID_ID when no device id is available.
				String id  = tm.getDeviceId();
				if(id==null||id.equals("")){
					id = Settings.Secure.getString(sActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
				}
				return id;
			}
			else if (funcName.equals("getuiId")) {
				return ((GameActivity)sActivity).getGetuiClientid((sActivity));
			}
			else if (funcName.equals("getuiAppId")) {
				return ((GameActivity)sActivity).getGetuiAppid();
			}
			else if (funcName.equals("getuiIntent")) {
				return ((GameActivity)sActivity).getGetuiIntent();
			}
			else if (funcName.equals("getDeviceName")) {
				return Build.BRAND + "_" + android.os.Build.DEVICE + "(" + android.os.Build.MODEL +")";
			}
			else if (funcName.equals("ip")) {
				WifiManager wifiManager = ((GameActivity)sActivity).getWifiManager();
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				return Formatter.formatIpAddress(wifiInfo.getIpAddress());
			}
			else if (funcName.equals("app_name")) {
				return ((GameActivity)sActivity).getApplicationName();
			}
			else if (funcName.equals("package_name")) {
				return sActivity.getPackageName();
			}
			else if (funcName.equals("package_version")) {
				return sActivity.getPackageManager().getPackageInfo(sActivity.getPackageName(),0).versionName;
			}
			else if (funcName.equals("system_version")) {
				return "android_" + android.os.Build.VERSION.RELEASE;
			}
			else if(funcName.equals("carrier_name")) {
				TelephonyManager phoneManager = (TelephonyManager) sActivity.getSystemService(Activity.TELEPHONY_SERVICE);
				String imsi = phoneManager.getSubscriberId();

				// The IMSI prefix selects one of the fixed labels, and a missing SIM gives the
				// first label.
				if (imsi == null || imsi.equals("")) {
					return "无卡";
				} 

 				if (imsi.startsWith("46000")
						|| imsi.startsWith("46002")) {
					return "中国移动";
				} else if (imsi.startsWith("46001")) {
					return "中国联通";
				} else if (imsi.startsWith("46003")) {
					return "中国电信";
				}else {
					return "其它";
				}
			}
			else if(funcName.equals("channel")){
				return ((GameActivity)sActivity).getChannel();
			}
			else if(funcName.equals("sub_channel")) {
				return ((GameActivity)sActivity).getSubChannel();
			}
			else if(funcName.equals("bindPhone")){				
				((GameActivity)sActivity).bindPhone(param, strNum);
			}			
			else if(funcName.equals("getBindPhone")){
				return ((GameActivity)sActivity).getBindPhone();
			}
			else if(funcName.equals("sysTotalSize")){
				return  NotchUtil.getTotalInternalMemorySize();
			}
			else if(funcName.equals("getSystemModel")){
				return  getSystemModel();
			}
			else if (funcName.equals("getDeviceBrand")){
				return getDeviceBrand();
			}else if (funcName.equals("inEmulator")){
				// Returned as the helper's string result.
				return String.valueOf(EmulatorUtils.isEmulator(sActivity));
			}else if(funcName.equals("checkVoice")){
				return checkVoiceStatus();
			}else if(funcName.equals("checkWrite")){
				return checkWriteStorgeStatus();
			}else if(funcName.equals("initUpload")){
				// param and strNum are passed through to the upload helper unchanged.
				TencenCos.getInstance().initUpload(sActivity.getApplicationContext(),param,strNum);

			}else if(funcName.equals("uploadImage")){
             return TencenCos.getInstance().UploadFile(param,strNum);
			}
			else {
				return ((GameActivity)sActivity).callFunc(funcName, param, intNum , floatNum, strNum);
			}
			
		} catch (Exception ex) {
			Log.i(TAG, "Exception===" + funcName);
			return "error";
		}
		 
		return "";
	}
    public  static String getSystemModel() {
        return android.os.Build.MODEL;
    }
    private static String  checkVoiceStatus(){
		Log.i("checkVoiceStatus",android.os.Build.VERSION.SDK_INT+"  _  "+android.os.Build.VERSION.SDK_INT);
		// Returns "false" and sends the request when recording permission is missing. The result
		// is not awaited, so callers must ask again later.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// 未授权时申请录音权限
			int voiceStatus = ContextCompat.checkSelfPermission(sActivity, android.Manifest.permission.RECORD_AUDIO);

			if(voiceStatus != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(sActivity, new String[] {android.Manifest.permission.RECORD_AUDIO}, 222);
				return "false";
			}
		}
    	return "true";
	}
	private static String checkWriteStorgeStatus(){
		Log.i("checkWriteStorgeStatus",android.os.Build.VERSION.SDK_INT+"  _  "+android.os.Build.VERSION.SDK_INT);
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// 未授权时申请存储写入权限
			int writeExtStatus = ContextCompat.checkSelfPermission(sActivity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

			if(writeExtStatus != PackageManager.PERMISSION_GRANTED) {
				// Uses request code 222 like the audio check, and GameActivity's result handler
				// ignores that code.
				ActivityCompat.requestPermissions(sActivity, new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 222);
				return "false";
			}
		}
		return "true";
	}
	public  static String getDeviceBrand() {
		return android.os.Build.BRAND;
	}
}
