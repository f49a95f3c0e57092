/*
 * Defines the numbers and strings the rest of the app shares, all as public static fields of one
 * class. These cover negative server and web-service error codes, positive module, device, alarm
 * and PTZ numbers, message codes that UI handlers switch on, and key/default pairs for stored
 * settings. The storage-path fields call Environment.getExternalStorageDirectory() when the class
 * is first initialized, and synObject creates the one shared lock object. Most fields are
 * compile-time constants that javac copies into every class that reads them, so after changing a
 * value you must rebuild all users. Equal values recur both across groups and within them, so
 * check a new number against the whole file, and never put two equal constants in one switch.
 */
package com.mibetro.util;

import android.annotation.SuppressLint;
import android.os.Environment;

import com.mibetro.R;

import java.io.File;

/**
 * Holds only static fields and no methods, so callers read each value as Consts.NAME and never
 * need an instance.
 */
public class Consts {
    // 常量值定义

    public static final int SUCCESS = 0x00000000;  // 全局，一般用于查询返回
    /**
     * The codes in this block are negative ints near -536864000, so a result below zero is in this
     * family, while SUCCESS is 0. As a worked number, -536864003 written as a 32-bit hex value is
     * 0xE0001AFD.
     */
    public static final int ERROR_DEFAULT_ERRORCODE = -536864003;  // 默认错误
    public static final int ERROR_FAILED_CONNECT_TO_CMS = -536864002;  // 连接cms失败，指不能连接服务器，连接cms请求会通过服务器转发
    public static final int ERROR_USERNAME_OR_PASSWORD_IS_NULL = -536864001;  // 用户名或密码为空
    public static final int ERROR_GET_OFFICE_USERNAME_WRONG = -536864009;  // 获取组织结构的协议报文中用户名不正确
    public static final int ERROR_GET_PU_USERNAME_WRONG = -536864008;  // 获取前端设备列表的协议报文中用户名不正确
    public static final int ERROR_GET_CAMERA_USERNAME_WRONG = -536864007; // 获取摄像头状态的协议报文中用户名不正确
    public static final int ERROR_GET_OFFICE_SESSION_TIMEOUT = -536864006;  // 获取组织结构的协议报文中sessionID超时
    public static final int ERROR_GET_PU_SESSION_TIMEOUT = -536864005;  // 获取前端设备列表的协议报文中sessionID超时
    public static final int ERROR_GET_CAMERA_SESSION_TIMEOUT = -536864004;  // 获取摄像头状态的协议报文中sessionID超时
    /**
     * The recorder pair uses -536864014 and -536864013 and skips -536864010 to -536864012, because
     * the login and logout exception codes below take those three values.
     */
    public static final int ERROR_GET_RECORDER_USERNAME_WRONG = -536864014;  // 获取录像设备列表的协议报文中用户名不正确
    public static final int ERROR_GET_RECORDER_SESSION_TIMEOUT = -536864013;  // 获取录像设备的协议报文中sessionID超时
    /**
     * Each web-service request below gets a triple of codes, one per catch branch:
     * XmlPullParserException, IOException, then any other Exception. Values are not consecutive
     * inside a triple; login, for example, uses -536864030, -536864010 and -536864011.
     */
    public static final int ERROR_WEBSERVICES_LOGIN_XmlPullParserException = -536864030;//   登录pull parser exception
    public static final int ERROR_WEBSERVICES_LOGIN_IOException = -536864010;     //登录IO exception
    public static final int ERROR_WEBSERVICES_LOGIN_Exception = -536864011;       //登录其他exception

    /**
     * The logout IO and other-exception codes, -536864033 and -536864034, equal
     * PLEASE_SET_QUERY_CONDITION and NO_CAMERA_IN_FAVORITE, so a switch that handles query results
     * cannot also list these two as separate cases.
     */
    public static final int ERROR_WEBSERVICES_LOGOUT_XmlPullParserException = -536864012;   //注销pull parser exception
    public static final int ERROR_WEBSERVICES_LOGOUT_IOException = -536864033;     //注销IO exception
    public static final int ERROR_WEBSERVICES_LOGOUT_Exception = -536864034;       //注销其他exception

    /**
     * The heartbeat triple, -536864024 to -536864026, has the same values as
     * OCCUR_TERMINAL_BEFORE_START, ERROR_OF_CONFIRM_START and ERROR_OF_CONFIRM_TERMINAL further
     * down.
     */
    public static final int ERROR_WEBSERVICES_SENDHEART_XmlPullParserException = -536864024;   //心跳pull parser exception
    public static final int ERROR_WEBSERVICES_SENDHEART_IOException = -536864025;     //心跳IO exception
    public static final int ERROR_WEBSERVICES_SENDHEART_Exception = -536864026;       //心跳其他exception

    /**
     * The office-list IO and other-exception codes equal ERROR_OF_OCCUR_TERMINAL and
     * EMPTY_OF_OCCUR_TERMINAL (-536864022 and -536864023). The parser code, -536864041, stands
     * alone.
     */
    public static final int ERROR_WEBSERVICES_getOfficeList_XmlPullParserException = -536864041;   //组织查询pull parser exception
    public static final int ERROR_WEBSERVICES_getOfficeList_IOException = -536864022;     //组织查询pull IO exception
    public static final int ERROR_WEBSERVICES_getOfficeList_Exception = -536864023;       //组织查询pull 其他exception

    /**
     * The PU triple mixes ranges: -536864063 and -536864062 sit beside the camera codes, while the
     * other-exception code -536864040 sits next to the office parser code -536864041.
     */
    public static final int ERROR_WEBSERVICES_getPUList_XmlPullParserException = -536864063;   //PU查询pull parser exception
    public static final int ERROR_WEBSERVICES_getPUList_IOException = -536864062;     //PU查询pull IO exception
    public static final int ERROR_WEBSERVICES_getPUList_Exception = -536864040;       //PU查询pull 其他exception

    /**
     * The camera triple uses -536864059 to -536864061, in the order other, parser, IO. That
     * differs from the parser, IO, other order that most triples use.
     */
    public static final int ERROR_WEBSERVICES_getCameraList_XmlPullParserException = -536864060;   //摄像机查询pull parser exception
    public static final int ERROR_WEBSERVICES_getCameraList_IOException = -536864061;     //摄像机查询pull IO exception
    public static final int ERROR_WEBSERVICES_getCameraList_Exception = -536864059;       //摄像机查询pull 其他exception

    /**
     * The recorder-list triple, -536864027 to -536864029, equals EMPTY_FROM_CONFIRM,
     * CONFIRM_TERMINAL_BEFORE_START and ERROR_OF_ELAPSE_START respectively.
     */
    public static final int ERROR_WEBSERVICES_getRecorderList_XmlPullParserException = -536864027;   //元数据设备查询pull parser exception
    public static final int ERROR_WEBSERVICES_getRecorderList_IOException = -536864028;     //元数据设备查询pull IO exception
    public static final int ERROR_WEBSERVICES_getRecorderList_Exception = -536864029;       //元数据设备查询pull 其他exception

    /**
     * The current-exception triple takes -536864053 to -536864055. With the alarm triple before it
     * and the one-camera triple after it, the three fill -536864050 through -536864058 with one
     * constant each.
     */
    public static final int ERROR_WEBSERVICES_getCurExceptionList_XmlPullParserException = -536864053;   //当前异常告警查询pull parser exception
    public static final int ERROR_WEBSERVICES_getCurExceptionList_IOException = -536864054;     //当前异常告警查询pull IO exception
    public static final int ERROR_WEBSERVICES_getCurExceptionList_Exception = -536864055;       ////当前异常告警查询pull 其他exception


    /**
     * The current-alarm triple, -536864050 to -536864052, is the lowest-numbered of the three
     * alarm and exception query triples.
     */
    public static final int ERROR_WEBSERVICES_getCurAlarmList_XmlPullParserException = -536864050;   //当前告警查询pull parser exception
    public static final int ERROR_WEBSERVICES_getCurAlarmList_IOException = -536864051;     //当前告警查询pull IO exception
    public static final int ERROR_WEBSERVICES_getCurAlarmList_Exception = -536864052;       ////当前告警查询pull 其他exception

    public static final int ERROR_WEBSERVICES_getCurOneAlarmList_XmlPullParserException = -536864056;   //单个摄像机当前告警查询pull parser exception
    public static final int ERROR_WEBSERVICES_getCurOneAlarmList_IOException = -536864057;     //单个摄像机当前告警查询pull IO exception
    public static final int ERROR_WEBSERVICES_getCurOneAlarmList_Exception = -536864058;       ////单个摄像机当前告警查询pull 其他exception

    /**
     * The favorite-list, add-or-delete and alarm-linkage-record triples together run from
     * -536864079 to -536864087 without gaps. Each is in parser, IO, other order.
     */
    public static final int ERROR_WEBSERVICES_getFavoriteList_XmlPullParserException = -536864079;   //收藏列表查询pull parser exception
    public static final int ERROR_WEBSERVICES_getFavoriteList_IOException = -536864080;     //收藏列表查询pull IO exception
    public static final int ERROR_WEBSERVICES_getFavoriteList_Exception = -536864081;       //收藏列表查询pull 其他exception

    public static final int ERROR_WEBSERVICES_addOrDelFavoriteList_XmlPullParserException = -536864082;   //收藏增加或删除查询pull parser exception
    public static final int ERROR_WEBSERVICES_addOrDelFavoriteList_IOException = -536864083;     //收藏增加或删除查询pull IO exception
    public static final int ERROR_WEBSERVICES_addOrDelFavoriteList_Exception = -536864084;       //收藏增加或删除查询pull 其他exception

    public static final int ERROR_WEBSERVICES_getAlarmLinkageRecordList_XmlPullParserException = -536864085;   //报警联动录像列表查询pull parser exception
    public static final int ERROR_WEBSERVICES_getAlarmLinkageRecordList_IOException = -536864086;     //报警联动录像增查询pull IO exception
    public static final int ERROR_WEBSERVICES_getAlarmLinkageRecordList_Exception = -536864087;       //报警联动录像查询pull 其他exception


    /**
     * These network failure codes are positive (50000 to 50004), unlike the negative server codes
     * above. A test such as code < 0 does not catch them.
     */
    public static final int EXCEPTION_NETWORK = 50000;
    public static final int EXCEPTION_SOCKET_CREATE = 50001;
    public static final int EXCEPTION_IO = 50002;
    public static final int EXCEPTION_UnknownHost = 50003;
    public static final int EXCEPTION_SocketTimeout = 50004;

    //文件存取错误
    public static final int ERROR_READ_ENDOF_STREAM = 50005;
    /**
     * With ERROR_READ_ENDOF_STREAM at 50005, this value continues the run, so 50000 through 50006
     * hold one constant each.
     */
    public static final int ERROR_READ_DATANUMBER_ZERO = 50006;


    /**
     * Together with the occur, confirm and elapse codes below, these validation results fill
     * -536864015 through -536864032 with one constant each. Several of those values equal
     * web-service exception codes above, e.g. -536864030 is both ERROR_OF_ELAPSE_TERMINAL and the
     * login parser code.
     */
    public static final int FORMAT_OF_START_TIME_WRONG = -536864017; // 开始时间格式不正确
    public static final int FORMAT_OF_TERMINAL_TIME_WRONG = -536864018; // 结束时间格式不正确
    public static final int START_TIME_EMPTY = -536864015; // 开始时间为空
    public static final int TERMINAL_TIME_EMPTY = -536864016; // 结束时间为空
    public static final int EMPTY_OF_OCCUR_START = -536864021; // 持续设置中有开始时间为空
    public static final int EMPTY_OF_OCCUR_TERMINAL = -536864023; // 持续设置中有结束时间为空

    /**
     * At -536864039 this is the highest of the run -536864033 to -536864039. The other members are
     * the session, user-name, favorite and no-record codes nearby.
     */
    public static final int ERROR_OF_QUERY_PLATFORM_CONFIGURATION = -536864039; // 查询平台配置失败
    public static final int TERMINAL_TIME_EXIST_BEFORE_START_TIME = -536864019; // 结束时间早于开始时间
    public static final int OCCUR_TERMINAL_BEFORE_START = -536864024; // 持续设置中结束时间早于开始时间
    public static final int ERROR_OF_OCCUR_TERMINAL = -536864022; // 持续设置结束时间不正确
    public static final int ERROR_OF_OCCUR_START = -536864020; // 持续设置开始时间不正确

    /**
     * Elapse codes use -536864029 to -536864032 and confirm codes use -536864025 to -536864028.
     * Each set holds a start, a terminal, an empty and an order check.
     */
    public static final int ERROR_OF_ELAPSE_TERMINAL = -536864030; // 经过设置终点不在地图中
    public static final int ERROR_OF_CONFIRM_START = -536864025; // 确认开始和结束故障起点与终点值不正确
    public static final int ERROR_OF_CONFIRM_TERMINAL = -536864026; // 确认开始和结束故障起点与终点值不正确

    public static final int ERROR_OF_ELAPSE_START = -536864029; // 经过设置起点不在地图中
    public static final int ELAPSE_TERMINAL_BEFORE_START = -536864032; // 经过设置起点在终点后
    public static final int CONFIRM_TERMINAL_BEFORE_START = -536864028; // 确认故障起点在终点后
    public static final int EMPTY_FROM_ELAPSE = -536864031;
    public static final int EMPTY_FROM_CONFIRM = -536864027;

    /**
     * These two generic protocol codes sit at -536864036 and -536864035. The other per-request
     * user-name and session codes above use values between -536864001 and -536864014.
     */
    public static final int ERROR_USERNAME_WRONG = -536864036; // 报文中用户名不正确
    public static final int ERROR_SESSION_OUT = -536864035; // 报文中session过期

    public static final int NO_CURRENT_ALARM_OF_SOME_CAMERA = -536864037; // 某个摄像头暂时没有告警
    public static final int NO_RECORD_OF_CURRENT_CAMERA = -536864038; // 该摄像头暂时没有一条事故录像
    public static final int PLEASE_SET_QUERY_CONDITION = -536864033; // 请输入查询条件
    public static final int NO_CAMERA_IN_FAVORITE = -536864034; // 收藏夹中没有摄像头
    /**
     * The alarm-linkage results are consecutive, from -536864100 down to -536864103, well apart
     * from the -53686400x to -53686408x codes above.
     */
    public static final int AlarmLinkageRecord = -536864100;
    public static final int ExceptionNotSupportRecorder = -536864101;
    public static final int AlarmLinkageRecorderIsZero = -536864102;
    public static final int AlarmLinkageCommonError = -536864103;
    /**
     * The year and month limits sit in a separate block, at -536865023 and -536865022.
     */
    public static final int AlarmQueryTimeMustBetweenThisYear = -536865023;//查询时间必须在今年内
    public static final int AlarmQueryTimeMustBetweenThisMonth = -536865022;//查询时间必须在本月内

    /**
     * The media codes in this group, together with REQUEST_VIDEO_ROUTER_ERROR and the three codes
     * declared with it near the end of the class, fill -536862463 through -536862456 with one
     * constant each.
     */
    public static final int REQUEST_VIDEO_ROUTER_FAIL = -536862461;////MEDIA服务下载列表请求失败
    public static final int REQUEST_VIDEO_HEADER_TIMEOUT = -536862463;//MEDIA服务获取列表超时失败
    public static final int MEDIA_SESSION_INTERRUPT = -536862456;//MEDIA服务会话中断失败
    public static final int RECONNECTING_DISPATCH_SERVER = -536862457;
    /**
     * The six codes from UNSUPPORTED_ENCODER_TYPE to PU_LOGIN_FAIL run consecutively from
     * -536862448 to -536862443. PU_AUDIO_CHANNEL_USED sits at -536862444, between the request and
     * login faults.
     */
    public static final int UNSUPPORTED_ENCODER_TYPE = -536862448;//不支持的编码格式
    public static final int UNSUPPORTED_VIDEO_LINK_MODEL = -536862447;//不支持的推流模式
    public static final int PU_NOT_REGISTER = -536862446;//PU没有注册
    public static final int PU_REQUEST_FAULT = -536862445;//pu请求错误
    public static final int PU_LOGIN_FAIL = -536862443;//pu登录失败
    public static final int PU_AUDIO_CHANNEL_USED = -536862444;// 对讲时，pu的音频通道被占用
    /**
     * This code belongs to a run near -536862190. Alongside it are the login codes here and,
     * declared further down, REQUEST_TIME_OUT (-536862191), ERROR_SERVER_INTERRUPT (-536862190)
     * and ERROR_SERVER_NOT_CONNECT (-536862186).
     */
    public static final int CONNECT_SERVER_FAIL = -536862192;//对讲超时后，对讲失败
    public static final int ERROR_CLIENT_LOGIN = -536862189;
    public static final int ERROR_RELOGIN_TIMEOUT = -536862188;
    /**
     * The argument and parse failures take -536862719 to -536862717. ERROR_BUFFER_NOT_ENOUGH is a
     * separate block, at -536861695.
     */
    public static final int ERROR_NULL_POINTER = -536862719;
    public static final int ERROR_INVALID_ARGUMENT = -536862718;
    public static final int ERROR_PROTOCOL_PARSE = -536862717;

    /**
     * The long-connection codes run from -536862208 to -536862205. ERROR_NOT_FOUND_LONG_CONNECT is
     * the lowest of the four even though it is declared third.
     */
    public static final int ERROR_CONNECT_FAILURE_BEGIN = -536862207;
    public static final int ERROR_CONNECT_FAILURE_IO_STREAM = -536862206;
    public static final int ERROR_NOT_FOUND_LONG_CONNECT = -536862208;
    public static final int ERROR_NOW_LONG_CONNECT = -536862205;

    /**
     * The client module numbers run 0x1001 to 0x1003, and PHYSICAL_CENTER continues the run at
     * 0x1004. 0x1001 (4097) also equals DEL_FAVORITE and RECORDER_PROPERTY_DIALOG.
     */
    public static final int MANAGER_CLIENT = 0x1001;//client模块编号
    public static final int VIDEO_CLIENT = 0x1002;//client模块编号
    public static final int WEB_CLIENT = 0x1003;//client模块编号

    /**
     * Module numbers here mix decimal and hex literals. API_COMMUNICATION_SERVER 4401 is 0x1131,
     * one above DISPATCH_BACK_SERVER 0x1130 (4400), and AAA_SERVER 128 is 0x0080.
     */
    public static final int CENTER_SERVER = 1;
    public static final int CONNECT_SERVER = 2;
    public static final int AAA_SERVER = 128;
    public static final int API_COMMUNICATION_SERVER = 4401;
    public static final int VIRTUAL_ACCESS = 0x0009;//虚拟接入服动编号
    /**
     * Several device and server numbers coincide: ENCODER equals CONNECT_SERVER (2), AI_DEVICE
     * equals STORE_SERVER (0x0008), and CAMERA further down equals DISPATCH_SERVER (0x0004). Keep
     * them in separate switches.
     */
    public static final int ENCODER = 2;
    public static final int DECODER = 0x0003;//解码器编号
    public static final int AI_DEVICE = 0x0008;//四方接入服动编号
    public static final int SA_SERVER = 0x1510;//存储接入服务
    public static final int STORE_SERVER = 0x0008;//存储服务
    /**
     * VAU_SERVER 0x0400 (1024) equals SDCARDERROR. TRANSCODE_SERVER 0x0401 (1025) equals NOMEDIA,
     * STORAGESTATE_BASE and STORAGESTATE_SNAP_Feedback.
     */
    public static final int VAU_SERVER = 0x0400;// VAU服务器模块编号
    public static final int TRANSCODE_SERVER = 0x0401;//转码服务编号
    public static final int PIC_SERVICE_SERVER = 0x0300;////图片服务编号
    public static final int PICC_SERVICE_SERVER = 0x0800;////图片客户处理模块服务编号
    public static final int DATABASE_SERVER = 0x0020;//数据服务编号
    public static final int MONITOR_SERVER = 0x0010;//对应client模块，MONITOR_SERVER模块负责推流
    public static final int TV_SERVER = 0x0100;//TVS服务编号
    public static final int WEB_SERVER = 0x0040;//WEB服务编号
    public static final int DISPATCH_SERVER = 0x0004;//DISPATCH服务编号
    public static final int PLATFORM_DEVICE = 0x0001;//超级访称为CMS代理服务
    public static final int DVR_BUSY = -536861182;//设备繁忙
    /**
     * At 0x03FF (1023), this number is one below VAU_SERVER 0x0400.
     */
    public static final int PUPROXY_SERVER = 0x03FF; // PU代理编号
    /**
     * The decoder models take 0x3001 to 0x3003, and DECODER_STD sits at 0x3100. The DEVICE_
     * constants follow the same layout in the 0x2xxx range, with DEVICE_STD at 0x2100.
     */
    public static final int DECODER_4000 = 0x3001;       // 4000 （mv400、mv600）
    public static final int DECODER_5000 = 0x3002;       // 5000 （mv700）
    public static final int DECODER_6000 = 0x3003;       // 6000 （MV900）

    public static final int DECODER_STD = 0x3100;

    public static final int CAMERA = 0x0004;

    public static final int DEVICE_3000 = 0x2001;       // 3000
    public static final int DEVICE_4000 = 0x2002;       // 4000(mp400)
    public static final int DEVICE_5000 = 0x2003;       // 5000(mp500)
    /**
     * 0x211A (8474), like the 8000Plus, 8000SDK and ONVIF values below, lies above DEVICE_STD
     * 0x2100. A range test against 0x2100 would therefore group them with the standard-definition
     * codes.
     */
    public static final int DEVICE_8000 = 0x211A;       // 8000
    public static final int DEVICE_STD = 0x2100;      //标清
    public static final int DEVICE_STD5000 = 0x2101;      //标清5000

    public static final int DEVICE_8000Plus = 0x212D;   //8000Plus
    public static final int DEVICE_8000SDK = 0x2132;   //8000SDK
    public static final int DEVICE_ONVIF = 0x2155;     //ONVIF设备
    /**
     * In the hex numbers of this class the leading digit separates families: 0x1xxx for client
     * modules, 0x2xxx for DEVICE_ values, 0x3xxx for decoders, 0x4xxx for these two and 0x8xxx for
     * CLERK.
     */
    public static final int ANNNUNCIATE_RECVER = 0x4001;//录音仪服务编号
    public static final int ANNNUNCIATE_WARNER = 0x4002;//录音仪服务编列
    public static final int CLERK = 0x8001; //职员

    public static final int CONFIRM_STORE_SERVER = 0x0200; //存储调用

    /**
     * 0x80000000 does not fit a positive int, so it becomes Integer.MIN_VALUE, -2147483648. No int
     * is below it, so x >= MIN_LIMIT is true for every int x.
     */
    public static final int MIN_LIMIT = 0x80000000;
    /**
     * Direction commands use 1 to 4, iris 5 to 6, zoom 7 to 8 and focus 9 to 10, with PTZ_STOP at
     * 15. The speed constants below reuse 1 to 9, so a bare number does not say whether it is a
     * command or a speed.
     */
    public static final int PTZ_TURN_UP = 1;		// 向上转
    public static final int PTZ_TURN_DOWN = 2;		// 向下转
    public static final int PTZ_TURN_LEFT = 3;		// 向左转
    public static final int PTZ_TURN_RIGHT = 4;		// 向右转

    public static final int PTZ_OPEN_IRIS = 5;		// 光圈放大
    public static final int PTZ_CLOSE_IRIS = 6;		// 光圈缩小
    public static final int PTZ_ZOOM_IN = 7;		// 焦距缩小
    public static final int PTZ_ZOOM_OUT = 8;		// 焦距放大
    public static final int PTZ_FOCUS_NEAR = 9;		// 焦点前调
    public static final int PTZ_FOCUS_FAR = 10;		// 焦点后调

    /**
     * This speed is defined by reference to PTZ_TURN_UP rather than as a literal. If PTZ_TURN_UP
     * changed, speed one would follow it while speeds two to nine stayed as written, breaking the
     * 1 to 9 sequence.
     */
    public static final int PTZ_SPEED_ONE = PTZ_TURN_UP;
    public static final int PTZ_SPEED_TWO = 2;
    public static final int PTZ_SPEED_THREE = 3;
    public static final int PTZ_SPEED_FOUR = 4;
    public static final int PTZ_SPEED_FIVE = 5;
    public static final int PTZ_SPEED_SIX = 6;
    public static final int PTZ_SPEED_SEVEN = 7;
    public static final int PTZ_SPEED_EIGHT = 8;
    public static final int PTZ_SPEED_NIGHT = 9;

    /**
     * 15 lies outside both the 1 to 10 command range and the 1 to 9 speed range.
     */
    public static final int PTZ_STOP = 15;

    public static final int PHYSICAL_CENTER = 0x1004;
    // alarm status
    public static final int ALARM_AFFIRMED = 0x0001;
    /**
     * The confirmation state is 1 or 0. The value 1 also equals ALARM_TYPE_DI and ALARM_LOW, so it
     * only has meaning next to the field it came from.
     */
    public static final int ALARM_UN_AFFIRMED = 0x0000;
    /**
     * The alarm type codes in this class, including the group near the end, each have a different
     * value, from 0x0001 up to 0x0033, plus 0x005A to 0x005C. The values 1 to 3 also serve as the
     * severity levels below.
     */
    public static final int ALARM_TYPE_DI = 0x0001;                   // DI 告警
    public static final int ALARM_TYPE_MOVE_DECTION = 0x0004;         // 移动侦测告警
    public static final int ALARM_ENVIRCHANGE = 0x001C;              //场景变换
    public static final int ALARM_OBJECT_REMOVED = 0x000B;
    public static final int ALARM_OBJECT_LEFT = 0x000C;
    /**
     * The levels rise with the number: LOW 1, MIDDLE 2, HIGH 3. A higher value means a higher
     * level, so levels can be compared with < and >.
     */
    public static final int ALARM_HIGH = 3;
    public static final int ALARM_MIDDLE = 2;
    public static final int ALARM_LOW = 1;
    public static final int ALARM_NO_SIGNAL = 0x0003;                 // 视频信号丢失
    public static final int ALARM_DISK_FULL = 0x0002;

    public static final int ALARM_DISK_NOT_FORMAT = 0x0005;

    public static final int ALARM_SHIELD = 0x0007;

    public static final int ALARM_DISD_RW_ERROR = 0x0006;

    public static final int ALARM_ACCESS_VIOLATE = 0x0009;                  // 访问越权	接入服务
    /**
     * The vehicle-server codes 0x005A to 0x005C (90 to 92) sit far above the other alarm types,
     * which stop at 0x0033.
     */
    public static final int ALARM_VS_NOGPSSIGNAL = 0x005B;                  // 无卫星信号	车载服务器
    public static final int ALARM_VS_OVERSPEED = 0x005A;                  // 超速告警 车载服务器
    public static final int ALARM_VS_OVERRANGE = 0x005C;                  // 越复盖范围	车载服务器
    public static final int ALARM_VS_UPGRADE = 0x0008;                 // 车载服务器升级
    public static final int ALARM_CMDPOOL_FULL = 0x0030;                // 指令池满     接入服务
    public static final int ALARM_CMDRUN_ABNORMAL = 0x002F;                // 指令运行异常     调度服务
    public static final int ALARM_ABNORMAL_VEL = 0x000F;                   // 异常车速告警
    public static final int ALARM_PERIMETER = 0x000E;
    public static final int ALARM_RIGHTTHROUGHLINE = 0x001E;              // 右穿越警戒线
    public static final int ALARM_LEFTTHROUGHLINE = 0x001D;              // 左穿越警戒线
    public static final int ALARM_NO_PARKING = 0x000D;                   // 禁止停车告警
    public static final int ALARM_LEAVEREGION = 0x001B;                // 离开区域
    public static final int ALARM_FIGHT = 0x001A;                // 人群斗殴
    public static final int ALARM_SLIP_UP = 0x0013;                   // 摔倒告警
    public static final int ALARM_LOITER = 0x0012;                    // 徘徊告警
    public static final int ALARM_TRIPWIRE = 0x0011;                    // 绊线入侵告警
    public static final int ALARM_CONVERSE = 0x0010;                    // 返向行驶告警

    public static final int ALARM_FIRE = 0x0014;
    public static final int ALARM_SMOKE = 0x0015;
    public static final int ALARM_HELP = 0x0016;
    public static final int ALARM_ASSEMBLE = 0x0017;
    public static final int ALARM_FENCE_DETECTION = 0x0022;  //周界告警
    public static final int ALARM_OBJECT_MOVE = 0x001F;  //物品移动
    public static final int ALARM_OBJECT_BLOCK = 0x0020;
    public static final int ALARM_OBJECT_STRANDED = 0x0021;

    public static final int ALARM_THREAD_NO_RESPONSE = 0x0029; // 线程无响应	所有服务
    /**
     * The decimal 10 is 0x000A, which falls between ALARM_ACCESS_VIOLATE 0x0009 and
     * ALARM_OBJECT_REMOVED 0x000B among the hex alarm numbers.
     */
    public static final int ALARM_TYPE_AI = 10; //AI设备类型

    //table index
    public static final int OFFICE = 0;     //组织机构ID
    /**
     * 0X401 is 1025, the same value as TRANSCODE_SERVER, STORAGESTATE_BASE and
     * STORAGESTATE_SNAP_Feedback.
     */
    public static final int NOMEDIA = 0X401;

    public static final String CHANNELNO = "channelno";

    /**
     * Each DISMISS_ code is the matching CREATE_ code plus 0x100, e.g. 0x800 and 0x900. The
     * derived favorite dialog codes further down keep that spacing by adding the same offsets to
     * both bases.
     */
    public static final int CREATE_OFFICE_DIALOG = 0X800;
    public static final int CREATE_CAMERA_DIALOG = 0X801;
    public static final int CREATE_CURALARM_DIALOG = 0X802;
    public static final int DISMISS_OFFICE_DIALOG = 0X900;
    public static final int DISMISS_CAMERA_DIALOG = 0X901;
    public static final int DISMISS_CURALARM_DIALOG = 0x902;
    /**
     * These update codes take 0x0100 to 0x0103 (256 to 259), and the RTSP success notifications
     * continue the run at 0x0104 to 0x0108. 0x0100 also equals TV_SERVER.
     */
    public static final int UPDATE_AUIDO_PCM = 0x0100;
    public static final int UPDATE_SNAP = 0x0101;
    public static final int UPDATE_VIDEO_NON_SPSPPS = 0x0102;
    public static final int UPDATE_VIDEO_SPSPPS = 0x0103;
    /**
     * The MINOVO timeout and response-code errors, together with the two declared further down,
     * fill 0x0301 to 0x0308. The playback callback codes near the end use those same eight values.
     */
    public static final int MINOVO_ERROR_PLAY_TIMEOUT = 0x0303;              // play响应超时
    public static final int MINOVO_ERROR_READ_TIMEOUT = 0x0304;                      // describe响应超时 readcode中timeout
    public static final int MINOVO_ERROR_DESCRIBE_RESPONSE_CODE = 0x0305;          // describe响应码非200
    public static final int MINOVO_ERROR_PLAY_RESPONSE_CODE = 0x0306;          // play响应码非200
    public static final int MINOVO_ERROR_SETUP_RESPONSE_CODE = 0x0307;          // setup响应码非200
    public static final int MINOVO_ERROR_SETUP_SESSIONID_NULL = 0x0308;          // sessionid为空

    public static final int MINOVO_ERROR_INITIAL_DATASOCKET = 0x0212;                // udp音视频套接字建立失败
    /**
     * In the 0x02xx run the values step like decimal digits: 0x0209 is followed by 0x0210, and
     * 0x020A to 0x020F are never used.
     */
    public static final int MINOVO_ERROR_IOEXCEPTION = 0x0210;                       // mediaplayer链接失败，readline IOException

    public static final int MINOVO_ERROR_RTSP_SOCKET_SETUP = 0x0211;             // rtsp 缓存区建立套接字失败
    /**
     * 0x0213 is also the value of SOCKET_CLOSE_SUCCESS below, so this parse error and that success
     * report cannot both be cases of one switch.
     */
    public static final int MINOVO_ERROR_RTSP_URL = 0x0213;                          // rtsp 解析URL失败
    public static final int MINOVO_ERROR_UNSUPPORTED_AUDIOENCODE_FROMAT = 0x0215;
    public static final int MINOVO_ERROR_UNSUPPORTED_STREAM_FROMAT = 0x0216;
    public static final int MINOVO_ERROR_UNSUPPORTED_VIDEOENCODE_FROMAT = 0x0208;    // 不支持的视频流编码格式
    public static final int MINOVO_RECEIVING_NET_DATA = 0x0209;                      // 正在接收网络数据中

    public static final int UPDATE_PLAYICON_TO_PLAY_STATE = 0x0206;                 // 更新播放控件
    public static final int UPDATE_PLAYICON_TO_PAUSE_STATE = 0x0207;                 // 更新暂停控件

    /**
     * 0x0205 follows the RTSP failure notifications 0x0201 to 0x0204, and the play-icon codes take
     * 0x0206 and 0x0207 next.
     */
    public static final int RECEIVE_RTP_COST_TIME = 0x0205;                          //接收RTP数据包解析的耗时时间

    /**
     * 0xFFF0 is 65520, a positive int well above the other message codes in this class.
     */
    public static final int MEDIA_PROMPT = 0xFFF0;

    /**
     * Because this is a compile-time false, javac leaves out the body of any if (Consts.DEBUG)
     * block. Turning it on only takes effect in classes recompiled after the change.
     */
    public static final boolean DEBUG = false;

    public static final int NOTIFY_VIDEO_WAIT_EXCEPTION = 0x0104 ;                      // rtsp消息响应异常
    public static final int NOTIFY_VIDEO_RTSP_DESCRIBE_CONNECT_SUCCESS_INFO = 0x0105;
    public static final int NOTIFY_VIDEO_RTSP_SETUP_CONNECT_SUCCESS_INFO = 0x0106;
    public static final int NOTIFY_VIDEO_RTSP_PLAY_CONNECT_SUCCESS_INFO = 0x0107;
    public static final int NOTIFY_VIDEO_RTSP_TEARDOWN_CONNECT_SUCCESS_INFO = 0x0108;
    public static final int NOTIFY_VIDEO_RTSP_DESCRIBE_CONNECT_FAILED_INFO = 0x0201;
    public static final int NOTIFY_VIDEO_RTSP_SETUP_CONNECT_FAILED_INFO = 0x0202;
    public static final int NOTIFY_VIDEO_RTSP_PLAY_CONNECT_FAILED_INFO = 0x0203;
    public static final int NOTIFY_VIDEO_RTSP_TEARDOWN_CONNECT_FAILED_INFO = 0x0204;
    /**
     * 0x0500 starts a short run that RTPListLen 0x0501 and RTPPacketDiscard 0x0502 continue.
     */
    public static final int LOST_PACKET_AND_CODE_RATING = 0x0500 ;
    public static final int RTSPFORMATEERROR = 0x0214;
    public static final int SOCKET_CLOSE_SUCCESS = 0x0213;
    /**
     * 0x0310 (784) follows the 0x0301 to 0x0309 codes, again skipping the hex digits A to F.
     */
    public static final int NOT_SUPPORT_ARM_CPU = 0x0310;                   //第三方RSSP不支持ARM CPU的硬件处理。
    public static final int SDCARDERROR = 0x0400;                   //sdcard不存在
    //是否添加或者删除收藏夹
    public static final int ADD_FAVORITE = 0x1000;
    public static final int DEL_FAVORITE = 0x1001;
    public static final int RTPListLen = 0x0501;                   //rtp Receive包发送Receive线程成员
    public static final int RTPPacketDiscard = 0x0502;                   //rtp灾难时临时处理机制，最大限制包丢弃数
    public static final int RTPMaxLen = 70;
    public static final int RTPMiddle = 90;
    public static final int RTPMinLen = 50;

    /**
     * TIME_INTERVAL has the same value, 3, as THREE, and TWO is 2. They are separate fields, so
     * changing one does not change the others.
     */
    public static final int TIME_INTERVAL = 3;
    public static final int TWO = 2;
    public static final int THREE = 3;

    /**
     * The linkage actions are numbered 1 to 3, which overlaps the low alarm type and PTZ numbers.
     */
    public static final int LINKAGE_GOTO_POSITION = 0x0001;                   //摄像头转向预置位
    public static final int LINKAGE_RECORD = 0x0002;                   //摄像头录像
    public static final int LINKAGE_DO = 0x0003;                    //TV墙开关量输出

    /**
     * The byte-count defaults are long rather than int, so stored totals above Integer.MAX_VALUE
     * (2147483647 bytes) still fit. Each pairs with the key string of the same name below.
     */
    public static final long DefaultUidRxBytes = 0;
    public static final long DefaultUidTxBytes = 0;
    public static final String uidRxBytes = "uidRxBytes";
    public static final String uidTxBytes = "uidTxBytes";

    public static final int TV_WALL = 0x0007;

    /**
     * The client kinds are strings "0" and "1", not ints, so compare them with equals() rather
     * than ==.
     */
    public final static String iphoneClient = "0";
    public final static String androidClient = "1";
    public final static int UNKNOWN_TYPE = 0x0000;

    //sdcard路径与录像存储地址
    public static final String SDCARDROOTPATH = "SDCARDROOTPATH";
    /**
     * These three paths are not compile-time constants. They are computed from
     * Environment.getExternalStorageDirectory() once, when Consts is first initialized, and keep
     * that value for the rest of the process. The snap path has no trailing separator, while the
     * record path ends with "/", so join file names accordingly.
     */
    public static final String DEFAULTFILEEXPLORER = Environment.getExternalStorageDirectory() + File.separator + "ZXVNMS" + File.separator + "snap";
    public static final String DEFAULTRECORDSTOREADDRESS = Environment.getExternalStorageDirectory() + File.separator + "ZXVNMS" + File.separator + "record" + "/";
    /**
     * This is the same storage root as the two paths above, without the ZXVNMS subfolder. File
     * concatenation and toString() give the same text.
     */
    public static final String DEFAULTSDCARDROOTPATH = Environment.getExternalStorageDirectory().toString();
    public static final String FILEEXPLORER = "File Explorer";
    public static final String RECORDSTOREADDRESS = "record store address";
    public static final String RECORDEREXPLORER = "RECORDEREXPLORER";
    /**
     * Each step-control key string has a default of 4 declared right after it. All four defaults
     * are 4.
     */
    public static final String CAMERASTEPCONTROLPOSITION = "CAMERASTEPCONTROLPOSITION";
    public static final int DEFAULTCAMERASTEPCONTROLPOSITION = 4;
    public static final String LENSSTEPCONTROLPOSITION = "LENSSTEPCONTROLPOSITION";
    public static final int DEFAULTLENSSTEPCONTROLPOSITION = 4;
    public static final String CLOUNDSTEPCONTROLPOSITION = "CLOUNDSTEPCONTROLPOSITION";
    public static final int DEFAULTCLOUNDSTEPCONTROLPOSITION = 4;
    public static final String PTZSTEPCONTROLPOSITION = "PTZSTEPCONTROLPOSITION";
    public static final int DEFAULTPTZSTEPCONTROLPOSITION = 4;

    /**
     * The (long) cast applies to 50 before the multiplications, so the product is computed in
     * long: 50 * 1024 * 1024 = 52428800. The field is not final, so any class can change it at run
     * time, and readers see the current value rather than an inlined copy.
     */
    public static long AVAILABLESIZE = (long) 50 * 1024 * 1024;

    /**
     * Code that synchronizes on synObject shares one monitor only while the field keeps the same
     * object. The field is public and not final, so reassigning it would leave old and new holders
     * locking different objects.
     */
    public static Object synObject = new Object();

    /**
     * These two complete the MINOVO run 0x0301 to 0x0308. 0x0301 and 0x0302 equal
     * onBufferingUpdate and onCompletion.
     */
    public static final int MINOVO_ERROR_DESCRIBE_TIMEOUT = 0x0301;  // describe回调超时
    public static final int MINOVO_ERROR_SETUP_TIMEOUT = 0x0302;     // setup回调超时

    /**
     * The resource codes run 0x0064 to 0x0068 (100 to 104). NETWORK_INTERRUPT is the lowest at
     * 100, and uplink 103 comes before downlink 104.
     */
    public static final int CPU_TOO_HIGH = 0x0065;
    public static final int MEMORY_USAGE_TOO_HIGH = 0x0066;
    public static final int NETWORK_INTERRUPT = 0x0064;
    public static final int DOWNLINK_NETWORK_TRAFFIC_TOO_HIGH = 0x0068;
    public static final int UPLINK_NETWORK_TRAFFIC_TOO_HIGH = 0x0067;

    /**
     * These playback callback codes reuse 0x0301 to 0x0308 from the MINOVO errors, e.g. onPrepared
     * 0x0304 equals MINOVO_ERROR_READ_TIMEOUT. A handler that gets both kinds cannot tell them
     * apart by number alone.
     */
    public static final int onBufferingUpdate = 0x0301;             // media播放缓存情况
    public static final int onCompletion = 0x0302;                  // media播放完成回调
    public static final int onVideoSizeChanged = 0x0303;            // media播放视频大小更改回调
    public static final int onPrepared = 0x0304;                    // media播放缓存准备完成回调
    /**
     * The surface codes do not follow lifecycle order: surfaceChanged 0x0305, surfaceDestroyed
     * 0x0306, surfaceCreated 0x0307. Comparing them as numbers says nothing about which event
     * comes first.
     */
    public static final int surfaceCreated = 0x0307;                // 播放SurfaceHolder创建回调
    public static final int surfaceDestroyed = 0x0306;              // 播放SurfaceHolder销毁回调
    public static final int surfaceChanged = 0x0305;                // 播放SurfaceHolder更改回调

    /**
     * releaseMediaPlayer 0x0309 is the one code in this callback set that does not match a MINOVO
     * error value.
     */
    public static final int releaseMediaPlayer = 0x0309;            // 释放
    public static final int startVideoPlayback = 0x0308;            // 播放

    /**
     * Update_Appeared to Update_Seekbar run 532 to 534 in decimal, and SWITCH_FULLSCREEN sits
     * apart at 10010.
     */
    public static final int Update_Appeared = 532;
    public static final int Update_Disimss = 533;
    public static final int Update_Seekbar = 534;
    public static final int SWITCH_FULLSCREEN = 10010;
    public static final int jpg_quality = 90;

    public static final int ERROR_HAVE_CHILD_OFFICE = -536861888;

    public static final int ERROR_DEVICE_STOPPED = -536861885;       // 前端编码器停止使用
    public static final int ERROR_ENCODER_PORT_REPEATED = -536861886;      // 回传端口号重复！
    public static final int ERROR_OFFICE_NAME_REPEATED = -536861887;    // 组织机构名称重复！
    public static final int ERROR_DATABASE_CMS_EXIST = -536861862 ;   // 数据库中CMS已经存在！
    public static final int ERROR_BUSINESS_NUMBER_REPEATED = -536861863 ;  // 业务编码重复！
    public static final int ERROR_OLDVERSION_CANNOT_USED = -536861861;

    public static final int ERROR_5000PU_IP_EXIST = -536861865; // PU IP地址冲突
    public static final int ERROR_DATABASE_IS_EXIST = -536861864;              //数据库已经存在

    /**
     * The province and city errors run consecutively from -536861872 to -536861866: province codes
     * first, then city codes.
     */
    public static final int ERROR_PROVINCE_NAME_EXIST = -536861872;
    public static final int ERROR_PROVINCE_FULL = -536861871;
    public static final int ERROR_PROVINCE_HAVE_CITY = -536861870;
    public static final int ERROR_PROVINCE_HAVE_OFFICE = -536861869;
    public static final int ERROR_CITY_NAME_EXIST = -536861868;
    public static final int ERROR_CITY_FULL = -536861867;                      //城市已经满
    public static final int ERROR_CITY_HAVE_OFFICE = -536861866;               //城市中包含组织机构
    public static final int ERROR_NO_STORE_TYPE = -536861859;               // 请选择录像存储类型
    /**
     * The licence-limit codes lie between -536860367 and -536860348 and are listed out of numeric
     * order. Check that band before adding a new one.
     */
    public static final int ERROR_MDU_LIMIT = -536860361;              //客户端许可限制
    public static final int ERROR_STORE_LIMIT = -536860360;       //客户端许可限制
    public static final int ERROR_USER_CANNOT_CHANGE_OFFICE = -536860365;
    public static final int ERROR_VIDEO_RESOURCE_LIMITED = -536860366;  //客户端许可限制
    public static final int ERROR_PUTYPE_MAX_CAMERA_COUNT = -536860367;

    public static final int ERROR_VAU_LIMIT = -536860352;              //客户端许可限
    public static final int ERROR_MAX_FACTORY_DEVICE_LIMITED = -536860364;  //客户端许可限
    public static final int ERROR_TVS_LIMIT = -536860359;    //客户端许可限
    public static final int ERROR_TRANSCODE_LIMIT = -536860351;

    public static final int ERROR_TRANSCODE_TEMPLET_EXIST = -536860363;//转码模板已存在

    public static final int ERROR_CSG_LIMIT = -536860362;  //客户端许可限
    public static final int ERROR_DISPATCH_OFFLINE = -536860350;
    public static final int ERROR_STORE_OFFLINE = -536860349;
    public static final int ERROR_ADC_CUSTOM_NOT_EXIST = -536860348;
    public static final int ERROR_CHILDOFFICE_OVERTAKE_PARENT = -536860400; // 子组织机构容量不允许超过父组织机构容量
    public static final int ERROR_USER_HAVE_GROUP = -536861882;//角色被使用,不允许修改和删除
    public static final int ERROR_REG_SERVER_NOT_MATCH = -536861883; // 注册媒体服务类型不匹配
    //用户错误
    public static final int ERROR_MAX_LOGINED = -536861932; //你已经登录启用的模块超过授权最大值
    public static final int ERROR_USERINFO_NULL = -536861929; //用户信息为空
    public static final int ERROR_SESSION_NULL = -536861930; //用户SESSOION已不存在
    public static final int ERROR_SESSION_EXIST = -536861931; //用户SESSOION已存在
    public static final int ERROR_MAX_GROUP_LOGIN = -536861927; //本角色组用户名已经在线
    public static final int ERROR_INVALID_PWD = -536861933; //密码无效
    public static final int ERROR_NO_USER = -536861934; //用户不存在
    public static final int ERROR_USER_SUSPEND = -536861936; //用户已被禁用
    public static final int ERROR_NO_AUTHORITY = -536861935; //用户或主机无访问授权
    public static final int ERROR_SERVER_LOGINED = -536861947; // 登录的模块已经在别的地方登录
    public static final int ERROR_ACCESS_DATABASE = -536861951;
    public static final int ERROR_USER_LOGINING = -536861928; //用户已登录
    public static final int ERROR_SESSION_NOT_INIT = -536861664; //会话未初始化
    /**
     * Together with DVR_BUSY (-536861182) further up, these two make a consecutive run from
     * -536861183 to -536861181.
     */
    public static final int ERROR_SDKPU_CANNOTUSE = -536861181;     // SDK接入的前端设备不允许被第三方平台使用
    public static final int ERROR_PU_NOT_SUPPORT_PROTOCOL = -536861183;    //前端设备协议不受支持
    //存储错误
    public static final int ERROR_SERVER_FAULT = -536861440; //存储服务异常
    public static final int ERROR_COMMAND_BUFFER_FULL = -536861439; //存储指令缓冲区满
    public static final int ERROR_OUT_OF_MEMORY = -536861438; //超过内存
    public static final int ERROR_ALARM_CONFIRMED = -536861436; //告警重复确认
    public static final int ERROR_DEV_STATE_UNKNOWN = -536861434; //前端设备状态未知
    public static final int ERROR_DEVICE_NOT_FOUND = -536861435; //前端设备不存在
    public static final int ERROR_SERVER_NOT_SUPPORT = -536861437; //不支持存储服务
    public static final int ERROR_BUFFER_NOT_ENOUGH = -536861695; //buffer 缓冲区太小
    public static final int ERROR_SESSION_TIMEOUT = -536861424;
    public static final int ERROR_PU_OFFLINE = -536861408;
    public static final int ERROR_DECODER_OFFLINE = -536861407;
    public static final int ERROR_SERVER_NOT_MATCH = -536861405;

    //电话呼叫
    public static final String IncomingDialogBroadcast = "android.intent.action.PHONE_STATE";
    /**
     * The 0X prefix makes these hex literals, and leading zeros do not change the value:
     * 0X000000001 is 1, 0X000000501 is 1281 and 0X000000502 is 1282.
     */
    public static final int IncomingDialogBroadcastMsg = 0X000000001;

    public static final int IncomingDialogRingBroadcastMsg = 0X000000501;
    public static final int IncomingDialogIdleBroadcastMsg = 0X000000502;

    //系统注册intnt
    public static final String SYSTEMINTENT_NEW_OUTGOING_CALL = "android.intent.action.NEW_OUTGOING_CALL";
    public static final String SYSTEMINTENT_ANSWER = "android.intent.action.ANSWER";

    public static final String SYSTEMINTENT_CALL_PHONE = "android.intent.action.CALL";
    public static final String SYSTEMINTENT_PHONE_STATE = "android.intent.action.PHONE_STATE";

    public static final String SYSTEMINTENT_SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
    public static final String SYSTEMINTENT_BATTERY_CHANGE = "android.intent.action.BATTERY_CHANGED";
    public static final String SYSTEMINTENT_BATTERY_LOW = "android.intent.action.BATTERY_LOW";
    public static final String SYSTEMINTENT_BATTERY_OKAY = "android.intent.action.BATTERY_OKAY";

    /**
     * These are local int codes that happen to share names with framework media-scanner actions.
     * The framework actions are strings, so the two cannot be compared directly. 8192 is 0x2000,
     * and 8193 is 0x2001, the same value as DEVICE_3000.
     */
    public static final int ACTION_MEDIA_SCANNER_STARTED = 8193;
    public static final int ACTION_MEDIA_SCANNER_FINISHED = 8194;
    public static final int SDCARDSCAN = 8192;

    /**
     * Each setting key string is paired with a DEFAULT constant of the type the setting holds:
     * here a string key with a boolean default of true.
     */
    public static final String SOUNDSWITCHING = "Sound Switching";

    //静音开关
    public static final boolean DEFAULTSOUNDSWITCHING = true;

    public static final String NetworkConType = "Network Con Type";
    //网络xml文件
    public static final boolean DEFAULTNetworkConType = true;

    /**
     * NETWORKTYPE is a string key whose default is also a string, while ADDRESS has no default
     * declared beside it.
     */
    public static final String NETWORKTYPE = "networkType";
    public static final String DEFAULTNETWORKTYPE = "net work type";
    public static final String ADDRESS = "address";

    //自动登录
    public static final String AUTOLOGIN = "Auto Login";
    public static final boolean DEFAULTAUTOLOGIN = false;

    public static final String AUTOUPDATECONFIGFILE = "auto update config";
    public static final boolean DEFAULTAUTOUPDATECONFIGFILE = false;

    public static final String REMEMBERPWD = "Remember Pwd";
    public static final boolean DEFAULTREMEMBERPWD = true;

    public static final String USERNAME = "userName";
    public static final String DEFAULTUSERNAME = "";

    public static final String PASSWORD = "password";
    public static final String DEFAULTPASSWORD = "YOUR_DEFAULT_PASSWORD_HASH";

    public static final String UIPASSWORD = "YOUR_UI_PASSWORD";
    public static final String UISTATEFILENAME = "uiState";
    //公网登录
    public static final String PUBLICLOGIN = "Public Login";
    public static final boolean DEFAULTPUBLICLOGIN = false;
    public static final String DEFAULTWPUIP = "";

    public static final String WPUIP = "WPUIP";

    public static final String DEFAULTURL = "";

    /**
     * The annotation only silences an Android lint check and has no effect on the value at run
     * time. The backup-server numbers are decimals between 4400 and 5200: DISPATCH 0x1130 = 4400,
     * STORE 4800, VAU 4900, CONNECT 5000, TRANSCODE 5200.
     */
    @SuppressLint("ParserError")
    public static final int CONNECT_BACK_SERVER = 5000;   // 连接备业务服务器


    /**
     * These map keys have to match between the code that fills each grid item and the code that
     * reads it, so both sides should use the constant rather than a literal.
     */
    public static final String adapter_gridviewitem_text = "text";
    public static final String adapter_gridviewitem_image = "image";
    public static final String PLATFORMNAME = "platformName";
    public static final String DEFAULTPLATFORMNAME = "";

    //键值
    public static final String PUID = "puid";
    public static final String CAMERAID = "cameraid";
    public static final String URL = "URL";
    public static final String ALARMTYPECODE = "alarmTypeCode";
    public static final String BEGINTIME = "beginTime";
    public static final String ENDTIME = "endTime";
    public static final String ALLTIME = "alltime";
    public static final String RECORDPOS = "recordPos";
    public static final String WPUActivity = "WPUActivity";
    public static final String CAMERA_ITEM_NAME = "cameraItemName";
    public static final String OFFICE_ITEM_NAME = "officeItemName";
    public static final String PU_ITEM_MAP = "puItemMap";
    public static final String OFFICE_ITEM_MAP = "officeItemMap";
    public static final String CAMERA_ITEM_MAP = "cameraItemMap";
    public static final String OFFICE_ITEM_INTRODUCT = "officeItemIntroduct";
    public static final String PU_ITEM_INTRODUCT = "puItemIntroduct";
    public static final String CAMERA_ITEM_INTRODUCT = "cameraItemIntroduct";
    public static final String CURALARM_ITEM_NAME = "curAlarmItemName";
    public static final String PASTALARM_ITEM_NAME = "pastAlarmItemName";
    public static final String RTSP_MANAGER = "RTSP_MANAGER";

    public static final String RECORDER_ITEM_NAME = "recorderItemName";
    public static final String LOCAL_RECORDER_ITEM_NAME = "localRecorderItemName";
    public static final String LOCAL_IMAGE_ITEM_NAME = "localImageItemName";

    public static final String RECORDER_KEY = "RECORDER_KEY";
    public static final String RECORDER_KEY_POS = "RECORDER_KEY_POS";
    public static final String IMAGE_KEY = "RECORDER_KEY";
    public static final String IMAGE_KEY_POS = "IMAGE_KEY_POS";

    /**
     * The dialog ids 4096 to 4101 are 0x1000 to 0x1005. The refresh and failure codes 4112 to 4118
     * are 0x1010 to 0x1016, and 4096 and 4097 also equal ADD_FAVORITE and DEL_FAVORITE.
     */
    public static final int RECORDER_RENAME_DIALOG = 4096;
    public static final int RECORDER_PROPERTY_DIALOG = 4097;
    public static final int RECORDER_DEL_DIALOG = 4098;
    public static final int IMAGE_RENAME_DIALOG = 4099;
    public static final int IMAGE_DEL_DIALOG = 4100;
    public static final int IMAGE_PROPERTY_DIALOG = 4101;
    public static final int REFRESH_RECORDER_LISTVIEW = 4112;
    public static final int REFRESH_IMAGE_LISTVIEW = 4113;
    public static final int RENAME_FILE_FAILED = 4114;
    public static final int REFRESH_DEL_RECORDER_LISTVIEW = 4115;
    public static final int DEL_FILE_FAILED = 4116;
    public static final int REFRESH_DEL_IMAGE_LISTVIEW = 4117;
    public static final int RENAME_FILE_DUPLICATE = 4118;

    public static final String ITEM_DEFUALT_WEB_ADDR = "http://192.168.136.5/setup/";
    public static final String ITEM_WEB_SERVER_PATH = "webSvrPath";
    public static final String ITEM_LAST_UPDATETIME = "lastUpdateTime";

    /**
     * PWDNUMBER is a key with an int default of 0, unlike the string and boolean settings above.
     */
    public static final String PWDNUMBER = "pwdNumber";
    public static final int DEFAULTPWDNUMBER = 0;
    public static final String URL_VideoPlayer = "URL_VideoPlayer";
    public static final int TimeFormateQuerySuccess = 0;
    /**
     * The search scope values are plain strings, compared by content, so their exact spelling
     * matters.
     */
    public static final String searchScopeOfAllCamerasForWebservices = "AllCamera";
    public static final String searchScopeOfOnlineCamerasForWebservices = "OnlineCamera";
    /**
     * The search codes 0x700 to 0x702 are followed by the invoke codes 0x703 to 0x711. Their
     * numbers step from 0x709 to 0x710, and FINISH_LOADING 0x710 is numerically below FAILED 0x711
     * even though it is declared after it.
     */
    public static final int WEBSERVICES_SEARCH_CAMERA = 0x700;
    public static final int WEBSERVICES_SEARCH_ALL_CAMERA = 0x701;
    public static final int WEBSERVICES_RELOAD_CAMERA = 0x702;
    /**
     * The 0x6xx UI codes here, together with OFFICE_NAVIGATION_CLICK, OFFICE_ITEM_CLICK, the
     * EXPAND pairs and OFFICE_NAVIGATION_BACKUPDATE, fill 0x600 to 0x609, 0x610 to 0x619 and 0x620
     * to 0x624 with one constant each. The values 0x60A to 0x60F and 0x61A to 0x61F are skipped.
     */
    public static final int WEBSERVICES_UPDATE_CAMERAUI_FIRST = 0x600;
    public static final int WEBSERVICES_UPDATE_OFFICEUI_FIRST = 0x601;
    public static final int WEBSERVICES_UPDATE_CAMERAUI_ON_CLICK = 0x602;
    public static final int WEBSERVICES_UPDATE_OFFICEUI_ON_DATA_LOAD_FINISHED = 0x603;
    public static final int WEBSERVICES_UPDATE_CAMERAUI_ON_REFRESH = 0x604;
    public static final int WEBSERVICES_UPDATE_OFFICEUI_ON_REFRESH = 0x605;
    public static final int WEBSERVICES_UPDATE_PUUI_FIRST = 0x606;
    public static final int WEBSERVICES_UPDATE_PUUI_ON_CLICK = 0x607;
    public static final int WEBSERVICES_UPDATE_PUUI_ON_REFRESH = 0x608;
    public static final int WEBSERVICES_CLIENT_ANDROID_INTERACT_ERROR = 0x609;
    public static final int WEBSERVICES_UPDATE_CURALARMUI_FIRST = 0x619;
    /**
     * 0x612 sits inside the run that the office click codes and the EXPAND pairs otherwise fill,
     * so a new code there would collide.
     */
    public static final int WEBSERVICES_UPDATE_RECORDERUI_ON_CLICK = 0x612;  // 点击录像回放后记录的按钮状态

    public static final int WEBSERVICES_UPDATE_CURALARMUI_ON_CLICK = 0x620;
    public static final int WEBSERVICES_UPDATE_PASTALARMUI_FIRST = 0x621;
    public static final int WEBSERVICES_UPDATE_PASTALARMUI_ON_CLICK = 0x622;
    public static final int WEBSERVICES_UPDATE_RECORDERUI_FIRST = 0x623;

    public static final int WEBSERVICES_ON_INVOKE_START_UPDATE_MAIN_UI = 0x703;
    public static final int WEBSERVICES_ON_INVOKE_FINISHED_UPDATE_MAIN_UI = 0x704;
    public static final int WEBSERVICES_ON_INVOKE_FAILED_UPDATE_MAIN_UI = 0x705;
    public static final int WEBSERVICES_ON_INVOKE_START_UPDATE_WIDGET = 0x706;
    public static final int WEBSERVICES_ON_INVOKE_FINISHED_UPDATE_WIDGET = 0x707;
    public static final int WEBSERVICES_ON_INVOKE_FAILED_UPDATE_WIDGET = 0x708;
    public static final int WEBSERVICES_ON_INVOKE_START_LOADING = 0x709;
    public static final int WEBSERVICES_ON_INVOKE_FAILED = 0x711;
    public static final int WEBSERVICES_ON_INVOKE_FINISH_LOADING = 0x710;

    /**
     * Expand and collapse codes come in pairs: camera 0x613 and 0x614, PU 0x615 and 0x616, office
     * 0x617 and 0x618.
     */
    public static final int EXPAND_CAMERA_GONE = 0x613;
    public static final int UNEXPAND_CAMERA_GONE = 0x614;
    /**
     * CLICK_BUTTON_LATER starts a short run at 0x9900, which the first and last video flags
     * continue at 0x9901 and 0x9902.
     */
    public static final int CLICK_BUTTON_LATER = 0x9900;

    public static final int IS_LAST_VIDEO = 0x9901;
    public static final int IS_FIRST_VIDEO = 0x9902;

    public static final int EXPAND_PU_GONE = 0x615;   // 前端设备
    public static final int UNEXPAND_PU_GONE = 0x616;   // 前端设备

    public static final int EXPAND_OFFICE_GONE = 0x617;   // 组织
    public static final int UNEXPAND_OFFICE_GONE = 0x618;   // 组织

    /**
     * Each of these event names has a value equal to the field name, so a logged value shows which
     * constant was used.
     */
    public static final String CAMERA_UNEXPAND_GONE = "CAMERA_UNEXPAND_GONE";         // 监控点控件消失
    public static final String CAMERA_EXPAND_GONE = "CAMERA_EXPAND_GONE";             // 监控点展开控件
    public static final String CAMERA_GONE_RECORDER_QUERY = "CAMERA_GONE_RECORDER_QUERY";         // 监控点录像查询控件消失
    public static final String CAMERA_GONE_MAP_SHOW = "CAMERA_GONE_MAP_SHOW";             // 监控点地图控件消失
    public static final String CAMERA_GONE_WARNING_QUERY = "CAMERA_GONE_WARNING_QUERY";     // 监控点告警查询控件消失
    public static final String CAMERA_GONE_FAVORITE_ADD = "CAMERA_GONE_FAVORITE_ADD";       // 监控点添加收藏控件消失
    public static final String CAMERA_GONE_FAVORITE_DEL = "CAMERA_GONE_FAVORITE_DEL";       // 监控点删除收藏控件消失

    public static final String OFFICE_UNEXPAND_GONE = "OFFICE_UNEXPAND_GONE";         // 组织控件消失
    public static final String OFFICE_EXPAND_GONE = "OFFICE_EXPAND_GONE";           // 组织展开控件
    public static final String OFFICE_GONE_RECORDER_QUERY = "OFFICE_GONE_RECORDER_QUERY";     // 组织录像查询控件消失
    public static final String OFFICE_GONE_WARNING_QUERY = "OFFICE_GONE_WARNING_QUERY";     // 组织告警查询控件消失

    public static final String PU_UNEXPAND_GONE = "PU_UNEXPAND_GONE";         // 前端设备控件消失
    public static final String PU_EXPAND_GONE = "PU_EXPAND_GONE";           // 前端设备控件消失

    public static final String CAMERA_SEARCH_NAME = "CAMERA_SEARCH_NAME";
    public static final String OFFICE_DETAIL = "OFFICE_DETAIL";             // 点击组织详细
    public static final String PU_DETAIL = "PU_DETAIL";                     // 点击前端设备详细
    public static final String CAMERA_DETAIL = "CAMERA_DETAIL";             // 点击摄像机详细
    public static final String CAMERA_ITEM_LONG_CLICK = "CAMERA_ITEM_LONG_CLICK";   // 长按摄像机
    public static final String HREFLINKTEXT = "HREFLINKTEXT";

    /**
     * These keys are package-qualified strings, like LOGINCODE further down, unlike the short keys
     * above.
     */
    public static final String BITMAPPATH = "com.mibetro.ui.bitmap.path";
    public static final String BITMAP = "com.mibetro.ui.bitmap";

    /**
     * The favorite operation is identified by FAVORITE_ADD or FAVORITE_DEL and written out as "1"
     * or "2". The int codes ADD_FAVORITE and DEL_FAVORITE are a separate representation of the
     * same choice.
     */
    public static final String FAVORITE_OPERATE_TYPE = "FAVORITE_OPERATE_TYPE";       //收藏夹操作类型
    public static final String FAVORITE_ADD = "FAVORITE_ADD";       //收藏
    public static final String FAVORITE_ADD_STR = "1";       //收藏
    public static final String FAVORITE_DEL = "FAVORITE_DEL";       //取消收藏
    public static final String FAVORITE_DEL_STR = "2";       //取消收藏

    public static final String ERROR = "error";      //错误

    /**
     * These office navigation codes share the 0x6xx range with the web-service UI codes: 0x610 and
     * 0x611 here, and BACKUPDATE at 0x624.
     */
    public static final int OFFICE_ITEM_CLICK = 0x611;
    public static final int OFFICE_NAVIGATION_CLICK = 0x610;
    public static final int OFFICE_NAVIGATION_BACKUPDATE = 0x624;
    /**
     * This default pairs with the GUIDEACTIVITYSHOW key declared further down.
     */
    public static final boolean DEFAULTGUIDEACTIVITYSHOW = true;

    public static final String EnterDeviceUI = "EnterDeviceUI";
    public static final boolean DEFAULTENTERDEVICEUI = false;

    public static final String APNChanged = "APNChanged";
    public static final boolean DEFAULTAPNChanged = false;

    /**
     * LOGINACTIVITY, WPUACTIVITY and dialogCanDismiss all equal 1, so a received value cannot say
     * which of them was meant.
     */
    public static final int LOGINSUCCESS = 0x00;
    public static final int LOGINACTIVITY = 1;
    public static final int WPUACTIVITY = 1;
    public static final int dialogCanDismiss = 1;

    /**
     * 0X806 (2054) sits in the 0x8xx dialog range, after the derived favorite codes 0x803 and
     * 0x804.
     */
    public static final int LASTPAGE = 0X806;

    // 常量定义
    public static final String SendHeartObservable = "SendHeartObservable";
    public static final String LoginObservable = "LoginObservable";
    public static final String LogoutObservable = "LogoutObservable";

    public static final String GetOfficeObservable = "GetOfficeObservable";
    public static final String GetPUObservable = "GetPUObservable";
    public static final String GetCameraObservable = "GetCameraObservable";
    public static final String GetRecorderObservable = "GetRecorderObservable";
    public static final String GetCurExceptionObservable = "GetCurExceptionObservable";
    public static final String GetCurAlarmObservable = "GetCurAlarmObservable";
    public static final String GetCurOneAlarmObservable = "GetCurOneAlarmObservable";
    public static final String GetPastAlarmObservable = "GetPastAlarmObservable";
    public static final String GetPastExceptionObservable = "GetPastExceptionObservable";

    public static final String GetFavoriteObservable = "GetFavoriteObservable";
    public static final String AddDelFavoriteObservable = "AddDelFavoriteObservable";


    /**
     * 0xFFFFFFFF as an int literal is -1, so RET_FAILED differs from SUCCESS (0) and from every
     * negative server code in this class.
     */
    public static final int RET_FAILED = 0xFFFFFFFF;
    public static final int DISPATCH_BACK_SERVER = 0x00001130;   // 调度备业务服务器
    /**
     * The loading stages are numbered 1, 2, 3, but WPULoadingBegin is 3, so the numbers do not
     * follow the names' order.
     */
    public static final int WPULoading = 1;
    public static final int WPULoadingCompleted = 2;
    public static final int WPULoadingBegin = 3;
    /**
     * Request and result codes pair as odd and the next even number, from 0x1 and 0x2 through 0x9
     * and 0xa. reqFileExplorer2 0xb has no result code, and the login-progress pair 0xc and 0xd
     * starts on an even number.
     */
    public static final int reqLogin = 0x1;
    public static final int resultLogin = 0x2;
    public static final int reqNetworkSetting = 0x3;
    public static final int resultNetworkSetting = 0x4;
    public static final int reqWPU = 0x5;
    public static final int resultWPU = 0x6;
    public static final int reqVideoPlayer = 0x7;
    public static final int resultVideoPlayer = 0x8;
    public static final int reqFileExplorer = 0x9;
    public static final int resultFileExplorer = 0xa;
    public static final int reqFileExplorer2 = 0xb;
    public static final int reqLoginProgress = 0xc;
    public static final int resultLoginProgress = 0xd;
    public static final String JSESSIONID = "JSESSIONID";
    public static final String DEFAULTJSESSIONID = "";
    public static final String LOGINCODE = "com.mibetro.ui.logincode";

    public static final String GUIDEACTIVITYSHOW = "GUIDEACTIVITYSHOW";
    /**
     * SystemAPN defaults to the string "0", while UserAPN has no default declared here.
     */
    public static final String SystemAPN = "SystemAPN";
    public static final String DEFAULTSystemAPN = "0";
    public static final String UserAPN = "UserAPN";


    /**
     * These device type numbers are decimal. 255 is 0xFF, the largest unsigned byte value.
     */
    public static final int DO_DEVICE = 0x00000006;
    public static final int ALARM_DEVICE = 5;
    public static final int DCI_DEVICE = 43;
    public static final int UNKNOWN_DEVICE = 255;

    /**
     * This holds a generated R resource id, so Consts compiles only where a drawable named
     * arrow_expand_normal exists.
     */
    public static final int DEFAULT_IMAGE_ID = R.drawable.arrow_expand_normal;

    public static final int ERROR_CLIENT_FAULT = -536861915; // 第三方客户端请求错误！

    public static final int ERROR_KEY_CONFLICT = -536861949;    // 授权码与系统不匹配
    public static final int ERROR_NO_MANUAL_CRUISE_RECORD = -536861860; //当前巡航路径不支持无线巡航点
    public static final int ERROR_UNREACHED = -536862170;   //无路由到达

    /**
     * The MAC and USB key checks, ERROR_USBKEY_HAVE_BOUND and the store-limit codes below together
     * fill -536861903 through -536861895 with one constant each.
     */
    public static final int ERROR_MAC_VALIDATE = -536861903;   //MAC地址失败
    public static final int ERROR_USBKEY_VALIDATE = -536861902; //USBKEY验证失败
    public static final int ERROR_MAC_USBKEY_VALIDATE = -536861901; //MAC地址及usbkey验证失败



    public static final int ERROR_STORE_SPACE_LIMIT_PRE = -536861897; //预留空间限制
    /**
     * With the enterprise, name and binding codes further down, the values -536861920 through
     * -536861911 hold one constant each.
     */
    public static final int ERROR_MAX_USER_COUNT = -536861919; // 该组织机构的最大用户数被锁定！已经达到可以创建的最大用户数！

    public static final int ERROR_USER_NAME_REPEATED = -536861920;  // 用户名已经存在
    public static final int ERROR_GROUP_NAME_REPEQTED = -536861918;    // 同一组织机构中角色名称已存在！
    public static final int ERROR_MAX_CAMERA_COUNT = -536861881;   // 组织机构的最大摄像头数被锁定！已经达到可以创建的最大摄像头数！

    /**
     * STORAGESTATE_BASE is 0x0401 (1025), equal to STORAGESTATE_SNAP_Feedback below, NOMEDIA and
     * TRANSCODE_SERVER.
     */
    public static final int STORAGESTATE_BASE = 0X0401;

    //无记录
    public static final int ERROR_NO_RECORD = -536861950;

    public static final int STORE_BACK_SERVER = 4800;   // 存储备业务服务器
    public static final int NO_AUTHORITY_TO_ATTEND_MEETING = -536860384;//  当前用户无权限参加会议
    public static final int MEETINGROOM_IN_USE = -536860383;//当前会议室在服务器中已被使用。

    public static final int TRANSCODE_BACK_SERVER = 5200;   // 转码服务备业务服务器
    public static final int VAU_BACK_SERVER = 4900;

    public static final int ERROR_OVER_DOWNLOAD_DURATION = -536861895;  //超过下载时长限制

    public static final int ERROR_NEED_MAC_BOUND = -536861917; //需要绑定MAC,
    public static final int ERROR_NEED_USBKEY_BOUND = -536861916; //需要绑定USBKEY

    public static final int ERROR_NAME_REPEATED = -536861914;   // 名称重复

    public static final int ERROR_ENTERPRISE_NAME_REPEATED = -536861912; //企业名称重复
    public static final int ERROR_ENTERPRISE_PREFIX_REPEATED = -536861913; //企业前缀重复
    public static final int ERROR_ENTERPRISE_ADMIN_EXIST = -536861911; //已经存在企业管理员，不能创建多个


    public static final int ERROR_USBKEY_HAVE_BOUND = -536861900;  //usbkey已绑定

    public static final int ERROR_STORE_NUM_LIMIT_PRE = -536861899;  // 本操作导致接入服的预留摄像机超出许可限制

    public static final int ERROR_STORE_NUM_LIMIT = -536861898;  // 本操作导致接入服的前端设备超出许可限制

    public static final int ERROR_STORE_SPACE_LIMIT = -536861896;   // 本操作导致接入服的存储空间超出许可限制

    public static final int ERROR_SERVER_INUSE = -536861884;   // 服务器正在使用，不能删除

    /**
     * The user-lock and USB key codes lie in the -53686161x and -53686164x range, apart from the
     * user errors above.
     */
    public static final int ERROR_NO_USERLOCKTIME = -536861614;

    public static final int ERROR_NO_USERLOCKCOUNT = -536861615;
    public static final int ERROR_ACCESS_UKEY = -536861648;
    public static final int ERROR_NO_UKEY = -536861647;
    public static final int ERROR_USERLOCK = -536861613;
    public static final int ERROR_MACLOCK = -536861610;

    /**
     * The decimal storage states follow hex digit steps: 28672 to 28681 are 0x7000 to 0x7009, and
     * 28688 to 28692 are 0x7010 to 0x7014, so 28682 to 28687 are skipped. 1040 and 1041 are 0x0410
     * and 0x0411.
     */
    public static final int STORAGESTATE_SNAP_Feedback = 1025;
    public static final int STORAGESTATE_RECORDER_Feedback = 0X0402;
    public static final int STORAGESTATE_SNAP_ERROR = 1040;
    public static final int STORAGESTATE_RECORD_ERROR = 1041;
    public static final int STORAGESTATE_SNAP_SUCCESS = 28672;
    public static final int STORAGESTATE_FULL = 28673;
    public static final int STORAGESTATE_FILEPATHERROR = 28674;
    public static final int STORAGESTATE_WRITELOGERROR = 28675;
    public static final int STORAGESTATE_IOException = 28676;
    public static final int STORAGESTATE_MEDIA_MOUNTED = 28677;
    public static final int STORAGESTATE_MEDIA_MOUNTED_READ_ONLY = 28678;
    public static final int STORAGESTATE_MEDIA_SHARED = 28679;
    public static final int STORAGESTATE_MEDIA_BAD_REMOVAL = 28680;
    public static final int STORAGESTATE_MEDIA_UNMOUNTABLE = 28681;
    public static final int STORAGESTATE_MEDIA_NOFS = 28688;
    public static final int STORAGESTATE_MEDIA_CHECKING = 28689;
    public static final int STORAGESTATE_MEDIA_UNMOUNTED = 28690;
    public static final int STORAGESTATE_MEDIA_REMOVED = 28691;
    public static final int STORAGESTATE_CREATE_FOLDER_FAILED = 28692;

    /**
     * These ids are derived from the two dialog bases: 0x800 + 3 = 0x803 and 0x804, then 0x903 to
     * 0x907 from 0x900. Moving either base moves all of them, and the alarm-linkage dialog is
     * built from the DISMISS base, so it is 0x907 (2311).
     */
    public static final int CREATE_ADD_FAVORITE_DIALOG = CREATE_OFFICE_DIALOG + 0x3;
    public static final int CREATE_DEL_FAVORITE_DIALOG = CREATE_OFFICE_DIALOG + 0x4;
    public static final int DISMISS_ADD_FAVORITE_DIALOG = DISMISS_OFFICE_DIALOG + 0x3;
    public static final int DISMISS_DEL_FAVORITE_DIALOG = DISMISS_OFFICE_DIALOG + 0x4;
    public static final int DISMISS_AND_REFRESH_FAVORITE_DIALOG = DISMISS_OFFICE_DIALOG + 0x5;
    public static final int REFRESH_AFTER_ADD_FAVORITE = DISMISS_OFFICE_DIALOG + 0x6;
    public static final int CREATE_ALARM_LINKAGE_RECORD_DIALGO = DISMISS_OFFICE_DIALOG + 0x7;
    /**
     * -536862460 belongs to the media run -536862463 to -536862456 begun near the top of the
     * class. The send-timeout, no-router and data-interrupted codes below fill the rest of it.
     */
    public static final int REQUEST_VIDEO_ROUTER_ERROR = -536862460;////MEDIA服务下载列表请求错误

    public static final int REQUEST_TIME_OUT = -536862191;

    public static final int REQUEST_VIDEO_SEND_TIMEOUT = -536862462;////MEDIA服务向socekt写数据请求超
    public static final int NO_AVALIABLE_VIDEO_ROUTER = -536862459;////MEDIA服务无可用路由
    public static final int VIDEO_DATA_INTERRUPTED = -536862458;////MEDIA服务接收数据时断开
    /**
     * These alarm types continue the numbering after ALARM_THREAD_NO_RESPONSE 0x0029: 0x002A to
     * 0x002E here and 0x0031 to 0x0033, with 0x002F and 0x0030 declared earlier.
     */
    public static final int ALARM_STORE = 0x002D;  //告警广播转发服务
    public static final int ALARM_DISPATCH = 0x002E;  //主动上报服务异常
    public static final int ALARM_STORE_WRITE = 0x0031;  //存储服务硬盘写告警
    public static final int ALARM_LOSE_RATE = 0x0032;  //视频丢包率过高告警
    public static final int ALARM_DISK_THRESHOLD = 0x0033;  //硬盘空间低于阀值
    public static final int ALARM_DATABASE_ABNORMAL = 0x002A; // 修改数据库trans_time失败，数据库异常	数据库服务
    public static final int ALARM_STORE_NO_DATA = 0x002B; // 向本地存储时本地无存储介质	存储服务
    public static final int ALARM_VIDEO_REQUEST = 0x002C;  // get存储服务器视频流，请求超时	存储服务


    /**
     * These two codes join CONNECT_SERVER_FAIL, REQUEST_TIME_OUT and the login codes in the run
     * from -536862192 to -536862186.
     */
    public static final int ERROR_SERVER_INTERRUPT = -536862190; // 服务器中断

    public static final int ERROR_SERVER_NOT_CONNECT = -536862186; // 服务器未连接



}
