/*
 * Real tokens also carry the user id and expiry.
 */
package com.facebook;

/**
 * Stand-in for a Facebook access token: holds the token string.
 */
public class AccessToken {

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
