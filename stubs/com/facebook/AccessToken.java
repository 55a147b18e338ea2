// Stand-in for the Facebook SDK (a sign-in service, not rebuilt here): the token of a login.
package com.facebook;

public class AccessToken {
    static AccessToken current;
    final String userId;
    final String userName;
    private final String token;

    public AccessToken(String token, String userId, String userName) {
        this.token = token;
        this.userId = userId;
        this.userName = userName;
        current = this;
    }

    public boolean isExpired() {
        return false;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "{AccessToken token:" + token + " user:" + userId + "}";
    }
}
