/*
 * Reads email and password from its form, checks them again after every edit to show or hide the
 * button cover, and on submit asks ProfileManager to sign in. The host ProfileActivity owns the
 * progress overlay and the error popup, and this fragment touches them only while attached.
 * Success and the two social buttons go to a FragmentListener that the parent sets with
 * setFragmentListener.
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
 * Sign-in page (tab 0 of ProfileSignInUpFragment). A cover view sits over the sign-in button and
 * takes its taps until the email is valid and the password is not empty.
 */
public class ProfileSignInFragment extends Fragment {
	private View contentView;
	private EditText emailEditText;
	private EditText passwordEditText;
	private TextView signInButton;
	private View signInButtonCover;
	private TextView facebookButton;
	private TextView googleButton;
	private TextView forgotPasswordButton;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Fragment's own onCreateView returns null, so in practice the layout below is always
		// inflated.
		contentView = super.onCreateView(inflater, container, savedInstanceState);
		if (contentView == null) {
			
			// attachToRoot is false because the fragment manager adds the returned view to the
			// container itself.
			contentView = inflater.inflate(R.layout.profile_sign_in_fragment, container, false);
		}
		
		emailEditText = (EditText)contentView.findViewById(R.id.emailEditText);
		passwordEditText = (EditText)contentView.findViewById(R.id.passwordEditText);
		signInButton = (TextView)contentView.findViewById(R.id.signInButton);
		signInButtonCover = contentView.findViewById(R.id.signInButtonCover);
		facebookButton = (TextView)contentView.findViewById(R.id.facebookButton);
		googleButton = (TextView)contentView.findViewById(R.id.googleButton);
		forgotPasswordButton = (TextView)contentView.findViewById(R.id.forgotPasswordButton);
		
		// Reached only once the cover is hidden, which shouldEnableSignInButton does when the
		// input passes its checks.
		signInButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				makeAPICall();
			}
		}); //signInButton.onClick
		
		// Empty on purpose. The cover only has to take taps while it is visible.
		signInButtonCover.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
			}
		}); //signInButtonCover.onClick
		
		facebookButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				// The listener may be unset; the tap is then ignored.
				if (listener != null) {
					listener.facebookSignIn();
				}
			}
		}); //facebookButton.onClick
		
		googleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				if (listener != null) {
					listener.googleSignIn();
				}
			}
		}); //googleButton.onClick
		
		forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				// Taps can arrive after the fragment is detached, when getActivity is null; the
				// cast assumes the host is ProfileActivity.
				if (getActivity() != null) {
					((ProfileActivity)getActivity()).setAddFragmentBackStack(new ProfileForgotPasswordFragment());
				}
			}
		}); //forgotPasswordButton.onClick
		
		// One watcher serves both fields; only afterTextChanged acts, and it checks the full text
		// of both fields whichever one changed.
		TextWatcher textWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				shouldEnableSignInButton();
			}
		};
		emailEditText.addTextChangedListener(textWatcher);
		passwordEditText.addTextChangedListener(textWatcher);
		
		return contentView;
	} //public View onCreateView
	
	public void shouldEnableSignInButton() {
		
		if (android.util.Patterns.EMAIL_ADDRESS.matcher(emailEditText.getText().toString()).matches()
				&& passwordEditText.getText().length() > 0) {
			
			signInButtonCover.setVisibility(View.GONE);
		} else {
			
			signInButtonCover.setVisibility(View.VISIBLE);
		}
	}
	
	public void makeAPICall() {
		
		// If the fragment is already detached, no request is sent and no overlay appears.
		if (getActivity() != null) {
			
			((ProfileActivity)getActivity()).getProgressBar().setVisibility(View.VISIBLE);
			// Both fields are read at the moment of the tap, so later edits do not change a
			// request in flight.
			ProfileManager.getInstance(getActivity()).getProfleSignIn(emailEditText.getText().toString(), passwordEditText.getText().toString(), new ProfileManager.ProfileListener() {
				@Override
				public void success(JSONObject response) {
					
					// The overlay stays up: the activity hides it once the profile has been
					// fetched with the new token.
					if (listener != null) {
						listener.signInSuccess(response);
					}
				} // public void success
				
				@Override
				public void failed(VolleyError error) {
					
					// The reply may come after the user has left the screen, so the activity is
					// checked again before the overlay is hidden and the error is shown; false is
					// passed here where sign-up passes true.
					if (getActivity() != null) {
						
						((ProfileActivity)getActivity()).getProgressBar().setVisibility(View.GONE);
						((ProfileActivity)getActivity()).showErrorPopup(error, false);
					}
				} // public void failed
			});
		} //if (getActivity() != null)
	} // public void makeAPICall
	
	/**
	 * Implemented by the parent that hosts the tabs.
	 */
	public interface FragmentListener {
		public void signInSuccess(JSONObject response);
		public void facebookSignIn();
		public void googleSignIn();
	}
	
	/**
	 * Null until setFragmentListener is called, and never cleared here.
	 */
	private FragmentListener listener;
	
	public void setFragmentListener(FragmentListener listener) {
		this.listener = listener;
	}
}
