// Stand-in for the multi-channel core's diagnostic assistant: the parameters it reads from the game.
package com.sq.diagnostic.assistant.other;

public interface IBusinessParameters {
    String getGid();

    String getPid();

    String getGwVersion();

    String getSdkVersion();

    String getVersionCode();

    String getVersionName();

    String getIpAddress();

    String getCity();

    String getProvince();

    String getCountry();

    String getNetworkType();

    String getCarrier();

    String getUserId();

    String getUserName();

    String getRoleId();

    String getRoleName();

    String getServerId();

    String getServerName();

    String getGameName();

    String getPackageName();

    String getDeviceId();

    String getReferer();
}
