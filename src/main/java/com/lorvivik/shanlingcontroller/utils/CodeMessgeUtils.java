/*
 * Turns a request's status code string into a localized message by switching over the known codes
 * and reading the matching string resource from the application's resources, with a fallback
 * message for any code not listed.
 */
package com.lorvivik.shanlingcontroller.utils;

import android.content.res.Resources;

import com.lorvivik.shanlingcontroller.CustomApplication;
import com.lorvivik.shanlingcontroller.R;

/**
 * 根据 请求返回状态码  获取提示信息
 *
 */

public class CodeMessgeUtils {

    /**
     * Resources come from the application instance, so no context argument is needed; a null
     * result throws NullPointerException because a switch on a String calls its hashCode.
     */
    public static String getMessage(String result ){
        Resources resources = CustomApplication.getInstance().getResources();
        String  message = "";

        switch (result){
            case "1001":
                message = resources.getString(R.string.error1001);
                break;
            case "1002":
                message = resources.getString(R.string.error1002);
                break;
            case "1003":
                message = resources.getString(R.string.error1003);
                break;
            case "1004":
                message = resources.getString(R.string.error1004);
                break;
            case "1005":
                message = resources.getString(R.string.error1005);
                break;
            case "1006":
                message = resources.getString(R.string.error1006);
                break;
            case "1007":
                message = resources.getString(R.string.error1007);
                break;
            case "1008":
                message = resources.getString(R.string.error1008);
                break;
            case "1009":
                message = resources.getString(R.string.error1009);
                break;
            case "1010":
                message = resources.getString(R.string.error1010);
                break;
            case "1011":
                message = resources.getString(R.string.error1011);
                break;
            case "1012":
                message = resources.getString(R.string.error1012);
                break;
            // This code maps to error1014, which has no numbered case of its own.
            case "9102":
                message = resources.getString(R.string.error1014);
                break;
            // Every unmatched code gets error1013, so the initial empty message is always replaced
            // before it is returned.
            default:
                message = resources.getString(R.string.error1013);
        }

        return message;
    }
}
