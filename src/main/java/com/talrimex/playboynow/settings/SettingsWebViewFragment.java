/*
 * Shows a web page inside the side menu, taking the address from the BUNDLE_WEBVIEW_URL argument.
 * The page is requested with a Basic Authorization header, and links open inside the same view. A
 * black progress overlay is hidden once a page finishes loading. On creation the panel slides in,
 * sends the address as an analytics exit-link event and sets back presses to close the right menu.
 * Its own back button instead plays a slide-out, lowers the activity's menu counter and then runs
 * the activity's back press, and onDestroy removes the back handler and notifies the
 * FragmentListener.
 */
package com.talrimex.playboynow.settings;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.talrimex.playboynow.R;
import com.talrimex.playboynow.generic.GenericActivity;
import com.talrimex.playboynow.manager.AnalyticsManager;
import com.talrimex.playboynow.util.OnBackPressedListener;

import java.util.HashMap;
import java.util.Map;

public class SettingsWebViewFragment extends Fragment
{
	private FragmentListener listener;
    
    private View contentView;
    private ImageView backButton;
    private WebView webView;
    private FrameLayout progressBarBlack;
    /**
     * Overwritten in onCreateView by the BUNDLE_WEBVIEW_URL argument before anything is loaded.
     */
    private String linkURL = "http://www.magazine.example";
    
    /**
     * Keeps the back button's close sequence from running twice while the slide-out is still
     * playing.
     */
    private boolean isClosing;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		contentView = super.onCreateView(inflater, container, savedInstanceState);

        if (contentView == null)
        	contentView = inflater.inflate(R.layout.settings_web_view_fragment, container, false);
        
        backButton = (ImageView) contentView.findViewById(R.id.backButton);
        webView = (WebView) contentView.findViewById(R.id.webView);
        progressBarBlack = (FrameLayout) contentView.findViewById(R.id.progressBarBlack);

        isClosing = false;
        
        //Click to go back
	    backButton.setOnClickListener(new View.OnClickListener()
	    {
			@Override
			public void onClick(View v) 
			{
				// Same close sequence as the series panel's backButton: the counter drops at once,
				// and superOnBackPressed waits for the end of the animation.
				if (getActivity() != null && !isClosing)
		    	{
		    		isClosing = true;
		    		
		    		((GenericActivity)getActivity()).setMenuCounter(((GenericActivity) getActivity()).getMenuCounter() - 1);
		    		
		    		Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_left);
		    		animation.setAnimationListener(new Animation.AnimationListener()
		    		{
						@Override
						public void onAnimationStart(Animation animation) {}
			
						@Override
						public void onAnimationEnd(Animation animation) 
						{
							((GenericActivity)getActivity()).superOnBackPressed();
						}
			
						@Override
						public void onAnimationRepeat(Animation animation) {}
					});
		    		contentView.startAnimation(animation);
		    	}
			}	    	
	    });
	    
	    //Create a webview client that keeps links inside the web view
	    WebViewClient webviewClient = new WebViewClient()
	    {
	  	    //Load links in the web view and hide the progress bar when done
	        
	  	    @Override
	  	    public boolean shouldOverrideUrlLoading(WebView view, String url) 
	  	    {
	  	        // Returning false makes the WebView load every clicked link itself instead of
	  	        // passing it to another app.
	  	        return false;
	  	    }

	  	    @Override
	  	    public void onPageFinished(WebView view, String url)
	  	    {
	  	    	// Runs for every finished page, including later link loads; this is the only place
	  	    	// the overlay's visibility changes here, so it is never shown again.
	  	    	progressBarBlack.setVisibility(View.GONE);
	  	    }
	  	};
	  	
	  	//Customize the webview
        webView.setWebViewClient(webviewClient);   
        // Fully transparent, so the fragment's layout shows behind the page until its content
        // draws.
        webView.setBackgroundColor(Color.parseColor("#00000000"));
        WebSettings webSettings = webView.getSettings();
        // WebView starts with scripts turned off, so pages that rely on them need this.
        webSettings.setJavaScriptEnabled(true);
        
        //Get the bundle
        linkURL = this.getArguments().getString("BUNDLE_WEBVIEW_URL");
        
        //Create the headers
        Map<String, String> params = new HashMap<String, String>();
        // The header value is "Basic " followed by the Base64 form of user:password. NO_WRAP keeps
        // that value on a single header line, and headers passed to loadUrl go only with this
        // first request.
        String credentials = String.format("%s:%s", "YOUR_USERNAME", "YOUR_PASSWORD");
        String auth = "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
    	params.put("Authorization",auth);
        
    	//Load the URL
    	webView.loadUrl(linkURL, params);
        
    	// Logs the opened address under category Navigation and action Exit Link.
    	if (getActivity() != null)
    		AnalyticsManager.getInstance(getActivity()).sendGoogleAnalyticCategoryActionLabel("Navigation", "Exit Link", linkURL);
	  	
	    //Animate in and close the menu on back press
	    if (getActivity() != null)
	    {
	    	// Unlike the series panel, this panel always animates in, with no argument to turn the
	    	// animation off.
	    	contentView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_left));
	    	((GenericActivity) getActivity()).setOnBackPressedListener(new OnBackPressedListener()
	    	{
				@Override
				public void onBackPressed() 
				{
					if (getActivity() != null)
						((GenericActivity) getActivity()).closeRightMenu();						
				}
			});
	    }

	    return contentView;
	}
	
	@Override
    public void onPause() 
    {
		super.onPause();
    }
	
	@Override
	public void onDestroy()
	{
	    super.onDestroy();
	    
	    // Removes the handler set in onCreateView, so the activity's default back handling
	    // returns.
	    if (getActivity() != null)
	    	((GenericActivity) getActivity()).setOnBackPressedListener(null);
	    
	    //Notify the listener
	    if (listener != null)
	    	listener.onDestroy();
	}
	
	/**
	 * Returns null until onCreateView has run.
	 */
	public WebView getWebView() 
	{
		return webView;
	}
	
	/**
	 * Same contract as the series panel's listener: its single method is called at the end of
	 * onDestroy.
	 */
	public interface FragmentListener 
    {
    	public void onDestroy();
    }
    
    //Lets the parent know when this fragment is destroyed
    public void setFragmentListener(FragmentListener listener) 
    {
        this.listener = listener;
    }
}
