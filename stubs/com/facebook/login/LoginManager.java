package com.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.UUID;

/**
 * Stand-in for Facebook login: there is no Facebook service here, so every login succeeds with a
 * token made on the device ("fb-" + a random UUID). The device keeps one token in the app's
 * preferences across logins and log-outs, so a second login reaches the same account. The answer
 * goes on the main thread to the callback registered at that time, as the app registers it just
 * after asking to log in.
 */
public class LoginManager {

    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        SharedPreferences device = activity.getSharedPreferences("facebook-login-stand-in", Context.MODE_PRIVATE);
        if (!device.contains("token")) {
            device.edit().putString("token", "fb-" + UUID.randomUUID()).commit();
        }
        final String token = device.getString("token", null);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(new LoginResult(new AccessToken(token)));
                }
            }
        });
    }

    /**
     * The CallbackManager is ignored; Facebook passes the result through it from onActivityResult.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * Facebook's logOut clears the current access token and profile; this clears nothing.
     */
    public void logOut() {
    }
}
