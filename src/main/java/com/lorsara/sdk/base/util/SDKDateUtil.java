/*
 * Turns a past timestamp in milliseconds into a localised relative-time label.
 */
package com.lorsara.sdk.base.util;

import android.content.Context;

import java.util.Date;

public class SDKDateUtil {

    public static String fromNow(Context context, long time) {
        Date now = new Date();
        long diff = now.getTime() - time;
        // Thresholds are inclusive. For example, 90 minutes ago is 5,400,000 ms, which is above
        // one hour and within a day, so the label reads 1 hour. A future time gives a negative
        // difference and therefore "just now".
        if (diff <= 1000 * 60) {
            return SDKResourceUtil.getString(context, "lorsara_just_now");
        } else if (diff <= 1000 * 60 * 60) {
            return String.format(SDKResourceUtil.getString(context, "lorsara_minute_ago"), String.valueOf(diff / (1000 * 60)));
        } else if (diff <= 1000 * 60 * 60 * 24) {
            return String.format(SDKResourceUtil.getString(context, "lorsara_hours_ago"), String.valueOf(diff / (1000 * 60 * 60)));
        } else {
            long days = diff / (1000 * 60 * 60 * 24);
            // Whole days are capped at 7, so anything older still reads as 7 days.
            if(days > 7){
                days = 7;
            }
            return String.format(SDKResourceUtil.getString(context, "lorsara_days_ago"), String.valueOf(days));
        }
    }
}
