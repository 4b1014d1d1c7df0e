/*
 * Turns a gallery result into list rows, each holding either two images side by side or one ad
 * across the width. The constructor maps every row to the image indexes of its two cells; getView
 * binds a row from that map, loading images through the Volley ImageLoader, marking the image
 * whose URL matches currentHighlightedItem and sending an ad request for ad rows. Taps on a cell
 * report that image's index in result.images to the AdapterListener, and updateHighlightedItem
 * moves the mark and redraws.
 */
package com.talrimex.playboynow.content.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.talrimex.playboynow.R;
import com.talrimex.playboynow.dto.ResultsDTO;
import com.talrimex.playboynow.network.VolleySingleton;

public class ContentGalleryGridViewFragmentAdapter extends BaseAdapter {

	private ResultsDTO result;
	private int totalSize;
	// Per row: image indexes of left and right cell; -1 marks an ad row, -2 an empty cell
	private int[][] indexes;
	private String currentHighlightedItem;
	private Context context;
	private ImageLoader imageLoader;
	private ViewHolder viewHolder;
	private LayoutInflater inflater;
	private AdapterListener listener;
	private String adSlot;
	
	public interface AdapterListener {
		public void onClick(int position);
	}
	
	/**
	 * Views of one row, kept in the row's tag so a recycled row skips the lookups and keeps the ad
	 * view made for it.
	 */
	private static class ViewHolder {
		NetworkImageView displayImage1;
		NetworkImageView displayImage2;
		LinearLayout imageHolder;
		FrameLayout displayImage1Background;
		FrameLayout displayImage2Background;
		PublisherAdView adView;
		FrameLayout adFrameLayout;
		FrameLayout adFrameLayoutHolder;
		ImageView displayImage1Selected;
		ImageView displayImage2Selected;
	}
	
	public ContentGalleryGridViewFragmentAdapter(Context context, ResultsDTO result, String currentHighlightedItem, String adSlot) {
		this.context = context;
		this.result = result;
		this.currentHighlightedItem = currentHighlightedItem;
		this.adSlot = adSlot;
		if (context != null) {
			this.imageLoader = VolleySingleton.getInstance(this.context).getImageLoader();
			this.inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		// Treats imagesLength as the number of non-ad entries n: ceil(n/2) image rows plus one row
		// per other entry. With 5 entries and imagesLength "4", that is 2 + 0 + 1 = 3 rows. A
		// non-numeric imagesLength makes parseInt throw NumberFormatException.
		this.totalSize = Integer.parseInt(result.imagesLength) / 2 + Integer.parseInt(result.imagesLength) % 2 + (result.images.length - Integer.parseInt(result.imagesLength));
		
		this.indexes = new int[totalSize][2];
		// Every cell starts empty; the loop below overwrites the cells it fills.
		for (int i = 0; i < totalSize; i++) {
			indexes[i][0] = -2;
			indexes[i][1] = -2;
		}
		
		int counter = 0;
		// Ads met while a row is half filled go below that row, so its next image still fills it
		int adsBelow = 0;
		boolean flag = false;
		for (int i = 0; i < result.images.length; i++) {
			if (result.images[i].isAd) {
				// During a half row an ad lands below it and below any ads already waiting there.
				// For [photo, ad, ad, photo]: the first photo takes row 0 left, the ads take rows
				// 1 and 2, the last photo completes row 0 and counter jumps to 3.
				this.indexes[counter + (flag ? 1 + adsBelow : 0)][0] = -1;
				this.indexes[counter + (flag ? 1 + adsBelow : 0)][1] = -1;
				if (flag) adsBelow++; else counter++;
			} else if (!flag) {
				this.indexes[counter][flag ? 1 : 0] = i;
				flag = true;
			} else {
				// Here flag is true, so the image completes the row in the right cell.
				this.indexes[counter][flag ? 1 : 0] = i;
				flag = false;
				counter += 1 + adsBelow;
				adsBelow = 0;
			}
		}
	}

	@Override
	public int getCount() {
		return totalSize;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row view gets its views looked up and a medium rectangle ad view for the gallery's
		// ad slot, made once per row view and reused when the view is recycled.
		if (convertView == null) {
			this.viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.content_gallery_grid_view_fragment_adapter, null);
			this.viewHolder.imageHolder = (LinearLayout) convertView.findViewById(R.id.imageHolder);
			this.viewHolder.displayImage1Background = (FrameLayout) convertView.findViewById(R.id.displayImage1Background);
			this.viewHolder.displayImage2Background = (FrameLayout) convertView.findViewById(R.id.displayImage2Background);
			this.viewHolder.displayImage1 = (NetworkImageView) convertView.findViewById(R.id.displayImage1);
			this.viewHolder.displayImage2 = (NetworkImageView) convertView.findViewById(R.id.displayImage2);
			this.viewHolder.displayImage1Selected = (ImageView) convertView.findViewById(R.id.displayImage1Selected);
			this.viewHolder.displayImage2Selected = (ImageView) convertView.findViewById(R.id.displayImage2Selected);
			viewHolder.adFrameLayoutHolder = (FrameLayout) convertView.findViewById(R.id.adFrameLayoutHolder);
			this.viewHolder.adFrameLayout = (FrameLayout) convertView.findViewById(R.id.adFrameLayout);
			this.viewHolder.adView = new PublisherAdView(this.context);
			this.viewHolder.adView.setAdUnitId(adSlot);
			this.viewHolder.adView.setAdSizes(AdSize.MEDIUM_RECTANGLE);
			this.viewHolder.adFrameLayout.addView(viewHolder.adView);
			convertView.setTag(this.viewHolder);
		} else {
			this.viewHolder = (ViewHolder)convertView.getTag();
		}
		// The left cell decides the row type: an image index makes an image row, any other value
		// an ad row.
		if (indexes[position][0] != -1 && indexes[position][0] != -2) {
			viewHolder.displayImage1.setDefaultImageResId(R.drawable.place_holder_loading_screen_gray);
			viewHolder.displayImage1.setImageUrl(result.images[indexes[position][0]].url, this.imageLoader);
			// URLs match ignoring case, and every cell whose URL matches is marked.
			if (result.images[indexes[position][0]].url.equalsIgnoreCase(currentHighlightedItem)) {
				viewHolder.displayImage1Selected.setVisibility(View.VISIBLE);
			} else {
				viewHolder.displayImage1Selected.setVisibility(View.INVISIBLE);
			}
			// The right cell is hidden when it holds no image, as after the last image of an odd
			// count. Visibility is set in each branch because a recycled view keeps what its
			// previous row had.
			if (indexes[position][1] != -1 && indexes[position][1] != -2) {
				viewHolder.displayImage2.setDefaultImageResId(R.drawable.place_holder_loading_screen_gray);
				viewHolder.displayImage2.setImageUrl(result.images[indexes[position][1]].url, this.imageLoader);
				viewHolder.displayImage2.setVisibility(View.VISIBLE);
				viewHolder.displayImage2Background.setVisibility(View.VISIBLE);
				if (result.images[indexes[position][1]].url.equalsIgnoreCase(currentHighlightedItem)) {
					viewHolder.displayImage2Selected.setVisibility(View.VISIBLE);
				} else {
					viewHolder.displayImage2Selected.setVisibility(View.INVISIBLE);
				}
			} else {
				viewHolder.displayImage2.setVisibility(View.INVISIBLE);
				viewHolder.displayImage2Background.setVisibility(View.INVISIBLE);
			}
			// Hiding the ad frames with GONE lets an image row take only the height of its images.
			viewHolder.adFrameLayout.setVisibility(View.GONE);
			viewHolder.adFrameLayoutHolder.setVisibility(View.GONE);
			viewHolder.imageHolder.setVisibility(View.VISIBLE);
		} else {
			// A new ad request is sent every time an ad row is bound, carrying the gallery's
			// custom params as custom targeting.
			PublisherAdRequest.Builder res = new PublisherAdRequest.Builder();
			for (int i = 0; i < result.adCustomParams.length; i++)
				res.addCustomTargeting(result.adCustomParams[i].key, result.adCustomParams[i].value);
			viewHolder.adView.loadAd(res.build());
			viewHolder.adFrameLayout.setVisibility(View.VISIBLE);
			viewHolder.adFrameLayoutHolder.setVisibility(View.VISIBLE);
			viewHolder.imageHolder.setVisibility(View.GONE);
		}
		
		// Listeners are set again on each bind so they use this row's position; they read the cell
		// at tap time and report its image index, not the list position.
		viewHolder.displayImage1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listener != null)
					if (indexes[position][0] != -1 && indexes[position][0] != -2) {
						listener.onClick(indexes[position][0]);
					}
			}
		});
		
		viewHolder.displayImage2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listener != null)
					if (indexes[position][1] != -1 && indexes[position][1] != -2)
						listener.onClick(indexes[position][1]);
			}
		});
		
		return convertView;
	}

	/**
	 * Rebinds the rows so the mark moves to the new URL.
	 */
	public void updateHighlightedItem(String currentHighlightedItem) {
		this.currentHighlightedItem = currentHighlightedItem;
		notifyDataSetChanged();
	}

	public void setAdapterListener(AdapterListener listener) {
		this.listener = listener;
	}

	
}
