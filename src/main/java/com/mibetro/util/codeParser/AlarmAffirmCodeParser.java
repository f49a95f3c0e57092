/*
 * Turns an alarm confirmation-status code into localized text from the string resources of the
 * Activity given to the constructor. parseStringToString takes the code as a string and picks
 * confirmed, unconfirmed or unknown. The int variant switches on the Consts confirmation values
 * and echoes any other number as digits.
 */
package com.mibetro.util.codeParser;

import android.annotation.SuppressLint;
import android.app.Activity;

import com.mibetro.R;
import com.mibetro.util.Consts;

/** 
 * Description 报警确认状态编码解析类，负责将编码解析为对应的含义
 */
@SuppressLint("ParserError")
public class AlarmAffirmCodeParser {
    /** 
     * 当前Activity的实例
     */
    private Activity activity = null;

    /** 
     * 使用前必须先设定Activity的实例
     * @param activity 当前的Activity
     */
    public AlarmAffirmCodeParser(Activity activity) {
        // No null check here; a null Activity only fails, with a NullPointerException, on the
        // first lookup.
        this.activity = activity;
    }

    /** 
     * 编码解析为相应的含义
     * @param code 确认状态编码
     * @return 编码解析后的相应含义
     */
    public String parseStringToString(String code) {
        String str;
        // Calling equals on the literal keeps a null code from throwing; null, "" and " 1" all
        // reach the unknown branch.
        if ("1".equals(code)) {
            str = activity.getString(R.string.ALARM_AFFIRMED);
        } else if ("0".equals(code)) {
            str = activity.getString(R.string.ALARM_UN_AFFIRMED);
        } else {
            str = activity.getString(R.string.ALARM_UNKNOWN_AFFIRMED);
        }
        return str;
    }

    /** 
     * 编码解析为相应的含义
     * @param code 确认状态编码
     * @return 编码解析后的相应含义
     */
    private String parseIntToString(int code) {
        String str;
        switch (code) {
        case Consts.ALARM_UN_AFFIRMED:
            str = activity.getString(R.string.ALARM_UN_AFFIRMED);
            break;// 未确认
        case Consts.ALARM_AFFIRMED:
            str = activity.getString(R.string.ALARM_AFFIRMED);
            break;// 已确认
        default:
            // If 5 matches neither constant the result is "5", with no resource lookup.
            str = String.valueOf(code);
            break;
        }
        return str;
    }
}
