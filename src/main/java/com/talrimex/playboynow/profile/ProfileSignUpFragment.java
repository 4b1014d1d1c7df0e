/*
 * Collects first name, last name, email and password, validates all four again after any edit, and
 * submits them through ProfileManager's sign-up call. ProfileActivity, the host the casts assume,
 * shows the progress overlay and the error popup. The success result and the social sign-up
 * buttons go to the FragmentListener set by the parent.
 */
package com.talrimex.playboynow.profile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.talrimex.playboynow.R;
import com.talrimex.playboynow.manager.ProfileManager;

import org.json.JSONObject;

/**
 * Sign-up page (tab 1 of ProfileSignInUpFragment). A cover view sits over the sign-up button and
 * takes its taps until both names are filled in, the email is valid and the password matches
 * ProfileManager.PASSWORD_REGEX.
 */
public class ProfileSignUpFragment extends Fragment {
	private View contentView;
	private EditText firstNameEditText;
	private EditText lastNameEditText;
	private EditText emailEditText;
	private EditText passwordEditText;
	private TextView signUpButton;
	private View signUpButtonCover;
	private TextView facebookButton;
	private TextView googleButton;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Fragment's own onCreateView returns null, so the layout below is what is normally used.
		contentView = super.onCreateView(inflater, container, savedInstanceState);
		if (contentView == null) {
			
			// attachToRoot is false because the fragment manager attaches the returned view to the
			// container.
			contentView = inflater.inflate(R.layout.profile_sign_up_fragment, container, false);
		}
		
		firstNameEditText = (EditText)contentView.findViewById(R.id.firstNameEditText);
		lastNameEditText = (EditText)contentView.findViewById(R.id.lastNameEditText);
		emailEditText = (EditText)contentView.findViewById(R.id.emailEditText);
		passwordEditText = (EditText)contentView.findViewById(R.id.passwordEditText);
		signUpButton = (TextView)contentView.findViewById(R.id.signUpButton);
		signUpButtonCover = contentView.findViewById(R.id.signUpButtonCover);
		facebookButton = (TextView)contentView.findViewById(R.id.facebookButton);
		googleButton = (TextView)contentView.findViewById(R.id.googleButton);
		
		// Reached only after shouldEnableSignUpButton has hidden the cover, that is, once all four
		// fields have passed its checks.
		signUpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				makeAPICall();
			}
		}); //signUpButton.onClick
		
		// Empty on purpose. The cover only has to take taps while it is visible.
		signUpButtonCover.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
			}
		}); //signUpButtonCover.onClick
		
		facebookButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				// With no listener set, the social buttons do nothing.
				if (listener != null) {
					listener.facebookSignUp();
				}
			}
		}); //facebookButton.onClick
		
		googleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				if (listener != null) {
					listener.googleSignUp();
				}
			}
		}); //googleButton.onClick
		
		// Shared by all four fields; an edit to any of them runs the full four-field check again.
		TextWatcher textWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				shouldEnableSignUpButton();
			}
		};
		firstNameEditText.addTextChangedListener(textWatcher);
		lastNameEditText.addTextChangedListener(textWatcher);
		emailEditText.addTextChangedListener(textWatcher);
		passwordEditText.addTextChangedListener(textWatcher);
		
		return contentView;
	} //public View onCreateView
	
	public void shouldEnableSignUpButton() {
		
		if (firstNameEditText.getText().length() > 0
				&& lastNameEditText.getText().length() > 0
				&& android.util.Patterns.EMAIL_ADDRESS.matcher(emailEditText.getText().toString()).matches()
				&& passwordEditText.getText().toString().matches(ProfileManager.PASSWORD_REGEX)) {
			
			signUpButtonCover.setVisibility(View.GONE);
		} else {
			
			signUpButtonCover.setVisibility(View.VISIBLE);
		}
	}
	
	public void makeAPICall() {
		
		// Nothing is sent and no overlay is shown when the fragment has no activity.
		if (getActivity() != null) {
			
			((ProfileActivity)getActivity()).getProgressBar().setVisibility(View.VISIBLE);
			// Values are read at tap time and passed in the order first name, last name, email,
			// password.
			ProfileManager.getInstance(getActivity()).getProfleSignUp(firstNameEditText.getText().toString(), lastNameEditText.getText().toString(), emailEditText.getText().toString(), passwordEditText.getText().toString(), new ProfileManager.ProfileListener() {
				@Override
				public void success(JSONObject response) {
					
					// The overlay stays up: the activity hides it once the profile has been
					// fetched with the new token.
					if (listener != null) {
						listener.signUpSuccess(response);
					}
				} // public void success
				
				@Override
				public void failed(VolleyError error) {
					
					// The activity is checked again because the reply can outlive the screen; true
					// is passed here where sign-in passes false.
					if (getActivity() != null) {
						
						((ProfileActivity)getActivity()).getProgressBar().setVisibility(View.GONE);
						((ProfileActivity)getActivity()).showErrorPopup(error, true);
					}
				} // public void failed
			});
		} //if (getActivity() != null)
	} // public void makeAPICall
	
	/**
	 * Implemented by the parent that holds the sign-in and sign-up tabs.
	 */
	public interface FragmentListener {
		public void signUpSuccess(JSONObject response);
		public void facebookSignUp();
		public void googleSignUp();
	}
	
	/**
	 * Null until setFragmentListener is called; every listener call above checks for null first.
	 */
	private FragmentListener listener;
	
	public void setFragmentListener(FragmentListener listener) {
		this.listener = listener;
	}
}
