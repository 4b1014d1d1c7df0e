/*
 * Token reply: the jwt string, plus a welcome flag that reads false when the key is missing.
 */
package com.talrimex.playboynow.dto;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class JWTDTO extends JSONObject {
    @SerializedName("jwt")
    public String jwt;
    @SerializedName("welcome")
    public boolean welcome;
}
