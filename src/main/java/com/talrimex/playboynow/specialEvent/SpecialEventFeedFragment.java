/*
 * Hosts a MainContentFragment as a child fragment inside its contentFragment frame and starts the
 * child's load when the child calls back through the listener's onCreateView. Every other listener
 * callback is left empty, so scroll, heart and series events from the feed have no effect here.
 */
package com.talrimex.playboynow.specialEvent;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.talrimex.playboynow.R;
import com.talrimex.playboynow.main.MainContentFragment;
import com.talrimex.playboynow.manager.Sort;

/**
 * The special event feed: a MainContentFragment loading category 5, which ContentManager fetches
 * from the configured special event end point.
 */
public class SpecialEventFeedFragment extends Fragment {

    private View contentView;
    private FrameLayout contentFragment;
    private MainContentFragment fragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base Fragment returns null, so the layout below is normally inflated.
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.special_event_feed_fragment, container, false);
        }

        contentFragment = (FrameLayout) contentView.findViewById(R.id.contentFragment);

        // A new child is created on each onCreateView, and replace swaps out any earlier one in
        // the same frame.
        fragment = new MainContentFragment();
        fragment.setListener(new MainContentFragment.FragmentListener() {
            @Override
            public void onCreateView() {
                // The fragment field is already set when this runs, because the listener is
                // attached before the transaction adds the child.
                fragment.makeAPICall(Sort.SORT_CATEGORY_SPECIAL_EVENT, Sort.SORT_TAB_NONE, "");
            }

            @Override
            public void shouldNotifyDataSetChange() {}

            @Override
            public void onScrollChange(int direction) {}

            @Override
            public void onScrollChangedYPixels(float fromTopPixels) {}

            @Override
            public void onHeartToggle() {}

            @Override
            public void contentOnDestroy() {}

            @Override
            public void onIdle() {}

            @Override
            public void seriesCallBack(String seriesName, String seriesIcon) {}
        });

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(contentFragment.getId(), fragment);
        // commitAllowingStateLoss lets the transaction run even after the parent's state has been
        // saved, though the change is then not part of the saved state.
        transaction.commitAllowingStateLoss();

        return contentView;
    }
}
