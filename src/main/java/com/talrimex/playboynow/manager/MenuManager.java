/*
 * Holds app-wide menu state in one shared instance: the id of the selected category indicator
 * view, the current and next series, and whether the daily red dot shows. The selected indicator
 * id is turned into a Sort category. The current series is looked up in the menu series list held
 * by SeriesManager to give a scroll position. All of this lives only in memory, so it resets when
 * the process starts again.
 */
package com.talrimex.playboynow.manager;

import android.content.Context;

import com.talrimex.playboynow.R;
import com.talrimex.playboynow.dto.SeriesDTO;

public class MenuManager {
    private static MenuManager instance;
    private Context context;

    /**
     * This is a view id such as R.id.allButtonIndicator, not an index. The constructor starts it
     * at the all indicator, while showDailyRedDot starts false by Java default.
     */
    private int menuIndicator;
    private SeriesDTO.Results currentSeries;
    private SeriesDTO.Results nextSeries;
    private boolean showDailyRedDot;

    public MenuManager(Context context) {
        this.context = context;

        this.menuIndicator = R.id.allButtonIndicator;
        this.currentSeries = null;
        this.nextSeries = null;
    }

    /**
     * Only the context from the first call is kept, and SeriesManager is later reached through
     * that context.
     */
    public static MenuManager getInstance(Context context){
        if (instance == null){
            instance = new MenuManager(context);
        }

        return instance;
    }

    public int getMenuIndicator() {
        return menuIndicator;
    }

    public void setMenuIndicator(int menuIndicator) {
        this.menuIndicator = menuIndicator;
    }

    /**
     * Any id other than the four listed cases falls back to SORT_CATEGORY_ALL.
     */
    public int getCurrentSortCategory() {
        int sortCategory = Sort.SORT_CATEGORY_ALL;

        switch (menuIndicator) {
            case R.id.allButtonIndicator:
                sortCategory = Sort.SORT_CATEGORY_ALL;
                break;

            case R.id.videosButtonIndicator:
                sortCategory = Sort.SORT_CATEGORY_VIDEOS;
                break;

            case R.id.galleriesButtonIndicator:
                sortCategory = Sort.SORT_CATEGORY_GALLERIES;
                break;

            case R.id.articlesButtonIndicator:
                sortCategory = Sort.SORT_CATEGORY_ARTICLES;
                break;
        }

        return sortCategory;
    }

    public boolean isShowDailyRedDot() {
        return showDailyRedDot;
    }

    public void setShowDailyRedDot(boolean showDailyRedDot) {
        this.showDailyRedDot = showDailyRedDot;
    }

    public SeriesDTO.Results getCurrentSeries() {
        return currentSeries;
    }

    public void setCurrentSeries(SeriesDTO.Results currentSeries) {
        this.currentSeries = currentSeries;
    }

    public SeriesDTO.Results getNextSeries() {
        return nextSeries;
    }

    public void setNextSeries(SeriesDTO.Results nextSeries) {
        this.nextSeries = nextSeries;
    }

    /**
     * Returns the position of the current series in the menu list by case-insensitive id match. It
     * returns -1 when there is no current series or no match: with ids ["a1", "B2"] and current id
     * "b2" it returns 1. The menu list and its results array must be non-null.
     */
    public int getSeriesMenuScrollToIndex(){
        int position = -1;
        int seriesCount = SeriesManager.getInstance(context).getMenuSeriesListDTO().results.length;

        for (int i = 0; i < seriesCount; i++) {
            if (currentSeries != null && currentSeries.id.equalsIgnoreCase(SeriesManager.getInstance(context).getMenuSeriesListDTO().results[i].id)) {
                position = i;
                break;
            }
        }

        return position;
    }
}
