package com.talrimex.playboynow.dto;

import com.google.gson.annotations.SerializedName;

/**
 * Holds a single href. Unlike the other DTOs it does not extend JSONObject.
 */
public class LinkObjectDTO {
    @SerializedName("href")
    public String href;
}
