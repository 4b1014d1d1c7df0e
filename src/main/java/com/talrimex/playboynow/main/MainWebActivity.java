/*
 * Shows the URL from the launching intent's "BUNDLE_WEBVIEW_URL" extra inside a WebViewFragment
 * placed in webFragmentHolder. The system back key first steps back through the page's history.
 * The two back images leave at once and log an analytics event.
 */
package com.talrimex.playboynow.main;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.talrimex.playboynow.R;
import com.talrimex.playboynow.generic.BaseActivity;
import com.talrimex.playboynow.generic.WebViewFragment;
import com.talrimex.playboynow.manager.AnalyticsManager;

public class MainWebActivity extends BaseActivity
{
	private ImageView 				backButton;
	private ImageView 				backButtonLogo;

	private FrameLayout 			webFragmentHolder;
	private WebViewFragment 		webViewFragment;
	
	private String 					linkURL;

	@Override
	protected void onCreate( Bundle savedInstanceState ) 
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.main_web_activity );
		
		backButton 					= ( ImageView ) findViewById( R.id.backButton );
		backButtonLogo 				= ( ImageView ) findViewById( R.id.backButtonLogo );
		
		webFragmentHolder 			= ( FrameLayout ) findViewById( R.id.webFragmentHolder );
		
		// The launching intent must carry extras, since getExtras is read without a check.
		linkURL 					= getIntent().getExtras().getString( "BUNDLE_WEBVIEW_URL" );
		
		Bundle bundleWebViewFragment = new Bundle();
		bundleWebViewFragment.putString( "BUNDLE_WEBVIEW_URL", linkURL );
		
		webViewFragment 			= new WebViewFragment();
		webViewFragment.setArguments( bundleWebViewFragment );
		
		FragmentTransaction transaction 			= getSupportFragmentManager().beginTransaction();		
		transaction.replace( webFragmentHolder.getId(), webViewFragment );
		if( transaction != null)
		{
			// Allowing state loss lets the fragment be placed even if the activity's state has
			// already been saved.
			transaction.commitAllowingStateLoss();
		}
	
		// Listeners
		
		backButton.setOnClickListener( new View.OnClickListener() 
		{
			@Override
			public void onClick( View v ) 
			{
				backToApp();
			}
		});
		
		backButtonLogo.setOnClickListener( new View.OnClickListener() 
		{
			@Override
			public void onClick( View v ) 
			{
				backToApp();
			}
		});
	}
	
	@Override
	public void onBackPressed()
	{
		// Back first walks the web history. For example, after following two links, two presses
		// return to the first page, and a third press closes the activity.
		if( webViewFragment.getWebView().canGoBack() )
		{
			webViewFragment.getWebView().goBack();
		}
		else
		{
			super.onBackPressed();
		}
	}
	
	public void backToApp()
	{
		// This calls the base back behaviour directly, so the web history is skipped and the
		// activity closes right away.
		superOnBackPressed();
		
		// The analytics event is only sent when a base context is still available.
		if( getBaseContext() == null )
		{
			return;
		}
		
		AnalyticsManager.getInstance( getBaseContext() ).sendGoogleAnalyticCategoryActionLabel( "Navigation", "External Overlay", "Return to Playboy NOW" );
	}
	
	/**
	 * Gives outside callers the base back behaviour without going through the web-history override
	 * above.
	 */
	public void superOnBackPressed()
	{
		super.onBackPressed();
	}
}
