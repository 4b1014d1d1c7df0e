/*
 * Lists series from a SeriesDTO as rows with an icon and a title, using a ViewHolder cached in
 * each row's tag. It marks the series MenuManager reports as current, and shows a subscribe toggle
 * only while edit mode is on.
 */
package com.talrimex.playboynow.search;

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

public class SearchPopularSeriesAdapter  extends BaseAdapter
{
	public interface AdapterListener{} 
	
	private LayoutInflater inflater;
	private SeriesDTO seriesDTO;
	private boolean subscriptionEdit;
	
	private AdapterListener listener;
	
	private Context context;
	
	private ImageLoader imageLoader;
	
	public static class ViewHolder
	{
		ImageView indicator;
		NetworkImageView icon;
		TextView button;
		ToggleButton subscribeButton;
		View separator;
	}
	
	public SearchPopularSeriesAdapter(Context context, SeriesDTO seriesDTO)
	{
		this.context = context;
		this.seriesDTO = seriesDTO;
		this.subscriptionEdit = false;
		
		// The image loader and inflater are set only when a context is given.
		if (context != null)
		{	
			imageLoader = VolleySingleton.getInstance(context).getImageLoader();	
			inflater = LayoutInflater.from(context);	
		}
	}
	
	public void setAdapterListener(AdapterListener listener)
	{
		this.listener = listener;
	}
	
	@Override
	public int getCount()
	{
		// Row count is the length of results, and each position indexes that array directly.
		return seriesDTO.results.length;
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
        ViewHolder viewHolder;
		
		// New rows are inflated and their child views cached in the tag; recycled rows reuse that
		// holder.
		if (convertView == null)
		{
			viewHolder = new ViewHolder();
			convertView = (ViewGroup) inflater.inflate(R.layout.search_popular_series_adapter, null);
			
			viewHolder.indicator = (ImageView) convertView.findViewById(R.id.indicator);
			viewHolder.icon = (NetworkImageView) convertView.findViewById(R.id.icon);
			viewHolder.button = (TextView) convertView.findViewById(R.id.button);
			viewHolder.subscribeButton = (ToggleButton) convertView.findViewById(R.id.subscribeButton);
			viewHolder.separator = convertView.findViewById(R.id.separator);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// The indicator is reset first because a recycled row may still show the previous row's
		// mark. It is then shown if the current series ID matches ignoring case.
		viewHolder.indicator.setVisibility(View.INVISIBLE);
		
		if (MenuManager.getInstance(context).getCurrentSeries() != null)
		{
			if (MenuManager.getInstance(context).getCurrentSeries().id.equalsIgnoreCase(seriesDTO.results[position].id))
				viewHolder.indicator.setVisibility(View.VISIBLE);
		}
		
		viewHolder.icon.setImageUrl(seriesDTO.results[position].icon, imageLoader); 
		viewHolder.button.setText(seriesDTO.results[position].title);
		
		if (subscriptionEdit)
    		viewHolder.subscribeButton.setVisibility(View.VISIBLE);
    	else
    		viewHolder.subscribeButton.setVisibility(View.GONE);
    	
    	// The separator is hidden on every row.
    	viewHolder.separator.setVisibility(View.GONE);
		
		return convertView;
	}
	
	/**
	 * Notifying redraws the visible rows, so each one re-reads the flag and shows or hides its
	 * toggle.
	 */
	public void toggleSubscriptionsEdit(boolean subscriptionEdit)
	{
		this.subscriptionEdit = subscriptionEdit;
		
		notifyDataSetChanged();
	}
}
