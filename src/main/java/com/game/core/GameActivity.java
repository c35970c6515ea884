package com.game.core;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.tencent.av.wrapper.OpensdkGameWrapper;
import com.tencent.bugly.crashreport.CrashReport;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.fmod.FMOD;

//继承的是Cocos2dxActivity
public class GameActivity extends Cocos2dxActivity {

	static{
        // Runs once when the class is loaded, so the SDK's native library is in place before any
        // instance, including gameWrapper, is created.
        OpensdkGameWrapper.loadSdkLibrary();
	}

	/**
	 * Static so the GL-thread runnable in initBuglyConfig can reach it; it stays null until
	 * initBuglyConfig runs.
	 */
	static OpensdkGameWrapper gameWrapper;

	/**
	 * Static so getSignalStrength can read it without an instance; it holds 0 until the first
	 * signal callback arrives.
	 */
	private static int  m_signal_strength;

	/**
	 * Battery percentage: the broadcast's "level" extra scaled by its "scale" extra.
	 */
	private static int  m_battery_level;
	
	private WifiManager m_wifiManager;
	
	private TelephonyManager m_tel_mgr;
	
	private MyPhoneStateListener m_myListener;
	
	private BatteryBroadcastReceiver m_batteryReceiver;
	
	/**
	 * Set when openWebCam has to ask for permission first; onRequestPermissionsResult uses the
	 * m_filePath to m_fileName fields saved with it.
	 */
	private boolean m_needCallback;
	
	private String m_filePath;
	private int m_camType;
	private int m_resSize;
	private String m_fileName;
	

	/**
	 * Same pattern as m_needCallback, for saveToPhoto and request code 789.
	 */
	private boolean m_needSaveCallback;
	
	private String m_saveFilePath;
	private int m_saveIdx;
	
	/**
	 * Battery changes are sticky broadcasts, so registering delivers the current level at once,
	 * not only on the next change.
	 */
	class BatteryBroadcastReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {  
            String action = intent.getAction();  
            if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
            	// Defaults to 0 when the extra is missing, so 0 can mean either unknown or empty.
            	m_battery_level = intent.getIntExtra("level", 0);
            	int scale = intent.getIntExtra("scale", 100);
            	m_battery_level = m_battery_level * 100 / scale;
            }  
		}
	}
	
	private class MyPhoneStateListener extends PhoneStateListener {
		
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {
			super.onSignalStrengthsChanged(signalStrength);
			// GSM value only. On other radio types it may not reflect the real signal.
			m_signal_strength = signalStrength.getGsmSignalStrength();
		}		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{		
		super.onCreate(savedInstanceState);
		
		GameHelper.init(this);
		
		FMOD.init(this);
		
		// The receiver and the listener below are released in onDestroy.
		m_batteryReceiver = new BatteryBroadcastReceiver();
		this.registerReceiver(m_batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)); //registe battery changed action
		//telerphony
		m_myListener = new MyPhoneStateListener();
		m_tel_mgr = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
		m_tel_mgr.listen(m_myListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		
		// Taken from the application context, so this manager does not hold a reference to the
		// activity.
		m_wifiManager = (WifiManager)getApplicationContext().getSystemService(WIFI_SERVICE);
	}
	
	/**
	 * Crash reporting starts only if READ_PHONE_STATE is already granted. The opensdk setup below
	 * runs either way.
	 */
	public void initBuglyConfig() {
		//初始化bugly
		// 检查权限
		if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {

			try {
		        // A missing library throws UnsatisfiedLinkError, which is caught as well.
		        System.loadLibrary("Bugly");
		    } catch (Exception | UnsatisfiedLinkError e) {
		        e.printStackTrace();
		    }

			CrashReport.initCrashReport(getApplicationContext(), "BUGLY_APP_ID", false);
			// Native side of the crash-reporting setup; it runs after the Java-side init.
			GameHelper.buglyInitFuncion();
		}

		gameWrapper = new OpensdkGameWrapper(this);
		// initOpensdk is queued onto the Cocos GL thread and runs later, so gameWrapper must be
		// assigned before this call.
		this.runOnGLThread(new Runnable() 
      {
           public void run() 
           {
        	   //调用opensdk的初始化接口
        	   gameWrapper.initOpensdk();
               return;
           }
      });
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Ends the FMOD session begun by FMOD.init in onCreate, after the base class has torn
		// down.
		FMOD.close();
		unregisterReceiver(m_batteryReceiver);
		m_tel_mgr.listen(m_myListener, PhoneStateListener.LISTEN_NONE);
	}

	@Override
	protected void onLoadNativeLibraries() {
        try {
            // The FMOD library has to load before super loads the game's native libraries, which
            // may depend on it.
            System.loadLibrary("fmod");
        } catch (Exception e) {
            e.printStackTrace();
        }
		super.onLoadNativeLibraries();
	}	
	
	public void login() {}
	
	public void pay(String order_info) {}
	
	public void sdkInit() {}
	
	public void exit() {}
	
	public void switchAccount() {}
	
	public boolean isSwitchAccount() { return false; }
	
	public void showAccountCenter() {}
	
	public String getGetuiIntent() {
		return "";
	}
	
	public boolean isShowAccountCenter() {
		return false;
	}
	
	public void bindPhone(String carrierName, String phone) {
		
		return;
	}
	
	public String getBindPhone() {
		return "";
	}
	
	public void sdkexit() {
		
	}
	
	public void submitExtraData(String extra_data) {
		
	}
	
	public void trackingIOEvent(String eventName, String eventData) {
		
	}
	
	/**
	 * Returns null if the package lookup fails. It can also return null when the manifest declares
	 * no meta-data.
	 */
	public Bundle getBundle() {
		Bundle metaBundle = null;
		try {
			ApplicationInfo appInfo = this.getPackageManager()
					.getApplicationInfo(this.getPackageName(),
							PackageManager.GET_META_DATA);
			metaBundle = appInfo.metaData;
		} catch (Exception e) {
		}

		return metaBundle;
	}
	
	/**
	 * Returns null when the key is absent. It returns "" only if the bundle is null or the lookup
	 * throws.
	 */
	public String getMetaVal(String key) {
		Bundle bundle = this.getBundle();
		String value = "";
		try {
			value = bundle.getString(key);
		} catch (Exception ex) {
		}
		 
		return value;
	}
	
	public WifiManager getWifiManager() {
		return m_wifiManager;
	}
	
	/**
	 * Returns "" on any failure.
	 */
	public String getApplicationName() {
		PackageManager packageManager = null;
		ApplicationInfo applicationInfo = null;
		try {
			packageManager = getApplicationContext().getPackageManager();
			applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
			return (String) packageManager.getApplicationLabel(applicationInfo);
		} catch (Exception e) {
			return "";
		}
	}
	
	public static int getSignalStrength() {
		return m_signal_strength;
	}
	
	public static int getBatteryLevel() {
		return m_battery_level;
	}
	
	/**
	 * Returns 0 when both permissions are granted, 1 when neither is, 2 when only the camera is
	 * missing, and 3 when only read storage is missing. Below API 23 it always returns 0, because
	 * permissions are granted at install time.
	 */
	private int checkCameraStatus() {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			int cameraStatus = ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA);
			int readExtStatus = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE);
			
			if(cameraStatus != PackageManager.PERMISSION_GRANTED && readExtStatus != PackageManager.PERMISSION_GRANTED)
				return 1;
			if(cameraStatus != PackageManager.PERMISSION_GRANTED)
				return 2;
			if(readExtStatus != PackageManager.PERMISSION_GRANTED)
				return 3;
		}
		
		return 0;
	}
	
	/**
	 * Returns 1 if write storage is missing on API 23 or later, otherwise 0.
	 */
	private int checkWriteStorgeStatus() {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			int writeExtStatus = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
			
			if(writeExtStatus != PackageManager.PERMISSION_GRANTED)
				return 1;
		}
		
		return 0;
	}
	
	/**
	 * camType 1 takes a photo, and any other value opens the gallery.
	 */
	private void handleWebCam(String filePath, int camType, int resSize, String fileName) {
		m_needCallback = false;
		
		if(camType == 1)  //photo take 
			WebcamActivity.start(this, "TakePhoto", filePath, fileName, resSize);
		else 
			WebcamActivity.start(this, "OpenPhotoGallery", filePath, fileName, resSize);
	}
	
	private void handSavePhoto(String filePath, int saveIdx) {
		m_needSaveCallback = false;		
		
		WebcamActivity.saveToPhoto(this, filePath, saveIdx);
	}
	
	public void openWebCam(String filePath, int camType, int resSize, String fileName) {
		m_needCallback = false;
		// The arguments are stored before any permission request so the result callback can replay
		// the call.
		int w_status = checkCameraStatus();
		if(w_status == 0) {
			handleWebCam(filePath, camType, resSize, fileName);
		}
		else {
			m_needCallback = true;
			
			m_filePath = filePath;
			m_camType = camType;
			m_resSize = resSize;
			
			m_fileName = fileName;
			
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
				// Case 1 also asks for write storage, although checkCameraStatus does not check
				// it.
				if(w_status == 1)
					ActivityCompat.requestPermissions(this, new String[] {android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 654);
				else if(w_status == 2)
					ActivityCompat.requestPermissions(this, new String[] {android.Manifest.permission.CAMERA}, 654);
				else if(w_status == 3)
					ActivityCompat.requestPermissions(this, new String[] {android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 654);
			}
		}		
	}
	
	public void saveToPhoto(String filePath, int saveIdx) {
		m_needSaveCallback = false;
		int w_status = checkWriteStorgeStatus();
		if(w_status == 0) {
			handSavePhoto(filePath, saveIdx);
		}
		else {
			m_needSaveCallback = true;			
			m_saveFilePath = filePath;
			m_saveIdx = saveIdx;
			
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
				ActivityCompat.requestPermissions(this, new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 789);
			}
		}	
	}
	
	@Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The call is retried only if every needed permission is now granted. A denial leaves the
        // stored arguments unused.
        if (requestCode == 654) {
            if (checkCameraStatus() == 0) {
            	handleWebCam(m_filePath, m_camType, m_resSize, m_fileName);
            	// permission was granted, yay!
            } 
		}
		else if(requestCode == 789) {
			if(checkWriteStorgeStatus() == 0)
				handSavePhoto(m_saveFilePath, m_saveIdx);
		}
	}
	
	@SuppressWarnings("static-access")
	public String callFunc(String funcName, String param, int intNum, float floatNum, String strNum) {
		return "";
	}
	
	//获取刘海高度
    public int getNotchHeight(Activity activity) {
        return 0;
    }
	
    public String getChannel(){
        return "";
    }

    public String getSubChannel(){
        return "";
    }

    public String getGetuiAppid(){
        return "";
    }

    public String getGetuiClientid(Activity activity){
        return "";
    }
}
