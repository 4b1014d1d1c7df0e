/*
 * Shows a closing page whose HTML, taken from a ContentDTO, is drawn in a transparent WebView with
 * inline styles. Any link tapped in it opens through the host activity's web navigation instead of
 * inside the page, and a button returns to MainActivity. initFragment uses webView, so it needs
 * onCreateView to have run; the listener's onCreateView callback is the point where the owner can
 * call it.
 */
package com.talrimex.playboynow.theDaily;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talrimex.playboynow.R;
import com.talrimex.playboynow.dto.ContentDTO;
import com.talrimex.playboynow.generic.GenericActivity;
import com.talrimex.playboynow.main.MainActivity;
import com.talrimex.playboynow.manager.AnalyticsManager;

public class DailyEndingPageFragment extends Fragment {

	private View contentView;
	private FragmentListener listener;
	private WebView webView;
	private LinearLayout goToMainActivity;
	private ImageView arrowLeft;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = super.onCreateView(inflater, container, savedInstanceState);
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.daily_ending_page_fragment, container, false);
		}
		
		webView = (WebView) contentView.findViewById(R.id.webView);
		goToMainActivity = (LinearLayout) contentView.findViewById(R.id.goToMainActivity);
		arrowLeft = (ImageView) contentView.findViewById(R.id.arrowLeft);
		
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(false);
        webSettings.setAppCacheEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setScrollContainer(false);
        // Alpha 00 in the #AARRGGBB form makes the page background fully transparent, so the
        // fragment's layout shows through.
        webView.setBackgroundColor(Color.parseColor("#00000000"));
        
    	WebViewClient webviewClient = new WebViewClient() {
    		@Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
    			if (getActivity() != null) {
    				((GenericActivity)getActivity()).navigateToWebActiviy(url);
    			}
    			// Returning true keeps the WebView from loading the URL itself, even when no
    			// activity is attached.
    			return true;
			}
	        
    		
			@Override
            public void onPageFinished(WebView view, String url) {

            }
        };
        webView.setWebViewClient(webviewClient);
		
		goToMainActivity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getActivity() != null) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), MainActivity.class);
				    // With CLEAR_TOP, an existing MainActivity in the task has the activities
				    // above it removed instead of a second copy being stacked.
				    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				    getActivity().finish();
				    getActivity().startActivity(intent);
					getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
					if (getActivity() != null && getActivity().getApplication() != null) {
						AnalyticsManager.getInstance(getActivity()).sendGoogleAnalyticCategoryActionLabel("Navigation", "The Daily", "Go To Feed");
					}
				}
			}
		});
		
		if (getActivity() != null) {
			// Plays the bounce animation on the arrow beside the button.
			arrowLeft.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.bounce_horizontal));
		}

		// Called after the views exist, so the owner can safely call initFragment from here.
		if (listener != null) {
			listener.onCreateView();
		}

		return contentView;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public void setFragmentListener(FragmentListener listener) {
		this.listener = listener;
	}

	public void initFragment(ContentDTO theDailyDTO) {

		// The fonts load from the app's assets. Setting the div to top 50% with translateY(-50%)
		// centres the ending text vertically.
		String css =
				"<head>" +
				"<style>" + 
				
				" @font-face {" + 
				"font-family: FuturaBT-BoldCondensed; src: url(\"file:///android_asset/fonts/FuturaBoldCondensed.ttf\") " +
				"}" + 
				
				"@font-face {" + 
				"font-family: ProximaNova-Regular; src: url(\"file:///android_asset/fonts/ProximaNovaRegular.otf\") " +
				"}" +  
				
				"body {" + 
				"text-align: center; position: relative;" + 
				"}" + 
				
				"div {" + 
				"width:100%; margin: 0 auto; position: relative; top: 50%; -webkit-transform: translateY(-50%); -ms-transform: translateY(-50%);transform: translateY(-50%);" + 
				"}" +
				
				"h1 {" + 
				"font-family: FuturaBT-BoldCondensed;" + 
				"font-size: 50px;" + 
				"color: #000000;" + 
				"line-height: 40px; margin-bottom: 0; padding-bottom:0;" + 
				"}" +
				
				"h2 {" + 
				"font-family: Futura; font-size: 20px; color: #000000; line-height: 30px; margin-top: 0; padding-top:0;" + 
				"}" + 
				
				"h3 {" + 
				"font-family: ProximaNova-Regular; font-size: 20px; color: #000000; line-height: 30px;" + 
				"}" + 
				
				"h4 {" + 
				"font-family: ProximaNova-Regular; font-size: 20px; color: #000000; line-height: 30px; font-style: italic;" + 
				"}" + 
				
				
				"</style>" + 
				"</head>";
		
		// endingPage is put in as HTML markup, without escaping, between the style head and the
		// closing tags.
		String resultContent = css + "<body><div>" + theDailyDTO.endingPage + "</div></body>";

		webView.loadDataWithBaseURL(null, resultContent, "text/html", "utf-8", null);

	}

	public interface FragmentListener {
		public void onCreateView();
	}
}
