/*
 * Holds one page of feed results as Gson decodes it: paging counters, header data and the entries
 * themselves as ResultsDTO items in results. The series field reuses the ResultsDTO.Series type.
 */
package com.talrimex.playboynow.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class ContentDTO extends JSONObject implements Serializable {
    @SerializedName("limit")
    public int limit;
    @SerializedName("total")
    public int total;
    @SerializedName("skip")
    public int skip;
    @SerializedName("next_page")
    public String nextPage;
    @SerializedName("title")
    public String title;
    @SerializedName("series")
    public ResultsDTO.Series series;
    @SerializedName("displayDate")
    public String displayDate;
    @SerializedName("hasAd")
    public boolean hasAd;
    @SerializedName("dailyAdCustomParams")
    public AdCustomParam[] dailyAdCustomParams;
    @SerializedName("endingPage")
    public String endingPage;
    @SerializedName("results")
    public ArrayList<ResultsDTO> results;
    public int galleryIndex = -1;
    public ArrayList<String> resultEntryIDs = new ArrayList<>();

    public class AdCustomParam implements Serializable {
        @SerializedName("key")
        public String key;
        @SerializedName("value")
        public String value;
    }
}
