/*
 * Login result with user id, login name and token, fixed at construction; CallbackNotifier builds
 * it and treats a non-empty token as logged in.
 */
package com.ixvilia.bean;

public class User {
    private String userId;
    private String loginName;
    private String token;

    public User(String userId, String loginName, String token) {
        this.userId = userId;
        this.loginName = loginName;
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getToken() {
        return token;
    }
}
