/*
 * Supplies one ad row for a list adapter. The constructor builds a medium rectangle publisher ad
 * view for the configured ad slot. getView inflates a new row or reuses a recycled one, places
 * this object's ad view in the row's frame and requests a fresh ad. The view type it reports lets
 * the enclosing adapter tell ad rows apart from other rows.
 */
package com.talrimex.playboynow.main;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.talrimex.playboynow.R;
import com.talrimex.playboynow.dto.ResultsDTO;
import com.talrimex.playboynow.manager.ConfigManager;

public class MainContentFragmentAdAdapter implements MainContentFragmentAdapter.AdapterObjectRow
{
	private PublisherAdView adView;
	private Bundle bundle;
	
	private ResultsDTO result;
	private int position;
	private Context context;
	private LayoutInflater inflater;
	
	public MainContentFragmentAdAdapter(Context context, LayoutInflater inflater, ResultsDTO result, int position)
	{		
		this.context = context;
		this.inflater = inflater;
		this.result = result;
		this.position = position;			
		
		// One ad view per row object, created once and kept for every getView call.
		adView = new PublisherAdView(this.context);
		adView.setAdUnitId(ConfigManager.getInstance(this.context).getConfigDTO().adSlot);
		adView.setAdSizes(AdSize.MEDIUM_RECTANGLE);
		
		bundle = new Bundle();
        
	}
	
	
	@Override
	public int getViewType() 
	{
		return MainContentFragmentAdapter.TYPE_AD;
	}

	@Override
	public View getView(View convertView) 
	{
		ViewHolder holder;

		if (convertView == null) 
		{		
			holder = new ViewHolder();
			convertView = (ViewGroup) inflater.inflate(R.layout.main_content_fragment_ad_adapter, null);
			
			holder.adFrameLayout = (FrameLayout) convertView.findViewById(R.id.adFrameLayout);
			holder.adFrameLayout.addView(adView);
			
			convertView.setTag(holder);
		} 
		else  
		{
			holder = (ViewHolder) convertView.getTag();
			// A recycled convertView still holds the ad view of the row it showed before, so this
			// row's ad view takes its place.
			holder.adFrameLayout.removeAllViews();
			holder.adFrameLayout.addView(adView);
		}							
		
		// An ad is requested on every getView call, so scrolling back to this row issues a new
		// request; the bundle is empty, so no extra network settings are sent.
		adView.loadAd(new PublisherAdRequest.Builder().addNetworkExtras(new AdMobExtras(bundle)).build());
		
		return convertView;
	}
	
	private static class ViewHolder 
	{    
		FrameLayout adFrameLayout;
	}

}
