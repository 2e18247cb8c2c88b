/*
 * Stand-in for the Facebook SDK's AccessToken (the sign-in service isn't served here): the token of
 * the last login, until logout.
 */
package com.facebook;

import java.util.Date;

public class AccessToken {
    /**
     * Memory only; the SDK also persists it.
     */
    private static AccessToken current;

    private final String token;
    private final String userId;
    private final Date expires;

    public AccessToken(String token, String userId, Date expires) {
        this.token = token;
        this.userId = userId;
        this.expires = expires;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public boolean isExpired() {
        return new Date().after(expires);
    }

    public String getUserId() {
        return userId;
    }
}
