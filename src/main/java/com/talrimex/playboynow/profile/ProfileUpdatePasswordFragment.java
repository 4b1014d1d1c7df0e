/*
 * Shows a dialog for changing the account password: the user types the current password, a new one
 * and a confirmation, and the three values go to ProfileManager. A watcher on each field rechecks
 * the input after every edit and shows or hides a cover over the update button. A tap on the
 * update button, or Enter in the confirmation field while the cover is hidden, starts the request.
 * The request shows a progress bar in both the host ProfileActivity and the dialog. Success hands
 * the response to the activity and shows a popup whose dismissal closes this dialog; failure hides
 * both bars and leaves the dialog open for another try.
 */
package com.talrimex.playboynow.profile;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.talrimex.playboynow.R;
import com.talrimex.playboynow.generic.PopupMessageFragment;
import com.talrimex.playboynow.manager.ProfileManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ProfileUpdatePasswordFragment extends DialogFragment
{
    private View                        contentView;

    private EditText                    passwordCurrent;
    private EditText                    passwordEditText;
    private EditText                    passwordConfirmEditText;

    private TextView                    updateButton;
    private TextView                    cancel;

    /**
     * Visible while the input fails the check in shouldEnableUpdateButton; its empty click
     * listener consumes taps so they do not reach the update button.
     */
    private View                        updateButtonCover;

    /**
     * The dialog's own loading overlay; the failure callback hides it again, while on success the
     * dialog is closed instead.
     */
    private FrameLayout                 progressBar;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        contentView =  inflater.inflate(R.layout.profile_update_password_fragment, container);
        passwordCurrent = (EditText)    contentView.findViewById(R.id.passwordCurrent);
        passwordEditText = (EditText)    contentView.findViewById(R.id.passwordEditText);
        passwordConfirmEditText = (EditText)    contentView.findViewById(R.id.passwordConfirmEditText);
        updateButton = (TextView) contentView.findViewById(R.id.updateButton);
        cancel = (TextView) contentView.findViewById(R.id.cancel);
        updateButtonCover = contentView.findViewById(R.id.updateButtonCover);
        progressBar = (FrameLayout) contentView.findViewById(R.id.progressBar);
        // requestFeature only works before the window's content is set, and onCreateView runs
        // before the dialog receives its content view, so the call has to stay here.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // All three watchers do the same thing after each edit: they rerun
        // shouldEnableUpdateButton, so a change in any field updates the cover at once.
        passwordCurrent.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {

            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                shouldEnableUpdateButton();
            }
        });

        passwordEditText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {

            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                shouldEnableUpdateButton();
            }
        });

        passwordConfirmEditText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {

            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                shouldEnableUpdateButton();
            }
        });
        passwordConfirmEditText.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                boolean found = false;
                // Only the key-down half of Enter is handled, so one press sends at most once; the
                // key-up event falls through with false.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    // callOnClick runs the listener even while the cover is visible, so Enter
                    // sends only while the cover is hidden, as a tap would.
                    if (updateButtonCover.getVisibility() == View.GONE)
                        updateButton.callOnClick();
                    // Enter-down is consumed even when the cover is shown, so the field never
                    // handles that key itself.
                    found = true;
                }
                return found;
            }
        });

        updateButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                makeAPICallUpdatePasswords();
            }
        });

        updateButtonCover.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

            }
        });

        // Back presses and outside touches do not close the dialog; only the cancel button or the
        // success popup's dismissal does.
        setCancelable(false);
        cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });

        return contentView;
    }

    /**
     * Hides the cover only when the confirmation has at least six characters and equals the new
     * password; the current-password field plays no part. For example, "abc123" in both fields
     * hides the cover, while "abc12" in both, or "abc123" against "abc124", leaves it visible.
     */
    public void shouldEnableUpdateButton()
    {
        boolean shouldEnableButton = false;
        if (passwordConfirmEditText.length() > 0 && passwordConfirmEditText.getText().toString().length() >= 6 && passwordConfirmEditText.getText().toString().equals(passwordEditText.getText().toString()))
        {
            shouldEnableButton = true;
        }

        if (shouldEnableButton)
        {
            updateButtonCover.setVisibility(View.GONE);
        }
        else
        {
            updateButtonCover.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true when the new password has at least one uppercase letter, one lowercase letter,
     * one digit and one character that is neither letter nor digit, and is eight or more
     * characters long overall; "Abcdef1!" matches, while "abcdef1!" fails for lack of an uppercase
     * letter.
     */
    public boolean checkPasswordRegex()
    {
        Pattern p = Pattern.compile("^(?=.*?[A-Z])(?=.*?[^a-zA-Z0-9])(?=.*?[0-9])(?=.*?[a-z]).{8,}$");
        Matcher m = p.matcher(passwordEditText.getText().toString());
        return(m.matches());
    }

    public void makeAPICallUpdatePasswords()
    {
        // The new and confirmed passwords are compared again here, separately from the cover
        // state; with no attached activity, an empty new password or a mismatch, nothing is sent
        // and no progress bar appears.
        if (getActivity() != null && passwordEditText.getText().toString().isEmpty() == false && passwordEditText.getText().toString().equals(passwordConfirmEditText.getText().toString()))
        {
            ((ProfileActivity) getActivity()).getProgressBar().setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            // The callbacks can arrive after the dialog has left its activity, which is why each
            // one checks getActivity before touching the activity or the views.
            ProfileManager.getInstance(getActivity()).getProfileUpdatePassword(passwordCurrent.getText().toString(), passwordEditText.getText().toString(), passwordConfirmEditText.getText().toString(), new ProfileManager.ProfileListener()
            {
                @Override
                public void success(final JSONObject response)
                {
                    if (getActivity() != null)
                    {
                        Log.d("updatePassword", "success 1");
                        ((ProfileActivity) getActivity()).makeAPICallLoginSuccess(response, false, false);
                        PopupMessageFragment popupMessageFragment = new PopupMessageFragment();
                        Bundle parm = new Bundle();
                        parm.putString("ProfilePopupMessageFragmentTITLE", "PASSWORD!");
                        parm.putString("ProfilePopupMessageFragmentMESSAGE", "Your password has been updated.");
                        popupMessageFragment.setArguments(parm);
                        // show only commits a fragment transaction that runs later, so the
                        // listener set just after it is in place before the popup is created.
                        popupMessageFragment.show(getChildFragmentManager(), "popupMessageFragment");
                        popupMessageFragment.setFragmentListener(new PopupMessageFragment.FragmentListener()
                        {
                            @Override
                            public void onCreate()
                            {

                            }

                            @Override
                            public void onDismiss()
                            {
                                Log.d("updatePassword", "success onDismiss");
                                if (getActivity() != null)
                                {
                                    ((ProfileActivity) getActivity()).getProgressBar().setVisibility(View.GONE);
                                }
                                // The popup is a child of this dialog, so this dialog is closed
                                // only after the user dismisses the popup.
                                dismiss();
                            }
                        });
                    }
                }

                @Override
                public void failed(final VolleyError error)
                {
                    Log.d("updatePassword", "failed");
                    if (getActivity() != null)
                    {
                        ((ProfileActivity) getActivity()).getProgressBar().setVisibility(View.GONE);
                        // Both progress bars are hidden before the error popup, so the form is
                        // usable again for a retry.
                        progressBar.setVisibility(View.GONE);
                        ((ProfileActivity) getActivity()).showErrorPopup(error, false);
                    }
                }
            });
        }
    }
}
