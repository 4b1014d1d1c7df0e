package com.google.android.gms.common.api;

/**
 * Stand-in for the Google Play services API client: there is no such service here, so it only
 * keeps whether it was told to connect.
 */
public class GoogleApiClient {

    private boolean connected;

    public void connect() {
        // Connected at once with no callbacks; the real connect is asynchronous.
        connected = true;
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return false;
    }
}
