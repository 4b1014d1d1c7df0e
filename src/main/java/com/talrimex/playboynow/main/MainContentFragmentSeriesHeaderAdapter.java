/*
 * A header row for the main content list that shows the ContentDTO's series icon and title.
 * getView inflates the row or reuses it through a ViewHolder tag, then binds contentDTO.series on
 * every call. contentDTO.series must therefore be non-null whenever this row is drawn.
 */
package com.talrimex.playboynow.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.talrimex.playboynow.R;
import com.talrimex.playboynow.dto.ContentDTO;
import com.talrimex.playboynow.network.VolleySingleton;

public class MainContentFragmentSeriesHeaderAdapter implements MainContentFragmentAdapter.AdapterObjectRow {

    /**
     * Cached header views, stored as the row view's tag.
     */
    private static class ViewHolder {
        NetworkImageView seriesIcon;
        TextView seriesTitle;
    }

    private Context context;
    
    private LayoutInflater inflater;
    
    private ContentDTO contentDTO;
    
    /**
     * Stays null when the constructor gets a null context; otherwise it is the shared Volley
     * loader used for the icon.
     */
    private ImageLoader imageLoader;
    
    public MainContentFragmentSeriesHeaderAdapter(Context context, LayoutInflater inflater, ContentDTO contentDTO){
        this.context =  context;
        this.inflater =  inflater;
        this.contentDTO =  contentDTO;
        if (this.context != null){
            imageLoader = VolleySingleton.getInstance(this.context).getImageLoader();
        }
    }
    
    @Override
    public int getViewType() {
        return MainContentFragmentAdapter.TYPE_SERIES_HEADER;
    }

    @Override
    public View getView(View convertView) {
        ViewHolder viewHolder;
        
        // A reused convertView must come from an earlier call for this row type, because its tag
        // is cast to this ViewHolder.
        if (convertView == null){
            viewHolder = new ViewHolder();
            
            convertView = (ViewGroup) inflater.inflate(R.layout.main_content_fragment_series_header_adapter, null);
            
            viewHolder.seriesIcon = (NetworkImageView) convertView.findViewById(R.id.seriesIcon);
            viewHolder.seriesTitle = (TextView) convertView.findViewById(R.id.seriesTitle);
            
            convertView.setTag(viewHolder);
        }
        else{
            viewHolder =  (ViewHolder) convertView.getTag();
        }
        
        // Bound on every call, so a recycled header shows the current series and not the one it
        // showed before.
        viewHolder.seriesTitle.setText(contentDTO.series.title);
        viewHolder.seriesIcon.setImageUrl(contentDTO.series.icon, imageLoader);
        
        return convertView;
    }
}
