package com.talrimex.playboynow.manager;

/**
 * Values only mean something within their group: SORT_TAB_NONE, SORT_CATEGORY_NONE and
 * SORT_SINGLE_ITEM_FROM_DEEP_LINK are all -1, so the int alone cannot tell them apart.
 */
public class Sort {
	//sorting for tabs and category
	
	//different versions of sort
	public static final int SORT_NONE = -2;
	
	//Tab sort values
	public static final int SORT_TAB_NONE = -1;
	public static final int SORT_TAB_LATEST = 0;
	public static final int SORT_TAB_GREATEST = 1;
	/**
	 * The player controls look this list up to set the heart toggle.
	 */
	public static final int SORT_TAB_MINE = 2;
	
	//Category sort values
	public static final int SORT_CATEGORY_NONE = -1;
	public static final int SORT_CATEGORY_ALL = 0;
	public static final int SORT_CATEGORY_VIDEOS = 1;
	public static final int SORT_CATEGORY_GALLERIES = 2;
	public static final int SORT_CATEGORY_ARTICLES = 3;
	public static final int SORT_CATEGORY_SERIES = 4;
	public static final int SORT_CATEGORY_SPECIAL_EVENT = 5;
	public static final int SORT_CATEGORY_SEARCH = 6;
	
	//Special sort value to display single item
	public static final int SORT_SINGLE_ITEM_FROM_DEEP_LINK = -1;
}
