/*
 * Shows the gallery images as a vertical scrolling list. onCreateView gives the RecyclerView a
 * linear layout manager and tells the listener, after which initGalleryVertical builds
 * ContentGalleryVerticalAdapter over the ResultsDTO and forwards each image click, with its
 * position, to the listener. scrollTo brings a given row to the top.
 */
package com.talrimex.playboynow.content.gallery;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrimex.playboynow.R;
import com.talrimex.playboynow.dto.ResultsDTO;

public class ContentGalleryVerticalFragment extends Fragment
{
    // Listener
    private FragmentListener listener;
    // Adapters
    private ContentGalleryVerticalAdapter adapter;
    // Layoutmanagers
    private LinearLayoutManager linearLayoutManager;
    // IO
    private ResultsDTO resultsDTO;
    // Components
    private RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View contentView = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView == null)
        {
            contentView = inflater.inflate(R.layout.content_gallery_vertical_fragment, container, false);
        }

        recyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerView);
        // LinearLayoutManager lays rows out vertically by default; scrollTo uses this same
        // instance.
        linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        // The listener learns that the list exists here, before initGalleryVertical can attach an
        // adapter to it.
        if(listener != null) listener.onCreateView();
        return contentView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    public void initGalleryVertical(ResultsDTO resultsDTO)
    {
        this.resultsDTO = resultsDTO;

        // The adapter reads images straight from the DTO, one row per array entry, so a row's
        // position equals its image index.
        adapter = new ContentGalleryVerticalAdapter(getActivity(), this.resultsDTO);
        this.recyclerView.setAdapter(adapter);
        adapter.setAdapterListener(new ContentGalleryVerticalAdapter.AdapterListener()
        {
            @Override
            public void imageOnClick(int position)
            {
                if(listener != null) listener.onImageClick(position);
            }
        });
    }

    public void scrollTo(final int position)
    {
        Log.d("VerticalFragment", "scrollTo = " + position);
        // Posting defers the scroll until the list has handled pending work such as a new adapter,
        // so a call made right after initGalleryVertical still takes effect.
        recyclerView.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Offset 1 places the row's top one pixel below the list's top edge.
                linearLayoutManager.scrollToPositionWithOffset(position, 1);
            }
        });
    }

    public void setFragmentListener(FragmentListener listener)
    {
        this.listener = listener;
    }

    // Listener
    public interface FragmentListener
    {
        void onCreateView();
        void onImageClick(int position);
    }
}
