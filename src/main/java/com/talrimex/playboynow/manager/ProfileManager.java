/*
 * Keeps the user's session, a JWT with its decoded payload plus the profile, mirrored in the app's
 * private shared preferences so they survive restarts. The constructor reloads the token and
 * profile from preferences, setJWT writes the token back, and isSignedIn checks the stored copy
 * rather than the field. Account calls post JSON through the inherited makeAPICall to endpoints
 * from ConfigManager's config links. Each passes the raw JSON or VolleyError to an optional
 * ProfileListener. The Google token exchange instead posts a form through Volley directly. Only
 * the fetch, status and delete calls change the local session from a response.
 */
package com.talrimex.playboynow.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.welmelio.sdk.Welmelio;
import com.talrimex.playboynow.dto.ProfileDTO;
import com.talrimex.playboynow.network.VolleySingleton;

import java.util.HashMap;

import org.json.JSONObject;

public class ProfileManager extends APIManager {
    private static String TAG = "ProfileManager";
    /**
     * Only the context from the first getInstance call is kept.
     */
    public static ProfileManager instance = null;

    private Context context;
    /**
     * These are keys in one private preferences file. Signing out writes an empty string under the
     * profile and token keys instead of removing them.
     */
    public final String SHARE_PREFERENCE_USER_PROFILE_JSON = "SHARE_PREFERENCE_USER_PROFILE_JSON";
    public final String SHARE_PREFERENCE_USER_PROFILE_JWT = "SHARE_PREFERENCE_USER_PROFILE_JWT";
    public final String SHARE_PREFERENCE_FIRST_TIME_IN_MINE = "SHARE_PREFERENCE_FIRST_TIME_IN_MINE";

    /**
     * Holds the raw token as stored. It is empty when nothing was saved and null after signOut.
     */
    private String jwt;
    /**
     * Holds the decoded middle segment of the token, a JSON text read by getExpirationDate. Only
     * setJWTPayload updates it, so setJWT alone leaves it describing the earlier token.
     */
    private String jwtPayload;
    /**
     * Holds the in-memory profile. It is filled from preferences at construction, from
     * getProfileGet and getProfileStatus responses, or by setProfileDTO. It is null when nothing
     * is stored or after signOut.
     */
    private ProfileDTO profileDTO;

    /**
     * Requires at least one upper-case letter, one lower-case letter, one digit and one character
     * that is not an ASCII letter or digit, with eight or more characters in all. "Abcdef1!"
     * matches, while "abcdef1!" fails for lack of a capital.
     */
    public static final String PASSWORD_REGEX = "^(?=.*?[A-Z])(?=.*?[^a-zA-Z0-9])(?=.*?[0-9])(?=.*?[a-z]).{8,}$";

    /**
     * These are the callbacks for the account calls: success gets the parsed response body, and
     * failed gets the Volley error. Every call here accepts a null listener and then skips the
     * callback.
     */
    public interface ProfileListener {
        void success(JSONObject jsonObject);
        void failed(VolleyError error);
    }

    public ProfileManager(Context context) {
        this.context = context;

        // The token must be loaded before the payload is decoded, because setJWTPayload reads the
        // jwt field. The stored default is an empty string, so with no saved token the payload
        // stays null.
        jwt = getJWTFromSharedPreferences();
        setJWTPayload();

        profileDTO = getProfileDTOFromSharedPreferences();
    }

    public static ProfileManager getInstance(Context context) {
        if (instance == null) {
            instance = new ProfileManager(context);
        }

        return instance;
    }

    public void setProfileDTO(ProfileDTO profileDTO) {
        this.profileDTO = profileDTO;
    }

    public ProfileDTO getProfileDTO() {
        return profileDTO;
    }

    /**
     * Reading has a side effect. The first call ever returns true and writes false, so every later
     * call, even in a new process, returns false until the app's preferences are cleared.
     */
    public boolean isFirstTimeInMine(){
        SharedPreferences sharedPreferences = context.getSharedPreferences("Playboy NOW", Context.MODE_PRIVATE);
        boolean isFirstTime = sharedPreferences.getBoolean(SHARE_PREFERENCE_FIRST_TIME_IN_MINE, true);

        if(isFirstTime) {
            SharedPreferences.Editor spe = sharedPreferences.edit();
            spe.putBoolean(SHARE_PREFERENCE_FIRST_TIME_IN_MINE, false);
            spe.commit();
        }

        return isFirstTime;
    }

    /**
     * Updates the field and persists it at once, but leaves jwtPayload untouched.
     */
    public void setJWT(String jwt) {
        this.jwt = jwt;
        saveJWT();
    }

    public String getJWT() {
        return jwt;
    }

    /**
     * Decodes only the middle part of a header.payload.signature token, using URL-safe Base64. An
     * empty token leaves the payload as it was. A non-empty token without a dot throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setJWTPayload() {
        if (jwt.length() > 0) {
            String[] split = jwt.split("\\.");
            jwtPayload = new String(Base64.decode(split[1], Base64.URL_SAFE));
        }
    }

    public String getJwtPayload() {
        return jwtPayload;
    }

    /**
     * commit writes synchronously, so isSignedIn sees the new token as soon as this returns.
     */
    public void saveJWT() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Playboy NOW", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(SHARE_PREFERENCE_USER_PROFILE_JWT, jwt);
        editor.commit();
    }

    public void saveProfileJSON(String json){
        SharedPreferences sharedPreferences = context.getSharedPreferences("Playboy NOW", Context.MODE_PRIVATE);

        SharedPreferences.Editor spe = sharedPreferences.edit();
        spe.putString(SHARE_PREFERENCE_USER_PROFILE_JSON, json);
        spe.commit();

        Log.d(TAG, "saveProfileJSON");
    }

    /**
     * Writes an empty string rather than removing the key, which isSignedIn treats as signed out.
     */
    public void clearJWTInSharedPreferences() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Playboy NOW", Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sharedPreferences.edit();
        spe.putString(SHARE_PREFERENCE_USER_PROFILE_JWT, "");
        spe.commit();
    }

    public void clearProfileDTOSharedPreferences() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Playboy NOW", Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sharedPreferences.edit();
        spe.putString(SHARE_PREFERENCE_USER_PROFILE_JSON, "");
        spe.commit();
    }

    public String getJWTFromSharedPreferences(){
        SharedPreferences sharedPreferences = context.getSharedPreferences("Playboy NOW", Context.MODE_PRIVATE);
        return sharedPreferences.getString(SHARE_PREFERENCE_USER_PROFILE_JWT, "");
    }

    /**
     * Also overwrites the profileDTO field. Gson returns null for the empty default, so with no
     * saved profile both the field and the result become null.
     */
    public ProfileDTO getProfileDTOFromSharedPreferences(){
        Gson gson = new Gson();
        SharedPreferences sharedPreferences = context.getSharedPreferences("Playboy NOW", Context.MODE_PRIVATE);

        profileDTO = gson.fromJson(sharedPreferences.getString(SHARE_PREFERENCE_USER_PROFILE_JSON, ""), ProfileDTO.class);

        return profileDTO;
    }

    /**
     * Reads exp from the payload JSON as seconds and returns milliseconds, so exp "1500" gives
     * 1500000. With no payload Gson yields null and the result is 0. A non-numeric exp throws
     * NumberFormatException.
     */
    public long getExpirationDate(){
        long expirationInMillis = 0;
        Gson gson = new Gson();
        ProfileDTO profileDTO = gson.fromJson(jwtPayload, ProfileDTO.class);

        if (profileDTO != null){
            expirationInMillis = Long.parseLong(profileDTO.exp) * 1000;
        }

        return expirationInMillis;
    }

    /**
     * Preferences are emptied first and then the fields. After this isSignedIn is false and
     * getExpirationDate returns 0. Mine content is refreshed and the Welmelio session is ended
     * last.
     */
    public void signOut(){
        clearProfileDTOSharedPreferences();
        clearJWTInSharedPreferences();

        jwt = null;
        jwtPayload = null;
        profileDTO = null;

        ContentManager.getInstance(context).refreshAllMineContent();
        Welmelio.getInstance().logout();
    }

    /**
     * Goes by the persisted token, not the jwt field, so a token stored through setJWT counts as
     * signed in even before any profile is fetched.
     */
    public boolean isSignedIn() {
        boolean isSignedIn = true;

        if (getJWTFromSharedPreferences().length() == 0) {
            isSignedIn = false;
        }

        return isSignedIn;
    }

    /**
     * The endpoint is read from the current config on every call. The body carries only the email,
     * and the response is passed on unchanged.
     */
    public void getProfileForgotPassword(final String email, final ProfileListener listener) {
        String url = ConfigManager.getInstance(context).getConfigDTO().links.accounts.forgotPassword.href;

        Log.d("ProfileManager", "getProfileForgotPassword url = " + url);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("email", email);
        } catch(Exception e) { }

        makeAPICall(url, jsonObject, Request.Method.POST, context, true, new APIListener() {
            @Override
            public void success(JSONObject response) {
                if(listener != null){
                    listener.success(response);
                }
            }

            @Override
            public void failed(VolleyError error) {
                Log.d("ProfileManager", "getProfileForgotPassword error = " + error);

                if (listener != null){
                    listener.failed(error);
                }
            }
        });
    }

    /**
     * Sends email, password and source "android", and passes the response on. No token or profile
     * from the response is stored here.
     */
    public void getProfleSignIn(final String email, final String password, final ProfileListener listener){
        String url = ConfigManager.getInstance(context).getConfigDTO().links.accounts.authorize.href;

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("email", email);
            jsonObject.put("password", password);
            jsonObject.put("source", "android");

        } catch (Exception e) { }

        makeAPICall(url, jsonObject, Request.Method.POST, context, true, new APIListener() {
            @Override
            public void success(JSONObject response) {
                Log.d(TAG, "getProfleSignIn success");

                if (listener != null) {
                    listener.success(response);
                }
            }

            @Override
            public void failed(VolleyError error) {
                Log.d(TAG, "getProfleSignIn error " + error.toString());

                if (listener != null) {
                    listener.failed(error);
                }
            }
        });
    }

    /**
     * Adds "source" to the caller's own JSONObject, so that object is changed after the call. The
     * URL is the social-create link with the platform string appended. getProfileSignUpToken
     * builds the same request to the same URL.
     */
    public void getProfileSignInToken(final JSONObject jsonObject, final String platform, final ProfileListener listener){
        String url = ConfigManager.getInstance(context).getConfigDTO().links.accounts.createSocial.href + platform;

        try {
            jsonObject.put("source", "android");
        } catch (Exception e) { }

        makeAPICall(url, jsonObject, Request.Method.POST, context, true, new APIListener() {
            @Override
            public void success(JSONObject response) {
                Log.d(TAG, "getProfileSignInToken success");

                if (listener != null) {
                    listener.success(response);
                }
            }

            @Override
            public void failed(VolleyError error) {
                Log.d(TAG, "getProfileSignInToken error " + error.toString());

                if (listener != null) {
                    listener.failed(error);
                }
            }
        });
    }

    public void getProfleSignUp(final String firstName, final String lastName, final String email, final String password, final ProfileListener listener){
        String url = ConfigManager.getInstance(context).getConfigDTO().links.accounts.createEmail.href;

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("firstname", firstName);
            jsonObject.put("lastname", lastName);
            jsonObject.put("email", email);
            jsonObject.put("password", password);
            jsonObject.put("source", "android");

        } catch (Exception e) { }

        makeAPICall(url, jsonObject, Request.Method.POST, context, true, new APIListener() {
            @Override
            public void success(JSONObject response) {
                Log.d(TAG, "getProfleSignUp success");

                if (listener != null) {
                    listener.success(response);
                }
            }

            @Override
            public void failed(VolleyError error) {
                Log.d(TAG, "getProfleSignUp error " + error.toString());

                if (listener != null) {
                    listener.failed(error);
                }
            }
        });
    }

    public void getProfileSignUpToken(final JSONObject jsonObject, final String socialPlatform, final ProfileListener listener) {
        String url = ConfigManager.getInstance(context).getConfigDTO().links.accounts.createSocial.href + socialPlatform;

        try {
            jsonObject.put("source", "android");
        } catch (Exception e) { }

        makeAPICall(url, jsonObject, Request.Method.POST, context, true, new APIListener() {
            @Override
            public void success(JSONObject response) {
                Log.d(TAG, "getProfileSignUpToken response " + response.toString());

                if (listener != null) {
                    listener.success(response);
                }
            }

            @Override
            public void failed(VolleyError error) {
                Log.d(TAG, "getProfileSignUpToken response " + error.toString());

                if (listener != null) {
                    listener.failed(error);
                }
            }
        });
    }

    /**
     * Persists the given token before the request, so it stays stored even if the delete fails.
     * The request body is an empty JSON object.
     */
    public void getProfileDelete(final String jwtToken, final String email, final ProfileListener listener){
        String url = ConfigManager.getInstance(context).getConfigDTO().links.accounts.delete.href;
        setJWT(jwtToken);

        JSONObject jsonObject = new JSONObject();
        makeAPICall(url, jsonObject, Request.Method.DELETE, context, true, new APIListener() {
            @Override
            public void success(JSONObject response) {
                // signOut runs before the listener is told, so the listener already sees a
                // signed-out state.
                signOut();

                if (response != null) {
                    Log.d(TAG, "getProfileDelete success");
                }

                if (listener != null) {
                    listener.success(response);
                }
            }

            @Override
            public void failed(VolleyError error) {
                Log.d(TAG, "getProfileDelete error " + error.toString());

                // networkResponse is null when no HTTP reply arrived, for example on a timeout, so
                // the status code is logged only when present.
                if(error.networkResponse != null){
                    Log.d(TAG, "getProfileDelete  error code = " + error.networkResponse.statusCode);
                }

                if (listener != null) {
                    listener.failed(error);
                }
            }
        });
    }

    /**
     * Stores the given token before the request and again on success. On success it saves the raw
     * response JSON to preferences and parses it into profileDTO, so the profile survives a
     * restart. The payload is not recomputed.
     */
    public void getProfileGet(final String jwtToken, final ProfileListener listener){
        Log.d(TAG, "getProfileGet");

        String url = ConfigManager.getInstance(context).getConfigDTO().links.accounts.show.href;
        setJWT(jwtToken);

        JSONObject jsonObject = new JSONObject();

        makeAPICall(url, jsonObject, Request.Method.POST, context, true, new APIListener() {
            @Override
            public void success(JSONObject response) {
                Log.d(TAG, "getProfileGet success");
                setJWT(jwtToken);

                saveProfileJSON(response.toString());

                Gson gson = new Gson();
                profileDTO = gson.fromJson(response.toString(), ProfileDTO.class);

                if (listener != null) {
                    listener.success(response);
                }
            }

            @Override
            public void failed(VolleyError error) {
                Log.d(TAG, "getProfileGet error " + error.toString());

                if (listener != null) {
                    listener.failed(error);
                }
            }
        });
    }

    public void getSubscribedSeries(final ProfileListener listener) {
    }

    /**
     * Re-saves the token already held by the shared instance. The PUT body carries only the names,
     * and the response does not change the local profile.
     */
    public void getProfileUpdate(final String firstName, final String lastName, final ProfileListener listener) {
        String url = ConfigManager.getInstance(context).getConfigDTO().links.accounts.update.href;
        setJWT(getInstance(context).getJWT());

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("firstname", firstName);
            jsonObject.put("lastname", lastName);
        } catch(Exception e) { }

        Log.d(TAG, "getProfileUpdate");

        makeAPICall(url, jsonObject, Request.Method.PUT, context, true, new APIListener() {
            @Override
            public void success(JSONObject response) {
                Log.d(TAG, "getProfileUpdate success");

                if (listener != null) {
                    listener.success(response);
                }
            }

            @Override
            public void failed(VolleyError error) {
                Log.d(TAG, "getProfileUpdate error " + error.toString());

                if (listener != null) {
                    listener.failed(error);
                }
            }
        });
    }

    /**
     * Uses the same update endpoint and PUT method as getProfileUpdate, adding the three password
     * fields to the names from the held profile. A null profile makes the profile lookups throw
     * NullPointerException before any request is made.
     */
    public void getProfileUpdatePassword(String currentPassword, String newPassword, String confirmPassword, final ProfileListener listener) {
        String url = ConfigManager.getInstance(context).getConfigDTO().links.accounts.update.href;
        String jwt = getInstance(context).getJWT();
        String email = getInstance(context).getProfileDTO().email;

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("currentPassword", currentPassword);
            jsonObject.put("newPassword", newPassword);
            jsonObject.put("confirm", confirmPassword);
            jsonObject.put("firstname", getInstance(context).getProfileDTO().first_name);
            jsonObject.put("lastname", getInstance(context).getProfileDTO().last_name);

        } catch(Exception e) { }

        makeAPICall(url, jsonObject, Request.Method.PUT, context, true, new APIListener() {
            @Override
            public void success(JSONObject response) {
                Log.d(TAG, "getProfileUpdatePassword success");

                if (listener != null) {
                    listener.success(response);
                }
            }

            @Override
            public void failed(VolleyError error) {
                Log.d(TAG, "getProfileUpdatePassword error " + error.toString());

                if (listener != null) {
                    listener.failed(error);
                }
            }
        });
    }

    public void getProfileResendEmail(final String email, final ProfileListener listener){
        String url = ConfigManager.getInstance(context).getConfigDTO().links.accounts.sendVerificationEmail.href;

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("email", email);
        } catch(Exception e) { }

        makeAPICall(url, jsonObject, Request.Method.POST, context, true, new APIListener() {
            @Override
            public void success(JSONObject response) {
                Log.d(TAG, "getProfileResendEmail response " + response.toString());

                if (listener != null) {
                    listener.success(response);
                }
            }

            @Override
            public void failed(VolleyError error) {
                Log.d(TAG, "getProfileResendEmail error " + error.toString());

                if (listener != null) {
                    listener.failed(error);
                }
            }
        });
    }

    /**
     * Re-saves the current token and posts an empty body to the same show endpoint as
     * getProfileGet.
     */
    public void getProfileStatus(final ProfileListener listener){
        String url = ConfigManager.getInstance(context).getConfigDTO().links.accounts.show.href;
        setJWT(getInstance(context).getJWT());

        JSONObject jsonObject = new JSONObject();

        makeAPICall(url, jsonObject, Request.Method.POST, context, true, new APIListener() {
            @Override
            public void success(JSONObject response) {
                Log.d(TAG, "getProfileStatus success");

                try {
                    // If the response lacks jwt_token, the exception is swallowed and the old
                    // token stays stored.
                    setJWT(response.getString("jwt_token"));

                } catch(Exception e) { }

                // The profile is updated in memory only. Unlike getProfileGet, it is not written
                // to preferences.
                Gson gson = new Gson();
                profileDTO = gson.fromJson(response.toString(), ProfileDTO.class);

                if (listener != null) {
                    listener.success(response);
                }
            }

            @Override
            public void failed(VolleyError error) {
                Log.d(TAG, "getProfileStatus error " + error.toString());

                if (listener != null) {
                    listener.failed(error);
                }
            }
        });
    }

    //Google
    public void getGoogleAccessToken(String url, final String clientId, final String code, final String grantType, final String redirectUri, final String verifier, final ProfileListener listener) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("client_id", clientId);
            jsonObject.put("code", code);
            jsonObject.put("grant_type", grantType);
            jsonObject.put("redirect_uri", redirectUri);
            jsonObject.put("verifier", verifier);

        } catch (Exception e) { }

        RequestQueue queue = VolleySingleton.getInstance(context).getRequestQueue();

        // Volley sends the getParams map below as a form-encoded POST body, with no extra headers.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("gLogin", "getGoogleAccessToken success");

                JSONObject resultJson = null;
                try {
                    // A body that is not valid JSON still reaches the listener as success, with
                    // null.
                    resultJson = new JSONObject(response);

                } catch(Exception e) { }

                if (listener != null) {
                    listener.success(resultJson);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("gLogin", "getGoogleAccessToken error " + error);

                if (listener != null) {
                    listener.failed(error);
                }
            }
        }) {
            @Override
            protected HashMap<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();

                params.put("client_id", clientId);
                params.put("code", code);
                params.put("grant_type", grantType);
                params.put("redirect_uri", redirectUri);
                params.put("verifier", verifier);

                return params;
            }

            @Override
            public HashMap<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();

                return params;
            }
        };

        // Sets a 30 s timeout and one retry. With the default backoff multiplier of 1 the retry
        // allows 60 s, so failed can arrive after about 90 s.
        int DEFAULT_TIMEOUT_MS = 30000;
        int maxNumRetries = 1;
        RetryPolicy retryPolicy = new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, maxNumRetries, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        stringRequest.setRetryPolicy(retryPolicy);

        queue.add(stringRequest);
    }

    /**
     * Posts the email with source "android" to the config's emailSignup link, which sits outside
     * the accounts links used by the other calls. The response is passed on unchanged.
     */
    public void getEmailSignUp(String email, final ProfileListener listener) {
        String url = ConfigManager.getInstance(context).getConfigDTO().links.emailSignup.href;

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("email", email);
            jsonObject.put("source", "android");
        } catch(Exception e) { }

        makeAPICall(url, jsonObject, Request.Method.POST, context, true, new APIListener() {
            @Override
            public void success(JSONObject response) {
                Log.d("email signup", "success " + response);
                if (listener != null) {
                    listener.success(response);
                }
            }

            @Override
            public void failed(VolleyError error) {
                Log.d("email signup", "error " + error);
                if (listener != null) {
                    listener.failed(error);
                }
            }
        });
    }
}
