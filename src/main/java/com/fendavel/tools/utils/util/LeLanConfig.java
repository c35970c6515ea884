/*
 * Holds process-wide settings and session state as public static, non-final fields that any code
 * can read or overwrite, with no locking around them. It also maps a numeric SMS request type to
 * its request string. The fields start with the defaults shown until some other code assigns them.
 */
package com.fendavel.tools.utils.util;

public class LeLanConfig {

    /**
     * This is the wrapper type Boolean, not boolean, so it can hold null, and unboxing a null
     * value in a condition would throw NullPointerException.
     */
    public static Boolean server_type = false;//测试或者正式环境 :false 测试 , true 正式
    public static String game_token = "";
    public static String lelan_version = "5.0.5";
    public static int project_id = 1;
    public static int app_id = 110;
    public static int ad_channel_id = 0;
    public static int channel_id = 0;
    public static String ad_extension = "";
    public static String login_token = "";
    public static int SDK_ONLINE_TIME = 0;
    public static boolean IS_GROW_UP = true; // 是否设置青少年模式
    public static boolean IS_NO_GROW_UP_MODEL = false;
    public static boolean AUTO_FLAG = true;
    public static boolean SWITCH_ACCOUNT = false;
    public static boolean IS_MEDIUM_COLSE = false; // 判断中介是否关闭
    public static boolean IS_CLICK = true;
    public static int screen_orientation = 1001;
    public static String oaid = "";
    public static boolean isInit = false;
    public static boolean is_real = false;
    public static boolean is_help_dot = false;
    public static boolean is_consult_dot = false;
    public static boolean is_git_bag_dot = false;
    public static boolean is_admin_dot = false;
    public static boolean is_float_ball_dot = false;

    public static int AnnouncementCode = 1000;
    public static String AnnouncementTitle = "";
    public static String AnnouncementContent = "";
    public static String AnnouncementURL = "";
    public static boolean initResult = false;

    public static boolean needLogin = false;

    public static String deviceIMEI = ""; //设备ID
    public static String webId = "";
    public static String expand = "";

    public static  String server_dev_str = "";

    /**
     * Only 0, 1 and 2 are mapped. For example, 1 returns "findpwd_auth". Any other value,
     * including a negative one, returns null, so callers must check for it.
     */
    public static String getsms_type(int type){
        if(type == 0)
        {
            return "phone_reg_login";
        }else if(type == 1)
        {
            return "findpwd_auth";
        }else if(type == 2)
        {
            return "phone_bind_auth";
        }else
            return null;
    }
}
