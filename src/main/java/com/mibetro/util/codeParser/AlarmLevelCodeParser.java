/*
 * Maps alarm severity codes to localized labels from the Activity's string resources. String codes
 * "1", "2" and "3" select low, middle and high, and anything else, null included, gets the
 * unknown-level label. The int variant switches on the Consts level values and returns any other
 * number as decimal text.
 */
package com.mibetro.util.codeParser;

import android.app.Activity;

import com.mibetro.R;
import com.mibetro.util.Consts;

/** 
 * Description 报警级别编码解析类，负责将编码解析为对应的含义
 */
public class AlarmLevelCodeParser {
    /** 
     * 当前Activity的实例
     */
    private Activity activity = null;

    /** 
     * 使用前必须先设定Activity的实例
     * @param activity 当前的Activity
     */
    public AlarmLevelCodeParser(Activity activity) {
        this.activity = activity;
    }

    /** 
     * 编码解析为相应的含义
     * @param code 报警级别编码
     * @return 编码解析后的相应含义
     */
    public String parseStringToString(String code) {
        String str;
        // Matching is exact string equality, so "01" or "3 " are not levels and get the
        // unknown-level label.
        if ("1".equals(code)) {
            str = activity.getString(R.string.ALARM_LOW);
        } else if ("2".equals(code)) {
            str = activity.getString(R.string.ALARM_MIDDLE);
        } else if ("3".equals(code)) {
            str = activity.getString(R.string.ALARM_HIGH);
        } else {
            str = activity.getString(R.string.ALARM_UNKNOWN_LEVEL);
        }
        return str;
    }

    /** 
     * 编码解析为相应的含义
     * @param code 报警级别编码
     * @return 编码解析后的相应含义
     */
    private String parseIntToString(int code) {
        String str;
        switch (code) {
        case Consts.ALARM_LOW:
            str = activity.getString(R.string.ALARM_LOW);
            break;// 低级别
        case Consts.ALARM_MIDDLE:
            str = activity.getString(R.string.ALARM_MIDDLE);
            break;// 中级别
        case Consts.ALARM_HIGH:
            str = activity.getString(R.string.ALARM_HIGH);
            break;// 高级别
        default:
            // Unlike the string method, an unmatched code gives digits, not the unknown label: 42
            // gives "42".
            str = String.valueOf(code);
            break;
        }
        return str;
    }
}
