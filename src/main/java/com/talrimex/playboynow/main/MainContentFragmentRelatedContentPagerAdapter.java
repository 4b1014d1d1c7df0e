/*
 * Turns each entry of a ResultsDTO's results list into a ViewPager page. Ordinary entries show an
 * image, a type icon, a title and an author, and taps on them go to AdapterListener. Entries of
 * type relatedContentAd show a medium-rectangle Google publisher ad instead. instantiateItem
 * inflates a page, stores its child views in instance fields, binds it and adds it to the pager.
 * destroyItem destroys the page's ad view and removes the page. The fields hold the views of the
 * most recently created page, and updateItems works on those views.
 */
package com.talrimex.playboynow.main;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.talrimex.playboynow.R;
import com.talrimex.playboynow.dto.ResultsDTO;
import com.talrimex.playboynow.manager.ConfigManager;
import com.talrimex.playboynow.network.VolleySingleton;

public class MainContentFragmentRelatedContentPagerAdapter extends PagerAdapter {

    public interface AdapterListener {
        public void onContentClick(ResultsDTO resultsDTO);
    }

    /**
     * Read when a tap happens, so a listener set after the pages exist still receives the taps.
     */
    private AdapterListener listener;
    /**
     * This field and the view fields below it are overwritten by each instantiateItem call, so
     * they refer to the last page created.
     */
    private TextView title;
    private TextView author;
    private TextView date;
    private View bar;
    private TextView likeCount;
    private ToggleButton heartToggle;
    private ImageView fullScreenButton;
    private NetworkImageView displayImage;
    private ImageView shareButton;
    private LinearLayout container;
    private LinearLayout parentContainer;
    private LinearLayout adContainer;
    private FrameLayout adFrameLayout;
    private PublisherAdView adView;
    private TextView advertisementWord;
    
    /**
     * The parent result; its results list is the page data and must be non-null because getCount
     * reads its size.
     */
    private ResultsDTO result;
    private Context context;
    private ImageLoader imageLoader;

    public MainContentFragmentRelatedContentPagerAdapter(Context context, ResultsDTO result) {
        this.context = context;
        this.result = result;
        imageLoader = VolleySingleton.getInstance(context).getImageLoader();
    }

    @Override
    public int getCount() {
        return result.results.size();
    }

    /**
     * The page object is the inflated root, which must be a FrameLayout since both this method and
     * destroyItem cast it.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((FrameLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View itemView = inflater.inflate(R.layout.main_content_fragment_related_content_pager_adapter, this.container, false);
        
        parentContainer = (LinearLayout) itemView.findViewById(R.id.parentContainer);
        this.container = (LinearLayout) itemView.findViewById(R.id.container);
        displayImage = (NetworkImageView) itemView.findViewById(R.id.displayImage);
        fullScreenButton = (ImageView) itemView.findViewById(R.id.fullScreenButton);

        title = (TextView) itemView.findViewById(R.id.title);
        author = (TextView) itemView.findViewById(R.id.author);

        heartToggle = (ToggleButton) itemView.findViewById(R.id.heartToggle);
        likeCount = (TextView) itemView.findViewById(R.id.likeCount);
        bar = itemView.findViewById(R.id.bar);
        shareButton = (ImageView) itemView.findViewById(R.id.shareButton);
        
        adContainer = (LinearLayout) itemView.findViewById(R.id.adContainer);
        adFrameLayout = (FrameLayout) itemView.findViewById(R.id.adFrameLayout);
        advertisementWord = (TextView)itemView.findViewById(R.id.advertisementWord);

        // position indexes the parent's results list directly, so the page order is the list
        // order.
        final ResultsDTO resultItem = result.results.get(position);
        
        // Both ad views start hidden, and the branches below decide what shows.
        adContainer.setVisibility(View.GONE);
        advertisementWord.setVisibility(View.GONE);
        
        // resultItem.type must be non-null, because equalsIgnoreCase is called on it.
        if (resultItem.type.equalsIgnoreCase("relatedContentAd")){
            parentContainer.setVisibility(View.GONE);
            
            adContainer.setVisibility(View.VISIBLE);
            adContainer.setBackgroundColor(Color.parseColor("#000000"));
            
            advertisementWord.setVisibility(View.VISIBLE);
            
            if (context != null){
                
                if (context.getApplicationContext() != null){
                    // Each ad page gets its own ad view, using the adSlot from ConfigManager as
                    // the ad unit.
                    adView = new PublisherAdView(context);
                    adView.setAdUnitId(ConfigManager.getInstance(context).getConfigDTO().adSlot);
                    adView.setAdSizes(AdSize.MEDIUM_RECTANGLE);
                    // Adding only to an empty frame keeps one child there, which destroyItem
                    // expects to find at index 0 as a PublisherAdView.
                    if (adFrameLayout.getChildCount() == 0){
                        adFrameLayout.addView(adView);
                    }
                    // Of these callbacks, only onAdLoaded does more than the default; it makes the
                    // ad container visible.
                    adView.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);
                        }

                        @Override
                        public void onAdLeftApplication() {
                            super.onAdLeftApplication();
                        }

                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            adContainer.setVisibility(View.VISIBLE);
                        }
                    });

                    // Each key/value pair in the entry's adCustomParams becomes a custom targeting
                    // value on the request.
                    PublisherAdRequest.Builder targeting = new PublisherAdRequest.Builder();
                    // Each key/value pair becomes custom targeting. adCustomParams must be
                    // non-null, and with duplicate keys the later value wins.
                    for (int i=0; i < resultItem.adCustomParams.length; i++){
                        targeting.addCustomTargeting(resultItem.adCustomParams[i].key, resultItem.adCustomParams[i].value);
                    }

                    PublisherAdRequest adRequest = targeting.build();

                    // Loading runs asynchronously, and its outcome arrives through the AdListener
                    // above.
                    adView.loadAd(adRequest);
                }
            }
        }
        else{
            // Related pages hide the heart, like count, bar and share controls, so only the image,
            // icon, title and author show.
            parentContainer.setVisibility(View.VISIBLE);
            
            adContainer.setVisibility(View.GONE);
            adContainer.setBackgroundColor(Color.parseColor("#00000000"));

            advertisementWord.setVisibility(View.GONE);
            
            heartToggle.setVisibility(View.GONE);
            likeCount.setVisibility(View.GONE);
            bar.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
            
            displayImage.setImageUrl(resultItem.imageURL, imageLoader);

            title.setText(resultItem.title);
            author.setText(resultItem.author);
            
            // Any other type keeps the icon set in the freshly inflated layout.
            if (resultItem.type.equalsIgnoreCase("video")){
                fullScreenButton.setImageResource(R.drawable.video_button);
            } else if (resultItem.type.equalsIgnoreCase("gallery")){
                fullScreenButton.setImageResource(R.drawable.gallery_button);
            } else if (resultItem.type.equalsIgnoreCase("article")){
                fullScreenButton.setImageResource(R.drawable.article_button);
            }
            
            // A tap reports the tapped related entry, not the parent result.
            parentContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null && resultItem != null) {
                        listener.onContentClick(resultItem);
                    }
                }
            });
        }

        ((ViewPager) container).addView(itemView);

        return itemView;
    }
    
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // An ad page's ad view goes with its page.
        FrameLayout pageAdFrameLayout = (FrameLayout) ((FrameLayout) object).findViewById(R.id.adFrameLayout);
        // The page is treated as an ad page only when its frame holds a child.
        if (pageAdFrameLayout.getChildCount() > 0) {
            ((PublisherAdView) pageAdFrameLayout.getChildAt(0)).destroy();
        }
        ((ViewPager) container).removeView((FrameLayout) object);
    }
    
    public void setAdapterListener(AdapterListener listener){
        this.listener = listener;
    }

    /**
     * Rebinds visibility only, on the stored views of the last page created, using the entry at
     * the given position; the position must be within the results list. No image, text or ad
     * loading is done here.
     */
    public void updateItems(int position) {
        final ResultsDTO resultItem = result.results.get(position);
        
        Log.d("RELATED", "updateItems " + position + " title = " + result.results.get(position).title + " type = " + result.results.get(position).type);

        adContainer.setVisibility(View.GONE);
        advertisementWord.setVisibility(View.GONE);
        
        if (resultItem.type.equalsIgnoreCase("relatedContentAd")){
            parentContainer.setVisibility(View.GONE);
            
            adContainer.setVisibility(View.VISIBLE);
            advertisementWord.setVisibility(View.VISIBLE);
        }
        else{
            parentContainer.setVisibility(View.VISIBLE);
            // White background for content pages, against the black used for ads in
            // instantiateItem.
            parentContainer.setBackgroundColor(Color.parseColor("#FFFFFF"));
            
            adContainer.setVisibility(View.GONE);
            advertisementWord.setVisibility(View.GONE);
        }
    }
}
