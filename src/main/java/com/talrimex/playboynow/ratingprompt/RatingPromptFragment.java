/*
 * Shows a non-cancelable star-rating dialog with submit, remind-me-later and no-thanks choices.
 * Each outcome is stored in the "Playboy NOW" shared preferences. Submit and no-thanks set
 * RATING_PROMPT_SKIP to true, while remindMeLater writes fixed counter values and sets
 * RATING_PROMPT_REMIND_ME_LATER. A submitted rating of four or more asks the host GenericActivity
 * to show the app store prompt. When the dialog is destroyed without the skip flag stored,
 * onDestroy runs remindMeLater, so any close that is not submit or no-thanks counts as
 * remind-me-later. Each choice also sends analytics events and user attributes.
 */
package com.talrimex.playboynow.ratingprompt;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.RatingBar;
import android.widget.TextView;

import com.talrimex.playboynow.R;
import com.talrimex.playboynow.generic.GenericActivity;
import com.talrimex.playboynow.manager.AnalyticsManager;

public class RatingPromptFragment extends DialogFragment
{
    private View                                contentView;

    private TextView                            title;
    private TextView                            submit;
    private TextView                            remind;
    private TextView                            skip;
    /**
     * Created in onCreateView and shared by the click listeners, remindMeLater and onDestroy, all
     * of which expect it to be set.
     */
    private SharedPreferences                   prefs;
    private SharedPreferences.Editor            editor;
    private RatingBar                           rating;

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        contentView = super.onCreateView(inflater, container, savedInstanceState);

        if (contentView == null)
        {
            contentView = inflater.inflate(R.layout.rating_prompt_fragment, container, false);
        }

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        title = (TextView) contentView.findViewById(R.id.title);

        submit = (TextView) contentView.findViewById(R.id.submit);

        remind = (TextView) contentView.findViewById(R.id.remind);

        skip = (TextView) contentView.findViewById(R.id.skip);

        rating = (RatingBar) contentView.findViewById(R.id.rating);

        // The activity is used here without a null check, unlike in the click handlers.
        prefs =  getActivity().getSharedPreferences("Playboy NOW", Context.MODE_PRIVATE);
        editor = prefs.edit();

        SpannableString remindString = new SpannableString("REMIND ME LATER");
        remindString.setSpan(new UnderlineSpan(), 0, remindString.length(), 0);
        remind.setText(remindString);

        SpannableString content = new SpannableString("NO THANKS");
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        skip.setText(content);

        submit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // getRating returns a float: 4.0 or 5.0 stars show the store prompt, while 3.5
                // does not.
                if (rating.getRating() >= 4 && getActivity() != null)
                {
                    ((GenericActivity) getActivity()).showRatingAppStorePrompt();
                }
                // commit writes the flag before dismiss, so onDestroy later finds it true and
                // skips remindMeLater.
                editor.putBoolean("RATING_PROMPT_SKIP", true);
                editor.commit();
                dismiss();

                // dismiss only schedules the removal, so the fragment is normally still attached
                // here and these analytics calls can run.
                if (getActivity() != null && getActivity().getApplication() != null)
                {
                    // The int cast truncates the rating, so 3.5 stars is reported as "3
                    // Submitted".
                    AnalyticsManager.getInstance(getActivity()).sendGoogleAnalyticCategoryActionLabel("App Rating", "Rate Choice", ((int) rating.getRating()) + " Submitted");
                    AnalyticsManager.getInstance(getActivity()).welmelioSetUsersAttributes("date_rated_app", ((GenericActivity) getActivity()).getCurrentDate(), "rate_stars", ((int) rating.getRating()) + "", "rate_remind_later", "no", "rate_no_thanks", "no");
                    AnalyticsManager.getInstance(getActivity()).welmelioTrackEvents("rate_app");
                }
            }
        });

        remind.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // This path does not set RATING_PROMPT_SKIP, so onDestroy calls remindMeLater
                // again after this dismiss.
                remindMeLater();
                dismiss();
            }
        });

        skip.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                editor.putBoolean("RATING_PROMPT_SKIP", true);
                editor.commit();
                dismiss();

                if (getActivity() != null && getActivity().getApplication() != null)
                {
                    AnalyticsManager.getInstance(getActivity()).sendGoogleAnalyticCategoryActionLabel("App Rating", "Rate Choice", "No Thanks");
                    AnalyticsManager.getInstance(getActivity()).welmelioSetUsersAttributes("date_rated_app", ((GenericActivity) getActivity()).getCurrentDate(), "rate_stars", ((int) rating.getRating()) + "", "rate_remind_later", "no", "rate_no_thanks", "yes");
                    AnalyticsManager.getInstance(getActivity()).welmelioTrackEvents("rate_app");
                }
            }
        });

        if (getActivity() != null && getActivity().getApplication() != null)
        {
            AnalyticsManager.getInstance(getActivity()).sendGoogleAnalyticScreenName("Rate Prompt Overlay Start");
        }

        setCancelable(false);

        return contentView;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The flag defaults to false when it was never written, so any close without submit or
        // no-thanks ends in remindMeLater.
        if (prefs.getBoolean("RATING_PROMPT_SKIP", false) == false)
        {
            remindMeLater();
        }
    }

    /**
     * Records a remind-me-later choice: it sends analytics if an application is available, then
     * always stores fixed values in the two counters and sets the remind flag.
     */
    public void remindMeLater()
    {
        if (getActivity() != null && getActivity().getApplication() != null)
        {
            AnalyticsManager.getInstance(getActivity()).sendGoogleAnalyticCategoryActionLabel("App Rating", "Rate Choice", "Remind Me Later");
            AnalyticsManager.getInstance(getActivity()).welmelioSetUsersAttributes("date_rated_app", ((GenericActivity) getActivity()).getCurrentDate(), "rate_stars", ((int) rating.getRating()) + "", "rate_remind_later", "yes", "rate_no_thanks", "no");
            AnalyticsManager.getInstance(getActivity()).welmelioTrackEvents("rate_app");
        }

        // The values 1 and 11 are fixed and do not depend on the previous counter values.
        editor.putInt("SHARE_PREFERENCE_RATING_PROMPT_CONTENT_VIEW_COUNTER", 1);
        editor.putInt("SHARE_PREFERENCE_APP_OPEN_COUNTER", 11);
        editor.putBoolean("RATING_PROMPT_REMIND_ME_LATER", true);
        editor.commit();
    }
}
