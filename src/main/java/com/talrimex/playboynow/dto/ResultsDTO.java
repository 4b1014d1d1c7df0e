/*
 * Describes one content entry and, through its results list, any child entries of the same type.
 * Gson fills the annotated fields, while the inner classes hold image items, series details, link
 * sets and ad key-value pairs. Identity for list operations comes from equals, which compares
 * entryId without regard to case.
 */
package com.talrimex.playboynow.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ResultsDTO implements Serializable {
    @SerializedName("entryId")
    public String entryId;
    @SerializedName("slug")
    public String slug;
    @SerializedName("publishTimeMs")
    public long publishTimeMs;
    @SerializedName("time")
    public String time;
    @SerializedName("ooyalaVideoId")
    public String ooyalaVideoId;
    @SerializedName("title")
    public String title;
    @SerializedName("author")
    public String author;
    @SerializedName("votes")
    public String votes;
    @SerializedName("imageURL")
    public String imageURL;
    @SerializedName("type")
    public String type;
    /**
     * Starts false and stays false when the key is missing.
     */
    @SerializedName("hasAd")
    public boolean hasAd = false;
    @SerializedName("bodyCopy")
    public String bodyCopy;
    @SerializedName("description")
    public String description;
    @SerializedName("images")
    public Images[] images;
    /**
     * Arrives as text and is decoded apart from images, so nothing here keeps it equal to
     * images.length.
     */
    @SerializedName("imagesLength")
    public String imagesLength;
    /**
     * Has the same type as the enclosing class, so entries can nest as deep as the JSON goes.
     */
    @SerializedName("results")
    public ArrayList<ResultsDTO> results;
    @SerializedName("series")
    public Series series;
    @SerializedName("links")
    public Links links;
    @SerializedName("adCustomParams")
    public AdCustomParam[] adCustomParams;
    @SerializedName("vastAdCustomParams")
    public String vastAdCustomParams;
    @SerializedName("vastAdUrlParam")
    public String vastAdUrlParam;
    @SerializedName("adMessage")
    public String adMessage;
    @SerializedName("dailyTitle")
    public String dailyTitle;
    @SerializedName("vertical")
    public String vertical;
    @SerializedName("squareImageURL")
    public String squareImageURL;
    @SerializedName("shareURL")
    public String shareURL;
    /**
     * Has no annotation, so Gson matches it by its Java name. Without such a key it keeps its
     * starting value of 0.
     */
    public int imageIndex = 0;

    /**
     * Two entries are equal only when both entryIds are non-null and match ignoring case; for
     * example, "abc" equals "ABC". A null entryId on either side gives false. The argument must be
     * a non-null ResultsDTO, because it is cast before any check. ArrayList.contains, indexOf and
     * remove use this comparison.
     */
    @Override
    public boolean equals(Object obj) {
        return ((ResultsDTO)obj).entryId == null ? false : ((ResultsDTO)obj).entryId.equalsIgnoreCase(entryId);
    }

    public class Images implements Serializable{
        @SerializedName("url")
        public String url;
        @SerializedName("index")
        public int index;
        @SerializedName("isAd")
        public boolean isAd;
        @SerializedName("description")
        public String description;
        @SerializedName("shareURL")
        public String shareURL;
    }

    /**
     * Series details. ContentDTO also uses this type for its series field.
     */
    public class Series implements Serializable {
        @SerializedName("id")
        public String id;
        @SerializedName("slug")
        public String slug;
        @SerializedName("icon")
        public String icon;
        @SerializedName("title")
        public String title;
        @SerializedName("coverImage")
        public String coverImage;
        @SerializedName("badge")
        public String badge;
        @SerializedName("href")
        public String href;
        @SerializedName("links")
        public Links links;

        /**
         * This is Series.Links, a different type from ResultsDTO.Links below despite the shared
         * simple name.
         */
        public class Links implements Serializable {
            @SerializedName("self")
            public LinkObjectDTO self;
            @SerializedName("articles")
            public LinkObjectDTO articles;
            @SerializedName("galleries")
            public LinkObjectDTO galleries;
            @SerializedName("videos")
            public LinkObjectDTO videos;
        }
    }

    public class Links implements Serializable {
        @SerializedName("share")
        public LinkObjectDTO share;
        @SerializedName("self")
        public LinkObjectDTO self;
        @SerializedName("related")
        public LinkObjectDTO related;
        @SerializedName("upVote")
        public LinkObjectDTO upVote;
    }

    /**
     * Same shape as ContentDTO.AdCustomParam but a separate type, so the two cannot be used in
     * place of each other.
     */
    public class AdCustomParam implements Serializable {
        @SerializedName("key")
        public String key;
        @SerializedName("value")
        public String value;
    }
}
