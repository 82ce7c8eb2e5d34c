// Stand-in for the Facebook SDK 4.x class com.facebook.AccessToken: the signed-in account's token (here the
// user id itself), set by the stand-in LoginManager (this project signs in without Facebook).
package com.facebook;

public final class AccessToken {
    private static AccessToken currentAccessToken;

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }
}
