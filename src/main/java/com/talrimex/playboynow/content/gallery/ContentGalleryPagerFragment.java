/*
 * Shows a gallery of any length through a pager of at most three pages that works as a sliding
 * window. initGalleryPager needs onCreateView to have run first; it builds the pages and keeps the
 * current image position in the shared ResultsDTO's imageIndex. Each page selection steps that
 * index by one. When a swipe settles away from either end, the pager jumps back without animation
 * to its middle page, which is refilled with the current image, while a drag refills the outer
 * pages with its neighbours. At the first and last image the pager rests on its first or last page
 * instead.
 */
package com.talrimex.playboynow.content.gallery;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrimex.playboynow.R;
import com.talrimex.playboynow.dto.ResultsDTO;
import com.talrimex.playboynow.generic.ViewPagerFragmentAdapter;
import com.talrimex.playboynow.view.CustomViewPager;

public class ContentGalleryPagerFragment extends Fragment
{
    private View contentView;
    // Listehandlers
    private FragmentListener listener;
    // Io
    private ResultsDTO resultsDTO;
    // Components
    private CustomViewPager displayImagePager;
    private ViewPagerFragmentAdapter pagerAdapter;
    /**
     * Holds one page per image, up to three; in a longer gallery page 1 carries the current image
     * and pages 0 and 2 its neighbours.
     */
    private ContentGalleryPagerAdapterItemFragment[] pagerAdapterItems;

    /**
     * Pager page that the last selection or recentring settled on; onPageSelected compares each
     * new position against it to tell a forward swipe from a backward one.
     */
    private int lastSelectedPage;

    /**
     * Raised by every page selection and checked when the scroll state turns idle or dragging,
     * before the middle page is recentred or the outer pages are refilled.
     */
    private boolean shouldUpdateMiddleFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView == null)
        {
            contentView = inflater.inflate(R.layout.content_gallery_pager_fragment, container, false);
        }

        displayImagePager = (CustomViewPager) contentView.findViewById(R.id.displayImagePager);

        // initGalleryPager sizes and fills this array, so it must be called after this view is created.
        pagerAdapterItems = new ContentGalleryPagerAdapterItemFragment[3];
        // Initialization uses displayImagePager, so the listener is told only after the pager has
        // been found.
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
        // Needs initGalleryPager to have set resultsDTO, since it reads the image index reached.
        if(listener != null) listener.onDestroy(resultsDTO.imageIndex);
    }

    public void setFragmentListener(FragmentListener listener)
    {
        this.listener = listener;
    }

    /**
     * Starts at image pagerIndex and requires onCreateView to have run first. A gallery of fewer
     * than three images gets one page per image.
     */
    public void initGalleryPager(final ResultsDTO resultsDTO, int pagerIndex)
    {
        this.resultsDTO = resultsDTO;
        // From here imageIndex is the one record of the current image: page selections step it and
        // onDestroy reports it.
        this.resultsDTO.imageIndex = pagerIndex;
        // Example: ten images give three pages, and two images give two.
        pagerAdapterItems = new ContentGalleryPagerAdapterItemFragment[Math.min(3, resultsDTO.images.length)];
        for (int i = 0; i < pagerAdapterItems.length; i++)
        {
            final int index = i;
            pagerAdapterItems[index] = new ContentGalleryPagerAdapterItemFragment();
            pagerAdapterItems[index].setAdapterListener(new ContentGalleryPagerAdapterItemFragment.AdapterListener()
            {
                @Override
                public void onCreateView()
                {
                    // On first view creation each page shows images[index], so the first three
                    // images or ads whatever pagerIndex is; the posted runnable below moves the
                    // window when the start lies elsewhere.
                    if (!resultsDTO.images[index].isAd)
                    {
                        pagerAdapterItems[index].updateFragment(resultsDTO.images[index].url, resultsDTO.images[index].index);
                    }
                    else
                    {
                        pagerAdapterItems[index].showAd(resultsDTO.adCustomParams, resultsDTO.images[index].index);
                    }
                }

                @Override
                public void imageClick()
                {
                    if (listener != null) listener.onImageClick();
                }

                @Override
                public void onZoom(boolean zoom)
                {
                    // Disabling paging while zoomed keeps drags inside the image from turning
                    // pages.
                    displayImagePager.setPagingEnabled(!zoom);
                    if (listener != null) listener.onZoom(zoom);
                }
            });
        }

        // Pages are nested fragments, so they go through the child fragment manager.
        pagerAdapter = new ViewPagerFragmentAdapter(getChildFragmentManager(), pagerAdapterItems);
        displayImagePager.setAdapter(pagerAdapter);

        lastSelectedPage = 0;

        shouldUpdateMiddleFragment = true;

        // With at most three pages, a limit of three keeps none of them from being torn down off
        // screen.
        displayImagePager.setOffscreenPageLimit(3);
        displayImagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
                // Example: with lastSelectedPage 1, a swipe to page 2 raises imageIndex from 6 to
                // 7; selecting the same page leaves it unchanged.
                if(lastSelectedPage > position)       resultsDTO.imageIndex--;
                else if(lastSelectedPage < position)  resultsDTO.imageIndex++;
                shouldUpdateMiddleFragment = true;
                if(listener != null) listener.onPageSelected();
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
                // At the first or last image the pager stays on its first or last page and only the arrows
                // change; no snapping happens there.
                if (resultsDTO.imageIndex == 0 || resultsDTO.imageIndex == resultsDTO.images.length - 1)
                {
                    // These checks run on every state change, so the end arrows and
                    // lastSelectedPage follow the index as soon as it reaches either end. With one
                    // or two images every index is an end, so only this branch ever runs.
                    if (resultsDTO.imageIndex == 0)
                    {
                        lastSelectedPage = 0;
                        if(listener != null) listener.setArrowPreviousImageGray();
                    }
                    else if (resultsDTO.imageIndex == resultsDTO.images.length - 1)
                    {
                        lastSelectedPage = pagerAdapterItems.length - 1;
                        if(listener != null) listener.setArrowNextImageGray();
                    }
                }
                else
                {
                    // Example: a swipe settling on page 2 with imageIndex now 7 snaps the pager to
                    // page 1 and puts image 7 there, leaving room to swipe either way again.
                    // lastSelectedPage is set to 1 before the jump so that the selection the jump
                    // fires compares equal and leaves imageIndex alone.
                    if(state == ViewPager.SCROLL_STATE_IDLE & shouldUpdateMiddleFragment)
                    {
                        shouldUpdateMiddleFragment = false;
                        lastSelectedPage = 1;
                        displayImagePager.setCurrentItem(1, false);
                        updateMiddleView();
                    }
                    else if(state == ViewPager.SCROLL_STATE_DRAGGING & shouldUpdateMiddleFragment)
                    {
                        // As a drag starts, the outer pages get the images before and after the
                        // current one so the swipe reveals them.
                        updateTopAndBottomFragments();
                    }

                    if(listener != null)
                    {
                        listener.setArrowNextImage();
                        listener.setArrowPreviousImage();
                    }
                }
            }
        });

        displayImagePager.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Posted so it runs after the adapter is set and the pager has been laid out. A
                // start strictly inside the gallery implies at least three images, so the middle
                // and neighbour updates find three pages; lastSelectedPage is set before
                // setCurrentItem for the same reason as in the idle branch.
                if (resultsDTO.imageIndex > 0 && resultsDTO.imageIndex < resultsDTO.images.length - 1)
                {
                    lastSelectedPage = 1;
                    displayImagePager.setCurrentItem(1);
                    updateMiddleView();
                    updateTopAndBottomFragments();
                }
                else if(resultsDTO.imageIndex == resultsDTO.images.length - 1)
                {
                    // A shorter gallery's pages already hold its images, so only its last page is chosen.
                    lastSelectedPage = pagerAdapterItems.length - 1;
                    displayImagePager.setCurrentItem(lastSelectedPage);
                    if (pagerAdapterItems.length > 2)
                    {
                        // With three pages they get the last three images, so page 2 holds the
                        // current one.
                        pagerAdapterItems[0].updateFragment(resultsDTO.images[resultsDTO.imageIndex-2].url, resultsDTO.images[resultsDTO.imageIndex].index);
                        pagerAdapterItems[1].updateFragment(resultsDTO.images[resultsDTO.imageIndex-1].url, resultsDTO.images[resultsDTO.imageIndex].index);
                        pagerAdapterItems[2].updateFragment(resultsDTO.images[resultsDTO.imageIndex].url, resultsDTO.images[resultsDTO.imageIndex].index);
                    }
                    if(listener != null) listener.setArrowNextImage();
                }
            }
        });
    }

    /**
     * Touches only page 1, and this class calls it only when imageIndex is neither the first nor
     * the last image, which implies three pages.
     */
    public void updateMiddleView()
    {
        if(resultsDTO.images != null)
        {
            if (!resultsDTO.images[resultsDTO.imageIndex].isAd)
            {
                if(pagerAdapterItems[1] != null && pagerAdapterItems[1].getCurrentURL() != null)
                {
                    Log.d("GALLERY BUG", "updateMiddleView = 1");
                    // The page is reloaded only when its URL differs, ignoring case, so recentring
                    // onto the image it already shows does nothing; a page reporting no URL yet is
                    // skipped.
                    if(!pagerAdapterItems[1].getCurrentURL().equalsIgnoreCase(resultsDTO.images[resultsDTO.imageIndex].url))
                    {
                        Log.d("GALLERY BUG", "updateMiddleView = 2");
                        pagerAdapterItems[1].updateFragment(resultsDTO.images[resultsDTO.imageIndex].url, resultsDTO.images[resultsDTO.imageIndex].index);
                    }
                }
            }
            else
            {
                // A page already reporting "ad" as its URL keeps its ad instead of loading
                // another.
                if(pagerAdapterItems[1] != null && pagerAdapterItems[1].getCurrentURL() != null && !pagerAdapterItems[1].getCurrentURL().equalsIgnoreCase("ad"))
                {
                    pagerAdapterItems[1].showAd(resultsDTO.adCustomParams, resultsDTO.images[resultsDTO.imageIndex].index);
                }
            }
        }
    }

    public void updateTopAndBottomFragments()
    {
        if(resultsDTO.images != null)
        {
            // Example: imageIndex 4 puts image 3 on page 0 and image 5 on page 2; at index 0 page
            // 0 is left as is, and page 2 changes only when a third page and a next image both
            // exist.
            if (resultsDTO.imageIndex - 1 >= 0)
            {
                pagerAdapterItems[0].updateFragment(resultsDTO.images[resultsDTO.imageIndex - 1].url, resultsDTO.images[resultsDTO.imageIndex].index);
            }

            if (resultsDTO.imageIndex + 1 < resultsDTO.images.length && pagerAdapterItems.length > 2)
            {
                pagerAdapterItems[2].updateFragment(resultsDTO.images[resultsDTO.imageIndex + 1].url, resultsDTO.images[resultsDTO.imageIndex].index);
            }
        }
    }

    public CustomViewPager getDisplayImagePager()
    {
        return displayImagePager;
    }

    // Listener
    public interface FragmentListener
    {
        void onCreateView();
        /**
         * Receives the gallery image index, since onDestroy passes resultsDTO.imageIndex.
         */
        void onDestroy(int pagerPosition);

        void onImageClick();
        void onZoom(boolean zoom);
        void orientation(boolean portrait);

        void setArrowPreviousImage();
        void setArrowNextImage();
        void setArrowPreviousImageGray();
        void setArrowNextImageGray();

        void onPageSelected();
    }
}
