package com.talrimex.playboynow.content.gallery;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.talrimex.playboynow.R;
import com.talrimex.playboynow.dto.ResultsDTO;
import com.talrimex.playboynow.manager.ConfigManager;
import com.talrimex.playboynow.network.VolleySingleton;

/**
 * Lists every gallery entry vertically. Entries flagged isAd become ad slots and the rest become
 * network images.
 */
public class ContentGalleryVerticalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    // Listeners
    private AdapterListener listener;
    // Activity
    private Context context;
    // IO
    private ResultsDTO resultsDTO;

    // Volley
    private ImageLoader imageLoader;

    public ContentGalleryVerticalAdapter(Context context, ResultsDTO resultsDTO)
    {
        this.context = context;
        this.resultsDTO = resultsDTO;
        imageLoader = VolleySingleton.getInstance(context).getImageLoader();
    }

    @Override
    public int getItemCount()
    {
        // Returns the amount of items in the list inside ResultsDTO
        int itemCount = 0;
        // Missing results or images count as an empty list.
        try
        {
            itemCount = this.resultsDTO.images.length;
        }
        catch (NullPointerException e) { }
        return itemCount;
    }

    /**
     * Every position gets its own view type, so onCreateViewHolder receives the position as its
     * type argument. A holder is only ever reused for the same position.
     */
    @Override
    public int getItemViewType(int position)
    {
        // Makes sure the R.layout is right. If ad, ContentGalleryVerticalAdViewHolder is used
        return position;
    }

    /**
     * The int argument is the view type, which equals the position here.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position)
    {
        ResultsDTO.Images image = this.resultsDTO.images[position];
        if(image.isAd)
        {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.content_gallery_vertical_adapter_ad_view_holder, viewGroup, false);
            return new ContentGalleryVerticalAdViewHolder(view);
        }
        else
        {
            View imageView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.content_gallery_vertical_adapter_image_view_holder, viewGroup, false);
            return new ContentGalleryVerticalImageViewHolder(imageView);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position)
    {
        // Each bind of an ad slot builds a new ad view and sends a new request.
        ResultsDTO.Images image = this.resultsDTO.images[position];
        // If image is ad, use ad initializer
        if(image.isAd)
        {
            // AD INITIALIZER
            ResultsDTO.AdCustomParam[] adCustomParam = this.resultsDTO.adCustomParams;
            // Creates a request builder where all the content from "AdCustomParams" is put in as custom targeting
            PublisherAdRequest.Builder customTargeting = new PublisherAdRequest.Builder();
            // adCustomParams must be non-null whenever an entry is an ad. A repeated key keeps its
            // last value.
            for (int i = 0; i < adCustomParam.length; i++)
            {
                customTargeting.addCustomTargeting(adCustomParam[i].key, adCustomParam[i].value);
            }
            // Creates a PublisherAdView to load the ad into.
            PublisherAdView adView = new PublisherAdView(context);
            // Ad unit comes from the config
            adView.setAdUnitId(ConfigManager.getInstance(context).getConfigDTO().adSlot);
            // Specifies the size of ad to be loaded
            adView.setAdSizes(AdSize.MEDIUM_RECTANGLE);
            // Replaces any previous ad in the holder with the new ad view, destroying the old one.
            if (((ContentGalleryVerticalAdViewHolder) viewHolder).adHolder.getChildCount() > 0)
                ((PublisherAdView) ((ContentGalleryVerticalAdViewHolder) viewHolder).adHolder.getChildAt(0)).destroy();
            ((ContentGalleryVerticalAdViewHolder) viewHolder).adHolder.removeAllViews();
            ((ContentGalleryVerticalAdViewHolder) viewHolder).adHolder.addView(adView);
            // Custom targeting goes on the request itself.
            PublisherAdRequest request = customTargeting.build();
            // Sends the ad request to Google.
            adView.loadAd(request);
        }
        else
        {
            ((ContentGalleryVerticalImageViewHolder) viewHolder).displayImage.setImageUrl(image.url, imageLoader);
            ((ContentGalleryVerticalImageViewHolder) viewHolder).displayImage.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Reports the position captured when this holder was bound.
                    if(listener != null) listener.imageOnClick(position);
                }
            });
        }
    }

    public void setAdapterListener(AdapterListener listener)
    {
        this.listener = listener;
    }

    // VIEWHOLDERS
    private class ContentGalleryVerticalImageViewHolder extends RecyclerView.ViewHolder
    {
        // Components
        private NetworkImageView displayImage;
        public ContentGalleryVerticalImageViewHolder(View v)
        {
            super(v);
            // Initialize
            displayImage = (NetworkImageView) v.findViewById(R.id.displayImage);
        }
    }
    private class ContentGalleryVerticalAdViewHolder extends RecyclerView.ViewHolder
    {
        // Components
        private FrameLayout adHolder;
        public ContentGalleryVerticalAdViewHolder(View v)
        {
            super(v);
            // Initialize
            adHolder = (FrameLayout) v.findViewById(R.id.adHolder);
        }
    }

    // LISTENER
    public interface AdapterListener
    {
        void imageOnClick(int position);
    }
}
