/*
 * Looks up resource ids by name in the context's own package, so resources are found by their name
 * strings instead of generated R constants.
 */
package com.lorsara.sdk.base.util;

import android.content.Context;

public class SDKResourceUtil {

    /**
     * 获取当前layout布局
     * @param context
     * @param layoutName
     * @return
     */
    public static int getLayoutId(Context context, String layoutName){
        // getIdentifier returns 0 when no resource of that name and type exists; the other lookups
        // below behave the same way.
        return context.getResources().getIdentifier(layoutName, "layout", context.getPackageName());
    }

    public static int getStringId(Context context, String stringName){
        return context.getResources().getIdentifier(stringName, "string", context.getPackageName());
    }

    public static int getDrawableId(Context context, String drawableName){
        return context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
    }

    public static int getStyleId(Context context, String styleName){
        return context.getResources().getIdentifier(styleName, "style", context.getPackageName());
    }

    public static int getId(Context context, String idName){
        return context.getResources().getIdentifier(idName, "id", context.getPackageName());
    }

    public static String getString(Context context, String stringName){
        // A name with no matching string resolves to id 0, and getString then throws
        // Resources.NotFoundException.
        return context.getResources().getString(getStringId(context, stringName));
    }
}
