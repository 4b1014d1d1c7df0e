/*
 * Validation reply. Unlike JWTDTO, the token arrives under "jwt_token" and lands in the field jwt,
 * alongside two account-state flags.
 */
package com.talrimex.playboynow.dto;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class ProfileValidateDTO extends JSONObject {
    @SerializedName("jwt_token")
    public String jwt;
    @SerializedName("user_account_exists")
    public boolean userAccountExists;
    @SerializedName("verified")
    public boolean verified;
}
