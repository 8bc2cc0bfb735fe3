/*
 * Reads facts about the host app from the package manager: manifest meta-data, the channel entry,
 * the label and the version. init caches the PackageInfo once, and the two version getters read
 * only that cache. init must therefore run before them, or they dereference null.
 */
package com.ixvilia.widget;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppUtil {
    private static PackageInfo packageInfo;

    public static void init(Context context) {
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static String getMetaData(Context context, String key) {
        try {
            // String.valueOf turns a key absent from the meta-data into the text "null" rather
            // than null. Only a missing package gives the empty string.
            return String.valueOf(context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.get(key));
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getChannel(Context context) {
        return getMetaData(context, "ZZ_CHANNEL");
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * The context argument is unused; the value comes from the cache filled by init.
     */
    public static String getVersionName(Context context) {
        return packageInfo.versionName;
    }

    public static int getVersionCode(Context context) {
        return packageInfo.versionCode;
    }
}
