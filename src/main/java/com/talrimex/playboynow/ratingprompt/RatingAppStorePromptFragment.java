/*
 * Shows a non-cancelable dialog that asks the user to rate the app in a store, with yes and no
 * choices. Yes asks the host GenericActivity to open the Amazon store when Build.MANUFACTURER
 * equals "Amazon" ignoring case, and the default store otherwise. Each choice logs an analytics
 * event, if an application is available, and then closes the dialog. A screen-view event is sent
 * each time the view is created.
 */
package com.talrimex.playboynow.ratingprompt;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.talrimex.playboynow.R;
import com.talrimex.playboynow.generic.GenericActivity;
import com.talrimex.playboynow.manager.AnalyticsManager;

public class RatingAppStorePromptFragment extends DialogFragment
{
    private View                                contentView;

    private TextView                            title;
    private TextView                            yes;
    private TextView                            no;

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The animation style is set on the window attributes while the dialog is being built,
        // before it is shown.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The inherited onCreateView is tried first; when it returns null, the layout is inflated
        // without being attached, because the dialog attaches the returned view itself.
        contentView = super.onCreateView(inflater, container, savedInstanceState);

        if (contentView == null)
        {
            contentView = inflater.inflate(R.layout.rating_app_store_prompt_fragment, container, false);
        }

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        yes = (TextView) contentView.findViewById(R.id.yes);

        no = (TextView) contentView.findViewById(R.id.no);
        SpannableString content = new SpannableString("NO THANKS");
        // The underline spans the whole string, from index 0 to its length.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        no.setText(content);

        yes.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (getActivity() != null)
                {
                    // The comparison ignores case, so any capitalisation of "Amazon" in the
                    // manufacturer name selects the Amazon store.
                    if (Build.MANUFACTURER.equalsIgnoreCase("Amazon"))
                    {
                        ((GenericActivity) getActivity()).goToAmazonAppStore();
                    }
                    else
                    {
                        ((GenericActivity) getActivity()).goToAppStore();
                    }
                    if (getActivity().getApplication() != null)
                    {
                        AnalyticsManager.getInstance(getActivity()).sendGoogleAnalyticCategoryActionLabel("App Rating", "Thank You Screen", "Open in App Store");
                    }
                }
                // The dialog closes even when no activity is attached and nothing was opened.
                dismiss();
            }
        });

        no.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (getActivity() != null && getActivity().getApplication() != null)
                {
                    AnalyticsManager.getInstance(getActivity()).sendGoogleAnalyticCategoryActionLabel("App Rating", "Thank You Screen", "No Thanks");
                }
                dismiss();
            }
        });

        if (getActivity() != null && getActivity().getApplication() != null)
        {
            AnalyticsManager.getInstance(getActivity()).sendGoogleAnalyticScreenName("Rate Prompt Overlay Complete");
        }

        // With cancel disabled, only the two buttons can close the prompt.
        setCancelable(false);

        return contentView;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
}
