/*
 * Wraps a single href string. The link fields of the other DTOs share this type.
 */
package com.talrimex.playboynow.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LinkObjectDTO implements Serializable {
    @SerializedName("href")
    public String href;
}
