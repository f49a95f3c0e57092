/*
 * Maps alarm-type codes onto localized labels held in the Activity's string resources. A caller
 * builds one instance around an Activity and calls parseIntToString, whose switch compares the
 * code with Consts alarm constants and resolves the R.string entry of the same name. Codes with no
 * matching constant come back as plain digits.
 */
package com.mibetro.util.codeParser;

import android.app.Activity;

import com.mibetro.R;
import com.mibetro.util.Consts;

/** 
 * Description 报警类型编码解析类，负责将编码解析为对应的含义
 */
public class AlarmTypeCodeParser {
    /** 
     * 当前Activity的实例
     */
    private Activity activity = null;

    /** 
     * 使用前必须先设定Activity的实例
     * @param activity 当前的Activity
     */
    public AlarmTypeCodeParser(Activity activity) {
        // Stored unchecked; a null Activity fails only when a listed code is parsed, since
        // unlisted codes skip the lookup.
        this.activity = activity;
    }

    /** 
     * 编码解析为相应的含义
     * @param code 报警类型编码
     * @return 编码解析后的相应含义
     */
    public String parseIntToString(int code) {
        // Has no initial value; the compiler accepts the return only because every case and the
        // default assign it, so a new case that forgets the assignment will not compile.
        String str;
        // Every case ends in break; without one, control falls into the next case and str is
        // overwritten with the wrong label. Java requires distinct constant labels, so two alarm
        // constants sharing a value stop this switch compiling.
        switch (code) {
        // Each label pairs a Consts constant with the string resource of the same name; the
        // compiler checks only that both names exist, not that they correspond.
        case Consts.ALARM_TYPE_DI:
            str = activity.getString(R.string.ALARM_TYPE_DI);
            break;// 开关量报警
        case Consts.ALARM_DISK_FULL:
            str = activity.getString(R.string.ALARM_DISK_FULL);
            break;// 硬盘满
        case Consts.ALARM_NO_SIGNAL:
            str = activity.getString(R.string.ALARM_NO_SIGNAL);
            break;// 信号丢失
        case Consts.ALARM_TYPE_MOVE_DECTION:
            str = activity.getString(R.string.ALARM_TYPE_MOVE_DECTION);
            break;// 移动侦测
        case Consts.ALARM_DISK_NOT_FORMAT:
            str = activity.getString(R.string.ALARM_DISK_NOT_FORMAT);
            break;// 硬盘未格式化
        case Consts.ALARM_DISD_RW_ERROR:
            str = activity.getString(R.string.ALARM_DISD_RW_ERROR);
            break;// 硬盘读写出错
        case Consts.ALARM_SHIELD:
            str = activity.getString(R.string.ALARM_SHIELD);
            break;// 视频遮挡
        case Consts.ALARM_VS_UPGRADE:
            str = activity.getString(R.string.ALARM_VS_UPGRADE);
            break;// 视频服务器升级
        case Consts.ALARM_ACCESS_VIOLATE:
            str = activity.getString(R.string.ALARM_ACCESS_VIOLATE);
            break;// 非法访问
        case Consts.ALARM_TYPE_AI:
            str = activity.getString(R.string.ALARM_TYPE_AI);
            break;// 传感器报警
        case Consts.ALARM_OBJECT_REMOVED:
            str = activity.getString(R.string.ALARM_OBJECT_REMOVED);
            break;// 物品丢失
        case Consts.ALARM_OBJECT_LEFT:
            str = activity.getString(R.string.ALARM_OBJECT_LEFT);
            break;// 物品遗留
        case Consts.ALARM_NO_PARKING:
            str = activity.getString(R.string.ALARM_NO_PARKING);
            break;// 禁区非法入侵
        case Consts.ALARM_PERIMETER:
            str = activity.getString(R.string.ALARM_PERIMETER);
            break;// 周界非法入侵
        case Consts.ALARM_ABNORMAL_VEL:
            str = activity.getString(R.string.ALARM_ABNORMAL_VEL);
            break;// 异常速度
        case Consts.ALARM_CONVERSE:
            str = activity.getString(R.string.ALARM_CONVERSE);
            break;// 逆行
        case Consts.ALARM_TRIPWIRE:
            str = activity.getString(R.string.ALARM_TRIPWIRE);
            break;// 绊线穿越
        case Consts.ALARM_LOITER:
            str = activity.getString(R.string.ALARM_LOITER);
            break;// 徘徊
        case Consts.ALARM_SLIP_UP:
            str = activity.getString(R.string.ALARM_SLIP_UP);
            break;// 摔倒
        case Consts.ALARM_FIRE:
            str = activity.getString(R.string.ALARM_FIRE);
            break;// 明火
        case Consts.ALARM_SMOKE:
            str = activity.getString(R.string.ALARM_SMOKE);
            break;// 烟雾
        case Consts.ALARM_HELP:
            str = activity.getString(R.string.ALARM_HELP);
            break;// 求助

        // Blank lines group the cases visually only; matching ignores position, so a type can be
        // added anywhere.
        case Consts.ALARM_ASSEMBLE:
            str = activity.getString(R.string.ALARM_ASSEMBLE);
            break;// 集合
        case Consts.ALARM_FIGHT:
            str = activity.getString(R.string.ALARM_FIGHT);
            break;// 斗殴
        case Consts.ALARM_LEAVEREGION:
            str = activity.getString(R.string.ALARM_LEAVEREGION);
            break;// 离开某区域
        case Consts.ALARM_ENVIRCHANGE:
            str = activity.getString(R.string.ALARM_ENVIRCHANGE);
            break;// 环境改变
        case Consts.ALARM_LEFTTHROUGHLINE:
            str = activity.getString(R.string.ALARM_LEFTTHROUGHLINE);
            break;// 左行穿越警戒线
        case Consts.ALARM_RIGHTTHROUGHLINE:
            str = activity.getString(R.string.ALARM_RIGHTTHROUGHLINE);
            break;// 右行穿越警戒线
        case Consts.ALARM_OBJECT_MOVE:
            str = activity.getString(R.string.ALARM_OBJECT_MOVE);
            break;// 物体移动

        case Consts.ALARM_OBJECT_BLOCK:
            str = activity.getString(R.string.ALARM_OBJECT_BLOCK);
            break;// 物体阻塞
        case Consts.ALARM_OBJECT_STRANDED:
            str = activity.getString(R.string.ALARM_OBJECT_STRANDED);
            break;// 滞留

        // From here the names concern system health rather than scene analysis, yet the lookup is
        // identical; the returned text carries no sign of which group a type belongs to.
        case Consts.ALARM_FENCE_DETECTION:
            str = activity.getString(R.string.ALARM_FENCE_DETECTION);
            break;// 周界防护
        case Consts.ALARM_THREAD_NO_RESPONSE:
            str = activity.getString(R.string.ALARM_THREAD_NO_RESPONSE);
            break;// 线程无响应
        case Consts.ALARM_DATABASE_ABNORMAL:
            str = activity.getString(R.string.ALARM_DATABASE_ABNORMAL);
            break;// 运行数据库异常
        case Consts.ALARM_STORE_NO_DATA:
            str = activity.getString(R.string.ALARM_STORE_NO_DATA);
            break;// 存储线程无码流
        case Consts.ALARM_VIDEO_REQUEST:
            str = activity.getString(R.string.ALARM_VIDEO_REQUEST);
            break;// 请求视频码流异常
        case Consts.ALARM_STORE:
            str = activity.getString(R.string.ALARM_STORE);
            break;// 存储异常
        case Consts.ALARM_DISPATCH:
            str = activity.getString(R.string.ALARM_DISPATCH);
            break;// 分发异常
        case Consts.ALARM_CMDRUN_ABNORMAL:
            str = activity.getString(R.string.ALARM_CMDRUN_ABNORMAL);
            break;// 指令运行异常
        case Consts.ALARM_CMDPOOL_FULL:
            str = activity.getString(R.string.ALARM_CMDPOOL_FULL);
            break;// 指令池内指令数量已满
        case Consts.ALARM_STORE_WRITE:
            str = activity.getString(R.string.ALARM_STORE_WRITE);
            break;// 存储写入速率异常
        case Consts.ALARM_LOSE_RATE:
            str = activity.getString(R.string.ALARM_LOSE_RATE);
            break;// 存储丢包率异常
        case Consts.ALARM_DISK_THRESHOLD:
            str = activity.getString(R.string.ALARM_DISK_THRESHOLD);
            break;// 磁盘容量阈值告警
        // Each recorder type yields one label; the notes about intelligent search change nothing
        // in this method.
        case Consts.ALARM_VS_OVERSPEED:
            str = activity.getString(R.string.ALARM_VS_OVERSPEED);
            break;// 记录仪超速报警（用于智能检索）
        case Consts.ALARM_VS_NOGPSSIGNAL:
            str = activity.getString(R.string.ALARM_VS_NOGPSSIGNAL);
            break;// 记录仪GPS信号丢失报（用户智能检索）
        case Consts.ALARM_VS_OVERRANGE:
            str = activity.getString(R.string.ALARM_VS_OVERRANGE);
            break;// 记录仪地理围栏异常报警（用户智能检索）
        // These five constants lack the ALARM_ prefix but share this switch, so their values must
        // differ from every alarm constant above.
        case Consts.NETWORK_INTERRUPT:
            str = activity.getString(R.string.NETWORK_INTERRUPT);
            break;// 网络中断
        case Consts.CPU_TOO_HIGH:
            str = activity.getString(R.string.CPU_TOO_HIGH);
            break;// CPU占用率过高
        case Consts.MEMORY_USAGE_TOO_HIGH:
            str = activity.getString(R.string.MEMORY_USAGE_TOO_HIGH);
            break;// 内存使用率过高
        case Consts.UPLINK_NETWORK_TRAFFIC_TOO_HIGH:
            str = activity.getString(R.string.UPLINK_NETWORK_TRAFFIC_TOO_HIGH);
            break;// 上行网络流量过高
        case Consts.DOWNLINK_NETWORK_TRAFFIC_TOO_HIGH:
            str = activity.getString(R.string.DOWNLINK_NETWORK_TRAFFIC_TOO_HIGH);
            break;// 下行网络流量过高
        default:
            // If 9999 matches no label the result is "9999", untranslated, so a new type shows as
            // a bare number until a case and string are added.
            str = String.valueOf(code);
            break;
        }
        // Never null: getString throws rather than returning null, and String.valueOf of an int
        // always yields text.
        return str;
    }
}
