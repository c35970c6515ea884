package com.belvazo.msdk.api;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.sq.diagnostic.assistant.other.IBusinessParameters;
import com.belvazo.data.DeviceUtils;
import com.belvazo.data.NetWorkUtils;
import com.belvazo.data.track.SqTrackUtil;
import com.belvazo.msdk.BelvaZoCore;

/**
 * Supplies the diagnostic layer with game, device, account and role values; every getter returns a
 * string, and several fall back to "" when the source is missing.
 */
public class BusinessParameters implements IBusinessParameters {
    
    private final Context mContext;
    
    /**
     * Keeps the application context when one is available, so holding this object for a long time
     * does not pin an Activity in memory.
     */
    public BusinessParameters(Context context) {
        if (context instanceof Application) {
            mContext = context;
        } else {
            final Context applicationContext = context.getApplicationContext();
            if (applicationContext != null) {
                mContext = applicationContext;
            } else {
                // getApplicationContext() can return null before the application is attached, so
                // the given context is kept as a last resort.
                mContext = context;
            }
        }
    }

    /* (非 Javadoc) 
     * <p>Title: getGid</p> 
     * <p>Description: </p> 
     * @return 
     * @see com.sq.diagnostic.assistant.other.IBusinessParameters#getGid() 
     */
    @Override
    public String getGid() {
        // App config may not be loaded yet, so gid, pid and referer all read "" rather than
        // failing while the core is uninitialised.
        SQAppConfig appConfig = BelvaZoCore.getInstance().getAppConfig();
        return (appConfig != null ? appConfig.getGameid() : "");
    }

    /* (非 Javadoc) 
     * <p>Title: getPid</p> 
     * <p>Description: </p> 
     * @return 
     * @see com.sq.diagnostic.assistant.other.IBusinessParameters#getPid() 
     */
    @Override
    public String getPid() {
        SQAppConfig appConfig = BelvaZoCore.getInstance().getAppConfig();
        return (appConfig != null ? appConfig.getPartner() : "");
    }
    
    /* (非 Javadoc) 
     * <p>Title: getGwVersion</p> 
     * <p>Description: </p> 
     * @return 
     * @see com.sq.diagnostic.assistant.other.IBusinessParameters#getGwVersion() 
     */
    @Override
    public String getGwVersion() {
        // Fixed strings: they change only by editing this class, not from the build or the app
        // config.
        return "1.7.1";
    }

    /* (非 Javadoc) 
     * <p>Title: getSdkVersion</p> 
     * <p>Description: </p> 
     * @return 
     * @see com.sq.diagnostic.assistant.other.IBusinessParameters#getSdkVersion() 
     */
    @Override
    public String getSdkVersion() {
        return "3.6.7.1";
    }
    
    /* (非 Javadoc) 
     * <p>Title: getVersionCode</p> 
     * <p>Description: </p> 
     * @return 
     * @see com.sq.diagnostic.assistant.other.IBusinessParameters#getVersionCode() 
     */
    @Override
    public String getVersionCode() {
        try {
            // Flag 0 asks for the basic package info only; a NameNotFoundException for our own
            // package is reported as "".
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            return String.valueOf(packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /* (非 Javadoc) 
     * <p>Title: getVersionName</p> 
     * <p>Description: </p> 
     * @return 
     * @see com.sq.diagnostic.assistant.other.IBusinessParameters#getVersionName() 
     */
    @Override
    public String getVersionName() {
        try {
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            // versionName can itself be null if the manifest omits it, so callers may see null
            // here as well as "".
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /* (非 Javadoc) 
     * <p>Title: getIpAddress</p> 
     * <p>Description: </p> 
     * @return 
     * @see com.sq.diagnostic.assistant.other.IBusinessParameters#getIpAddress() 
     */
    @Override
    public String getIpAddress() {
        return NetWorkUtils.getIpAddress(mContext);
    }

    /* (非 Javadoc) 
     * <p>Title: getCity</p> 
     * <p>Description: </p> 
     * @return 
     * @see com.sq.diagnostic.assistant.other.IBusinessParameters#getCity() 
     */
    @Override
    public String getCity() {
        // City and province are always reported as empty; only the country is resolved.
        return "";
    }

    /* (非 Javadoc) 
     * <p>Title: getProvince</p> 
     * <p>Description: </p> 
     * @return 
     * @see com.sq.diagnostic.assistant.other.IBusinessParameters#getProvince() 
     */
    @Override
    public String getProvince() {
        return "";
    }

    /* (非 Javadoc) 
     * <p>Title: getCountry</p> 
     * <p>Description: </p> 
     * @return 
     * @see com.sq.diagnostic.assistant.other.IBusinessParameters#getCountry() 
     */
    @Override
    public String getCountry() {
        return DeviceUtils.getCountry();
    }

    /* (非 Javadoc) 
     * <p>Title: getNetworkType</p> 
     * <p>Description: </p> 
     * @return 
     * @see com.sq.diagnostic.assistant.other.IBusinessParameters#getNetworkType() 
     */
    @Override
    public String getNetworkType() {
        return NetWorkUtils.getNetworkType(mContext);
    }

    /* (非 Javadoc) 
     * <p>Title: getCarrier</p> 
     * <p>Description: </p> 
     * @return 
     * @see com.sq.diagnostic.assistant.other.IBusinessParameters#getCarrier() 
     */
    @Override
    public String getCarrier() {
        return NetWorkUtils.getCarrier(mContext);
    }

    /* (非 Javadoc) 
     * <p>Title: getUserId</p> 
     * <p>Description: </p> 
     * @return 
     * @see com.sq.diagnostic.assistant.other.IBusinessParameters#getUserId() 
     */
    @Override
    public String getUserId() {
        return SqTrackUtil.getUserid(mContext);
    }

    /* (非 Javadoc) 
     * <p>Title: getUserName</p> 
     * <p>Description: </p> 
     * @return 
     * @see com.sq.diagnostic.assistant.other.IBusinessParameters#getUserName() 
     */
    @Override
    public String getUserName() {
        return SqTrackUtil.getUsername(mContext);
    }

    /* (非 Javadoc) 
     * <p>Title: getRoleId</p> 
     * <p>Description: </p> 
     * @return 
     * @see com.sq.diagnostic.assistant.other.IBusinessParameters#getRoleId() 
     */
    @Override
    public String getRoleId() {
        return MultiSDKUtils.getRoleid(mContext);
    }

    /* (非 Javadoc) 
     * <p>Title: getRoleName</p> 
     * <p>Description: </p> 
     * @return 
     * @see com.sq.diagnostic.assistant.other.IBusinessParameters#getRoleName() 
     */
    @Override
    public String getRoleName() {
        return MultiSDKUtils.getRolename(mContext);
    }

    /* (非 Javadoc) 
     * <p>Title: getServerId</p> 
     * <p>Description: </p> 
     * @return 
     * @see com.sq.diagnostic.assistant.other.IBusinessParameters#getServerId() 
     */
    @Override
    public String getServerId() {
        return MultiSDKUtils.getServerid(mContext);
    }

    /* (非 Javadoc) 
     * <p>Title: getServerName</p> 
     * <p>Description: </p> 
     * @return 
     * @see com.sq.diagnostic.assistant.other.IBusinessParameters#getServerName() 
     */
    @Override
    public String getServerName() {
        return MultiSDKUtils.getServerName(mContext);
    }

    /* (非 Javadoc) 
     * <p>Title: getGameName</p> 
     * <p>Description: </p> 
     * @return 
     * @see com.sq.diagnostic.assistant.other.IBusinessParameters#getGameName() 
     */
    @Override
    public String getGameName() {
        try {
            PackageManager packageManager = mContext.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
            // The label is cast to String; a label that is some other CharSequence would throw
            // ClassCastException, which this catch does not cover.
            String applicationName = (String) packageManager.getApplicationLabel(applicationInfo);
            return applicationName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /* (非 Javadoc) 
     * <p>Title: getPackageName</p> 
     * <p>Description: </p> 
     * @return 
     * @see com.sq.diagnostic.assistant.other.IBusinessParameters#getPackageName() 
     */
    @Override
    public String getPackageName() {
        return mContext.getPackageName();
    }
    
    /* (非 Javadoc) 
     * <p>Title: getDeviceId</p> 
     * <p>Description: </p> 
     * @return 
     * @see com.sq.diagnostic.assistant.other.IBusinessParameters#getDeviceId() 
     */
    @Override
    public String getDeviceId() {
        return MultiSDKUtils.getDevID(mContext);
    }

    /* (非 Javadoc) 
     * <p>Title: getReferer</p> 
     * <p>Description: </p> 
     * @return 
     * @see com.sq.diagnostic.assistant.other.IBusinessParameters#getReferer() 
     */
    @Override
    public String getReferer() {
        SQAppConfig appConfig = BelvaZoCore.getInstance().getAppConfig();
        return (appConfig != null ? appConfig.getRefer() : "");
    }

}
