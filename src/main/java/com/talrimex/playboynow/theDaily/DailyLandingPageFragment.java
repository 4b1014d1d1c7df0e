/*
 * Builds a landing screen of five item rows, fills them from a ContentDTO's results and lays a
 * faded cover over rows recorded as viewed. onCreateView inflates the layout, creates the five
 * rows inside mainContentDisplay, wires the skip row and then notifies the listener. init writes
 * into the rows and date view created there, so it must come after onCreateView. For each result
 * it sets the image, title, description, type icon and click handler, then calls
 * updateContentView. updateContentView reads a saved JSON boolean array and shows or hides each
 * row's cover by index. Row clicks reach the listener as positions.
 */
package com.talrimex.playboynow.theDaily;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.talrimex.playboynow.R;
import com.talrimex.playboynow.dto.ContentDTO;
import com.talrimex.playboynow.dto.ResultsDTO;
import com.talrimex.playboynow.network.VolleySingleton;
import com.talrimex.playboynow.view.PlayboyFuturaBoldCondensedTextView;
import com.talrimex.playboynow.view.PlayboyProximaRegularTextView;

public class DailyLandingPageFragment extends Fragment {

    /**
     * Root view returned to the framework; the layout is inflated only when the superclass
     * supplies no view.
     */
    private View contentView;

    // Views
    private LinearLayout mainContentDisplay;
    /**
     * Its click casts the host activity to DailyActivity, so this fragment must be hosted by that
     * activity.
     */
    private LinearLayout skipTheDaily;

    private LinearLayout[] itemContainer; // Only Dailies with ads will have background color set to beige
    /**
     * Five inflated rows, index-aligned with itemContainer, the results list and the viewed array:
     * slot i shows results.get(i) and its cover follows contentViewedArray[i].
     */
    private View[] theDailyItems;

    private PlayboyFuturaBoldCondensedTextView date;

    // Adapters
    private ImageLoader imageLoader;

    // Notify the hosting object that the view is created and that an item was clicked
    private FragmentListener listener;

    /**
     * onCreateView fires once the rows and date view exist, the earliest point init can write into
     * them; contentItemOnClick carries the zero-based index of the clicked result.
     */
    public interface FragmentListener {
        void onCreateView();
        void contentItemOnClick(int position);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = super.onCreateView(inflater, container, savedInstanceState);

        // Initialize the View
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.daily_landing_page_fragment, container, false);
        }

        mainContentDisplay = (LinearLayout) contentView.findViewById(R.id.mainContentDisplay);
        date = (PlayboyFuturaBoldCondensedTextView) contentView.findViewById(R.id.date);

        // Item Container for Dailies with ads will have background color set to beige
        itemContainer = new LinearLayout[5];
        theDailyItems = new View[5];
        // Each row is inflated separately, so every slot has its own itemImage, itemTitle,
        // itemDescription, itemType and fadedCover views to look up later by id.
        for (int i=0; i < 5; i++) {
            theDailyItems[i] = LayoutInflater.from(getActivity()).inflate(R.layout.daily_landing_page_item, null);
            itemContainer[i] = (LinearLayout) theDailyItems[i].findViewById(R.id.itemContainer);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams
                    (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
            itemContainer[i].setLayoutParams(layoutParams);
            mainContentDisplay.addView(theDailyItems[i]);
        }

        skipTheDaily = (LinearLayout) contentView.findViewById(R.id.skipTheDaily);
        skipTheDaily.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click can arrive after the fragment is detached, when getActivity() returns
                // null.
                if (getActivity() != null ) {
                    ((DailyActivity)getActivity()).navigateToMainActivity();
                }
            }
        });

        // Called last, so a listener that calls init here finds the rows and date view already
        // set.
        if (listener != null) {
            listener.onCreateView();
        }

        return contentView;
    }

    public void setFragmentListener(FragmentListener listener) {
        this.listener = listener;
    }

    /**
     * Fills rows in result order, one per result; rows past results.size() are not touched here.
     * The cover update at the end runs even when the activity check fails, and it does nothing in
     * that case.
     */
    public void init(ContentDTO theDailyDTO) {

        if (getActivity() != null ) {

            imageLoader = VolleySingleton.getInstance(getActivity()).getImageLoader();

            date.setText(theDailyDTO.displayDate);

            for (int i=0; i < theDailyDTO.results.size(); i++) {

                final ResultsDTO result = theDailyDTO.results.get(i);
                // Copied into a final local so each click handler reports its own row's index
                // rather than the loop variable.
                final int position = i;

                // Show Item
                itemContainer[i].setVisibility(View.VISIBLE);

                // Only ad rows are tinted here; other rows keep their current background.
                if (result.hasAd == true) {
                    itemContainer[i].setBackgroundColor(Color.parseColor("#E6DECF"));
                }

                itemContainer[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.contentItemOnClick(position);
                        }
                    }
                });

                // Set Item Display
                ((NetworkImageView) theDailyItems[i].findViewById(R.id.itemImage)).setImageUrl(result.squareImageURL, imageLoader);

                ((PlayboyFuturaBoldCondensedTextView) theDailyItems[i].findViewById(R.id.itemTitle)).setText(result.dailyTitle.toUpperCase());

                // Ad rows show the upper-cased adMessage under the upper-cased dailyTitle; other
                // rows show the result's title as given.
                if (result.hasAd == true) {
                    ((PlayboyProximaRegularTextView) theDailyItems[i].findViewById(R.id.itemDescription)).setText(result.adMessage.toUpperCase());
                } else {
                    ((PlayboyProximaRegularTextView) theDailyItems[i].findViewById(R.id.itemDescription)).setText(result.title);
                }

                ((ImageView) theDailyItems[i].findViewById(R.id.itemType)).setVisibility(View.VISIBLE);
                // Matching ignores case: video picks one icon, gallery and listicle share another,
                // article a third; any other type leaves the icon visible with its current image.
                if (result.type.equalsIgnoreCase("video")) {
                    ((ImageView) theDailyItems[i].findViewById(R.id.itemType)).setImageResource(R.drawable.video_button);
                } else if (result.type.equalsIgnoreCase("gallery") || result.type.equalsIgnoreCase("listicle")) {
                    ((ImageView) theDailyItems[i].findViewById(R.id.itemType)).setImageResource(R.drawable.gallery_button);
                } else if (result.type.equalsIgnoreCase("article")) {
                    ((ImageView) theDailyItems[i].findViewById(R.id.itemType)).setImageResource(R.drawable.article_button);
                }
            }
        }
        // Runs after the loop so covers apply to the rows just filled; it can also be called alone
        // when viewed state changes.
        updateContentView();
    }

    // Shows the faded out cover over items that were already viewed
    public void updateContentView() {
        // Does nothing without an activity and application, since the preferences are read through
        // the activity.
        if (getActivity() != null && getActivity().getApplication() != null) {

            Gson gson = new Gson();
            SharedPreferences settingsPrefs = getActivity().getSharedPreferences("Playboy NOW", Context.MODE_PRIVATE);
            boolean[] contentViewedArray = gson.fromJson(settingsPrefs.getString("SHARE_PREFERENCE_THE_DAILY_COUNTER_ARRAY", ""), boolean[].class);


            // If parsing yields no array, every cover keeps its current visibility.
            if (contentViewedArray != null) {
                Log.d("DAILY", "contentViewedArray length = " + contentViewedArray.length);
                // Walks all five rows: a true flag shows the cover, a false flag hides it, and
                // rows past the array's end are hidden. Example: a saved [true,false] fades row 0
                // and clears rows 1 to 4.
                int length = itemContainer.length;
                for (int i=0; i < length; i++) {
                    if (i < contentViewedArray.length) {
                        if (contentViewedArray[i] == true) {
                            theDailyItems[i].findViewById(R.id.fadedCover).setVisibility(View.VISIBLE);
                        } else {
                            theDailyItems[i].findViewById(R.id.fadedCover).setVisibility(View.GONE);
                        }
                    } else {
                        theDailyItems[i].findViewById(R.id.fadedCover).setVisibility(View.GONE);
                    }
                }
            }
        }
    }
}
