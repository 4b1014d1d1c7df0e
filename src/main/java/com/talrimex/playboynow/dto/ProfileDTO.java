/*
 * User profile decoded from JSON: text fields and three account flags. Several Java names differ
 * from their keys; for example, first_name is filled from "firstName".
 */
package com.talrimex.playboynow.dto;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class ProfileDTO extends JSONObject {
    /**
     * Static, so Gson neither reads nor writes it. It is a fixed text, not a decoded value.
     */
    public final static String TYPE_EMAIL_PASSWORD = "Email and Password";
    @SerializedName("type")
    public String type;
    @SerializedName("account_href")
    public String account_href;
    @SerializedName("firstName")
    public String first_name;
    @SerializedName("lastName")
    public String last_name;
    @SerializedName("email")
    public String email;
    @SerializedName("is_facebook")
    public boolean is_facebook;
    @SerializedName("is_google")
    public boolean is_google;
    @SerializedName("verified")
    public boolean verified;
    @SerializedName("initials")
    public String initials;
    @SerializedName("account_type")
    public String account_type;
    /**
     * Stored as text, not as a number.
     */
    @SerializedName("exp")
    public String exp;
}
