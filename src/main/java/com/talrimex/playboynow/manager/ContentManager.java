package com.talrimex.playboynow.manager;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.talrimex.playboynow.dto.ContentDTO;
import com.talrimex.playboynow.dto.ResultsDTO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContentManager extends APIManager {

    // ---------------------------------------- //
    // CONSTANTS
    // ---------------------------------------- //
    private final int CATEGORIES_SIZE = 4; // LATEST, VIDEOS, GALLERIES, ARTICLES
    private final int TABS_SIZE = 3; // LATEST, GREATEST, AND MINE
    public static final String TYPE_AD = "typeAd";
    public static final String TYPE_RELATED_CONTENT = "relatedContent";
    public static final String TYPE_SPECIAL_EVENT = "specialEvent";
    public static final String TYPE_SERIES_HEADER = "seriesHeader";
    public static final String TYPE_RELATED_CONTENT_AD = "relatedContentAd";
    public static final String TYPE_ARTICLE = "article";
    public static final String TYPE_GALLERY = "gallery";
    public static final String TYPE_VIDEO = "video";

    // ---------------------------------------- //
    // SINGLETON
    // ---------------------------------------- //
    private static ContentManager instance; // this instance var will hold the singleton object reference
    /**
     * The context from the first call is kept for the life of the singleton. Later arguments are
     * ignored.
     */
    public static ContentManager getInstance(Context context){ // getInstance method that is supposed to be called
        // from any class requesting singleton object
        if (instance == null) {
            instance = new ContentManager(context);
        }
        return instance;
    }

    // ---------------------------------------- //
    // INSTANCE VARIABLES
    // ---------------------------------------- //
    private ContentDTO contentDTO[][]; // Content DTO is an array that holds all results of a call
    // contentDTO[x][y] is [Category][Tab]
    private ContentDTO specialEventDTO;
    private ContentDTO theDailyDTO;
    private ContentDTO searchDTO;
    private ResultsDTO specialEventPinItem;
    private ResultsDTO singlePinItem;
    // Make a Hashtable to store all your results item
    private Hashtable<String, ResultsDTO> resultHash = new Hashtable<>();
    // Have a context
    private Context context;

    // ---------------------------------------- //
    // CONTSTRUCTOR
    // ---------------------------------------- //
    public ContentManager(Context argContext) {
        context = argContext;
        // Tabs 0 and 1 start null. getOtherLatestContent and getOtherGreatestContent read null as
        // not loaded yet.
        contentDTO = new ContentDTO[CATEGORIES_SIZE][TABS_SIZE]; // initialize contentDTO
        // Gives every mine tab an empty DTO, so tab 2 is never null after construction.
        refreshAllMineContent();
        singlePinItem = null;
    }

    // This method returns a DTO at a certain category and tab
    public ContentDTO getContentDTO(int argSortCategory, int argSortTab){
        // -2 means no feed slot and yields null. 6 and 5 ignore the tab. Other values index the 4
        // by 3 array, so they must be 0 to 3 and 0 to 2.
        if (argSortCategory != Sort.SORT_NONE && argSortTab != Sort.SORT_NONE) {

            return argSortCategory == Sort.SORT_CATEGORY_SEARCH ? searchDTO : (argSortCategory == Sort.SORT_CATEGORY_SPECIAL_EVENT ? specialEventDTO : contentDTO[argSortCategory][argSortTab]);
        }
        else {
            return null;
        }
    }

    // This method will be called to set a DTO at a certain category and tab
    // We will send this the JSONOBject response

    public void setContentDTO(int argSortCategory, int argSortTab, JSONObject response){
        setContentDTO(argSortCategory, argSortTab, contentFromResponse(response));
    }

    public void setContentDTO(int argSortCategory, int argSortTab, ContentDTO argContentDTO) {
        // Category 6 stores search results as given. Every other category goes through insertAds,
        // so a stored feed always carries its ads.
        if (argSortCategory == Sort.SORT_CATEGORY_SEARCH) {
            searchDTO = argContentDTO;
        }
        else {
            contentDTO[argSortCategory][argSortTab] = insertAds(argContentDTO);
        }
    }

    public ContentDTO insertAds(ContentDTO argContentDTO) {
        // Insert ads as a result here, later when we getResults to render list items it will render them as ads

        int lengthOfResults = argContentDTO.resultEntryIDs.size();
        // One ad goes after every ten feed items. j grows with the list so that it still bounds
        // the index after each insert. For 25 IDs, ads land at 10 and 21, giving 27 entries. Fewer
        // than 10 IDs gets no ad.
        for (int i = 9, j = lengthOfResults; i < j; j++, i+=11) {

            // In the DTO in the array, insert an ad with a new entry id at i + 1

            ResultsDTO adDTO = new ResultsDTO(); // create the Ad Results DTO
            // Every ID in the list must already be in resultHash, because the ad copies its key
            // and custom params from the item just before it.
            ResultsDTO currentDTO = resultHash.get(argContentDTO.resultEntryIDs.get(i));
            // The ad's key is the preceding item's entryId with the ad type appended, so each ad's
            // key is unique to its position. Re-running this on the same list adds new ads instead
            // of replacing them.
            adDTO.entryId = currentDTO.entryId.concat(TYPE_AD);
            adDTO.adCustomParams = currentDTO.adCustomParams;
            adDTO.type = TYPE_AD;
            argContentDTO.resultEntryIDs.add(i+1, adDTO.entryId); // 0 to 10, the ad would be inserted at index 10
            addResultToHash(adDTO);
        }


        return argContentDTO;

    }


    public ContentDTO contentFromResponse(JSONObject response) {

        ContentDTO temporaryContentDTO = new ContentDTO();

        try {
            Gson gson = new Gson();
            // Gson fills the top-level fields first. The results are then parsed one by one so
            // that each lands in resultHash and only its key goes into the list.
            temporaryContentDTO = gson.fromJson(response.toString(), ContentDTO.class);
            JSONArray resultsArray = response.getJSONArray("results");
            for (int i = 0; i < resultsArray.length(); i++) {
                JSONObject jsonObject = resultsArray.getJSONObject(i);
                ResultsDTO resultsDTO = new Gson().fromJson(jsonObject.toString(), ResultsDTO.class);

                addResultToHash(resultsDTO);

                // Inserting at i keeps server order.
                temporaryContentDTO.resultEntryIDs.add(i, resultsDTO.entryId);

            }
        } catch (Exception e) {
            // A parse failure returns whatever was built so far. If Gson itself failed, that is an
            // empty DTO, not null.
            e.printStackTrace();
        }

        return temporaryContentDTO;

    }

    // This method will be called to put a resultDTO into the hashtable *resultHash*
    public void addResultToHash(ResultsDTO argDTO) {
        // One table serves all categories, tabs, search and pins. A repeated entryId replaces the
        // earlier DTO everywhere it is listed, and entries are never removed.
        resultHash.put(argDTO.entryId, argDTO);
    }

    //  This method returns true if it contains already
    public boolean resultHashContains(String entryID) {
        return resultHash.containsKey(entryID);
    }

    // This method returns ResultsDTO objects of a certain Category and tab
    public LinkedList<ResultsDTO> getResults(int argSortCategory, int argSortTab) {

        return getResults(getContentDTO(argSortCategory, argSortTab));
    }

    public LinkedList<ResultsDTO> getResults(ContentDTO argContentDTO) {
        LinkedList<ResultsDTO> temporaryList = new LinkedList<>();

        Iterator iterator = argContentDTO.resultEntryIDs.iterator();

        while(iterator.hasNext()) {
            // An ID with no entry in resultHash yields a null element in the returned list.
            temporaryList.add(resultHash.get(iterator.next().toString()));
        }
        return temporaryList;
    }

    public ResultsDTO getResult(String entryId) {
        return resultHash.get(entryId);
    }

    public ContentDTO getSpecialEventDTO() {
        return specialEventDTO;
    }

    public void setSpecialEventDTO(ContentDTO specialEventDTO) {
        this.specialEventDTO = specialEventDTO;
    }

    public ContentDTO getSearchDTO() {
        return searchDTO;
    }

    public void setSearchDTO(ContentDTO searchDTO) {
        this.searchDTO = searchDTO;
    }

    public ResultsDTO getSinglePinItem() {
        return singlePinItem;
    }

    public void setSinglePinItem(ResultsDTO singlePinItem) {
        this.singlePinItem = singlePinItem;
    }

    public ResultsDTO getSpecialEventPinItem() {
        return specialEventPinItem;
    }

    public void setSpecialEventPinItem(ResultsDTO specialEventPinItem) {
        this.specialEventPinItem = specialEventPinItem;
    }

    /**
     * Replaces every mine tab with a fresh empty DTO. Earlier favourites lists are dropped, while
     * their items remain in resultHash.
     */
    public void refreshAllMineContent() {
        // for every categories, get the mine contents and reset them to empty.

        for (int i = 0; i < contentDTO.length; i++) {
            setContentDTO(i, Sort.SORT_TAB_MINE, new ContentDTO());
        }

    }

    /**
     * Category indexes follow the constants order: 0 all entries, 1 videos, 2 galleries, 3
     * articles. Any other value returns null.
     */
    public String getURLLatestContent(int sortCategory) {

        String argURL = null;

        switch (sortCategory) {
            case Sort.SORT_CATEGORY_ALL:
                argURL  = ConfigManager.getInstance(context).getConfigDTO().links.entries.href;
                break;
            case Sort.SORT_CATEGORY_VIDEOS:
                argURL  = ConfigManager.getInstance(context).getConfigDTO().links.videos.href;
                break;
            case Sort.SORT_CATEGORY_GALLERIES:
                argURL  = ConfigManager.getInstance(context).getConfigDTO().links.galleries.href;
                break;
            case Sort.SORT_CATEGORY_ARTICLES:
                argURL  = ConfigManager.getInstance(context).getConfigDTO().links.articles.href;
                break;
            default:
                break;
        }
        return argURL;

    }

    public String getURLGreatestContent(int sortCategory) {
        String argURL = null;

        switch (sortCategory) {
            case Sort.SORT_CATEGORY_ALL:
                argURL  = ConfigManager.getInstance(context).getConfigDTO().links.upvoteTrending.href;
                break;
            case Sort.SORT_CATEGORY_VIDEOS:
                argURL  = ConfigManager.getInstance(context).getConfigDTO().links.upvoteTrendingVideos.href;
                break;
            case Sort.SORT_CATEGORY_GALLERIES:
                argURL  = ConfigManager.getInstance(context).getConfigDTO().links.upvoteTrendingGalleries.href;
                break;
            case Sort.SORT_CATEGORY_ARTICLES:
                argURL  = ConfigManager.getInstance(context).getConfigDTO().links.upvoteTrendingArticles.href;
                break;
            default:
                break;
        }
        return argURL;
    }

    public String getURLMineContent(int sortCategory) {
        return "";
    }


    // returns a single pin item from the interface
    // item's url is the GUID url
    public void getSinglePinnedItem( String argGUID, final ContentListener listener) {
        makeAPICall(ConfigManager.getInstance(context).getConfigDTO().links.entryForUrl.href + "?url=" + Uri.encode(argGUID), null, Request.Method.GET,
                context, true, new APIListener() {
                    @Override
                    public void success(JSONObject response) {
                        // Handle success response
                        Gson gson = new Gson();
                        singlePinItem = gson.fromJson(response.toString(), ResultsDTO.class);

                        // Assumes the latest feed of category 0 is already loaded. The pin is
                        // stored here, so insertTopItem keeps it on top after later reloads.
                        contentDTO[Sort.SORT_CATEGORY_ALL][Sort.SORT_TAB_LATEST].resultEntryIDs.add(0, singlePinItem.entryId);
                        addResultToHash(singlePinItem);

                        if (listener != null) {
                            listener.success(response, Sort.SORT_NONE, Sort.SORT_NONE);
                        }
                    }

                    @Override
                    public void failed(VolleyError error) {
                        // call a failed instance var of ContentListener object

                        if (listener != null) {
                            listener.failed(error);
                        }


                    }
                });
    }

    public void getSingleItem( String argUrl, final ContentListener listener) {
        makeAPICall(ConfigManager.getInstance(context).getConfigDTO().links.entryForUrl.href + "?url=" + Uri.encode(argUrl), null, Request.Method.GET,
                context, true, new APIListener() {
                    @Override
                    public void success(JSONObject response) {
                        // Handle success response
                        Gson gson = new Gson();
                        ResultsDTO tempsingleItem = gson.fromJson(response.toString(), ResultsDTO.class);

                        // Only caches the item. No feed list refers to it until some caller adds
                        // its key.
                        addResultToHash(tempsingleItem);
                        if (listener != null) {
                            listener.success(response, Sort.SORT_NONE, Sort.SORT_NONE);
                        }
                    }

                    @Override
                    public void failed(VolleyError error) {
                        // call a failed instance var of ContentListener object

                        if (listener != null) {
                            listener.failed(error);
                        }


                    }
                });
    }

    /**
     * Fetches stories related to resultsDTO and places them, with one ad, directly after that item
     * in the given category and tab. The listener gets -2, -2 rather than the slot.
     */
    public void getRelatedStories(final ResultsDTO resultsDTO, final int sortCategory, final int sortTab,  final ContentListener listener){

        makeAPICall(resultsDTO.links.related.href, null, Request.Method.GET,
                context, true, new APIListener() {
                    @Override
                    public void success(JSONObject response) {
                        // remove old related story indicated by type relatedContent

                        String entryID;
                        ResultsDTO resultDTO;

                        // Drops any earlier related block from this list so the new one is the
                        // only one shown.
                        for (int i = 0; i < contentDTO[sortCategory][sortTab].resultEntryIDs.size(); i++){
                            entryID = contentDTO[sortCategory][sortTab].resultEntryIDs.get(i);
                            resultDTO = resultHash.get(entryID);
                            if (TYPE_RELATED_CONTENT.equalsIgnoreCase(resultDTO.type)) {
                                contentDTO[sortCategory][sortTab].resultEntryIDs.remove(i--);
                            }
                        }

                        Gson gson = new Gson();
                        // Parsed as a single ResultsDTO whose results list holds the stories. The
                        // whole block is one feed entry.
                        ResultsDTO tempRelatedResultsDTO = gson.fromJson(response.toString(), ResultsDTO.class);

                        if (tempRelatedResultsDTO.results != null && tempRelatedResultsDTO.results.size() > 0) {

                            // create the related content ad result
                            final ResultsDTO relatedAdResult = new ResultsDTO();
                            relatedAdResult.type = TYPE_RELATED_CONTENT_AD;
                            relatedAdResult.adCustomParams = tempRelatedResultsDTO.adCustomParams;

                            // shuffle the related stories
                            Collections.shuffle(tempRelatedResultsDTO.results);



                            // cut off the store size at max DISPLAY_AMOUNT
                            if (tempRelatedResultsDTO.results.size() >= ConfigManager.getInstance(context).getConfigDTO().relatedContentDisplayAmount) {
                                // Keeps the first relatedContentDisplayAmount shuffled stories.
                                // For 8 results and an amount of 5, 5 remain.
                                tempRelatedResultsDTO.results = new ArrayList<>(tempRelatedResultsDTO.results.subList(0, ConfigManager.getInstance(context).getConfigDTO().relatedContentDisplayAmount));
                            }

                            // insert the ad at the configured position, or at the end if the list is shorter
                            if (tempRelatedResultsDTO.results.size() > ConfigManager.getInstance(context).getConfigDTO().relatedContentAdPosition) { // check our article count
                                // relatedContentAdPosition is one-based. A position of 3 with 5
                                // stories puts the ad at index 2, giving 6 entries. With 3 or
                                // fewer stories, the ad is appended.
                                tempRelatedResultsDTO.results.add(ConfigManager.getInstance(context).getConfigDTO().relatedContentAdPosition - 1, relatedAdResult);
                            } else {
                                tempRelatedResultsDTO.results.add(relatedAdResult);
                            }

                            // The fixed key means resultHash holds only one related block at a
                            // time. A newer block replaces the older one for every list that
                            // refers to that key.
                            tempRelatedResultsDTO.entryId = ContentManager.TYPE_RELATED_CONTENT; // that way you know which it is

                            addResultToHash(tempRelatedResultsDTO);

                            // place the related content right after the item it belongs to
                            contentDTO[sortCategory][sortTab].resultEntryIDs.add(contentDTO[sortCategory][sortTab].resultEntryIDs.indexOf(resultsDTO.entryId) + 1, tempRelatedResultsDTO.entryId );

                        }

                        if (listener != null) {
                            listener.success(response, Sort.SORT_NONE, Sort.SORT_NONE);
                        }


                    }

                    @Override
                    public void failed(VolleyError error) {
                        if (listener != null) {
                            listener.failed(error);
                        }


                    }
                });
    }

    /*
     *
     * getFeedContent
     *
     * based on sort tab and category, call getLatest, getGreatest and getMine.
     *
     * */

    public void getFeedContent(final int sortCategory, int sortTab, final ContentListener listener) {

        // Any other tab is silently ignored and the listener is never called.
        switch (sortTab) {
            case Sort.SORT_TAB_LATEST:
                getLatestContent(sortCategory, listener);
                break;
            case Sort.SORT_TAB_GREATEST:
                getGreatestContent(sortCategory, listener);
                break;
            case Sort.SORT_TAB_MINE:
                getMineContent(sortCategory, listener);
                break;
            default:
                break;
        }

    }

    // get the latest content of a category and store it in tab 0
    public void getLatestContent(final int sortCategory, final ContentListener listener){

        String argUrl = getURLLatestContent(sortCategory);
        Log.d("BaseActivity", "getLatestcontent url = " + argUrl);
        try {
            Log.d("BaseActivity", "getLatestcontent url 1 = " + argUrl);
            makeAPICall(argUrl, null, Request.Method.GET,
                    context, true, new APIListener() {
                        @Override
                        public void success(JSONObject response) {
                            setContentDTO(sortCategory, Sort.SORT_TAB_LATEST, response);
                            // Pins go in after ads were placed, so they push the first ad down.
                            // With both pins present, the first ad sits at index 12. Pins belong
                            // to category 0 only.
                            if (sortCategory == Sort.SORT_CATEGORY_ALL) {
                                insertTopItem();
                            }

                            if (listener != null) {
                                listener.success(response, sortCategory, Sort.SORT_TAB_LATEST);
                            }

                            if (context != null) {

                            }

                        }

                        @Override
                        public void failed(VolleyError error) {
                            if (listener != null) {
                                listener.failed(error);
                            }


                        }
                    });
        }
        catch(Exception e){

        }


    }

    public void getGreatestContent(final int sortCategory, final ContentListener listener) {
        String argUrl = getURLGreatestContent(sortCategory);
        try {
            makeAPICall(argUrl, null, Request.Method.GET,
                    context, true, new APIListener() {
                        @Override
                        public void success(JSONObject response) {
                            // Handle success response
                            setContentDTO(sortCategory, Sort.SORT_TAB_GREATEST, response);
                            if (listener != null) {
                                listener.success(response, sortCategory, Sort.SORT_TAB_GREATEST);
                            }

                            if (context != null) {

                            }

                        }

                        @Override
                        public void failed(VolleyError error) {
                            if (listener != null) {
                                listener.failed(error);
                            }


                        }
                    });
        }
        catch(Exception e){

        }
    }

    public void getMineContent(final int sortCategory, final ContentListener listener) {
        // Mine tabs are emptied before the request, so they read as empty while it is pending and
        // stay empty if it fails.
        refreshAllMineContent();
        makeAPICall(ConfigManager.getInstance(context).getConfigDTO().links.upvoteUser.href, null, Request.Method.POST,
                context, true, new APIListener() {
                    @Override
                    public void success(JSONObject response) {
                        // Handle success response

                        getMineContentSuccess(response);

                        if (listener != null) {
                            listener.success(response, sortCategory, Sort.SORT_TAB_MINE);
                        }

                    }

                    @Override
                    public void failed(VolleyError error) {
                        if (listener != null) {
                            listener.failed(error);
                        }


                    }
                });
    }


    // This method will be called when we call the news feed to append what we have already. based on a sortcategory and sortTab

    // Equivalent to getFeedContent
    public void getFeedContentAppend(final int sortCategory, final int sortTab, ContentDTO argContentDTO, final ContentListener listener) {

        switch (sortTab) {
            case Sort.SORT_TAB_LATEST:
                getLatestContentAppend(sortCategory, argContentDTO, listener);
                break;
            case Sort.SORT_TAB_GREATEST:
                getGreatestContentAppend(sortCategory, argContentDTO, listener);
                break;
            case Sort.SORT_TAB_MINE:
                getMineContentAppend(sortCategory, argContentDTO, listener);
                break;
            default:
                break;
        }
    }

    // Equivalent to getLatestContent
    public void getLatestContentAppend(final int sortCategory, ContentDTO argContentDTO, final ContentListener listener) {

        // The page URL comes from the DTO passed in. That DTO should be the one stored in tab 0 of
        // this category, because its nextPage is replaced below.
        makeAPICall(argContentDTO.nextPage, null, Request.Method.GET,
                context, true, new APIListener() {
                    @Override
                    public void success(JSONObject response) {
                        // Handle success response

                        if (sortCategory != Sort.SORT_NONE) {
                            ContentDTO temporaryContentDTO = contentFromResponse(response);

                            // Ads are placed within this page alone before appending, so spacing
                            // restarts at each page boundary. A page of 20 gains one ad at its
                            // index 10 and appends 21 entries.
                            temporaryContentDTO = insertAds(temporaryContentDTO);

                            int size = temporaryContentDTO.resultEntryIDs.size();

                            for (int i = 0; i < size; i++) {
                                // Appends in page order, after whatever is already loaded. Pins
                                // and earlier ads keep their places.
                                contentDTO[sortCategory][Sort.SORT_TAB_LATEST].resultEntryIDs.add(temporaryContentDTO.resultEntryIDs.get(i));
                            }

                            // change nextpage
                            contentDTO[sortCategory][Sort.SORT_TAB_LATEST].nextPage = temporaryContentDTO.nextPage;
                        }

                        if (listener != null) {
                            listener.success(response, sortCategory, Sort.SORT_TAB_LATEST);
                        }

                    }

                    @Override
                    public void failed(VolleyError error) {
                        if (listener != null) {
                            listener.failed(error);
                        }


                    }
                });

    }

    // Equivalent to getGreatestContent
    public void getGreatestContentAppend(final int sortCateogry, ContentDTO argContentDTO, final ContentListener listener) {
        // Nothing to load here
    }

    // Equivalent to getMineContent
    public void getMineContentAppend(final int sortCategory, ContentDTO argContentDTO, final ContentListener listener) {
        // Nothing to load here
    }

    // Grab the latest content of each category that hasn't been loaded yet

    public void getOtherLatestContent() {

        //check for null

        if (context == null || context.getApplicationContext() == null) {
            return;
        }

        // Loads at most one category per call. The callback calls this again, so requests run one
        // at a time in category order until no tab 0 is null. A failure makes the same category be
        // requested again on the next pass, five seconds later.
        for (int i = 0; i < contentDTO.length; i++) {
            if (contentDTO[i][Sort.SORT_TAB_LATEST] == null) {
                // Copy of i for the listener. The callback uses it to store into the category that
                // was requested.
                int sortCategoryToPass = i;
                makeAPICall(getURLLatestContent(i), null, Request.Method.GET,
                        context, true, new APIManager.APIListener() { // i is the sort category
                            @Override
                            public void success(JSONObject response) {

                                ContentDTO tempContentDTO = contentFromResponse(response);

                                // The pin is prepended before setContentDTO adds ads, so it counts
                                // toward the first ten items. For category 0, the first ad then
                                // follows nine feed items.
                                if (sortCategoryToPass==Sort.SORT_CATEGORY_ALL && getSinglePinItem()!=null){

                                    ResultsDTO singlePinItem = getSinglePinItem();
                                    if (tempContentDTO.resultEntryIDs.isEmpty() || !tempContentDTO.resultEntryIDs.get(0).equalsIgnoreCase(singlePinItem.entryId)){
                                        resultHash.put(singlePinItem.entryId,singlePinItem);
                                        tempContentDTO.resultEntryIDs.add(0, singlePinItem.entryId);
                                    }

                                }

                                setContentDTO(sortCategoryToPass,Sort.SORT_TAB_LATEST,tempContentDTO);


                                // run the method again. This method will run repeatedly while a category's latest content is still null
                                getOtherLatestContent();
                            }

                            @Override
                            public void failed(VolleyError error) {
                                // run the method again after a pause, so an unreachable server is not asked in a tight loop
                                new Handler(Looper.getMainLooper()).postDelayed(ContentManager.this::getOtherLatestContent, 5000);
                            }

                        });
                // return method at this point

                return;
            }
        }

    }
    //  Grab the greatest content of each category that hasn't been loaded yet

    public void getOtherGreatestContent() {

        //check for null

        if (context == null || context.getApplicationContext() == null) {
            return;
        }

        // Same one-at-a-time chain as getOtherLatestContent, for tab 1. Nothing is pinned here.
        for (int i = 0; i < contentDTO.length; i++) {
            if (contentDTO[i][Sort.SORT_TAB_GREATEST] == null) {
                int sortCategoryToPass = i;
                makeAPICall(getURLGreatestContent(i), null, Request.Method.GET,
                        context, true, new APIManager.APIListener() { // i is the sort category
                            @Override
                            public void success(JSONObject response) {

                                setContentDTO(sortCategoryToPass, Sort.SORT_TAB_GREATEST, response);

                                // run the method again. This method will run repeatedly while a category's greatest content is still null
                                getOtherGreatestContent();
                            }

                            @Override
                            public void failed(VolleyError error) {
                                // run the method again after a pause, so an unreachable server is not asked in a tight loop
                                new Handler(Looper.getMainLooper()).postDelayed(ContentManager.this::getOtherGreatestContent, 5000);
                            }

                        });
                // return method at this point

                return;
            }
        }
    }

    // gets special event feature
    public void getSpecialEvent(final ContentListener listener) {

        if (context == null || context.getApplicationContext() == null) {
            return;
        }

        if (ConfigManager.getInstance(context).getConfigDTO() == null) return;

        Log.d("ContentManager", "getSpecialEvent url = " + ConfigManager.getInstance(context).getConfigDTO().specialEvent.endPoint);


        makeAPICall(ConfigManager.getInstance(context).getConfigDTO().specialEvent.endPoint, null, Request.Method.GET,
                context, true, new APIListener() {
                    @Override
                    public void success(JSONObject response) {
                        // Handle success response
                        specialEventDTO = contentFromResponse(response);

                        if (listener != null) {

                            // The special event DTO bypasses insertAds, so it has no feed ads.
                            listener.success(response, Sort.SORT_CATEGORY_SPECIAL_EVENT, Sort.SORT_TAB_NONE);

                        }


                    }

                    @Override
                    public void failed(VolleyError error) {
                        if (listener != null) {
                            listener.failed(error);
                        }


                    }
                });


    }


    // gets the Daily edition and keeps it
    public void getTheDaily(final ContentListener listener) {
        makeAPICall(ConfigManager.getInstance(context).getConfigDTO().links.theDaily.href, null, Request.Method.GET,
                context, true, new APIListener() {
                    @Override
                    public void success(JSONObject response) {
                        theDailyDTO = contentFromResponse(response);

                        if (listener != null) {
                            listener.success(response, Sort.SORT_NONE, Sort.SORT_NONE);
                        }
                    }

                    @Override
                    public void failed(VolleyError error) {
                        if (listener != null) {
                            listener.failed(error);
                        }
                    }
                });
    }

    public ContentDTO getTheDailyDTO() {
        return theDailyDTO;
    }

    public void upVote(final ResultsDTO resultsDTO, final boolean isUpVote, final ContentListener listener){

        /* Make a call to server to upvote or cancel upvote
           then update the item here as well
         */

        if (context == null) {
            return;
        }

        int callType = isUpVote ? Request.Method.POST : Request.Method.DELETE;
        // The local counters change only after the server call succeeds.
        makeAPICall(resultsDTO.links.upVote.href, null, callType,
                context, true, new APIListener() {
                    @Override
                    public void success(JSONObject response) {
                        // Handle success response

                        if (resultsDTO.votes != null) {
                            if (resultsDTO.votes.isEmpty()) {
                                resultsDTO.votes =  "0";
                            }
                        }
                        else {
                            resultsDTO.votes = "0";
                        }

                        // votes must be a decimal integer string. Null or empty is treated as "0"
                        // above, and a cancel never takes it below zero, so "0" stays "0".
                        if (isUpVote) {
                            // upvote
                            resultsDTO.votes = "" + (Integer.parseInt(resultsDTO.votes) + 1);

                        }
                        else {
                            // cancel upvote
                            if (Integer.parseInt(resultsDTO.votes) > 0) {
                                resultsDTO.votes = "" + (Integer.parseInt(resultsDTO.votes) - 1);
                            }
                        }

                        String entryId = resultsDTO.entryId;
                        if (isUpVote) {
                            // Only the first upvote of an item adds it to the mine tabs and sends
                            // analytics. A repeated upvote still bumps the count above.
                            if (!contentDTO[Sort.SORT_CATEGORY_ALL][Sort.SORT_TAB_MINE].resultEntryIDs.contains(entryId)) {
                                // insert at beginning
                                contentDTO[Sort.SORT_CATEGORY_ALL][Sort.SORT_TAB_MINE].resultEntryIDs.add(0, entryId);
                                if (TYPE_VIDEO.equalsIgnoreCase(resultsDTO.type)) {
                                    Log.d("ContentManager", "upVote contentDTO is VIDEO " + contentDTO[Sort.SORT_CATEGORY_VIDEOS][Sort.SORT_TAB_MINE].resultEntryIDs.size());
                                    contentDTO[Sort.SORT_CATEGORY_VIDEOS][Sort.SORT_TAB_MINE].resultEntryIDs.add(0, entryId);
                                } else if (TYPE_GALLERY.equalsIgnoreCase(resultsDTO.type)) {
                                    Log.d("ContentManager", "upVote contentDTO is GALLERY");
                                    contentDTO[Sort.SORT_CATEGORY_GALLERIES][Sort.SORT_TAB_MINE].resultEntryIDs.add(0, entryId);
                                } else if (TYPE_ARTICLE.equalsIgnoreCase(resultsDTO.type)) {
                                    Log.d("ContentManager", "upVote contentDTO is ARTICLE");
                                    contentDTO[Sort.SORT_CATEGORY_ARTICLES][Sort.SORT_TAB_MINE].resultEntryIDs.add(0, entryId);
                                }

                                // add this to the user attributes to welmelio
                                AnalyticsManager.getInstance(context).welmelioSetUsersAttributes(

                                        // pass a key then the string value

                                        "date_favorited_content", getCurrentDate(),

                                        "content_vertical_favorited_last", resultsDTO.vertical,
                                        "content_type_favorited_last", resultsDTO.type,
                                        "content_slug_favorited_last", resultsDTO.slug,
                                        "content_title_favorited_last", resultsDTO.title,
                                        "content_url_favorited_last", resultsDTO.links.share.href


                                );

                                // Welmelio's user event: Favorite Content. No user attributes passed this time
                                AnalyticsManager.getInstance(context).welmelioTrackEvents("favorite_content");

                                // Google analytics for favorite
                                AnalyticsManager.getInstance(context).sendGoogleAnalyticCategoryActionLabel("Account", "Favorite", "Favorite " + resultsDTO.title);

                            }
                        }
                        else  { // also covers the case where it was already removed
                            // Cancelling clears the ID from every category's mine tab. Removing an
                            // ID that is not there changes nothing.
                            for (int i = 0; i < contentDTO.length; i++) {
                                contentDTO[i][Sort.SORT_TAB_MINE].resultEntryIDs.remove(entryId);
                            }
                        }

                        if (listener != null) {
                            listener.success(response, Sort.SORT_NONE, Sort.SORT_TAB_MINE);
                        }

                    }

                    @Override
                    public void failed(VolleyError error) {
                        if (listener != null) {
                            listener.failed(error);
                        }


                    }
                });

    }

    // Get entry content for FULL WEBVIEW
    public void getEntryContent(final ResultsDTO resultsDTO, final ContentListener listener){
        makeAPICall(resultsDTO.links.self.href, null, Request.Method.GET,
                context, true, new APIListener() {
                    @Override
                    public void success(JSONObject response) {
                        // Handle success response
                        if (listener != null) {
                            listener.success(response, Sort.SORT_NONE, Sort.SORT_TAB_NONE);
                        }


                    }

                    @Override
                    public void failed(VolleyError error) {
                        if (listener != null) {
                            listener.failed(error);
                        }


                    }
                });
    }

    // Overloaded to take the entry URL directly
    public void getEntryContent(final String hrefURL, final ContentListener listener){
        makeAPICall(hrefURL, null, Request.Method.GET,
                context, true, new APIListener() {
                    @Override
                    public void success(JSONObject response) {
                        // Handle success response
                        if (listener != null) {
                            listener.success(response, Sort.SORT_NONE, Sort.SORT_TAB_NONE);
                        }


                    }

                    @Override
                    public void failed(VolleyError error) {
                        if (listener != null) {
                            listener.failed(error);
                        }


                    }
                });
    }


    public void getMineContentSuccess(JSONObject response) {

        // put the content in the mine tab of every category
        // set all mine contents to a new contentDTO

        refreshAllMineContent();

        // Call refresh first. The per-type tabs below are appended to, and would repeat entries
        // otherwise.
        ContentDTO temporaryContentDTO = contentFromResponse(response);

        // This goes through insertAds, so category 0's mine tab gets an ad after every ten
        // favourites. The per-type tabs filled below get none.
        setContentDTO(Sort.SORT_CATEGORY_ALL, Sort.SORT_TAB_MINE, temporaryContentDTO); // getting all mine content into the same place


        int size = temporaryContentDTO.resultEntryIDs.size();
        for (int i = 0; i < size; i++) {
            ResultsDTO tempResultDTO = resultHash.get(temporaryContentDTO.resultEntryIDs.get(i));
            Log.d("ContentManager", "getMineContentSuccess contentDTO type = " + tempResultDTO.type );
            if (TYPE_VIDEO.equalsIgnoreCase(tempResultDTO.type)) {

                Log.d("ContentManager", "getMineContentSuccess contentDTO is VIDEO");
                contentDTO[Sort.SORT_CATEGORY_VIDEOS][Sort.SORT_TAB_MINE].resultEntryIDs.add(temporaryContentDTO.resultEntryIDs.get(i));
            }
            else if (TYPE_GALLERY.equalsIgnoreCase(tempResultDTO.type)) {

                Log.d("ContentManager", "getMineContentSuccess contentDTO is GALLERY");
                contentDTO[Sort.SORT_CATEGORY_GALLERIES][Sort.SORT_TAB_MINE].resultEntryIDs.add(temporaryContentDTO.resultEntryIDs.get(i));
            }
            else if (TYPE_ARTICLE.equalsIgnoreCase(tempResultDTO.type)) {

                Log.d("ContentManager", "getMineContentSuccess contentDTO is ARTICLE");
                contentDTO[Sort.SORT_CATEGORY_ARTICLES][Sort.SORT_TAB_MINE].resultEntryIDs.add(temporaryContentDTO.resultEntryIDs.get(i));
            }
        }


    }

    /**
     * The special event pin goes first and the single pin is prepended after it, so the final
     * order is single pin, special event pin, then the feed. The special event pin is looked for
     * below a single pin already on top, so calling this again stacks neither pin twice. Assumes
     * contentDTO[0][0] is loaded; it may be empty.
     */
    public void insertTopItem() {

        // insert the pin items at the beginning of categ 0 tab 0 if not null
        // and not already at the top of the list
        if (specialEventPinItem != null) {
            int top = singlePinItem != null && !contentDTO[Sort.SORT_CATEGORY_ALL][Sort.SORT_TAB_LATEST].resultEntryIDs.isEmpty() && contentDTO[Sort.SORT_CATEGORY_ALL][Sort.SORT_TAB_LATEST].resultEntryIDs.get(0).equalsIgnoreCase(singlePinItem.entryId) ? 1 : 0;
            if (contentDTO[Sort.SORT_CATEGORY_ALL][Sort.SORT_TAB_LATEST].resultEntryIDs.size() == top || !contentDTO[Sort.SORT_CATEGORY_ALL][Sort.SORT_TAB_LATEST].resultEntryIDs.get(top).equalsIgnoreCase(specialEventPinItem.entryId)){
                contentDTO[Sort.SORT_CATEGORY_ALL][Sort.SORT_TAB_LATEST].resultEntryIDs.add(top, specialEventPinItem.entryId);
            }
        }
        if (singlePinItem != null) {
            if (contentDTO[Sort.SORT_CATEGORY_ALL][Sort.SORT_TAB_LATEST].resultEntryIDs.isEmpty() || !contentDTO[Sort.SORT_CATEGORY_ALL][Sort.SORT_TAB_LATEST].resultEntryIDs.get(0).equalsIgnoreCase(singlePinItem.entryId)){
                contentDTO[Sort.SORT_CATEGORY_ALL][Sort.SORT_TAB_LATEST].resultEntryIDs.add(0, singlePinItem.entryId);
            }
        }


    }


    public String getCurrentDate() {
        // date in the device's time zone

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        long time = System.currentTimeMillis();
        // Uses the device's default time zone and locale. The format is four-digit year, month and
        // day joined by dashes.
        String date = df.format(time);

        return date;
    }

    /**
     * sortCategory is -2 when the response is not tied to a feed slot. sortSection is -1 for
     * special event and entry content.
     */
    public interface ContentListener {
        void success(JSONObject response, int sortCategory, int sortSection);
        void failed(VolleyError error);
    }

    // end of CLASS
}
