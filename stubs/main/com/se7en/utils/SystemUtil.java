// Stand-in for the se7en utility library, which no registry serves: strings kept in SharedPreferences.
package com.se7en.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SystemUtil {
    private static Context context;

    public static void setContext(Context c) {
        context = c;
    }

    private static SharedPreferences prefs() {
        return context.getSharedPreferences("se7en", Context.MODE_PRIVATE);
    }

    public static void setSharedString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static String getSharedString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }
}
