package com.mibetro.util.codeParser;

import android.app.Activity;

import com.mibetro.R;

/** 
 * Description 错误返回码编码解析类，负责将编码解析为对应的错误信息
 */
public class CodeParser {
    /** 
     * 当前Activity的实例
     */
    private Activity activity = null;

    /** 
     * 使用前必须先设定Activity的实例
     * @param activity 当前的Activity
     */
    public CodeParser(Activity activity) {
        // Not checked; with a null activity parseIntToString always throws NullPointerException,
        // because it reads a resource before the switch, even for unlisted codes. Texts follow the
        // Activity's current locale.
        this.activity = activity;
    }

    /** 
     * 编码解析为相应的错误信息
     * @param code 错误返回码
     * @return 错误信息
     */
    public String parseIntToString(int code) { 
        String defaultString = activity.getString(R.string.ERROR_DEFAULT_ERRORCODE);
        String str;
        // Labels are exact signed int values, listed in ascending order for reading only; order
        // does not affect matching and a duplicate label will not compile. A code held as an
        // unsigned 32-bit number must be cast to int first: 3758102273 becomes -536865023.
        switch (code) {
        // Codes run from -536865023 up to -536860348 with many gaps; a value in a gap, e.g.
        // -536865000, falls to default and shows as "-536865000".
        case -536865023:
            str = activity.getString(R.string.AlarmQueryTimeMustBetweenThisYear);
            break;// 查询报警的时间不在本年
        case -536865022:
            str = activity.getString(R.string.AlarmQueryTimeMustBetweenThisMonth);
            break;// 查询报警的时间不在本月
        // By their resource names, each request has Exception, IOException and
        // XmlPullParserException codes, mostly adjacent, e.g. -536864084 to -536864082 here.
        case -536864084:
            str = activity.getString(R.string.ERROR_WEBSERVICES_addOrDelFavoriteList_Exception);
            break;
        case -536864083:
            str = activity.getString(R.string.ERROR_WEBSERVICES_addOrDelFavoriteList_IOException);
            break;
        case -536864082:
            str = activity.getString(R.string.ERROR_WEBSERVICES_addOrDelFavoriteList_XmlPullParserException);
            break;
        case -536864081:
            str = activity.getString(R.string.ERROR_WEBSERVICES_getFavoriteList_Exception);
            break;// 获取收藏夹异常
        case -536864080:
            str = activity.getString(R.string.ERROR_WEBSERVICES_getFavoriteList_IOException);
            break;// 获取收藏夹IO异常
        case -536864079:
            str = activity.getString(R.string.ERROR_WEBSERVICES_getFavoriteList_XmlPullParserException);
            break;// 获取收藏夹xml解析异常
        // getPUList codes are split: -536864063 and -536864062 here, its Exception code at
        // -536864040.
        case -536864063:
            str = activity.getString(R.string.ERROR_WEBSERVICES_getPUList_XmlPullParserException);
            break;// 得到pu列表xml解析异常
        case -536864062:
            str = activity.getString(R.string.ERROR_WEBSERVICES_getPUList_IOException);
            break;// 得到PU列表IO异常
        case -536864061:
            str = activity.getString(R.string.ERROR_WEBSERVICES_getCameraList_IOException);
            break;// 得到摄像机列表IOException
        case -536864060:
            str = activity.getString(R.string.ERROR_WEBSERVICES_getCameraList_XmlPullParserException);
            break;// 得到摄像机列表xml解析异常
        case -536864059:
            str = activity.getString(R.string.ERROR_WEBSERVICES_getCameraList_Exception);
            break;// 得到摄像机列表异常
        case -536864058:
            str = activity.getString(R.string.ERROR_WEBSERVICES_getCurOneAlarmList_Exception);
            break;// 得到行政区域下报警列表异常
        case -536864057:
            str = activity.getString(R.string.ERROR_WEBSERVICES_getCurOneAlarmList_IOException);
            break;// 得到行政区域下报警列表IOException
        case -536864056:
            str = activity.getString(R.string.ERROR_WEBSERVICES_getCurOneAlarmList_XmlPullParserException);
            break;// 得到行政区域下报警列表xml解析异常
        case -536864055:
            str = activity.getString(R.string.ERROR_WEBSERVICES_getCurExceptionList_Exception);
            break;// 得到当前异常列表异常
        case -536864054:
            str = activity.getString(R.string.ERROR_WEBSERVICES_getCurExceptionList_IOException);
            break;// 得到当前异常列表IOException
        case -536864053:
            str = activity.getString(R.string.ERROR_WEBSERVICES_getCurExceptionList_XmlPullParserException);
            break;// 得到当前异常列表xml解析异常
        case -536864052:
            str = activity.getString(R.string.ERROR_WEBSERVICES_getCurAlarmList_Exception);
            break;// 得到当前告警列表异常
        case -536864051:
            str = activity.getString(R.string.ERROR_WEBSERVICES_getCurAlarmList_IOException);
            break;// 得到当前告警列表IOException
        case -536864050:
            str = activity.getString(R.string.ERROR_WEBSERVICES_getCurAlarmList_XmlPullParserException);
            break;// 得到当前告警列表xml解析异常
        // getOfficeList XmlPullParserException is -536864041, while its Exception and IOException
        // codes are -536864023 and -536864022.
        case -536864041:
            str = activity.getString(R.string.ERROR_WEBSERVICES_getOfficeList_XmlPullParserException);
            break;// 获取可用区域xml解析异常
        case -536864040:
            str = activity.getString(R.string.ERROR_WEBSERVICES_getPUList_Exception);
            break;// 得到PU列表异常
        case -536864039:
            str = activity.getString(R.string.ERROR_OF_QUERY_PLATFORM_CONFIGURATION);
            break;
        case -536864038:
            str = activity.getString(R.string.NO_RECORD_OF_CURRENT_CAMERA);
            break;
        case -536864037:
            str = activity.getString(R.string.NO_CURRENT_ALARM_OF_SOME_CAMERA);
            break;
        // Wrong user name has several codes (-536864036, -536864014, -536864009 to -536864007);
        // each keeps its own resource, keyed by the request in its name.
        case -536864036:
            str = activity.getString(R.string.ERROR_USERNAME_WRONG);
            break;// 用户名错误
        case -536864035:
            // Session timeout also has several codes: -536864035, -536864013, -536864006 to
            // -536864004 and -536861424, each with its own resource.
            str = activity.getString(R.string.ERROR_SESSION_OUT);
            break;// Session过时
        case -536864034:
            str = activity.getString(R.string.NO_CAMERA_IN_FAVORITE);
            break;// 收藏夹没有摄像机
        case -536864030:
            str = activity.getString(R.string.ERROR_WEBSERVICES_LOGIN_XmlPullParserException);
            break;
        case -536864029:
            str = activity.getString(R.string.ERROR_WEBSERVICES_getRecorderList_Exception);
            break;// 得到记录仪列表异常
        case -536864028:
            str = activity.getString(R.string.ERROR_WEBSERVICES_getRecorderList_IOException);
            break;// 得到记录仪列表IO异常
        case -536864027:
            str = activity.getString(R.string.ERROR_WEBSERVICES_getRecorderList_XmlPullParserException);
            break;
        case -536864026:
            str = activity.getString(R.string.ERROR_WEBSERVICES_SENDHEART_Exception);
            break;// 发送心跳异常
        case -536864025:
            str = activity.getString(R.string.ERROR_WEBSERVICES_SENDHEART_IOException);
            break;// 发送心跳IO异常
        case -536864024:
            str = activity.getString(R.string.ERROR_WEBSERVICES_SENDHEART_XmlPullParserException);
            break;// 发送心跳xml解析异常
        case -536864023:
            str = activity.getString(R.string.ERROR_WEBSERVICES_getOfficeList_Exception);
            break;
        case -536864022:
            str = activity.getString(R.string.ERROR_WEBSERVICES_getOfficeList_IOException);
            break;
        case -536864019:
            str = activity.getString(R.string.TERMINAL_TIME_EXIST_BEFORE_START_TIME);
            break;
        case -536864018:
            str = activity.getString(R.string.FORMAT_OF_TERMINAL_TIME_WRONG);
            break;
        case -536864017:
            str = activity.getString(R.string.FORMAT_OF_START_TIME_WRONG);
            break;
        case -536864016:
            str = activity.getString(R.string.TERMINAL_TIME_EMPTY);
            break;
        case -536864015:
            str = activity.getString(R.string.START_TIME_EMPTY);
            break;
        case -536864014:
            str = activity.getString(R.string.ERROR_GET_RECORDER_USERNAME_WRONG);
            break;
        case -536864013:
            str = activity.getString(R.string.ERROR_GET_RECORDER_SESSION_TIMEOUT);
            break;
        case -536864011:
            str = activity.getString(R.string.ERROR_WEBSERVICES_LOGIN_Exception);
            break;
        // Login codes are split too: -536864011, -536864010 and the XmlPullParserException code
        // -536864030.
        case -536864010:
            str = activity.getString(R.string.ERROR_WEBSERVICES_LOGIN_IOException);
            break;
        case -536864009:
            str = activity.getString(R.string.ERROR_GET_OFFICE_USERNAME_WRONG);
            break;
        case -536864008:
            str = activity.getString(R.string.ERROR_GET_PU_USERNAME_WRONG);
            break;
        case -536864007:
            str = activity.getString(R.string.ERROR_GET_CAMERA_USERNAME_WRONG);
            break;
        case -536864006:
            str = activity.getString(R.string.ERROR_GET_OFFICE_SESSION_TIMEOUT);
            break;
        case -536864005:
            str = activity.getString(R.string.ERROR_GET_PU_SESSION_TIMEOUT);
            break;
        case -536864004:
            str = activity.getString(R.string.ERROR_GET_CAMERA_SESSION_TIMEOUT);
            break;
        // This code shows the generic error text; unlisted codes do not, they show their digits.
        case -536864003:
            str = activity.getString(R.string.ERROR_DEFAULT_ERRORCODE);
            break;
        case -536864002:
            str = activity.getString(R.string.ERROR_FAILED_CONNECT_TO_CMS);
            break;
        case -536864001:
            str = activity.getString(R.string.ERROR_USERNAME_OR_PASSWORD_IS_NULL);
            break;
        case -536862717:
            str = activity.getString(R.string.ERROR_PROTOCOL_PARSE);// 消息解析失败
            break;
        case -536862189:
            str = activity.getString(R.string.ERROR_CLIENT_LOGIN);
            break;
        case -536862188:
            str = activity.getString(R.string.ERROR_RELOGIN_TIMEOUT);
            break;
        case -536862186:
            str = activity.getString(R.string.ERROR_SERVER_NOT_CONNECT);
            break;
        case -536862170:
            str = activity.getString(R.string.ERROR_UNREACHED);
            break;
        case -536861951:
            str = activity.getString(R.string.ERROR_ACCESS_DATABASE);
            break;
        case -536861950:
            str = activity.getString(R.string.ERROR_NO_RECORD);
            break;
        case -536861949:
            str = activity.getString(R.string.ERROR_KEY_CONFLICT);
            break;
        case -536861947:
            str = activity.getString(R.string.ERROR_SERVER_LOGINED);
            break;
        case -536861936:
            str = activity.getString(R.string.ERROR_USER_SUSPEND);
            break;
        case -536861935:
            str = activity.getString(R.string.ERROR_NO_AUTHORITY);
            break;
        case -536861934:
            str = activity.getString(R.string.ERROR_NO_USER);
            break;
        case -536861933:
            str = activity.getString(R.string.ERROR_INVALID_PWD);
            break;
        case -536861932:
            str = activity.getString(R.string.ERROR_MAX_LOGINED);
            break;
        case -536861931:
            str = activity.getString(R.string.ERROR_SESSION_EXIST);
            break;
        case -536861930:
            str = activity.getString(R.string.ERROR_SESSION_NULL);
            break;
        case -536861929:
            str = activity.getString(R.string.ERROR_USERINFO_NULL);
            break;
        case -536861928:
            str = activity.getString(R.string.ERROR_USER_LOGINING);
            break;
        case -536861927:
            str = activity.getString(R.string.ERROR_MAX_GROUP_LOGIN);
            break;
        case -536861920:
            str = activity.getString(R.string.ERROR_USER_NAME_REPEATED);
            break;
        case -536861919:
            str = activity.getString(R.string.ERROR_MAX_USER_COUNT);
            break;
        case -536861918:
            str = activity.getString(R.string.ERROR_GROUP_NAME_REPEQTED);
            break;
        case -536861917:
            str = activity.getString(R.string.ERROR_NEED_MAC_BOUND);
            break;
        case -536861916:
            str = activity.getString(R.string.ERROR_NEED_USBKEY_BOUND);
            break;
        case -536861915:
            str = activity.getString(R.string.ERROR_CLIENT_FAULT);
            break;
        case -536861913:
            str = activity.getString(R.string.ERROR_ENTERPRISE_PREFIX_REPEATED);
            break;
        case -536861912:
            str = activity.getString(R.string.ERROR_ENTERPRISE_NAME_REPEATED);
            break;
        case -536861911:
            str = activity.getString(R.string.ERROR_ENTERPRISE_ADMIN_EXIST);
            break;
        case -536861900:
            str = activity.getString(R.string.ERROR_USBKEY_HAVE_BOUND);
            break;
        case -536861861:
            str = activity.getString(R.string.ERROR_OLDVERSION_CANNOT_USED);
            break;// 旧版本无法使用此接口
        case -536861695:
            str = activity.getString(R.string.ERROR_BUFFER_NOT_ENOUGH);
            break;
        case -536861613:
            str = activity.getString(R.string.ERROR_USERLOCK);
            break;
        case -536861610:
            str = activity.getString(R.string.ERROR_MACLOCK);
            break;
        case -536861437:
            str = activity.getString(R.string.ERROR_SERVER_NOT_SUPPORT);
            break;
        case -536861424:
            str = activity.getString(R.string.ERROR_SESSION_TIMEOUT);
            break;
        case -536861408:
            str = activity.getString(R.string.ERROR_PU_OFFLINE);
            break;
        case -536860365:
            str = activity.getString(R.string.ERROR_USER_CANNOT_CHANGE_OFFICE);
            break;
        case -536860364:
            str = activity.getString(R.string.ERROR_MAX_FACTORY_DEVICE_LIMITED);
            break;
        case -536860348:
            str = activity.getString(R.string.ERROR_ADC_CUSTOM_NOT_EXIST);
            break;
        // 0 is the only non-negative case; a positive code such as 5 is unlisted and shows as "5".
        case 0:
            str = activity.getString(R.string.SUCCESS);
            break;
        // Never null or empty; an unlisted code yields its signed decimal form, so the caller gets
        // the raw number in place of a message.
        default:
            str = String.valueOf(code);
            break;
        }
        return str;
    }
}
