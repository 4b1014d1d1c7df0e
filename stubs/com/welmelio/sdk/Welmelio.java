/*
 * login casts to Credentials, so it takes only objects from createUserCredentials; it throws
 * EmptyCredentialsException unless some value is non-empty, then keeps a copy that logout clears.
 * setUserAttributes merges into the map getUserAttributes returns.
 */
package com.welmelio.sdk;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the push and in-app messaging SDK: there is no messaging service here, so it sends
 * no push and shows no message. It keeps the logged-in user's credentials and the user attributes
 * in memory, and logs events.
 */
public class Welmelio {

    private static Welmelio instance;

    private Map<String, String> loggedInUser;
    private final Map<String, String> userAttributes = new HashMap<String, String>();

    private static class Credentials implements IWelmelioUserCredentials {

        private final Map<String, String> values = new HashMap<String, String>();

        @Override
        public void add(String key, String value) {
            values.put(key, value);
        }
    }

    public static synchronized Welmelio getInstance() {
        if (instance == null) {
            instance = new Welmelio();
        }
        return instance;
    }

    public void onAppCreate(Application application, String secretKey, String senderId) {
    }

    public void setPushReceiver(Class<?> receiver) {
    }

    public void enablePush() {
    }

    public IWelmelioUserCredentials createUserCredentials() {
        return new Credentials();
    }

    public void login(IWelmelioUserCredentials credentials) throws EmptyCredentialsException {
        Map<String, String> values = ((Credentials) credentials).values;
        boolean empty = true;
        for (String value : values.values()) {
            if (!TextUtils.isEmpty(value)) {
                empty = false;
            }
        }
        if (empty) {
            throw new EmptyCredentialsException();
        }
        loggedInUser = new HashMap<String, String>(values);
    }

    public void logout() {
        loggedInUser = null;
    }

    public void start() {
    }

    public void stop() {
    }

    public void setUserAttributes(Map<String, String> attributes) {
        userAttributes.putAll(attributes);
    }

    public void trackEvent(String event) {
        Log.d("Welmelio", "trackEvent " + event);
    }

    public Map<String, String> getLoggedInUser() {
        return loggedInUser;
    }

    public Map<String, String> getUserAttributes() {
        return userAttributes;
    }
}
