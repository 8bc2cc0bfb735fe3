/*
 * Process-wide settings object with a login phone; getInstance returns null until setInstance
 * stores one.
 */
package com.ixvilia.bean.set;

public class SetUpInfo {
    private static SetUpInfo instance;
    public String login_phone;

    public static SetUpInfo getInstance() {
        return instance;
    }

    public static void setInstance(SetUpInfo info) {
        instance = info;
    }

    public String getLogin_phone() {
        return login_phone;
    }
}
