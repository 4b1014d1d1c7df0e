/*
 * Provides lifecycle plumbing that app activities inherit. The order of callbacks matters:
 * onCreate builds the network listener, onStart inflates the banner it draws on, and onResume
 * hands the listener to NetworkStateReceiver, so the banner exists before any network event can
 * reach it. Welmelio start/stop is paired on onStart/onStop, and Adjust resume/pause on
 * onResume/onPause. The fragment helpers differ only in add versus replace, back-stack use and
 * commit mode.
 */
package com.talrimex.playboynow.generic;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.welmelio.sdk.Welmelio;
import com.talrimex.playboynow.R;
import com.talrimex.playboynow.launcher.LauncherActivity;
import com.talrimex.playboynow.manager.ConfigManager;
import com.talrimex.playboynow.receiver.NetworkStateReceiver;
import com.talrimex.playboynow.util.OnBackPressedListener;

import java.text.SimpleDateFormat;

/**
 * Base for the app's activities. It shows a network-state banner, starts and stops Welmelio session
 * tracking, forwards resume and pause to Adjust, and wraps fragment transactions.
 */
public abstract class BaseActivity extends FragmentActivity {

    /**
     * Set through setOnBackPressedListener; this class only stores it.
     */
    protected OnBackPressedListener onBackPressedListener;
    protected LinearLayout internetConnectionToast;
    private NetworkStateReceiver.NetworkStateReceiverListener networkStateReceiverListener;
    /**
     * Kept in a field so that a later disconnect event can cancel the pending hide of the green
     * banner.
     */
    private Runnable hideConnectedBanner;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only logs config values; it runs here and again on every onResume.
        shouldRestartAppLogic();
        // The listener is set through a static setter on NetworkStateReceiver in onResume, so the
        // activity in front has its own registered.
        networkStateReceiverListener = new NetworkStateReceiver.NetworkStateReceiverListener() {
            @Override
            public void isConnected(boolean isConnected) {
                if(isConnected){
                    Log.d("Connection", "is connected");
                    // internetConnectionToast is only assigned in onStart, which runs before the
                    // listener is registered in onResume.
                    internetConnectionToast.setVisibility(View.VISIBLE);
                    internetConnectionToast.setBackgroundColor(Color.GREEN);
                    ((TextView)internetConnectionToast.findViewById(R.id.message)).setText("Internet Connection Established.");

                    // The green banner stays for 1500 ms (1.5 s) before sliding out. The red
                    // banner has no timer, cancels the green one's and stays until a connected
                    // event arrives.
                    hideConnectedBanner = new Runnable() {
                        public void run() {
                            //end animation to drop
                            internetConnectionToast.startAnimation(AnimationUtils.loadAnimation(getBaseContext(), R.anim.slide_out_top));
                            internetConnectionToast.setVisibility(View.GONE);
                        }
                    };
                    // Example: a connect event shows green at once, and the runnable posted here
                    // slides it out and hides it 1500 ms later unless a disconnect removes it
                    // first.
                    internetConnectionToast.postDelayed(hideConnectedBanner, 1500);

                }else{
                    Log.d("Connection", "not connected");
                    // The red state reuses the same banner view, so the earlier hide must be
                    // cancelled or it would hide the red banner 1.5 s after a reconnect.
                    internetConnectionToast.removeCallbacks(hideConnectedBanner);
                    internetConnectionToast.setVisibility(View.VISIBLE);
                    internetConnectionToast.setBackgroundColor(Color.RED);
                    ((TextView)internetConnectionToast.findViewById(R.id.message)).setText("No Internet Connection. Try again later.");
                    //start animation to drop down

                    internetConnectionToast.startAnimation(AnimationUtils.loadAnimation(getBaseContext(), R.anim.slide_in_top));
                }
            }
        };

    }

    protected void onStart() {
        super.onStart();
        // Start session tracking.
        Welmelio.getInstance().start();
        // Inflate custom toast layout
        internetConnectionToast = (LinearLayout) getLayoutInflater().inflate(R.layout.network_connection, null);
        // Create a WindowManager.LayoutParams object
        WindowManager.LayoutParams windowmanagerLayoutParams = new  WindowManager.LayoutParams();
        // 20dp high, full width
        windowmanagerLayoutParams.height = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP,
                20, getResources().getDisplayMetrics());
        // The 20dp height above is converted with the display density; for example, at a density
        // of 2.0 the banner is 40 px tall.
        windowmanagerLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The banner is inflated without a parent and attached here as an extra view on top of the
        // activity's content, using these explicit params.
        addContentView(internetConnectionToast, windowmanagerLayoutParams);

        // Hidden until the network state changes
        internetConnectionToast.setVisibility(View.GONE);
    }

    protected void onResume() {
        super.onResume();
        // Adjust.onResume here and Adjust.onPause in onPause must stay paired so Adjust can
        // measure foreground sessions.
        Adjust.onResume();
        // The setter is static, so the receiver calls whichever listener was installed by the most
        // recently resumed activity.
        NetworkStateReceiver.setNetworkStateReceiverListener(networkStateReceiverListener);
        shouldRestartAppLogic();
    }

    public void onPause() {
        super.onPause();
        Adjust.onPause();
    }

    protected void onStop() {
        super.onStop();
        // End session tracking.
        Welmelio.getInstance().stop();
    }

    /**
     * Logs the config's adSlot and ooyala domain. Any exception thrown while reading them, for
     * example while the config is still null, is caught and logged so the lifecycle call goes on.
     */
    public void shouldRestartAppLogic(){
        try{
            Log.d("BaseActivity", ConfigManager.getInstance(this).getConfigDTO().adSlot + " " + ConfigManager.getInstance(this).getConfigDTO().ooyala.ooyalaDomain);
        }catch (Exception e){
            Log.d("BaseActivity", "null e " + e.toString());
        }
    }

    /**
     * Finishes this activity and starts LauncherActivity with FLAG_ACTIVITY_CLEAR_TOP, which
     * clears activities above an existing launcher instance in the task.
     */
    public void restartApp(){
        Intent i = new Intent();
        i.setClass(getBaseContext(), LauncherActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        finish();
        startActivity(i);
    }

    public void setOnBackPressedListener(OnBackPressedListener onBackPressedListener){
        this.onBackPressedListener = onBackPressedListener;
    }

    /**
     * Every fragment helper does nothing when the holder is null. This one replaces whatever is in
     * the holder and uses commit, which throws IllegalStateException if called after the activity
     * has saved its state.
     */
    public void setReplaceFragment(FrameLayout fragmentHolder, Fragment fragment){
        if(fragmentHolder != null){
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(fragmentHolder.getId(), fragment);
            if(fragmentTransaction != null){
                fragmentTransaction.commit();
            }
        }
    }

    /**
     * Adds on top of existing fragments in the holder. commitAllowingStateLoss does not throw
     * after state saving, but the change can be lost if the activity is restored.
     */
    public void setAddFragment(FrameLayout fragmentHolder, Fragment fragment){
        if(fragmentHolder != null){
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(fragmentHolder.getId(), fragment);
            if(fragmentTransaction != null){
                fragmentTransaction.commitAllowingStateLoss();
            }
        }
    }

    /**
     * The back-stack entry lets Back remove the added fragment again.
     */
    public void setAddFragmentBackStack(FrameLayout fragmentHolder, Fragment fragment){
        if(fragmentHolder != null){
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(fragmentHolder.getId(), fragment);
            fragmentTransaction.addToBackStack(null);
            if(fragmentTransaction != null){
                fragmentTransaction.commitAllowingStateLoss();
            }
        }
    }

    /**
     * The back-stack entry lets Back restore the replaced fragment.
     */
    public void setReplaceFragmentBackStack(FrameLayout fragmentHolder, Fragment fragment){
        if(fragmentHolder != null){
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(fragmentHolder.getId(), fragment);
            fragmentTransaction.addToBackStack(null);
            if(fragmentTransaction != null){
                fragmentTransaction.commitAllowingStateLoss();
            }
        }
    }

    /**
     * Uses the device's default time zone and locale, giving a four-digit year and zero-padded
     * month and day, such as the yyyy-MM-dd value sent with the subscribe event.
     */
    public String getCurrentDate(){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        return sdf.format(System.currentTimeMillis());
    }

}
