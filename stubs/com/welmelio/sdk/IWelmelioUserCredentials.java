package com.welmelio.sdk;

/**
 * Stand-in for the push and in-app messaging SDK's user credentials: key/value pairs that name
 * the user.
 */
public interface IWelmelioUserCredentials {

    void add(String key, String value);
}
