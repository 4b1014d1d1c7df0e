/*
 * Adapts a SeriesDTO's results array to list rows that show each series' icon and title. The row
 * whose id matches MenuManager's current series gets a visible indicator. Rows reuse their child
 * views through a ViewHolder kept as the view tag. toggleSubscriptionsEdit switches every row's
 * subscribe toggle between visible and gone and then redraws the list.
 */
package com.talrimex.playboynow.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.talrimex.playboynow.R;
import com.talrimex.playboynow.dto.SeriesDTO;
import com.talrimex.playboynow.manager.MenuManager;
import com.talrimex.playboynow.network.VolleySingleton;

public class SettingsSeriesAdapter extends BaseAdapter {
	
	private Context context;
	private SeriesDTO seriesDTO;
	private ImageLoader imageLoader;
	private LayoutInflater inflater;
	private AdapterListener listener;
	private boolean subscriptionEdit;

	/**
	 * The image loader and inflater are created only when the context is non-null, and getView
	 * needs both to build rows.
	 */
	public SettingsSeriesAdapter(Context context, SeriesDTO seriesDTO) {
		this.context = context;
		this.seriesDTO = seriesDTO;
		subscriptionEdit = false;
		
		if (this.context != null) {
			imageLoader = VolleySingleton.getInstance(this.context).getImageLoader();
			inflater = LayoutInflater.from(context);
		}
	}
	
	public void setAdapterListener(AdapterListener listener) {
		this.listener = listener;
	}
	
	@Override
	public int getCount() {
		// A null results array counts as an empty list, so no rows are requested.
		int size = 0;
		if(seriesDTO.results != null) {
			size = seriesDTO.results.length;
		}
		return size;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		
		// findViewById runs once per newly inflated row. Recycled rows get their holder back from
		// the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = (ViewGroup)inflater.inflate(R.layout.settings_series_adapter, null);
			viewHolder.indicator = (ImageView)convertView.findViewById(R.id.indicator);
			viewHolder.icon = (NetworkImageView)convertView.findViewById(R.id.icon);
			viewHolder.button = (TextView)convertView.findViewById(R.id.button);
			viewHolder.subscribeButton = (ToggleButton)convertView.findViewById(R.id.subscribeButton);
			viewHolder.separator = convertView.findViewById(R.id.separator);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		// The indicator is reset first because a recycled row may still show it from another
		// position. The id match ignores case, so "Ab" matches "ab".
		viewHolder.indicator.setVisibility(View.INVISIBLE);
		if(MenuManager.getInstance(context).getCurrentSeries() != null && MenuManager.getInstance(context).getCurrentSeries().id.equalsIgnoreCase(seriesDTO.results[position].id))
			viewHolder.indicator.setVisibility(View.VISIBLE);
		
		// The NetworkImageView fetches this URL through the shared image loader.
		viewHolder.icon.setImageUrl(seriesDTO.results[position].icon, imageLoader);
		viewHolder.button.setText(seriesDTO.results[position].title);
		
		// Visibility is set on every bind so that recycled rows follow the current edit mode.
		if (subscriptionEdit) {
			viewHolder.subscribeButton.setVisibility(View.VISIBLE);
		} else {
			viewHolder.subscribeButton.setVisibility(View.GONE);
		}
		
		viewHolder.separator.setVisibility(View.GONE);
		
		return convertView;
	}
	
	public static class ViewHolder {
		
		ImageView indicator;
		NetworkImageView icon;
		TextView button;
		ToggleButton subscribeButton;
		View separator;
	}
	
	public interface AdapterListener {
		
	}
	
	/**
	 * notifyDataSetChanged rebinds the visible rows so the new toggle visibility shows at once.
	 */
	public void toggleSubscriptionsEdit(boolean edit) {
		subscriptionEdit = edit;
		notifyDataSetChanged();
	}
}
