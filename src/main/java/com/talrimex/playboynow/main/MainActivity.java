/*
 * Sets up the home screen: on create it reads an optional deep link from the intent extras to pick
 * the starting content category, open a series screen, or fetch and show a single item, then
 * installs a pager fragment that applies the chosen category once that fragment is created. It
 * also uses shared preferences to detect a changed app version, which resets the rating prompt
 * state and signs the user out before offering an account popup. An app open counter decides
 * between an email subscribe popup and a rating prompt. The sortCategory field is shared by
 * onCreate, the pager listener and the single item success path, which reloads the pager with it.
 */
package com.talrimex.playboynow.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

import com.android.volley.VolleyError;
import com.comscore.analytics.comScore;
import com.talrimex.playboynow.R;
import com.talrimex.playboynow.content.article.ContentArticleFragment;
import com.talrimex.playboynow.content.gallery.ContentGalleryFragment;
import com.talrimex.playboynow.content.gallery.ContentGalleryPagerFragment;
import com.talrimex.playboynow.content.video.ContentVideoViewPagerFragment;
import com.talrimex.playboynow.dto.ResultsDTO;
import com.talrimex.playboynow.generic.GenericActivity;
import com.talrimex.playboynow.generic.PlayboyApplication;
import com.talrimex.playboynow.generic.PopupMessageFragment;
import com.talrimex.playboynow.manager.ContentManager;
import com.talrimex.playboynow.manager.MenuManager;
import com.talrimex.playboynow.manager.ProfileManager;
import com.talrimex.playboynow.manager.Sort;
import com.talrimex.playboynow.profile.ProfileActivity;
import com.talrimex.playboynow.series.SeriesFragment;
import com.talrimex.playboynow.util.Constants;
import com.quantcast.measurement.service.QuantcastClient;

import org.json.JSONObject;

public class MainActivity extends GenericActivity 
{

	public MainActivity() {}	
	
	/**
	 * The main content pager, created in onCreate and used again when a deep-linked single item
	 * loads, both to reload content and to refresh the pager when that item's fragment is
	 * destroyed.
	 */
	private MainPagerFragment pagerFramgent;
	/**
	 * Content category the pager shows; the pager listener reads it when it fires, so any value
	 * set earlier in onCreate is the one applied.
	 */
	private int sortCategory;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {

		super.onCreate(savedInstanceState);		
       
        // On the home screen the left button and left menu are locked and hidden, and only the
        // right button is shown.
        lockLeftButton();
        lockLeftMenu();
		setVisibilityRightButton(View.VISIBLE);		
		setVisibilityLeftButton(View.GONE);
				
		// Default used when the intent carries no usable deep link.
		sortCategory = Sort.SORT_CATEGORY_ALL;
		
		String seriesID = "";
		pagerFramgent = new MainPagerFragment();
		
		// getExtras gives null when the intent has no extras, and sortCategory then stays at all.
		Bundle getBundle = getIntent().getExtras();
		if (getBundle != null)
		{
			//a deep link url was passed in
			if (!getBundle.getString("url", "").equalsIgnoreCase("")) 
	        {
				String deepLink = getBundle.getString("url");
				// Each category link matches with or without a leading "//" and in any letter
				// case, and also moves the menu indicator to the matching button.
				if(deepLink.equalsIgnoreCase("videos") || deepLink.equalsIgnoreCase("//videos"))
				{
					sortCategory = Sort.SORT_CATEGORY_VIDEOS;	
					MenuManager.getInstance(this).setMenuIndicator(R.id.videosButtonIndicator);
				}
				else if (deepLink.equalsIgnoreCase("galleries")|| deepLink.equalsIgnoreCase("//galleries"))
				{
					sortCategory = Sort.SORT_CATEGORY_GALLERIES;	
					MenuManager.getInstance(this).setMenuIndicator(R.id.galleriesButtonIndicator);
				}
				else if (deepLink.equalsIgnoreCase("articles")|| deepLink.equalsIgnoreCase("//articles"))
				{
					sortCategory = Sort.SORT_CATEGORY_ARTICLES;	
					MenuManager.getInstance(this).setMenuIndicator(R.id.articlesButtonIndicator);
				}
				else if (deepLink.equalsIgnoreCase("all")|| deepLink.equalsIgnoreCase("//all"))
				{
					sortCategory = Sort.SORT_CATEGORY_ALL;	
					MenuManager.getInstance(this).setMenuIndicator(R.id.allButtonIndicator);
				}
				else if (deepLink.contains("series/"))
				{						
					// Skips everything up to and including "series/", so "series/42" and
					// "//series/42" both give the ID "42".
					int seriesIdStart = deepLink.indexOf("series/") + "series".length() + 1;
					seriesID = deepLink.substring(seriesIdStart);				
				}
				else
				{
					// Any other link is treated as a single item URL: the category falls back to
					// all, and the fetched item is later opened over the pager.
					sortCategory = Sort.SORT_CATEGORY_ALL;	
					makeApiCallSingleItem(getBundle.getString("url"));						
				}
				
			}
			else //use normal behavior of categories
			{	        		        	
				// No deep link, so the category last chosen in the menu is kept.
				sortCategory = MenuManager.getInstance(this).getCurrentSortCategory();	
			}
		}
		else
		{
			Log.d("WTF", "bundle == null");
		}
	    
		// The category is handed over in the listener, once the pager reports it has been created,
		// rather than set on the new fragment here.
		pagerFramgent.setFragmentListener(new MainPagerFragment.FragmentListener()
		{
			@Override
			public void onCreate()
			{							
				pagerFramgent.setSortCategory(sortCategory);
			}									

		});
		
		// The pager goes in first, so a series fragment, if any, replaces it in the middle area
		// straight after.
		setReplaceMiddleFragment(pagerFramgent);//this will switch the id that shows the content to main pager
				
		if(!seriesID.isEmpty())
		{			
			// The arguments carry the ID parsed from the link, for example "42" for "series/42".
			SeriesFragment fragment = new SeriesFragment();
			
			Bundle bundle = new Bundle();
			bundle.putString(SeriesFragment.SERIES_ID,  seriesID);
			fragment.setArguments(bundle);
			
			setReplaceMiddleFragment(fragment);
		}
		
		SharedPreferences prefs = getSharedPreferences("Playboy NOW", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		// This is the count as stored before this launch; a reset to 1 below does not change the
		// popup choices at the end of this method.
		int appOpenCounter = prefs.getInt("SHARE_PREFERENCE_APP_OPEN_COUNTER", 0);
		boolean isRating = prefs.getBoolean("RATING_PROMPT_REMIND_ME_LATER", false);
		
		// A pending "remind me later" is cleared on every launch.
		if(isRating)
			editor.putBoolean("RATING_PROMPT_REMIND_ME_LATER", false);
		
		//did the app get updated? if so reset the prompts and show the login popup again
		String appVersion = prefs.getString("SHARE_PREFERENCE_APP_VERSION", "");
	    // The stored version defaults to "", so a first launch is also treated as a version change
	    // and takes this path.
	    if (!appVersion.equalsIgnoreCase(getAppVersion())) 
	    {	    	
	    	//diff version
	    	editor.putString("SHARE_PREFERENCE_APP_VERSION", getAppVersion());
	    	editor.putBoolean("RATING_PROMPT_REMIND_ME_LATER", false);
	    	editor.putBoolean("RATING_PROMPT_SKIP", false);
	    	editor.putInt("SHARE_PREFERENCE_RATING_PROMPT_CONTENT_VIEW_COUNTER", 1);
	    	editor.putInt("SHARE_PREFERENCE_APP_OPEN_COUNTER", 1);
	    	// The user is signed out on every version change, and the popup below offers to sign
	    	// in or create an account again.
	    	ProfileManager.getInstance(getBaseContext()).signOut();	    	
	    	
	    	final PopupMessageFragment popupMessageFragment;
	    	//account popup	    	
	    	popupMessageFragment = new PopupMessageFragment();
	    	Bundle popupMessageFragmentBundle = new Bundle();
	    	
	    	popupMessageFragmentBundle.putString("ProfilePopupMessageFragmentTITLE", "Welcome to PlayboyNOW!");
	    	popupMessageFragmentBundle.putString("ProfilePopupMessageFragmentMESSAGE", "Create an account or sign in to unlock extra features!");
	    	popupMessageFragmentBundle.putString("ProfilePopupMessageFragmentOK", "Lets do it");
	    	
	    	popupMessageFragmentBundle.putString("ProfilePopupMessageFragmentSECOND", "Maybe later");
	    	
	    	popupMessageFragment.setArguments(popupMessageFragmentBundle);
	    	// The popup's button handlers are attached in the listener's onCreate callback rather
	    	// than here.
	    	popupMessageFragment.show(getSupportFragmentManager(), "popupMessageFragment");
	    	
	    	popupMessageFragment.setFragmentListener(new PopupMessageFragment.FragmentListener() 
	    	{				
				@Override
				public void onCreate() 
				{					
					// OK dismisses the popup and opens the profile screen with a
					// slide-in-from-bottom transition.
					popupMessageFragment.getOKButton().setOnClickListener(new View.OnClickListener() 
					{						
						@Override
						public void onClick(View v) 
						{
							popupMessageFragment.dismiss();
							
							Intent intent = new Intent();
							intent.setClass(getBaseContext(), ProfileActivity.class);						
							startActivity(intent);						
							overridePendingTransition(R.anim.slide_in_bottom, R.anim.fade_out_transition);
						}
					});						
					
					// The second button is made visible and only dismisses the popup.
					popupMessageFragment.getSecondButton().setVisibility(View.VISIBLE);
					popupMessageFragment.getSecondButton().setOnClickListener(new View.OnClickListener() 
					{						
						@Override
						public void onClick(View v) 
						{
							popupMessageFragment.dismiss();
						}
					});
					
					
				}
				
				@Override
				public void onDismiss() 
				{
				}
			});	    	
			
		}	    
	    
		// commit writes every edit above in one synchronous step, including the remind-me-later
		// reset and any version reset.
		editor.commit();
		
		//email subscribe popup on the third app open
		if( getApplication() != null && appOpenCounter == 3 && (!((PlayboyApplication)getApplication()).isEmailClosed()) )
		{
			((PlayboyApplication)getApplication()).setIsEmailClosed(true);			
			// The application-level flag keeps the email popup to once per process, even if this
			// activity is created again while the stored count is still 3.
			showEmailSubscribePopup();
		}
		
		// The rating prompt is considered on every launch except the one where the count is 3, so
		// it never shows alongside the email popup.
		if( appOpenCounter != 3 )
			shouldShowRatingPrompt();
    }
	
	@Override
    public void onRestart() 
    {
        super.onRestart();
    }
	
	@Override
	public void onStart() 
	{
	    super.onStart();	    
	    // Quantcast measurement starts in onStart and stops in onStop, covering the time the
	    // activity is visible.
	    QuantcastClient.activityStart(this, "YOUR_QUANTCAST_API_KEY", null, null);
	}
	
	@Override
    public void onResume() 
    {
        super.onResume();  
        comScore.onEnterForeground();	
        // This global flag is true only between onResume and onPause, so other code can tell
        // whether this activity is in the foreground.
        Constants.IS_MAIN_ACTIVITY_RUNNING = true;
    }
	
	@Override
    public void onPause() 
    {
        super.onPause();
        comScore.onExitForeground();
        Constants.IS_MAIN_ACTIVITY_RUNNING = false;
    }

    @Override
    public void onDestroy() 
    {
        super.onDestroy();       
    }
    
    @Override
	public void onStop() 
	{
		super.onStop();
		QuantcastClient.activityStop();
	}

	/**
	 * Shows the loading screen and requests the item for a deep link URL; both the success and the
	 * failure path hide the loading screen again.
	 */
	public void makeApiCallSingleItem(String url) 
    {
        if (ContentManager.getInstance(this) != null) 
        {
        	loadingScreenShow();
            ContentManager.getInstance(this).getSinglePinnedItem(url, new ContentManager.ContentListener() 
            {
                @Override
                public void success(JSONObject jsonObject, int sort, int tab) 
                {
                    makeApiCallSingleItemSuccess(jsonObject);
                }

                @Override
                public void failed(VolleyError error) 
                {
                	
                	apiCallGetContentFail(error);
                }
            });
        }
    }
    
    public void makeApiCallSingleItemSuccess(JSONObject jsonObject) 
    {
        if (this != null) 
        {
        	// The item is read back from the content manager rather than from the JSON argument,
        	// so it depends on the manager having stored it before calling success.
        	final ResultsDTO resultsDTO = ContentManager.getInstance(this).getSinglePinItem();
            
            loadingScreenHide();
            
            //now run the command to make it so that the main content also refreshes with the new set of data
            pagerFramgent.makeAPICall(sortCategory, Sort.SORT_TAB_LATEST);
                        
            // The type is matched case-insensitively against video, gallery and article; for any
            // other type nothing is opened, and only the reloaded pager shows.
            if(resultsDTO.type.equalsIgnoreCase("video"))
        	{
            	final ContentVideoViewPagerFragment fragment = new ContentVideoViewPagerFragment();
        		fragment.setFragmentListener(new ContentVideoViewPagerFragment.FragmentListener() 
        		{						
        			@Override
        			public void onCreateView() 
        			{
        				fragment.playVideo(-1, resultsDTO, Sort.SORT_SINGLE_ITEM_FROM_DEEP_LINK, 0);
        				// The top bar stays hidden while the full-screen item is shown.
        				getTopBarHolder().setVisibility(View.GONE);
        			}						

					@Override
					public void onDestroy(int currentPagePosition) 
					{
						// When the item's fragment closes, the right menu is unlocked and the
						// pager is refreshed; all three content types do the same.
						unlockRightMenu();
						pagerFramgent.updateNotifiyDataSetChange();
						pagerFramgent.insertSeparator();						
					}

					@Override
					public void doneButtonPressed() 
					{
						onBackPressed();						
					}
				});
        		// The fragment is added on the back stack, so the done button's onBackPressed pops
        		// it and returns to the pager.
        		setAddMiddleFragmentBackStack(fragment);            			
        	}
        	else if(resultsDTO.type.equalsIgnoreCase("gallery"))
        	{
        		final ContentGalleryFragment fullScreenFragment = new ContentGalleryFragment();
        		fullScreenFragment.setFragmentListener(new ContentGalleryFragment.FragmentListener() 
        		{						
        			@Override
        			public void onCreateView() 
        			{        				
        				fullScreenFragment.initContent(resultsDTO, -1, Sort.SORT_SINGLE_ITEM_FROM_DEEP_LINK, Sort.SORT_TAB_NONE);
        				// Of the three content types, only the gallery enables landscape
        				// orientation.
        				fullScreenFragment.setOrientationLandscapeEnable();
        				getTopBarHolder().setVisibility(View.GONE);
        			}						

					@Override
					public void onDestroy(int currentPagePosition) 
					{
						unlockRightMenu();
						pagerFramgent.updateNotifiyDataSetChange();
						pagerFramgent.insertSeparator();						
					}

					@Override
					public void orientation(boolean isPortrait) 
					{
					}

					@Override
					public void doneButtonPressed() 
					{
						onBackPressed();						
					}

					@Override
					public void onZoom(boolean isZoomed) 
					{
					}
				});
        		setAddMiddleFragmentBackStack(fullScreenFragment);
        	}
        	else if(resultsDTO.type.equalsIgnoreCase("article"))
        	{
        		final ContentArticleFragment fullScreenFragment = new ContentArticleFragment();        		
        		fullScreenFragment.setFragmentListener(new ContentArticleFragment.FragmentListener() 
        		{						
        			@Override
        			public void onCreateView() 
        			{        				
        				fullScreenFragment.initContent(resultsDTO, -1, Sort.SORT_SINGLE_ITEM_FROM_DEEP_LINK, Sort.SORT_TAB_NONE);
        				getTopBarHolder().setVisibility(View.GONE);
        			}						

					@Override
					public void onDestroy(int currentPagePosition) 
					{
						unlockRightMenu();
						pagerFramgent.updateNotifiyDataSetChange();
						pagerFramgent.insertSeparator();						
					}

					@Override
					public void doneButtonPressed() 
					{
						onBackPressed();						
					}
				});
        		setAddMiddleFragmentBackStack(fullScreenFragment);        		
        	}
        }
    }
    
    public void apiCallGetContentFail(VolleyError error) 
    {
        if (this != null) 
        {
            // On failure only the loading screen is hidden; no error is shown and the pager is not
            // reloaded.
            loadingScreenHide();
        }
    }
    
	@Override
	public void hasNewEntries(int sort, int tab) 
	{
		// Passes the new-entries notice on to each MainPagerFragment the fragment manager
		// currently holds.
		super.hasNewEntries(sort, tab);
		for (Fragment fragment : getSupportFragmentManager().getFragments())
			if (fragment instanceof MainPagerFragment)
				((MainPagerFragment) fragment).hasNewEntries(sort, tab);
	}

}
