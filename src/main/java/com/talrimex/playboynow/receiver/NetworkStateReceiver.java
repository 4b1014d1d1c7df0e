/*
 * Keeps the listener in a static field rather than on the instance, so whichever receiver instance
 * the system creates for a broadcast reaches the same listener. Each broadcast becomes one
 * boolean.
 */
package com.talrimex.playboynow.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.lang.ref.WeakReference;

/**
 * Tells the one registered listener whether the device is online each time connectivity changes.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    /**
     * Starts as an empty reference, so broadcasts that arrive before any registration are dropped
     * instead of throwing.
     */
    private static WeakReference<NetworkStateReceiverListener> listener = new WeakReference<>(null);

    public interface NetworkStateReceiverListener {
        void isConnected(boolean isConnected);
    }

    /**
     * Replaces any earlier listener. It is held weakly, so it does not keep its activity alive.
     */
    public static void setNetworkStateReceiverListener(NetworkStateReceiverListener networkStateReceiverListener) {
        listener = new WeakReference<>(networkStateReceiverListener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        NetworkStateReceiverListener current = listener.get();
        if (current != null) {
            // No active network counts as offline, and so does a network that exists but is not
            // yet connected.
            current.isConnected(networkInfo != null && networkInfo.isConnected());
        }
    }
}
