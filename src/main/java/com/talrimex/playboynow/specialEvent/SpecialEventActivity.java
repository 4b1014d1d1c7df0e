/*
 * Turns the config's special event into screen state: it builds a ResultsDTO pin item from the
 * event's slug and card image, registers it with ContentManager, sets the top-bar image and swaps
 * in the event feed as the middle fragment. It expects ConfigManager to already hold a loaded
 * config with a non-null specialEvent.
 */
package com.talrimex.playboynow.specialEvent;

import android.os.Bundle;
import android.view.View;

import com.talrimex.playboynow.dto.ConfigDTO;
import com.talrimex.playboynow.dto.ResultsDTO;
import com.talrimex.playboynow.generic.GenericActivity;
import com.talrimex.playboynow.manager.ConfigManager;
import com.talrimex.playboynow.manager.ContentManager;
import com.talrimex.playboynow.network.VolleySingleton;

/**
 * Opened by the launcher when the config carries a special event. It shows the event feed in the
 * middle, the event icon in the top bar, and pins the event card on top of the main feed.
 */
public class SpecialEventActivity extends GenericActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        lockLeftButton();
        lockLeftMenu();
        setVisibilityRightButton(View.VISIBLE);
        setVisibilityLeftButton(View.GONE);

        // Throws if the config has not been fetched yet, because getConfigDTO is null until then.
        ConfigDTO.SpecialEvent specialEvent = ConfigManager.getInstance(this).getConfigDTO().specialEvent;

        // The pin goes into the hash too, because the feed adapter looks every entry id up there.
        ResultsDTO pinItem = new ResultsDTO();
        pinItem.type = ContentManager.TYPE_SPECIAL_EVENT;
        pinItem.entryId = specialEvent.slug;
        pinItem.imageURL = specialEvent.feedCardURL;
        ContentManager.getInstance(this).addResultToHash(pinItem);
        ContentManager.getInstance(this).setSpecialEventPinItem(pinItem);

        // Goes through the shared ImageLoader, so an icon that was already fetched is served from
        // its in-memory cache.
        topBarImage.setImageUrl(specialEvent.topBarIcon, VolleySingleton.getInstance(this).getImageLoader());

        setReplaceMiddleFragment(new SpecialEventFeedFragment());
    }
}
