package com.talrimex.playboynow.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells the one registered listener whether the device is online each time connectivity changes.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    private static NetworkStateReceiverListener listener;

    public interface NetworkStateReceiverListener {
        void isConnected(boolean isConnected);
    }

    /**
     * Replaces any earlier listener.
     */
    public static void setNetworkStateReceiverListener(NetworkStateReceiverListener networkStateReceiverListener) {
        listener = networkStateReceiverListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        if (listener != null) {
            listener.isConnected(networkInfo != null && networkInfo.isConnected());
        }
    }
}
