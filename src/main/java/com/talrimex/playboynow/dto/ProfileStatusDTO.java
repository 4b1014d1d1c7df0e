/*
 * Single-field reply whose info text is null when the key is absent.
 */
package com.talrimex.playboynow.dto;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class ProfileStatusDTO extends JSONObject {
    @SerializedName("info")
    public String info;
}
