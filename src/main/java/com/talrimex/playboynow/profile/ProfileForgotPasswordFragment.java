/*
 * Lets the user request a password-reset email. A cover view blocks the reset button until the
 * text is a valid email. Tapping the button or pressing Enter posts the email through
 * ProfileManager while ProfileActivity's overlay shows, then shows a confirmation popup or the
 * activity's error popup. While it is shown, the fragment takes over ProfileActivity's back
 * handling so it can slide itself out before the real back press.
 */
package com.talrimex.playboynow.profile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.talrimex.playboynow.R;
import com.talrimex.playboynow.generic.PopupMessageFragment;
import com.talrimex.playboynow.manager.ProfileManager;
import com.talrimex.playboynow.util.OnBackPressedListener;

import org.json.JSONObject;

public class ProfileForgotPasswordFragment extends Fragment {
	private View contentView;
	private ImageView backButton;
	private EditText emailEditText;
	private TextView resetPasswordButton;
	/**
	 * View laid over the reset button; while VISIBLE, its empty click listener absorbs taps, which
	 * disables the button.
	 */
	private View resetPasswordButtonCover;
	
	/**
	 * Fragments are recreated through a public no-argument constructor, so this one must stay.
	 */
	public ProfileForgotPasswordFragment() {
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Fragment's default onCreateView returns null, so the layout is inflated below.
		contentView = super.onCreateView(inflater, container, savedInstanceState);
		if (contentView == null) {
			
			contentView = inflater.inflate(R.layout.profile_forgot_password_fragment, container, false);
		}		
		
		backButton = (ImageView)contentView.findViewById(R.id.backButton);
		emailEditText = (EditText)contentView.findViewById(R.id.emailEditText);
		resetPasswordButton = (TextView)contentView.findViewById(R.id.resetPasswordButton);
		resetPasswordButtonCover = contentView.findViewById(R.id.resetPasswordButtonCover);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

                if (getActivity() != null) {
                    getActivity().onBackPressed(); //back
                }
			}
		}); //backButton.onClick
		
		// callOnClick runs the button's listener directly, so Enter sends only while the cover is
		// hidden, as a tap would.
		emailEditText.setOnKeyListener(new View.OnKeyListener() {			
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// If the event is a key-down event on the "enter" button
				boolean doneLogic = false;
				
				if ((keyCode == KeyEvent.KEYCODE_ENTER) &&
				    (event.getAction() == KeyEvent.ACTION_DOWN)) {
					
					if (resetPasswordButtonCover.getVisibility() == View.GONE)
						resetPasswordButton.callOnClick();
					// Only the Enter key-down is consumed, and it is consumed even when the cover
					// blocks sending.
					doneLogic = true;
				}
			    return doneLogic;
			} //public boolean onKey
		});
		
		resetPasswordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				makeAPICall();
			}
		}); //resetPasswordButton.onClick
		
		resetPasswordButtonCover.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
			}
		}); //resetPasswordButtonCover.onClick
		
		emailEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				// Re-checked on every edit, so the button unlocks as soon as the text becomes a
				// valid email and locks again if it stops being one.
				shouldEnableResetButton();

			} //public void afterTextChanged
		}); //emailEditText.addTextChangedListener		
		
        // While this fragment is shown, ProfileActivity calls this listener instead of its default
        // back handling.
        if (getActivity() != null) {
        	((ProfileActivity)getActivity()).setOnBackPressedListener(new OnBackPressedListener() {
				@Override
				public void onBackPressed() {

					Animation slideOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_left);
                    if (getActivity() != null) {
                        contentView.startAnimation(slideOutAnimation);
                    }
                    slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                            // The listener is cleared before onBackPressed is called again, so the
                            // second call takes ProfileActivity's default path and pops this
                            // fragment instead of replaying the animation.
                            if (getActivity() != null) {
                                ((ProfileActivity) getActivity()).setOnBackPressedListener(null);
                                ((ProfileActivity) getActivity()).onBackPressed();
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
					
				} //public void onBackPressed
        	});
        	
            // The slide-in plays each time the view is created.
            Animation slideInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_left);
            contentView.startAnimation(slideInAnimation);
        }
        
        return contentView;
    } //public View onCreateView 
		
	@Override
	public void onStop() {
		super.onStop();
	}
	
	public void shouldEnableResetButton() {
		
		if (android.util.Patterns.EMAIL_ADDRESS.matcher(emailEditText.getText().toString()).matches()) {
			
			resetPasswordButtonCover.setVisibility(View.GONE);			
		} else {

			resetPasswordButtonCover.setVisibility(View.VISIBLE);
		}
	}
	
	public void makeAPICall() {
		
        // The visible overlay also makes ProfileActivity ignore back until the request answers.
        if (getActivity() != null) {
	
			((ProfileActivity)getActivity()).getProgressBar().setVisibility(View.VISIBLE);
			ProfileManager.getInstance(getActivity()).getProfileForgotPassword(emailEditText.getText().toString(), new ProfileManager.ProfileListener() {
				@Override
				public void success(JSONObject response) {

					// The success popup has no dismiss listener, so the overlay is hidden here
					// directly. A screen that has left shows no popup.
					if (getActivity() != null) {
						makeAPICallSuccess(response);
						((ProfileActivity)getActivity()).getProgressBar().setVisibility(View.GONE);
					}
				} // public void success

				@Override
				public void failed(VolleyError error) {
					Log.d("ProfileForgot", "asd = " + error.getMessage());

                    // On failure the overlay is hidden and the activity's error popup is shown
                    // with isSignUp false, so analytics records a sign-in error.
                    if (getActivity() != null) {

                        ((ProfileActivity) getActivity()).getProgressBar().setVisibility(View.GONE);
                        ((ProfileActivity)getActivity()).showErrorPopup(error, false);
                    }
				} // public void failed
			});
        } //if (getActvitiy() != null)
	} // public void makeAPICall
	
	public void makeAPICallSuccess(JSONObject response) {
		
		PopupMessageFragment popupMessageFragment = new PopupMessageFragment();
		Bundle bundle = new Bundle();
		bundle.putString("ProfilePopupMessageFragmentTITLE", "YOU'VE GOT MAIL!");
		bundle.putString("ProfilePopupMessageFragmentMESSAGE", "Check your inbox! An email has been sent to " + emailEditText.getText().toString() + " with a link to change your password");
		popupMessageFragment.setArguments(bundle);
		popupMessageFragment.show(getChildFragmentManager(), "popupMessageFragment");		
	}
	
}
