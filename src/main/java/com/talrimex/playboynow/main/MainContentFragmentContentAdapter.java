/*
 * Binds one content result into a recycled row of the main content list, showing its image, series
 * bar, type icon, highlighted title, author and like count. Each row object holds one ResultsDTO,
 * its list position and the active sort category, and getView reads them on every bind. Taps on
 * the row, heart toggle and share button go to the AdapterListener set through setAdapterListener.
 * A tap on the series bar opens a SeriesFragment in the hosting GenericActivity and records that
 * series in MenuManager. setHighlightString has to be called before getView, because the title
 * highlighting is applied while the row is bound.
 */
package com.talrimex.playboynow.main;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.talrimex.playboynow.R;
import com.talrimex.playboynow.dto.ResultsDTO;
import com.talrimex.playboynow.dto.SeriesDTO;
import com.talrimex.playboynow.generic.GenericActivity;
import com.talrimex.playboynow.manager.ContentManager;
import com.talrimex.playboynow.manager.MenuManager;
import com.talrimex.playboynow.manager.Sort;
import com.talrimex.playboynow.network.VolleySingleton;
import com.talrimex.playboynow.series.SeriesFragment;

public class MainContentFragmentContentAdapter implements MainContentFragmentAdapter.AdapterObjectRow {
    
    /**
     * Holds the child views found once per inflated row, so a recycled row skips findViewById; it
     * is stored as the row view's tag.
     */
    private static class ViewHolder {
        LinearLayout container;
        NetworkImageView displayImage;
        ImageView fullScreenButton;
        
        TextView fromTheMagazine;

        LinearLayout seriesBar;

        NetworkImageView seriesIcon;
        
        TextView seriesTitle;
        
        TextView title;
        TextView author;
        TextView date;
        
        TextView likeCount;
        ToggleButton heartToggle;

        ImageView shareButton;
    }

    /**
     * Callbacks to the owner of the list; every call made here is guarded by a null check, so with
     * no listener set the taps are ignored.
     */
    public interface AdapterListener {
        public void onDestroy(int position);
        public void onContentClick(ResultsDTO resultsDTO, int targetIndex);
        public void onHeartToggle(boolean flag, ResultsDTO resultsDTO);
        public void onShareClick(ResultsDTO resultsDTO);
    }

    private AdapterListener listener;
    
    private Context context;
    
    private LayoutInflater inflater;
    
    private ResultsDTO result;
    
    /**
     * Passed unchanged to onContentClick as the target index.
     */
    private int position;
    
    /**
     * Compared with Sort constants: the series category hides the series bar and the search
     * category blanks the like count.
     */
    private int sortCategory;
    
    /**
     * Stays null when the constructor gets a null context; otherwise it is the shared Volley image
     * loader.
     */
    private ImageLoader imageLoader;
    
    /**
     * Space-separated words to highlight in the title; empty means no highlighting.
     */
    private String highlightString;
    
    public MainContentFragmentContentAdapter(Context context, LayoutInflater inflater, ResultsDTO result, int position, int sortCategory){
        this.context =  context;
        this.inflater =  inflater;
        this.result =  result;
        this.position =  position;
        this.sortCategory =  sortCategory;
        if (this.context != null){
            imageLoader = VolleySingleton.getInstance(this.context).getImageLoader();
        }
        highlightString = "";
    }
    
    @Override
    public int getViewType() {
        return MainContentFragmentAdapter.TYPE_CONTENT;
    }

    /**
     * Reuses convertView when one is given, and its tag is cast to ViewHolder, so it must come
     * from an earlier call for this row type (TYPE_CONTENT).
     */
    @Override
    public View getView(View convertView) {
        ViewHolder viewHolder;
        
        if (convertView == null){
            
            viewHolder = new ViewHolder();
            
            // Inflated with a null parent, so the layout attributes on the layout's root view are
            // not applied from a parent here.
            convertView = (ViewGroup) inflater.inflate(R.layout.main_content_fragment_content_adapter, null);
            
            viewHolder.container = (LinearLayout) convertView.findViewById(R.id.container);
            
            viewHolder.displayImage = (NetworkImageView) convertView.findViewById(R.id.displayImage);
            viewHolder.fullScreenButton = (ImageView) convertView.findViewById(R.id.fullScreenButton);
            
            viewHolder.fromTheMagazine = (TextView) convertView.findViewById(R.id.fromTheMagazine);
            
            viewHolder.seriesBar = (LinearLayout) convertView.findViewById(R.id.seriesBar);
            
            viewHolder.seriesIcon = (NetworkImageView) convertView.findViewById(R.id.seriesIcon);
            
            viewHolder.seriesTitle = (TextView) convertView.findViewById(R.id.seriesTitle);
            
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.author = (TextView) convertView.findViewById(R.id.author);
            
            viewHolder.likeCount = (TextView) convertView.findViewById(R.id.likeCount);
            viewHolder.heartToggle = (ToggleButton) convertView.findViewById(R.id.heartToggle);
            
            viewHolder.shareButton = (ImageView) convertView.findViewById(R.id.shareButton);
            
            convertView.setTag(viewHolder);
        }
        else{
            viewHolder =  (ViewHolder) convertView.getTag();
        }
        
        // Inside the series sort category the bar stays hidden even when the result has a series.
        if (result.series != null && sortCategory != Sort.SORT_CATEGORY_SERIES){
            
            viewHolder.seriesBar.setVisibility(View.VISIBLE);
            viewHolder.seriesIcon.setImageUrl(result.series.icon, imageLoader);
            viewHolder.seriesTitle.setText(result.series.title);
        }
        else{
            viewHolder.seriesBar.setVisibility(View.GONE);
        }

        // The listener is replaced on every bind, so a recycled row opens the series of its
        // current result; result.series is read only when the tap happens.
        viewHolder.seriesBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SeriesFragment seriesFragment = new SeriesFragment();
                
                Bundle args = new Bundle();
                args.putString(SeriesFragment.SERIES_ID, result.series.id);
                args.putString(SeriesFragment.SERIES_ICON, result.series.icon);
                args.putString(SeriesFragment.SERIES_NAME, result.series.title);
                args.putString(SeriesFragment.SERIES_HREF, result.series.href);
                
                seriesFragment.setArguments(args);
                
                ((GenericActivity) context).setReplaceMiddleFragment(seriesFragment);
                ((GenericActivity) context).closeRightMenu();
                
                // SeriesDTO.Results is an inner class, so an enclosing SeriesDTO instance is
                // created first; the copy is then stored in MenuManager as the current series.
                SeriesDTO sd = new SeriesDTO();
                SeriesDTO.Results currentSeries = sd.new Results();
                
                currentSeries.id = result.series.id;
                currentSeries.icon = result.series.icon;
                currentSeries.title = result.series.title;
                currentSeries.href = result.series.href;
                
                MenuManager.getInstance(context).setCurrentSeries(currentSeries);
            }
        });
        
        // Matching is case-insensitive. Any other type, or none, leaves whatever icon the recycled
        // view last had.
        if ("video".equalsIgnoreCase(result.type)){
            viewHolder.fullScreenButton.setImageResource(R.drawable.video_button );
        }
        else if ("gallery".equalsIgnoreCase(result.type)){
            viewHolder.fullScreenButton.setImageResource(R.drawable.gallery_button );
        }
        else if ("article".equalsIgnoreCase(result.type)){
            viewHolder.fullScreenButton.setImageResource(R.drawable.article_button );
        }
        
        // Checked when this entry id is in the user's own list (SORT_CATEGORY_ALL, SORT_TAB_MINE);
        // it is set on every bind so a recycled row does not keep the heart state of its previous
        // result.
        viewHolder.heartToggle.setChecked(ContentManager.getInstance(context).getContentDTO(Sort.SORT_CATEGORY_ALL, Sort.SORT_TAB_MINE).resultEntryIDs.contains(result.entryId));
        
        // The placeholder shows while the network image loads or if it fails.
        viewHolder.displayImage.setDefaultImageResId(R.drawable.loading_place_holder_white);
        viewHolder.displayImage.setImageUrl(result.imageURL, imageLoader);
        
        // The title goes through setTextView so that the highlight spans are applied.
        setTextView(viewHolder.title);
        
        viewHolder.author.setText(result.author);
        
        viewHolder.author.setText(result.author);
       
        // The count is set to "" for search results so that a recycled row does not keep an
        // earlier count.
        if (sortCategory != Sort.SORT_CATEGORY_SEARCH){
            viewHolder.likeCount.setText(result.votes);
        }
        else{
            viewHolder.likeCount.setText("");
        }
        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (listener != null){
                    listener.onContentClick(result, position);
                }
            }
        });
        
        // The final copy lets the anonymous listener reach the toggle; ToggleButton flips its
        // state before onClick runs, so isChecked gives the new state.
        final ViewHolder holder = viewHolder;
        viewHolder.heartToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    listener.onHeartToggle(holder.heartToggle.isChecked(), result);
                }
            }
        });
        
        viewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null){
                    listener.onShareClick(result);
                }
            }
        });
        
        return convertView;
    }

    public void setAdapterListener(AdapterListener listener) {
        this.listener = listener;
    }

    public void setHighlightString(String highlightString) {
        this.highlightString = highlightString;
    }
    
    /**
     * Both sides are uppercased, so matching ignores case. Example: highlight "the cat" on the
     * title "The Cat in the Hat" gives the words THE and CAT; THE matches at 0 and 11 and CAT at
     * 4, so the spans are [0,3), [11,14) and [4,7).
     */
    public void setTextView(TextView textView){
        Spannable spanText = Spannable.Factory.getInstance().newSpannable(result.title);
        if(highlightString.length() > 0){
            String[] searchWord = highlightString.toUpperCase().split(" ");
            for(int i=0; i < searchWord.length; i++){
                // empty words come from repeated or leading spaces and would never advance the search
                if (searchWord[i].length() == 0){
                    continue;
                }
                int index = result.title.toUpperCase().indexOf(searchWord[i]);
                while (index >= 0) {
                    if(index != -1){
                        spanText.setSpan(new BackgroundColorSpan(Color.parseColor("#DDDDDD")), 
                                index, 
                                index + searchWord[i].length(), 
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    // The search restarts one character after the last match, so overlapping
                    // matches are marked too, e.g. AA in AAA at 0 and 1.
                    index = result.title.toUpperCase().indexOf(searchWord[i], index + 1);
                }
            }
        }

        textView.setText(spanText);
    }
    
}
