/*
 * Builds the single grid cell for one special-event result in the main content list. The
 * constructor stores the result and its grid position and, when a context is given, takes the
 * shared Volley image loader. getView inflates or reuses a cell, loads the result's image over a
 * placeholder, and sends taps to the listener set through setAdapterListener, together with the
 * stored result and position.
 */
package com.talrimex.playboynow.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.talrimex.playboynow.R;
import com.talrimex.playboynow.dto.ResultsDTO;
import com.talrimex.playboynow.network.VolleySingleton;

public class MainContentFragmentSpecialAdapter implements MainContentFragmentAdapter.AdapterObjectRow
{
	private Context								context;
	private LayoutInflater 						inflater;
	private ResultsDTO 							result;
	private int 								position;
	private int 								sortCategory;

	private AdapterListener						listener;
	
	private ImageLoader 						imageLoader;

	public interface AdapterListener
	{
		public void onContentClick(ResultsDTO result, int position);
	}

	public MainContentFragmentSpecialAdapter( Context context, LayoutInflater inflater, ResultsDTO result, int contentGridPosition, int sortCategory )
	{
		this.context 			= context;
		this.inflater 			= inflater;
		this.result				= result;
		this.position 			= contentGridPosition;
		this.sortCategory 		= sortCategory;

		// Without a context, imageLoader stays null and getView passes that null on to
		// setImageUrl.
		if( this.context 		!= null )
		{
			this.imageLoader	= VolleySingleton.getInstance( this.context ).getImageLoader();
		}
	}

	@Override
	public int getViewType()
	{
		return MainContentFragmentAdapter.TYPE_SPECIAL_EVENT;
	}

	@Override
	public View getView( View convertView )
	{
		ViewHolder holder;
		
		// A recycled cell already holds its ViewHolder in its tag, so the image view lookup only
		// happens once per inflated cell.
		if( convertView == null )
		{
			holder 					= new ViewHolder();

			convertView 			= ( ViewGroup ) inflater.inflate( R.layout.main_content_fragment_special_adapter, null );

			holder.displayImage		= ( NetworkImageView ) convertView.findViewById( R.id.displayImage );

			convertView.setTag( holder );
		}
		else 
		{
			holder = ( ViewHolder ) convertView.getTag();
		}

		holder.displayImage.setDefaultImageResId( R.drawable.loading_place_holder_white );
		holder.displayImage.setImageUrl( result.imageURL, imageLoader );
		// Each bind installs a fresh listener, so a recycled cell reports this row's result and
		// position, not those of the row it showed before.
		holder.displayImage.setOnClickListener( new View.OnClickListener() 
		{
			@Override
			public void onClick( View v ) 
			{
				// Taps are ignored until setAdapterListener has been called.
				if( listener != null )
				{
					listener.onContentClick( result, position );
				}
			}
		});

		return convertView;
	}

	public void setAdapterListener( AdapterListener listener )
	{
		this.listener = listener;
	}

	private static class ViewHolder
	{
		NetworkImageView 	displayImage;	
	}
}
