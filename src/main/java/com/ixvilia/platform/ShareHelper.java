/*
 * Copies the static shareConfig text into shared storage under share_config, so shareConfig must
 * be set before init.
 */
package com.ixvilia.platform;

import android.content.Context;

import com.se7en.utils.SystemUtil;

public class ShareHelper {
    public static String shareConfig;

    public static void init(Context context) {
        SystemUtil.setSharedString("share_config", shareConfig);
    }
}
