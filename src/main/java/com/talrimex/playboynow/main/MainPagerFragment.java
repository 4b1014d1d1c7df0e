/*
 * Hosts three tabbed pages in a ViewPager, indexed 0 Latest, 1 Greatest and 2 Mine. Each page is a
 * MainContentFragment that fetches its own content when its view is created, using whatever
 * sortCategory holds at that moment. Tab taps and page swipes both end in updateTabs, which
 * highlights one tab and sends analytics. A heart toggle or a data-change request from any page
 * refreshes all three pages. The arrays are built in onCreateView, so the public methods need that
 * to have run first, and hasNewEntries, makeAPICall and insertSeparator only reach the Latest
 * page.
 */
package com.talrimex.playboynow.main;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrimex.playboynow.R;
import com.talrimex.playboynow.generic.GenericActivity;
import com.talrimex.playboynow.generic.ViewPagerFragmentAdapter;
import com.talrimex.playboynow.generic.PopupMessageFragment;
import com.talrimex.playboynow.manager.AnalyticsManager;
import com.talrimex.playboynow.manager.MenuManager;
import com.talrimex.playboynow.manager.ProfileManager;
import com.talrimex.playboynow.manager.Sort;
import com.talrimex.playboynow.profile.ProfileActivity;
import com.talrimex.playboynow.view.MainPagerTabArrow;

public class MainPagerFragment extends Fragment 
{
	private View 								contentView;

	private FrameLayout 						mainLayout;
	
	private LinearLayout 						tabsHolder;
	/**
	 * Each arrow's selected state marks the current tab, and tab clicks read it back.
	 */
	private MainPagerTabArrow[] 				tabsSelectArrows;
	private TextView[] 							tabsTextViews;

	private ViewPager 							displayViewPager;
	private ViewPagerFragmentAdapter			displayViewPagerAdapter;
	/**
	 * Page i belongs to tab i, so the same index addresses a tab's text, arrow and page.
	 */
	private MainContentFragment[] 				displayViewPagerFragments;
	
	public interface FragmentListener
	{
		public void onCreate();
	}

	public FragmentListener						listener;

	// Sort setting
	private int 								sortCategory; // 0, 1, 2, 3
	
	private int 								tabBarPosition;
	private int 								viewPagerTopPosition;
	
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) 
	{
		// The host is notified before any view of this fragment exists.
		if( listener != null )
		{
			listener.onCreate();
		}
		
		// The base Fragment returns null here, so in practice the layout is inflated below.
		contentView 							= super.onCreateView( inflater, container, savedInstanceState );
		
		if( contentView == null )
		{
	        contentView 						= inflater.inflate( R.layout.main_pager_fragment, container, false );
		}
		
		mainLayout								= ( FrameLayout ) contentView.findViewById( R.id.mainLayout );

		tabsHolder 								= ( LinearLayout ) contentView.findViewById( R.id.tabsHolder );
		
		tabsSelectArrows 						= new MainPagerTabArrow[ 3 ]; // Latest, Greatest, Mine
		tabsSelectArrows[ 0 ] 					= ( MainPagerTabArrow ) contentView.findViewById( R.id.tabLatestSelect );
		tabsSelectArrows[ 1 ] 					= ( MainPagerTabArrow ) contentView.findViewById( R.id.tabGreatestSelect );
		tabsSelectArrows[ 2 ] 					= ( MainPagerTabArrow ) contentView.findViewById( R.id.tabMineSelect );
		
		tabsTextViews 							= new TextView[ 3 ];
		tabsTextViews[ 0 ] 						= ( TextView ) contentView.findViewById( R.id.tabLatest );
		tabsTextViews[ 1 ] 						= ( TextView ) contentView.findViewById( R.id.tabGreatest );
		tabsTextViews[ 2 ] 						= ( TextView ) contentView.findViewById( R.id.tabMine );
		
		displayViewPager 						= ( ViewPager ) contentView.findViewById( R.id.displayViewPager );
		// One page per tab, so the page count follows tabsTextViews.length (3).
		displayViewPagerFragments 				= new MainContentFragment[ tabsTextViews.length ]; // Latest, Greatest, Mine
		
		for( int i = 0; i < displayViewPagerFragments.length; i++ )
		{
			displayViewPagerFragments[ i ]		= new MainContentFragment();
		}
		
		// A limit of 3 with three pages keeps every page alive while swiping, so loaded lists are
		// not rebuilt on each switch.
		displayViewPager.setOffscreenPageLimit( displayViewPagerFragments.length );
		
		// The pages are nested fragments, so the child fragment manager owns them.
		displayViewPagerAdapter					= new ViewPagerFragmentAdapter( getChildFragmentManager(), displayViewPagerFragments );
		displayViewPager.setAdapter( displayViewPagerAdapter );
        displayViewPager.setCurrentItem( 0 );
		
		// Listeners
		displayViewPagerFragments[ 0 ].setListener( new MainContentFragment.FragmentListener() 
		{
			@Override
			public void onCreateView() 
			{
				// Every page issues the same call with the same sortCategory and differs only in
				// the tab constant it passes.
				displayViewPagerFragments[ 0 ].makeAPICall( sortCategory, Sort.SORT_TAB_LATEST, "" );
			}
			
			@Override
			public void contentOnDestroy() 
			{
				if( getActivity() != null )
				{
					Log.d( "LeftMenu", "displayViewPagerFragments 0 onDestroy unlockLeftMenu" );
				}
			}
			
			@Override
			public void onScrollChangedYPixels( float dy ) 
			{
			}
			
			@Override
			public void onIdle()
			{
			}
			
			@Override
			public void onScrollChange( int scrollAction ) 
			{
				return;
			}

			@Override
			public void onHeartToggle() 
			{
				// A heart change on one page refreshes every page.
				updateNotifiyDataSetChange();
			}

			@Override
			public void shouldNotifyDataSetChange() 
			{
				Log.d( "EmptyMessage", "pagerfragment 0 shouldNotifyDataSetChange" );
				// A request from page 0 refreshes all pages, page 0 included, the same as
				// updateNotifiyDataSetChange does.
				for( int i = 0; i < displayViewPagerFragments.length; i++ )
				{
					displayViewPagerFragments[ i ].notifyDataSetChange();
				}
			}
			
			@Override
			public void seriesCallBack(String seriesName, String seriesImageURL) 
			{
			}
		});
		
		displayViewPagerFragments[ 1 ].setListener( new MainContentFragment.FragmentListener() 
		{
			@Override
			public void onCreateView() 
			{
				displayViewPagerFragments[ 1 ].makeAPICall( sortCategory, Sort.SORT_TAB_GREATEST, "" );
			}
			
			@Override
			public void contentOnDestroy() 
			{
				 Log.d( "LeftMenu", "displayViewPagerFragments 1 onDestroy unlockLeftMenu" );
			}
			
			@Override
			public void onScrollChangedYPixels( float dy ) 
			{
			}
			
			@Override
			public void onIdle()
			{
			}
			
			@Override
			public void onScrollChange( int scrollAction ) 
			{
				return;
			}

			@Override
			public void onHeartToggle() 
			{
				updateNotifiyDataSetChange();
			}

			@Override
			public void shouldNotifyDataSetChange() 
			{
				Log.d( "EmptyMessage", "pagerfragment 1 shouldNotifyDataSetChange" );
				for( int i = 0; i < displayViewPagerFragments.length; i++ )
				{
					displayViewPagerFragments[ i ].notifyDataSetChange();
				}
			}
			
			@Override
			public void seriesCallBack(String seriesName, String seriesImageURL) 
			{
			}
		});
		
		displayViewPagerFragments[ 2 ].setListener( new MainContentFragment.FragmentListener() 
		{
			@Override
			public void onCreateView() 
			{
				displayViewPagerFragments[ 2 ].makeAPICall( sortCategory, Sort.SORT_TAB_MINE, "" );
			}
			
			@Override
			public void contentOnDestroy() 
			{
				Log.d( "LeftMenu", "displayViewPagerFragments 2 onDestroy unlockLeftMenu" );
			}
			
			@Override
			public void onScrollChangedYPixels( float dy ) 
			{
			}
			
			@Override
			public void onIdle()
			{
			}
			
			@Override
			public void onScrollChange( int scrollAction ) 
			{
				return;
			}

			@Override
			public void onHeartToggle() 
			{
				updateNotifiyDataSetChange();
			}

			@Override
			public void shouldNotifyDataSetChange() 
			{
				Log.d( "EmptyMessage", "pagerfragment 2 shouldNotifyDataSetChange" );
				for( int i = 0; i < displayViewPagerFragments.length; i++ )
				{
					displayViewPagerFragments[ i ].notifyDataSetChange();
				}
			}

			@Override
			public void seriesCallBack(String seriesName, String seriesImageURL) 
			{
			}
		});
		
		tabBarPosition							= getResources().getDimensionPixelOffset( R.dimen.generic_top_bar_height );
		viewPagerTopPosition					= getResources().getDimensionPixelOffset( R.dimen.view_pager_top_space );
		
		for( int i = 0; i < tabsTextViews.length; i++ )
		{
			// A final copy of i is needed because the click listener captures it.
			final int position 					= i;
			
			tabsTextViews[ position ].setOnClickListener( new View.OnClickListener() 
			{
				@Override
				public void onClick( View v ) 
				{
					// If is scroll to top
					if( tabsSelectArrows[ position ].isSelected() )
					{
						// A tap on the tab already shown scrolls that page's list back to its
						// first row.
						displayViewPagerFragments[ position ].getPullToRefreshListView().smoothScrollToPosition( 0 );
					}
					else
					{
						// Any other tab is shown with an animation, and that page change then
						// reaches onPageSelected, which updates the tab highlight.
						displayViewPager.setCurrentItem( position, true );
					}
				}
			});
		}
		
		// The page-change listener is only added below, so the starting page never fires
		// onPageSelected, and the first highlight and analytics event come from this direct call.
		updateTabs( 0 ); // Latest is 0
		
		displayViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() 
		{
			@Override
			public void onPageScrolled( int arg0, float arg1, int arg2 ) 
			{
				return;
			}

			@Override
			public void onPageSelected( int position ) 
			{
				Log.d( "EmptyMessage", "pagerfragment onPageSelected" );
				updateTabs( position );
				// The newly shown page is refreshed and re-checks its empty-state message on every
				// selection.
				displayViewPagerFragments[ position ].notifyDataSetChange();
				displayViewPagerFragments[ position ].emptyMessageLogic();
				
				// Check mine and add popup
				if( position == 2 )
				{
                    // The sign-in popup only appears on the Mine tab, and only when ProfileManager
                    // reports a first visit to Mine and no signed-in user.
                    if (( ProfileManager.getInstance(getActivity()).isFirstTimeInMine()) && !(ProfileManager.getInstance(getActivity()).isSignedIn())) {
                        final PopupMessageFragment popupMessageFragment = new PopupMessageFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("ProfilePopupMessageFragmentTITLE", "Add Your Favorites");
                        bundle.putString("ProfilePopupMessageFragmentMESSAGE", "Log In or sign up to favorite content and add them to the MINE section");
                        bundle.putString("ProfilePopupMessageFragmentOK", "SIGN UP/LOG IN");
                        bundle.putString("ProfilePopupMessageFragmentSECOND", "DISMISS");

                        popupMessageFragment.setArguments(bundle);
                        popupMessageFragment.show(getChildFragmentManager(), "deletePopupFragment");

                        popupMessageFragment.setFragmentListener(new PopupMessageFragment.FragmentListener() {

                            @Override
                            public void onCreate() {
                                // The buttons are wired inside the popup's onCreate callback, not
                                // right after show.
                                popupMessageFragment.getOKButton().setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        // The tap can come after this fragment has left its
                                        // activity, and in that case nothing is started.
                                        if (getActivity() != null) {
                                            Intent intent = new Intent();
                                            intent.setClass(getActivity(), ProfileActivity.class);
                                            startActivity(intent);
                                            getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.fade_out_transition);
                                        }
                                    }
                                });

                                popupMessageFragment.getSecondButton().setVisibility(View.VISIBLE);
                                popupMessageFragment.getSecondButton().setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        popupMessageFragment.dismiss();
                                    }
                                });
                            }

                            @Override
                            public void onDismiss() {

                            }
                        });
                    }
				}
			}

			@Override
			public void onPageScrollStateChanged( int arg0 ) 
			{
				return;
			}
		});
		
		return contentView;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		if( getActivity() != null )
		{
			// Maps sortCategory to its menu indicator.
			// For any other value the indicator is left as it was, but the current indicator is
			// still forwarded to the activity.
			switch( sortCategory )
			{
				case Sort.SORT_CATEGORY_ALL:
				{
					MenuManager.getInstance( getActivity() ).setMenuIndicator( R.id.allButtonIndicator );
					break;
				}

				case Sort.SORT_CATEGORY_VIDEOS:
				{
					MenuManager.getInstance( getActivity() ).setMenuIndicator( R.id.videosButtonIndicator );
					break;
				}

				case Sort.SORT_CATEGORY_GALLERIES:
				{
					MenuManager.getInstance( getActivity() ).setMenuIndicator( R.id.galleriesButtonIndicator );
					break;
				}

				case Sort.SORT_CATEGORY_ARTICLES:
				{
					MenuManager.getInstance( getActivity() ).setMenuIndicator( R.id.articlesButtonIndicator );
					break;
				}
			}
			
			( ( GenericActivity ) getActivity() ).setRightFragmentArrowIndicator( MenuManager.getInstance( getActivity() ).getMenuIndicator() );
		}
	}

	@Override
	public void onConfigurationChanged( Configuration newConfig ) 
	{
	  super.onConfigurationChanged( newConfig );

	    // In landscape the tab bar is hidden, and it shows again in any other orientation.
	    if( getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ) 
	    {
	    	tabsHolder.setVisibility( View.GONE );
	    } 
	    else
	    {
	    	tabsHolder.setVisibility( View.VISIBLE );
	    }
	}
	
	public void setFragmentListener( FragmentListener listener )
	{
		this.listener 							= listener;
	}
	
	/**
	 * The new value only affects API calls that pages make after this point, and this method
	 * triggers no reload.
	 */
	public void setSortCategory( int sortCategory )
	{
		this.sortCategory 						= sortCategory;
	}
	
	/**
	 * Greys all three tabs, then marks tab id with its arrow and black text. For example, id 1
	 * turns Greatest black and leaves Latest and Mine grey. id must be 0 to 2, because it indexes
	 * the arrays directly.
	 */
	public void updateTabs( int id )
	{
		for( int i = 0; i < tabsTextViews.length; i++ )
		{
			tabsTextViews[ i ].setTextColor( Color.parseColor( "#848484" ) );
			tabsSelectArrows[ i ].setSelected( false );
		}
		
		tabsSelectArrows[ id ].setSelected( true );
		
		tabsTextViews[ id ].setTextColor( Color.parseColor( "#000000" ) );
		
		// Send analytics
		if( getActivity() == null || getActivity().getApplication() == null )
		{
			return;
		}
		
		String tabName 							= "";
		
		// The empty tabName is never sent, because any id outside 0 to 2 has already thrown on the
		// array access above.
		switch( id )
		{
			case 0:
			{
				tabName 						= "Latest";
				
				break;
			}
			
			case 1:
			{
				tabName 						= "Greatest";
				
				break;
			}
			
			case 2:
			{
				tabName 						= "Mine";
				
				break;
			}
		}
		
		// Every highlight change sends one category event and one screen-name event, both using
		// the tab's name.
		AnalyticsManager.getInstance( getActivity() ).sendGoogleAnalyticCategoryActionLabel( "Navigation", "Lower Menu", tabName );
		AnalyticsManager.getInstance( getActivity() ).sendGoogleAnalyticScreenName( tabName );
	}
	
	public void updateNotifiyDataSetChange()
	{
		Log.d( "EmptyMessage", "pagerfragment method updateNotifiyDataSetChange" );
		for( int i = 0; i < displayViewPagerFragments.length; i++ )
		{
			displayViewPagerFragments[ i ].notifyDataSetChange();
		}
	}

	public void insertSeparator()
	{
		// A separator is only inserted for the all-content category, and only on the Latest page.
		if( sortCategory == Sort.SORT_CATEGORY_ALL )
		{
			Log.d( "WTF", "mainpagerfragment insertSeparator" );
			displayViewPagerFragments[ 0 ].insertSeparator();
		}
	}

	/**
	 * Only the Latest page is told about new entries, whatever sortTab is passed.
	 */
	public void hasNewEntries( int sortCategory, int sortTab )
	{
		displayViewPagerFragments[ 0 ].hasNewEntries( sortCategory, sortTab );
	}
	
	/**
	 * Always sends the request to the Latest page, even when sortTab names another tab.
	 */
	public void makeAPICall( int sortCategory, int sortTab )
	{
		displayViewPagerFragments[ 0 ].makeAPICall( sortCategory, sortTab, "" );
	}
}
