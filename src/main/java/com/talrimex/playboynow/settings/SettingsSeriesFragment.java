/*
 * Shows the series list as a side-menu panel that slides in from the left. If SeriesManager does
 * not yet hold the list, the panel fetches it; otherwise it builds the adapter at once. Picking a
 * row hands that series to MenuManager as the next series and closes the right menu. The
 * subscriptions toggle either switches the adapter's edit mode or, for a signed-out user, reverts
 * itself and opens ProfileActivity. backButton plays a slide-out, lowers the activity's menu
 * counter and only then runs the activity's own back press, while onDestroy removes the back
 * handler set up in onCreateView and notifies the registered FragmentListener.
 */
package com.talrimex.playboynow.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.volley.VolleyError;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.talrimex.playboynow.R;
import com.talrimex.playboynow.generic.GenericActivity;
import com.talrimex.playboynow.generic.PlayboyApplication;
import com.talrimex.playboynow.manager.MenuManager;
import com.talrimex.playboynow.manager.ProfileManager;
import com.talrimex.playboynow.manager.SeriesManager;
import com.talrimex.playboynow.profile.ProfileActivity;
import com.talrimex.playboynow.util.OnBackPressedListener;

import org.json.JSONObject;

public class SettingsSeriesFragment extends Fragment 
{
	/**
	 * Optional; it is told from onDestroy, so the parent can react once this panel is gone.
	 */
	private FragmentListener listener;

    private View contentView;
    private LinearLayout topBar;
    private ImageView backButton;
    private TextView seriesButton;
    private ToggleButton subscriptions;
    private ListView seriesList;
    private FrameLayout progressBar;
    /**
     * Created only in showSeries, so it stays null until the series list is available; the
     * subscriptions toggle and the row click both rely on it.
     */
    private SettingsSeriesAdapter adapter;

    private boolean isSettingsItemClicked;
    /**
     * Guards backButton so that repeated taps start one close animation and lower the menu counter
     * only once; it is reset to false each time the view is created.
     */
    private boolean isClosing;
    
    /**
     * Argument key read with a default of true, so the panel animates in unless a caller passes
     * false.
     */
    public static String SHOULD_ANIMATE = "SHOULD_ANIMATE";
 	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The base Fragment supplies no view here, so in practice the layout is inflated just
		// below.
		contentView = super.onCreateView(inflater, container, savedInstanceState);

		if (contentView == null)
	    	contentView = inflater.inflate(R.layout.settings_series_fragment, container, false);
			    
	    topBar = (LinearLayout) contentView.findViewById(R.id.topBar);
	    backButton = (ImageView) contentView.findViewById(R.id.backButton);
	    seriesButton = (TextView) contentView.findViewById(R.id.seriesButton);
	    subscriptions = (ToggleButton) contentView.findViewById(R.id.subscriptions);
	    seriesList = (ListView) contentView.findViewById(R.id.seriesList);
	    progressBar = (FrameLayout) contentView.findViewById(R.id.progressBar);
	    
	    //If series is not in memory, hit the webservices to download the list
	    if (SeriesManager.getInstance(getActivity()).getMenuSeriesListDTO() == null)
	    {
	    	progressBar.setVisibility(View.VISIBLE);
	    	seriesList.setVisibility(View.GONE);
	    	
	    	// On success the list is shown. On failure the progress bar is hidden and the list stays
	    	// hidden.
	    	SeriesManager.getInstance(getActivity()).getMenuSeriesList(new SeriesManager.SeriesListener()
			{
				@Override
				public void success(JSONObject response) 
				{
					showSeries();
				}

				@Override
				public void failed(VolleyError error) {
					progressBar.setVisibility(View.GONE);
				}
			});
	    }
	    else
	    {
	    	showSeries();
	    }
	    

	    isSettingsItemClicked = false;
	    isClosing = false;
	    
	    //Swallow clicks on the top bar
	    topBar.setOnClickListener(new View.OnClickListener()
	    {
			@Override
			public void onClick(View v) 
			{
			}	    	
	    });
	    
	    //Click to go back
	    backButton.setOnClickListener(new View.OnClickListener()
	    {
			@Override
			public void onClick(View v) 
			{
				backButton();
			}	    	
	    });
	    
	    //Click to go back
	    seriesButton.setOnClickListener(new View.OnClickListener()
	    {
			@Override
			public void onClick(View v) 
			{
				backButton();
			}	    	
	    });
	    
	    //Click to toggle editing of subscriptions
	    subscriptions.setOnClickListener(new View.OnClickListener()
	    {
			@Override
			public void onClick(View v) 
			{
				if (ProfileManager.getInstance(getActivity()).isSignedIn())
					adapter.toggleSubscriptionsEdit(subscriptions.isChecked());
				else
				{
					// The ToggleButton has already flipped its checked state before this listener
					// runs, so flipping it back leaves it unchanged while the user is sent to sign
					// in.
					subscriptions.setChecked(!subscriptions.isChecked());
					
					//Login the user
					Intent intent = new Intent();
					intent.setClass(getActivity(), ProfileActivity.class);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.fade_out_transition);
				}
			}	    	
	    });
	    
	    //Click to set the current series
	    seriesList.setOnItemClickListener(new AdapterView.OnItemClickListener() 
	    {
	        @Override
	        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) 
	        {
	        	// The clicked position indexes straight into the cached DTO's results, which lines
	        	// up with the adapter built from that same DTO in showSeries; notifyDataSetChanged
	        	// then redraws the rows for the new choice.
	        	MenuManager.getInstance(getActivity()).setNextSeries(SeriesManager.getInstance(getActivity()).getMenuSeriesListDTO().results[position]);
				adapter.notifyDataSetChanged();
				
				if (getActivity() != null)
					((GenericActivity) getActivity()).closeRightMenu();
	        }
	    });
	    
	    //Animate in and close the menu on back press
	    if (getActivity() != null)
	    {
	    	//Animate in unless told otherwise
	    	if (getArguments().getBoolean(SHOULD_ANIMATE, true))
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
	public void onDestroy()
	{
	    super.onDestroy();
	    
	    // Removes the handler installed in onCreateView, so later back presses fall through to the
	    // activity's default handling.
	    if (getActivity() != null)
	    	((GenericActivity) getActivity()).setOnBackPressedListener(null);
	    
	    //Notify the listener
	    if (listener != null)
	    	listener.onDestroy();
	}

	/**
	 * Called directly or from the SeriesManager success callback, and it expects the DTO to be
	 * present by then. It builds a new adapter each time, then scrolls to the index kept by
	 * MenuManager, placing that row 300 pixels below the list's top edge.
	 */
	public void showSeries()
	{
		progressBar.setVisibility(View.GONE);
		seriesList.setVisibility(View.VISIBLE);
		
		adapter = new SettingsSeriesAdapter(getActivity(), SeriesManager.getInstance(getActivity()).getMenuSeriesListDTO());
		seriesList.setAdapter(adapter);
		
		seriesList.setSelectionFromTop(MenuManager.getInstance(getActivity()).getSeriesMenuScrollToIndex(), 300);
    }
	
	/**
	 * Only the first call made while the fragment is attached has any effect. The menu counter
	 * drops at once, but the real back press waits for onAnimationEnd so the slide-out stays
	 * visible. The analytics event is sent when the animation starts, not when it ends.
	 */
	public void backButton()
    {   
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

			if (getActivity() != null && getActivity().getApplication() != null)
			{
				PlayboyApplication application = (PlayboyApplication) getActivity().getApplication();
			    Tracker t = application.getTracker(PlayboyApplication.TrackerName.APP_TRACKER);
				t.send(new HitBuilders.EventBuilder().setCategory("Navigation").setAction("Menu").setLabel("Series Close").build()); 
			}
    	}
    }
	
	/**
	 * Callback for the parent; its single method runs at the end of this fragment's onDestroy.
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
