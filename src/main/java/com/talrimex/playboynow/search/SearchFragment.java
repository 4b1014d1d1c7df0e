/*
 * Runs a search screen. An empty query shows a popular-series list; typing sends a delayed text
 * search to a hosted search index, filtered by the content-type button the user picked. Matching
 * hits are converted to ResultsDTO entries and stored in ContentManager under the search sort
 * keys. The embedded MainContentFragment then redraws from that store. searchAPIFacets,
 * lastTextEditTime and searchRequests are shared between the filter buttons, the text watcher and
 * the async callbacks. onCreateView must run first, since searchNow needs fragment, searchAPI and
 * searchAmount set.
 */
package com.talrimex.playboynow.search;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.algolia.search.saas.AlgoliaException;
import com.algolia.search.saas.Client;
import com.algolia.search.saas.CompletionHandler;
import com.algolia.search.saas.Index;
import com.algolia.search.saas.Query;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.talrimex.playboynow.R;
import com.talrimex.playboynow.dto.ContentDTO;
import com.talrimex.playboynow.dto.LinkObjectDTO;
import com.talrimex.playboynow.dto.ResultsDTO;
import com.talrimex.playboynow.dto.SearchDTO;
import com.talrimex.playboynow.dto.SeriesDTO;
import com.talrimex.playboynow.generic.GenericActivity;
import com.talrimex.playboynow.main.MainContentFragment;
import com.talrimex.playboynow.manager.ConfigManager;
import com.talrimex.playboynow.manager.ContentManager;
import com.talrimex.playboynow.manager.SeriesManager;
import com.talrimex.playboynow.manager.Sort;
import com.talrimex.playboynow.util.FontsManager;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchFragment extends Fragment 
{
	private ImageView filterAll, filterVideos, filterGalleries, filterArticles, menuButton;
	private LinearLayout searchBar, popularSeriesContainer, searchResults;
	private EditText searchField;
	private ListView searchHelperListView;
	private View contentView;
	private int searchAmount;
	private SeriesDTO popularSeries;
	private SearchPopularSeriesAdapter adapter;
	
	private MainContentFragment fragment;
	private TextView searchResultsCount;
	
	private Client searchAPI;
	private String searchAPIFacets;
	
	private FrameLayout fragmentHolder;
	
	private long lastTextEditTime;
	private int searchRequests;
	
	private Animation searchAnimationStart, searchAnimationEnd;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// The base Fragment returns no view here, so the layout below is what is normally used.
		contentView = super.onCreateView(inflater, container, savedInstanceState);
	    
	    if (contentView == null) {
		    // Inflate the layout for this fragment
	    	contentView = inflater.inflate(R.layout.search_fragment, container, false);
	    }

    	searchBar = (LinearLayout) contentView.findViewById(R.id.searchBar);
    	menuButton = (ImageView) contentView.findViewById(R.id.menuButton);
    	searchField = (EditText) contentView.findViewById(R.id.searchField);
    	popularSeriesContainer = (LinearLayout) contentView.findViewById(R.id.popularSeriesContainer);
    	searchHelperListView = (ListView) contentView.findViewById(R.id.searchHelperListView);
    	searchResults = (LinearLayout) contentView.findViewById(R.id.searchResults);
    	
    	filterAll = (ImageView) contentView.findViewById(R.id.filterAll);
    	filterVideos = (ImageView) contentView.findViewById(R.id.filterVideos);
    	filterGalleries = (ImageView) contentView.findViewById(R.id.filterGalleries);
    	filterArticles = (ImageView) contentView.findViewById(R.id.filterArticles);
    	
    	searchResultsCount = (TextView) contentView.findViewById(R.id.searchResultsCount);
    	
    	fragmentHolder = (FrameLayout) contentView.findViewById(R.id.fragmentHolder);
    	
    	// Seeds the debounce clock read by search().
    	lastTextEditTime = System.currentTimeMillis();
    	
    	// Fills the helper list at once from cache, or later when the network call returns.
    	getSearchPopularSeries();

    	// Search API
    	searchAPI = new Client("YOUR_ALGOLIA_APP_ID", "YOUR_ALGOLIA_API_KEY");
    	// An empty facet means the "All" filter: only the distribution facet is applied in
    	// searchNow.
    	searchAPIFacets = "";
    	
    	// Used as hits per page, so at most this many results come back per query.
    	searchAmount = ConfigManager.getInstance(getActivity()).getConfigDTO().searchAmount;
    	
    	// Set typeface
    	searchField.setTypeface(FontsManager.getInstance(getActivity()).getTypeface(35));
    
    	// Animations
    	searchAnimationStart = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_left);
    	// When this slide-out finishes, the listener below triggers the activity's back action.
    	searchAnimationEnd = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_left);
    	fragmentHolder.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_bottom));
    	// Animation listeners
    	searchAnimationStart.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation){} 

			@Override
			public void onAnimationRepeat(Animation animation){} 

			@Override
			public void onAnimationEnd(Animation animation){} 
		});
    	// Animation listeners
    	searchAnimationEnd.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation){} 

			@Override
			public void onAnimationRepeat(Animation animation){} 

			@Override
			public void onAnimationEnd(Animation animation)
			{
				getActivity().onBackPressed();
			} 
		});
    	
    	// The activity's top bar is hidden while this screen is resumed, so this button forwards
    	// the click to the hidden bar's right button.
    	menuButton.setOnClickListener(new View.OnClickListener()
    	{
			@Override
			public void onClick(View v){((GenericActivity)getActivity()).getTopBarRightButton().callOnClick();}
    	});
    	
    	// Each filter button sets the facet, resets all four images, marks itself selected, and
    	// searches immediately with the current text. It skips the typing delay, and runs even
    	// when the text is empty.
    	filterAll.setOnClickListener(new View.OnClickListener()
    	{
			@Override
			public void onClick(View v)
			{
				// Unselect all, force selection
				searchAPIFacets = "";
				unselectAllFilters();
				filterAll.setImageResource(R.drawable.search_filter_all_selected);
				// Search
				searchNow(searchField.getText().toString());
			} 
    	});
    	
    	// Besides the content type, "Video Page" also makes searchNow require duration>0.
    	filterVideos.setOnClickListener(new View.OnClickListener()
    	{
			@Override
			public void onClick(View v)
			{
				// Unselect all, force selection
				searchAPIFacets = "Video Page";
				unselectAllFilters();
				filterVideos.setImageResource(R.drawable.search_filter_videos_selected);
				// Search
				searchNow(searchField.getText().toString());
			} 
    	});
    	
    	filterGalleries.setOnClickListener(new View.OnClickListener()
    	{
			@Override
			public void onClick(View v)
			{
				// Unselect all, force selection
				searchAPIFacets = "Gallery";
				unselectAllFilters();
				filterGalleries.setImageResource(R.drawable.search_filter_galleries_selected);
				// Search
				searchNow(searchField.getText().toString());
			} 
    	});
    	
    	filterArticles.setOnClickListener(new View.OnClickListener()
    	{
			@Override
			public void onClick(View v)
			{
				// Unselect all, force selection
				searchAPIFacets = "Article";
				unselectAllFilters();
				filterArticles.setImageResource(R.drawable.search_filter_articles_selected);
				// Search
				searchNow(searchField.getText().toString());
			} 
    	});
    	
    	// Set up Content Fragment
        fragment = new MainContentFragment();
        // Once the child fragment has its list, pull-to-refresh is turned off and the list is
        // stretched to fill the holder. The child then loads from the search sort keys that
        // mapSearchResultsToContentDTO writes.
        fragment.setListener(new MainContentFragment.FragmentListener()
        {
			@Override
			public void onIdle(){} 

			@Override
			public void onCreateView()
			{
				fragment.getPullToRefreshListView().isRefreshable(false);
				fragment.getPullToRefreshListView().setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
				fragment.makeAPICall(Sort.SORT_CATEGORY_SEARCH, Sort.SORT_TAB_NONE, "");
			} 

			@Override
			public void seriesCallBack(String name, String icon){} 

			@Override
			public void onScrollChangedYPixels(float difference){} 

			@Override
			public void onScrollChange(int direction){} 
			
			@Override
			public void onHeartToggle(){} 

            @Override
            public void shouldNotifyDataSetChange(){}

			@Override
			public void contentOnDestroy(){} 
        });
        
        // Search Helper
        searchField.addTextChangedListener(new TextWatcher()
        {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count){} 

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after){} 

			@Override
			public void afterTextChanged(Editable s)
			{
				// Clearing the field brings back the popular-series list. Any other text hides it
				// and starts a delayed search.
				if(s.toString().isEmpty())
				{
					popularSeriesContainer.setVisibility(View.VISIBLE);
					searchHelperListView.setVisibility(View.VISIBLE);
					searchResults.setVisibility(View.GONE);
				}
				else
				{
					popularSeriesContainer.setVisibility(View.GONE);
					searchHelperListView.setVisibility(View.GONE);
					searchResults.setVisibility(View.VISIBLE);
					// Search
					search(s.toString());
				}
			} 
        });
        
        // The row position indexes popularSeries.results directly, matching the adapter's row
        // order.
        searchHelperListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Load series node
				((GenericActivity)getActivity()).setSeriesPage(popularSeries.results[position]);
			} 
        });
        
        // fragment
        FragmentTransaction t = getChildFragmentManager().beginTransaction();
        // Uses the child manager so the results fragment lives inside fragmentHolder. Committing
        // with state loss allowed avoids an exception if this runs after state is saved.
        t.replace(fragmentHolder.getId(), fragment);
        t.addToBackStack(null);
        if(t != null)
    		t.commitAllowingStateLoss();
        
        // Return
        return contentView;
	}
	
    /**
     * Hides the activity top bar while this screen is shown; onDestroy makes it visible again.
     */
    @Override
	public void onResume()
    {
		super.onResume();
		
		if (getActivity() != null)
			((GenericActivity) getActivity()).getTopBarHolder().setVisibility(View.GONE);
	}
    
    /**
     * Hides the soft keyboard when leaving so it does not stay over the next screen.
     */
    @Override
	public void onPause()
    {
        super.onPause();
        
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = getActivity().getCurrentFocus();
        if (focus != null)
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }
    
    @Override
	public void onDestroy()
    {
		super.onDestroy();
		
		if (getActivity() != null)
			((GenericActivity) getActivity()).getTopBarHolder().setVisibility(View.VISIBLE);
	}

	//////////////////////////////////////////////////
	// GET POPULAR SERIES
	//////////////////////////////////////////////////

	public void getSearchPopularSeries()
	{
		// A cached DTO is used directly. Otherwise it is fetched, and on success it is read back
		// from the manager. On failure the helper list stays empty.
		popularSeries = SeriesManager.getInstance(getActivity()).getSearchPopularSeriesDTO();

		if (popularSeries == null)
		{
			SeriesManager.getInstance(getActivity()).getSearchPopularSeries(new SeriesManager.SeriesListener()
			{
				@Override
				public void failed(VolleyError error){}

				@Override
				public void success(JSONObject response)
				{
					popularSeries = SeriesManager.getInstance(getActivity()).getSearchPopularSeriesDTO();
					// List Adapter
					adapter = new SearchPopularSeriesAdapter(getContext(), popularSeries);
					// Add to UI
					searchHelperListView.setAdapter(adapter);
				}
			});
		}
		else
		{
			adapter = new SearchPopularSeriesAdapter(getContext(), popularSeries);
			searchHelperListView.setAdapter(adapter);
		}
	}

	//////////////////////////////////////////////////
	// SEARCH
	//////////////////////////////////////////////////

	public void search(final String search)
	{
		// Each keystroke moves the clock, and every runnable fires 1000 ms after its edit. A
		// runnable searches only if now >= lastTextEditTime + 800. Example: edits at t=0 and
		// t=500. The first runnable runs at 1000 and fails the check, since 1000 < 1300. The
		// second runs at 1500 and searches the later text. Edits under 200 ms apart can both
		// search, and then the request counter drops the older reply.
		lastTextEditTime = System.currentTimeMillis();

		searchField.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				if (System.currentTimeMillis() >= (lastTextEditTime + 1000 - 200))
					searchNow(search);
				else
					Log.d("Search ALGOLIA", "NOT searching for = " + search);
			}}
		, 1000);
	}

	public void searchNow(final String search)
	{
		// Both callback branches of the latest request hide this again.
		fragment.setProgressBarFullScreenVisibility(View.VISIBLE);
		// The counter marks this as the newest request, compared when its reply arrives.
		final int request = ++searchRequests;

		Index index = searchAPI.initIndex("PRODUCTION");
		// The facet filters are ANDed. "All" sends only appDistribution:Yes, and any other filter
		// also adds contentType:<facet>.
		Query query = new Query(search).setHitsPerPage(searchAmount);

		// Facets
		query.setFacetFilters(new JSONArray(searchAPIFacets.isEmpty() ? Arrays.asList("appDistribution:Yes")
				: Arrays.asList("contentType:" + searchAPIFacets, "appDistribution:Yes")));
		
		// The cutoff is in seconds and excludes the last 15 minutes. For example, with now =
		// 1,000,000,000 ms the filter is epochPublishDateTime<=999100.
		ArrayList<String> numbericFilters = new ArrayList<String>();
		// (System.currentTimeMillis() - 15min window)
		numbericFilters.add("epochPublishDateTime<=" + ((System.currentTimeMillis() - (15 * 1000 * 60)) / 1000));
		
		if(searchAPIFacets.equals("Video Page"))
			numbericFilters.add("duration>0");
		
		query.setNumericFilters(new JSONArray(numbericFilters));
		
		index.searchAsync(query, new CompletionHandler()
		{
			@Override
			public void requestCompleted(JSONObject jsonObject, AlgoliaException error)
			{
				// Only the reply to the latest request is shown; an earlier one, come late, is
				// dropped.
				if (request != searchRequests)
					return;
				// The hits must be stored in ContentManager before searchUpdateResults, because
				// the child fragment redraws from that store.
				if (error == null)
				{
					String searchResult = jsonObject.toString();
					Log.d("Search ALGOLIA", "searchResult jsonObject " + searchResult);

					SearchDTO searchDTO = new Gson().fromJson(jsonObject.toString(), SearchDTO.class);
					// Map ContentDTO
					mapSearchResultsToContentDTO(searchDTO);
					// Update Fragment
					fragment.searchUpdateResults(search);
					// Hide progressBar
					fragment.setProgressBarFullScreenVisibility(View.GONE);
				}
				else
				{
					// On error only the progress bar changes, so any earlier results and count
					// stay on screen.
					Log.d("Search ALGOLIA", "searchError jsonObject " + error.toString());
					// Hide progressBar
					fragment.setProgressBarFullScreenVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Each hit is turned into a ResultsDTO and cached in ContentManager. The IDs are collected in
	 * hit order into a ContentDTO, which is then stored under the search sort keys for the child
	 * fragment.
	 */
	public void mapSearchResultsToContentDTO(SearchDTO searchDTO)
	{
		ContentManager contentManager = ContentManager.getInstance(getActivity());
		String upvoteURL = ConfigManager.getInstance(getActivity()).getConfigDTO().links.upvoteEntry.href;

		ContentDTO contentDTO = new ContentDTO();
		contentDTO.resultEntryIDs = new ArrayList<>();

		for (SearchDTO.Results result : searchDTO.hits)
		{
			String type = "";
			boolean shouldAddToHash = true;

			// Matching ignores case. A content type other than these three still adds the entry,
			// with an empty type.
			switch (result.contentType.toLowerCase())
			{
				case "gallery":
					type = "gallery";
				break;

				case "video page":
					type = "video";

					// Videos with no ooyalaId are left out of both the cache and the result count.
					if (result.ooyalaId == null)
						shouldAddToHash = false;
				break;

				case "article":
					type = "article";
				break;
			}

			if (shouldAddToHash)
			{
				ResultsDTO tempResult = new ResultsDTO();
				tempResult.entryId = result.objectID;
				tempResult.title = result.title;
				tempResult.imageURL = result.mainImage;
				tempResult.author = result.author;
				tempResult.publishTimeMs = result.epochPublishDateTime;
				tempResult.type = type;
				// Links is an inner class, so a spare ResultsDTO is created just to construct it.
				tempResult.links = new ResultsDTO().new Links();
				tempResult.links.share = new LinkObjectDTO();
				tempResult.links.share.href = result.url;
				tempResult.links.upVote = new LinkObjectDTO();
				// The upvote link is the configured base href with the entry ID appended directly,
				// e.g. base + "123".
				tempResult.links.upVote.href = upvoteURL + tempResult.entryId;

				contentDTO.resultEntryIDs.add(tempResult.entryId);
				contentManager.addResultToHash(tempResult);
			}
		}

		// The count reflects only entries that were kept, not the raw number of hits.
		searchResultsCount.setText(contentDTO.resultEntryIDs.size() + " Results");

		// Send ContentDTO to Search Fragment
		contentManager.setContentDTO(Sort.SORT_CATEGORY_SEARCH, Sort.SORT_TAB_NONE, contentDTO);
	}

	/**
	 * Resets all four filter images; each caller then marks its own as selected.
	 */
	public void unselectAllFilters()
	{
		filterAll.setImageResource(R.drawable.search_filter_all_unselected);
		filterVideos.setImageResource(R.drawable.search_filter_videos_unselected);
		filterGalleries.setImageResource(R.drawable.search_filter_galleries_unselected);
		filterArticles.setImageResource(R.drawable.search_filter_articles_unselected);
	}
}
