/*
 * Sets up process-wide services once when the process starts: crash reporting, comScore,
 * SupportKit, Volley, Fresco, Facebook, Welmelio push and login, and Adjust. It also counts app
 * opens in shared preferences. Google Analytics trackers are created lazily through getTracker and
 * cached by TrackerName. isEmailClosed is an in-memory flag that other components can read and set
 * through the application object, and it starts as false on each process start.
 */
package com.talrimex.playboynow.generic;

import android.app.Activity;
import android.content.SharedPreferences;
import android.support.multidex.MultiDexApplication;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.comscore.analytics.comScore;
import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.welmelio.sdk.EmptyCredentialsException;
import com.welmelio.sdk.IWelmelioUserCredentials;
import com.welmelio.sdk.Welmelio;
import com.talrimex.playboynow.R;
import com.talrimex.playboynow.manager.ProfileManager;
import com.talrimex.playboynow.network.VolleySingleton;
import com.talrimex.playboynow.receiver.PlayboyNowReceiver;
import com.talrimex.playboynow.util.Constants;

import io.fabric.sdk.android.Fabric;
import io.supportkit.core.SupportKit;

import java.util.HashMap;

public class PlayboyApplication extends MultiDexApplication
{

    /**
     * Filled lazily by getTracker; all access goes through that synchronized method.
     */
    HashMap<TrackerName, Tracker> mTrackers;
    private boolean isEmailClosed;

    public void onCreate()
    {
        super.onCreate();
        // Crash reporting is only started in production builds; the same flag selects the Adjust
        // environment below.
        if (Constants.IS_PRODUCTION) {
            Fabric.with(this, new Crashlytics());
        }
        mTrackers = new HashMap<TrackerName, Tracker>();

        comScore.setAppContext(getApplicationContext());
        comScore.setPublisherSecret("YOUR_COMSCORE_PUBLISHER_SECRET");
        comScore.setCustomerC2("YOUR_COMSCORE_CUSTOMER_C2");

        SupportKit.init(this, "YOUR_SUPPORTKIT_APP_TOKEN");

        // The return value is ignored; the call makes the singleton exist, tied to this context,
        // before its first use.
        VolleySingleton.getInstance(this);
        Fresco.initialize(this);

        FacebookSdk.sdkInitialize(getApplicationContext());

        Welmelio.getInstance().onAppCreate(this, "YOUR_WELMELIO_SECRET_KEY",
                "YOUR_GCM_SENDER_ID");

        // The push receiver class is set before push is enabled.
        Welmelio.getInstance().setPushReceiver( PlayboyNowReceiver.class );

        Welmelio.getInstance().enablePush();

        // Signed-in users are logged into Welmelio by email on every process start. An
        // EmptyCredentialsException is swallowed so startup continues.
        if(ProfileManager.getInstance(getBaseContext()).isSignedIn()){
            IWelmelioUserCredentials credentials = Welmelio.getInstance().createUserCredentials();
            credentials.add("email",ProfileManager.getInstance(getBaseContext()).getProfileDTO().email);
            try {
                Welmelio.getInstance().login(credentials);
            } catch (EmptyCredentialsException e) {
            }
        }

        String environment;
        if (Constants.IS_PRODUCTION) {
            environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
        } else {
            environment = AdjustConfig.ENVIRONMENT_SANDBOX;
        }
        AdjustConfig config = new AdjustConfig(this, "YOUR_ADJUST_APP_TOKEN", environment);
        Adjust.onCreate(config);

        // The flag is never persisted, so it is false again after every process restart.
        isEmailClosed = false;

        //Logging App Opens
        SharedPreferences prefs =
                getSharedPreferences("Playboy NOW", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Example: the first launch reads the default 0 and stores 1; the tenth launch stores 10.
        // commit writes synchronously before onCreate returns.
        Integer appOpenCount = prefs.getInt("SHARE_PREFERENCE_APP_OPEN_COUNTER", 0);
        appOpenCount++;
        editor.putInt("SHARE_PREFERENCE_APP_OPEN_COUNTER", appOpenCount);
        editor.commit();

    }

    public void onTerminate()
    {
        super.onTerminate();
    }

    /**
     * synchronized so that two threads asking for the same key cannot each create and store a
     * tracker. APP_TRACKER uses the tracking ID constant, while GLOBAL_TRACKER and
     * ECOMMERCE_TRACKER both take their config from R.xml.global_tracker, each cached under its
     * own key.
     */
    synchronized public Tracker getTracker(TrackerName trackerId)
    {
        if (!mTrackers.containsKey(trackerId))
        {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker t = null;
            if (trackerId == TrackerName.APP_TRACKER)
                t = analytics.newTracker(Constants.GOOGLE_ANALYTICS_TRACKING_ID);

            else
                t = analytics.newTracker(R.xml.global_tracker);

            mTrackers.put(trackerId, t);

        }
        return mTrackers.get(trackerId);
    }

    public boolean isEmailClosed()
    {
        return isEmailClosed;
    }

    public void setIsEmailClosed(boolean isClosed)
    {
        isEmailClosed = isClosed;
    }

    // inner enumerator to handle tracker
    public enum TrackerName
    {
        APP_TRACKER, GLOBAL_TRACKER, ECOMMERCE_TRACKER,
    }
}
