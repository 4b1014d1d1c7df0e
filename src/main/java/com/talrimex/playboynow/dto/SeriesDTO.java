/*
 * Series listing decoded from a results array. Each element adds an isSubscribed flag to the same
 * id, slug, icon, title, coverImage, badge and href fields that ResultsDTO.Series holds.
 */
package com.talrimex.playboynow.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SeriesDTO implements Serializable {
    @SerializedName("results")
    public Results[] results;

    public class Results {
        /**
         * Reads false when the key is missing.
         */
        @SerializedName("isSubscribed")
        public boolean isSubscribed;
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
    }
}
