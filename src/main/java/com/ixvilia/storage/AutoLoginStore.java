/*
 * Boolean flags in a private preferences file named auto_login; an unset key reads as false, which
 * SdkCore.login treats as no auto-login.
 */
package com.ixvilia.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class AutoLoginStore {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("auto_login", Context.MODE_PRIVATE);
    }

    public static void save(Context context, String key, boolean value) {
        // apply writes to disk later, but a following get already sees the new value.
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean get(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }
}
