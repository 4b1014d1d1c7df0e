/*
 * Shows an email sign-up form, checks the typed address, sends it through ProfileManager and
 * updates the form from the JSON reply. onCreateView binds the views and fills the header from
 * config. It also sends the Enter key and the button to the same signUpForSubscription path and
 * logs a screen view. signUpForSubscription validates the input, shows the progress overlay and
 * hands ProfileManager a listener that calls either signUpForSubscriptionSuccess or
 * signUpForSubscriptionFail. Those two methods hide the overlay again, update the message view and
 * send analytics, so onCreateView must have run before either is called.
 */
package com.talrimex.playboynow.emailSignUp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.talrimex.playboynow.R;
import com.talrimex.playboynow.dto.EmailSignUpDTO;
import com.talrimex.playboynow.generic.BaseActivity;
import com.talrimex.playboynow.manager.AnalyticsManager;
import com.talrimex.playboynow.manager.ConfigManager;
import com.talrimex.playboynow.manager.ProfileManager;

import org.json.JSONObject;

public class EmailSignUpFragment extends Fragment{

    private View contentView;
    private TextView header;
    private EditText emailField;
    private TextView message;
    private Button subscribeButton;
    private FrameLayout progressBar;
    /**
     * Filled by Gson from the last reply; its success and errormsg fields decide what the form
     * shows.
     */
    private EmailSignUpDTO emailSignUpDTO;

    public EmailSignUpFragment()
    {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base Fragment implementation returns null, so in practice the layout is inflated
        // below, with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        if(contentView == null) {
            contentView = inflater.inflate(R.layout.email_sign_up_fragment, container, false);
        }
        header = (TextView)contentView.findViewById(R.id.header);
        emailField = (EditText)contentView.findViewById(R.id.emailField);
        message = (TextView)contentView.findViewById(R.id.message);
        subscribeButton = (Button)contentView.findViewById(R.id.subscribeButton);
        progressBar = (FrameLayout)contentView.findViewById(R.id.progressBar);

        // Without an activity, application or loaded config, the header keeps the text from the
        // layout.
        if(getActivity() != null && getActivity().getApplication() != null && ConfigManager.getInstance(getActivity()).getConfigDTO() != null) {
            header.setText(ConfigManager.getInstance(getActivity()).getConfigDTO().strings.emailSignUp.header);
        }

        emailField.setOnKeyListener(new View.OnKeyListener()
        {
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Only ACTION_DOWN triggers the submit, so the key-up of the same press does not
                // send a second request. Returning true consumes the event so the field does not
                // handle Enter itself.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN))
                {
                    // Perform action on key press
                    subscribeButton.callOnClick();
                    return true;
                }
                // Every other key falls through to normal editing.
                return false;
            }
        });

        subscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signUpForSubscription();
            }
        });

        if(getActivity() != null && getActivity().getApplication() != null){
            AnalyticsManager.getInstance(getActivity()).sendGoogleAnalyticScreenName("Email Signup");

        }
        return contentView;
    }

    public void signUpForSubscription(){

        if(getActivity() != null && getActivity().getApplication() != null) {
            if(emailField.getText().toString().length() > 0) {
                if(Patterns.EMAIL_ADDRESS.matcher(emailField.getText().toString()).matches() ){
                    if(getActivity() != null) {
                        // The overlay is shown before the request starts, and each of the two
                        // callbacks hides it again.
                        progressBar.setVisibility(View.VISIBLE);
                        ProfileManager.getInstance(getActivity()).getEmailSignUp(emailField.getText().toString(), new ProfileManager.ProfileListener()
                        {
                            public void success(JSONObject response)
                            {
                                signUpForSubscriptionSuccess(response);
                            }

                            public void failed(VolleyError error)
                            {
                                signUpForSubscriptionFail(error);
                            }
                        });
                    }
                }else{
                    Toast.makeText(getActivity(), "Please Enter a Valid Email", Toast.LENGTH_LONG).show();
                }
            }else{
                Toast.makeText(getActivity(), "Please Enter an Email", Toast.LENGTH_LONG).show();
            }
        }

    }

    public void signUpForSubscriptionSuccess(JSONObject response){
        if(getActivity() != null && getActivity().getApplication() != null) {
            Gson gson = new Gson();
            // The JSONObject is turned back into a string so that Gson can map it onto
            // EmailSignUpDTO.
            emailSignUpDTO = gson.fromJson(response.toString(), EmailSignUpDTO.class);
            // On success the field and button are hidden so the same address cannot be sent again.
            // Otherwise the server's errormsg is shown and the form stays usable for another try.
            if (emailSignUpDTO.success) {
                message.setText(ConfigManager.getInstance(getActivity()).getConfigDTO().strings.emailSignUp.thankYou);
                subscribeButton.setVisibility(View.GONE);
                emailField.setVisibility(View.GONE);
            } else {
                message.setText(emailSignUpDTO.errormsg);
            }
            progressBar.setVisibility(View.GONE);
            // These screen-name, attribute and event calls run only when the response reported
            // success.
            if(emailSignUpDTO.success && getActivity() != null && getActivity().getApplication() != null){
                AnalyticsManager.getInstance(getActivity()).sendGoogleAnalyticScreenName("Email Signup Success");
                // The host activity must be a BaseActivity for the cast to work; it supplies the
                // yyyy-MM-dd date. The email is read from the field, which still holds its text
                // after being hidden.
                AnalyticsManager.getInstance(getActivity()).welmelioSetUsersAttributes("date_subscribe", ((BaseActivity)getActivity()).getCurrentDate(),"email",emailField.getText().toString());
                AnalyticsManager.getInstance(getActivity()).welmelioTrackEvents("subscribe");
            }
        }
    }

    /**
     * The VolleyError's details are not used; any failure shows the same retry text.
     */
    public void signUpForSubscriptionFail(VolleyError error){
        progressBar.setVisibility(View.GONE);
        message.setText("Please Try Again");
        if(getActivity() != null && getActivity().getApplication() != null){
            AnalyticsManager.getInstance(getActivity()).sendGoogleAnalyticScreenName("Email Signup Error");
        }
    }

}
