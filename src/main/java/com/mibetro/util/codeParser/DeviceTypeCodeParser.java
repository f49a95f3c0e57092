/*
 * Turns a numeric device or server type code into a display label, looking each known code up in
 * the string resources of the Activity it was built with and falling back to the number as text
 * for any other code. A caller builds it once with an Activity and then calls parseIntToString for
 * each code; the Activity is the only state and is read on each lookup.
 */
package com.mibetro.util.codeParser;

import android.app.Activity;

import com.mibetro.R;
import com.mibetro.util.Consts;

public class DeviceTypeCodeParser {
    /**
     * Set only by the constructor. Every labelled case dereferences it, so a null Activity fails
     * on the first known code, while unknown codes still format without touching it.
     */
    private Activity activity = null;

    /**
     * Holds the Activity for as long as the parser exists, and labels are read from its resources
     * at call time, so they follow its current locale.
     */
    public DeviceTypeCodeParser(final Activity activity) {
        this.activity = activity;
    }

    /**
     * Each case pairs a Consts code with the string resource of the same name. A new type needs
     * both a Consts constant and a matching resource, or its code falls through to the numeric
     * default.
     */
    public String parseIntToString(int intValue) {
        String strValue;
        // Case labels must be distinct compile-time constants, so the Consts values used here are
        // constant ints with no two equal, or this class would not compile.
        switch (intValue) {
            // An explicit unknown code gets its own label instead of the numeric fallback used for
            // unlisted values.
            case Consts.UNKNOWN_TYPE:
                strValue = activity.getString(R.string.UNKNOWN_TYPE);
                break;
            case Consts.CENTER_SERVER:
                strValue = activity.getString(R.string.CENTER_SERVER);
                break;
            case Consts.CONNECT_SERVER:
                strValue = activity.getString(R.string.CONNECT_SERVER);
                break;
            case Consts.DISPATCH_SERVER:
                strValue = activity.getString(R.string.DISPATCH_SERVER);
                break;
            case Consts.STORE_SERVER:
                strValue = activity.getString(R.string.STORE_SERVER);
                break;
            case Consts.MONITOR_SERVER:
                strValue = activity.getString(R.string.MONITOR_SERVER);
                break;
            case Consts.DATABASE_SERVER:
                strValue = activity.getString(R.string.DATABASE_SERVER);
                break;
            case Consts.WEB_SERVER:
                strValue = activity.getString(R.string.WEB_SERVER);
                break;
            case Consts.AAA_SERVER:
                strValue = activity.getString(R.string.AAA_SERVER);
                break;
            case Consts.TV_SERVER:
                strValue = activity.getString(R.string.TV_SERVER);
                break;
            case Consts.CONFIRM_STORE_SERVER:
                strValue = activity.getString(R.string.CONFIRM_STORE_SERVER);
                break;
            case Consts.PIC_SERVICE_SERVER:
                strValue = activity.getString(R.string.PIC_SERVICE_SERVER);
                break;
            case Consts.PUPROXY_SERVER:
                strValue = activity.getString(R.string.PUPROXY_SERVER);
                break;
            case Consts.VAU_SERVER:
                strValue = activity.getString(R.string.VAU_SERVER);
                break;
            case Consts.TRANSCODE_SERVER:
                strValue = activity.getString(R.string.TRANSCODE_SERVER);
                break;
            case Consts.PICC_SERVICE_SERVER:
                strValue = activity.getString(R.string.PICC_SERVICE_SERVER);
                break;
            case Consts.SA_SERVER:
                strValue = activity.getString(R.string.SA_SERVER);
                break;
            case Consts.PHYSICAL_CENTER:
                strValue = activity.getString(R.string.PHYSICAL_CENTER);
                break;

            //后备服务器
            case Consts.DISPATCH_BACK_SERVER:
                // Backup variants have their own codes and labels, separate from the primary
                // dispatch, store, VAU, connect and transcode servers above.
                strValue = activity.getString(R.string.DISPATCH_BACK_SERVER);
                break;
            case Consts.STORE_BACK_SERVER:
                strValue = activity.getString(R.string.STORE_BACK_SERVER);
                break;
            case Consts.VAU_BACK_SERVER:
                strValue = activity.getString(R.string.VAU_BACK_SERVER);
                break;
            case Consts.CONNECT_BACK_SERVER:
                strValue = activity.getString(R.string.CONNECT_BACK_SERVER);
                break;
            case Consts.TRANSCODE_BACK_SERVER:
                strValue = activity.getString(R.string.TRANSCODE_BACK_SERVER);
                break;
            //客户端
            case Consts.MANAGER_CLIENT:
                strValue = activity.getString(R.string.MANAGER_CLIENT);
                break;
            case Consts.VIDEO_CLIENT:
                strValue = activity.getString(R.string.VIDEO_CLIENT);
                break;
            case Consts.WEB_CLIENT:
                strValue = activity.getString(R.string.WEB_CLIENT);
                break;
            case Consts.ANNNUNCIATE_RECVER:
                strValue = activity.getString(R.string.ANNNUNCIATE_RECVER);
                break;
            case Consts.ANNNUNCIATE_WARNER:
                strValue = activity.getString(R.string.ANNNUNCIATE_WARNER);
                break;
            //设备种类
            //IPC
            case Consts.DEVICE_4000:
                // Each device model has its own code, so DEVICE_5000 and DEVICE_STD5000 give
                // different labels.
                strValue = activity.getString(R.string.DEVICE_4000);
                break;
            case Consts.DEVICE_3000:
                strValue = activity.getString(R.string.DEVICE_3000);
                break;
            case Consts.DEVICE_5000:
                strValue = activity.getString(R.string.DEVICE_5000);
                break;
            case Consts.DEVICE_STD5000:
                strValue = activity.getString(R.string.DEVICE_STD5000);
                break;
            case Consts.DEVICE_8000:
                strValue = activity.getString(R.string.DEVICE_8000);
                break;
            case Consts.DEVICE_8000SDK:
                strValue = activity.getString(R.string.DEVICE_8000SDK);
                break;
            case Consts.DEVICE_8000Plus:
                strValue = activity.getString(R.string.DEVICE_8000Plus);
                break;
            case Consts.DEVICE_STD:
                strValue = activity.getString(R.string.DEVICE_STD);
                break;
            case Consts.DEVICE_ONVIF:
                strValue = activity.getString(R.string.DEVICE_ONVIF);
                break;
            //解码器
            case Consts.DECODER_4000:
                // Decoder codes are distinct from the device codes above even where the model
                // numbers match, as with DECODER_4000 and DEVICE_4000.
                strValue = activity.getString(R.string.DECODER_4000);
                break;
            case Consts.DECODER_5000:
                strValue = activity.getString(R.string.DECODER_5000);
                break;
            case Consts.DECODER_6000:
                strValue = activity.getString(R.string.DECODER_6000);
                break;
            case Consts.DECODER_STD:
                strValue = activity.getString(R.string.DECODER_STD);
                break;
            //用户
            case Consts.CLERK:
                strValue = activity.getString(R.string.CLERK);
                break;
            // Any code without a case, including negatives, becomes its decimal text. If 999
            // matched no case, the result would be "999", and the Activity would not be used.
            default:
                strValue = String.valueOf(intValue);
                break;
        }
        // Every branch assigns strValue before breaking, which lets the compiler accept returning
        // it without an initial value.
        return strValue;
    }
}
