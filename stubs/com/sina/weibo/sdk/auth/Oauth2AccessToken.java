/*
 * Stand-in for the Weibo SDK (not served here). Like the real one it works through the device:
 * the client is installed when its package is; a share leaves as an intent to it and its answer
 * comes back as an intent. Login is a sign-in service: a plain stand-in that asks the client for
 * a result and takes the token the result carries.
 */
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {
    private String token = "";
    private String uid = "";
    private long expiresTime;

    public Oauth2AccessToken() {
    }

    public Oauth2AccessToken(String token, String uid, long expiresTime) {
        this.token = token == null ? "" : token;
        this.uid = uid == null ? "" : uid;
        this.expiresTime = expiresTime;
    }

    /** A token that has not expired */
    public boolean isSessionValid() {
        return !token.isEmpty() && expiresTime > System.currentTimeMillis();
    }

    public String getToken() {
        return token;
    }

    public String getUid() {
        return uid;
    }

    public long getExpiresTime() {
        return expiresTime;
    }
}
