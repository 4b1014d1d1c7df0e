package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import org.json.JSONObject;

/**
 * Stand-in for the Branch deep-link SDK: there is no link service here, so every session opens
 * with empty referring params and no error.
 */
public class Branch {

    private static Branch instance;

    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    public static synchronized Branch getInstance(Context context) {
        if (instance == null) {
            instance = new Branch();
        }
        return instance;
    }

    public void initSession(BranchReferralInitListener listener, Uri data, Activity activity) {
        // Calls back before initSession returns; the SDK calls back later, once its service
        // answers.
        listener.onInitFinished(new JSONObject(), null);
    }

    public void closeSession() {
    }
}
