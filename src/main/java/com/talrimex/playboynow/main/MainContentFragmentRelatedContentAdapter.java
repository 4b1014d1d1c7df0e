/*
 * A row of the main content list that shows related stories in a horizontal ViewPager, with a
 * close button. Each getView builds a new MainContentFragmentRelatedContentPagerAdapter over the
 * row's ResultsDTO, whose results list supplies the pages. Taps on a page send an analytics event
 * and are then passed to this row's AdapterListener. The close button reports the row's stored
 * position through onClose.
 */
package com.talrimex.playboynow.main;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talrimex.playboynow.R;
import com.talrimex.playboynow.dto.ResultsDTO;
import com.talrimex.playboynow.manager.AnalyticsManager;

public class MainContentFragmentRelatedContentAdapter implements MainContentFragmentAdapter.AdapterObjectRow {

    /**
     * Cached child views, stored as the row view's tag so a recycled row skips the lookups.
     */
    private static class ViewHolder {
        ImageView closeButton;
        ViewPager relatedViewPager;
    }

    /**
     * Owner callbacks; both are called only when a listener has been set.
     */
    public interface AdapterListener {
        public void onClose(int position);
        public void onContentClick(ResultsDTO resultsDTO);
    }

    private AdapterListener listener;
    
    private Context context;
    
    private LayoutInflater inflater;
    
    private ResultsDTO result;
    
    /**
     * The list position that onClose reports back, used by the owner to find this row.
     */
    private int position;

    private MainContentFragmentRelatedContentPagerAdapter adapter;
    
    /**
     * Only keeps references; no views or pager adapter exist until getView runs.
     */
    public MainContentFragmentRelatedContentAdapter(Context context, LayoutInflater inflater, ResultsDTO result, int position, FragmentManager fragmentManager){
        this.context =  context;
        this.inflater =  inflater;
        this.result =  result;
        this.position =  position;
    }
    
    @Override
    public int getViewType() {
        return MainContentFragmentAdapter.TYPE_RELATED_CONTENT;
    }

    @Override
    public View getView(View convertView) {
        ViewHolder viewHolder;
        
        if (convertView == null){
            viewHolder = new ViewHolder();
            
            // Inflated with a null parent; the tag set below is what later binds read back.
            convertView = (ViewGroup) inflater.inflate(R.layout.main_content_fragment_related_content_adapter, null);

            viewHolder.closeButton = (ImageView) convertView.findViewById(R.id.closeButton);

            viewHolder.relatedViewPager = (ViewPager) convertView.findViewById(R.id.relatedViewPager);

            viewHolder.relatedViewPager.setId(viewHolder.relatedViewPager.getId());
            
            convertView.setTag(viewHolder);
        }
        else{
            viewHolder =  (ViewHolder) convertView.getTag();
        }
        
        // Replaced on every bind, so a recycled row reports the position of its current row
        // object.
        viewHolder.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    listener.onClose(position);
                }
            }
        });
        
        // A new pager adapter is built on every bind, so even a recycled pager shows this row's
        // results; ViewPager destroys the old adapter's pages when setAdapter switches adapters.
        adapter = new MainContentFragmentRelatedContentPagerAdapter(context, result);
        adapter.setAdapterListener(new MainContentFragmentRelatedContentPagerAdapter.AdapterListener() {
            
            @Override
            public void onContentClick(ResultsDTO resultDTO) {
                // The analytics label is the parent result's title, not the title of the tapped
                // related item.
                AnalyticsManager.getInstance(context).sendGoogleAnalyticCategoryActionLabel("Navigation", "Related Stories", result.title);
                if (listener != null){
                    listener.onContentClick(resultDTO);
                }
            }
        });
        
        viewHolder.relatedViewPager.setAdapter(adapter);
        
        // 40 px side padding with clipToPadding off lets the neighbouring pages show at the edges,
        // and the pages are 20 px apart; all these values are pixels.
        viewHolder.relatedViewPager.setClipToPadding(false);
        viewHolder.relatedViewPager.setPadding(40, 0, 40, 0);
        viewHolder.relatedViewPager.setPageMargin( 20 );
        
        final ViewHolder holder = viewHolder;
        // The callback reads the adapter field when it fires, so it uses whichever pager adapter
        // this row built last. A recycled pager drops the listeners of its earlier binds first.
        viewHolder.relatedViewPager.clearOnPageChangeListeners();
        viewHolder.relatedViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            
            @Override
            public void onPageSelected(int position) {
            }
            
            @Override
            public void onPageScrolled(int positionArg, float positionOffset, int positionOffsetPixels) {
            }
            
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        
        return convertView;
    }
    
    public void buildViewPager(){
    }

    public void setAdapterListener(AdapterListener listener) {
        this.listener = listener;
    }

}
