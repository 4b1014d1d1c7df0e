/*
 * Reply to an email sign-up request: a success flag, plus errormsg text that is null when the key
 * is absent.
 */
package com.talrimex.playboynow.dto;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class EmailSignUpDTO extends JSONObject {
    @SerializedName("success")
    public boolean success;
    @SerializedName("errormsg")
    public String errormsg;
}
