/*
 * Hosts the sign-in and sign-up pages in a two-page ViewPager, with two text headers acting as
 * tabs. Tapping a header scrolls the pager, and each page selection recolors the headers and sends
 * an analytics screen name and event. Each child page reports through its own listener, and this
 * fragment forwards every report to its single FragmentListener, adding isSignUp to tell the pages
 * apart. Reports that arrive while no listener is set are dropped.
 */
package com.talrimex.playboynow.profile;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrimex.playboynow.R;
import com.talrimex.playboynow.generic.ViewPagerFragmentAdapter;
import com.talrimex.playboynow.manager.AnalyticsManager;

import org.json.JSONObject;

public class ProfileSignInUpFragment extends Fragment {
	
	private View contentView;
	
	/**
	 * Index 0 is sign-in and 1 is sign-up; the header click handlers and onPageSelected rely on
	 * that order.
	 */
	private Fragment[] fragments;
	private ViewPagerFragmentAdapter fragmentAdapter;
	
	private ImageView backButton;
	private TextView signInText;
	private TextView signUpText;
	private View signInHighlight;
	private View signUpHighlight;
	private ViewPager displayViewPager;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The base Fragment returns null, so the layout is inflated below.
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView == null)
        {
            contentView = inflater.inflate(R.layout.profile_sign_in_up_fragment, container, false);
        }
        
        backButton = (ImageView)contentView.findViewById(R.id.backButton);
        signInText = (TextView)contentView.findViewById(R.id.signInText);
        signUpText = (TextView)contentView.findViewById(R.id.signUpText);
        signInHighlight = contentView.findViewById(R.id.signInHighlight);
        signUpHighlight = contentView.findViewById(R.id.signUpHighlight);
        displayViewPager = (ViewPager)contentView.findViewById(R.id.displayViewPager);
        
        backButton.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				if (getActivity() != null)
				{
					// Calls the plain activity method, so unlike the account screen this needs no
					// ProfileActivity cast.
					getActivity().onBackPressed();
				}
			}
		});
        
        signInText.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				displayViewPager.setCurrentItem(0, true);
			}
		});
        
        signUpText.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				displayViewPager.setCurrentItem(1, true);
			}
		});
        
        
        displayViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
			@Override
			public void onPageSelected(int position)
			{
				// The selected page's header and underline turn white (#FFFFFF) and the other's
				// grey (#666666); positions other than 0 or 1 change nothing.
				switch(position)
				{
				case 0:
					signInText.setTextColor(Color.parseColor("#FFFFFF"));
					signInHighlight.setBackgroundColor(Color.parseColor("#FFFFFF"));
					signUpText.setTextColor(Color.parseColor("#666666"));
					signUpHighlight.setBackgroundColor(Color.parseColor("#666666"));
					
					AnalyticsManager.getInstance(getActivity()).sendGoogleAnalyticScreenName("Sign In");
					AnalyticsManager.getInstance(getActivity()).sendGoogleAnalyticCategoryActionLabel(
							"Navigation", 
							"Registration", 
							"Text Link Sign In"
							);
					break;
				case 1:
					signInText.setTextColor(Color.parseColor("#666666"));
					signInHighlight.setBackgroundColor(Color.parseColor("#666666"));
					signUpText.setTextColor(Color.parseColor("#FFFFFF"));
					signUpHighlight.setBackgroundColor(Color.parseColor("#FFFFFF"));
					
					AnalyticsManager.getInstance(getActivity()).sendGoogleAnalyticScreenName("Register");
					AnalyticsManager.getInstance(getActivity()).sendGoogleAnalyticCategoryActionLabel(
							"Navigation", 
							"Registration", 
							"Text Link Sign Up"
							);
					break;
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state)
			{
				
			}
		});
        
        // New page fragments and listeners are created each time the view is built.
        fragments = new Fragment[2];
        fragments[0] = new ProfileSignInFragment();
        fragments[1] = new ProfileSignUpFragment();
        
        ((ProfileSignInFragment)fragments[0]).setFragmentListener(new ProfileSignInFragment.FragmentListener() {
			
			@Override
			public void signInSuccess(org.json.JSONObject response) {
				
				if (listener != null) {
					// Sign-in page reports always forward with isSignUp false.
					listener.signInSuccess(response, false);
				}
			}
			
			@Override
			public void facebookSignIn()
			{
				if (listener != null)
				{
					listener.facebookLogin(false);
				}
			}
			
			@Override
			public void googleSignIn()
			{
				if (listener != null)
				{
					listener.googleLogIn(false);
				}
			}
		});
        
        ((ProfileSignUpFragment)fragments[1]).setFragmentListener(new ProfileSignUpFragment.FragmentListener() {
			
			@Override
			public void signUpSuccess(org.json.JSONObject response)
			{
				if (listener != null) {
					// A successful sign-up is reported through signInSuccess with isSignUp true,
					// so the listener gets a single success path for both pages.
					listener.signInSuccess(response, true);
				}
			}
			
			@Override
			public void facebookSignUp()
			{
				if (listener != null)
				{
					listener.facebookLogin(true);
				}
			}
			
			@Override
			public void googleSignUp()
			{
				if (listener != null)
				{
					listener.googleLogIn(true);
				}
			}
		});
        
        // The child fragment manager keeps both pages owned by this fragment.
        fragmentAdapter = new ViewPagerFragmentAdapter(getChildFragmentManager(), fragments);
        displayViewPager.setAdapter(fragmentAdapter);
        
        
        // The pager already starts at 0, so this call doesn't fire onPageSelected; header colors
        // and analytics change only on a later page change.
        displayViewPager.setCurrentItem(0);
        
        
        return contentView;
    }
	
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * isSignUp is true only for calls coming from the sign-up page.
	 */
	public interface FragmentListener {
		public void facebookLogin(boolean isSignUp);
		public void googleLogIn(boolean isSignUp);
		public void signInSuccess(JSONObject response, boolean isSignUp);
	}
	
	/**
	 * Null until setFragmentListener is called; every forwarding callback checks it before use.
	 */
	private FragmentListener listener;
	
	public void setFragmentListener(FragmentListener listener) {
	    this.listener = listener;
	}
}
