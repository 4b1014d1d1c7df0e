/*
 * Shows the signed-in user's account screen. onCreateView inflates the layout, wires each button,
 * and fills the name and email fields from the profile held by ProfileManager. Text watchers on
 * the two name fields call shouldEnableSaveChangesButton, which hides the cover over the save
 * button once an edited name is worth saving. Saving, deleting and signing out each go through
 * ProfileManager and hand the outcome to the host activity; every such call casts getActivity() to
 * ProfileActivity, so that must be the host. Deletion takes two steps: showDeletePopup asks for
 * confirmation, and its DELETE button calls makeAPICallDelete, whose result closes that dialog.
 */
package com.talrimex.playboynow.profile;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.facebook.login.LoginManager;
import com.talrimex.playboynow.R;
import com.talrimex.playboynow.dto.ProfileDTO;
import com.talrimex.playboynow.generic.PopupMessageFragment;
import com.talrimex.playboynow.manager.AnalyticsManager;
import com.talrimex.playboynow.manager.ProfileManager;

import org.json.JSONObject;

public class ProfileMyAccountFragment extends Fragment {
	
	private View contentView;
	
    private ImageView backButton;
    
    private EditText firstNameEditText;
    private EditText lastNameEditText;
    private EditText emailEditText;
    
    private TextView changePasswordButton;
    /**
     * Visible for any account type other than "Email and Password" and gone for that type, as set
     * at the end of onCreateView.
     */
    private View     changePasswordButtonCover;
    
    private TextView saveChangesButton;
    /**
     * Visible while there is no name change worth saving; shouldEnableSaveChangesButton toggles
     * it, and its empty click listener absorbs taps meant for the button.
     */
    private View     saveChangesButtonCover;
    
    private TextView signOutButton;
    
    private TextView deleteAccountButton;
    
    /**
     * Profile snapshot taken from ProfileManager in onCreateView; shouldEnableSaveChangesButton
     * compares the name fields against it.
     */
    private ProfileDTO profileDTO;
    
    /**
     * Confirmation dialog built by showDeletePopup; makeAPICallDelete dismisses it when the
     * request returns, so it must be set before that call.
     */
    private PopupMessageFragment deletePopupFragment;

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The base Fragment returns null here, so the layout is inflated below; attachToRoot is
        // false because the framework adds the returned view to container itself.
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView == null)
        {
            contentView = inflater.inflate(R.layout.profile_my_account_fragment, container, false);
        }
        
        backButton = (ImageView)contentView.findViewById(R.id.backButton);
        
        firstNameEditText = (EditText)contentView.findViewById(R.id.firstNameEditText);
        lastNameEditText  = (EditText)contentView.findViewById(R.id.lastNameEditText);
        emailEditText     = (EditText)contentView.findViewById(R.id.emailEditText);
        
        changePasswordButton      = (TextView)contentView.findViewById(R.id.changePasswordButton);
        changePasswordButtonCover = contentView.findViewById(R.id.changePasswordButtonCover);
        
        saveChangesButton      = (TextView)contentView.findViewById(R.id.saveChangesButton);
        saveChangesButtonCover = contentView.findViewById(R.id.saveChangesButtonCover);
        
        signOutButton = (TextView)contentView.findViewById(R.id.signOutButton);
        
        deleteAccountButton = (TextView)contentView.findViewById(R.id.deleteAccountButton);
        
        backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// getActivity() is null once the fragment is detached, so the cast and call are
				// skipped then.
				if (getActivity() != null)
				{
					((ProfileActivity)getActivity()).onBackPressed();
				}
			}
		});
        
        changePasswordButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Only "Email and Password" accounts get the password dialog; for other types, and
				// while profileDTO is unset, the click does nothing.
				if (profileDTO != null && profileDTO.type.equalsIgnoreCase("Email and Password"))
				{
					ProfileUpdatePasswordFragment fragment = new ProfileUpdatePasswordFragment();
					// Using the child fragment manager ties the dialog to this fragment's
					// lifecycle.
					fragment.show(getChildFragmentManager(), "popup");
					
					AnalyticsManager.getInstance(getActivity()).sendGoogleAnalyticCategoryActionLabel(
							"Account", 
							"Manage Account", 
							"Change Password"
					);
				}
			}
		});
        
        saveChangesButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The request runs asynchronously, so the analytics event below is sent as soon as
				// it starts, before any result.
				makeAPICallUpdateUserInfo();
				
				AnalyticsManager.getInstance(getActivity()).sendGoogleAnalyticCategoryActionLabel(
						"Account", 
						"Manage Account", 
						"Save Changes"
				);
			}
		});
        
        // Swallows clicks while the cover hides the save button
        saveChangesButtonCover.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				
			}
		});
        
        signOutButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (getActivity() != null && getActivity().getApplication() != null)
				{
					AnalyticsManager.getInstance(getActivity()).sendGoogleAnalyticCategoryActionLabel(
							"Account", 
							"Manage Account", 
							"Sign Out"
					);
					
					SharedPreferences sharedPreferences = getActivity().getSharedPreferences("Playboy NOW", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					
					// Signs out of ProfileManager first, then of Google through the activity, then
					// leaves this screen.
					ProfileManager.getInstance(getActivity()).signOut();
					
					((ProfileActivity)getActivity()).googleLogOut();
					
					((ProfileActivity)getActivity()).onBackPressed();
				}
			}
		});
        
        deleteAccountButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				showDeletePopup();
				
				AnalyticsManager.getInstance(getActivity()).sendGoogleAnalyticCategoryActionLabel(
						"Account", 
						"Manage Account", 
						"Delete Account"
				);
			}
		});
        
        
        // The fields are filled only while attached; otherwise profileDTO stays null and the
        // change-password click does nothing.
        if (getActivity() != null && getActivity().getApplication() != null)
        {
        	profileDTO = ProfileManager.getInstance(getActivity()).getProfileDTO();
        	
        	// Each stored value is set as both text and hint, so a field the user clears still
        	// shows the old value as its hint.
        	firstNameEditText.setText(profileDTO.first_name);
        	firstNameEditText.setHint(profileDTO.first_name);
        	
        	lastNameEditText.setText(profileDTO.last_name);
        	lastNameEditText.setHint(profileDTO.last_name);
        	
        	emailEditText.setText(profileDTO.email);
        	emailEditText.setHint(profileDTO.email);
        	
        	// Names are editable only for "Email and Password" accounts; email is never editable
        	// on this screen.
        	firstNameEditText.setEnabled(profileDTO.type.equalsIgnoreCase("Email and Password"));
        	lastNameEditText.setEnabled(profileDTO.type.equalsIgnoreCase("Email and Password"));
        	emailEditText.setEnabled(false);
        	
        	if (profileDTO != null)
        	{
        		if (profileDTO.type.equalsIgnoreCase("Email and Password"))
                {
                	changePasswordButtonCover.setVisibility(View.GONE);
                }
                else
                {
                	changePasswordButtonCover.setVisibility(View.VISIBLE);
                }
        	}
        }
        
        // Added after the fields are filled, so the setText calls above don't trigger it; the save
        // cover keeps its layout state until the first edit.
        firstNameEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				shouldEnableSaveChangesButton();
			}
		});
        
        lastNameEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				shouldEnableSaveChangesButton();
			}
		});
        
        
        return contentView;
    }
	
	public void shouldEnableSaveChangesButton()
	{
		// A field counts as changed only if it is non-empty and differs from the stored value.
		// Example: with stored "Ann" and "Lee", typing "Anna" hides the cover; clearing the first
		// name while the last stays "Lee" shows it; typing back "Ann" shows it again.
		if ((!firstNameEditText.getText().toString().equals(profileDTO.first_name) && firstNameEditText.getText().length() > 0) ||
			(!lastNameEditText.getText().toString().equals(profileDTO.last_name)   && lastNameEditText.getText().length() > 0))
		{
			saveChangesButtonCover.setVisibility(View.GONE);
		}
		else
		{
			saveChangesButtonCover.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Sends both name fields as typed. On success the response goes to the activity's
	 * makeAPICallLoginSuccess with both flags false, and the progress bar is left for the activity
	 * to handle; on failure only the bar is hidden here.
	 */
	public void makeAPICallUpdateUserInfo()
	{
		if (getActivity() != null)
		{
			((ProfileActivity)getActivity()).getProgressBar().setVisibility(View.VISIBLE);
			
			ProfileManager.getInstance(getActivity()).getProfileUpdate(firstNameEditText.getText().toString(), lastNameEditText.getText().toString(), new ProfileManager.ProfileListener() {
				
				@Override
				public void success(JSONObject response)
				{
					Log.d("AccountFragment", "makeAPICallUpdateUserInfo success "+response);
					
					// Callbacks can arrive after the fragment has been detached, hence the check.
					if (getActivity() != null)
					{
						((ProfileActivity)getActivity()).makeAPICallLoginSuccess(response, false, false);
					}
				}
				
				@Override
				public void failed(VolleyError error)
				{
					Log.d("AccountFragment", "makeAPICallUpdateUserInfo failed "+error);
					
					if (getActivity() != null)
					{
						((ProfileActivity)getActivity()).getProgressBar().setVisibility(View.GONE);
					}
				}
			});
		}
	}
	
	public void showDeletePopup()
	{
		if (getActivity() != null && getActivity().getApplication() != null)
		{
			// A new dialog is built on each call, replacing the reference kept in
			// deletePopupFragment; its text goes in as arguments under the
			// ProfilePopupMessageFragment keys.
			deletePopupFragment = new PopupMessageFragment();
		    
		    Bundle args = new Bundle();
		    args.putString("ProfilePopupMessageFragmentTITLE", "ARE YOU SURE?");
		    args.putString("ProfilePopupMessageFragmentMESSAGE", "You will not be able to undo this action. All account info will be lost forever.");
		    args.putString("ProfilePopupMessageFragmentOK", "DELETE");
		    args.putString("ProfilePopupMessageFragmentSECOND", "CANCEL");
		    deletePopupFragment.setArguments(args);
		    
		    deletePopupFragment.show(getChildFragmentManager(), "deletePopupFragment");
			
		    // show() commits its transaction asynchronously, so the dialog has no views yet at
		    // this point; its buttons are wired inside the onCreate callback instead.
		    deletePopupFragment.setFragmentListener(new PopupMessageFragment.FragmentListener()
		    {
				@Override
				public void onCreate()
				{
					deletePopupFragment.getOKButton().setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// Shows progress and turns off back-key and outside-touch cancelling,
							// so the dialog stays up until makeAPICallDelete's callback dismisses
							// it.
							deletePopupFragment.getProgressBar().setVisibility(View.VISIBLE);
							deletePopupFragment.setCancelable(false);
							
							makeAPICallDelete();
						}
					});
					
					// The second button is made visible here because this dialog uses it for
					// CANCEL.
					deletePopupFragment.getSecondButton().setVisibility(View.VISIBLE);
					deletePopupFragment.getSecondButton().setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							deletePopupFragment.dismiss();
						}
					});
				}
				
				@Override
				public void onDismiss()
				{
					
				}
			});
		}
	}
	
	/**
	 * Reads the JWT through a newly built ProfileManager and the email from the shared instance's
	 * profile, then sends both with the delete request.
	 */
	public void makeAPICallDelete()
	{
		if (getActivity() != null && getActivity().getApplication() != null)
		{
			((ProfileActivity)getActivity()).getProgressBar().setVisibility(View.VISIBLE);
			
			ProfileManager profileManager = new ProfileManager(getActivity());
			String jwt = profileManager.getJWTFromSharedPreferences();
			
			ProfileManager.getInstance(getActivity()).getProfileDelete(jwt, ProfileManager.getInstance(getActivity()).getProfileDTO().email, new ProfileManager.ProfileListener() {
				
				@Override
				public void success(JSONObject response)
				{
					// On success the progress bar is hidden, then Google and the Facebook
					// LoginManager are signed out, and a notice dialog is shown; the confirmation
					// dialog is closed last.
					if (getActivity() != null && getActivity().getApplication() != null)
					{
						((ProfileActivity)getActivity()).getProgressBar().setVisibility(View.GONE);
						((ProfileActivity)getActivity()).googleLogOut();
						
						LoginManager.getInstance().logOut();
						
						PopupMessageFragment popupMessageFragment = new PopupMessageFragment();
						
					    Bundle args = new Bundle();
					    args.putString("ProfilePopupMessageFragmentTITLE", "ACCOUNT!");
					    args.putString("ProfilePopupMessageFragmentMESSAGE", "Your account has been deleted!");
					    popupMessageFragment.setArguments(args);
					    
					    popupMessageFragment.show(getChildFragmentManager(), "deletePopupFragment");
						
					    popupMessageFragment.setFragmentListener(new PopupMessageFragment.FragmentListener()
					    {
							@Override
							public void onCreate()
							{
								
							}
							
							@Override
							public void onDismiss()
							{
								// Leaves the screen only after the user dismisses the deletion
								// notice.
								if (getActivity() != null)
								{
									((ProfileActivity)getActivity()).onBackPressed();
								}
							}
						});
						
						deletePopupFragment.dismiss();
					}
				}
				
				@Override
				public void failed(VolleyError error)
				{
					// The dismiss comes before the activity check, so the non-cancellable dialog
					// is closed even after the state was saved. One that went with a detached
					// fragment is gone already.
					if (deletePopupFragment.isAdded())
						deletePopupFragment.dismissAllowingStateLoss();
					
					// The error popup and progress bar belong to the activity, so they are handled
					// only while it is attached.
					if (getActivity() != null)
					{
						((ProfileActivity)getActivity()).getProgressBar().setVisibility(View.GONE);
						
						((ProfileActivity)getActivity()).showErrorPopup(error, false);
					}
				}
			});
		}
	}
}
