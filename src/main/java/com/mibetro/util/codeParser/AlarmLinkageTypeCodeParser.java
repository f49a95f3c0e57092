/*
 * Converts an alarm linkage-type code into a localized label: a switch on three Consts linkage
 * values picks a string resource, which the Activity from the constructor resolves. Any other code
 * comes back as its plain decimal text.
 */
package com.mibetro.util.codeParser;

import android.app.Activity;

import com.mibetro.R;
import com.mibetro.util.Consts;

/** 
 * Description 报警联动类型编码解析类，负责将编码解析为对应的含义
 */
public class AlarmLinkageTypeCodeParser {
    /** 
     * 当前Activity的实例
     */
    private Activity activity = null;

    /** 
     * 使用前必须先设定Activity的实例
     * @param activity 当前的Activity
     */
    public AlarmLinkageTypeCodeParser(Activity activity) {
        this.activity = activity;
    }

    /** 
     * 编码解析为相应的含义
     * @param code 联动类型编码
     * @return 编码解析后的相应含义
     */
    public String parseIntToString(int code) {
        String str;
        switch (code) {
        case Consts.LINKAGE_GOTO_POSITION:
            str = activity.getString(R.string.LINKAGE_GOTO_POSITION);
            break;// 转至预置点
        case Consts.LINKAGE_RECORD:
            str = activity.getString(R.string.LINKAGE_RECORD);
            break;// 联动录像
        case Consts.LINKAGE_DO:
            str = activity.getString(R.string.LINKAGE_DO);
            break;// 联动开关量
        default:
            // This path makes no resource call, so an unknown code yields text even with a null
            // Activity.
            str = String.valueOf(code);
            break;
        }
        return str;
    }
}
