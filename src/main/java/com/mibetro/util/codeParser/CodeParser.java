/*
 * Translates numeric result and error codes into user-facing messages drawn from the string
 * resources of the Activity given to the constructor. One large switch in parseIntToString
 * compares the code against Consts constants covering query-time checks, per-call web-service
 * failures, login and session states, server-side refusals and plain success, and resolves the
 * matching R.string entry through that Activity. Codes outside the list are echoed as decimal
 * text. The instance keeps no state beyond the Activity, so one parser can serve any number of
 * codes.
 */
package com.mibetro.util.codeParser;

import android.app.Activity;

import com.mibetro.R;
import com.mibetro.util.Consts;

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
        // Nothing is validated; a null Activity is accepted here and fails with a
        // NullPointerException at the first getString call in parseIntToString.
        this.activity = activity;
    }

    /** 
     * 编码解析为相应的错误信息
     * @param code 错误返回码
     * @return 错误信息
     */
    public String parseIntToString(int code) { 
        String defaultString = activity.getString(R.string.ERROR_DEFAULT_ERRORCODE);
        // Has no initial value; the compiler accepts the final return only because every case and
        // the default set it, so a new case that forgets the assignment is rejected at compile
        // time.
        String str;
        // Every case ends in break; removing one lets control fall into the next case and
        // overwrite str with that case's message. Java requires each label to be a distinct
        // compile-time constant, so if two Consts codes share a value this switch stops compiling,
        // which keeps the mapping one-to-one.
        switch (code) {
        // Only the message is chosen here; this method performs no date check of its own.
        case Consts.AlarmQueryTimeMustBetweenThisYear:
            str = activity.getString(R.string.AlarmQueryTimeMustBetweenThisYear);
            break;// 查询报警的时间不在本年
        case Consts.AlarmQueryTimeMustBetweenThisMonth:
            str = activity.getString(R.string.AlarmQueryTimeMustBetweenThisMonth);
            break;// 查询报警的时间不在本月
        // From here most web-service codes come in families named after one call and one exception
        // type: Exception, IOException and XmlPullParserException. Each member has its own
        // resource entry rather than a shared one.
        case Consts.ERROR_WEBSERVICES_addOrDelFavoriteList_Exception:
            str = activity.getString(R.string.ERROR_WEBSERVICES_addOrDelFavoriteList_Exception);
            break;
        case Consts.ERROR_WEBSERVICES_addOrDelFavoriteList_IOException:
            str = activity.getString(R.string.ERROR_WEBSERVICES_addOrDelFavoriteList_IOException);
            break;
        case Consts.ERROR_WEBSERVICES_addOrDelFavoriteList_XmlPullParserException:
            str = activity.getString(R.string.ERROR_WEBSERVICES_addOrDelFavoriteList_XmlPullParserException);
            break;
        case Consts.ERROR_WEBSERVICES_getFavoriteList_Exception:
            str = activity.getString(R.string.ERROR_WEBSERVICES_getFavoriteList_Exception);
            break;// 获取收藏夹异常
        case Consts.ERROR_WEBSERVICES_getFavoriteList_IOException:
            str = activity.getString(R.string.ERROR_WEBSERVICES_getFavoriteList_IOException);
            break;// 获取收藏夹IO异常
        case Consts.ERROR_WEBSERVICES_getFavoriteList_XmlPullParserException:
            str = activity.getString(R.string.ERROR_WEBSERVICES_getFavoriteList_XmlPullParserException);
            break;// 获取收藏夹xml解析异常
        // Families are not kept together: getPUList entries sit here and further down, and
        // getOfficeList is split the same way. Position has no effect on matching, so search for a
        // code by name, not by its neighbours.
        case Consts.ERROR_WEBSERVICES_getPUList_XmlPullParserException:
            str = activity.getString(R.string.ERROR_WEBSERVICES_getPUList_XmlPullParserException);
            break;// 得到pu列表xml解析异常
        case Consts.ERROR_WEBSERVICES_getPUList_IOException:
            str = activity.getString(R.string.ERROR_WEBSERVICES_getPUList_IOException);
            break;// 得到PU列表IO异常
        case Consts.ERROR_WEBSERVICES_getCameraList_IOException:
            str = activity.getString(R.string.ERROR_WEBSERVICES_getCameraList_IOException);
            break;// 得到摄像机列表IOException
        case Consts.ERROR_WEBSERVICES_getCameraList_XmlPullParserException:
            str = activity.getString(R.string.ERROR_WEBSERVICES_getCameraList_XmlPullParserException);
            break;// 得到摄像机列表xml解析异常
        case Consts.ERROR_WEBSERVICES_getCameraList_Exception:
            str = activity.getString(R.string.ERROR_WEBSERVICES_getCameraList_Exception);
            break;// 得到摄像机列表异常
        case Consts.ERROR_WEBSERVICES_getCurOneAlarmList_Exception:
            str = activity.getString(R.string.ERROR_WEBSERVICES_getCurOneAlarmList_Exception);
            break;// 得到行政区域下报警列表异常
        case Consts.ERROR_WEBSERVICES_getCurOneAlarmList_IOException:
            str = activity.getString(R.string.ERROR_WEBSERVICES_getCurOneAlarmList_IOException);
            break;// 得到行政区域下报警列表IOException
        case Consts.ERROR_WEBSERVICES_getCurOneAlarmList_XmlPullParserException:
            str = activity.getString(R.string.ERROR_WEBSERVICES_getCurOneAlarmList_XmlPullParserException);
            break;// 得到行政区域下报警列表xml解析异常
        case Consts.ERROR_WEBSERVICES_getCurExceptionList_Exception:
            str = activity.getString(R.string.ERROR_WEBSERVICES_getCurExceptionList_Exception);
            break;// 得到当前异常列表异常
        case Consts.ERROR_WEBSERVICES_getCurExceptionList_IOException:
            str = activity.getString(R.string.ERROR_WEBSERVICES_getCurExceptionList_IOException);
            break;// 得到当前异常列表IOException
        case Consts.ERROR_WEBSERVICES_getCurExceptionList_XmlPullParserException:
            str = activity.getString(R.string.ERROR_WEBSERVICES_getCurExceptionList_XmlPullParserException);
            break;// 得到当前异常列表xml解析异常
        case Consts.ERROR_WEBSERVICES_getCurAlarmList_Exception:
            str = activity.getString(R.string.ERROR_WEBSERVICES_getCurAlarmList_Exception);
            break;// 得到当前告警列表异常
        case Consts.ERROR_WEBSERVICES_getCurAlarmList_IOException:
            str = activity.getString(R.string.ERROR_WEBSERVICES_getCurAlarmList_IOException);
            break;// 得到当前告警列表IOException
        case Consts.ERROR_WEBSERVICES_getCurAlarmList_XmlPullParserException:
            str = activity.getString(R.string.ERROR_WEBSERVICES_getCurAlarmList_XmlPullParserException);
            break;// 得到当前告警列表xml解析异常
        case Consts.ERROR_WEBSERVICES_getOfficeList_XmlPullParserException:
            str = activity.getString(R.string.ERROR_WEBSERVICES_getOfficeList_XmlPullParserException);
            break;// 获取可用区域xml解析异常
        case Consts.ERROR_WEBSERVICES_getPUList_Exception:
            str = activity.getString(R.string.ERROR_WEBSERVICES_getPUList_Exception);
            break;// 得到PU列表异常
        // These three and NO_CAMERA_IN_FAVORITE below lack the ERROR_ prefix yet are handled
        // exactly like the error codes, so the returned text alone does not show whether a code
        // means failure.
        case Consts.ERROR_OF_QUERY_PLATFORM_CONFIGURATION:
            str = activity.getString(R.string.ERROR_OF_QUERY_PLATFORM_CONFIGURATION);
            break;
        case Consts.NO_RECORD_OF_CURRENT_CAMERA:
            str = activity.getString(R.string.NO_RECORD_OF_CURRENT_CAMERA);
            break;
        case Consts.NO_CURRENT_ALARM_OF_SOME_CAMERA:
            str = activity.getString(R.string.NO_CURRENT_ALARM_OF_SOME_CAMERA);
            break;
        // These two are general codes; per-lookup variants for recorder, office, PU and camera
        // appear further down and resolve to separate resources.
        case Consts.ERROR_USERNAME_WRONG:
            str = activity.getString(R.string.ERROR_USERNAME_WRONG);
            break;// 用户名错误
        case Consts.ERROR_SESSION_OUT:
            str = activity.getString(R.string.ERROR_SESSION_OUT);
            break;// Session过时
        case Consts.NO_CAMERA_IN_FAVORITE:
            str = activity.getString(R.string.NO_CAMERA_IN_FAVORITE);
            break;// 收藏夹没有摄像机
        case Consts.ERROR_WEBSERVICES_LOGIN_XmlPullParserException:
            str = activity.getString(R.string.ERROR_WEBSERVICES_LOGIN_XmlPullParserException);
            break;
        case Consts.ERROR_WEBSERVICES_getRecorderList_Exception:
            str = activity.getString(R.string.ERROR_WEBSERVICES_getRecorderList_Exception);
            break;// 得到记录仪列表异常
        case Consts.ERROR_WEBSERVICES_getRecorderList_IOException:
            str = activity.getString(R.string.ERROR_WEBSERVICES_getRecorderList_IOException);
            break;// 得到记录仪列表IO异常
        case Consts.ERROR_WEBSERVICES_getRecorderList_XmlPullParserException:
            str = activity.getString(R.string.ERROR_WEBSERVICES_getRecorderList_XmlPullParserException);
            break;
        case Consts.ERROR_WEBSERVICES_SENDHEART_Exception:
            str = activity.getString(R.string.ERROR_WEBSERVICES_SENDHEART_Exception);
            break;// 发送心跳异常
        case Consts.ERROR_WEBSERVICES_SENDHEART_IOException:
            str = activity.getString(R.string.ERROR_WEBSERVICES_SENDHEART_IOException);
            break;// 发送心跳IO异常
        case Consts.ERROR_WEBSERVICES_SENDHEART_XmlPullParserException:
            str = activity.getString(R.string.ERROR_WEBSERVICES_SENDHEART_XmlPullParserException);
            break;// 发送心跳xml解析异常
        case Consts.ERROR_WEBSERVICES_getOfficeList_Exception:
            str = activity.getString(R.string.ERROR_WEBSERVICES_getOfficeList_Exception);
            break;
        case Consts.ERROR_WEBSERVICES_getOfficeList_IOException:
            str = activity.getString(R.string.ERROR_WEBSERVICES_getOfficeList_IOException);
            break;
        // Five codes for start and end time input: two empty checks, two format checks and an end
        // time before the start. Each is a separate label with its own resource.
        case Consts.TERMINAL_TIME_EXIST_BEFORE_START_TIME:
            str = activity.getString(R.string.TERMINAL_TIME_EXIST_BEFORE_START_TIME);
            break;
        case Consts.FORMAT_OF_TERMINAL_TIME_WRONG:
            str = activity.getString(R.string.FORMAT_OF_TERMINAL_TIME_WRONG);
            break;
        case Consts.FORMAT_OF_START_TIME_WRONG:
            str = activity.getString(R.string.FORMAT_OF_START_TIME_WRONG);
            break;
        case Consts.TERMINAL_TIME_EMPTY:
            str = activity.getString(R.string.TERMINAL_TIME_EMPTY);
            break;
        case Consts.START_TIME_EMPTY:
            str = activity.getString(R.string.START_TIME_EMPTY);
            break;
        // Per-lookup username and session-timeout codes: recorder here, then office, PU and camera
        // below. Adding another lookup needs a new Consts constant, a new string resource and a
        // new case, since none of these share a message.
        case Consts.ERROR_GET_RECORDER_USERNAME_WRONG:
            str = activity.getString(R.string.ERROR_GET_RECORDER_USERNAME_WRONG);
            break;
        case Consts.ERROR_GET_RECORDER_SESSION_TIMEOUT:
            str = activity.getString(R.string.ERROR_GET_RECORDER_SESSION_TIMEOUT);
            break;
        case Consts.ERROR_WEBSERVICES_LOGIN_Exception:
            str = activity.getString(R.string.ERROR_WEBSERVICES_LOGIN_Exception);
            break;
        case Consts.ERROR_WEBSERVICES_LOGIN_IOException:
            str = activity.getString(R.string.ERROR_WEBSERVICES_LOGIN_IOException);
            break;
        case Consts.ERROR_GET_OFFICE_USERNAME_WRONG:
            str = activity.getString(R.string.ERROR_GET_OFFICE_USERNAME_WRONG);
            break;
        case Consts.ERROR_GET_PU_USERNAME_WRONG:
            str = activity.getString(R.string.ERROR_GET_PU_USERNAME_WRONG);
            break;
        case Consts.ERROR_GET_CAMERA_USERNAME_WRONG:
            str = activity.getString(R.string.ERROR_GET_CAMERA_USERNAME_WRONG);
            break;
        case Consts.ERROR_GET_OFFICE_SESSION_TIMEOUT:
            str = activity.getString(R.string.ERROR_GET_OFFICE_SESSION_TIMEOUT);
            break;
        case Consts.ERROR_GET_PU_SESSION_TIMEOUT:
            str = activity.getString(R.string.ERROR_GET_PU_SESSION_TIMEOUT);
            break;
        case Consts.ERROR_GET_CAMERA_SESSION_TIMEOUT:
            str = activity.getString(R.string.ERROR_GET_CAMERA_SESSION_TIMEOUT);
            break;
        // This label matches only the code equal to Consts.ERROR_DEFAULT_ERRORCODE. An unknown
        // code never reaches it; it goes to the default branch and is shown as digits, so this
        // generic message appears only when that exact code is passed.
        case Consts.ERROR_DEFAULT_ERRORCODE:
            str = activity.getString(R.string.ERROR_DEFAULT_ERRORCODE);
            break;
        // Connection and login failures start here; each keeps its own string and none falls back
        // to the generic message.
        case Consts.ERROR_FAILED_CONNECT_TO_CMS:
            str = activity.getString(R.string.ERROR_FAILED_CONNECT_TO_CMS);
            break;
        case Consts.ERROR_USERNAME_OR_PASSWORD_IS_NULL:
            str = activity.getString(R.string.ERROR_USERNAME_OR_PASSWORD_IS_NULL);
            break;
        case Consts.ERROR_PROTOCOL_PARSE:
            str = activity.getString(R.string.ERROR_PROTOCOL_PARSE);// 消息解析失败
            break;
        case Consts.ERROR_CLIENT_LOGIN:
            str = activity.getString(R.string.ERROR_CLIENT_LOGIN);
            break;
        // From here the codes are named for server, database, account, session and binding
        // outcomes. Their order carries no meaning; a code added anywhere in the switch behaves
        // the same.
        case Consts.ERROR_RELOGIN_TIMEOUT:
            str = activity.getString(R.string.ERROR_RELOGIN_TIMEOUT);
            break;
        case Consts.ERROR_SERVER_NOT_CONNECT:
            str = activity.getString(R.string.ERROR_SERVER_NOT_CONNECT);
            break;
        case Consts.ERROR_UNREACHED:
            str = activity.getString(R.string.ERROR_UNREACHED);
            break;
        case Consts.ERROR_ACCESS_DATABASE:
            str = activity.getString(R.string.ERROR_ACCESS_DATABASE);
            break;
        case Consts.ERROR_NO_RECORD:
            str = activity.getString(R.string.ERROR_NO_RECORD);
            break;
        case Consts.ERROR_KEY_CONFLICT:
            str = activity.getString(R.string.ERROR_KEY_CONFLICT);
            break;
        case Consts.ERROR_SERVER_LOGINED:
            str = activity.getString(R.string.ERROR_SERVER_LOGINED);
            break;
        case Consts.ERROR_USER_SUSPEND:
            str = activity.getString(R.string.ERROR_USER_SUSPEND);
            break;
        case Consts.ERROR_NO_AUTHORITY:
            str = activity.getString(R.string.ERROR_NO_AUTHORITY);
            break;
        case Consts.ERROR_NO_USER:
            str = activity.getString(R.string.ERROR_NO_USER);
            break;
        case Consts.ERROR_INVALID_PWD:
            str = activity.getString(R.string.ERROR_INVALID_PWD);
            break;
        case Consts.ERROR_MAX_LOGINED:
            str = activity.getString(R.string.ERROR_MAX_LOGINED);
            break;
        case Consts.ERROR_SESSION_EXIST:
            str = activity.getString(R.string.ERROR_SESSION_EXIST);
            break;
        case Consts.ERROR_SESSION_NULL:
            str = activity.getString(R.string.ERROR_SESSION_NULL);
            break;
        case Consts.ERROR_USERINFO_NULL:
            str = activity.getString(R.string.ERROR_USERINFO_NULL);
            break;
        case Consts.ERROR_USER_LOGINING:
            str = activity.getString(R.string.ERROR_USER_LOGINING);
            break;
        case Consts.ERROR_MAX_GROUP_LOGIN:
            str = activity.getString(R.string.ERROR_MAX_GROUP_LOGIN);
            break;
        case Consts.ERROR_USER_NAME_REPEATED:
            str = activity.getString(R.string.ERROR_USER_NAME_REPEATED);
            break;
        case Consts.ERROR_MAX_USER_COUNT:
            str = activity.getString(R.string.ERROR_MAX_USER_COUNT);
            break;
        case Consts.ERROR_GROUP_NAME_REPEQTED:
            str = activity.getString(R.string.ERROR_GROUP_NAME_REPEQTED);
            break;
        case Consts.ERROR_NEED_MAC_BOUND:
            str = activity.getString(R.string.ERROR_NEED_MAC_BOUND);
            break;
        case Consts.ERROR_NEED_USBKEY_BOUND:
            str = activity.getString(R.string.ERROR_NEED_USBKEY_BOUND);
            break;
        case Consts.ERROR_CLIENT_FAULT:
            str = activity.getString(R.string.ERROR_CLIENT_FAULT);
            break;
        case Consts.ERROR_ENTERPRISE_PREFIX_REPEATED:
            str = activity.getString(R.string.ERROR_ENTERPRISE_PREFIX_REPEATED);
            break;
        case Consts.ERROR_ENTERPRISE_NAME_REPEATED:
            str = activity.getString(R.string.ERROR_ENTERPRISE_NAME_REPEATED);
            break;
        case Consts.ERROR_ENTERPRISE_ADMIN_EXIST:
            str = activity.getString(R.string.ERROR_ENTERPRISE_ADMIN_EXIST);
            break;
        case Consts.ERROR_USBKEY_HAVE_BOUND:
            str = activity.getString(R.string.ERROR_USBKEY_HAVE_BOUND);
            break;
        case Consts.ERROR_OLDVERSION_CANNOT_USED:
            str = activity.getString(R.string.ERROR_OLDVERSION_CANNOT_USED);
            break;// 旧版本无法使用此接口
        case Consts.ERROR_BUFFER_NOT_ENOUGH:
            str = activity.getString(R.string.ERROR_BUFFER_NOT_ENOUGH);
            break;
        case Consts.ERROR_USERLOCK:
            str = activity.getString(R.string.ERROR_USERLOCK);
            break;
        case Consts.ERROR_MACLOCK:
            str = activity.getString(R.string.ERROR_MACLOCK);
            break;
        case Consts.ERROR_SERVER_NOT_SUPPORT:
            str = activity.getString(R.string.ERROR_SERVER_NOT_SUPPORT);
            break;
        // ERROR_SESSION_TIMEOUT is distinct from ERROR_SESSION_OUT and the per-lookup timeout
        // codes above; each resolves to a separate resource, so the message depends on which code
        // the caller passes.
        case Consts.ERROR_SESSION_TIMEOUT:
            str = activity.getString(R.string.ERROR_SESSION_TIMEOUT);
            break;
        case Consts.ERROR_PU_OFFLINE:
            str = activity.getString(R.string.ERROR_PU_OFFLINE);
            break;
        case Consts.ERROR_USER_CANNOT_CHANGE_OFFICE:
            str = activity.getString(R.string.ERROR_USER_CANNOT_CHANGE_OFFICE);
            break;
        case Consts.ERROR_MAX_FACTORY_DEVICE_LIMITED:
            str = activity.getString(R.string.ERROR_MAX_FACTORY_DEVICE_LIMITED);
            break;
        case Consts.ERROR_ADC_CUSTOM_NOT_EXIST:
            str = activity.getString(R.string.ERROR_ADC_CUSTOM_NOT_EXIST);
            break;
        // SUCCESS goes through the same lookup as the failures, so a success code returns its
        // resource text rather than an empty or null result; the method itself does not tell
        // success from failure.
        case Consts.SUCCESS:
            str = activity.getString(R.string.SUCCESS);
            break;
        default:
            // An unlisted code returns only its decimal text: if 12345 matches no label the result
            // is "12345", with no resource lookup and no translation.
            str = String.valueOf(code);
            break;
        }
        // Never null: getString throws instead of returning null when a resource is missing, and
        // String.valueOf of an int always returns text.
        return str;
    }
}
