/*
 * Shows one series' content by nesting a MainContentFragment inside the series layout and pointing
 * it at a series URL. onCreateView reads the id, icon, name and href from the arguments. When no
 * href is given, it builds one from the configured series-content link plus "/" plus the id, then
 * installs the child fragment. The child's onCreateView callback starts the API call with that
 * URL. Its seriesCallBack merges any new name or icon into the fields and records the series as
 * current in MenuManager.
 */
package com.talrimex.playboynow.series;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.talrimex.playboynow.R;
import com.talrimex.playboynow.dto.SeriesDTO;
import com.talrimex.playboynow.generic.GenericActivity;
import com.talrimex.playboynow.main.MainContentFragment;
import com.talrimex.playboynow.manager.ConfigManager;
import com.talrimex.playboynow.manager.MenuManager;
import com.talrimex.playboynow.manager.Sort;

public class SeriesFragment extends Fragment {
	
	/**
	 * Keys for the arguments Bundle. Arguments must be set before the view is created, because
	 * onCreateView reads them directly through getArguments().
	 */
	public static String SERIES_INDEX  = "SERIES_INDEX";
	public static String SERIES_ID  = "seriesID";
	public static String SERIES_ICON  = "seriesIcon";
	public static String SERIES_NAME  = "seriesName";
	public static String SERIES_HREF = "seriesHref";
	private FrameLayout contentFragment;
	private MainContentFragment fragment;
	private String seriesHref;
	private View contentView;
	private String seriesID, seriesIcon, seriesName;
	/**
	 * Optional hook. Its onCreate fires on every view build, before the arguments are read.
	 */
	private Listener listener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The base Fragment returns no view here, so the series layout is normally inflated below.
		contentView = super.onCreateView(inflater, container, savedInstanceState);
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.series_fragment, container, false);
		}
		
		contentFragment = (FrameLayout) contentView.findViewById(R.id.contentFragment);
		
		//notifies the parent that the view is being created
		if (listener != null)
			listener.onCreate();
		
		// A missing key gives an empty string, so the isEmpty check and the URL concatenation
		// never see null.
		seriesID = getArguments().getString(SERIES_ID, "");
		seriesIcon = getArguments().getString(SERIES_ICON, "");
		seriesName = getArguments().getString(SERIES_NAME, "");
		seriesHref = getArguments().getString(SERIES_HREF, "");
		
		if(seriesHref.isEmpty()){
			// For example, a configured href "B" and a series id "42" give "B/42".
			seriesHref = ConfigManager.getInstance(getActivity()).getConfigDTO().links.seriesContent.href + "/" + seriesID;
		}
		Log.d("series","seriesHref = " + seriesHref);
		fragment = new MainContentFragment();
		fragment.setListener(new MainContentFragment.FragmentListener() {
			@Override
			public void onCreateView(){
				// The request waits until the child fragment has built its view, so the call is
				// made from this callback rather than right after construction.
				fragment.makeAPICall(Sort.SORT_CATEGORY_SERIES, Sort.SORT_TAB_NONE, seriesHref);
			}
			@Override
			public void shouldNotifyDataSetChange(){}
			@Override
			public void onScrollChange(int direction) {}
			@Override
			public void onScrollChangedYPixels(float fromTopPixels) {}
			@Override
			public void onHeartToggle() {}
			@Override
			public void contentOnDestroy() {}
			@Override
	        public void onIdle() {}
			@Override
			public void seriesCallBack(String updatedSeriesName, String icon) {

				// A null argument keeps the current value, so a partial update changes only the
				// part that was supplied.
				if(updatedSeriesName != null){
					seriesName = updatedSeriesName;
				}

				if(icon != null){
					seriesIcon = icon;
				}

				// Results is an inner class, so it needs an enclosing SeriesDTO instance to be
				// created.
				SeriesDTO.Results results = new SeriesDTO().new Results();
				results.id = seriesID;
				results.icon = seriesIcon;
				results.title = seriesName;
				results.href = seriesHref;

				// Stored as the current series. SettingsSeriesAdapter compares row ids against
				// this object to show its indicator.
				MenuManager.getInstance(getActivity()).setCurrentSeries(results);

			}
		});
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		// replace removes whatever child is already in the container, and addToBackStack lets back
		// navigation on the child manager pop this transaction.
		transaction.replace(contentFragment.getId(), fragment);
		transaction.addToBackStack(null);
		
		// commitAllowingStateLoss does not throw if the fragment's state has already been saved,
		// but the transaction may then be lost on restore.
		if (transaction != null)
			transaction.commitAllowingStateLoss();

		return contentView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (getActivity() != null) {

		}
	}
	
	/**
	 * Puts the right-menu icon back on the top-bar left button. This needs the host to be a
	 * GenericActivity that is still attached.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("SeriesFragment", "onDestroy");
		
		((GenericActivity) getActivity()).getTopBarLeftButton().setImageResource(R.drawable.right_menu_icon);
	}
	
	/**
	 * Must be called before the view is created for onCreate to be delivered.
	 */
	public void setListener(Listener listener) {
		this.listener = listener;
	}
	
	public interface Listener {
		
		public void onCreate();
	}
}
