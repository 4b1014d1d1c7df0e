/*
 * Search reply whose hits list holds one Results item per match. Each item carries an objectID,
 * text fields, a contentType and a publish time as a long. The list is null when the JSON has no
 * "hits" key.
 */
package com.talrimex.playboynow.dto;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.json.JSONObject;

public class SearchDTO extends JSONObject {
    @SerializedName("hits")
    public ArrayList<Results> hits;

    public class Results {
        /**
         * An epoch value kept as a long. Its unit is not fixed by this class.
         */
        @SerializedName("epochPublishDateTime")
        public long epochPublishDateTime;
        @SerializedName("ooyalaId")
        public String ooyalaId;
        @SerializedName("objectID")
        public String objectID;
        @SerializedName("slug")
        public String slug;
        @SerializedName("mainImage")
        public String mainImage;
        @SerializedName("title")
        public String title;
        @SerializedName("contentType")
        public String contentType;
        @SerializedName("descriptionHtml")
        public String descriptionHtml;
        @SerializedName("url")
        public String url;
        @SerializedName("author")
        public String author;
    }
}
