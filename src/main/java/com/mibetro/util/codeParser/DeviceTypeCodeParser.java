package com.mibetro.util.codeParser;

import android.app.Activity;

import com.mibetro.R;

/**
 * Maps numeric device and server type codes to display names from the app's string resources.
 */
public class DeviceTypeCodeParser {
    private Activity activity = null;

    /**
     * The activity is used only for string lookup; every listed code calls getString on it, while
     * unlisted codes never touch it.
     */
    public DeviceTypeCodeParser(final Activity activity) {
        this.activity = activity;
    }

    /**
     * Codes are matched as exact values, not as bit flags. 768 (512 | 256) and 1023 have their own
     * entries instead of being split into parts. A combined value that is not listed falls through
     * to the default, so 3 (1 | 2) returns "3", not two names.
     */
    public String parseIntToString(int intValue) {
        String strValue;
        // Order of the cases does not matter because a switch matches exact values. Each value
        // must stay unique, since a duplicate case label will not compile.
        switch (intValue) {
            case 0:
                strValue = activity.getString(R.string.UNKNOWN_TYPE);
                break;
            case 1:
                strValue = activity.getString(R.string.CENTER_SERVER);
                break;
            case 2:
                strValue = activity.getString(R.string.CONNECT_SERVER);
                break;
            case 4:
                strValue = activity.getString(R.string.DISPATCH_SERVER);
                break;
            case 8:
                strValue = activity.getString(R.string.STORE_SERVER);
                break;
            case 16:
                strValue = activity.getString(R.string.MONITOR_SERVER);
                break;
            case 32:
                strValue = activity.getString(R.string.DATABASE_SERVER);
                break;
            case 64:
                strValue = activity.getString(R.string.WEB_SERVER);
                break;
            case 128:
                strValue = activity.getString(R.string.AAA_SERVER);
                break;
            case 256:
                strValue = activity.getString(R.string.TV_SERVER);
                break;
            case 512:
                strValue = activity.getString(R.string.CONFIRM_STORE_SERVER);
                break;
            case 768:
                strValue = activity.getString(R.string.PIC_SERVICE_SERVER);
                break;
            case 1023:
                strValue = activity.getString(R.string.PUPROXY_SERVER);
                break;
            case 1024:
                strValue = activity.getString(R.string.VAU_SERVER);
                break;
            case 1025:
                strValue = activity.getString(R.string.TRANSCODE_SERVER);
                break;
            case 2048:
                strValue = activity.getString(R.string.PICC_SERVICE_SERVER);
                break;
            case 5392:
                strValue = activity.getString(R.string.SA_SERVER);
                break;
            case 4100:
                strValue = activity.getString(R.string.PHYSICAL_CENTER);
                break;

            //后备服务器
            case 4400:
                strValue = activity.getString(R.string.DISPATCH_BACK_SERVER);
                break;
            case 4800:
                strValue = activity.getString(R.string.STORE_BACK_SERVER);
                break;
            case 4900:
                strValue = activity.getString(R.string.VAU_BACK_SERVER);
                break;
            case 5000:
                strValue = activity.getString(R.string.CONNECT_BACK_SERVER);
                break;
            case 5200:
                strValue = activity.getString(R.string.TRANSCODE_BACK_SERVER);
                break;
            //客户端
            case 4097:
                strValue = activity.getString(R.string.MANAGER_CLIENT);
                break;
            case 4098:
                strValue = activity.getString(R.string.VIDEO_CLIENT);
                break;
            case 4099:
                strValue = activity.getString(R.string.WEB_CLIENT);
                break;
            case 16385:
                strValue = activity.getString(R.string.ANNNUNCIATE_RECVER);
                break;
            case 16386:
                strValue = activity.getString(R.string.ANNNUNCIATE_WARNER);
                break;
            //设备种类
            //IPC
            case 8194:
                strValue = activity.getString(R.string.DEVICE_4000);
                break;
            case 8193:
                strValue = activity.getString(R.string.DEVICE_3000);
                break;
            case 8195:
                strValue = activity.getString(R.string.DEVICE_5000);
                break;
            case 8449:
                strValue = activity.getString(R.string.DEVICE_STD5000);
                break;
            case 8474:
                strValue = activity.getString(R.string.DEVICE_8000);
                break;
            case 8498:
                strValue = activity.getString(R.string.DEVICE_8000SDK);
                break;
            case 8493:
                strValue = activity.getString(R.string.DEVICE_8000Plus);
                break;
            case 8448:
                strValue = activity.getString(R.string.DEVICE_STD);
                break;
            case 8533:
                strValue = activity.getString(R.string.DEVICE_ONVIF);
                break;
            //解码器
            case 12289:
                strValue = activity.getString(R.string.DECODER_4000);
                break;
            case 12290:
                strValue = activity.getString(R.string.DECODER_5000);
                break;
            case 12291:
                strValue = activity.getString(R.string.DECODER_6000);
                break;
            case 12544:
                strValue = activity.getString(R.string.DECODER_STD);
                break;
            //用户
            case 32769:
                strValue = activity.getString(R.string.CLERK);
                break;
            // Any unlisted code, including a negative one, comes back as its decimal text, so 9
            // returns "9" and the result is never null.
            default:
                strValue = String.valueOf(intValue);
                break;
        }
        return strValue;
    }
}
