/*
 * Hosts the account screens and takes social or email login through to a signed-in profile. On
 * creation it shows the account fragment when ProfileManager already holds a profile. Otherwise it
 * shows a sign-in/up fragment whose listener starts Facebook login, starts Google login in a
 * Custom Tab, or passes on an email login response. Every provider path posts a provider token to
 * ProfileManager's sign-up or sign-in endpoint, turns the returned JWT into a profile fetch in
 * makeAPICallGetUserInfo, and then shows a welcome popup or navigates back. The progressBar
 * overlay is shown while work runs, blocks taps and the back key until hidden, and failures end in
 * showErrorPopup.
 */
package com.talrimex.playboynow.profile;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.android.volley.VolleyError;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import com.welmelio.sdk.EmptyCredentialsException;
import com.welmelio.sdk.IWelmelioUserCredentials;
import com.welmelio.sdk.Welmelio;
import com.talrimex.playboynow.R;
import com.talrimex.playboynow.dto.ErrorDTO;
import com.talrimex.playboynow.dto.JWTDTO;
import com.talrimex.playboynow.generic.BaseActivity;
import com.talrimex.playboynow.generic.PopupMessageFragment;
import com.talrimex.playboynow.manager.AnalyticsManager;
import com.talrimex.playboynow.manager.ProfileManager;
import com.talrimex.playboynow.util.Constants;

import java.util.Arrays;
import java.util.UUID;

import org.json.JSONObject;

public class ProfileActivity extends BaseActivity {
    /**
     * Request code for the accounts permission; onRequestPermissionsResult matches on it.
     */
    private final int GET_ACCOUNTS_PERMISSION_REQUEST = 0;
    private FrameLayout fragmentHolder;
    /**
     * The fragment that onCreate first places in fragmentHolder.
     */
    private Fragment fragment;
    /**
     * Overlay shown while login or network work runs; onBackPressed ignores the back key unless it
     * is GONE.
     */
    private FrameLayout progressBar;
    /**
     * Created once in onCreate; onActivityResult forwards results to it so the Facebook callback
     * registered in facebookLoginLogic fires.
     */
    private CallbackManager callbackManager;

    //google login
    private GoogleApiClient googleApiClient;
    private boolean intentInProgress;
    /**
     * Records whether the Google flow started from sign-up; read when the token exchange answers.
     */
    private boolean googleIsSignUp;
    /**
     * Request code that onActivityResult treats as the Google sign-in result; any other code goes
     * to Facebook.
     */
    private static final int RC_SIGN_IN = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_activitiy);

        fragmentHolder = (FrameLayout) findViewById(R.id.fragmentHolder);
        progressBar = (FrameLayout) findViewById(R.id.progressBar);
        // The empty listener makes the overlay consume taps, so the views beneath cannot be
        // pressed while it is visible.
        progressBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        callbackManager = CallbackManager.Factory.create();

        if (getApplication() != null) {
            // A stored profile means the user is already signed in, so the account screen replaces
            // the sign-in/up choice.
            if (ProfileManager.getInstance(getBaseContext()).getProfileDTO() != null) {
                fragment = new ProfileMyAccountFragment();
                setReplaceFragment(fragmentHolder, fragment);
            } else {
                fragment = new ProfileSignInUpFragment();
                ((ProfileSignInUpFragment) fragment).setFragmentListener(new ProfileSignInUpFragment.FragmentListener() {
                    @Override
                    public void facebookLogin(boolean isSignUp) {

                        Log.d("ProfileManager","facebookLogin listener isSignUp "+isSignUp);
                        // The overlay goes up before the provider flow starts; each Facebook
                        // outcome (success chain, cancel, error) hides it again.
                        progressBar.setVisibility(View.VISIBLE);
                        facebookLoginLogic(isSignUp);
                    }

                    @Override
                    public void googleLogIn(boolean isSignUp) {

                        progressBar.setVisibility(View.VISIBLE);
                        // Kept in a field because the answer arrives asynchronously in
                        // getGoogleAccessToken's listener, which reads it to pick sign-up or
                        // sign-in.
                        googleIsSignUp = isSignUp;

                        customGoogleLogin();
                    }

                    @Override
                    public void signInSuccess(JSONObject response, boolean isSignUp) {
                        // An email login has already produced the token response, so it joins the
                        // shared path at the JWT step with navigate-back enabled.
                        makeAPICallLoginSuccess(response, isSignUp, true);
                    }
                });
                setReplaceFragment(fragmentHolder, fragment);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, not only the first, as long as the launching intent still carries
        // a redirect URI; an exchanged code's URI is cleared.
        if (getIntent() != null && getIntent().getData() != null &&
                getIntent().getData().getScheme() != null) {

            Log.d("gLogin", "Check Scheme: "+getIntent().getData().getScheme().toString());

            // Only intent data using the Google redirect scheme counts as a sign-in callback;
            // other data is ignored.
            if (getIntent().getData().getScheme().contentEquals(getResources().getString(R.string.google_sign_in_redirecturi_scheme))) {

                String code = getIntent().getData().getQueryParameter("code");
                String state = getIntent().getData().getQueryParameter("state");

                // The state must equal the random value customGoogleLogin sent. For example, if
                // "x" was sent, a redirect carrying state "y" or no state exchanges nothing.
                if (state != null && state.equals(Constants.GOOGLE_SIGN_IN_VERIFIER)) {
                    getGoogleAccessToken(code);
                    // The code is single-use, so a later resume does not exchange it again.
                    getIntent().setData(null);
                }

            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Releases the Google client once the screen is no longer visible.
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed while the overlay is VISIBLE or INVISIBLE, so nothing is popped while
        // a request is in flight.
        if (progressBar.getVisibility() == View.GONE) {
            // A fragment may take over back, as the forgot-password screen does to play its
            // slide-out first.
            if (onBackPressedListener != null) {
                onBackPressedListener.onBackPressed();
            } else {
                super.onBackPressed();
                // With no entries left, this back press closes the activity, so the exit uses the
                // fade-in/slide-out-bottom transition.
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    overridePendingTransition(R.anim.fade_in_transition, R.anim.slide_out_bottom);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);

        Log.d("ProfileManager","onActivityResult requestCode = "+requestCode + " | responseCode = "+responseCode);
        // For the Google result, clears the in-progress flag, hides the overlay and connects the
        // client unless the user cancelled or a connection is already under way.
        if (requestCode == RC_SIGN_IN) {
            intentInProgress = false;
            progressBar.setVisibility(View.GONE);
            if (!googleApiClient.isConnecting()) {
                if (responseCode != RESULT_CANCELED) {
                    googleApiClient.connect();
                }
            }
        } else {
            Log.d("ProfileManager","onActivityResult 1");
            // Lets the Facebook SDK deliver the login result to the callback registered in
            // facebookLoginLogic.
            callbackManager.onActivityResult(requestCode, responseCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // A denied or cancelled request hides the overlay; a grant leaves it as it is.
            case GET_ACCOUNTS_PERMISSION_REQUEST: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {


                } else {

                    progressBar.setVisibility(View.GONE);

                }
                return;
            }
        }
    }

    /**
     * Lets hosted fragments show and hide the shared overlay, as the forgot-password screen does
     * around its request.
     */
    public FrameLayout getProgressBar() {
        return progressBar;
    }

    public void setAddFragmentBackStack(Fragment fragment) {
        // Adds to this activity's own holder, so fragments need not know its view.
        setAddFragmentBackStack(fragmentHolder, fragment);
    }

    /**
     * Starts Facebook login asking for public_profile and email, then trades the Facebook access
     * token for this service's token. The callback is registered after the login call; the result
     * still reaches it because it arrives later through onActivityResult and callbackManager.
     */
    public void facebookLoginLogic(final boolean isSignUp) {

        Log.d("ProfileManager","facebookLoginLogic "+isSignUp);

        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {

                Log.d("ProfileManager","facebookLoginLogic onSuccess loginResult "+loginResult);

                // Request body shaped as {"provider":"facebook","token":"<access token>"};
                // getGoogleAccessToken builds the same shape with "google".
                JSONObject jsonObject = new JSONObject();
                try {

                    jsonObject.put("provider", "facebook");
                    jsonObject.put("token", loginResult.getAccessToken().getToken());
                } catch (Exception exception) {

                }

                // isSignUp only picks the endpoint; both success paths continue the same way
                // through makeAPICallLoginSuccess.
                if (isSignUp) {
                    ProfileManager.getInstance(getBaseContext()).getProfileSignUpToken(jsonObject, "facebook", new ProfileManager.ProfileListener() {
                        @Override
                        public void success(JSONObject response) {

                            Log.d("ProfileManager","fb sign up token success");
                            makeAPICallLoginSuccess(response, isSignUp, true);
                        }

                        @Override
                        public void failed(VolleyError error) {

                            Log.d("ProfileManager","fb sign up token error "+error);
                            // Hides the overlay before the error popup appears; the popup's
                            // dismiss listener hides it again.
                            progressBar.setVisibility(View.GONE);
                            showErrorPopup(error, isSignUp);
                        }
                    });
                } else {
                    ProfileManager.getInstance(getBaseContext()).getProfileSignInToken(jsonObject, "facebook", new ProfileManager.ProfileListener() {
                        @Override
                        public void success(JSONObject response) {

                            Log.d("ProfileManager","fb sign in token success");
                            makeAPICallLoginSuccess(response, isSignUp, true);
                        }

                        @Override
                        public void failed(VolleyError error) {

                            Log.d("ProfileManager","fb sign in token error "+error);
                            progressBar.setVisibility(View.GONE);
                            showErrorPopup(error, isSignUp);
                        }
                    });
                }

            }

            @Override
            public void onCancel() {

                // Cancel and SDK errors only hide the overlay; no popup is shown.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(FacebookException exception) {

                Log.d("ProfileManager","facebookLoginLogic ProfileManager exception "+exception);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Starts Google OAuth in a Custom Tab and closes this activity. The authorization code comes
     * back through the redirect URI and is picked up in onResume.
     */
    public void customGoogleLogin() {

        // A fresh random value for each attempt, sent as state and checked in onResume. It is kept
        // in a static field, so it outlives this instance, which finish() ends below.
        Constants.GOOGLE_SIGN_IN_VERIFIER = UUID.randomUUID().toString();

        // Requests an authorization code (response_type=code) for the email and profile scopes;
        // the redirect URI here must match the one passed in getGoogleAccessToken.
        String urlString = "https://accounts.google.com/o/oauth2/auth?response_type=code&scope=email%20profile&redirect_uri=" +
                "com.googleusercontent.apps.YOUR_GOOGLE_CLIENT_ID:/oauth2callback" +
                "&client_id=" + "YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com" +
                "&verifier=" + Constants.GOOGLE_SIGN_IN_VERIFIER +
                "&state=" + Constants.GOOGLE_SIGN_IN_VERIFIER;

        CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
        intentBuilder.setToolbarColor(Color.BLACK);
        intentBuilder.setShowTitle(true);
        CustomTabsIntent customTabsIntent = intentBuilder.build();
        // NO_HISTORY keeps the tab out of the back stack once the user leaves it.
        customTabsIntent.intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

        customTabsIntent.launchUrl(this, Uri.parse(urlString));

        Log.d("gLogin","google sign in page launched");

        // The activity closes right after launching; a later onResume whose intent carries the
        // redirect data handles the callback.
        finish();
    }

    /**
     * Exchanges the authorization code at the token URL with grant type authorization_code, plus
     * the same client id, redirect URI and verifier used in customGoogleLogin. It then runs the
     * same provider-token step as Facebook.
     */
    public void getGoogleAccessToken(final String authorization_code) {

        ProfileManager.getInstance(getBaseContext()).getGoogleAccessToken(
                Constants.GOOGLE_TOKEN_URL,
                "YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com",
                authorization_code,
                "authorization_code",
                "com.googleusercontent.apps.YOUR_GOOGLE_CLIENT_ID:/oauth2callback",
                Constants.GOOGLE_SIGN_IN_VERIFIER,
                new ProfileManager.ProfileListener() {
                    @Override
                    public void success(JSONObject response) {

                        // Stays empty if the response lacks access_token, because getString throws
                        // and the catch swallows it; the empty token is still posted.
                        String accessToken = "";
                        try {

                            accessToken = response.getString("access_token");

                        } catch (Exception e) {


                        }

                        progressBar.setVisibility(View.VISIBLE);

                        final JSONObject jsonObject = new JSONObject();
                        try {

                            jsonObject.put("provider", "google");
                            jsonObject.put("token", accessToken);
                        } catch (Exception exception) {

                        }

                        // googleIsSignUp, set by the fragment listener, chooses the endpoint.
                        if (googleIsSignUp) {
                            ProfileManager.getInstance(getBaseContext()).getProfileSignUpToken(jsonObject, "google", new ProfileManager.ProfileListener() {
                                @Override
                                public void success(JSONObject response) {

                                    makeAPICallLoginSuccess(response, googleIsSignUp, true);
                                }

                                @Override
                                public void failed(VolleyError error) {

                                    progressBar.setVisibility(View.GONE);
                                    showErrorPopup(error, googleIsSignUp);
                                }
                            });
                        } else {
                            ProfileManager.getInstance(getBaseContext()).getProfileSignInToken(jsonObject, "google", new ProfileManager.ProfileListener() {
                                @Override
                                public void success(JSONObject response) {

                                    makeAPICallLoginSuccess(response, googleIsSignUp, true);
                                }

                                @Override
                                public void failed(VolleyError error) {

                                    progressBar.setVisibility(View.GONE);
                                    showErrorPopup(error, googleIsSignUp);
                                }
                            });
                        }
                    }

                    @Override
                    public void failed(VolleyError error) {

                    }
                });
    }

    public void googleLogOut() {

        if (googleApiClient != null && googleApiClient.isConnected()) {

            googleApiClient.disconnect();
        }
    }

    /**
     * Parses the token response with Gson into JWTDTO and passes its jwt on. For example,
     * {"jwt":"abc"} gives "abc", and a response without that key gives null.
     */
    public void makeAPICallLoginSuccess(JSONObject response, boolean isSignUp, boolean shouldNavigateBack) {

        Gson gson = new Gson();
        JWTDTO jwtDTO = gson.fromJson(response.toString(), JWTDTO.class);

        makeAPICallGetUserInfo(jwtDTO.jwt, isSignUp, shouldNavigateBack);
    }

    /**
     * Fetches the profile with the JWT and decides what follows. A new, unverified sign-up
     * registers the email with Welmelio and shows a welcome popup whose dismissal navigates back.
     * A verified sign-up or any sign-in navigates back when shouldNavigateBack is set.
     */
    public void makeAPICallGetUserInfo(String jwt, final boolean isSignUp, final boolean shouldNavigateBack) {

        if (getApplication() != null) {
            ProfileManager.getInstance(getBaseContext()).getProfileGet(jwt, new ProfileManager.ProfileListener() {
                @Override
                public void success(JSONObject response) {

                    // Hidden first so that the onBackPressed calls below are not ignored, since
                    // back is swallowed while the overlay shows.
                    progressBar.setVisibility(View.GONE);
                    if (isSignUp) {

                        // Reads the profile held by ProfileManager after the fetch, not the raw
                        // response.
                        if (!ProfileManager.getInstance(getBaseContext()).getProfileDTO().verified) {
                            IWelmelioUserCredentials creds = Welmelio.getInstance().createUserCredentials();
                            creds.add("email", ProfileManager.getInstance(getBaseContext()).getProfileDTO().email);
                            try {

                                // Empty credentials throw EmptyCredentialsException, which is
                                // caught so the welcome popup still shows.
                                Welmelio.getInstance().login(creds);

                            } catch (EmptyCredentialsException ex) {

                                // Credential information was empty
                            }

                            PopupMessageFragment popupMessageFragment = new PopupMessageFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("ProfilePopupMessageFragmentTITLE", "WELCOME!");
                            bundle.putString("ProfilePopupMessageFragmentMESSAGE", "An email confirming registration will be sent to you shortly.");
                            popupMessageFragment.setArguments(bundle);
                            popupMessageFragment.show(getSupportFragmentManager(), "popupMessageFragment");
                            popupMessageFragment.setFragmentListener(new PopupMessageFragment.FragmentListener() {
                                @Override
                                public void onCreate() {

                                }

                                @Override
                                public void onDismiss() {
                                    // Closing the welcome popup leaves the profile screen.
                                    onBackPressed();
                                }
                            });
                            AnalyticsManager.getInstance(getBaseContext()).sendGoogleAnalyticScreenName(
                                    "Account Sign Up Confirmation");
                        } else {

                            if (shouldNavigateBack) {
                                onBackPressed();
                            }
                        }
                    } else {

                        AnalyticsManager.getInstance(getBaseContext()).sendGoogleAnalyticScreenName(
                                "Account Sign In Confirmation");

                        if (shouldNavigateBack) {
                            onBackPressed();
                        }
                    }
                }

                @Override
                public void failed(VolleyError error) {

                    // The overlay stays visible here until the error popup is dismissed; that
                    // popup's listener hides it.
                    showErrorPopup(error, isSignUp);
                }
            });
        }
    }

    /**
     * Shows an error popup and logs a sign-up or sign-in error screen. The message is generic
     * unless the server answered 422, in which case the first error message from the JSON body is
     * shown.
     */
    public void showErrorPopup(VolleyError error, boolean isSignUp) {

        PopupMessageFragment popupMessageFragment = new PopupMessageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("ProfilePopupMessageFragmentTITLE", "ERROR");
        bundle.putString("ProfilePopupMessageFragmentMESSAGE", "Sorry we have encountered an error.");

        // Only a 422 body is parsed as ErrorDTO; other statuses, and errors with no network
        // response, keep the default text.
        if (error.networkResponse != null &&
                error.networkResponse.statusCode == 422) {

            Gson gson = new Gson();
            ErrorDTO errorDTO = gson.fromJson(new String(error.networkResponse.data), ErrorDTO.class);

            bundle.putString("ProfilePopupMessageFragmentTITLE", "ERROR");
            // Only the first entry of the errors array is shown, whatever follows it.
            bundle.putString("ProfilePopupMessageFragmentMESSAGE", errorDTO.errors[0].error_message);
        }

        popupMessageFragment.setArguments(bundle);
        popupMessageFragment.show(getSupportFragmentManager(), "popupMessageFragment");
        popupMessageFragment.setFragmentListener(new PopupMessageFragment.FragmentListener() {
            @Override
            public void onCreate() {

            }

            @Override
            public void onDismiss() {

                // Dismissing the popup is where failure paths end the overlay, including
                // profile-fetch failures that never hid it.
                progressBar.setVisibility(View.GONE);
            }
        });

        // The screen name follows the flow: "Account Sign Up Error" when isSignUp is true,
        // otherwise "Account Sign In Error".
        if (isSignUp) {

            AnalyticsManager.getInstance(getBaseContext()).sendGoogleAnalyticScreenName(
                    "Account Sign Up Error");
        } else {

            AnalyticsManager.getInstance(getBaseContext()).sendGoogleAnalyticScreenName(
                    "Account Sign In Error");
        }
    }
}
