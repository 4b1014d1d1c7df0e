/*
 * Collects request parameters in a map and skips pairs that WelmelioUtils.isNullOrEmpty rejects.
 * The same map backs both the URL parameters and the HttpEntity body.
 */
package com.welmelio.sdk.http;

import com.welmelio.sdk.WelmelioUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class RequestParams implements Serializable {

    private static final long serialVersionUID = 7190546230862958724L;

    Map<String, String> paramsMap = new HashMap<String, String>();

    public RequestParams() {
    }

    /**
     * A repeated key overwrites the earlier value.
     */
    public void put(String key, String value) {

        if (WelmelioUtils.isNullOrEmpty(key) || WelmelioUtils.isNullOrEmpty(value))
            return;

        paramsMap.put(key, value);

    }

    public HttpEntity getEntity() {
        return new HttpEntity(paramsMap);
    }

    public Map<String, String> getUrlParams() {
        return paramsMap;
    }

}
