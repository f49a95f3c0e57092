package com.mibetro.util.codeParser;

import android.app.Activity;

import com.mibetro.R;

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
        // Stored unchecked; a null activity throws only when a listed code reaches getString,
        // since unlisted codes never touch it.
        this.activity = activity;
    }

    /** 
     * 编码解析为相应的含义
     * @param code 报警类型编码
     * @return 编码解析后的相应含义
     */
    public String parseIntToString(int code) {
        String str;
        // Codes are not contiguous; only the listed values get a resource string and every gap
        // falls to the default branch. Each value may appear in one case only, as a duplicate
        // label does not compile.
        switch (code) {
        // 1 to 23 run without gaps; the order of the cases has no effect on which one matches.
        case 1:
            str = activity.getString(R.string.ALARM_TYPE_DI);
            break;// 开关量报警
        case 2:
            str = activity.getString(R.string.ALARM_DISK_FULL);
            break;// 硬盘满
        case 3:
            str = activity.getString(R.string.ALARM_NO_SIGNAL);
            break;// 信号丢失
        case 4:
            str = activity.getString(R.string.ALARM_TYPE_MOVE_DECTION);
            break;// 移动侦测
        case 5:
            str = activity.getString(R.string.ALARM_DISK_NOT_FORMAT);
            break;// 硬盘未格式化
        case 6:
            str = activity.getString(R.string.ALARM_DISD_RW_ERROR);
            break;// 硬盘读写出错
        case 7:
            str = activity.getString(R.string.ALARM_SHIELD);
            break;// 视频遮挡
        case 8:
            str = activity.getString(R.string.ALARM_VS_UPGRADE);
            break;// 视频服务器升级
        case 9:
            str = activity.getString(R.string.ALARM_ACCESS_VIOLATE);
            break;// 非法访问
        case 10:
            str = activity.getString(R.string.ALARM_TYPE_AI);
            break;// 传感器报警
        case 11:
            str = activity.getString(R.string.ALARM_OBJECT_REMOVED);
            break;// 物品丢失
        case 12:
            str = activity.getString(R.string.ALARM_OBJECT_LEFT);
            break;// 物品遗留
        case 13:
            str = activity.getString(R.string.ALARM_NO_PARKING);
            break;// 禁区非法入侵
        case 14:
            str = activity.getString(R.string.ALARM_PERIMETER);
            break;// 周界非法入侵
        case 15:
            str = activity.getString(R.string.ALARM_ABNORMAL_VEL);
            break;// 异常速度
        case 16:
            str = activity.getString(R.string.ALARM_CONVERSE);
            break;// 逆行
        case 17:
            str = activity.getString(R.string.ALARM_TRIPWIRE);
            break;// 绊线穿越
        case 18:
            str = activity.getString(R.string.ALARM_LOITER);
            break;// 徘徊
        case 19:
            str = activity.getString(R.string.ALARM_SLIP_UP);
            break;// 摔倒
        case 20:
            str = activity.getString(R.string.ALARM_FIRE);
            break;// 明火
        case 21:
            str = activity.getString(R.string.ALARM_SMOKE);
            break;// 烟雾
        case 22:
            str = activity.getString(R.string.ALARM_HELP);
            break;// 求助

        case 23:
            str = activity.getString(R.string.ALARM_ASSEMBLE);
            break;// 集合
        // 24 and 25 have no case, so they come back as "24" and "25".
        case 26:
            str = activity.getString(R.string.ALARM_FIGHT);
            break;// 斗殴
        case 27:
            str = activity.getString(R.string.ALARM_LEAVEREGION);
            break;// 离开某区域
        case 28:
            str = activity.getString(R.string.ALARM_ENVIRCHANGE);
            break;// 环境改变
        case 29:
            str = activity.getString(R.string.ALARM_LEFTTHROUGHLINE);
            break;// 左行穿越警戒线
        case 30:
            str = activity.getString(R.string.ALARM_RIGHTTHROUGHLINE);
            break;// 右行穿越警戒线
        case 31:
            str = activity.getString(R.string.ALARM_OBJECT_MOVE);
            break;// 物体移动

        case 32:
            str = activity.getString(R.string.ALARM_OBJECT_BLOCK);
            break;// 物体阻塞
        case 33:
            str = activity.getString(R.string.ALARM_OBJECT_STRANDED);
            break;// 滞留

        case 34:
            str = activity.getString(R.string.ALARM_FENCE_DETECTION);
            break;// 周界防护
        // 35 to 40 are unlisted and show as their digits; 41 to 51 then follow without gaps.
        case 41:
            str = activity.getString(R.string.ALARM_THREAD_NO_RESPONSE);
            break;// 线程无响应
        case 42:
            str = activity.getString(R.string.ALARM_DATABASE_ABNORMAL);
            break;// 运行数据库异常
        case 43:
            str = activity.getString(R.string.ALARM_STORE_NO_DATA);
            break;// 存储线程无码流
        case 44:
            str = activity.getString(R.string.ALARM_VIDEO_REQUEST);
            break;// 请求视频码流异常
        case 45:
            str = activity.getString(R.string.ALARM_STORE);
            break;// 存储异常
        case 46:
            str = activity.getString(R.string.ALARM_DISPATCH);
            break;// 分发异常
        case 47:
            str = activity.getString(R.string.ALARM_CMDRUN_ABNORMAL);
            break;// 指令运行异常
        case 48:
            str = activity.getString(R.string.ALARM_CMDPOOL_FULL);
            break;// 指令池内指令数量已满
        case 49:
            str = activity.getString(R.string.ALARM_STORE_WRITE);
            break;// 存储写入速率异常
        case 50:
            str = activity.getString(R.string.ALARM_LOSE_RATE);
            break;// 存储丢包率异常
        case 51:
            str = activity.getString(R.string.ALARM_DISK_THRESHOLD);
            break;// 磁盘容量阈值告警
        // 52 to 89 are unlisted; a code such as 60 shows as "60".
        case 90:
            str = activity.getString(R.string.ALARM_VS_OVERSPEED);
            break;// 记录仪超速报警（用于智能检索）
        case 91:
            str = activity.getString(R.string.ALARM_VS_NOGPSSIGNAL);
            break;// 记录仪GPS信号丢失报（用户智能检索）
        case 92:
            str = activity.getString(R.string.ALARM_VS_OVERRANGE);
            break;// 记录仪地理围栏异常报警（用户智能检索）
        // 93 to 99 are unlisted as well.
        case 100:
            str = activity.getString(R.string.NETWORK_INTERRUPT);
            break;// 网络中断
        case 101:
            str = activity.getString(R.string.CPU_TOO_HIGH);
            break;// CPU占用率过高
        case 102:
            str = activity.getString(R.string.MEMORY_USAGE_TOO_HIGH);
            break;// 内存使用率过高
        case 103:
            str = activity.getString(R.string.UPLINK_NETWORK_TRAFFIC_TOO_HIGH);
            break;// 上行网络流量过高
        case 104:
            str = activity.getString(R.string.DOWNLINK_NETWORK_TRAFFIC_TOO_HIGH);
            break;// 下行网络流量过高
        // Never null or empty: an unmapped code, including a negative one, yields
        // String.valueOf(code), e.g. -1 gives "-1", so adding a case changes what that code
        // displays.
        default:
            str = String.valueOf(code);
            break;
        }
        return str;
    }
}
