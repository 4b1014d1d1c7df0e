/*
 * Error body decoded from an "errors" array. Each element carries one error_message string, and
 * the array is null when the key is absent.
 */
package com.talrimex.playboynow.dto;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class ErrorDTO extends JSONObject {
    @SerializedName("errors")
    public Errors[] errors;

    public class Errors {
        @SerializedName("error_message")
        public String error_message;
    }
}
