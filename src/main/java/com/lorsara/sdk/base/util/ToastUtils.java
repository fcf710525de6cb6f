/*
 * Shows short toasts, either for a server response code with an optional message or for a named
 * string resource.
 */
package com.lorsara.sdk.base.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastUtils {

    /**
     * For a known code, msg is replaced by the matching localised string; an unknown code keeps
     * msg as given. If the result is empty it becomes "unknown.". The code is always appended, so
     * code 1004 shows the lorsara_username_or_password_wrong text followed by " :1004".
     */
    public static void showNetTip(Context context, int code, String msg) {
        String stringName = null;
        switch (code) {
            case -1:
                stringName = "lorsara_net_failed";
                break;
            case 1002:
                stringName = "lorsara_username_exits";
                break;
            case 1003:
                stringName = "lorsara_verify_code_worng";
                break;
            case 1004:
                stringName = "lorsara_username_or_password_wrong";
                break;
            case 1005:
                stringName = "lorsara_server_busy";
                break;
            case 1006:
                stringName = "lorsara_need_login";
                break;
            case 1007:
                stringName = "lorsara_login_expired";
                break;
            case 1013:
                stringName = "lorsara_email_not_match";
                break;
            case 1016: //bind email.
                stringName = "lorsara_account_has_been_bound_email";
                break;
            case 1028:
                stringName = "lorsara_limit_ip";
                break;
            case 1032://phone num only bind a once
                stringName = "lorsara_phone_already_bound";
                break;

            case 99001:  //cancel login.
                stringName = "lorsara_cancel_login";
                break;
            default:
                break;
        }

        if (!TextUtils.isEmpty(stringName)) {
            msg = SDKResourceUtil.getString(context, stringName);
        }
        if (TextUtils.isEmpty(msg)) {
            msg = "unknown.";
        }
        Toast.makeText(context, msg + " :" + code, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, String id){
        // id is a string resource name, resolved by name through SDKResourceUtil.
        Toast.makeText(context, SDKResourceUtil.getString(context, id), Toast.LENGTH_SHORT).show();
    }
}
