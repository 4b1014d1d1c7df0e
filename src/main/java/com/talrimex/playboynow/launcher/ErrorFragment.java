/*
 * Shows a non-cancelable-by-back dialog for launch failures, in one of two modes: a connection or
 * server error with a retry button, or an update prompt with a button that opens the app's store
 * page. onCreateView binds the views and then notifies the registered FragmentCreatedListener,
 * which is the point from which the host can call update or forceUpdate to fill them in.
 * isForceUpdate records which mode was applied last, and backPressed, which the custom dialog
 * calls in place of dismissing, uses it to choose between closing the host activity and
 * relaunching LauncherActivity.
 */
package com.talrimex.playboynow.launcher;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.NetworkError;
import com.android.volley.VolleyError;
import com.talrimex.playboynow.R;
import com.talrimex.playboynow.manager.AnalyticsManager;

public class ErrorFragment extends DialogFragment {

    private ImageView errorIcon;
    private TextView errorHeader;
    private TextView errorBody;
    private ImageView tryAgainButton;
    private View contentView;
    private FragmentCreatedListener fragmentListener;
    /**
     * Set true only by forceUpdate and reset by onCreateView and update; backPressed reads it to
     * decide whether back closes the activity or restarts the launcher.
     */
    private boolean isForceUpdate;

    static ErrorFragment newInstance() {
        return new ErrorFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Uses a view from the superclass if it supplies one and otherwise inflates the layout
        // without attaching it, since the dialog attaches the returned view itself.
        contentView = super.onCreateView(inflater, container, savedInstanceState);

        if (contentView == null) {
            contentView = inflater.inflate(R.layout.error_fragment, container,
                    false);
        }

        errorIcon = (ImageView) contentView.findViewById(R.id.errorIcon);
        errorHeader = (TextView) contentView.findViewById(R.id.errorHeader);
        errorBody = (TextView) contentView.findViewById(R.id.errorBody);
        tryAgainButton = (ImageView) contentView.findViewById(R.id.tryAgainButton);
        // Window features must be requested before the dialog's content is set, which
        // DialogFragment does after this method returns; the transparent background leaves only
        // the inflated layout visible.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        isForceUpdate = false;

        // The listener fires after every view field is bound, so update or forceUpdate can safely
        // be called from it; calling them before onCreateView would dereference null fields.
        if (fragmentListener != null) {
            fragmentListener.fragmentCreated();
        }

        AnalyticsManager.getInstance(getActivity()).sendGoogleAnalyticScreenName("Connection Error");


        return contentView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), getTheme()){
            @Override
            public void onBackPressed() {
                // the dialog is not dismissed by back; the fragment decides what happens
                backPressed();
            }
        };
    }

    /**
     * A NetworkError gets the Wi-Fi icon and a connect-and-retry message, while any other
     * VolleyError gets the server icon and a try-later message. Both share the header and a retry
     * button that logs the tap, starts a fresh LauncherActivity and finishes the current host.
     */
    public void update(VolleyError error) {
        isForceUpdate = false;
        if (error instanceof NetworkError) {
            errorIcon.setImageResource(R.drawable.error_wifi);
            errorHeader.setText("Connection error.");
            errorBody.setText("Unable to establish an internet connection.\nPlease connect and try again.");
        }
        else {
            errorIcon.setImageResource(R.drawable.error_server);
            errorHeader.setText("Connection error.");
            errorBody.setText("We're currently experiencing\ntechnical difficulties.\nPlease try again later.");
        }
        tryAgainButton.setImageResource(R.drawable.try_again_button);
        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsManager.getInstance(getActivity()).sendGoogleAnalyticCategoryActionLabel("Navigation", "Connection Error", "Try Again");
                Intent launcherIntent = new Intent();
                launcherIntent.setClass(getActivity(), LauncherActivity.class);
                startActivity(launcherIntent);
                getActivity().finish();
            }
        });
    }

    /**
     * Switches to update mode with an empty header and swaps the button image and handler. The
     * button first tries the market URI for this package; if no activity can handle it,
     * ActivityNotFoundException triggers the web store URL instead, and the host finishes either
     * way.
     */
    public void forceUpdate() {
        isForceUpdate = true;

        errorIcon.setImageResource(R.drawable.error_server);
        errorHeader.setText("");
        errorBody.setText("A new version of the app is available.\nClick here to download now.");


        tryAgainButton.setImageResource(R.drawable.update_now);
        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String appPackageName = getActivity().getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                getActivity().finish();
            }
        });
    }

    /**
     * In update mode back only closes the host activity. Otherwise it behaves like the retry
     * button, relaunching LauncherActivity, which starts the config request and splash again.
     */
    public void backPressed() {
        if (isForceUpdate) {
            getActivity().finish();
        }
        else {
            Intent launcherIntent = new Intent();
            launcherIntent.setClass(getActivity(), LauncherActivity.class);
            startActivity(launcherIntent);
            getActivity().finish();
        }
    }

    public void setFragmentListener(FragmentCreatedListener listener){
        fragmentListener = listener;
    }

    public interface FragmentCreatedListener {

        void fragmentCreated();
    }
}
